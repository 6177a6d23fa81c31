/*
 * Stand-in for the support-library android.support.v4.content.LocalBroadcastManager: local
 * broadcasts delivered on the main looper.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Broadcasts inside the app: getInstance gives the instance, registerReceiver registers,
 * unregisterReceiver unregisters, sendBroadcast sends.
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered receivers and their filters; registering a receiver again replaces its filter.
     */
    private final HashMap receivers = new HashMap();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /**
     * The instance of this application. A new application (a new Robolectric test) gets a new one.
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers receiver for the actions of filter.
     */
    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    /**
     * Unregisters receiver; it gets nothing more.
     */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Posts intent to the main looper, where every receiver whose filter matches its action gets
     * onReceive.
     * @return whether any receiver matched
     */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final ArrayList matched = new ArrayList();
        Iterator entries = receivers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (((IntentFilter) entry.getValue()).matchAction(intent.getAction())) {
                matched.add(entry.getKey());
            }
        }
        if (!matched.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Object receiver : matched) {
                        ((BroadcastReceiver) receiver).onReceive(context, intent);
                    }
                }
            });
        }
        return !matched.isEmpty();
    }
}
