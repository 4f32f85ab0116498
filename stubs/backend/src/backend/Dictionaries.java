// Stands in for the app's backend: fixed tables (platform types and platforms, industries, regions,
// promotion categories, prices).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Dictionaries extends Area {

    Dictionaries(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(USERS + "getChannalList", this::platformTypes);
        routes.put(API + "getZbList", this::platforms);
        routes.put(USERS + "getFirstHye", r -> industries("0"));
        routes.put(USERS + "getNextHye", this::nextIndustries);
        routes.put(API + "get_province", r -> regions("0"));
        routes.put(API + "get_city", this::cities);
        routes.put(API + "getclassfy", this::categories);
        routes.put(API + "getsysconfig", r -> ok("获取成功", store.prices));
    }

    private Object platformTypes(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.PlatformType t : store.platform_types) {
            list.add(obj("typeid", t.typeid, "typename", t.typename));
        }
        return ok("获取成功", list);
    }

    private Object platforms(Request r) {
        String typeid = r.get("typeid");
        List<Object> list = new ArrayList<>();
        for (Store.Platform p : store.platforms) {
            if (p.typeid.equals(typeid)) {
                list.add(obj("id", p.id, "zbname", p.zbname));
            }
        }
        if (list.isEmpty()) {
            throw fail("平台类型不存在");
        }
        return ok("获取成功", list);
    }

    private Object nextIndustries(Request r) {
        Store.Industry parent = store.industry(r.get("hyeid"));
        if (parent == null) {
            throw fail("行业不存在");
        }
        return industries(parent.hyeid);
    }

    private Object industries(String parent) {
        List<Object> list = new ArrayList<>();
        for (Store.Industry i : store.industries) {
            if (i.parent.equals(parent)) {
                list.add(obj("hyeid", i.hyeid, "name", i.name));
            }
        }
        return ok("获取成功", list);
    }

    private Object cities(Request r) {
        String province = r.get("region_id");
        for (Store.Region region : store.regions) {
            if (region.region_id.equals(province) && region.parent.equals("0")) {
                return regions(province);
            }
        }
        throw fail("省份不存在");
    }

    private Object regions(String parent) {
        List<Object> list = new ArrayList<>();
        for (Store.Region region : store.regions) {
            if (region.parent.equals(parent)) {
                list.add(obj("region_id", region.region_id, "region_name", region.region_name));
            }
        }
        return ok("获取成功", list);
    }

    private Object categories(Request r) {
        List<Object> list = new ArrayList<>();
        for (Store.Category c : store.categories) {
            list.add(obj("clid", c.clid, "class_name", c.class_name));
        }
        return ok("获取成功", list);
    }
}
