/*
 * Callback whose methods HttpUtils runs on the main looper: onStart does nothing by default, and
 * onSuccess or onFailure then reports the outcome.
 */
package com.dordator.android.http.callback;

import com.dordator.android.http.ResponseInfo;
import com.dordator.android.http.exception.HttpException;

/**
 * 请求回调: onStart、onSuccess、onFailure 都在主线程上调用, onStart 在结果之前
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
