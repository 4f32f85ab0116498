/*
 * Drives an advertiser's orders through the app's screens against the server: releasing an order
 * from a finished one, listing sent orders by state, paying and the payment countdown, choosing
 * among the users who grabbed an order, tracking, the promotion link, confirming, and the release
 * form's checks. The row helpers rebuild each adapter row with getView and search its texts, so
 * they find rows whether or not the list has laid them out. openMyOrders, tab and openSent chain
 * from the 我 tab down to one order's status screen. The tests share server data and static lists
 * on the pagers and on MyAdapter; releaseForm empties MyAdapter's selected pictures before
 * building a form.
 */
package com.obtaria.gonghaotong.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.accountactivity.DetailedActivity;
import com.obtaria.gonghaotong.adapter.MyAdapter;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.pager.MyAcceptOrderPager;
import com.obtaria.gonghaotong.pager.MySendOrderPager;
import com.obtaria.gonghaotong.tools.PhotoUploadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advertiser's orders: release, pay, my sent orders, choose the accepter, track, link, confirm. */
public class AdvertiserOrderTest extends AppTestBase {

    /** The position of the list row showing all the texts (waits for it). */
    static int position(AdapterView<?> list, String... wanted) {
        // An array holds the result because the lambda cannot assign a local. It can stay -1 only
        // if waitFor fails, and that throws, so -1 is never returned.
        int[] found = {-1};
        waitFor(() -> {
            // The adapter may still be null while the list loads. The rows are rebuilt from the
            // adapter on each poll, so newly arrived data is seen.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Joining the row's texts keeps every wanted text matched within the same row: a
                // title and its state, for example, must both appear in one row.
                String all = String.join("|", texts(list.getAdapter().getView(i, null, list)));
                if (Arrays.stream(wanted).allMatch(all::contains)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the order block of the row showing the texts. */
    public static void tap(AdapterView<?> list, String... texts) {
        // The click goes to the row's ll_order_detail block. The tests rely on a freshly built row
        // carrying the listener that opens the order.
        list.getAdapter().getView(position(list, texts), null, list).findViewById(R.id.ll_order_detail).performClick();
    }

    /** 我 → 我的订单 as the given user (the controller lets the screen resume: it reloads its lists). */
    static ActivityController<PublicActivity> openMyOrders(String uid, String identity) {
        loggedInAs(uid, identity);
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_me);
        // The 我 page's views exist only after that page is built, so the link is waited for.
        waitFor(() -> main.findViewById(R.id.tv_my_order) != null);
        click(main, R.id.tv_my_order);
        return myOrders(main);
    }

    /** The 我的订单 screen the given one started. */
    static ActivityController<PublicActivity> myOrders(Activity from) {
        return run(from, PublicActivity.class);
    }

    /** Selects a tab of the order lists shown (pagers: their pages) and gives its list. */
    static ListView tab(Activity screen, List<BasePager> pagers, int index) {
        ((TabLayout) screen.findViewById(R.id.tl_tabs)).getTabAt(index).select();
        // Selecting a tab can start the page's load, and settle lets that load land before the
        // list is read.
        settle();
        // The list is looked up in the pager's own root view, not in the activity.
        return (ListView) pagers.get(index).mRootView.findViewById(R.id.lv_list);
    }

    static void pick(AdapterView<?> list, String text) {
        pickAt(list, position(list, text));
    }

    static void pickAt(AdapterView<?> list, int i) {
        // Waits until the adapter has row i.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        // Subtracting the first visible position turns the adapter index into a child index. Off
        // screen or before layout there is no such child, and a built view is clicked instead.
        View shown = list.getChildAt(i - list.getFirstVisiblePosition()); // the row on screen once laid out
        list.performItemClick(shown != null ? shown : list.getAdapter().getView(i, null, list), i, i);
        settle();
    }

    /** Lets the pictures arrive, then writes the screen to target/screens/NAME.png. */
    static void shot(Activity activity, String name) {
        settle();
        screenshot(activity, name);
    }

    /** A view of the dialog shown last (null while there is none). */
    static <T extends View> T inDialog(int id) {
        // The latest dialog is read on every call, so once a new dialog opens, the id is searched
        // in that one.
        return ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(id);
    }

    static String dialogText(int id) {
        TextView view = inDialog(id);
        // Returns an empty string when there is no dialog, so waitFor can poll before the dialog
        // exists.
        return view == null ? "" : view.getText().toString();
    }

    /** A picture in the phone's gallery, as the picker finds it. */
    private static void galleryPicture() throws Exception {
        // The picker lists the gallery only once this permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // An 80x60 PNG in the public Pictures folder gives the chooser exactly one picture to
        // list.
        FileOutputStream out = new FileOutputStream(new File(dir, "order.png"));
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Opens the picture chooser from the form, picks its first picture (or none) and comes back. */
    private static void choosePicture(ActivityController<OrderProcessingActivity> form, boolean one) throws Exception {
        galleryPicture();
        click(form.get(), R.id.ib_add_picture_default);
        ChoseHousePicture picker = next(form.get(), ChoseHousePicture.class);
        if (one) {
            pickAt(picker.findViewById(R.id.gv_pictures), 0);
            shot(picker, "release-picture");
        }
        click(picker, R.id.bt_done);
        // Running the form through pause and resume, as returning from the chooser does, lets it
        // take up the selection.
        form.pause().resume();
    }

    /** From a finished order on the 公众号 market to the release form (我也要发布订单). */
    private static ActivityController<OrderProcessingActivity> openReleaseForm() {
        loggedInAs("1", "广告主");
        MainActivity main = start(MainActivity.class, null);
        // The market list is looked up only after MainActivity has built it.
        waitFor(() -> main.findViewById(R.id.lv_recent_sheet) != null);
        tap(main.findViewById(R.id.lv_recent_sheet), "城市夜跑指南");
        OrderStatusActivity status = next(main, OrderStatusActivity.class);
        // The release button's label appears once the order's status has loaded.
        waitForText(status, "我也要发布订单");
        click(status, R.id.bt_release_order);
        // run keeps the controller, so the form can be paused and resumed around the chooser.
        return run(status, OrderProcessingActivity.class);
    }

    @Test
    public void releaseAnOrderFromAFinishedOne() throws Exception {
        ActivityController<OrderProcessingActivity> controller = openReleaseForm();
        OrderProcessingActivity form = controller.get();
        shot(form, "release-1");
        type(form, R.id.et_article_title, "夜跑装备推荐");
        type(form, R.id.et_article_content, "跑鞋、头灯和反光背心。");
        choosePicture(controller, true);

        click(form, R.id.ll_promotion_category);
        // Each step reads the latest dialog again, because each row click on the form opens a new
        // dialog.
        pick(inDialog(R.id.lv_promotion_list), "原创媒体");
        click(form, R.id.ll_fans_count);
        inDialog(R.id.tv_5w).performClick();
        click(form, R.id.ll_platform_require);
        pick(inDialog(R.id.lv_left_list), "微信公众号");
        pick(inDialog(R.id.lv_right_list), "微信公众号");
        click(form, R.id.ll_industry_require);
        ListView industries = inDialog(R.id.lv_industry_list);
        pick(industries, "教育");
        pick(industries, "餐饮美食");
        // The industry dialog takes several picks and commits them with tv_ok.
        inDialog(R.id.tv_ok).performClick();
        click(form, R.id.ll_area_require);
        pick(inDialog(R.id.lv_left_list), "广东");
        pick(inDialog(R.id.lv_right_list), "广州");
        click(form, R.id.rb_women);
        click(form, R.id.ll_promotion_date);
        // Accepting the date picker as it opens keeps its default date. The assert checks only the
        // yyyy-MM-dd shape, because the day varies.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(textOf(form, R.id.tv_promotion_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        type(form, R.id.et_name, "张先生");
        type(form, R.id.et_phone, "13800000001");
        shot(form, "release-2");

        click(form, R.id.bt_next);
        // After bt_next the form moves to its price step once the picture is uploaded, so that
        // step's order button is waited for.
        waitFor(() -> form.findViewById(R.id.bt_immediate_order) != null);
        waitForText(form, "撰写费用￥50");
        click(form, R.id.rb_money_499);
        click(form, R.id.cb_pay_article);
        // With the 499 option and the paid-article box, the total must read 350.
        assertEquals("350", textOf(form, R.id.tv_total_price));
        shot(form, "release-3");

        click(form, R.id.bt_immediate_order);
        waitForToast("下单成功");
        PaymentOrderActivity pay = next(form, PaymentOrderActivity.class);
        waitForText(pay, "夜跑装备推荐"); // lijiOrder answers for the user's unpaid orders only
        assertEquals("￥350", textOf(pay, R.id.tv_total_price));
        shot(pay, "release-4");
    }

    @Test
    public void mySentOrdersByState() {
        PublicActivity screen = openMyOrders("1", "广告主").get();
        // The tab pages come from the static list on MySendOrderPager.
        List<BasePager> tabs = MySendOrderPager.mPagerLists;
        ListView all = tab(screen, tabs, 0);
        // Tab 0 holds orders in every state, while tabs 1 to 3 each hold one state, as the rows
        // looked up below show.
        position(all, "老城区的十家小店", "订单未支付");
        position(all, "一个人的旅行清单", "已发布，正在等待对方抢单...");
        shot(screen, "sent-1");
        position(tab(screen, tabs, 1), "发型师教你选发型", "选择接单人成功，等待推广");
        shot(screen, "sent-2");
        position(tab(screen, tabs, 2), "保险配置思路", "对方已完成推广，请确认");
        shot(screen, "sent-3");
        ListView finished = tab(screen, tabs, 3);
        position(finished, "春季穿搭十个小技巧", "已确认，订单完成");
        shot(screen, "sent-4");

        tap(finished, "春季穿搭十个小技巧");
        Intent status = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        // A finished order opens its status screen with order_status "4".
        assertEquals("4", status.getStringExtra("order_status"));
        tap(all, "老城区的十家小店", "订单未支付");
        Intent pay = shadowOf(screen).getNextStartedActivity();
        // An unpaid row opens payment with its order number and total as extras.
        assertEquals("20240501001443", pay.getStringExtra("order_sn"));
        assertEquals("380", pay.getStringExtra("totalPrice"));
    }

    /** Waits until each page has put its list in place of the loading page. */
    private static void listsShown(List<? extends BasePager> pages) {
        for (BasePager page : pages) {
            // Each page is polled in turn, so the method returns only once every page shows its
            // list.
            waitFor(() -> page.mRootView.findViewById(R.id.lv_list) != null);
        }
    }

    @Test
    public void myOrderListsLeaveTheLoadingPageOnAReplyTheyCannotRead() throws Exception {
        PublicActivity screen = openMyOrders("1", "广告主").get();
        listsShown(MySendOrderPager.mPagerLists);
        // While every request gets a JSON list followed by a PHP warning, switching between the
        // accepted and sent lists must still replace each loading page with a list.
        try (Answering broken = new Answering(LIST_AND_WARNING)) {
            click(screen, R.id.rb_my_answer_sheet);
            listsShown(MyAcceptOrderPager.mPagerLists);
            click(screen, R.id.rb_my_order);
            listsShown(MySendOrderPager.mPagerLists);
        }
    }

    @Test
    public void payAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
        ActivityController<PublicActivity> orders = openMyOrders("1", "广告主");
        ListView all = tab(orders.get(), MySendOrderPager.mPagerLists, 0);
        tap(all, "老城区的十家小店", "订单未支付");
        PaymentOrderActivity pay = next(orders.get(), PaymentOrderActivity.class);
        waitForText(pay, "老城区的十家小店");
        assertEquals("￥380", textOf(pay, R.id.tv_total_price));
        assertTrue(textOf(pay, R.id.tv_retime), textOf(pay, R.id.tv_retime).startsWith("剩余 02:"));

        click(pay, R.id.rb_al_pay);
        // getNextStartedActivityForResult removes what it returns, so the loop ends on an empty
        // queue and bt_pay's start is the next one found.
        while (shadowOf(pay).getNextStartedActivityForResult() != null) {
            continue; // one queue of started activities for the whole app: empty it
        }
        click(pay, R.id.bt_pay);
        // peek leaves the intent in the queue for the get below.
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(pay).getNextStartedActivityForResult().intent;
        JSONObject charge = new JSONObject(started.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        // The charge must name alipay, chosen above, the order number, an amount of 38000 against
        // the 380 total shown, and an unpaid state.
        assertEquals("alipay 20240501001443 38000 false", charge.getString("channel") + " " + charge.getString("order_no")
                + " " + charge.getInt("amount") + " " + charge.getBoolean("paid"));
        PaymentActivity channel = start(PaymentActivity.class, started);
        // Hands back the payment screen's own result unchanged, which the app reports as a
        // cancellation.
        shadowOf(pay).receiveResult(started, shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        assertEquals("支付取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shot(pay, "pay-unpaid");
        // Resuming the order list reloads it, and the order must still be unpaid.
        orders.pause().resume();
        position(all, "老城区的十家小店", "订单未支付");

        // a paid answer comes only from here, as the payment channel would give it
        shadowOf(pay).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付成功", shadowOf(paid).getMessage().toString());
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payingAfterTheCountdownIsRefused() {
        loggedInAs("1", "广告主");
        Intent intent = new Intent().putExtra("order_sn", "20240501001443").putExtra("totalPrice", "380");
        PaymentOrderActivity pay = start(PaymentOrderActivity.class, intent);
        waitForText(pay, "老城区的十家小店");
        // Advancing the main looper's clock by four hours runs the countdown past the time it
        // showed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertEquals("订单已失效！", textOf(pay, R.id.tv_retime));
        click(pay, R.id.bt_pay);
        assertEquals("订单失效，请重新发布订单", ShadowToast.getTextOfLatestToast());
        settle();
        // A refused payment starts no payment channel.
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
    }

    /** A row of 我的发单 (tab 0..3) → its OrderStatusActivity, loaded. */
    private static OrderStatusActivity openSent(ActivityController<PublicActivity> orders, int tab, String... row) {
        ListView list = tab(orders.get(), MySendOrderPager.mPagerLists, tab);
        tap(list, row);
        OrderStatusActivity status = next(orders.get(), OrderStatusActivity.class);
        // Waits for the row's first text, the title, to show that the status screen has loaded.
        waitForText(status, row[0]);
        return status;
    }

    @Test
    public void chooseTheAccepterAmongTheGrabs() {
        ActivityController<PublicActivity> orders = openMyOrders("1", "广告主");
        // Tab 0 is used because this order is still waiting for grabs.
        OrderStatusActivity status = openSent(orders, 0, "原创深度：城市夜跑指南", "等待对方抢单");
        assertEquals("选择接单人", textOf(status, R.id.bt_release_order));
        click(status, R.id.bt_release_order);
        AcceptOrderListActivity choose = next(status, AcceptOrderListActivity.class);
        ListView grabs = choose.findViewById(R.id.lv_accept_order_list);
        position(grabs, "王推广", "平台ID：weibo_wangtg", "群发位置：头条");
        position(grabs, "李流量", "平台ID：weibo_lill", "群发位置：第3~8条");
        // Confirming with no row picked is refused on the device, with a toast and no request.
        click(choose, R.id.bt_ok);
        assertEquals("请选择接单人", ShadowToast.getTextOfLatestToast());

        pick(grabs, "李流量");
        shot(choose, "choose");
        click(choose, R.id.bt_ok);
        waitForToast("选择接单人成功");
        // Success opens 我的订单 again, where the order now sits on tab 1.
        PublicActivity after = myOrders(choose).get();
        position(tab(after, MySendOrderPager.mPagerLists, 1), "原创深度：城市夜跑指南", "选择接单人成功，等待推广");
    }

    @Test
    public void anOrderWithoutGrabsHasNobodyToChoose() {
        loggedInAs("1", "广告主");
        // The server has no grabs for order 32, so the screen only shows a toast.
        start(AcceptOrderListActivity.class, new Intent().putExtra("order_id", "32"));
        waitForToast("您的订单暂时没有抢单人");
    }

    @Test
    public void trackAFinishedOrder() {
        OrderStatusActivity status = openSent(openMyOrders("1", "广告主"), 3, "春季穿搭十个小技巧");
        assertEquals("￥500", textOf(status, R.id.tv_order_amount));
        List<String> shown = texts(status.findViewById(R.id.underline_layout));
        // Only entries 0, 2, 4, 6 and 8 of the timeline's texts are compared; the odd entries go
        // unchecked.
        assertEquals(Arrays.asList("张广告 已发布订单", "1人已抢单", "已选择王推广 推广", "王推广 已完成推广", "订单完成，已完成推广"),
                Arrays.asList(shown.get(0), shown.get(2), shown.get(4), shown.get(6), shown.get(8)));
        // The click count varies, so only its all-digits form is checked.
        assertTrue(textOf(status, R.id.tv_article_click_count).matches("\\d+"));
        assertEquals("59", textOf(status, R.id.tv_fans_add_count));
        ImageView picture = status.findViewById(R.id.iv_order_pic);
        // The picture loads asynchronously, and a set drawable means it has arrived.
        waitFor(() -> picture.getDrawable() != null);
        shot(status, "track");
    }

    @Test
    public void seeThePromotionLink() {
        OrderStatusActivity status = openSent(openMyOrders("1", "广告主"), 2, "保险配置思路");
        assertEquals("查看推广效果", textOf(status, R.id.bt_status_2));
        click(status, R.id.bt_status_2);
        // The link shows in a dialog once it has been fetched.
        waitFor(() -> "https://mp.weixin.qq.com/s/seed36".equals(dialogText(R.id.tv_url)));
        shot(status, "link-status");
    }

    /** The accepter's balance as the personal screen shows it. */
    private static String balanceOf(String uid) {
        loggedInAs(uid, "流量主");
        PersonalInformationActivity me = start(PersonalInformationActivity.class, null);
        // The balance field stays empty until the balance reply lands.
        waitFor(() -> !textOf(me, R.id.tv_account_balance).isEmpty());
        return textOf(me, R.id.tv_account_balance);
    }

    @Test
    public void confirmPaysTheAccepterOnce() {
        BigDecimal before = new BigDecimal(balanceOf("2"));
        ActivityController<PublicActivity> orders = openMyOrders("1", "广告主");
        OrderStatusActivity status = openSent(orders, 2, "夏日冰品大测评");
        // A second status screen for the same order, opened before the confirm, keeps the state it
        // loaded, so it can send a repeated confirm.
        OrderStatusActivity stale = openSent(orders, 2, "夏日冰品大测评");
        assertEquals("确认订单", textOf(status, R.id.bt_status_1));
        click(status, R.id.bt_status_1);
        waitForToast("确认订单完成~");
        assertTrue(status.isFinishing());
        click(stale, R.id.bt_status_1);
        // The server refuses the second confirm, so the accepter is paid only once.
        waitForToast("该订单不在待确认状态");
        orders.pause().resume();
        position(tab(orders.get(), MySendOrderPager.mPagerLists, 3), "夏日冰品大测评", "已确认，订单完成");

        // BigDecimal keeps the decimal text exact: 1000.00 plus 300 gives "1300.00", which must
        // match the text shown.
        assertEquals(before.add(new BigDecimal("300")).toPlainString(), balanceOf("2"));
        DetailedActivity statement = start(DetailedActivity.class, null);
        // The income row must be found at position 1 of the statement.
        assertEquals(0, position(statement.findViewById(R.id.lv_detailed), "推广收入", "+300.00", "交易完成") - 1);
    }

    /** A new release form with its category, fans count and platform chosen. */
    private static ActivityController<OrderProcessingActivity> releaseForm() {
        // The selected pictures are static on MyAdapter and outlive each test, so they are cleared
        // to give a fresh form.
        MyAdapter.mSelectedImage.clear();
        loggedInAs("1", "广告主");
        ActivityController<OrderProcessingActivity> controller =
                Robolectric.buildActivity(OrderProcessingActivity.class, new Intent().putExtra("flag", 0)).setup();
        OrderProcessingActivity form = controller.get();
        click(form, R.id.ll_promotion_category);
        pick(inDialog(R.id.lv_promotion_list), "教育培训");
        click(form, R.id.ll_fans_count);
        inDialog(R.id.tv_1w).performClick();
        click(form, R.id.ll_platform_require);
        pick(inDialog(R.id.lv_left_list), "新浪微博");
        pick(inDialog(R.id.lv_right_list), "新浪微博");
        return controller;
    }

    @Test
    public void releaseNeedsTitleContentAndAPicture() throws Exception {
        ActivityController<OrderProcessingActivity> controller = releaseForm();
        OrderProcessingActivity form = controller.get();
        type(form, R.id.et_article_content, "内容");
        // Content without a title is refused; the next check refuses a title without content.
        click(form, R.id.bt_next);
        assertEquals("必选项不能为空。", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_article_title, "标题");
        type(form, R.id.et_article_content, "");
        click(form, R.id.bt_next);
        assertEquals("必选项不能为空。", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_article_content, "内容");
        click(form, R.id.bt_next);
        assertEquals("必须上传1张图片。", ShadowToast.getTextOfLatestToast());

        // a picture chosen, then none: the list the form took is emptied by the chooser
        choosePicture(controller, true);
        choosePicture(controller, false);
        click(form, R.id.bt_next);
        assertEquals("必须上传1张图片。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pricesThatDidNotArriveCannotBeChosen() throws Exception {
        ActivityController<OrderProcessingActivity> controller = releaseForm();
        OrderProcessingActivity form = controller.get();
        type(form, R.id.et_article_title, "标题");
        type(form, R.id.et_article_content, "内容");
        choosePicture(controller, true);
        // performClick rather than click, so the looper does not run yet and the upload's answer
        // waits until the server is paused.
        form.findViewById(R.id.bt_next).performClick();
        long end = System.currentTimeMillis() + 30000; // the picture is up; its answer waits for the main looper
        // Waits in real time because the upload runs on another thread; its finished message then
        // sits queued on the main looper.
        while (!form.mPicHandler.hasMessages(PhotoUploadTask.UPLOAD_FINISH) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        backend.BackendServer server = server();
        server.pause(); // the prices asked for next find no server
        try {
            // Running the looper now delivers the upload. The price step appears, and its price
            // request fails.
            waitFor(() -> form.findViewById(R.id.bt_immediate_order) != null);
            settle();
            click(form, R.id.rb_money_499);
            click(form, R.id.cb_pay_article);
        } finally {
            // Resumed in finally, so later tests still reach the server.
            server.resume();
        }
        assertEquals("获取网络数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // With no prices arrived, the 299 option stays checked and the article box stays off.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_money_299)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.cb_pay_article)).isChecked());
    }
}
