package com.lanvera.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable list adapters. Subclasses supply the child rows and counts through
 * getRealChildView and getRealChildrenCount.
 */
public abstract class ExpandableBaseAdapter extends BaseExpandableListAdapter {

    /**
     * Builds the view of a child row.
     */
    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                          View convertView, ViewGroup parent);

    /**
     * Number of children in a group.
     */
    public abstract int getRealChildrenCount(int groupPosition);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                   View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
