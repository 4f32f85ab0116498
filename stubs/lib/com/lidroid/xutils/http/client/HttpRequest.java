/*
 * Stand-in for xUtils 2's HttpRequest: only its nested HttpMethod enum is used by the app, and only
 * with POST.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
