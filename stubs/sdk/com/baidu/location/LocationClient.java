// Stand-in for the Baidu location SDK: start() reports one fix, read from the system properties happystudy.lat / happystudy.lng.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Reports the position to the listeners on the main looper, unless stopped first. */
    public void start() {
        started = true;
        final BDLocation fix = new BDLocation(Double.parseDouble(System.getProperty("happystudy.lat", "39.915")),
                Double.parseDouble(System.getProperty("happystudy.lng", "116.404")), 30f);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
