// Stands in for the app's backend: what every area of endpoints shares (store, replies, small formatters).
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Base of the endpoint areas. Each area puts its actions into the route table under their paths. */
abstract class Area {

    static final String API = "index.php/Api/api/";
    static final String USERS = "index.php/Api/users/";
    static final int PAGE_SIZE = 10;

    final Store store;

    Area(Store store) {
        this.store = store;
    }

    abstract void addTo(Map<String, BackendServer.Action> routes);

    static BackendServer.Reply ok(String msg, Object data) {
        return new BackendServer.Reply(2000, msg, data);
    }

    static BackendServer.Fail fail(String msg) {
        return new BackendServer.Fail(msg);
    }

    /** A JSON object from name/value pairs, keys in the given order. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String str(long value) {
        return String.valueOf(value);
    }

    /** Money in yuan with two decimals, e.g. "12.50". */
    static String yuan(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A whole number parameter, or a failure with msg. */
    static long number(String text, String msg) {
        if (!text.matches("\\d{1,9}")) {
            throw fail(msg);
        }
        return Long.parseLong(text);
    }

    /** The page parameter of paged lists (starts at 1). */
    static int pageNumber(Request r) {
        return r.has("page") ? (int) Math.max(1, number(r.get("page"), "页码不正确")) : 1;
    }

    /** One page of a list, or an empty list past its end. */
    static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** A page of a paged list. A page past the end fails with 4004, not 2000 and []. */
    static <T> List<T> pageOf(List<T> list, int page) {
        List<T> rows = slice(list, page, PAGE_SIZE);
        if (rows.isEmpty()) {
            throw new BackendServer.Fail(4004, "没有更多数据了");
        }
        return rows;
    }

    /** The address of a page on this server in the form the app prefixes with "http://". */
    static String pageAddress(Request r, String path) {
        return r.host + "/" + path;
    }

    static BackendServer.Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
