package com.lanvera.api;

import android.util.Log;

import com.lanvera.db.LocalDatabase;
import com.lanvera.pojo.LyricLine;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper library to make requests to the remote API and handle the response.
 */
public class RequestHelper {

    /**
     * Sends the request described by the parameters, using the local cache where allowed.
     * @param secretKey String
     * @param parameters Map
     * @return JSONObject
     */
    public static JSONObject requestJson(String secretKey, Map parameters) {

        JSONObject jsonData = new JSONObject();
        int cached = 0;
        String key = "";

        // Caching applies only when AppState.cacheEnabled is set and cache_data equals 1. A
        // non-numeric cache_data throws here.
        if(AppState.cacheEnabled && parameters.get("cache_data") != null && (Integer.valueOf((String)parameters.get("cache_data")) == 1)) {
            if (parameters.get("cache_url") != null && !((String) parameters.get("cache_url")).equals("")) {
                cached = 1;
                key = (String) parameters.get("cache_url");
            } else {
                cached = 1;
                key = (String) parameters.get("endpoint");
            }
        }

        AppState.fromCache = false;
        if (cached != 0) {
            LocalDatabase dbInstance = new LocalDatabase();
            LyricLine cache = dbInstance.loadCache(key);
            if (cache != null && cache.isActive() && cache.getData() != null) {
                try {
                    jsonData = new JSONObject(cache.getData());
                    AppState.fromCache = true;
                    return jsonData;
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data "+e.toString());
                }
            }
        }

        // The network is used only when AppState.networkConnected is true. Otherwise, after a cache
        // miss, callers get null.
        if(!AppState.networkConnected) {
            AppState.fromCache = true;
            return null;
        }

        if (AppState.currentUser != null) {
            // These are written into the caller's map, so a retry with the same map sends the
            // renewed session's values.
            parameters.put("authorization", AppState.currentUser.getAuthToken());
            parameters.put("deviceid", AppState.currentUser.getDeviceId());
        }

        RequestTask task = new RequestTask();
        String jsonString = "";

        try {
            task.execute(parameters);
            jsonString = task.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // An unparsable body yields an empty JSONObject, not null.
        JSONObject result = jsonData;
        try {
            result = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data "+e.toString());
        }

        // The response body may carry the session token, so only its size is logged
        Log.d("server_out", "response length: " + (jsonString == null ? 0 : jsonString.length()));

        try {
            boolean success = result.getBoolean("success");
            // Only replies with success true are cached. A timestamp that does not parse as an int
            // skips caching.
            if (cached != 0 && result != null && success) {
                LocalDatabase dbInstance = new LocalDatabase();
                LyricLine data = new LyricLine(key,jsonString, Integer.valueOf(AppUtils.currentTimestamp()));
                dbInstance.saveCache(data);
            }
        } catch (Exception e) {
            Log.d("ERROR_CACHE: "+RequestHelper.class.getName(), e.toString());
        }

        task.cancel(true);

        return result;
    }
}
