// Stand-in for the Arrownock live SDK: a remote party's video, here a plain View.
package com.arrownock.live;

import android.content.Context;
import android.view.View;

public class VideoView extends View {
    public VideoView(Context context) {
        super(context);
    }
}
