/*
 * Stand-in for xUtils 2's HttpException: what HttpUtils hands to RequestCallBack.onFailure and what
 * sendSync throws when a request fails (no connection, timeout, or an HTTP status of 300 or more).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
