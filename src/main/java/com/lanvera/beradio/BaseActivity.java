/*
 * Shared base for the app's screens, tying each activity to the bound MusicService, the on-screen
 * playback controls, network state, the sleep timer and the scan of downloaded music. onCreate
 * prepares session, device and preference state in AppState and registers the network and phone
 * listeners. onStart binds and starts the service, whose connection callback stores it both here
 * and in AppState. The MediaPlayerControl methods delegate to that service, and showController
 * builds one PlaybackControls per activity, published as AppState.playerView for the sleep timer
 * and the prepared-player broadcast. initNotifier must run before network callbacks, since
 * updateNotifier uses the bar it creates.
 */
package com.lanvera.beradio;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvera.api.RemoteApi;
import com.lanvera.db.LocalDatabase;
import com.lanvera.musicplayer.MusicService;
import com.lanvera.musicplayer.MusicServiceBinder;
import com.lanvera.musicplayer.PlaybackControls;
import com.lanvera.phone.PhoneCallListener;
import com.lanvera.pojo.Album;
import com.lanvera.pojo.SongInfo;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements MediaController.MediaPlayerControl, LoadStateListener {

    /**
     * Replaced by the session from RemoteApi.createSession when no user is stored yet; otherwise
     * it stays this empty instance.
     */
    public SongInfo user = new SongInfo();

    /**
     * Set by serviceConnection once the bind completes, so it is null between onStart and that
     * callback; methods that use it directly, such as songPicked and nextTrack, rely on the bind
     * having finished.
     */
    public MusicService musicService;
    public Intent playIntent;
    public boolean serviceBound = false;

    /**
     * paused is set by onPause so onResume rebuilds the controller; controllerPending is set by
     * pause() so the next pick or skip calls showController again.
     */
    public boolean paused = false;
    public boolean controllerPending = false;
    public ActionBar actionBar;
    /**
     * Paging of the list screens: the one-based page last asked for, and whether another may be
     * asked for.
     */
    public int page = 1;
    private NetworkStateReceiver networkReceiver;

    public boolean canLoadMore = true;
    private NetworkNoticeBar notifier;

    public boolean connected = false;

    /**
     * Runs sleepTask on the main thread after the chosen number of minutes; the same handler is
     * used to cancel it.
     */
    final Handler handler = new Handler();
    Runnable sleepTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.lastScreenClass = this.getClass();

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features can only be requested before content is added to the window.
        this.requestWindowFeature(Window.FEATURE_PROGRESS);

        listenPhoneState();

        try {
            // The receiver reports connectivity broadcasts back to this activity's
            // onNetworkConnected and onNetworkLost; it is unregistered in onDestroy.
            networkReceiver = new NetworkStateReceiver();
            networkReceiver.addListener(this);
            this.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            AppState.playDetailActive = false;
            actionBar = getActionBar();

            // Mode 0 is MODE_PRIVATE; the same preferences object is shared through
            // AppState.prefs.
            SharedPreferences prefs = this.getSharedPreferences("me_config", 0);
            AppState.prefs = prefs;

            // The device id is loaded only when no screen has set it yet, whether it is null or an
            // empty string.
            if(AppState.deviceId == null || AppState.deviceId.equals("")) {
                AppUtils.loadDeviceId(this.getContentResolver(), prefs);
            }

            if(AppState.appVersion == null) {
                AppUtils.loadAppVersion(this);
            }

            if(AppState.notificationKey == null) {
                AppState.notificationKey = getResources().getString(R.string.remove_notification);
            }

            // Seeds the flag before any broadcast arrives; the network callbacks keep it current
            // afterwards.
            connected = isNetworkConnected();

            // A failed session call is only logged; user and AppState.currentUser are then
            // left unchanged.
            try {

                if(!AppUtils.hasUser()) {
                    user = RemoteApi.createSession(false);
                    AppState.currentUser = user;
                }

            } catch(Exception e) {
                Log.i(BaseActivity.class.getName(), e.toString());
            }

            // The sleep timer's task: when the delay set in showAlarmDialog runs out,
            // stopSleepTimer pauses playback.
            sleepTask = new Runnable() {

                @Override
                public void run() {
                    stopSleepTimer();
                }
            };

            // Runs once per process, while the download maps are still null. Only the maps
            // getDownloadedAlbums stores in AppState are used; the returned list is not kept.
            if(AppState.downloadAlbumIds == null) {
                getDownloadedAlbums();
            }

        } catch(Exception e) {
            // Any failure above is only logged, and the steps after the failing one are skipped.
            Log.i(BaseActivity.class.getName(), "#3");
        }
    }

    //custom dialog
    public void showAlarmDialog() {
        // Dialog for the sleep timer: a SeekBar of 0 to 120 minutes, shown at the time still left,
        // which restarts the countdown whenever it is touched.
        final AlertDialog alarmDialog = new AlertDialog.Builder(this).create();
        alarmDialog.setCancelable(true);
        alarmDialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alarm_view, null);
        alarmDialog.setView(dialogView);

        final SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.alarm_seek_time);
        final TextView minute = (TextView) dialogView.findViewById(R.id.alarm_minute);

        seekBar.setMax(120); // 2 hours
        // Whole minutes since the timer was last set. For example, 30 minutes set 12 minutes ago
        // give pendiff 12 and a bar showing 18; once pendiff exceeds sleepMinutes the timer counts
        // as expired and is reset to 0.
        long pendiff = (System.currentTimeMillis() - AppState.sleepSetTime)/60000;

        long prog = 0;
        if(pendiff > AppState.sleepMinutes) {
            AppState.sleepMinutes = 0;
            prog = 0;
        } else {
            prog = AppState.sleepMinutes - pendiff;
        }

        seekBar.setProgress((int)prog);
        minute.setText(String.valueOf(prog));


        // Every touch event stores the bar's progress as the new sleep time, resets the set time
        // to now and reschedules sleepTask; returning false lets the SeekBar handle the event
        // itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == seekBar.getId()) {
                    int prog = seekBar.getProgress();
                    AppState.sleepMinutes = prog;
                    AppState.sleepSetTime = System.currentTimeMillis();
                    minute.setText(String.valueOf(prog));

                    // Removing first keeps at most one pending timer, and a progress of 0 leaves
                    // none, which turns the sleep timer off.
                    handler.removeCallbacks(sleepTask);
                    if(prog > 0) {
                        // Minutes to milliseconds: 45 gives 2,700,000 ms, and the 120 maximum
                        // gives 7,200,000, well inside int range.
                        handler.postDelayed(sleepTask, prog*1000*60);
                    }
                }
                return false;
            }
        });

        alarmDialog.show();
    }

    /**
     * Pauses only when music is playing and a timer is set, then clears the timer and refreshes
     * the player view; the pending task is removed in every case, so calling this early also
     * cancels the countdown.
     */
    public void stopSleepTimer() {
        if(AppState.musicService.isPlaying()) {
            if(AppState.sleepMinutes > 0) {
                AppState.musicService.pause();

                AppState.sleepMinutes = 0;
                AppState.playerView.refreshPlayState();
            }
        }

        handler.removeCallbacks(sleepTask);
    }

    public void listenPhoneState() {
        try {
            // Call state changes are handed to PhoneCallListener; a failure to register is only
            // logged.
            PhoneCallListener phoneListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            Log.i("Commonactivity", "#1: " + e.toString());
        }
    }

    /**
     * Both network callbacks update the app-wide flag and this screen's flag, then show or hide
     * the notice bar.
     */
    @Override
    public void onNetworkConnected() {
        AppState.networkConnected = true;
        connected = true;

        updateNotifier();
    }

    @Override
    public void onNetworkLost() {
        AppState.networkConnected = false;
        connected = false;

        updateNotifier();
    }

    /**
     * Shows the playback controls and creates the notice bar; updateNotifier needs this bar, so
     * this has to run before any network callback reaches it.
     */
    public void initNotifier(int resId, Bundle bundle) {
        showController();

        notifier = new NetworkNoticeBar(this);
        updateNotifier();
    }

    public void updateNotifier() {
        if(!connected) {
            notifier.showNotification();
        } else {
            notifier.hideNotification();
        }
    }

    /**
     * Checks whether any network is connected.
     */
    public boolean isNetworkConnected() {
        // Returns true on the first network in CONNECTED state and then also sets
        // AppState.networkConnected; with no connected network it returns false and leaves that
        // flag as it was.
        Context context = getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        AppState.networkConnected = true;
                        return true;
                    }
                }
            }

        }

        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main_actions, menu);

        // Ties the SearchView to this activity's searchable configuration, so submitted queries
        // follow that configuration.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Style the search text field
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(searchView.getContext()
                .getResources().getIdentifier("android:id/search_src_text", null, null));
        // The text field inside SearchView is found through the framework's search_src_text id and
        // restyled with white text and a light gray hint.
        searchText.setTextColor(Color.WHITE);
        searchText.setHintTextColor(Color.LTGRAY);
        searchText.setTextSize(20);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Search is consumed here with no action of its own, since the SearchView in the
            // action bar handles the input.
            case R.id.action_search:

                break;

            case R.id.action_alarm:
                showAlarmDialog();

                break;

            case R.id.action_about:
                AppUtils.showVersionDialog(this);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;

    }

    //connect to the service
    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Binds only when this activity has no intent yet or no service is known app-wide;
        // BIND_AUTO_CREATE creates the service for the bind, and startService keeps it running
        // after unbinding.
        if(playIntent == null || AppState.musicService == null) {
            playIntent = new Intent(this, MusicService.class);
            try{
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                startService(playIntent);

            }catch(Exception e){
                System.out.println("Error on bind service!");
            }
        }

        // Marks this activity as the one on screen for code that reads AppState.visibleScreen.
        AppState.visibleScreen = this;

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    //connect to and control the player service
    private ServiceConnection serviceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's own MusicServiceBinder, which hands back the
            // MusicService instance.
            MusicServiceBinder binder = (MusicServiceBinder)service;

            //get service
            musicService = binder.getService();
            serviceBound = true;
            AppState.musicService = musicService;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; musicService keeps the old reference, and the position,
            // duration and isPlaying getters check the flag before using it.
            serviceBound = false;
        }
    };

    /**
     * The clicked view's tag holds the track index as text, parsed into an int for setPlayIndex; a
     * non-numeric tag throws NumberFormatException.
     */
    public void songPicked(View view){
        musicService.setPlayIndex(Integer.parseInt(view.getTag().toString()));
        musicService.playCurrent();
        // After a pause the controller is rebuilt once, on the next play.
        if(controllerPending) {
            showController();
            controllerPending=false;
        }
        controller.show(0);
        controller.show();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // Position and duration read 0 whenever the service is unbound or not playing, including
        // while paused.
        if(musicService!=null && serviceBound && musicService.isPlaying())
            return musicService.getCurrentPosition();
        else return 0;
    }

    @Override
    public int getDuration() {
        if(musicService!=null && serviceBound && musicService.isPlaying())
            return musicService.getDuration();
        else return 0;
    }

    @Override
    public boolean isPlaying() {
        if(musicService!=null && serviceBound)
            return musicService.isPlaying();
        return false;
    }

    @Override
    public void pause() {
        // Marks that the controller should be refreshed by the next songPicked, nextTrack or
        // previousTrack.
        controllerPending = true;
        if(musicService!=null && musicService.isPlaying())
            musicService.pause();
    }

    @Override
    public void seekTo(int pos) {
        if(musicService!=null) musicService.seekTo(pos);
    }

    @Override
    public void start() {
        if(musicService!=null) musicService.resume();
    }

    //media controller
    public PlaybackControls controller;
    //set the controller up
    public void showController() {

        // The controller and its view references are built once per activity; later calls only
        // refresh its content, visibility, listeners and anchor.
        if(controller==null)
        {
            controller = new PlaybackControls(this);

            // Get references to the player views
            controller.controlBar = (LinearLayout) this.findViewById(R.id.controller_view);
            controller.titleView = (TextView) this.findViewById(R.id.custom_player_name);
            controller.sourceView = (TextView) this.findViewById(R.id.custom_player_source);
            controller.coverView = (ImageView) this.findViewById(R.id.custom_player_image);
            controller.prevButton = (ImageButton) this.findViewById(R.id.custom_player_btn_prev);
            controller.playButton = (ImageButton) this.findViewById(R.id.custom_player_btn_play);
            controller.nextButton = (ImageButton) this.findViewById(R.id.custom_player_btn_next);

            controller.titleView.setSelected(true);

            controller.setButtonListeners();
        }

        // Controls are shown only once AppState.hasPlayed is set, with the pause button only when
        // the service is playing; until then the bar stays hidden.
        if(AppState.hasPlayed)
        {
            if(AppState.currentAlbum != null) controller.setPlayingInfo(AppState.currentAlbum);
            if(AppState.musicService != null && AppState.musicService.isPlaying()) controller.showPauseButton();
            controller.show();
        }
        else {
            controller.hide();
        }

        // The first listener skips forward and the second skips backward.
        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextTrack();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousTrack();
            }
        });
        controller.setMediaPlayer(this);

        // Anchors the controls to the first child of the window's content frame, which is the root
        // of the layout set by the activity.
        ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        viewGroup = (ViewGroup) viewGroup.getChildAt(0);
        controller.setAnchorView(viewGroup);
        controller.setEnabled(true);
        // Published app-wide so stopSleepTimer, onResume and playerReceiver can refresh whichever
        // controller is current.
        AppState.playerView = controller;
    }

    //play next
    private void nextTrack(){
        musicService.playNext();
        if(controllerPending) {
            showController();
            controllerPending=false;
        }
    }

    //play previous
    private void previousTrack(){
        musicService.playPrevious();
        if(controllerPending) {
            showController();
            controllerPending=false;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Lets onResume know to call showController again.
        paused=true;
        // Registered again by onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // playerReceiver is registered again on every resume and unregistered on every pause.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver,new IntentFilter("MEDIA_PLAYER_PREPARED"));
        // The controller is rebuilt only after a real pause, so the first resume after onCreate
        // skips it.
        if(paused){
            showController();
            paused=false;
        }

        if(AppState.playerView != null) {
            AppState.playerView.refreshPlayState();
        }
    }

    @Override
    protected void onStop() {
        // controller must already exist here; it is created by showController, which initNotifier
        // and onResume call.
        controller.hide();
        super.onStop();

        FlurryAgent.onEndSession(this);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each release step has its own try block, so one failure does not stop the ones after it.
        if(networkReceiver != null) {
            try {
                this.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                Log.i(BaseActivity.class.getName(), "#4: " + e.toString());
            }
        }

        if(playerReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
            } catch (Exception e) {
                Log.i(BaseActivity.class.getName(), "#5: " + e.toString());
            }
        }

        if(serviceConnection != null) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                Log.i(BaseActivity.class.getName(), "#6: " + e.toString());
            }
        }

        try {
            // Also stops the service, which onStart started with startService in addition to
            // binding it.
            stopService(playIntent);
        } catch (Exception e) {
            Log.d("ERROR_" + BaseActivity.class.getName(), e.toString());
        }
    }

    // broadcast receiver
    private BroadcastReceiver playerReceiver = new BroadcastReceiver(){
        // Handles the MEDIA_PLAYER_PREPARED broadcast; AppState.playerView must already be set by
        // showController.
        @Override
        public void onReceive(Context context, Intent intent) {
            //show controller once the player is prepared
            AppState.playerView.show();
            AppState.playerView.showPauseButton();
        }
    };

    /**
     * Scans MediaStore for music files stored under AppConfig.storageDir and groups them into one
     * Album entry per getId, each holding its files as sorted tracks. It returns that list and
     * also fills AppState.downloadAlbumIds and downloadPaths.
     */
    public ArrayList getDownloadedAlbums() {
        ArrayList results = new ArrayList();
        Cursor musicCur = null;

        try {
            ContentResolver musicResolver = this.getContentResolver();
            Uri musicUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // The LIKE pattern matches every path that starts with the storage directory,
            // including files in its subfolders.
            String where = android.provider.MediaStore.Audio.Media.IS_MUSIC + " AND " + android.provider.MediaStore.Audio.Media.DATA + " LIKE '" + AppConfig.storageDir + "%'";
            musicCur = musicResolver.query(musicUri, null, where, null, null);

            HashMap albumIndex = new HashMap();
            HashMap downloadAlbumIds = new HashMap();
            HashMap downloadPaths = new HashMap();

            // An empty or missing cursor skips the loop and publishes empty maps.
            if(musicCur!=null && musicCur.moveToFirst()){
                //get columns
                int titleColumn = musicCur.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
                int idColumn = musicCur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
                int artistColumn = musicCur.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);

                //add songs to list
                do {
                    long id = musicCur.getLong(idColumn);
                    String title = musicCur.getString(titleColumn);
                    String artist = musicCur.getString(artistColumn);

                    String filePath = musicCur.getString(musicCur.getColumnIndex(MediaStore.Audio.Media.DATA));

                    // Rows whose file no longer exists on disk are skipped.
                    File f = new File(filePath);
                    if(f.exists()) {

                        // Use the file name without its extension as the title
                        String fileName = f.getName();
                        // Title from the file name: "Song.mp3" becomes "Song", while a name with
                        // no dot, or one like ".hidden" whose only dot is first, keeps the
                        // MediaStore title.
                        int endPos = fileName.lastIndexOf(".");
                        if(endPos > 0) {
                            title = fileName.substring(0, endPos);
                        }

                        Album album = new Album(id, title);
                        album.setPlayUrl(filePath);
                        // Both maps are keyed by getAudioId() and are only published to AppState
                        // after the whole loop succeeds.
                        downloadAlbumIds.put(album.getAudioId(), album.getId());
                        downloadPaths.put(album.getAudioId(), album.getPlayUrl());

                        // albumIndex maps an album id to its position in results. For an unseen
                        // id, get returns null, unboxing it throws, and the empty catch leaves
                        // existsId at -1.
                        int existsId = -1;
                        try {
                            existsId = (Integer) albumIndex.get(album.getId());
                        } catch (Exception e) {}

                        album.setDescription("");

                        LocalDatabase ldb = new LocalDatabase();

                        // For two files sharing id 7, the first becomes a list entry with
                        // albumIndex 7 → 0, and the second is inserted as a track of results[0].
                        if(existsId >= 0) {
                            // Add a copy as a track of the already listed album
                            Album model = new Album(album, true);

                            model.setDescription(ldb.getAlbumDescription(model.getAudioId()));
                            ((Album)results.get(existsId)).insertSorted(model);
                        }
                        else {
                            //add to list
                            albumIndex.put(album.getId(), results.size());
                            album.setDescription(ldb.getAlbumDescription(album.getAudioId()));
                            // The entry is itself one of the album's tracks.
                            album.insertSorted(new Album(album, true));
                            results.add(album);
                        }
                    }

                }
                while (musicCur.moveToNext());

            }

            if(musicCur != null) {
                musicCur.close();
            }

            AppState.downloadAlbumIds = downloadAlbumIds;
            AppState.downloadPaths = downloadPaths;

        } catch(Exception e) {
            // On failure the AppState maps keep their previous values, the cursor is closed,
            // and the partial results are returned.
            Log.d("ERROR_" + BaseActivity.class.getName(), e.toString());
            if(musicCur != null) {
                musicCur.close();
            }
        }
        // Entries appear in the cursor order of each album's first file.
        return results;
    }
}
