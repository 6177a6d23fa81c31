package com.lanvera.pojo;

/**
 * The session's user. The field names are the keys of the user saved as JSON in the preferences:
 * title holds the name, artist the email, coverUrl the session token, lyricsPath the device id,
 * duration the count of recently heard albums and trackNumber the count of favourite albums.
 * name and email can be set but have no getters.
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
     * Sets id to 0 and name, email and session token to empty strings. The device id stays null,
     * and both counts stay 0.
     */
    public SongInfo() {
        setId(0);
        setName("");
        setEmail("");
        setAuthToken("");
    }

    public SongInfo(int id, String name, String email, String authToken, String deviceId, int recentCount, int favoriteCount) {
        setId(id);
        setName(name);
        setEmail(email);
        setAuthToken(authToken);
        setDeviceId(deviceId);
        setRecentCount(recentCount);
        setFavoriteCount(favoriteCount);
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setEmail(String email) {
        this.artist = email;
    }

    public String getAuthToken() {
        return coverUrl;
    }

    public void setAuthToken(String authToken) {
        this.coverUrl = authToken;
    }

    public String getDeviceId() {
        return lyricsPath;
    }

    public void setDeviceId(String deviceId) {
        this.lyricsPath = deviceId;
    }

    public int getRecentCount() {
        return duration;
    }

    public void setRecentCount(int recentCount) {
        this.duration = recentCount;
    }

    public int getFavoriteCount() {
        return trackNumber;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.trackNumber = favoriteCount;
    }
}
