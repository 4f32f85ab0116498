/*
 * Drives the app's chat entry points under Robolectric against the test backend, logging in as the
 * seeded users and checking which chat screen opens. The helper chatOpenedFrom takes the intent a
 * screen last fired, resolves it through the package manager to ChatActivity, starts it, backs
 * out, and returns the title; each test compares that title with the expected chat id. The last
 * test pauses the backend so a pager load fails, then resumes it and retries from the error page.
 */
package com.obtaria.gonghaotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.MyFansPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat through the RongIM stand-in: private chats from a market row and an order, the message list and 我的粉丝. */
public class ChatTest extends AppTestBase {

    /** The seed users' names and chat ids (their mobiles). */
    private static final Map<String, String> CHAT_ID = new HashMap<String, String>();

    static {
        // The chat title shows the chat id, so a publisher name read from a market row is mapped
        // through this table to the expected title; a name missing here gives null and fails the
        // comparison.
        CHAT_ID.put("张广告", "13800000001");
        CHAT_ID.put("李流量", "13800000002");
        CHAT_ID.put("王推广", "13800000003");
        CHAT_ID.put("赵老板", "13800000004");
    }

    /** Opens the chat screen that the activity's last started intent resolves to, and returns its title. */
    private static String chatOpenedFrom(Activity from) {
        // Taking the next started intent consumes it, so each call checks only the most recent
        // launch from that screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Resolving the VIEW intent through the package manager proves ChatActivity's intent
        // filter matches the intent's data, rather than the caller naming the class directly.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent.getData(), resolved);
        assertEquals(ChatActivity.class.getName(), resolved.activityInfo.name);
        ChatActivity chat = start(ChatActivity.class, intent);
        // The title is read after backing out, which also checks the back button finishes the chat
        // screen.
        click(chat, R.id.btn_back);
        assertEquals(true, chat.isFinishing());
        return textOf(chat, R.id.tv_title);
    }

    @Test
    public void marketRowChatOpensChatWithTheRowsPublisher() {
        for (String identity : new String[]{"流量主", "广告主"}) {
            // User 2 is the flow host and user 1 the advertiser; each one sees a different heading
            // on the home list.
            loggedInAs(identity.equals("流量主") ? "2" : "1", identity);
            MainActivity main = start(MainActivity.class, null);
            waitForText(main, identity.equals("流量主") ? "最新可接订单" : "最新完成订单");
            // The first entry of the static pager list hosts the recent-orders list.
            final ListView list = (ListView) MainActivity.mPagerList.get(0).mRootView.findViewById(R.id.lv_recent_sheet);
            // Rows arrive asynchronously, so the first row is read only once the list has
            // children.
            waitFor(() -> list.getChildCount() > 0);
            View row = list.getChildAt(0);
            String publisher = ((TextView) row.findViewById(R.id.tv_order_name)).getText().toString();
            row.findViewById(R.id.ll_fans_chat).performClick();
            assertEquals(identity + " row of " + publisher, CHAT_ID.get(publisher), chatOpenedFrom(main));
        }
    }

    @Test
    public void orderStatusContactsTheAccepterOrThePublisher() {
        // Order 34: published by 张广告 (user 1), 李流量 (user 2) chosen to promote it.
        loggedInAs("1", "广告主");
        OrderStatusActivity publisher = start(OrderStatusActivity.class, new Intent()
                .putExtra("order_id", "34").putExtra("order_status", "2").putExtra("attribute", 1));
        waitForText(publisher, "联系接单人");
        click(publisher, R.id.bt_release_order);
        // On the publisher side the release button contacts the accepter, user 2.
        assertEquals("13800000002", chatOpenedFrom(publisher));

        loggedInAs("2", "流量主");
        OrderStatusActivity accepter = start(OrderStatusActivity.class, new Intent()
                .putExtra("order_id", "34").putExtra("order_status", "2").putExtra("attribute", 2));
        waitForText(accepter, "马上去推广");
        // For the accepter that button is hidden, and the second status button contacts the
        // publisher instead.
        assertEquals(View.GONE, accepter.findViewById(R.id.bt_release_order).getVisibility());
        click(accepter, R.id.bt_status_2);
        assertEquals("13800000001", chatOpenedFrom(accepter));
    }

    @Test
    public void meMessagesOpensTheMessageList() {
        loggedInAs("2", "流量主");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_me);
        waitForText(main, "李流量");
        click(main, R.id.tv_message_list);
        assertEquals("消息", chatOpenedFrom(main));
    }

    @Test
    public void myFansShowsTheErrorPageWhenItsLoadFails() throws Exception {
        loggedInAs("2", "流量主");
        MyFansPager fans = new MyFansPager(start(MainActivity.class, null)); // no tab hosts it yet
        backend.BackendServer server = server();
        // While paused, the load cannot succeed and the pager shows its error page with a retry
        // button; the finally block resumes the backend so later steps and tests are unaffected.
        server.pause();
        try {
            fans.initView();
            waitFor(() -> fans.mRootView.findViewById(R.id.page_bt) != null);
        } finally {
            server.resume();
        }
        // Retrying after resume reloads, and the fans list replacing the error page shows that the
        // reload succeeded.
        fans.mRootView.findViewById(R.id.page_bt).performClick();
        waitFor(() -> fans.mRootView.findViewById(R.id.lv_my_fans_chat) != null);
    }
}
