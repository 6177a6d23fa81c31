/*
 * Holds the image and four text views of an album row, without a remove button.
 */
package com.lanvera.beradio;

import android.widget.ImageView;
import android.widget.TextView;

public class SimpleAlbumHolder {
	public ImageView albumImage;
	public TextView nameText;
	public TextView hitText;
	public TextView sourceText;
	public TextView singerText;
}
