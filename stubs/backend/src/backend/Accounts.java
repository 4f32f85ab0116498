// Stands in for the app's backend: accounts (codes, register, reset, login), profile, identity, agreements, feedback.
package backend;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Accounts extends Area {

    private static final String MOBILE = "1[3578]\\d{9}";

    private final Random random = new Random();

    Accounts(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(USERS + "sendVerCode", r -> sendCode(r, "register"));
        routes.put(API + "sendVerCode_login", r -> sendCode(r, "reset"));
        routes.put(USERS + "register", this::register);
        routes.put(USERS + "forgotPassword", this::forgotPassword);
        routes.put(USERS + "login", this::login);
        routes.put(API + "getregxy", r -> ok("获取成功", store.texts.regxy));
        routes.put(API + "gettgxy", r -> ok("获取成功", store.texts.tgxy));
        routes.put(USERS + "getUserInfo", this::getUserInfo);
        routes.put(USERS + "userEdit", this::userEdit);
        routes.put(API + "changeUserType", this::changeUserType);
        routes.put(API + "savefeedback", this::saveFeedback);
    }

    /** Texts a random 4-digit code to the mobile; register wants an unknown mobile, reset a known one. */
    private Object sendCode(Request r, String purpose) {
        String mobile = mobile(r.get("mobile"));
        boolean known = store.userByMobile(mobile) != null;
        if (purpose.equals("register") && known) {
            throw fail("该手机号已注册");
        }
        if (purpose.equals("reset") && !known) {
            throw fail("该手机号未注册");
        }
        int code = 1000 + random.nextInt(9000);
        store.codes.put(mobile, new Store.Code(code, purpose));
        System.out.println("SMS to " + mobile + ": " + code); // no SMS gateway stands behind this server
        return ok("发送成功", null);
    }

    private Object register(Request r) {
        String mobile = checkCode(r, "register");
        if (store.userByMobile(mobile) != null) {
            throw fail("该手机号已注册");
        }
        Store.User user = new Store.User();
        user.uid = Store.nextId(store.users, u -> u.uid);
        user.mobile = mobile;
        user.password = password(r);
        user.real_name = "";
        user.money = BigDecimal.ZERO;
        user.type = "1";
        store.users.add(user);
        store.codes.remove(mobile);
        return ok("注册成功", obj("uid", user.uid));
    }

    private Object forgotPassword(Request r) {
        String mobile = checkCode(r, "reset");
        Store.User user = store.userByMobile(mobile);
        if (user == null) {
            throw fail("该手机号未注册");
        }
        user.password = password(r);
        store.codes.remove(mobile);
        return ok("重置成功", null);
    }

    private Object login(Request r) {
        Store.User user = store.userByMobile(r.get("mobile"));
        if (user == null || !user.password.equals(r.get("password"))) {
            throw fail("手机号或密码错误");
        }
        // The chat id is the mobile; the chat token is a placeholder (no chat service stands behind it).
        return ok("登录成功", obj("uid", user.uid, "userid", user.mobile,
                "r_token", UUID.randomUUID().toString().replace("-", ""), "mobile", user.mobile));
    }

    private Object getUserInfo(Request r) {
        Store.User user = store.user(r.get("uid"));
        return ok("获取成功", obj("real_name", user.real_name, "mobile", user.mobile, "money", yuan(user.money)));
    }

    /** Changes one field: real_name or mobile (the mobile is also the login name, so it stays unique). */
    private Object userEdit(Request r) {
        Store.User user = store.user(r.get("uid"));
        if (r.has("real_name")) {
            user.real_name = r.get("real_name");
        } else if (r.has("mobile")) {
            String mobile = mobile(r.get("mobile"));
            Store.User owner = store.userByMobile(mobile);
            if (owner != null && owner != user) {
                throw fail("该手机号已被使用");
            }
            user.mobile = mobile;
        } else {
            throw fail("没有要修改的内容");
        }
        return ok("修改成功", null);
    }

    private Object changeUserType(Request r) {
        Store.User user = store.user(r.get("uid"));
        String type = r.get("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw fail("身份类型不正确");
        }
        user.type = type;
        return ok("身份切换成功", null);
    }

    private Object saveFeedback(Request r) {
        Store.User user = store.user(r.get("uid"));
        Store.Feedback feedback = new Store.Feedback();
        feedback.uid = user.uid;
        feedback.content = r.need("content", "请输入反馈内容");
        feedback.time = Store.now();
        store.feedback.add(feedback);
        return ok("反馈成功", null);
    }

    private static String mobile(String mobile) {
        if (!mobile.matches(MOBILE)) {
            throw fail("请输入正确的手机号");
        }
        return mobile;
    }

    /** Checks the code sent back for this mobile and purpose; returns the mobile. */
    private String checkCode(Request r, String purpose) {
        String mobile = mobile(r.get("mobile"));
        Store.Code code = store.codes.get(mobile);
        if (code == null || !code.purpose.equals(purpose) || !String.valueOf(code.code).equals(r.get("code"))) {
            throw fail("验证码错误");
        }
        return mobile;
    }

    private static String password(Request r) {
        String password = r.need("password", "请输入密码");
        if (!password.equals(r.get("repwd"))) {
            throw fail("两次输入的密码不一致");
        }
        return password;
    }
}
