/*
 * Holds a category child row's image and text views for reuse when the row is recycled.
 */
package com.lanvera.beradio;

import android.widget.ImageView;
import android.widget.TextView;

public class CategoryChildViewHolder {
    ImageView image;
    TextView title;
    TextView hitCount;
}
