/*
 * Stand-in for xUtils 2's ResponseInfo: carries the response body in the public field result,
 * which is all the app reads.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
