// Stand-in for the Arrownock live (audio/video) SDK: no media, so there is no call to make or answer.
package com.arrownock.live;

import android.content.Context;

import com.arrownock.im.AnIM;

public class AnLive {
    private AnLive() {
    }

    public static AnLive initialize(Context ctx, AnIM anIM, IAnLiveEventListener listener) {
        if (anIM == null || listener == null) {
            throw new IllegalArgumentException("AnIM and listener are required");
        }
        return new AnLive();
    }
}
