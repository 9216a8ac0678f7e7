package com.dordator.android.core;

import android.app.Application;

/**
 * 应用基类: 保存单例, 管理打开的Activity
 */
public class App extends Application {

    private static App app;
    private final AppManager appManager = new AppManager();

    public static App app() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public AppManager getAppManager() {
        return appManager;
    }

    /** 退出应用: 结束所有Activity */
    public void exit() {
        appManager.finishAllActivity();
    }
}
