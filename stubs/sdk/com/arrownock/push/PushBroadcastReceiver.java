// Stand-in for the Arrownock push SDK: receives a push broadcast and hands its JSON payload to showNotification.
package com.arrownock.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class PushBroadcastReceiver extends BroadcastReceiver {
    /** Action of the broadcast that carries a push; the payload is the JSON text in the "payload" extra. */
    public static final String ACTION_MSG_ARRIVAL = "com.arrownock.push.PushService.MSG_ARRIVAL";
    public static final String EXTRA_PAYLOAD = "payload";
    protected static final String LOG_TAG = "PushBroadcastReceiver";
    private static int lastId;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_MSG_ARRIVAL.equals(intent.getAction())) {
            return;
        }
        JSONObject payload = null;
        try {
            payload = new JSONObject(intent.getStringExtra(EXTRA_PAYLOAD));
        } catch (Exception e) {
            // A missing or malformed payload reaches showNotification as null.
        }
        showNotification(context, payload, ++lastId);
    }

    /** Subclasses post the notification; the base shows nothing. */
    public void showNotification(Context context, JSONObject payload, int notificationId) {
    }
}
