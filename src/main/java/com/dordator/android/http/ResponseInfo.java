/*
 * Holder passed to onSuccess: the decoded body string for send, or the written File for download.
 */
package com.dordator.android.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
