/*
 * Shows favorite albums and gives each row an overflow menu to share or remove it. Like the
 * download adapter, it shares its list with the ArrayAdapter base and binds rows through
 * AlbumRowHolder. Tapping a row's button builds a PopupWindow with createMenuPopup, listing
 * menuItems through FavoriteMenuAdapter. Entry 0 opens a share chooser and any other entry opens
 * showDeleteDialog. Accepting that dialog clears the favorite through RemoteApi on a worker
 * thread, removes the row at once and adjusts the favorite count through AppUtils.
 */
package com.lanvera.beradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.api.RemoteApi;
import com.lanvera.pojo.Album;
import com.lanvera.util.AppUtils;

import java.util.ArrayList;

public class FavoriteAlbumAdapter extends ArrayAdapter<Object> {
	public Picasso imageLoader;
	private LayoutInflater inflater;
	Context context = null;
	ArrayList albums;
	int layoutRes;
	/**
	 * Entries from favorite_menu in array order; the popup treats index 0 as share and every later
	 * index as delete.
	 */
	public ArrayList menuItems = new ArrayList();
	/**
	 * The most recently built menu popup; each button tap replaces it with a new window.
	 */
	public PopupWindow popupWindow;

	@Override
	public Object getItem(int position) {
		return getAlbum(position);
	}

	private int imageSize;

	public FavoriteAlbumAdapter(Context context, int layoutRes, ArrayList albums) {
		super(context, layoutRes, albums);
		this.context = context;
		this.layoutRes = layoutRes;
		this.albums = albums;
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		imageLoader = Picasso.with(context);
		imageSize = getContext().getResources().getInteger(
				R.integer.size_album_image);
		String[] strArray = context.getResources().getStringArray(
				R.array.favorite_menu);
		for (String name : strArray) {
			menuItems.add(name);
		}
	}

	/**
	 * Removes only the first element equal to album, then redraws even if nothing was removed.
	 */
	public void removeAlbum(Album album) {
		this.albums.remove(album);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.albums.size();
	}

	public Album getAlbum(int position) {
		return (Album) this.albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids after a removed album shift down by one.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Album album = (Album) this.albums.get(position);

		AlbumRowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_album_favorite,
					null);
			holder = new AlbumRowHolder();
			holder.albumImage = (ImageView) convertView
					.findViewById(R.id.image);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.hitText = (TextView) convertView.findViewById(R.id.hit);
			holder.sourceText = (TextView) convertView
					.findViewById(R.id.source);
			holder.singerText = (TextView) convertView
					.findViewById(R.id.singer);
			holder.removeButton = (ImageView) convertView
					.findViewById(R.id.btnRemove);
			convertView.setTag(holder);
		} else {
			holder = (AlbumRowHolder) convertView.getTag();
		}

		// Rebound on every getView call so the popup always targets the album this row currently
		// shows.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built per tap and anchored below the button, shifted 5 pixels to
				// the left.
				popupWindow = createMenuPopup(position, album);
				popupWindow.showAsDropDown(v, -5, 0);
				int overflowWidth = context.getResources()
						.getDimensionPixelSize(R.dimen.overflow_width);
				// Sized after showing: the width comes from overflow_width.
				popupWindow.update(overflowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

			}
		});

		// A null entry skips binding and leaves a recycled row's old content in place.
		if (album != null) {
			holder.nameText.setText(album.getTitle());
			holder.singerText.setText(album.getArtist());
			holder.sourceText.setText(album.getSource());
			// String.valueOf keeps setText from reading the int as a resource id.
			holder.hitText.setText(String.valueOf(album.getHits()));
			// Loading starts only when the cover URL is neither null nor empty; otherwise a
			// recycled row drops the earlier album's cover and any load still on its way.
			if (album.getCoverUrl() != null && !album.getCoverUrl().equals("")) {
				this.imageLoader
						.load(album.getCoverUrl())
						.resize(this.imageSize, this.imageSize).centerCrop()
						.into(holder.albumImage);
			} else {
				this.imageLoader.load((String) null).into(holder.albumImage);
				// Set after the cancelled load so the placeholder is what stays visible.
				holder.albumImage.setImageResource(R.drawable.ic_music_new);
			}
		}
		return convertView;
	}

	public void showDeleteDialog(final int position, final Album album) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context)
				.setPositiveButton(R.string.text_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The stored favorite flag is cleared, on a worker thread, as the row
						// leaves the list.
						new Thread(new Runnable() {
							public void run() {
								RemoteApi.setAlbumFavorite(album.getId(), 0);
							}
						}).start();
						// The row is removed on the main thread without waiting for the remote
						// call, so it vanishes even if that call fails.
						removeAlbum(album);
						AppUtils.adjustFavoriteCount(1, 0);
					}
				})
				.setNegativeButton(R.string.text_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		AlertDialog alert = dialog.create();
		// Back or a tap outside closes the dialog with no change to the list or the stored
		// favorite.
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		View v = inflater.inflate(R.layout.favorite_row_menu, null);
		TextView albumName = (TextView) v.findViewById(R.id.album_name);
		// The entities become curly quotes, so the title Blue is shown as “Blue”? after the
		// confirm text.
		albumName.setText(this.context.getResources().getString(
				R.string.favorite_album_text_confirm_delete)
				+ " "
				+ Html.fromHtml("&ldquo;")
				+ album.getTitle()
				+ Html.fromHtml("&rdquo;?"));
		alert.setView(v);
		alert.show();
	}

	/**
	 * Builds, without showing, a popup whose content is a ListView over menuItems; the caller
	 * shows it and sets its size.
	 */
	public PopupWindow createMenuPopup(final int position, final Album album) {
		final PopupWindow window = new PopupWindow(context);

		ListView listView = new ListView(context);
		// layoutRes only reaches the menu adapter's base class; its rows use their own layout.
		FavoriteMenuAdapter menuAdapter = new FavoriteMenuAdapter(context,
				this.layoutRes, this.menuItems);
		listView.setAdapter(menuAdapter);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(layoutParams);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int pos,
					long id) {
				// A 10 ms fade-in gives brief tap feedback before the window closes.
				Animation anim = AnimationUtils.loadAnimation(view.getContext(),
						android.R.anim.fade_in);
				anim.setDuration(10L);
				view.startAnimation(anim);

				// Index 0 shares the album by id through a chooser titled with the app name; every
				// other index asks to delete it.
				if (pos == 0) {
					Intent intent = AppUtils.createShareIntent(context,
							album.getId());
					context.startActivity(Intent.createChooser(intent,
							context.getResources().getString(R.string.app_name)));
					window.dismiss();
				} else {
					// The dialog works from the album object, so the menu index passed here does
					// not pick the album.
					showDeleteDialog(pos, album);
					// The dialog is its own window, so dismissing the popup right after leaves it
					// on screen.
					window.dismiss();
					Log.d("show", "delete: " + album.getId() + " - "
							+ album.getTitle());
				}
			}
		});

		// Focusable so the popup receives key input, such as back, while shown.
		window.setFocusable(true);

		Drawable background = context.getResources().getDrawable(
				R.drawable.favorite_menu_background);
		window.setBackgroundDrawable(background);
		window.setContentView(listView);

		return window;
	}
}
