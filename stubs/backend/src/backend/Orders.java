// Stands in for the app's backend: one order's life — publish, pay, grab, choose, submit link, confirm —
// and the order's detail views and H5 page.
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Orders extends Area {

    /** How long an unpaid order can be paid. */
    private static final long PAY_SECONDS = 30 * 60;
    private static final String ORDER_PAGE = "index.php/Home/Order/detail/id/";

    Orders(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(API + "sendOrder", this::sendOrder);
        routes.put(API + "lijiOrder", this::payInfo);
        routes.put("index.php/api/ping/charge", this::charge);
        routes.put(API + "getLorderStatus", this::detail);
        routes.put(API + "showOrderDetail", r -> ok("获取成功", pageAddress(r, ORDER_PAGE + store.order(r.get("id")).order_id)));
        routes.put(ORDER_PAGE + "*", this::page);
        routes.put(API + "accpetOrder", this::accept);
        routes.put(API + "getGorderStatus", this::status);
        routes.put(API + "showQdBind", this::grabbers);
        routes.put(API + "chooseAccpeter", this::choose);
        routes.put(USERS + "submit_tglink", this::submitLink);
        routes.put(API + "get_tglink", this::link);
        routes.put(API + "confirm_order", this::confirm);
    }

    /** Creates an unpaid order; the amount is worked out here from the fee parts. */
    private Object sendOrder(Request r) {
        Store.User user = store.user(r.get("uid"));
        Store.Platform platform = store.platform(r.get("fid"));
        if (platform == null || !platform.typeid.equals(r.get("typeid"))) {
            throw fail("请选择平台");
        }
        Store.Order o = new Store.Order();
        o.title = r.need("title", "请输入文章标题");
        o.order_content = r.need("order_content", "请输入文章内容");
        o.order_pic = r.need("order_pic", "请上传文章图片");
        o.clid = r.get("clid");
        boolean knownCategory = false;
        for (Store.Category c : store.categories) {
            knownCategory |= c.clid.equals(o.clid);
        }
        if (!knownCategory) {
            throw fail("请选择推广分类");
        }
        o.fansnum = r.get("fansnum");
        if (!o.fansnum.matches("[123]")) {
            throw fail("请选择粉丝数量");
        }
        o.sex = r.has("sex") ? r.get("sex") : "0";
        if (!o.sex.matches("[012]")) {
            throw fail("性别要求不正确");
        }
        o.pay_tguang = number(r.get("pay_tguang"), "请选择推广费用");
        o.pay_article = number(r.get("pay_article"), "撰写费不正确");
        o.pay_index = number(r.get("pay_index"), "推荐费不正确");
        if (o.pay_tguang <= 0) {
            throw fail("请选择推广费用");
        }
        if (o.pay_article != 0 && o.pay_article != Long.parseLong(store.prices.dxmoney)) {
            throw fail("撰写费不正确");
        }
        if (o.pay_index != 0 && o.pay_index != Long.parseLong(store.prices.indexmoney)) {
            throw fail("推荐费不正确");
        }
        o.order_id = Store.nextId(store.orders, each -> each.order_id);
        o.order_sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", Long.parseLong(o.order_id) % 10000);
        o.fdid = user.uid;
        o.typeid = platform.typeid;
        o.fid = platform.id;
        o.hynamestr = r.has("hynamestr") ? r.get("hynamestr") : "不限";
        o.region_name = r.has("region_name") ? r.get("region_name") : "不限";
        o.tgdate = r.has("tgdate") ? r.get("tgdate") : "不限";
        o.remark = r.get("remark");
        o.contact_name = r.has("user_name") ? r.get("user_name") : user.real_name;
        o.contact_mobile = r.has("mobile") ? r.get("mobile") : user.mobile;
        o.order_amount = o.pay_tguang + o.pay_article + o.pay_index;
        o.order_status = 0;
        o.add_time = Store.now();
        o.end_time = o.add_time + PAY_SECONDS;
        o.acid = "";
        o.qid = "";
        o.link = "";
        store.orders.add(o);
        return ok("下单成功", obj("order_sn", o.order_sn));
    }

    private Object payInfo(Request r) {
        Store.Order o = bySn(r.get("order_sn"));
        if (!o.fdid.equals(r.get("uid"))) {
            throw fail("订单不存在");
        }
        if (o.order_status != 0) {
            throw fail("订单已支付");
        }
        return ok("获取成功", obj("title", o.title, "end_time", str(o.end_time)));
    }

    /**
     * The payment charge (JSON in, a Ping++-style charge object out). No payment channel stands
     * behind it here, so the charge stays unpaid and the order keeps its status until it is paid.
     */
    private Object charge(Request r) {
        PaymentRequest request = BackendServer.fromJson(r.body, PaymentRequest.class);
        if (request == null || (!"wx".equals(request.channel) && !"alipay".equals(request.channel))) {
            throw fail("不支持的支付方式");
        }
        Store.Order o = bySn(request.order_sn);
        if (o.order_status != 0) {
            throw fail("订单已支付");
        }
        if (Store.now() > o.end_time) {
            throw fail("订单已失效");
        }
        if (Math.round(request.order_amount) != o.order_amount * 100) {
            throw fail("支付金额不正确");
        }
        Map<String, Object> charge = obj("id", "ch_" + o.order_sn + Store.now(), "object", "charge",
                "created", Store.now(), "livemode", false, "paid", false, "channel", request.channel,
                "order_no", o.order_sn, "amount", o.order_amount * 100, "currency", "cny",
                "subject", o.title, "body", o.title, "credential", obj("object", "credential"));
        return new BackendServer.Raw("application/json; charset=utf-8",
                BackendServer.toJson(charge).getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON body of the charge call. */
    static final class PaymentRequest {
        String channel;
        double order_amount;
        String order_sn;
    }

    /** The flow-host view of an order (订单详情). */
    private Object detail(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        Store.User publisher = store.user(o.fdid);
        return ok("获取成功", obj("fid", o.fid, "fdid", o.fdid, "order_sn", o.order_sn, "title", o.title,
                "real_name", o.contact_name.isEmpty() ? publisher.real_name : o.contact_name,
                "mobile", o.contact_mobile.isEmpty() ? publisher.mobile : o.contact_mobile,
                "acid", o.acid, "tgdate", o.tgdate, "order_pic", o.order_pic, "fansnum", o.fansnum,
                "hynamestr", o.hynamestr, "zbname", store.zbname(o.fid), "order_amount", str(o.order_amount),
                "pay_article", str(o.pay_article), "pay_tguang", str(o.pay_tguang), "pay_index", str(o.pay_index),
                "acname", accepterName(o), "num", str(o.num), "typeid", o.typeid));
    }

    /** The order's article page; each view counts as a click (hint). */
    private Object page(Request r) {
        Store.Order o = store.order(r.tail());
        o.hint++;
        StringBuilder body = new StringBuilder("<h2>" + esc(o.title) + "</h2>");
        body.append("<img src=\"/").append(esc(o.order_pic)).append("\" style=\"width:100%\">");
        for (String line : o.order_content.split("\n")) {
            body.append("<p>").append(esc(line)).append("</p>");
        }
        return html(o.title, body.toString());
    }

    /** A flow host grabs an open order with one of their approved accounts. */
    private Object accept(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        Store.User user = store.user(r.get("uid"));
        if (o.order_status != 1) {
            throw fail("该订单已不能抢单");
        }
        if (o.fdid.equals(user.uid)) {
            throw fail("不能接自己发布的订单");
        }
        for (Store.Grab g : store.grabsOf(o.order_id)) {
            if (g.uid.equals(user.uid)) {
                throw fail("您已抢过该订单");
            }
        }
        Store.Binding binding = store.binding(o.typeid, r.get("bntid"));
        if (binding == null || !binding.uid.equals(user.uid) || !binding.state.equals("1")
                || !binding.fid.equals(o.fid)) {
            throw fail("请选择已审核的平台账号");
        }
        String sposition = r.get("sposition");
        if (!sposition.matches("[123]")) {
            throw fail("请选择群发位置");
        }
        String dates = r.get("actgdate");
        if (!dates.matches("\\d+(,\\d+)*")) {
            throw fail("请选择群发日期");
        }
        Store.Grab grab = new Store.Grab();
        grab.qid = Store.nextId(store.grabs, g -> g.qid);
        grab.order_id = o.order_id;
        grab.uid = user.uid;
        grab.bntid = binding.bntid;
        grab.sposition = sposition;
        grab.actgdate = dates;
        grab.acorder_status = 1;
        grab.add_time = Store.now();
        store.grabs.add(grab);
        o.num++;
        return ok("抢单成功", null);
    }

    /** The status view of an order with its timeline (unset times are "0"). */
    private Object status(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        Store.User publisher = store.user(o.fdid);
        return ok("获取成功", obj("acid", o.acid, "title", o.title, "add_time", str(o.add_time),
                "wcnum", str(o.wcnum), "order_pic", o.order_pic, "seltime", str(o.seltime),
                "finish_time", str(o.finish_time), "order_amount", str(o.order_amount),
                "pay_article", str(o.pay_article), "pay_tguang", str(o.pay_tguang), "pay_index", str(o.pay_index),
                "hint", str(o.hint), "fd_mobile", publisher.mobile, "real_name", publisher.real_name,
                "acname", accepterName(o), "num", str(o.num), "fdid", o.fdid,
                "acuser_name", o.acid.isEmpty() ? "" : store.user(o.acid).mobile));
    }

    /** The grabs on the publisher's order, to choose the accepter from. */
    private Object grabbers(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        if (!o.fdid.equals(r.get("uid"))) {
            throw fail("订单不存在");
        }
        Store.Platform platform = store.platform(o.fid);
        List<Object> list = new ArrayList<>();
        for (Store.Grab g : store.grabsOf(o.order_id)) {
            Store.Binding b = store.binding(o.typeid, g.bntid);
            Store.Industry industry = b == null ? null : store.industry(b.hyeid);
            StringBuilder dates = new StringBuilder();
            for (String date : g.actgdate.split(",")) {
                dates.append(dates.length() == 0 ? "" : ",")
                        .append(new SimpleDateFormat("MM-dd").format(new Date(Long.parseLong(date) * 1000)));
            }
            list.add(obj("bntid", g.bntid, "qid", g.qid, "sposition", g.sposition, "tgdate", dates.toString(),
                    "hyname", industry == null ? "" : industry.name, "fansnum", b == null ? "" : b.fansnum,
                    "real_name", store.user(g.uid).real_name, "icon_pic", platform == null ? "" : platform.icon_pic,
                    "zbname", platform == null ? "" : platform.zbname));
        }
        if (list.isEmpty()) {
            throw fail("您的订单暂时没有抢单人");
        }
        return ok("获取成功", list);
    }

    /** The publisher picks one grab: the order goes to 2 待推广 and the other grabs are dropped. */
    private Object choose(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        if (o.order_status != 1) {
            throw fail("该订单已选择接单人");
        }
        Store.Grab chosen = null;
        List<Store.Grab> grabs = store.grabsOf(o.order_id);
        for (Store.Grab g : grabs) {
            if (g.qid.equals(r.get("qid"))) {
                chosen = g;
            }
        }
        if (chosen == null) {
            throw fail("请选择接单人");
        }
        grabs.remove(chosen);
        store.grabs.removeAll(grabs);
        chosen.acorder_status = 2;
        o.order_status = 2;
        o.qid = chosen.qid;
        o.acid = chosen.uid;
        o.seltime = Store.now();
        return ok("选择接单人成功", null);
    }

    private Object submitLink(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        if (o.order_status != 2) {
            throw fail("该订单不在待推广状态");
        }
        o.link = r.need("url", "请输入推广链接");
        o.order_status = 3;
        o.finish_time = Store.now();
        store.chosenGrab(o).acorder_status = 3;
        return ok("完成推广成功", null);
    }

    private Object link(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        if (o.link.isEmpty()) {
            throw fail("接单人还没有提交推广链接");
        }
        return ok("获取成功", o.link);
    }

    /** The publisher confirms: the order is finished and the accepter is paid the order amount. */
    private Object confirm(Request r) {
        Store.Order o = store.order(r.get("order_id"));
        if (o.order_status != 3) {
            throw fail("该订单不在待确认状态");
        }
        o.order_status = 4;
        o.confirm_time = Store.now();
        store.chosenGrab(o).acorder_status = 4;
        Store.User accepter = store.user(o.acid);
        BigDecimal amount = BigDecimal.valueOf(o.order_amount);
        accepter.money = accepter.money.add(amount);
        store.addMovement(accepter.uid, amount, "推广收入", "1");
        return ok("确认订单完成", null);
    }

    private Store.Order bySn(String orderSn) {
        for (Store.Order o : store.orders) {
            if (o.order_sn.equals(orderSn)) {
                return o;
            }
        }
        throw fail("订单不存在");
    }

    private String accepterName(Store.Order o) {
        return o.acid.isEmpty() ? "" : store.user(o.acid).real_name;
    }
}
