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

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
