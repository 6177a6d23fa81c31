/*
 * Renders the favorite-row menu: one row per string in menuItems, each labelled with that string
 * and given an icon by position. Position 0 gets the share icon and every other position the
 * delete icon, matching how FavoriteAlbumAdapter handles a tap on index 0 as share and the rest as
 * delete.
 */
package com.lanvera.beradio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FavoriteMenuAdapter extends ArrayAdapter<Object> {
	private LayoutInflater inflater;
	private Context context = null;
	ArrayList menuItems;
	int layoutRes;

	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}

	public FavoriteMenuAdapter(Context context, int layoutRes,
			ArrayList menuItems) {
		super(context, layoutRes, menuItems);
		this.context = context;
		this.layoutRes = layoutRes;
		this.menuItems = menuItems;
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	@Override
	public int getCount() {
		return this.menuItems.size();
	}

	/**
	 * Each entry is cast to String, so any other element type throws ClassCastException here.
	 */
	public String getMenuItem(int position) {
		return (String) this.menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// Rows are recycled but hold no cached views, so the image and label are looked up on
		// every bind.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_row_menu_favorite, null);
		} else {
			view = convertView;
		}
		String item = (String) this.menuItems.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView nameText = (TextView) view.findViewById(R.id.name);
		nameText.setText(item);
		// the first entry is "share", the others are "delete"
		if (position == 0) {
			// Both branches set an icon, so a recycled row never keeps the other entry's icon.
			image.setImageResource(R.drawable.ic_favorite_share);
		} else {
			image.setImageResource(R.drawable.ic_favorite_delete);
		}
		return view;
	}
}
