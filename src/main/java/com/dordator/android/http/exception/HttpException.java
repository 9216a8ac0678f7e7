/*
 * Exception that HttpUtils hands to onFailure, either built from a status message or wrapping
 * another failure as its cause.
 */
package com.dordator.android.http.exception;

/** 网络错误或服务器返回非2xx状态 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
