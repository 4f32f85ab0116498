/*
 * These tests drive the 我 tab and the screens behind it: personal information, balance,
 * withdrawal, bank cards and the statement. Each test checks both what the UI shows and what the
 * server stored, reading the server with a direct post. The helpers chain the navigation me →
 * personal → balance → cash → card list. For screens started for a result, forResult starts the
 * pending intent by hand, and handBack later takes that same intent and feeds the finished
 * activity's result code and data back to the starter. Dialogs are found by waiting until the
 * latest shown AlertDialog holds a given view id.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.activity.ModifyActivity;
import com.obtaria.gonghaotong.activity.PersonalInformationActivity;
import com.obtaria.gonghaotong.activity.accountactivity.AddBankCardActivity;
import com.obtaria.gonghaotong.activity.accountactivity.CashActivity;
import com.obtaria.gonghaotong.activity.accountactivity.ChooseBankCardActivity;
import com.obtaria.gonghaotong.activity.accountactivity.DetailedActivity;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.view.RefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 我 (MainActivity tab 4) and the screens behind it, against the backend's replacement. */
public class MeTest extends AppTestBase {

    /** Asks the server directly, to read what it stored. */
    private static String user(String uid, String field) throws Exception {
        // The named field is read from the reply's "data" object, and a missing field throws.
        return post("Api/users/getUserInfo", "uid", uid).getJSONObject("data").getString(field);
    }

