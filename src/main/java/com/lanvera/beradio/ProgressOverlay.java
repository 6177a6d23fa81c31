/*
 * Puts a waiting overlay over an activity's content and toggles it together with the title-bar
 * progress indicator. The constructor inflates the overlay and appends it as the last child of the
 * android.R.id.content frame, so it draws above the existing content, then logs the whole view
 * tree. Each new instance adds one more overlay view.
 */
package com.lanvera.beradio;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ProgressOverlay {
	private Activity activity;
	private RelativeLayout progressView;

	public ProgressOverlay(Activity activity) {
		this.activity = activity;
		ViewGroup content = (ViewGroup) this.activity
				.findViewById(android.R.id.content);
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.progressView = ((RelativeLayout) inflater.inflate(
				R.layout.waitting_progressbar, null));
		content.addView(this.progressView);
		logHierarchy(content, "");
	}

	public void showProgress() {
		this.activity.setProgressBarIndeterminateVisibility(true);
		this.progressView.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		this.progressView.setVisibility(View.GONE);
		this.activity.setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Walks the tree depth-first, logging each view's class at verbose level under the tag Msg and
	 * indenting one extra space per level of nesting.
	 */
	public void logHierarchy(View v, String indent) {
		Log.v("Msg", indent + v.getClass().getName());
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++)
				logHierarchy(vg.getChildAt(i), indent + " ");
		}
	}
}
