/*
 * Binds Category objects to a two-level expandable list: each top-level category is a group, and
 * the categories in its items list are its children. setCategories supplies the list, and every
 * lookup indexes it first by group position and then by child position. Child rows are built in
 * getRealChildView and counted in getRealChildrenCount, which override ExpandableBaseAdapter. Each
 * child row shows an image loaded with Picasso, a name and a count, while group rows show only the
 * name.
 */
package com.lanvera.beradio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.pojo.Category;
import com.lanvera.widgets.ExpandableBaseAdapter;

import java.util.ArrayList;

/**
 * Adapter for the categories expandable listview
 */
public class CategoryExpandableAdapter extends ExpandableBaseAdapter {
    private LayoutInflater inflater;
    /**
     * Top-level categories; null until setCategories is called.
     */
    private ArrayList categories;
    public Picasso imageLoader;
    /**
     * Construct a new adapter.
     *
     * @param context current context
     */

    public CategoryExpandableAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
        // One Picasso instance, taken from the inflater's context, serves every row.
        imageLoader = Picasso.with(inflater.getContext());
    }

    /**
     * Set the categories for the adapter.
     *
     * @param categories categories to use in the sections
     */
    public void setCategories(final ArrayList categories) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // up in the adapter.
        this.categories = categories;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return getChildCategory(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupCategory(groupPosition);
    }

    /**
     * Get the category at the position.
     *
     * @param position the category position in the group
     * @return the category at that position
     */
    public Category getChildCategory(final int groupPosition,
                                     final int position) {
        // Both casts assume the group list and each group's items hold Category objects; any other
        // element type throws ClassCastException.
        return (Category) ((Category) categories.get(groupPosition)).items.get(position);
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Ids are positions inside the group, so children of different groups share the same ids.
        return childPosition;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View view, final ViewGroup parent) {
        final CategoryChildViewHolder holder;
        final Category category = getChildCategory(groupPosition, childPosition);

        // A row is inflated only when no recycled view is offered. Its looked-up views travel in
        // the tag and are reused on later binds.
        if (view == null) {
            holder = new CategoryChildViewHolder();
            view = this.inflater.inflate(R.layout.listrow_details,
                    parent, false);
            holder.image = (ImageView) view.findViewById(R.id.category_image);
            holder.title = (TextView) view.findViewById(R.id.textTitle);
            holder.hitCount = (TextView) view.findViewById(R.id.category_hit);
            view.setTag(holder);
        } else {
            holder = (CategoryChildViewHolder) view.getTag();
        }

        // The description is what gets passed to imageLoader, and no load is started when it is
        // empty: a recycled row then drops the earlier category's image and any load still on
        // its way.
        if(!category.getDescription().equals("")) {
            imageLoader.load(category.getDescription()).into(holder.image);
        } else {
            imageLoader.load((String) null).into(holder.image);
            holder.image.setImageResource(R.drawable.ic_music_new);
        }
        // Logs the description at verbose level on every bind.
        Log.v("MsgCate", category.getDescription());
        holder.title.setText(category.name);
        // String.valueOf is needed because setText with an int would look the number up as a
        // string resource.
        holder.hitCount.setText(String.valueOf(category.getCount()));

        return view;
    }

    @Override
    public int getRealChildrenCount(final int position) {
        // The position must be below getGroupCount; the count is the size of that group's items
        // list.
        return ((Category) categories.get(position)).items.size();
    }

    public Category getGroupCategory(final int position) {
        return (Category) (categories.get(position));
    }

    @Override
    public int getGroupCount() {
        // With no categories set there are 0 groups, so the adapter can be attached before any
        // data arrives.
        return this.categories != null ? this.categories.size() : 0;
    }

    @Override
    public long getGroupId(final int position) {
        return position;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View view, final ViewGroup parent) {
        final CategoryGroupViewHolder holder;
        final Category category = getGroupCategory(groupPosition);
        // Group rows are recycled the same way as child rows, keeping their title view in the tag.
        if (view == null) {
            holder = new CategoryGroupViewHolder();
            view = this.inflater.inflate(R.layout.group_item, parent, false);
            holder.title = (TextView) view.findViewById(R.id.textTitle);
            view.setTag(holder);
        } else {
            holder = (CategoryGroupViewHolder) view.getTag();
        }

        holder.title.setText(category.name);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
