/*
 * Only a container for the HttpMethod enum; HttpUtils treats GET specially and sends anything else
 * as POST.
 */
package com.dordator.android.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
