/*
 * Caches the views of one album row; the adapters keep it in the row's tag so recycled rows skip
 * repeated lookups.
 */
package com.lanvera.beradio;

import android.widget.ImageView;
import android.widget.TextView;

public class AlbumRowHolder {
	public ImageView albumImage;
	public TextView nameText;
	public TextView hitText;
	public TextView sourceText;
	public TextView singerText;
	public ImageView removeButton;
}
