package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

    final a b;
    final a.a_2 a_18;

    b(a owner, a.a_2 callback) {
        this.b = owner;
        this.a_18 = callback;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError httpStateError) {
        this.a_18.a(httpStateError);
    }

    @Override
    public void onSuccess(String str) {
        // hand the response, processed by the owner, to the callback
        this.a_18.a(a.access$4300(this.b, str));
    }
}
