/*
 * Bound service that broadcasts report state strings to registered java.util.Observer instances. A
 * background thread only posts each state to a Handler, so observers are notified on the thread
 * whose looper that Handler uses. Clients obtain the service through LocalBinder and call
 * addObserver, which works only after onCreate has created the observable.
 */
package com.dordator.android.happystudy.activitys.classReport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public class ReportStateService extends Service {
    private MyObservable mObservable;
    @Override
    public void onCreate() {
        super.onCreate();
        mObservable = new MyObservable();
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String state = (String) msg.obj;
            mObservable.notifyChanged(state);
        }
    };

    public void asyncSendreportState(final String state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 发送消息
                handler.sendMessage(handler.obtainMessage(0, state));
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void addObserver(Observer observer) {
        mObservable.addObserver(observer);
    }



    // 通知观察者
    public class MyObservable extends Observable {

        public void notifyChanged(Object obj) {
            // setChanged is needed because Observable.notifyObservers calls no one unless the
            // changed flag is set.
            setChanged();
            notifyObservers(obj);
        }

    }

    public final class LocalBinder extends Binder {
        public ReportStateService getService() {
            return ReportStateService.this;
        }
    }
}
