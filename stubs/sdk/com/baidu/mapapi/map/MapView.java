// Stand-in for the Baidu map SDK: a plain View that owns a BaiduMap; nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No tiles are loaded, so there is nothing to resume, pause or release.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
