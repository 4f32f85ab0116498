/*
 * Stand-in for xUtils 2's ResponseStream: what HttpUtils.sendSync returns. The body is read in full
 * before sendSync returns, so nothing is left open for the caller to close.
 */
package com.lidroid.xutils.http;

import java.io.IOException;

public class ResponseStream {

    private final String body;

    public ResponseStream(String body) {
        this.body = body;
    }

    public String readString() throws IOException {
        return body;
    }
}
