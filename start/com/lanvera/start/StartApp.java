package com.lanvera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvera.beradio.HomeActivity;
import com.lanvera.beradio.R;
import com.lanvera.state.AppConfig;
import com.lanvera.stub.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way the phone would, with Robolectric as the host: the API stand-in on
 * loopback (port from system property stub.port, default 8443), then the launcher activity
 * HomeActivity. Prints what the screen shows and saves it as target/home.png.
 * Run with: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The host's part: the API server and the device.
        ApiServer server = Host.startApi(Integer.getInteger("stub.port", 8443));
        Host.device(RuntimeEnvironment.getApplication(), 180000);
        System.out.println("API stand-in at " + AppConfig.apiUrl);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The pages load on worker threads and post their rows to the main looper.
        View pager = activity.findViewById(R.id.pager);
        ListView list = null;
        long end = System.currentTimeMillis() + 10000;
        while ((list == null || list.getCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            list = firstShownList(pager);
        }
        // The rows ask for their covers once laid out; a little longer for those to arrive.
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        for (int i = 0; i < 20; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
            // Lets the clock run too, so the covers' fade-in ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        ActionBar actionBar = activity.getActionBar();
        System.out.println("Tabs:");
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            boolean selected = actionBar.getSelectedNavigationIndex() == i;
            System.out.println("  " + (selected ? "[" + actionBar.getTabAt(i).getText() + "]" : actionBar.getTabAt(i).getText()));
        }

        System.out.println("First tab, visible rows (" + (list == null ? 0 : list.getCount()) + " loaded):");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.name) + " | " + text(row, R.id.singer));
        }

        System.out.println("Drawer:");
        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        ListAdapter drawerAdapter = drawer.getAdapter();
        for (int i = 0; drawerAdapter != null && i < drawerAdapter.getCount(); i++) {
            View row = drawerAdapter.getView(i, null, drawer);
            TextView counter = (TextView) row.findViewById(R.id.counter);
            System.out.println("  " + text(row, R.id.title)
                    + (counter.getVisibility() == View.VISIBLE ? " (" + counter.getText() + ")" : ""));
        }

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen saved to " + png.getAbsolutePath());

        server.stop();
    }

    /**
     * The first shown album list in the pager, which is the first tab's while it is selected.
     */
    private static ListView firstShownList(View view) {
        if (view.getId() == R.id.list_album && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstShownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
