// Stand-in for xUtils BitmapUtils: fetches an image over HTTP off the main thread and sets it on the view on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    public BitmapUtils(Context context) {
    }

    /**
     * Unlike xUtils, this stub caches nothing and shows no loading or failure image. Each call
     * downloads the image again on a new thread.
     */
    public void display(final ImageView view, final String uri) {
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.w("BitmapUtils", "Cannot load " + uri, e);
                    return;
                }
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
