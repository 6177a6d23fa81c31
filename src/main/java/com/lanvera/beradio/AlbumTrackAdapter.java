package com.lanvera.beradio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.pojo.Album;

import java.util.ArrayList;

/**
 * List adapter for the tracks of one album. The row layout has no hit or duration field.
 */
public class AlbumTrackAdapter extends ArrayAdapter {

    // Layout of the items of the list
    int layout;

    // Albums shown in the list
    ArrayList albums;

    // Inflater instance
    private LayoutInflater inflater;

    //Create for image loaders
    public Picasso imageLoader;

    @Override
    public Object getItem(int index) {
        // Reads from this adapter's own list, which is also what getCount and getView use.
        return this.getAlbum(index);
    }

    // Constructor
    public AlbumTrackAdapter(Context context, int layoutResource, ArrayList albums) {
        super(context, layoutResource, albums);

        this.layout = layoutResource;
        this.albums = albums;

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        imageLoader = Picasso.with(context);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public Album getAlbum(int index) {
        return (Album) albums.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item at the position
        Album album = (Album) albums.get(position);

        // View holder of the row
        SimpleAlbumHolder holderAlbum;

        // Row views are inflated once and then recycled; the holder is stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_album_audio, null);
            holderAlbum = new SimpleAlbumHolder();
            holderAlbum.albumImage = (ImageView) convertView.findViewById(R.id.image);
            holderAlbum.nameText = (TextView) convertView.findViewById(R.id.name);
            holderAlbum.sourceText = (TextView) convertView.findViewById(R.id.source);
            holderAlbum.singerText = (TextView) convertView.findViewById(R.id.singer);

            convertView.setTag(holderAlbum);
        }
        else
        {
            holderAlbum = (SimpleAlbumHolder) convertView.getTag();
        }

        if(album != null) {
            holderAlbum.nameText.setText(album.getTitle());
            holderAlbum.singerText.setText(album.getArtist());
            holderAlbum.sourceText.setText(album.getSource());

            // Both a null and an empty cover URL skip loading, and a recycled row then drops the
            // earlier album's cover and any load still on its way. Covers load at their own size,
            // with no resize.
            if(album.getCoverUrl() != null && !album.getCoverUrl().equals("")) {
                imageLoader.load(album.getCoverUrl()).into(holderAlbum.albumImage);
            } else {
                imageLoader.load((String) null).into(holderAlbum.albumImage);
                holderAlbum.albumImage.setImageResource(R.drawable.ic_music_new);
            }
        }

        return convertView;
    }

}
