// Stands in for the app's backend: bank cards, withdrawals and the account statement.
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Money extends Area {

    private static final String WEEKDAYS = "日一二三四五六";

    Money(Store store) {
        super(store);
    }

    @Override
    void addTo(Map<String, BackendServer.Action> routes) {
        routes.put(USERS + "getBindCard", this::cards);
        routes.put(API + "getBindBankname", r -> ok("获取成功", obj("bank_name", bankOf(r.get("card_num")))));
        routes.put(USERS + "updateBindCard", this::bindCard);
        routes.put(USERS + "delBindCard", this::deleteCard);
        routes.put(API + "extractMoney", this::withdraw);
        routes.put(API + "getzmmx", this::statement);
    }

    private Object cards(Request r) {
        Store.User user = store.user(r.get("uid"));
        List<Object> list = new ArrayList<>();
        for (Store.Card c : store.cards) {
            if (c.uid.equals(user.uid)) {
                list.add(obj("bank_name", c.bank_name, "card_num", c.card_num, "name", c.name));
            }
        }
        return ok("获取成功", list);
    }

    /** Adds the card to the user (or updates the holder of a card they already have). */
    private Object bindCard(Request r) {
        Store.User user = store.user(r.get("uid"));
        String name = r.need("name", "请输入持卡人姓名");
        String cardNum = r.get("card_num");
        String bank = bankOf(cardNum);
        Store.Card card = card(user.uid, cardNum);
        if (card == null) {
            card = new Store.Card();
            card.uid = user.uid;
            card.card_num = cardNum;
            store.cards.add(card);
        }
        card.bank_name = bank;
        card.name = name;
        return ok("绑定银行卡成功", null);
    }

    private Object deleteCard(Request r) {
        Store.Card card = card(r.get("uid"), r.get("card_num"));
        if (card == null) {
            throw fail("银行卡不存在");
        }
        store.cards.remove(card);
        return ok("删除成功", null);
    }

    /** Lowers the balance at once; the movement stays 0 正在处理 until it is paid out. */
    private Object withdraw(Request r) {
        Store.User user = store.user(r.get("uid"));
        if (card(user.uid, r.get("card_num")) == null) {
            throw fail("请选择银行卡");
        }
        BigDecimal money;
        try {
            money = new BigDecimal(r.get("money"));
        } catch (NumberFormatException e) {
            throw fail("请输入正确的提现金额");
        }
        if (money.signum() <= 0 || money.scale() > 2) {
            throw fail("请输入正确的提现金额");
        }
        if (money.compareTo(user.money) > 0) {
            throw fail("余额不足");
        }
        user.money = user.money.subtract(money);
        store.addMovement(user.uid, money.negate(), "提现", "0");
        return ok("提现申请已提交", null);
    }

    /** The user's money movements, newest first, paged. Empty page: not 2000. */
    private Object statement(Request r) {
        Store.User user = store.user(r.get("uid"));
        int page = pageNumber(r);
        List<Store.Movement> movements = new ArrayList<>();
        for (Store.Movement m : store.movements) {
            if (m.uid.equals(user.uid)) {
                movements.add(m);
            }
        }
        movements.sort(Comparator.comparingLong((Store.Movement m) -> m.time)
                .thenComparingLong(m -> Long.parseLong(m.id)).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Movement m : pageOf(movements, page)) {
            Date date = new Date(m.time * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            list.add(obj("weekday", "周" + WEEKDAYS.charAt(calendar.get(Calendar.DAY_OF_WEEK) - 1),
                    "money", (m.money.signum() > 0 ? "+" : "") + yuan(m.money), "state", m.state,
                    "date", new SimpleDateFormat("MM-dd").format(date), "cause", m.cause, "page", page));
        }
        return ok("获取成功", list);
    }

    /** The bank of a card number, by the longest known number prefix. */
    private String bankOf(String cardNum) {
        if (!cardNum.matches("\\d{16,19}")) {
            throw fail("请输入正确的银行卡号");
        }
        Store.BankPrefix best = null;
        for (Store.BankPrefix p : store.bank_prefixes) {
            if (cardNum.startsWith(p.prefix) && (best == null || p.prefix.length() > best.prefix.length())) {
                best = p;
            }
        }
        if (best == null) {
            throw fail("无法识别该银行卡，请换一张卡");
        }
        return best.bank_name;
    }

    private Store.Card card(String uid, String cardNum) {
        for (Store.Card c : store.cards) {
            if (c.uid.equals(uid) && c.card_num.equals(cardNum)) {
                return c;
            }
        }
        return null;
    }
}
