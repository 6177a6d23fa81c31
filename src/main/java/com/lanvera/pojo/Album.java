/*
 * Describes an album or one of its tracks, and can be built from full field values, as a copy of
 * another Album with an optional swap to the track title, from an underscore-joined media title
 * plus a MediaStore row id, or from a Parcel. writeToParcel and Album(Parcel) share one field
 * order, and fileUri is kept out of it. Nested tracks are held as Albums of their own, and
 * insertSorted keeps them in ascending position order. setFavoriteState updates the favourite
 * count and the favourite flag together.
 */
package com.lanvera.pojo;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

public class Album implements Parcelable {
    private String title;
    private int id;
    private String artist;
    private String source;
    private String url;
    private String coverUrl;
    private String albumTitle;
    private int hits;
    private String playUrl;
    private int trackCount;
    /**
     * Ordering key for insertSorted; in the media-title constructor it comes from the seventh
     * part.
     */
    private int position;
    /**
     * A count, separate from the favorite flag below; setFavoriteState sets both in one call.
     */
    private int favorites;
    private boolean favorite;
    private int audioId;
    private String trackTitle;
    /**
     * True after the media-title constructor parses every part, or when copied or unparceled as
     * true.
     */
    private boolean downloaded;
    /**
     * Set by the media-title constructor and the copy constructor only; it is not parceled, so it
     * is null after a parcel round trip.
     */
    private Uri fileUri;
    /**
     * Null until insertSorted or Album(Parcel) creates it.
     */
    private ArrayList<Album> tracks;
    private String description;

    /**
     * fileUri and tracks are left null and downloaded is false.
     */
    public Album(int id, String title, String artist, String source, String url, String coverUrl, int hits,
                 int trackCount, String playUrl, int position, int favorites, boolean favorite, int audioId,
                 String trackTitle, String albumTitle, String description) {
        this.downloaded = false;
        setId(id);
        setTitle(title);
        setArtist(artist);
        setSource(source);
        setUrl(url);
        setCoverUrl(coverUrl);
        setHits(hits);
        setTrackCount(trackCount);
        setPlayUrl(playUrl);
        setPosition(position);
        setFavorites(favorites);
        setFavorite(favorite);
        setAudioId(audioId);
        setTrackTitle(trackTitle);
        setAlbumTitle(albumTitle);
        setDescription(description);
    }

    /**
     * Copies every field except tracks. The asTrack argument only chooses trackTitle instead of
     * title for the copy's title. The copy's downloaded flag comes from song.
     */
    public Album(Album song, boolean asTrack) {
        this.downloaded = false;
        setId(song.getId());
        if (asTrack)
            setTitle(song.getTrackTitle());
        else
            setTitle(song.getTitle());

        setArtist(song.getArtist());
        setSource(song.getSource());
        setUrl(song.getUrl());
        setCoverUrl(song.getCoverUrl());
        setHits(song.getHits());
        setTrackCount(song.getTrackCount());
        setPlayUrl(song.getPlayUrl());
        setPosition(song.getPosition());
        setFavorites(song.getFavorites());
        setFavorite(song.isFavorite());
        setAudioId(song.getAudioId());
        setTrackTitle(song.getTrackTitle());
        setAlbumTitle(song.getAlbumTitle());
        setDownloaded(song.downloaded);
        setFileUri(song.getFileUri());
        setDescription(song.getDescription());
    }

