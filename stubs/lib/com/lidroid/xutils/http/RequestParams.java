/*
 * Stand-in for xUtils 2's RequestParams: the form fields of a POST, kept in insertion order. A null
 * name or value is sent as an empty string.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /**
     * The body as application/x-www-form-urlencoded, UTF-8 (used by HttpUtils).
     */
    public String toFormBody() {
        StringBuilder sb = new StringBuilder();
        for (String[] param : bodyParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(param[0])).append('=').append(encode(param[1]));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
