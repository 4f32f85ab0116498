/*
 * Walks the flow host's order lifecycle through the UI as user 2, with the advertiser, user 1,
 * checking the other side. openAccept goes from a home-list row through the order detail to the
 * accept screen; openMyAccepted opens the accepted-orders tabs, whose pagers are read from a
 * static list. Tests pick dates, platform and slot, then assert toasts, started activities and
 * list rows. Some tests pause the backend to force failures and always resume it in a finally
 * block.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.pager.MyAcceptOrderPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.obtaria.gonghaotong.activity.AdvertiserOrderTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flow host's orders: accept an order, the agreement, my accepted orders, submit the link. */
public class FlowHostOrderTest extends AppTestBase {

    /** 最新可接订单 row → 订单详情 → 接单, as user 2 (李流量). */
    private static ConfirmOrderActivity openAccept(String title) {
        loggedInAs("2", "流量主");
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.lv_recent_sheet) != null);
        tap(main.findViewById(R.id.lv_recent_sheet), title);
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        waitForText(detail, title);
        shot(detail, "accept-detail");
        click(detail, R.id.bt_receive_order);
        ConfirmOrderActivity confirm = next(detail, ConfirmOrderActivity.class);
        // The accept screen starts only after its platform list shows the account row, so callers
        // can pick it at once.
        position(confirm.findViewById(R.id.mlv_choose_platform), "gh_lilianliang");
        // The platform icon loads asynchronously; waiting for its drawable keeps the capture and
        // later steps from racing the image load.
        waitFor(() -> ((ImageView) confirm.findViewById(R.id.civ_platform_icon)).getDrawable() != null);
        shot(confirm, "accept-open");
        return confirm;
    }

    private static String day(GridView days, int i) {
        // Builds a fresh cell for position i from the adapter, so a test can recover the date
        // label it picked without hard-coding calendar dates.
        return ((TextView) days.getAdapter().getView(i, null, days).findViewById(R.id.tv_day)).getText().toString();
    }

    @Test
    public void acceptAnOpenOrder() {
        ConfirmOrderActivity confirm = openAccept("雅思口语提分方法");
        assertEquals("金额：1080", textOf(confirm, R.id.tv_total_price));
        pick(confirm.findViewById(R.id.mlv_choose_platform), "gh_lilianliang");
        // The second push slot, which later appears as 第二条 in the advertiser's candidate list.
        click(confirm, R.id.rb_second_item);
        GridView days = confirm.findViewById(R.id.gv_select_date);
        // Two dates are picked; the advertiser's row shows them comma-joined in this order, as
        // built from day(days, 1) and day(days, 2).
        pickAt(days, 1);
        pickAt(days, 2);
        click(confirm, R.id.cb_protocol);
        shot(confirm, "accept-confirm");
        click(confirm, R.id.bt_confirm_order);
        waitForToast("抢单成功");
        // Choosing an option in the follow-up dialog sends the user back to MainActivity.
        inDialog(R.id.tv_10w).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        loggedInAs("1", "广告主");
        // Switching to the publisher, the candidate list for order 24 must show this accept with
        // its slot, both dates and platform id.
        AcceptOrderListActivity choose = start(AcceptOrderListActivity.class, new Intent().putExtra("order_id", "24"));
        position(choose.findViewById(R.id.lv_accept_order_list), "李流量", "群发位置：第二条",
                "群发日期：" + day(days, 1) + "," + day(days, 2), "平台ID：gh_lilianliang");
    }

    @Test
    public void readThePromotionAgreement() {
        ConfirmOrderActivity confirm = openAccept("电影节观影攻略");
        click(confirm, R.id.tv_tui_guang_protocol);
        // The agreement text loads into the dialog asynchronously, so the test waits for its
        // prefix before checking the title.
        waitFor(() -> dialogText(R.id.tv_protocol_desc).startsWith("推广协议"));
        assertEquals("推广协议", dialogText(R.id.tv_dialog_title));
    }

    @Test
    public void acceptNeedsADateAnApprovedAccountAndOneGrabEach() {
        loggedInAs("2", "流量主");
        Intent intent = new Intent().putExtra("order_id", "25").putExtra("order_amount", "100")
                .putExtra("typeid", "1").putExtra("fid", "1");
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class, intent);
        // Validation runs in a fixed order (date, then platform, then agreement), and the toast is
        // read straight away, so each check happens before any request.
        click(confirm, R.id.bt_confirm_order);
        assertEquals("请选择群发日期", ShadowToast.getTextOfLatestToast());
        pickAt(confirm.findViewById(R.id.gv_select_date), 0);
        click(confirm, R.id.bt_confirm_order);
        assertEquals("请选择推广平台", ShadowToast.getTextOfLatestToast());
        pick(confirm.findViewById(R.id.mlv_choose_platform), "gh_lilianliang");
        click(confirm, R.id.bt_confirm_order);
        assertEquals("请先认真阅读并同意推广协议", ShadowToast.getTextOfLatestToast());

        // 虎牙: user 2's account there is still 审核中
        intent.putExtra("order_id", "33").putExtra("typeid", "3").putExtra("fid", "4");
        ConfirmOrderActivity huya = start(ConfirmOrderActivity.class, intent);
        // With no approved account on that platform, the empty-platform notice is shown instead of
        // a choice.
        waitFor(() -> huya.findViewById(R.id.tv_platform_null).getVisibility() == View.VISIBLE);

        // order 22 was grabbed by user 2 already
        intent.putExtra("order_id", "22").putExtra("typeid", "1").putExtra("fid", "1");
        ConfirmOrderActivity again = start(ConfirmOrderActivity.class, intent);
        pick(again.findViewById(R.id.mlv_choose_platform), "gh_lilianliang");
        pickAt(again.findViewById(R.id.gv_select_date), 0);
        click(again, R.id.cb_protocol);
        click(again, R.id.bt_confirm_order);
        // Local checks pass here, so this refusal comes from the backend's reply.
        waitForToast("您已抢过该订单");
    }

    @Test
    public void receiveWaitsForTheOrderDetail() throws Exception {
        loggedInAs("2", "流量主");
        backend.BackendServer server = server();
        server.pause(); // the detail never arrives
        try {
            OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "25"));
            // Settling lets the failed detail request finish before the tap, so the button acts
            // with no detail loaded.
            settle();
            click(detail, R.id.bt_receive_order);
            assertEquals("获取网络数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
            // Nothing is started when the detail is missing.
            assertNull(shadowOf(detail).getNextStartedActivity());
        } finally {
            server.resume();
        }
    }

    /** 我 → 我的订单 → 我的接单, as user 2. */
    private static ActivityController<PublicActivity> openMyAccepted() {
        // Shared helper, static-imported from AdvertiserOrderTest.
        ActivityController<PublicActivity> orders = openMyOrders("2", "流量主");
        click(orders.get(), R.id.rb_my_answer_sheet);
        shot(orders.get(), "accepted");
        return orders;
    }

    @Test
    public void myAcceptedOrdersByState() {
        PublicActivity screen = openMyAccepted().get();
        // Tabs 0 to 3 hold all orders, accepted, promoted and confirmed, each with its own status
        // label.
        List<BasePager> tabs = MyAcceptOrderPager.mPagerLists;
        ListView all = tab(screen, tabs, 0);
        position(all, "一个人的旅行清单", "已抢单，对方正在筛选中...");
        position(tab(screen, tabs, 1), "发型师教你选发型", "已接单，待推广");
        position(tab(screen, tabs, 2), "保险配置思路", "已推广，待确认");
        position(tab(screen, tabs, 3), "原创深度：城市夜跑指南", "已确认，订单完成");
        shot(screen, "accepted-4");

        tap(all, "一个人的旅行清单");
        OrderStatusActivity status = next(screen, OrderStatusActivity.class);
        waitForText(status, "等待对方筛选");
        // While the publisher is still choosing, the status screen disables its action button.
        assertFalse(status.findViewById(R.id.bt_release_order).isEnabled());
    }

    @Test
    public void submitThePromotionLink() {
        PublicActivity screen = openMyAccepted().get();
        List<BasePager> tabs = MyAcceptOrderPager.mPagerLists;
        tap(tab(screen, tabs, 1), "儿童安全座椅怎么选");
        OrderStatusActivity status = next(screen, OrderStatusActivity.class);
        waitForText(status, "已完成推广");
        click(status, R.id.bt_status_1);
        // Confirming with the link field still empty must leave the status screen open.
        inDialog(R.id.bt_add_group_ok).performClick();
        settle();
        assertFalse("an empty link is refused", status.isFinishing());

        String link = "https://www.douyu.com/8801/replay";
        TextView field = inDialog(R.id.et_group_name);
        field.setText(link);
        shot(status, "submit-status");
        inDialog(R.id.bt_add_group_ok).performClick();
        // A non-empty link is accepted; the screen then finishes, and the order moves to the
        // promoted tab.
        waitForToast("完成推广成功~");
        assertTrue(status.isFinishing());
        position(tab(screen, tabs, 2), "儿童安全座椅怎么选", "已推广，待确认");

        loggedInAs("1", "广告主");
        // As publisher, order 35 in status 3 opens the promotion-effect view, and its dialog must
        // show the exact link submitted above.
        OrderStatusActivity own = start(OrderStatusActivity.class, new Intent().putExtra("order_id", "35")
                .putExtra("order_status", "3").putExtra("attribute", 1));
        waitForText(own, "查看推广效果");
        click(own, R.id.bt_status_2);
        waitFor(() -> link.equals(dialogText(R.id.tv_url)));
    }
}
