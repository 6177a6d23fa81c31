package com.lanvera.pojo;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

/**
 * Parcelable track record. tracks holds nested Album entries.
 */
public class Album implements Parcelable {
    private String title;
    private int id;
    private String artist;
    private String album;
    private String path;
    private String coverUrl;
    private String note;
    private int duration;
    private String genre;
    private int year;
    private int playCount;
    private int order;
    private boolean queued;
    private int size;
    private String alternateTitle;
    private boolean selected;
    private Uri artUri;
    private ArrayList<Album> tracks;
    private String extraInfo;

    /**
     * artUri and tracks are left null and selected is false. inventorySize is stored as size.
     */
    public Album(int id, String title, String artist, String album, String path, String coverUrl, int duration,
                 int year, String genre, int playCount, int order, boolean queued, int inventorySize,
                 String alternateTitle, String note, String extraInfo) {
        this.selected = false;
        setId(id);
        setTitle(title);
        setArtist(artist);
        setAlbum(album);
        setPath(path);
        setCoverUrl(coverUrl);
        setDuration(duration);
        setYear(year);
        setGenre(genre);
        setPlayCount(playCount);
        setOrder(order);
        setQueued(queued);
        setSize(inventorySize);
        setAlternateTitle(alternateTitle);
        setNote(note);
        setExtraInfo(extraInfo);
    }

    /**
     * Copies every field except tracks. The selected argument only chooses alternateTitle instead
     * of title for the copy's title. The copy's selected flag comes from song.
     */
    public Album(Album song, boolean selected) {
        this.selected = false;
        setId(song.getId());
        if (selected)
            setTitle(song.getAlternateTitle());
        else
            setTitle(song.getTitle());

        setArtist(song.getArtist());
        setAlbum(song.getAlbum());
        setPath(song.getPath());
        setCoverUrl(song.getCoverUrl());
        setDuration(song.getDuration());
        setYear(song.getYear());
        setGenre(song.getGenre());
        setPlayCount(song.getPlayCount());
        setOrder(song.getOrder());
        setQueued(song.isQueued());
        setSize(song.getSize());
        setAlternateTitle(song.getAlternateTitle());
        setNote(song.getNote());
        setSelected(song.selected); // selected
        setArtUri(song.getArtUri());
        setExtraInfo(song.getExtraInfo());
    }

    /**
     * Parses a title of at least seven underscore-separated parts: name, alternate title, artist,
     * album, then three integers for id, size and play count. For "A_B_C_D_3_12_7", title and note
     * are "A", id is 3, size 12 and playCount 7, and genre keeps the whole string.
     */
    public Album(long mediaURI, String title) {
        selected = false;
        try {
            // With fewer than seven parts this throws before any field is set. A non-numeric
            // integer part throws after the text fields are set. In both cases the error is logged
            // and selected stays false.
            String[] playlistInfo = title.split("_");
            String name = playlistInfo[0];
            String altName = playlistInfo[1];
            String artist = playlistInfo[2];
            String album = playlistInfo[3];
            String likeIndex = playlistInfo[4];
            String sounds = playlistInfo[5];
            String playCount = playlistInfo[6];
            this.setGenre(title);
            this.setTitle(name);
            this.setNote(name);
            this.setAlternateTitle(altName);
            this.setAlbum(album);
            this.setArtist(artist);
            this.setId(Integer.parseInt(likeIndex));
            this.setSize(Integer.parseInt(sounds));
            this.setPlayCount(Integer.parseInt(playCount));
            // mediaURI is appended as the row id of the external audio table.
            this.setArtUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaURI));
            this.setDuration(0);
            this.setYear(0);
            this.setSelected(true);
        } catch (Exception e) {
            Log.e("error_Album#1", e.toString());
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order and types must match Album(Parcel) exactly. Booleans are written as 1 or 0.
     * artUri is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeString(coverUrl);
        dest.writeInt(duration);
        dest.writeInt(year);
        dest.writeInt(playCount);
        dest.writeString(genre);
        dest.writeInt(order);
        dest.writeInt(queued ? 1 : 0);
        dest.writeInt(size);
        dest.writeString(alternateTitle);
        dest.writeString(note);
        dest.writeList(tracks);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(extraInfo);
    }

    /**
     * Sets order, then sets queued to the given flag. Returns order as passed.
     */
    public int setQueuedAt(boolean queued, int order) {
        setOrder(order);
        if (queued) {
            if (!this.queued)
                this.queued = true;
        } else {
            if (this.queued)
                this.queued = false;
        }
        return order;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isQueued() {
        return queued;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getAlternateTitle() {
        return alternateTitle;
    }

    public void setAlternateTitle(String alternateTitle) {
        this.alternateTitle = alternateTitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Uri getArtUri() {
        return artUri;
    }

    public void setArtUri(Uri uri) {
        this.artUri = uri;
    }

    public ArrayList<Album> getTracks() {
        return tracks;
    }

    /**
     * Reads in the same order that writeToParcel writes. tracks is always a fresh list here, so it
     * is never null after unparcelling.
     */
    public Album(Parcel in) {
        selected = false;
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        coverUrl = in.readString();
        duration = in.readInt();
        year = in.readInt();
        playCount = in.readInt();
        genre = in.readString();
        order = in.readInt();
        queued = in.readInt() == 1;
        size = in.readInt();
        alternateTitle = in.readString();
        note = in.readString();
        tracks = new ArrayList<Album>();
        in.readList(tracks, getClass().getClassLoader());
        selected = in.readInt() == 1;
        extraInfo = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Creator CREATOR = new Creator() {
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /**
     * Adds item to tracks. When tracks is null or empty, it is replaced by a new list holding only
     * item.
     */
    public void insertSorted(Album item) {
        int place;
        if (getTracks() != null && getTracks().size() > 0) {
            place = 0;
            for (int i = 0; i < tracks.size(); i++) {
                if (item.getPlayCount() < tracks.get(i).getPlayCount()) {
                    place = i;
                    break;
                } else
                    place = i + 1;
            }
            tracks.add(place, item);
        } else {
            tracks = new ArrayList<Album>();
            tracks.add(item);
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
