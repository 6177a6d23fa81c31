/*
 * Toggles an activity's network notice bar together with its title-bar progress indicator. The bar
 * is looked up once, at construction; if the layout has no notification_network view, show and
 * hide toggle only the indicator.
 */
package com.lanvera.beradio;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class NetworkNoticeBar {
	private Activity activity;
	private RelativeLayout notificationBar;

	public NetworkNoticeBar(Activity activity) {
		this.activity = activity;
		this.notificationBar = ((RelativeLayout) activity
				.findViewById(R.id.notification_network));
	}

	public void showNotification() {
		if (this.notificationBar != null)
			this.notificationBar.setVisibility(View.VISIBLE);
		this.activity.setProgressBarIndeterminateVisibility(true);
	}

	public void hideNotification() {
		if (this.notificationBar != null)
			this.notificationBar.setVisibility(View.GONE);
		this.activity.setProgressBarIndeterminateVisibility(false);
	}
}
