/*
 * Turns JSON replies from the remote API into session, category, album and track objects, or into
 * single counts. Every parser first requires a true "success" flag and reads its payload from the
 * "data" object; a missing key throws JSONException, which is caught so the caller still gets the
 * empty list, null or default built so far. parseSession also writes the server version fields and
 * page size into AppState, and refreshSessionIfUnauthorized renews AppState.currentUser through
 * RemoteApi when a reply carries status 401.
 */
package com.lanvera.api;

import android.util.Log;

import com.lanvera.pojo.Album;
import com.lanvera.pojo.Category;
import com.lanvera.pojo.MediaEntry;
import com.lanvera.pojo.SongInfo;
import com.lanvera.state.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library of Json functions.
 */
public class JsonHelper {
    /**
     * Method to refresh session
     *
     * @param jsonData JSONObject
     * @return boolean
     */
    public static boolean refreshSessionIfUnauthorized(JSONObject jsonData) {
        boolean result = false;
        try {
            if (jsonData != null) {
                // A reply without a numeric "status" throws here; the catch below logs it and
                // false is returned, so only an explicit 401 starts a renewal.
                int errorCode = jsonData.getInt("status");
                if (errorCode == 401) {
                    // Passing true makes RemoteApi skip the cached session reply; currentUser is
                    // replaced and true returned even if the new session comes back null, so the
                    // caller still repeats its request.
                    AppState.currentUser = RemoteApi.createSession(true);
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.i("JsonHelper #1", e.toString());
        }

        return result;
    }

    /**
     * Method to parse Session
     *
     * @param jsonData JSONObject
     * @return SongInfo
     */
    public static SongInfo parseSession(JSONObject jsonData) {
        // Stays null when jsonData is null, success is false or any required user key is missing;
        // callers treat null as no session.
        SongInfo result = null;

        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {
                    JSONObject data = jsonData.getJSONObject("data");
                    if (data != null) {
                        JSONObject user = data.getJSONObject("user");
                        // All seven user keys are required; a missing one throws before the
                        // SongInfo is built, so the result stays null.
                        int uid = user.getInt("id");
                        String email = user.getString("email");
                        String authToken = user.getString("auth_token");

                        int recent = user.getInt("recent");
                        int favorites = user.getInt("favorites");
                        int perPage = user.getInt("per_page");
                        // The server's current_version and its message are kept in
                        // AppState.serverVersion and AppState.serverVersionMessage.
                        AppState.serverVersion = user.getString("current_version");
                        AppState.serverVersionMessage = user.getString("current_version_message");

                        // Set global value
                        if (perPage > 20) {
                            // A per_page of 20 or less leaves AppState.pageSize unchanged:
                            // 30 sets it to 30, while 15 keeps the old value.
                            AppState.pageSize = perPage;
                        }
                        // The name is left empty and the device id comes from AppState rather than
                        // the reply.
                        result = new SongInfo(uid, "", email, authToken, AppState.deviceId, recent, favorites);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get all objects of categories
     *
     * @param jsonData JSONObject
     * @return ArrayList
     */
    public static ArrayList parseCategories(JSONObject jsonData) {
        // Returned even on failure, so callers get an empty or partial list, never null.
        ArrayList categoryList = new ArrayList();

        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {
                    JSONObject data = jsonData.getJSONObject("data");
                    if (data != null) {
                        JSONArray categories = data.getJSONArray("categories");
                        for (int i = 0; i < categories.length(); i++) {
                            JSONObject item = categories.getJSONObject(i);

                            int id = item.getInt("id");
                            String name = item.getString("name");
                            String imageUrl = item.getString("image_url");
                            int total = item.getInt("total");

                            // Each top-level category gets its own child list, empty when "sub" is
                            // an empty array; a missing "sub" key throws and stops the whole
                            // parse.
                            ArrayList sub = new ArrayList();
                            JSONArray subAlbums = item.getJSONArray("sub");
                            if (subAlbums != null) {
                                for (int k = 0; k < subAlbums.length(); k++) {
                                    JSONObject subItem = subAlbums.getJSONObject(k);

                                    int subId = subItem.getInt("id");
                                    String subName = subItem.getString("name");
                                    String subImageUrl = subItem.getString("image_url");
                                    int subTotal = subItem.getInt("total");

                                    // Children get a null child list, so the nesting is only one
                                    // level deep.
                                    sub.add(new Category( subId, subName, "", subImageUrl, subTotal,null));
                                }
                            }

                            categoryList.add(new Category(id, name,"", imageUrl, total, sub));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Categories added before the bad entry stay in the list and later ones are dropped.
            e.printStackTrace();
        }

        return categoryList;
    }

    /**
     * @param jsonData JSONObject
     * @return ArrayList
     */
    public static ArrayList parseAlbums(JSONObject jsonData) {

        // Shared by the album listing, search and activity calls in RemoteApi, so every reply they
        // parse must carry the same album keys.
        ArrayList albumList = new ArrayList();

        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {

                    JSONObject data = jsonData.getJSONObject("data");

                    if (data != null) {

                        JSONArray albums = data.getJSONArray("albums");
                        for (int i = 0; i < albums.length(); i++) {

                            JSONObject item = albums.getJSONObject(i);

                            // Each of these keys, plus user_favorite, audio_id, description and
                            // hit, is required per item; one missing key ends the loop with the
                            // albums collected so far.
                            int id = item.getInt("id");
                            String name = item.getString("name");
                            String artist = item.getString("author");
                            String source = item.getString("source");
                            String url = item.getString("url");
                            String coverUrl = item.getString("image_url");
                            int trackCount = item.getInt("total_audio");
                            String playUrl = item.getString("play_url");
                            int favorites = item.getInt("favorites");

                            // Read as a JSON boolean, so the item must carry true or false for
                            // this key.
                            boolean favorite = item.getBoolean("user_favorite");
                            int audioId = item.getInt("audio_id");
                            String description = item.getString("description");

                            if(artist.equals("")) artist = "";

                            int hits = item.getInt("hit");
                            // Entries from this parser carry position 0, while those from
                            // parseAlbumAudios carry the track's position and a track count of 1.
                            albumList.add(new Album(id, name, artist, source, url, coverUrl, hits, trackCount, playUrl, 0, favorites, favorite, audioId, name, name, description));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // As with categories, a failed item keeps the albums already added and drops the rest.
            e.printStackTrace();
        }

        return albumList;
    }

    /**
     * @param jsonData JSONObject
     * @param parentAlbum Album = the album it belongs in
     * @return ArrayList
     */
    public static ArrayList parseAlbumAudios(JSONObject jsonData, Album parentAlbum) {

        // Each track copies album-level values from parentAlbum, including its id. Only name,
        // position, play_url, id (kept as audioId) and description come from the track itself.
        ArrayList albumList = new ArrayList();

        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {
                    JSONObject data = jsonData.getJSONObject("data");

                    if (data != null) {

                        JSONArray albums = data.getJSONArray("audios");
                        for (int i = 0; i < albums.length(); i++) {

                            JSONObject item = albums.getJSONObject(i);
                            // parentAlbum must be non-null; a null throws NullPointerException,
                            // which this catch does not handle, so it reaches the caller.
                            int id = parentAlbum.getId();
                            String name = item.getString("name");
                            int position = item.getInt("position");

                            String artist = parentAlbum.getArtist();
                            String source = parentAlbum.getSource();
                            String url = parentAlbum.getUrl();
                            String coverUrl = parentAlbum.getCoverUrl();
                            int favorites = parentAlbum.getFavorites();

                            boolean favorite = parentAlbum.isFavorite();
                            String playUrl = item.getString("play_url");
                            int audioId = item.getInt("id");

                            if(artist.equals("")) artist = "";

                            String description = item.getString("description");
                            int hits = parentAlbum.getHits();

                            // For a track named "Intro" at position 3 in an album titled "Live",
                            // the entry has name "Intro", track count 1, position 3 and titles
                            // "Intro" and "Live".
                            albumList.add(new Album(id, name, artist, source, url, coverUrl, hits, 1, playUrl, position, favorites, favorite, audioId, name, parentAlbum.getTitle(), description));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return albumList;
    }

    /**
     * @param jsonData JSONObject
     * @return ArrayList
     */
    public static ArrayList parseAudios(JSONObject jsonData) {

        // Reads the same "audios" array as parseAlbumAudios but keeps only the four track fields,
        // with no album data.
        ArrayList audiosList = new ArrayList();

        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {

                    JSONObject data = jsonData.getJSONObject("data");

                    if (data != null) {

                        JSONArray albums = data.getJSONArray("audios");
                        for (int i = 0; i < albums.length(); i++) {

                            JSONObject item = albums.getJSONObject(i);
                            int id = item.getInt("id");
                            String name = item.getString("name");
                            int position = item.getInt("position");
                            String path = item.getString("play_url");

                            // The play_url value is stored as the entry's path.
                            audiosList.add(new MediaEntry(id, name, position, path));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return audiosList;
    }

    /**
     * @param jsonData JSONObject
     * @return int
     */
    public static int parseAlbumHits(JSONObject jsonData) {
        // Starts at 1, so a null reply, a false success or a missing key yields 1 rather than 0.
        int result = 1;
        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");

                if (success) {
                    JSONObject data = jsonData.getJSONObject("data");
                    if (data != null) {
                        JSONObject album = data.getJSONObject("album");
                        // Only reached with a full data.album object; the hit count replaces the
                        // default.
                        result = album.getInt("hit");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param jsonData JSONObject
     * @return int
     */
    public static int parseAlbumFavorites(JSONObject jsonData) {
        // Same default of 1 as the hit parser; a reply with favorites 0 yields 0, a failed parse
        // yields 1.
        int result = 1;
        try {
            if (jsonData != null) {
                boolean success = jsonData.getBoolean("success");
                if (success) {
                    JSONObject data = jsonData.getJSONObject("data");
                    if (data != null) {
                        JSONObject album = data.getJSONObject("album");

                        result = album.getInt("favorites");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
