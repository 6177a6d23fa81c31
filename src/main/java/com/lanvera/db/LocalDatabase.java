package com.lanvera.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvera.pojo.Album;
import com.lanvera.pojo.LyricLine;
import com.lanvera.state.AppConfig;
import com.lanvera.util.AppUtils;

/**
 * SQLite store of the app, kept in a file under AppConfig.storageDir. It holds the cached API
 * replies (read back by RequestHelper) and the descriptions of downloaded tracks. Each method
 * opens the file, does its work and closes it while holding the class lock, so the instances made
 * on the UI thread and on worker threads never use the file at the same time.
 */
public class LocalDatabase {

    private static final String DATABASE_NAME = "beradio.db";

    /**
     * Full path of the database file.
     */
    private String path;

    public LocalDatabase() {
        path = AppConfig.storageDir + "/" + DATABASE_NAME;
    }

    /**
     * Opens the file, creating the folder, the file and the tables when they are missing. The
     * caller closes it.
     * @return SQLiteDatabase
     */
    private SQLiteDatabase open() {
        AppUtils.ensureDirectory(AppConfig.storageDir);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // cache: one reply per key (the endpoint or cache_url); time is in unix seconds.
        db.execSQL("CREATE TABLE IF NOT EXISTS cache (key TEXT PRIMARY KEY, data TEXT, time INTEGER)");
        // download: the description of a downloaded track, keyed by Album.getAudioId().
        db.execSQL("CREATE TABLE IF NOT EXISTS download (size INTEGER PRIMARY KEY, description TEXT)");
        return db;
    }

    /**
     * Reads the cached reply of a key.
     * @param key String
     * @return LyricLine with key, data = JSON, time = unix seconds; null when absent
     */
    public LyricLine loadCache(String key) {
        String[] row = readRow("SELECT data, time FROM cache WHERE key = ?", new String[]{key});
        return row == null ? null : new LyricLine(key, row[0], Integer.parseInt(row[1]));
    }

    /**
     * Saves a reply, replacing the one stored under the same key.
     * @param cache LyricLine with key, data = JSON, time = unix seconds
     */
    public void saveCache(LyricLine cache) {
        write("INSERT OR REPLACE INTO cache (key, data, time) VALUES (?, ?, ?)",
                new Object[]{cache.getKey(), cache.getData(), cache.getTime()});
    }

    /**
     * Records a downloaded track: its description (getDescription) under its getAudioId().
     * @param album Album
     */
    public void saveAlbumDownload(Album album) {
        write("INSERT OR REPLACE INTO download (size, description) VALUES (?, ?)",
                new Object[]{album.getAudioId(), album.getDescription()});
    }

    /**
     * @param audioId int the getAudioId() of the downloaded track
     * @return String the saved description, "" when there is none
     */
    public String getAlbumDescription(int audioId) {
        String[] row = readRow("SELECT description FROM download WHERE size = ?",
                new String[]{String.valueOf(audioId)});
        return row == null || row[0] == null ? "" : row[0];
    }

    /**
     * Runs one statement with its values as parameters.
     */
    private void write(String sql, Object[] values) {
        synchronized (LocalDatabase.class) {
            SQLiteDatabase db = null;
            try {
                db = open();
                db.execSQL(sql, values);
            } catch (Exception e) {
                Log.i(LocalDatabase.class.getName(), e.toString());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * The first row of a query as text, or null when there is none.
     */
    private String[] readRow(String sql, String[] args) {
        String[] row = null;
        synchronized (LocalDatabase.class) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = open();
                cursor = db.rawQuery(sql, args);
                if (cursor.moveToFirst()) {
                    row = new String[cursor.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = cursor.getString(i);
                    }
                }
            } catch (Exception e) {
                Log.i(LocalDatabase.class.getName(), e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        return row;
    }
}
