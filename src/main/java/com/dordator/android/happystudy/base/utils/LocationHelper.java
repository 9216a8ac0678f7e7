/*
 * Wraps a Baidu LocationClient. Both constructors bind it to the application context and register
 * one listener. In the singleton, that listener stops the client after the first fix, so each
 * getInstance yields one fix. It stores the latitude and longitude in the Application and passes
 * the BDLocation to the current Observer. The public constructor keeps the client running until
 * stopLocation and sends every fix to the callback.
 */
package com.dordator.android.happystudy.base.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.dordator.android.core.App;
import com.dordator.android.happystudy.base.BaseAppApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * 定位。单例形式（getInstance + setObserver）：每次 getInstance 取一次位置，写到 Application 的
 * latlng_x（纬度）/ latlng_y（经度）后通知观察者。实例形式：startLocation 后每个位置都交给 OnAfterBaiDuLocation。
 */
public class LocationHelper extends Observable {

    public interface OnAfterBaiDuLocation {
        void OnAfter(BDLocation location);
    }

    /**
     * Shared by all getInstance callers; only the synchronized getInstance creates it.
     */
    private static LocationHelper instance;
    private final LocationClient client;

    public LocationHelper(Context context, final OnAfterBaiDuLocation onAfter) {
        // The application context keeps the client from holding on to the Activity that created
        // the helper.
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onAfter.OnAfter(location);
            }
        });
    }

    private LocationHelper(Context context) {
        client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped first, so only one fix is handled per start.
                client.stop();
                BaseAppApplication app = (BaseAppApplication) App.app();
                app.latlng_x = location.getLatitude();
                app.latlng_y = location.getLongitude();
                // Observable sends nothing unless setChanged has been called first.
                setChanged();
                notifyObservers(location);
            }
        });
    }

    /**
     * Only the first call's context is used; every call, including the first, restarts the client
     * and so asks for a new fix.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        instance.client.start();
        return instance;
    }

    /** 只保留一个观察者，后设的替换先设的 */
    public void setObserver(Observer observer) {
        // Removing every observer before adding keeps at most one, so a screen that re-registers
        // does not get a fix twice.
        deleteObservers();
        addObserver(observer);
    }

    /**
     * For the instance form; fixes go to the OnAfterBaiDuLocation callback until stopLocation is
     * called.
     */
    public void startLocation() {
        client.start();
    }

    public void stopLocation() {
        client.stop();
    }
}
