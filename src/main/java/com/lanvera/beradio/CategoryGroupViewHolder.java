/*
 * Holds a category group row's title view for reuse when the row is recycled.
 */
package com.lanvera.beradio;

import android.widget.TextView;

public class CategoryGroupViewHolder {
    TextView title;
}
