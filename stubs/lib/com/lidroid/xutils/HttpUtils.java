/*
 * Stand-in for xUtils 2's HttpUtils: sends a request with HttpURLConnection, the form fields of
 * RequestParams as an application/x-www-form-urlencoded UTF-8 body (empty when there are none).
 * send() works on the shared background pool and delivers onSuccess (the body as a UTF-8 string)
 * or onFailure on the main looper; sendSync() works on the caller's thread. A status of 300 or more
 * counts as a failure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpUtils {

    public HttpUtils() {
    }

    /**
     * Unlike xUtils 2, whose send is generic in the callback's result type and returns an
     * HttpHandler that can cancel the request, this stub takes only String callbacks and returns
     * nothing.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Only onSuccess or onFailure is ever called here; xUtils 2 also calls the callback's
        // onStart and onLoading, which this stub's RequestCallBack does not have.
        Workers.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        return new ResponseStream(request(method, url, params));
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        HttpURLConnection conn = null;
        int code;
        try {
            byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
            conn = Workers.open(url);
            conn.setRequestMethod(method.name());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            code = conn.getResponseCode();
            if (code < 300) {
                return new String(Workers.readAll(conn.getInputStream()), "UTF-8");
            }
        } catch (Exception e) {
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        throw new HttpException("HTTP " + code + " from " + url);
    }
}