    /** The 我 tab after login, loaded. */
    private static MainActivity me(String uid, String identity) {
        loggedInAs(uid, identity);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_me);
        // The balance view does not exist until the 我 page is inflated, and it starts with the
        // balance prefix only once the user's data is loaded.
        waitFor(() -> main.findViewById(R.id.tv_account) != null && textOf(main, R.id.tv_account).startsWith("账户余额"));
        return main;
    }

    /** 我 → 个人信息, loaded. */
    private static PersonalInformationActivity personal(MainActivity main) {
        click(main, R.id.ll_personal);
        PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        // An empty balance field means the personal screen has not loaded yet.
        waitFor(() -> !textOf(info, R.id.tv_account_balance).isEmpty());
        return info;
    }

    /** 我 → 个人信息 → 账户余额. */
    private static ModifyActivity balance(String uid) {
        PersonalInformationActivity info = personal(me(uid, "广告主"));
        click(info, R.id.ll_account_balance);
        return next(info, ModifyActivity.class);
    }

    /** Starts the activity the given one started for a result. */
    private static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        // peek leaves the intent queued, so a later handBack can take it.
        return start(cls, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void handBack(Activity to, Activity from) {
        // getNext removes the intent queued by forResult. Each handBack must therefore pair with
        // exactly one earlier start for a result on the same activity.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        // The original intent is passed so that its request code reaches onActivityResult together
        // with the result code and data the finished activity set.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** 账户余额 → 提现. */
    private static CashActivity cash(ModifyActivity balance) {
        click(balance, R.id.bt_tixian);
        return next(balance, CashActivity.class);
    }

    /** 提现 → 到账银行卡: the card list, started for a result. */
    private static ChooseBankCardActivity chooseCard(CashActivity cash) {
        click(cash, R.id.tv_bank_card);
        return forResult(cash, ChooseBankCardActivity.class);
    }

    /** Picks the first card of the list and hands it back to 提现. */
    private static void pickFirstCard(CashActivity cash, ChooseBankCardActivity choose) {
        ListView list = (ListView) choose.findViewById(R.id.lv_bank_card);
        waitFor(() -> list.getChildCount() > 0);
        // Clicking the first row's choose area sets the result that pickFirstCard then hands back.
        list.getChildAt(0).findViewById(R.id.ll_choose_card).performClick();
        handBack(cash, choose);
    }

    /** 提现 → 到账银行卡 → the first card of the list. */
    private static CashActivity cashWithCard(ModifyActivity balance) {
        CashActivity cash = cash(balance);
        pickFirstCard(cash, chooseCard(cash));
        return cash;
    }

    /** The dialog shown last, once it holds the view with the id (not the loading one). */
    private static AlertDialog shownDialog(int id) {
        // Checking for the given id skips the loading dialog, which is also an AlertDialog but
        // lacks that view.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void nameAndBalance() throws Exception {
        MainActivity main = me("2", "流量主");
        assertEquals("李流量", textOf(main, R.id.tv_user_name));
        // The balance label must be built from the money the server stores for uid 2.
        assertEquals("账户余额：￥" + user("2", "money"), textOf(main, R.id.tv_account));
        assertEquals("流量主", textOf(main, R.id.tv_identity));
        screenshot(main, "me");
    }

    @Test
    public void switchIdentity() {
        MainActivity main = me("3", "广告主");
        click(main, R.id.ll_my_id);
        AlertDialog dialog = shownDialog(R.id.bt_cancel);
        // Cancelling closes the dialog and keeps the identity unchanged.
        dialog.getWindow().findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("广告主", textOf(main, R.id.tv_identity));

        click(main, R.id.ll_my_id);
        // Choosing the data-host entry switches the identity to 流量主. The label, the stored
        // preference and the home tab's heading all follow.
        shownDialog(R.id.tv_datahost).getWindow().findViewById(R.id.tv_datahost).performClick();
        waitForToast("身份切换成功");
        assertEquals("流量主", textOf(main, R.id.tv_identity));
        assertEquals("流量主", PrefUtils.getString(RuntimeEnvironment.getApplication(), "identity", ""));
        click(main, R.id.rb_home);
        waitForText(main, "最新可接订单");
    }

    @Test
    public void editNameAndPhone() throws Exception {
        String mobile = "13766660001";
        // A fresh user keeps these edits away from the shared users 1 to 4.
        String uid = newUser(mobile);
        MainActivity main = me(uid, "广告主");
        PersonalInformationActivity info = personal(main);
        screenshot(info, "me-personal");

        click(info, R.id.ll_name);
        ModifyActivity modify = forResult(info, ModifyActivity.class);
        type(modify, R.id.et_name_phone, "欧阳小明同学");
        // Six characters are typed and four remain, so the name field cuts input to four
        // characters.
        assertEquals("欧阳小明", textOf(modify, R.id.et_name_phone));
        click(modify, R.id.tv_save);
        // The success toast is awaited only after the result reaches info, and the server must
        // then hold the new name.
        handBack(info, modify);
        waitForToast("修改成功");
        assertEquals("欧阳小明", user(uid, "real_name"));
        // The 我 tab behind the personal screen must also pick up the new name.
        waitFor(() -> textOf(main, R.id.tv_user_name).equals("欧阳小明"));

        click(info, R.id.ll_phone);
        modify = forResult(info, ModifyActivity.class);
        // The phone field opens filled with the current mobile number.
        assertEquals(mobile, textOf(modify, R.id.et_name_phone));
        type(modify, R.id.et_name_phone, "13766660002");
        click(modify, R.id.tv_save);
        handBack(info, modify);
        waitFor(() -> textOf(info, R.id.tv_phone).equals("13766660002"));
        assertEquals("13766660002", user(uid, "mobile"));
    }

    @Test
    public void refusedPhoneKeepsTheOldOne() throws Exception {
        PersonalInformationActivity info = personal(me("3", "流量主"));
        // The first number is already in use and the second is badly formed. Each is refused with
        // its own toast and leaves the shown phone as it was.
        for (String[] phone : new String[][]{{"13800000001", "该手机号已被使用"}, {"12345678901", "请输入正确的手机号"}}) {
            click(info, R.id.ll_phone);
            ModifyActivity modify = forResult(info, ModifyActivity.class);
            type(modify, R.id.et_name_phone, phone[0]);
            click(modify, R.id.tv_save);
            handBack(info, modify);
            waitForToast(phone[1]);
            assertEquals("13800000003", textOf(info, R.id.tv_phone));
        }
        // The server must also keep uid 3's old number.
        assertEquals("13800000003", user("3", "mobile"));
    }

    @Test
    public void seeBalance() throws Exception {
        ModifyActivity balance = balance("4");
        assertEquals("账户余额", textOf(balance, R.id.tv_title));
        // The balance screen shows the stored money string as it is.
        assertEquals(user("4", "money"), textOf(balance, R.id.tv_money));
        assertTrue(balance.findViewById(R.id.bt_tixian).isShown() && balance.findViewById(R.id.bt_mingxi).isShown());
        screenshot(balance, "me-balance");
    }

    @Test
    public void withdraw() throws Exception {
        ModifyActivity balance = balance("1");
        // BigDecimal keeps the string's scale, so toPlainString compares exactly with the server's
        // text.
        BigDecimal before = new BigDecimal(user("1", "money"));
        CashActivity cash = cashWithCard(balance);
        // Picking the first card labels it with its bank and the card's last four digits.
        assertEquals("中国建设银行(0300)", textOf(cash, R.id.tv_bank_card));
        assertEquals(before.toPlainString(), textOf(cash, R.id.tv_account_price));

        // One more than the balance is refused, and the server's money stays the same.
        type(cash, R.id.et_get_price, before.add(BigDecimal.ONE).toPlainString());
        click(cash, R.id.bt_cash);
        waitForToast("余额不足");
        assertEquals(before.toPlainString(), user("1", "money"));

        type(cash, R.id.et_get_price, "12.5");
        screenshot(cash, "me-cash");
        click(cash, R.id.bt_cash);
        waitForToast("提现申请已提交");
        // Subtracting 12.50 from, for example, 500.00 gives 487.50. The server must store exactly
        // that string.
        assertEquals(before.subtract(new BigDecimal("12.50")).toPlainString(), user("1", "money"));
        // A successful withdrawal leads on to the personal information screen.
        next(cash, PersonalInformationActivity.class);
    }

    @Test
    public void withdrawNeedsACardAndGoesOutOnce() throws Exception {
        ModifyActivity balance = balance("1");
        CashActivity cash = cash(balance);
        type(cash, R.id.et_get_price, "1");
        click(cash, R.id.bt_cash);
        // Without a card picked, the withdrawal is refused before any amount goes out.
        waitForToast("请选择银行卡");

        BigDecimal before = new BigDecimal(user("1", "money"));
        // cashWithCard opens a second withdrawal screen from the same balance screen and picks the
        // first card on it.
        cash = cashWithCard(balance);
        type(cash, R.id.et_get_price, "1");
        cash.findViewById(R.id.bt_cash).performClick(); // a double tap, both before the answer
        cash.findViewById(R.id.bt_cash).performClick();
        waitForToast("提现申请已提交");
        settle();
        // Only one unit is deducted, so the second tap did not send a second request.
        assertEquals(before.subtract(BigDecimal.ONE).toPlainString(), user("1", "money"));
    }

    @Test
    public void addBankCard() throws Exception {
        CashActivity cash = cash(balance("4"));
        ChooseBankCardActivity choose = chooseCard(cash);
        click(choose, R.id.tv_add_bank_card);
        AddBankCardActivity add = forResult(choose, AddBankCardActivity.class);
        type(add, R.id.et_card_name, "赵老板");
        type(add, R.id.et_bank_card, "6999990000000000");
        click(add, R.id.bt_add_card);
        // An unrecognised card number is refused with a toast and no confirmation dialog.
        waitForToast("无法识别该银行卡，请换一张卡");

        type(add, R.id.et_bank_card, "6214831357924680"); // 16 digits: the last four are 4680
        click(add, R.id.bt_add_card);
        // A recognised number brings up a confirmation dialog showing the bank and the full
        // number.
        AlertDialog confirm = shownDialog(R.id.tv_10w);
        List<String> shown = texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("招商银行") && shown.contains("6214831357924680"));
        screenshot(add, "me-add-card");
        confirm.getWindow().findViewById(R.id.tv_10w).performClick();
        waitForToast("绑定银行卡成功");
        // Handing the result back to the card list makes it show the new card, masked down to its
        // last four digits.
        handBack(choose, add);
        waitForText(choose, "**** **** **** 4680");
        screenshot(choose, "me-cards-16");
        // The server stores the full number as the user's first card.
        assertEquals("6214831357924680", post("Api/users/getBindCard", "uid", "4").getJSONArray("data")
                .getJSONObject(0).getString("card_num"));
        pickFirstCard(cash, choose);
        // After picking, the withdrawal label has the form bank(last four).
        assertEquals("招商银行(4680)", textOf(cash, R.id.tv_bank_card));
        screenshot(cash, "me-cash-16");
    }

    @Test
    public void deleteBankCard() throws Exception {
        loggedInAs("3", "流量主");
        ChooseBankCardActivity choose = start(ChooseBankCardActivity.class, null);
        // uid 3 starts with one card ending in 4567.
        waitForText(choose, "**** **** **** 4567");
        screenshot(choose, "me-cards");
        ((ListView) choose.findViewById(R.id.lv_bank_card)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        // Deleting that card gives the success toast. The list then no longer shows its bank, and
        // the server holds no cards for uid 3.
        waitForToast("删除成功");
        settle();
        assertFalse(texts(choose.getWindow().getDecorView()).contains("中国工商银行"));
        assertEquals(0, post("Api/users/getBindCard", "uid", "3").getJSONArray("data").length());
    }

    @Test
    public void statementIsPaged() {
        ModifyActivity balance = balance("2");
        click(balance, R.id.bt_mingxi);
        DetailedActivity detailed = next(balance, DetailedActivity.class);
        RefreshListView list = (RefreshListView) detailed.findViewById(R.id.lv_detailed);
        // More than one child means rows are shown beyond the header alone.
        waitFor(() -> list.getChildCount() > 1);
        screenshot(detailed, "me-statement");
        List<String> rows = texts(list);
        assertTrue(rows.toString(), rows.contains("正在处理") && rows.contains("交易完成") && rows.contains("提现"));

        int rowCount = 0;
        // The earlier toast is cleared so a stale no-more toast cannot stop the loop before any
        // paging.
        ShadowToast.reset();
        // At most 20 pages are requested, and paging stops once the no-more toast appears.
        for (int page = 0; page < 20 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); page++) {
            rowCount = list.getAdapter().getCount();
            // The selection is set to the last adapter position, which counts the header and
            // footer. The idle callback after settle then asks for the next page.
            list.setSelection(rowCount - 1);
            settle();
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle();
        }
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertTrue(rowCount > 12); // ten rows a page, with the list's header and footer
        // The final attempt must add no rows.
        assertEquals(rowCount, list.getAdapter().getCount());
    }
}
