/*
 * Binds a list of Album objects to list rows. Each row is inflated once from list_row_album, and
 * its child views are cached in a SimpleAlbumHolder kept as the view's tag. Recycled rows are
 * refilled with title, artist, source, hit count and a Picasso-loaded cover, or a default music
 * icon when the cover URL is empty.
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

import com.squareup.picasso.Picasso;
import com.lanvera.pojo.Album;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter {

    // Layout of the items of the list
    int layout;

    // Images
    public Picasso imageLoader;

    /**
     * Raw list of Album entries; getCount, getItem and getView all read this field rather than the
     * superclass's copy, casting each element to Album.
     */
    ArrayList albums;
    private LayoutInflater inflater;

    @Override
    public Object getItem(int index) {
        return this.getAlbum(index);
    }

    // Size of the image
    private int imageSize;

    // Constructor and layout of the items
    public AlbumAdapter(Context context, int layoutResource, ArrayList albums) {
        super(context, layoutResource, albums);

        this.layout = layoutResource;
        this.albums = albums;

        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        imageLoader = Picasso.with(context);

        // Retrieve the size of the image
        imageSize = getContext().getResources().getInteger(R.integer.size_album_image);
    }

    /**
     * Only the field read by getCount, getAlbum and getView changes; the list handed to the
     * ArrayAdapter superclass stays the one from the constructor.
     */
    public void setAlbums(ArrayList list) {
        albums = list;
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
        // The id is just the position, so the third row gets id 2.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item at the current position
        Album album = (Album) albums.get(position);

        // View holder of the row
        SimpleAlbumHolder holderAlbum;

        // A null convertView means there is no row to recycle: one is inflated and its five child
        // views cached in a holder tag, so later reuse skips the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_album, null);
            holderAlbum = new SimpleAlbumHolder();
            holderAlbum.albumImage = (ImageView) convertView.findViewById(R.id.image);
            holderAlbum.nameText = (TextView) convertView.findViewById(R.id.name);
            holderAlbum.hitText = (TextView) convertView.findViewById(R.id.hit);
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

            // The count is turned into text first, because setText given an int would look it up
            // as a string resource id.
            holderAlbum.hitText.setText(String.valueOf(album.getHits()));

            // Covers are resized to imageSize by imageSize and center-cropped, so a 600 by 400
            // image and a square one both fill the same square frame.
            if(!album.getCoverUrl().equals("")) {
                imageLoader.load(album.getCoverUrl()).resize(imageSize, imageSize).centerCrop().into(holderAlbum.albumImage);
            } else {
                // A recycled row drops the earlier album's cover, and any load still on its way.
                imageLoader.load((String) null).into(holderAlbum.albumImage);
                holderAlbum.albumImage.setImageResource(R.drawable.ic_music_new);
            }
        }

        return convertView;
    }

}
