/*
 * Process-wide Application object. On start it initialises ActiveAndroid and keeps the AnPush
 * instance in a static field. It also holds the last location fix, which LocationHelper writes,
 * and lists the open activities that are BaseAppActivity, taken from the core AppManager.
 */
package com.dordator.android.happystudy.base;

import android.app.Activity;

import com.activeandroid.ActiveAndroid;
import com.arrownock.live.AnLive;
import com.arrownock.push.AnPush;
import com.dordator.android.core.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程的 Application：初始化数据库和推送，保存定位结果，列出打开中的 BaseAppActivity。
 */
public class BaseAppApplication extends App {

    /**
     * Static, so code can reach it without holding the Application; it is assigned once in
     * onCreate.
     */
    public static AnPush anPush;
    /** IM 上线时由 IMController 创建，失败时为 null */
    public AnLive anLive;
    /** 最近一次定位：latlng_x 纬度，latlng_y 经度；0 表示还没有定位 */
    public double latlng_x;
    public double latlng_y;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        anPush = AnPush.getInstance(this);
    }

    /** AppManager 里的 BaseAppActivity，最后一个是当前在前台的 Activity */
    public List<BaseAppActivity> getActiveActivityList() {
        // A fresh list is built on each call: activities of other types are left out, and the
        // AppManager's order is kept.
        List<BaseAppActivity> list = new ArrayList<>();
        for (Activity activity : getAppManager().getActivities()) {
            if (activity instanceof BaseAppActivity) {
                list.add((BaseAppActivity) activity);
            }
        }
        return list;
    }
}
