// Stands in for the app's backend: the order lists — home pages, "more" and category lists, my orders,
// the horn broadcasts and the home banners.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Markets extends Area {

    private static final int HOME_SIZE = 10;

    Markets(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(API + "showDjorder", this::home);
        routes.put(API + "showDjorderList", this::more);
        routes.put(API + "showGorderByClassfy", this::byCategory);
        routes.put(API + "showMySendOrder", this::mySent);
        routes.put(API + "showMyAcceptOrder", this::myAccepted);
        routes.put(USERS + "reportFinishOrder", this::finishedHorn);
        routes.put(USERS + "reportNewOrder", this::newHorn);
        routes.put(USERS + "getGzbanner", r -> banners(r, "1"));
        routes.put(USERS + "getWbbanner", r -> banners(r, "2"));
        routes.put(USERS + "getZbbanner", r -> banners(r, "3"));
    }

    /** status 1: latest finished orders (广告主 view); status 2: latest open orders (流量主 view). */
    private Object home(Request r) {
        boolean finished = view(r);
        List<Store.Order> orders = finished ? finished(r.get("typeid"), "0") : open(r.get("typeid"));
        if (!finished) {
            orders.sort(Comparator.comparingLong((Store.Order o) -> o.pay_time).reversed());
        }
        List<Object> list = new ArrayList<>();
        for (Store.Order o : slice(orders, 1, HOME_SIZE)) {
            list.add(finished ? finishedRow(o) : openRow(o));
        }
        return ok("获取成功", list);
    }

    /** Paged: finished orders newest first, or open orders highest amount first. Empty page: not 2000. */
    private Object more(Request r) {
        boolean finished = view(r);
        int page = pageNumber(r);
        List<Store.Order> orders = finished ? finished(r.get("typeid"), "0") : open(r.get("typeid"));
        if (!finished) {
            orders.sort(Comparator.comparingLong((Store.Order o) -> o.order_amount).reversed());
        }
        List<Object> list = new ArrayList<>();
        for (Store.Order o : pageOf(orders, page)) {
            Map<String, Object> row = finished ? finishedRow(o) : openRow(o);
            row.put("page", page);
            list.add(row);
        }
        return ok("获取成功", list);
    }

    /**
     * Finished orders of a platform type and promotion category (clid 0 = all), paged. Empty page:
     * not 2000, as for "more" (with 2000 and [] some category pagers clear their list).
     */
    private Object byCategory(Request r) {
        int page = pageNumber(r);
        String clid = r.has("clid") ? r.get("clid") : "0";
        List<Object> list = new ArrayList<>();
        for (Store.Order o : pageOf(finished(r.get("typeid"), clid), page)) {
            Map<String, Object> row = finishedRow(o);
            row.put("page", page);
            list.add(row);
        }
        return ok("获取成功", list);
    }

    /** The publisher's orders, all ("") or of one order_status. */
    private Object mySent(Request r) {
        Store.User user = store.user(r.get("uid"));
        String status = r.get("order_status");
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.fdid.equals(user.uid) && (status.isEmpty() || status.equals(str(o.order_status)))) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparingLong((Store.Order o) -> o.add_time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Order o : orders) {
            list.add(obj("real_name", user.real_name, "add_time", str(o.add_time), "title", o.title,
                    "order_pic", o.order_pic, "order_status", str(o.order_status),
                    "order_amount", str(o.order_amount), "zbname", store.zbname(o.fid), "order_sn", o.order_sn,
                    "order_id", o.order_id));
        }
        return ok("获取成功", list);
    }

    /** The flow host's grabs, all ("") or of one acorder_status, with their orders. */
    private Object myAccepted(Request r) {
        Store.User user = store.user(r.get("uid"));
        String status = r.get("order_status");
        List<Store.Grab> grabs = new ArrayList<>();
        for (Store.Grab g : store.grabs) {
            if (g.uid.equals(user.uid) && (status.isEmpty() || status.equals(str(g.acorder_status)))) {
                grabs.add(g);
            }
        }
        grabs.sort(Comparator.comparingLong((Store.Grab g) -> g.add_time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Grab g : grabs) {
            Store.Order o = store.order(g.order_id);
            Store.User publisher = store.user(o.fdid);
            list.add(obj("real_name", publisher.real_name, "add_time", str(o.add_time), "title", o.title,
                    "order_pic", o.order_pic, "acorder_status", str(g.acorder_status),
                    "order_amount", str(o.order_amount), "zbname", store.zbname(o.fid),
                    "user_name", publisher.mobile, "order_id", o.order_id));
        }
        return ok("获取成功", list);
    }

    /** "X 完成推广，文章获得 N 次点击": the latest finished orders with their accepters. */
    private Object finishedHorn(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.Order o : slice(finished("", "0"), 1, HOME_SIZE)) {
            list.add(obj("real_name", store.user(o.acid).real_name, "hint", str(o.hint)));
        }
        return ok("获取成功", list);
    }

    /** "X 新发布了一条订单": the latest published orders with their publishers. */
    private Object newHorn(Request r) {
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.order_status >= 1) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparingLong((Store.Order o) -> o.pay_time).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Order o : slice(orders, 1, HOME_SIZE)) {
            list.add(obj("real_name", store.user(o.fdid).real_name));
        }
        return ok("获取成功", list);
    }

    /** A home page's banners: absolute picture URL, and the order id the banner opens. */
    private Object banners(Request r, String typeid) {
        List<Object> list = new ArrayList<>();
        for (Store.HomeBanner b : store.home_banners) {
            if (b.typeid.equals(typeid)) {
                list.add(obj("path", "http://" + pageAddress(r, b.pic), "url", b.order_id,
                        "hint", str(store.order(b.order_id).hint)));
            }
        }
        return ok("获取成功", list);
    }

    private static boolean view(Request r) {
        String status = r.get("status");
        if (!status.equals("1") && !status.equals("2")) {
            throw fail("参数错误");
        }
        return status.equals("1");
    }

    /** Finished orders (of a platform type and category unless "" / "0"), newest confirmation first. */
    private List<Store.Order> finished(String typeid, String clid) {
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.order_status == 4 && (typeid.isEmpty() || o.typeid.equals(typeid))
                    && (clid.equals("0") || o.clid.equals(clid))) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparingLong((Store.Order o) -> o.confirm_time).reversed());
        return orders;
    }

    /** Open (published, not yet assigned) orders of a platform type. */
    private List<Store.Order> open(String typeid) {
        List<Store.Order> orders = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (o.order_status == 1 && o.typeid.equals(typeid)) {
                orders.add(o);
            }
        }
        return orders;
    }

    private Map<String, Object> finishedRow(Store.Order o) {
        Store.User publisher = store.user(o.fdid);
        return obj("fdid", o.fdid, "order_id", o.order_id, "real_name", publisher.real_name, "title", o.title,
                "order_pic", o.order_pic, "order_amount", str(o.order_amount), "hint", str(o.hint),
                "wcnum", str(o.wcnum), "add_time", str(o.add_time), "user_name", publisher.mobile);
    }

    private Map<String, Object> openRow(Store.Order o) {
        Store.User publisher = store.user(o.fdid);
        return obj("real_name", publisher.real_name, "add_time", str(o.add_time), "title", o.title,
                "order_pic", o.order_pic, "num", str(o.num), "order_amount", str(o.order_amount),
                "fdid", o.fdid, "user_name", publisher.mobile, "order_id", o.order_id);
    }
}
