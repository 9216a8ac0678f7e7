// Stand-in for the Baidu map SDK: the result callback of its HTTP requests (used by com.baidu.platform.comapi.a.b).
package com.baidu.mapapi.http;

public class HttpClient {
    public enum HttpStateError {
        NETWORK_ERROR,
        SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }
}
