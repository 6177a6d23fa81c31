package com.lanvera.util;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanvera.ads.GoogleAnalyticsApp;
import com.lanvera.ads.TrackerType;
import com.lanvera.beradio.BaseActivity;
import com.lanvera.beradio.R;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.SongInfo;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

	/**
	 * MD5 digest of the input as a lowercase hex string.
	 * 
	 * @return the hex digest, or null if MD5 is not available
	 */
	public static String md5Hex(String input) {
		String hex = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR with 0x100 forces three hex digits, so substring keeps two with a leading
				// zero: 0x0a becomes "10a", then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			hex = sb.toString();
			
		} catch (NoSuchAlgorithmException ex) {

		}
		return hex;
	}

	/**
	 * Consolidated application timestamp
	 * @return the current unix timestamp
	 */
	public static String currentTimestamp() {
		// Seconds, truncated: 1500 ms gives "1".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * Loads the device id from the preferences; on first use it is read
	 * from the system and stored there.
	 */
	
	public static String loadDeviceId(ContentResolver contentResolver,
			SharedPreferences prefs) {
		String deviceId = prefs.getString("deviceId", "");

		if (deviceId.equals("")) {
			deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
			// save it in prefs.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("deviceId", deviceId);
			editor.commit();
		}
		
		// Every call publishes the id as AppState.deviceId, whether stored or freshly read.
		AppState.deviceId = deviceId;

		return deviceId;
	}
	
	public static String loadAppVersion(BaseActivity app) {
		String version = "1.0";
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// showVersionDialog reads the version back from AppState.appVersion.
		AppState.appVersion = version;

		return version;
	}

	public static boolean hasUser() {
		// Checks for a current user with a positive id.
		return (null != AppState.currentUser && AppState.currentUser.getId() > 0);
	}

	/**
	 * Saves the serialized user in the preferences.
	 * @param user
	 * @return true/false if everything went ok
	 */
	public static boolean saveUser(SongInfo user) {
		// Stays false only when serializing or editing throws.
		boolean result = false;

		try {
			SharedPreferences.Editor editor = AppState.prefs.edit();
			editor.putString("userString", new Gson().toJson(user));
			editor.commit();
			result = true;
		} catch (Exception e) {
			Log.i(AppUtils.class.getName(), "#4: " + e.toString());
		}

		return result;
	}

	// Add to or take from the favourites count
	public static SongInfo adjustFavoriteCount(int n, int action) {
		SongInfo currentUser = AppState.currentUser;

		// With no current user the call throws inside the try, is logged, and null is returned.
		try {
			int favorites = currentUser.getFavoriteCount();
			// Only 1 adds; any other action subtracts. The result is clamped at zero, so 3
			// favourites minus 5 leaves 0.
			switch (action) {
			// add
			case 1:
				favorites = favorites + n;
				break;
			// remove
			default:
				favorites = favorites - n;
				break;
			}
			
			if (favorites < 0){
				favorites = 0;
			}
			
			currentUser.setFavoriteCount(favorites);
			// update state
			AppState.currentUser = currentUser;
			// save user
			saveUser(currentUser);

		} catch (Exception e) {
			Log.i(AppUtils.class.getName(), "#5: " + e.toString());
		}

		return currentUser;
	}
	
	public static Intent createShareIntent(Context context, int albumId){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		String coded = StringCodec.convert(String.valueOf(albumId));
		// The signature is the MD5 of AppConfig.appKey followed by the coded id, the same format
		// buildShareLink produces.
		String signed = AppUtils.md5Hex(AppConfig.appKey + coded);
		String shareBody = context.getResources().getString(R.string.link_share_beradio) + "/" + coded + "/" + signed;
		sharingIntent.setType("text/plain");				
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		
		return sharingIntent;
	}
	
	public static String buildShareLink(BaseActivity activity, int albumId){
		String link = null;
		try{
			String coded = StringCodec.convert(String.valueOf(albumId));
			String signed = AppUtils.md5Hex(AppConfig.appKey + coded);
			link = activity.getResources().getString(R.string.link_share_beradio) + "/" + coded + "/" + signed;
		}catch(Exception ex){
			// Any failure, such as a missing resource, yields an unsigned link carrying the raw
			// id.
			link = "http://share.example/" + albumId;
		}
		
		return link;
	}
	
	/**
	 * Shows the version UI dialog
	 */
	public static Void showVersionDialog(BaseActivity app) {
		AlertDialog dialog = null;
		String appVersion = AppState.appVersion;
		dialog = new AlertDialog.Builder(app).create();
		View dialogView = app.getLayoutInflater().inflate(R.layout.dialog_dev_about, null);
		dialog.setView(dialogView);
		TextView versionText = (TextView) dialogView.findViewById(R.id.txt_dev_version);
		versionText.setText(app.getString(R.string.app_version) + " " + appVersion);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		return null;
	}
	
	public static String sanitize(String post){
		return post.replace("_", "").replace("?", "");
	}
	
	public static String buildFileName(Album album){
		// The dot is escaped because split takes a regex. The extension is the text after the last
		// dot; a play URL with no dot is used whole.
		String[] genres = album.getPlayUrl().split("\\.");
		String extension = genres[genres.length-1];
		
		StringBuilder builder = new StringBuilder();
		// '_' separates the fields, so album and track titles have underscores and '?' removed
		// first.
		builder.append(sanitize(album.getAlbumTitle()))
		.append("_")
		.append(sanitize(album.getTrackTitle()))
		.append("_")
		.append(album.getArtist())
		.append("_")
		.append(album.getSource())
		.append("_")
		.append(album.getId())
		.append("_")
		.append(album.getAudioId())
		.append("_")
		.append(album.getPosition())
		.append(".")
		.append(extension);
		
		return builder.toString();
	}
	
	public static boolean ensureDirectory(String path){
		boolean result = true;
		File folder = new File(path);
		
		// An existing path counts as success; mkdirs also creates missing parents.
		if (! folder.exists()) {
        	if (! folder.mkdirs()) {
        		Log.e("error fnc :: ", "Problem creating Image folder");
        		result = false;
        	}
        }
		
		return result;
	}
	
	public static boolean fileExists(String path){
		File file = new File(path);
		return file.exists();
	}
	
	public static void trackEvent(BaseActivity activity, String event){
		// Any exception, including an application that is not a GoogleAnalyticsApp, is ignored.
		try{
			Tracker tracker = ((GoogleAnalyticsApp)activity.getApplication()).getTracker(TrackerType.APP_TRACKER);
			tracker.setScreenName(activity.getLocalClassName() + "  " + event);
		    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch(Exception ex){
			
		}
	}	
	
	public static String lookupDownloadPath(int audioId){
		try{
			// audioId is boxed to an Integer key. Returns null when the map is absent, lacks the
			// key, or the lookup throws.
			if (null != AppState.downloadPaths && AppState.downloadPaths.containsKey(audioId)){
				return (String) AppState.downloadPaths.get(audioId);
			}
		}catch(Exception ex){
			Log.d("ERROR: " + AppUtils.class.getName(), ex.toString());
		}
		return null;
	}
}
