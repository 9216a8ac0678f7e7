// Stand-in for the Arrownock live SDK: the local camera preview, here a plain View.
package com.arrownock.live;

import android.content.Context;
import android.view.View;

public class LocalVideoView extends View {
    public LocalVideoView(Context context) {
        super(context);
    }
}
