// Stands in for the app's backend: platform accounts bound by flow hosts, and picture uploads.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Platforms extends Area {

    private int uploads;

    Platforms(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(USERS + "addChnalId", this::addBinding);
        routes.put(API + "getBindAccount", this::bindings);
        routes.put(API + "delBind", this::deleteBinding);
        routes.put(API + "getAcceptBindAcount", this::acceptableBindings);
        routes.put(API + "fileUpload", this::upload);
    }

    /** A new binding starts as 0 审核中; only approved (1) ones can take orders. */
    private Object addBinding(Request r) {
        Store.User user = store.user(r.get("uid"));
        Store.Platform platform = store.platform(r.get("fid"));
        if (platform == null || !platform.typeid.equals(r.get("typeid"))) {
            throw fail("请选择平台");
        }
        String bntid = r.need("bntid", "请输入账号");
        String bntpic = r.need("bntpic", "请上传账号截图");
        Store.Industry industry = store.industry(r.get("hyeid"));
        if (industry == null || industry.parent.equals("0")) {
            throw fail("请选择所属行业");
        }
        String fansnum = String.valueOf(number(r.get("fansnum"), "请输入粉丝数量"));
        if (store.binding(platform.typeid, bntid) != null) {
            throw fail("该账号已被绑定");
        }
        Store.Binding binding = new Store.Binding();
        binding.id = Store.nextId(store.bindings, b -> b.id);
        binding.uid = user.uid;
        binding.typeid = platform.typeid;
        binding.fid = platform.id;
        binding.bntid = bntid;
        binding.bntpic = bntpic;
        binding.hyeid = industry.hyeid;
        binding.fansnum = fansnum;
        binding.state = "0";
        binding.add_time = Store.now();
        store.bindings.add(binding);
        return ok("提交成功，等待审核", null);
    }

    private Object bindings(Request r) {
        String uid = r.get("uid");
        List<Object> list = new ArrayList<>();
        for (Store.Binding b : store.bindings) {
            if (b.uid.equals(uid)) {
                list.add(row(b));
            }
        }
        if (list.isEmpty()) {
            throw fail("您未绑定平台");
        }
        return ok("获取成功", list);
    }

    /** The caller's approved accounts that fit the order's platform. */
    private Object acceptableBindings(Request r) {
        String uid = r.get("uid");
        List<Object> list = new ArrayList<>();
        for (Store.Binding b : store.bindings) {
            if (b.uid.equals(uid) && b.state.equals("1") && b.typeid.equals(r.get("typeid"))
                    && b.fid.equals(r.get("fid"))) {
                list.add(row(b));
            }
        }
        if (list.isEmpty()) {
            throw fail("您没有可接此订单的已审核平台账号");
        }
        return ok("获取成功", list);
    }

    private Object deleteBinding(Request r) {
        Store.Binding binding = store.binding(r.get("typeid"), r.get("bntid"));
        if (binding == null) {
            throw fail("绑定的平台不存在");
        }
        for (Store.Grab g : store.grabs) {
            if (g.uid.equals(binding.uid) && g.bntid.equals(binding.bntid) && g.acorder_status < 4
                    && store.order(g.order_id).typeid.equals(binding.typeid)) {
                throw fail("该账号有进行中的订单，不能删除");
            }
        }
        store.bindings.remove(binding);
        return ok("删除成功", null);
    }

    /** Keeps the file (field "file") in memory and answers its path relative to the server root. */
    private Object upload(Request r) {
        Request.Upload file = r.upload("file");
        if (file == null || file.bytes.length == 0) {
            throw fail("请选择图片");
        }
        String name = file.filename.toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        String path = "uploads/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + (++uploads) + ext;
        store.files.put(path, file.bytes);
        return ok("上传成功", path);
    }

    private Map<String, Object> row(Store.Binding b) {
        Store.Platform platform = store.platform(b.fid);
        Store.Industry industry = store.industry(b.hyeid);
        return obj("bntid", b.bntid, "typeid", b.typeid, "state", b.state, "fid", b.fid, "fansnum", b.fansnum,
                "hyeid", b.hyeid, "icon_pic", platform == null ? "" : platform.icon_pic,
                "hyname", industry == null ? "" : industry.name, "zbname", platform == null ? "" : platform.zbname);
    }
}