    /**
     * Parses a title of at least seven underscore-separated parts: album title, track title,
     * artist, source, then three integers for album id, audio id and position. For
     * "A_B_C_D_3_12_7", title and albumTitle are "A", id is 3, audioId 12 and position 7, and
     * playUrl keeps the whole string.
     */
    public Album(long mediaId, String title) {
        downloaded = false;
        try {
            // With fewer than seven parts this throws before any field is set. A non-numeric
            // integer part throws after the text fields are set. In both cases the error is logged
            // and downloaded stays false.
            String[] playlistInfo = title.split("_");
            // Parts after the seventh are ignored, and an underscore inside any text part shifts
            // every later part, so the integer parses read the wrong parts.
            String name = playlistInfo[0];
            String trackName = playlistInfo[1];
            String artist = playlistInfo[2];
            String source = playlistInfo[3];
            String albumId = playlistInfo[4];
            String audioId = playlistInfo[5];
            String position = playlistInfo[6];
            this.setPlayUrl(title);
            this.setTitle(name);
            this.setAlbumTitle(name);
            this.setTrackTitle(trackName);
            this.setSource(source);
            this.setArtist(artist);
            this.setId(Integer.parseInt(albumId));
            this.setAudioId(Integer.parseInt(audioId));
            this.setPosition(Integer.parseInt(position));
            // mediaId is appended as the row id of the external audio table.
            this.setFileUri(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId));
            // The media title carries no counts, so both are zeroed.
            this.setHits(0);
            this.setTrackCount(0);
            // Set last, so it becomes true only after every parse above succeeded.
            this.setDownloaded(true);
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here carries a file descriptor.
        return 0;
    }

    /**
     * Field order and types must match Album(Parcel) exactly. Booleans are written as 1 or 0.
     * fileUri is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(source);
        dest.writeString(url);
        dest.writeString(coverUrl);
        dest.writeInt(hits);
        dest.writeInt(trackCount);
        dest.writeInt(position);
        dest.writeString(playUrl);
        dest.writeInt(favorites);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(audioId);
        dest.writeString(trackTitle);
        dest.writeString(albumTitle);
        // tracks may be null when written; the reading side always supplies its own list.
        dest.writeList(tracks);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(description);
    }

    /**
     * Sets favorites, then sets favorite to the given flag. Returns favorites as passed.
     */
    public int setFavoriteState(boolean favorite, int favorites) {
        setFavorites(favorites);
        if (favorite) {
            if (!this.favorite)
                this.favorite = true;
        } else {
            if (this.favorite)
                this.favorite = false;
        }
        return favorites;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getAudioId() {
        return audioId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri uri) {
        this.fileUri = uri;
    }

    /**
     * Returns the field itself, not a copy, and it may be null; changes made through it bypass
     * insertSorted's ordering.
     */
    public ArrayList<Album> getTracks() {
        return tracks;
    }

    public Album(Parcel in) {
        downloaded = false;
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        source = in.readString();
        url = in.readString();
        coverUrl = in.readString();
        hits = in.readInt();
        trackCount = in.readInt();
        position = in.readInt();
        playUrl = in.readString();
        favorites = in.readInt();
        // Any stored value other than 1 reads back as false.
        favorite = in.readInt() == 1;
        audioId = in.readInt();
        trackTitle = in.readString();
        albumTitle = in.readString();
        // The list is created before readList fills it, so tracks is never null after unparceling;
        // nested Albums are loaded with this class's loader.
        tracks = new ArrayList<Album>();
        in.readList(tracks, getClass().getClassLoader());
        downloaded = in.readInt() == 1;
        description = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild Album objects and arrays from a
     * Parcel.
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
     * Inserts item before the first track with a greater position, or at the end when none is
     * greater. With positions 1, 3, 5, inserting 4 leaves place at 2 and gives 1, 3, 4, 5;
     * inserting 7 gives place 3, the end.
     */
    public void insertSorted(Album item) {
        int place;
        if (getTracks() != null && getTracks().size() > 0) {
            place = 0;
            for (int i = 0; i < tracks.size(); i++) {
                // Strict less-than keeps ties stable: inserting another 3 into 1, 3, 5 lands after
                // the existing 3, at index 2.
                if (item.getPosition() < tracks.get(i).getPosition()) {
                    place = i;
                    break;
                } else
                    place = i + 1;
            }
            tracks.add(place, item);
        } else {
            // An empty list is replaced as well, which loses nothing since it held no tracks.
            tracks = new ArrayList<Album>();
            tracks.add(item);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
