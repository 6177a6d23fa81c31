/*
 * Keeps a player bar in step with the shared AppState.musicService and lets it drive that service.
 * After the view fields are assigned, setButtonListeners wires the play/pause, next and previous
 * taps to the service, each followed by a refreshPlayState on the BaseActivity's controller, and a
 * tap on the bar opens PlayDetail. setPlayingInfo fills the title, source and cover from an Album,
 * while refreshPlayState and updateButtons pick icons from whether the service is playing and has
 * neighbours. play selects a track by index, starts it and reveals the bar.
 */
package com.lanvera.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvera.beradio.BaseActivity;
import com.lanvera.beradio.PlayDetail;
import com.lanvera.beradio.R;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppState;

/**
 * A MediaController whose show and hide only switch controlBar between visible and gone. The view
 * fields start null and must be assigned before setButtonListeners, setPlayingInfo or the button
 * updates run. context must be a BaseActivity, because the listeners cast it.
 */
public class PlaybackControls extends MediaController {

    Context context;
    public LinearLayout controlBar = null;
    public TextView titleView = null;
    public TextView sourceView = null;
    public ImageView coverView = null;
    public ImageButton prevButton = null;
    public ImageButton nextButton = null;
    public ImageButton playButton = null;

    /**
     * Built once from context in the constructor; loads cover URLs asynchronously into coverView.
     */
    public Picasso imageLoader = null;

    public PlaybackControls(Context context) {
        super(context);
        this.context = context;

        imageLoader = Picasso.with(context);

    }

    /*
            MEDIA CONTROL BUTTONS LISTENERS
     */

    public void setButtonListeners() {

        // Toggles the player, then asks BaseActivity's controller to refresh the icons.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service in AppState the tap does nothing, not even an icon refresh.
                if (AppState.musicService != null) {
                    if (AppState.musicService.isPlaying()) {
                        // AppState.networkConnected, the flag that lets RequestHelper use the
                        // network, is set before pausing.
                        AppState.networkConnected = true;
                        AppState.musicService.pause();
                    } else
                        AppState.musicService.resume();

                    ((BaseActivity) context).controller.refreshPlayState();
                }
            }
        });

        // Icons are refreshed through the BaseActivity's controller, not through this instance
        // directly.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.musicService.playNext();
                ((BaseActivity) context).controller.refreshPlayState();
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppState.musicService.playPrevious();
                ((BaseActivity) context).controller.refreshPlayState();
            }
        });

        controlBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the bar opens the full-screen player.
                context.startActivity(new Intent(context, PlayDetail.class));
            }
        });

    }

    // Play a song from the tracks list
    public void play(int index, Album album) {
        // The index is set before playCurrent so that playback starts at the chosen entry.
        AppState.musicService.setPlayIndex(index);
        AppState.musicService.playCurrent();
        this.show();
    }

    public void setPlayingInfo(Album trackInfo) {
        // A null or empty cover URL shows the bundled ic_music_new image instead of loading
        // anything.
        if (trackInfo.getCoverUrl() != null && !trackInfo.getCoverUrl().equals(""))
            imageLoader.load(trackInfo.getCoverUrl()).into(coverView);
        else
            coverView.setImageResource(R.drawable.ic_music_new);

        setName(trackInfo.getTitle());
        setSource(trackInfo.getSource());
        // A new track can change whether neighbours exist, so the next and previous icons are
        // picked again; the play/pause icon is left to refreshPlayState.
        this.updateButtons();
    }

    public void setName(String name) {
        titleView.setText(name);
    }

    public void setSource(String source) {
        sourceView.setText(source);
    }

    public void showPauseButton() {
        playButton.setImageResource(R.drawable.ic_pause);
    }

    public void showPlayButton() {
        playButton.setImageResource(R.drawable.ic_play);
    }

    /**
     * Only the images change, so a button that looks disabled keeps its click listener. No bound
     * service counts as having no neighbour.
     */
    public void updateButtons() {
        if (AppState.musicService != null && AppState.musicService.hasNext())
            nextButton.setImageResource(R.drawable.ic_next);
        else
            nextButton.setImageResource(R.drawable.ic_next_disable);

        if (AppState.musicService != null && AppState.musicService.hasPrevious())
            prevButton.setImageResource(R.drawable.ic_prev);
        else
            prevButton.setImageResource(R.drawable.ic_prev_disable);
    }

    public void refreshPlayState() {
        // With no service the play icon is shown, the same as when paused.
        if (AppState.musicService != null && AppState.musicService.isPlaying())
            this.showPauseButton();
        else
            this.showPlayButton();

        this.updateButtons();
    }

    public void setInfo(final Album trackInfo) {
        // Only the title changes; source, cover and button icons keep their current values.
        titleView.setText(trackInfo.getTitle());
    }

    @Override
    public void show() {
        // Before controlBar is assigned this throws; the exception is caught and logged at info
        // level, so show is then a no-op. MediaController's own window is never shown.
        try {
            controlBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.i(PlaybackControls.class.getName(), e.toString());
        }
    }

    @Override
    public void hide() {
        try {
            // Same guard as show: an unassigned controlBar is logged rather than thrown.
            controlBar.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.i(PlaybackControls.class.getName(), e.toString());
        }
    }

}
