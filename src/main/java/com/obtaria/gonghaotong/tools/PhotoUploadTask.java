/*
 * Runs on its own thread to POST the bytes of an input stream as a single multipart file part,
 * then reports the server's reply to a Handler. The body is written as part header, raw stream
 * bytes and closing boundary, in that order. On HTTP 200 the response body is read as UTF-8; any
 * other status or any exception yields the fixed failure JSON. The connection and the input stream
 * are both closed before the message is sent, so callers must not reuse the stream.
 */
package com.obtaria.gonghaotong.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片的线程：以multipart/form-data方式提交图片(字段名file)，
 * 完成后向handler发送what=152，obj为服务器返回的字符串
 */
public class PhotoUploadTask extends Thread {

    /**
     * Message what value for the finish message; receivers compare msg.what against it, and
     * msg.obj holds the reply string.
     */
    public static final int UPLOAD_FINISH = 152;
    private static final String BOUNDARY = "----GongHaoTongFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Sent in place of a server reply on a non-200 status or an exception, so receivers get a JSON
     * string in the result-code and message shape either way.
     */
    private static final String FAIL_JSON = "{\"retcode\":-1,\"msg\":\"上传失败\"}";

    private String url;
    private InputStream in;
    private Handler handler;

    public PhotoUploadTask(String url, InputStream in, Context context, Handler handler) {
        this.url = url;
        this.in = in;
        this.handler = handler;
    }

    @Override
    public void run() {
        String result;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts in milliseconds: 15 s to connect and 30 s for each read; when either trips,
            // the exception path returns the failure JSON.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            OutputStream out = conn.getOutputStream();
            // Part header: opening boundary line, a form field named file with a fixed filename,
            // the JPEG content type and a blank line that ends the headers; bytes written after it
            // are taken as the file content.
            String head = "--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"upload.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The trailing two dashes mark the final boundary and end the body; the leading CRLF
            // separates it from the last file byte.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            // Only status 200 counts as success; the same 4096-byte buffer is reused to read the
            // reply.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                is.close();
                result = bos.toString("UTF-8");
            } else {
                result = FAIL_JSON;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = FAIL_JSON;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The input stream is closed here whether or not the upload succeeded.
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // sendMessage queues the result on the Handler's own thread, so the receiver can touch
        // views there when handling UPLOAD_FINISH.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FINISH;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
