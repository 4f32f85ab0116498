// Stands in for the app's backend: its in-memory data, loaded from the seed (/backend/seed.json).
package backend;

import com.google.gson.Gson;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.Map;

/**
 * The whole data set. Field names follow the app's JSON keys. Seed times are seconds relative to the
 * start of the server (negative = in the past, 0 = not set) and become Unix seconds on load.
 * Callers hold the store's lock (BackendServer synchronizes on it).
 */
final class Store {

    static final class User {
        String uid, mobile, password, real_name, type;
        BigDecimal money;
    }

    static final class PlatformType {
        String typeid, typename;
    }

    static final class Platform {
        String id, typeid, zbname, icon_pic;
    }

    static final class Industry {
        String hyeid, name, parent;
    }

    static final class Region {
        String region_id, region_name, parent;
    }

    static final class Category {
        String clid, class_name;
    }

    /** Prices in whole yuan, sent as they are by getsysconfig. */
    static final class Prices {
        String onemoney, fivemoney, tenmoney, dxmoney, indexmoney;
    }

    /** A platform account bound by a user; state 0 审核中, 1 已审核. */
    static final class Binding {
        String id, uid, typeid, fid, bntid, bntpic, hyeid, fansnum, state;
        long add_time;
    }

    /** An order; order_status 0 未支付, 1 已发布, 2 待推广, 3 待确认, 4 已完成. */
    static final class Order {
        String order_id, order_sn, fdid, typeid, fid, clid, fansnum, sex, hynamestr, region_name, tgdate;
        String title, order_content, order_pic, remark, contact_name, contact_mobile;
        long pay_tguang, pay_article, pay_index, order_amount;
        int order_status;
        long add_time, end_time, pay_time, seltime, finish_time, confirm_time;
        String acid, qid, link;
        int num, hint, wcnum;
    }

    /** A grab (抢单) of an order by a flow host; acorder_status 1-4 follows the order. */
    static final class Grab {
        String qid, order_id, uid, bntid, sposition, actgdate;
        int acorder_status;
        long add_time;
    }

    /** A money movement; state 0 正在处理, 1 交易完成. */
    static final class Movement {
        String id, uid, cause, state;
        BigDecimal money;
        long time;
    }

    static final class Card {
        String uid, bank_name, card_num, name;
    }

    static final class BankPrefix {
        String prefix, bank_name;
    }

    static final class ArticleCategory {
        String id, title;
    }

    static final class Article {
        String id, cateid, title, pic, content;
        int hint;
        long add_time;
    }

    static final class ArticleBanner {
        String cateid, pic, article_id;
    }

    static final class HomeBanner {
        String typeid, pic, order_id;
    }

    static final class Texts {
        String regxy, tgxy, aboutus;
    }

    /** A seed picture, drawn at load time as a solid-colour PNG. */
    static final class Picture {
        String path, color;
        int width, height;
    }

    static final class Feedback {
        String uid, content;
        long time;
    }

    static final class Code {
        final int code;
        final String purpose;

        Code(int code, String purpose) {
            this.code = code;
            this.purpose = purpose;
        }
    }

    List<User> users;
    List<PlatformType> platform_types;
    List<Platform> platforms;
    List<Industry> industries;
    List<Region> regions;
    List<Category> categories;
    Prices prices;
    List<Binding> bindings;
    List<Order> orders;
    List<Grab> grabs;
    List<Movement> movements;
    List<Card> cards;
    List<BankPrefix> bank_prefixes;
    List<ArticleCategory> article_categories;
    List<Article> articles;
    List<ArticleBanner> article_banners;
    List<HomeBanner> home_banners;
    Texts texts;
    List<Picture> pictures;

    final transient List<Feedback> feedback = new ArrayList<>();
    /** Verification codes by mobile. */
    final transient Map<String, Code> codes = new HashMap<>();
    /** Served files (seed pictures and uploads) by path relative to the server root. */
    final transient Map<String, byte[]> files = new HashMap<>();

    static Store load() {
        Store store;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(reader, Store.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = now();
        for (Binding b : store.bindings) {
            b.add_time = at(now, b.add_time);
        }
        for (Order o : store.orders) {
            o.add_time = at(now, o.add_time);
            o.end_time = at(now, o.end_time);
            o.pay_time = at(now, o.pay_time);
            o.seltime = at(now, o.seltime);
            o.finish_time = at(now, o.finish_time);
            o.confirm_time = at(now, o.confirm_time);
        }
        for (Grab g : store.grabs) {
            g.add_time = at(now, g.add_time);
            StringBuilder dates = new StringBuilder();
            for (String date : g.actgdate.split(",")) {
                dates.append(dates.length() == 0 ? "" : ",").append(at(now, Long.parseLong(date)));
            }
            g.actgdate = dates.toString();
        }
        for (Movement m : store.movements) {
            m.time = at(now, m.time);
        }
        for (Article a : store.articles) {
            a.add_time = at(now, a.add_time);
        }
        for (Picture p : store.pictures) {
            store.files.put(p.path, png(Color.decode(p.color), p.width, p.height));
        }
        return store;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long at(long now, long relative) {
        return relative == 0 ? 0 : now + relative;
    }

    /** The next free numeric id after those of the given items. */
    static <T> String nextId(List<T> items, Function<T, String> id) {
        long max = 0;
        for (T item : items) {
            max = Math.max(max, Long.parseLong(id.apply(item)));
        }
        return String.valueOf(max + 1);
    }

    // ---- look-ups (a failure carries the message the app toasts) ----

    User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        throw new BackendServer.Fail("用户不存在");
    }

    User userByMobile(String mobile) {
        for (User u : users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    Order order(String orderId) {
        for (Order o : orders) {
            if (o.order_id.equals(orderId)) {
                return o;
            }
        }
        throw new BackendServer.Fail("订单不存在");
    }

    Platform platform(String fid) {
        for (Platform p : platforms) {
            if (p.id.equals(fid)) {
                return p;
            }
        }
        return null;
    }

    String zbname(String fid) {
        Platform p = platform(fid);
        return p == null ? "" : p.zbname;
    }

    Industry industry(String hyeid) {
        for (Industry i : industries) {
            if (i.hyeid.equals(hyeid)) {
                return i;
            }
        }
        return null;
    }

    Binding binding(String typeid, String bntid) {
        for (Binding b : bindings) {
            if (b.typeid.equals(typeid) && b.bntid.equals(bntid)) {
                return b;
            }
        }
        return null;
    }

    List<Grab> grabsOf(String orderId) {
        List<Grab> list = new ArrayList<>();
        for (Grab g : grabs) {
            if (g.order_id.equals(orderId)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The grab chosen for an order, or null before chooseAccpeter. */
    Grab chosenGrab(Order o) {
        for (Grab g : grabs) {
            if (g.qid.equals(o.qid)) {
                return g;
            }
        }
        return null;
    }

    void addMovement(String uid, BigDecimal money, String cause, String state) {
        Movement m = new Movement();
        m.id = nextId(movements, each -> each.id);
        m.uid = uid;
        m.money = money;
        m.cause = cause;
        m.state = state;
        m.time = now();
        movements.add(m);
    }

    /** A stored picture or upload, served by GET at its path. */
    Object file(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            return null;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        return new BackendServer.Raw(type, bytes);
    }

    private static byte[] png(Color color, int width, int height) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
