package com.lanvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvera.api.RemoteApi;
import com.lanvera.beradio.AlbumActivity;
import com.lanvera.beradio.AlbumDetailActivity;
import com.lanvera.beradio.FavoriteActivity;
import com.lanvera.beradio.FavoriteAlbumAdapter;
import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.R;
import com.lanvera.pojo.Album;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

public class AlbumDetailTest extends AppTestBase {

    /**
     * A several-track album opened from the home list counts one visit at the
     * stand-in and shows it, shows its votes, is favourited once however often the heart is
     * tapped, shares its signed link, lists its tracks, and a tapped track plays and adds a hit.
     * Neither the opening nor the heart waits for the stand-in on the main thread.
     */
    @Test
    public void albumDetailCountsVisitFavouritesOnceSharesAndPlays() throws Exception {
        useDevice("device-j11");
        HomeActivity home = launch(HomeActivity.class, null);
        ListView list = home.findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (((Album) list.getAdapter().getItem(row)).getId() != 14) {
            row++;
        }
        Album listed = (Album) list.getAdapter().getItem(row);
        int hits = listed.getHits();
        int votes = listed.getFavorites();
        shadowOf(list).performItemClick(row);
        Intent open = shadowOf(home).getNextStartedActivity();
        AlbumDetailActivity detail = withServerHeld(() -> launch(AlbumDetailActivity.class, open));

        TextView hit = detail.findViewById(R.id.hit);
        TextView vote = detail.findViewById(R.id.vote);
        idleUntil(() -> String.valueOf(hits + 1).equals(hit.getText().toString()));
        assertEquals(String.valueOf(votes), vote.getText().toString());

        ImageView heart = detail.findViewById(R.id.ic_vote);
        withServerHeld(() -> {
            heart.performClick();
            heart.performClick();
        });
        idleUntil(() -> String.valueOf(votes + 1).equals(vote.getText().toString()));
        assertEquals(R.drawable.ic_heart_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(1, AppState.currentUser.getFavoriteCount());

        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(expectedLink(14), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(expectedLink(14), AppUtils.buildShareLink(detail, 14));

        ListView tracks = detail.findViewById(R.id.list_album);
        idleUntil(() -> tracks.getAdapter() != null && tracks.getAdapter().getCount() == 4);
        assertEquals("Lắng nghe bản thân", ((Album) tracks.getAdapter().getItem(1)).getTitle());
        shadowOf(tracks).performItemClick(1);
        idleUntil(() -> service.isPlaying());
        assertEquals("Lắng nghe bản thân", ((TextView) detail.findViewById(R.id.custom_player_name)).getText().toString());
        assertEquals(String.valueOf(hits + 2), hit.getText().toString());

        // The stand-in counted the visit once and holds the favourite once.
        AppState.cacheEnabled = false;
        Album served = find(RemoteApi.getAlbums(1, 20), 14);
        assertEquals(hits + 1, served.getHits());
        assertEquals(votes + 1, served.getFavorites());
    }

    /**
     * Drawer row 2 shows the favourites count and opens the list; a row's menu shares the
     * album's link, or after the confirm dialog unfavourites it at the stand-in, drops the row and
     * the count.
     */
    @Test
    public void favouriteRowMenuSharesAndDeletes() throws Exception {
        useDevice("device-j6");
        // Favourites the user made earlier: album 3, then album 8.
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.loadDeviceId(app.getContentResolver(), app.getSharedPreferences("me_config", 0));
        AppState.networkConnected = true;
        AppState.cacheEnabled = false;
        RemoteApi.setAlbumFavorite(3, 1);
        RemoteApi.setAlbumFavorite(8, 1);
        AppState.currentUser = null;
        AppState.cacheEnabled = true;

        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        assertEquals("2", drawerCount(drawer));
        shadowOf(drawer).performItemClick(1);
        FavoriteActivity favorites = launch(FavoriteActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = favorites.findViewById(R.id.list_album);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        FavoriteAlbumAdapter adapter = (FavoriteAlbumAdapter) list.getAdapter();
        assertEquals(8, adapter.getAlbum(0).getId());

        ListView menu = openMenu(list, adapter, 0);
        shadowOf(menu).performItemClick(0);
        Intent share = shadowOf(favorites).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expectedLink(8), share.getStringExtra(Intent.EXTRA_TEXT));

        menu = openMenu(list, adapter, 1);
        shadowOf(menu).performItemClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        withServerHeld(() -> confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertEquals(8, adapter.getAlbum(0).getId());
        assertEquals(1, AppState.currentUser.getFavoriteCount());
        homeController.pause().resume();
        assertEquals("1", drawerCount(drawer));

        AppState.cacheEnabled = false;
        idleUntil(() -> RemoteApi.getFavoriteActivities(1, 20).size() == 1);
        assertEquals(8, ((Album) RemoteApi.getFavoriteActivities(1, 20).get(0)).getId());
    }

    /**
     * Pull to refresh on an empty list asks again on a worker thread and then stops its spinner:
     * the recently heard and favourite albums of a new user, and the tracks of an album opened
     * offline, which come once the network is back.
     */
    @Test
    public void pullOnEmptyScreensLoadsOffTheMainThread() throws Exception {
        useDevice("device-pull");
        HomeActivity home = launch(HomeActivity.class, null);
        ListView drawer = home.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(0);
        AlbumActivity recent = launch(AlbumActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(drawer).performItemClick(1);
        FavoriteActivity favorites = launch(FavoriteActivity.class, shadowOf(home).getNextStartedActivity());
        for (Activity screen : new Activity[] {recent, favorites}) {
            ListView list = screen.findViewById(R.id.list_album);
            View layout = screen.findViewById(R.id.activity_main_swipe_refresh_layout);
            idleUntil(() -> list.getAdapter() != null);
            withServerHeld(() -> pull(layout));
            assertTrue(refreshing(layout));
            idleUntil(() -> !refreshing(layout));
            assertEquals(0, list.getCount());
        }

        ListView albums = home.findViewById(R.id.list_album);
        idleUntil(() -> albums.getAdapter() != null && albums.getCount() > 0);
        Intent open = new Intent(home, AlbumDetailActivity.class).putExtra("album", (Album) albums.getAdapter().getItem(0));
        // The network is lost, as BaseActivity.onNetworkLost marks it.
        ShadowConnectivityManager connectivity =
                shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.clearAllNetworks();
        connectivity.setActiveNetworkInfo(null);
        AppState.networkConnected = false;
        AlbumDetailActivity detail = launch(AlbumDetailActivity.class, open);
        ListView tracks = detail.findViewById(R.id.list_album);
        View layout = detail.findViewById(R.id.activity_main_swipe_refresh_layout);
        idleUntil(() -> tracks.getAdapter() != null);
        assertEquals(0, tracks.getCount());
        AppState.networkConnected = true;
        withServerHeld(() -> pull(layout));
        idleUntil(() -> !refreshing(layout));
        assertEquals(3, tracks.getCount());
    }

    /**
     * The device's id, as the system hands it out, so the test has a user of its own.
     */
    private static void useDevice(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    private static String drawerCount(ListView drawer) {
        return ((TextView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.counter)).getText().toString();
    }

    /**
     * Taps the row's menu button and returns the popup's list once it is laid out.
     */
    private ListView openMenu(ListView list, FavoriteAlbumAdapter adapter, int row) throws Exception {
        list.getChildAt(row).findViewById(R.id.btnRemove).performClick();
        ListView menu = (ListView) adapter.popupWindow.getContentView();
        idleUntil(() -> menu.getChildCount() == 2);
        return menu;
    }

    private static Album find(ArrayList albums, int id) {
        for (Object album : albums) {
            if (((Album) album).getId() == id) {
                return (Album) album;
            }
        }
        return null;
    }

    /**
     * link_share_beradio / Base64 of the id / md5 hex of appKey + that Base64.
     */
    private static String expectedLink(int id) throws Exception {
        String coded = Base64.getEncoder().encodeToString(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
        byte[] digest = MessageDigest.getInstance("MD5").digest((AppConfig.appKey + coded).getBytes(StandardCharsets.UTF_8));
        return RuntimeEnvironment.getApplication().getString(R.string.link_share_beradio)
                + "/" + coded + "/" + String.format("%032x", new BigInteger(1, digest));
    }
}
