// Stands in for the app's backend: reading one request (query string, form body, multipart upload or JSON body).
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: its path (without the leading '/'), parameters, uploaded files and raw body. */
final class Request {

    /** An uploaded file part. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final String path;
    final String host;
    final String body;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();

    private Request(String path, String host, String body) {
        this.path = path;
        this.host = host;
        this.body = body;
    }

    static Request read(HttpExchange exchange) throws IOException {
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        Request request = new Request(exchange.getRequestURI().getPath().substring(1), host,
                new String(bytes, StandardCharsets.UTF_8));
        request.parseForm(exchange.getRequestURI().getRawQuery());
        if (type.startsWith("multipart/form-data")) {
            request.parseMultipart(bytes, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (!type.startsWith("application/json")) {
            request.parseForm(request.body);
        }
        return request;
    }

    /** The parameter's trimmed value; "" when it is missing (missing and empty are the same). */
    String get(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** The parameter's value, or a failure with the given message when it is empty. */
    String need(String name, String msg) {
        String value = get(name);
        if (value.isEmpty()) {
            throw new BackendServer.Fail(msg);
        }
        return value;
    }

    boolean has(String name) {
        return !get(name).isEmpty();
    }

    Upload upload(String name) {
        return uploads.get(name);
    }

    /** The last path segment, the id of pages like .../detail/id/5. */
    String tail() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!name.isEmpty()) {
                params.put(name, value);
            }
        }
    }

    private void parseMultipart(byte[] bytes, String boundary) {
        // ISO-8859-1 maps bytes 1:1 to chars, so file contents survive the string handling.
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (filename != null) {
                uploads.put(name, new Upload(filename, data));
            } else {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
