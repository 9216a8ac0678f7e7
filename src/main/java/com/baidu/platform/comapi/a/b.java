/*
 * Bridges an HTTP result callback to a stored callback. A failure forwards the error state
 * unchanged, and a success forwards the response string only after a static call on the owner type
 * converts it.
 */
package com.baidu.platform.comapi.a;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

    final a owner;
    final a.a_2 callback;

    b(a owner, a.a_2 callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailed(HttpClient.HttpStateError httpStateError) {
        this.callback.a(httpStateError);
    }

    @Override
    public void onSuccess(String str) {
        // hand the response, processed by the owner, to the callback
        this.callback.a(a.access$4300(this.owner, str));
    }
}
