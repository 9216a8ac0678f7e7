package com.dordator.android.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理: BaseActivity创建时加入, 销毁时移除
 */
public class AppManager {

    private final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 打开中的 Activity，按创建顺序，最后一个在前台 */
    public List<Activity> getActivities() {
        return activities;
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
