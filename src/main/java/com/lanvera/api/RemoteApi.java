/*
 * Wraps each remote API call: it builds an endpoint URL, puts it with the HTTP method and any form
 * fields into a parameter map, and sends the map through RequestHelper.requestJson. When
 * JsonHelper.refreshSessionIfUnauthorized sees a 401, it renews the session via
 * createSession(true), and the call repeats the same map once, which RequestHelper fills with the
 * new token. Replies are handed to the matching JsonHelper parser. Each call catches its
 * exceptions, logs them and returns an empty list, 0, true or null instead of throwing, and most
 * GET calls request caching keyed by the endpoint.
 */
package com.lanvera.api;

import android.util.Log;

import com.lanvera.pojo.Album;
import com.lanvera.pojo.SongInfo;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Remote API calls.
 */
public class RemoteApi {

    /**
     * Report listener stream a song
     * @param audioId Integer
     * @param totalDurationInSeconds Integer
     * @param timeInSeconds Integer
     * @return boolean
     */
    public static boolean reportAudioStream(int audioId, int totalDurationInSeconds, int timeInSeconds) {
        // Never reassigned, so true comes back on every path; failures show only in the log.
        boolean result = true;
        try {
            // A non-positive id sends nothing.
            if (audioId > 0) {
                // For audio 12 at 45 seconds this builds apiUrl + "/audios?audio_id=12&link=45";
                // the same values also go into the map as form fields.
                String endpoint = AppConfig.apiUrl
                        + "/audios?audio_id=" + String.valueOf(audioId)
                        + "&link=" + String.valueOf(timeInSeconds);

                String type = "POST";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", type);
                parameters.put("audio_id", String.valueOf(audioId));
                parameters.put("link", String.valueOf(timeInSeconds));

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    // The reply to the repeated request is not read.
                    RequestHelper.requestJson("", parameters);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:reportAudioStream(): ", e.toString());
        }
        return result;
    }

    /**
     * @param forceCreate boolean
     * @return SongInfo
     */
    public static SongInfo createSession(boolean forceCreate) {
        SongInfo user = null;
        try {
            String deviceId = AppState.deviceId;
            String appVersion = AppState.appVersion;

            // The hash input is the device id, then the timestamp, then appKey, joined with no
            // separator. For example, device id "s1", time "100" and key "k" hash the string
            // "s1100k". Changing that order or the timestamp format changes the password.
            String time = AppUtils.currentTimestamp();
            // AppState.deviceId must be set before this runs, since it feeds both the hash and the
            // endpoint.
            String strSession = deviceId + time + AppConfig.appKey;
            String password = AppUtils.md5Hex(strSession);

            String type = "POST";
            HashMap parameters = new HashMap();

            String endpoint = AppConfig.apiUrl
                    + "/sessions?session[device_id]=" + AppState.deviceId
                    + "&session[password]=" + password
                    + "&session[time]=" + time
                    + "&session[platform]=Android"
                    + "&session[version]=" + appVersion;

            // RequestHelper uses "endpoint" as the cache key unless cache_url is given, which is
            // why the session call sets cache_url below.
            parameters.put("endpoint", endpoint);
            parameters.put("method", type);
            parameters.put("session[device_id]", deviceId);
            parameters.put("session[password]", password);
            parameters.put("session[time]", time);
            parameters.put("session[platform]", "Android");
            parameters.put("session[version]", appVersion);
            // With caching on, this fixed key means a stored session reply is returned whatever
            // the timestamp and password. A forced renewal (after a 401) skips the cache, whose
            // reply would hold the refused token.
            if (!forceCreate) {
                parameters.put("cache_data", "1");
                parameters.put("cache_url", "user_session");
            }

            // Any failure here, including a network error or a null reply, leaves user null.
            JSONObject jsonData = RequestHelper.requestJson("", parameters);
            if (jsonData != null) {
                user = JsonHelper.parseSession(jsonData);
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:createSession(): ", e.toString());
        }

        // Only a parsed session is saved and made current; on failure the previous currentUser
        // stays in place.
        if (user != null) {
            AppUtils.saveUser(user);
            AppState.currentUser = user;
        }

        return user;
    }

    /**
     * Method to set favorites for an Album
     * @param albumId Integer
     * @param favorites Integer
     * @return int
     */
    public static int setAlbumFavorite(int albumId, int favorites) {
        // Stays 0 for a non-positive id or a null reply; once a reply arrives the parser decides,
        // giving 1 when its keys are missing.
        int result = 0;
        try {

            if (albumId > 0) {
                // For album 5 with favorites 1 this builds apiUrl +
                // "/albums/5/activities?favorite=1".
                String endpoint = AppConfig.apiUrl
                        + "/albums/" + String.valueOf(albumId)
                        + "/activities?favorite=" + String.valueOf(favorites);

                String type = "POST";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", type);
                parameters.put("favorite", String.valueOf(favorites));

                JSONObject jsonData = RequestHelper.requestJson("", parameters);

                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    // The retry reply replaces the first one, so the count comes from the request
                    // made with the renewed token.
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    result = JsonHelper.parseAlbumFavorites(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:setAlbumFavorite(): ", e.toString());
        }
        return result;
    }

    /**
     * @param albumId Integer
     * @return int
     */
    public static int getAlbumHits(int albumId) {
        // Stays 0 for a non-positive id or a null reply; a reply that parses badly gives 1.
        int result = 0;
        try {

            if (albumId > 0) {
                // Same activities endpoint as setAlbumFavorite but without the favorite field.
                String endpoint = AppConfig.apiUrl + "/albums/" + String.valueOf(albumId) + "/activities";

                String type = "POST";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", type);

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    result = JsonHelper.parseAlbumHits(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getAlbumHits(): ", e.toString());
        }
        return result;
    }

    /**
     * @return ArrayList
     */
    public static ArrayList getCategories() {
        ArrayList categoryList = new ArrayList();
        try {
            // With no cache_url, RequestHelper caches this reply under the full endpoint, apiUrl +
            // "/categories".
            String endpoint = AppConfig.apiUrl + "/categories";
            String method = "GET";
            HashMap parameters = new HashMap();
            parameters.put("endpoint", endpoint);
            parameters.put("method", method);
            parameters.put("cache_data", "1");

            JSONObject jsonData = RequestHelper.requestJson("", parameters);
            if (JsonHelper.refreshSessionIfUnauthorized(jsonData)){
                jsonData = RequestHelper.requestJson("", parameters);
            }

            if (jsonData != null) {
                categoryList = JsonHelper.parseCategories(jsonData);
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getCategories(): ", e.toString());
        }
        return categoryList;
    }

    /**
     * @param categoryId int
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static ArrayList getCategoryAlbums(int categoryId, int page, int perPage) {
        ArrayList albumList = new ArrayList();
        try {
            // All three values must be positive; otherwise nothing is sent and an empty list is
            // returned.
            if (categoryId > 0 && page > 0 && perPage > 0) {
                // For category 7, page 2 and 20 per page this builds apiUrl +
                // "/categories/7/albums?page=2&per_page=20"; because the page is part of the cache
                // key, each page is cached on its own.
                String endpoint = AppConfig.apiUrl + "/categories/" + String.valueOf(categoryId) + "/albums"
                        + "?page=" + String.valueOf(page)
                        + "&per_page=" + String.valueOf(perPage);

                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }

            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getCategoryAlbums(): ", e.toString());
        }
        return albumList;
    }

    /**
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static ArrayList getRecentActivities(int page, int perPage) {
        ArrayList albumList = new ArrayList();
        try {
            if (page > 0 && perPage > 0) {
                // The activity type goes both in the query and as a form field; pages are cached
                // under their own endpoint.
                String endpoint = AppConfig.apiUrl + "/activities?type=recent" + "&page=" + String.valueOf(page) + "&per_page=" + String.valueOf(perPage);

                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("type", "recent");
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getRecentActivities(): ", e.toString());
        }
        return albumList;
    }

    /**
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static ArrayList getFavoriteActivities(int page, int perPage) {
        ArrayList albumList = new ArrayList();
        try {
            if (page > 0 && perPage > 0) {
                // Differs from the recent-activity call only in the type value "favorite", so both
                // parse the same album shape.
                String endpoint = AppConfig.apiUrl + "/activities?type=favorite"
                        + "&page=" + String.valueOf(page)
                        + "&per_page=" + String.valueOf(perPage);

                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("type", "favorite");
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getFavoriteActivities(): ", e.toString());
        }
        return albumList;
    }


    /**
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static ArrayList getHotAlbums(int page, int perPage) {
        ArrayList albumList = new ArrayList();
        try {
            if (page > 0 && perPage > 0) {
                // The hot=1 flag is the only thing that separates this list from the plain album
                // list, and it also gives these pages their own cache keys.
                String endpoint = AppConfig.apiUrl + "/albums?hot=1"
                        + "&page=" + String.valueOf(page)
                        + "&per_page=" + String.valueOf(perPage);

                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getHotAlbums(): ", e.toString());
        }
        return albumList;
    }

    /**
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static  ArrayList getAlbums(int page, int perPage) {
        ArrayList albumList = new ArrayList();
        try {
            if (page > 0 && perPage > 0) {
                // Page and per-page values must both be positive; the reply is parsed with the
                // same album parser as search and activities.
                String endpoint = AppConfig.apiUrl + "/albums?page=" + String.valueOf(page) + "&per_page=" + String.valueOf(perPage);
                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getAlbums(): ", e.toString());
        }
        return albumList;
    }

    /**
     * @param keyword String
     * @param page int
     * @param perPage int
     * @return ArrayList
     */
    public static ArrayList searchAlbums(String keyword, int page, int perPage) {
        ArrayList albumList = new ArrayList();
        // keyword must not be null, and this check sits outside the try, so a null throws to the
        // caller; an empty keyword returns an empty list without a request.
        if (!keyword.equals("") && page > 0 && perPage > 0) {
            try {
                // URLEncoder turns "a b" into "a+b" so the keyword cannot break the query string.
                String endpoint = AppConfig.apiUrl
                        + "/albums?keyword=" + URLEncoder.encode(keyword, "utf-8")
                        + "&page=" + String.valueOf(page)
                        + "&per_page=" + String.valueOf(perPage);

                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                // No cache_data is set, so searches are never served from the cache.
                parameters.put("method", method);

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    albumList = JsonHelper.parseAlbums(jsonData);
                }
            } catch (Exception e) {
                Log.i(RemoteApi.class.getName() + " fnc:searchAlbums(): ", e.toString());
            }
        }
        return albumList;
    }

    /**
     * @param albumId int
     * @return ArrayList
     */
    public static ArrayList getAlbumAudios(int albumId) {
        ArrayList audioList = new ArrayList();
        try {
            if (albumId>0) {
                // Same endpoint and cache key as getAlbumAudioDetails, so a reply cached by either
                // call serves the other.
                String endpoint = AppConfig.apiUrl + "/albums/" + String.valueOf(albumId) + "/audios";
                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    // Yields bare track entries; getAlbumAudioDetails parses the same reply into
                    // full Album entries.
                    audioList = JsonHelper.parseAudios(jsonData);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getAlbumAudios(): ", e.toString());
        }
        return audioList;
    }

    /**
     * @param albumId int
     * @param albumInfo Album = the album whose details are copied into each entry
     * @return ArrayList
     */
    public static ArrayList getAlbumAudioDetails(int albumId, Album albumInfo) {
        ArrayList albumList = new ArrayList();
        try {
            if (albumId>0) {
                // Same request as getAlbumAudios; only the parser differs.
                String endpoint = AppConfig.apiUrl + "/albums/" + String.valueOf(albumId) + "/audios";
                String method = "GET";
                HashMap parameters = new HashMap();
                parameters.put("endpoint", endpoint);
                parameters.put("method", method);
                parameters.put("cache_data", "1");

                JSONObject jsonData = RequestHelper.requestJson("", parameters);
                if (JsonHelper.refreshSessionIfUnauthorized(jsonData)) {
                    jsonData = RequestHelper.requestJson("", parameters);
                }

                if (jsonData != null) {
                    // albumInfo supplies every album-level field of each entry; if it is null the
                    // parser throws, the catch logs it and the empty list is returned.
                    albumList = JsonHelper.parseAlbumAudios(jsonData, albumInfo);
                }
            }
        } catch (Exception e) {
            Log.i(RemoteApi.class.getName() + " fnc:getAlbumAudioDetails(): ", e.toString());
        }
        return albumList;
    }

}
