/*
 * Shows downloaded albums in a list and lets the user delete one. The adapter and its ArrayAdapter
 * base share the caller's list, so removeAlbum edits that list in place and then asks the list
 * view to redraw. getView binds each row through a cached AlbumRowHolder and wires the row's
 * remove button to showDeleteDialog. Accepting that dialog removes the album from the list,
 * deletes the file at its play URL and drops its audio id from AppState.downloadAlbumIds.
 */
package com.lanvera.beradio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;

import java.io.File;
import java.util.ArrayList;

public class DownloadAlbumAdapter extends ArrayAdapter<Object> {
	public Picasso imageLoader;
	private LayoutInflater inflater;
	private Context context = null;
	/**
	 * The same list object handed to the ArrayAdapter base; counts, lookups and removals all go
	 * through it, and every element is cast to Album.
	 */
	ArrayList albums;
	int layoutRes;
	/**
	 * Filled in the constructor from the favorite_menu string array, one entry per string in array
	 * order.
	 */
	public ArrayList menuItems = new ArrayList();

	@Override
	public Object getItem(int position) {
		// Returns the Album itself, so callers get the typed element; a position outside the list
		// throws IndexOutOfBoundsException from ArrayList.get.
		return getAlbum(position);
	}

	/**
	 * Edge length from the size_album_image resource; each cover is resized to this on both sides
	 * and center-cropped, giving a square image.
	 */
	private int imageSize;

	public DownloadAlbumAdapter(Context context, int layoutRes, ArrayList albums) {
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
	 * ArrayList.remove(Object) drops only the first element equal to album; an album not in the
	 * list leaves it unchanged but still triggers a redraw.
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
		// The id is just the position, so ids shift down by one for every row after a removed
		// album.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Album album = (Album) this.albums.get(position);

		AlbumRowHolder holder;
		// A new row is inflated and its views looked up once, with the holder stored in the tag; a
		// recycled row gets that same holder back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row_album_download,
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

		// The listener is replaced on every bind, recycled rows included, so a tap always acts on
		// the album the row currently shows.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(position, album);
			}
		});

		// A null entry skips all binding, so a recycled row would keep the previous album's text
		// and cover.
		if (album != null) {
			holder.nameText.setText(album.getTitle());
			holder.singerText.setText(album.getArtist());
			holder.sourceText.setText(album.getSource());
			// Converting the hit count to a String calls setText(CharSequence); passing the int
			// would make TextView treat it as a resource id.
			holder.hitText.setText(String.valueOf(album.getHits()));
			// Loading starts only when the cover URL is neither null nor empty; otherwise a
			// recycled row drops the earlier album's cover and any load still on its way.
			if (album.getCoverUrl() != null
					&& !album.getCoverUrl().equals("")) {
				this.imageLoader
						.load(album.getCoverUrl())
						.resize(this.imageSize, this.imageSize).centerCrop()
						.into(holder.albumImage);
			} else {
				this.imageLoader.load((String) null).into(holder.albumImage);
				// The placeholder icon is set after the cancelled load so nothing overwrites it.
				holder.albumImage.setImageResource(R.drawable.ic_music_new);
			}
		}
		return convertView;
	}

	public void showDeleteDialog(final int position, final Album album) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context)
				.setPositiveButton(R.string.text_accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The row leaves the list before the file is touched, so it disappears
						// even when File.delete returns false; that result is only logged.
						removeAlbum(album);
						// The play URL is used directly as a local file path.
						boolean deletedFile = new File(album.getPlayUrl())
								.delete();
						Log.d("deletedFile: ", album.getPlayUrl() + " - "
								+ String.valueOf(deletedFile));
						// The cache entry is keyed by the album's audio id, and this step is
						// skipped while no cache exists.
						if (AppState.downloadAlbumIds != null) {
							AppState.downloadAlbumIds.remove(Integer.valueOf(album.getAudioId()));
						}
					}
				})
				.setNegativeButton(R.string.text_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Closing this way changes nothing: the list, the file and the id
								// cache stay as they were.
								dialog.cancel();
							}
						});
		AlertDialog alert = dialog.create();
		// The back key or a tap outside the dialog also closes it without deleting.
		alert.setCancelable(true);
		alert.setCanceledOnTouchOutside(true);
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		View v = inflater.inflate(R.layout.favorite_row_menu, null);
		TextView albumName = (TextView) v.findViewById(R.id.album_name);
		// Html.fromHtml turns the entities into curly quotes and concatenation uses their text, so
		// for the title Blue the message ends with “Blue”?.
		albumName.setText(this.context.getResources().getString(
				R.string.favorite_album_text_confirm_delete)
				+ " "
				+ Html.fromHtml("&ldquo;")
				+ album.getTitle()
				+ Html.fromHtml("&rdquo;?"));
		// The custom view is set after create; the accept and cancel buttons from the builder
		// remain.
		alert.setView(v);
		alert.show();

	}
}
