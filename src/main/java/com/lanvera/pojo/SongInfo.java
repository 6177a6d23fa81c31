package com.lanvera.pojo;

/**
 * title and artist can be set but have no getters.
 */
public class SongInfo {
    private int id;
    private String title;
    private String artist;
    private String coverUrl;
    private String lyricsPath;
    private int duration;
    private int trackNumber;

    /**
     * Sets id to 0 and title, artist and cover URL to empty strings. lyricsPath stays null, and
     * duration and trackNumber stay 0.
     */
    public SongInfo() {
        setId(0);
        setTitle("");
        setArtist("");
        setCoverUrl("");
    }

    /**
     * The likeIndex argument is stored as lyricsPath.
     */
    public SongInfo(int id, String title, String artist, String coverUrl, String likeIndex, int duration, int trackNumber) {
        setId(id);
        setTitle(title);
        setArtist(artist);
        setCoverUrl(coverUrl);
        setLyricsPath(likeIndex);
        setDuration(duration);
        setTrackNumber(trackNumber);
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public void setLyricsPath(String lyricsPath) {
        this.lyricsPath = lyricsPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }
}
