package com.dordator.android.http.callback;

import com.dordator.android.http.ResponseInfo;
import com.dordator.android.http.exception.HttpException;

/**
 * 请求回调: onStart 在发起请求的线程上、请求之前调用; onSuccess / onFailure 在主线程上调用
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
