// Stand-in for the Arrownock push SDK: the device's push registration; send() plays the push server.
package com.arrownock.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.arrownock.exception.ArrownockException;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class AnPush {
    private static AnPush instance;
    private final Context context;
    private String anId;
    private Set<String> channels;
    private boolean enabled;

    private AnPush(Context context) {
        this.context = context;
    }

    /** One registration per application. */
    public static synchronized AnPush getInstance(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AnPush(app);
        }
        return instance;
    }

    /** The device id the push service gave on the first registration; null before it. */
    public synchronized String getAnID() {
        return anId;
    }

    public void register(List<String> channels, boolean overwrite, final IAnPushRegistrationCallback cb) {
        final String id;
        synchronized (this) {
            if (channels == null) {
                answer(cb, null, new ArrownockException("No channels", 3001));
                return;
            }
            if (anId == null) {
                // The AnID is a random UUID made on the device and kept for later registrations;
                // the real SDK registers with its push server instead.
                anId = UUID.randomUUID().toString();
            }
            if (overwrite || this.channels == null) {
                this.channels = new LinkedHashSet<>();
            }
            this.channels.addAll(channels);
            id = anId;
        }
        answer(cb, id, null);
    }

    public synchronized void enable() throws ArrownockException {
        if (channels == null) {
            throw new ArrownockException("Not registered", 3002);
        }
        enabled = true;
    }

    public synchronized void disable() {
        enabled = false;
    }

    public void unregister(IAnPushRegistrationCallback cb) {
        String id;
        synchronized (this) {
            channels = null;
            id = anId;
        }
        answer(cb, id, null);
    }

    /**
     * Pushes payload to this process's device when it is registered, enabled and (for a non-null
     * channel) in that channel: a PushBroadcastReceiver.ACTION_MSG_ARRIVAL broadcast to the app.
     * Returns whether the push was delivered.
     */
    public static boolean send(String channel, JSONObject payload) {
        AnPush p;
        synchronized (AnPush.class) {
            p = instance;
        }
        if (p == null) {
            return false;
        }
        synchronized (p) {
            if (!p.enabled || p.channels == null || (channel != null && !p.channels.contains(channel))) {
                return false;
            }
        }
        Intent i = new Intent(PushBroadcastReceiver.ACTION_MSG_ARRIVAL).setPackage(p.context.getPackageName());
        i.putExtra(PushBroadcastReceiver.EXTRA_PAYLOAD, payload.toString());
        p.context.sendBroadcast(i);
        return true;
    }

    private static void answer(final IAnPushRegistrationCallback cb, final String id, final ArrownockException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (e == null) {
                    cb.onSuccess(id);
                } else {
                    cb.onError(e);
                }
            }
        });
    }
}
