/*
 * These tests drive the order markets of tabs 0 to 2 through the UI, along with the category
 * screen, the more-orders list and an order's detail, and compare what the advertiser (uid "1")
 * and the traffic owner (uid "2") see. The helpers read row titles by building each row from the
 * list's own adapter, wait for a list to fill, and reach CategoryDetailActivity's private pager
 * list by reflection. They drive RefreshListView's pull-to-refresh with synthetic touch events and
 * its load-more with a direct idle-scroll callback. Two tests pin down ordering: a recycled live
 * row must not show an earlier order's accounts, and a category load finished on a background pool
 * must not change the rows until the main looper runs.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ArticleDetailActivity;
import com.obtaria.gonghaotong.activity.CategoryDetailActivity;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.activity.MoreOrderActivity;
import com.obtaria.gonghaotong.activity.OrderDetailActivity;
import com.obtaria.gonghaotong.model.ADHostData;
import com.obtaria.gonghaotong.model.ADHostMoreData;
import com.obtaria.gonghaotong.model.FlowHostData;
import com.obtaria.gonghaotong.model.FlowHostMoreData;
import com.obtaria.gonghaotong.view.RefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obtaria.gonghaotong.activity.AdvertiserOrderTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order markets (tabs 0-2), category lists, more orders and an order's detail. */
public class MarketTest extends AppTestBase {

    /** The list's own adapter, without the header's wrapper. */
    private static ListAdapter rows(ListView list) {
        // Once a header or footer is added, getAdapter returns a HeaderViewListAdapter whose
        // positions count the header. Unwrapping it makes position 0 the first order for titles()
        // and getItem().
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** Titles of the rows the list's adapter shows, in order. */
    private static List<String> titles(ListView list) {
        ListAdapter adapter = rows(list);
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list. Passing a null convertView builds a fresh row for
        // every position, so the rows currently on screen are left untouched.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_article_title)).getText().toString());
        }
        return out;
    }

    /** The list of the shown page once it holds rows. */
    private static ListView listOf(final View root, final int id) {
        // The id is looked up again on every check because the page may not be inflated yet. A
        // list with no titles counts as not ready.
        waitFor(() -> root.findViewById(id) != null && !titles((ListView) root.findViewById(id)).isEmpty());
        return (ListView) root.findViewById(id);
    }

    private static ListView homeList(MainActivity main) {
        // Searching under the main content frame finds the list of whichever pager is attached at
        // the moment.
        return listOf(main.findViewById(R.id.fl_main_content), R.id.lv_recent_sheet);
    }

    /** The page of a category tab (the pagers are the activity's own, in tab order). */
    @SuppressWarnings("unchecked")
    private static View page(CategoryDetailActivity activity, int position) throws Exception {
        // mPagerList is a private field of the activity, so it is read by reflection. The position
        // matches the tab index.
        Field pagers = CategoryDetailActivity.class.getDeclaredField("mPagerList");
        pagers.setAccessible(true);
        return ((List<BasePager>) pagers.get(activity)).get(position).mRootView;
    }

    /**
     * The login comes before start, so the new MainActivity is created under that uid and
     * identity.
     */
    private static MainActivity market(String uid, String identity) {
        loggedInAs(uid, identity);
        return start(MainActivity.class, null);
    }

    /** Pulls the list down past its header and lets go; waits until the reload is done. */
    private static void pullToRefresh(final RefreshListView list) {
        // DOWN at y=100 followed by MOVE to y=900 is an 800 pixel pull, which is meant to go well
        // past the header. The events carry a down time and event time of 0.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 900, 0));
        // This is checked straight after ACTION_UP, without waiting, so the list must enter its
        // refreshing text as soon as the finger is released.
        assertTrue(texts(list).contains("正在刷新..."));
        // The header's return to its pull text marks the end of the reload, whether it succeeded
        // or failed.
        waitFor(() -> texts(list).contains("下拉刷新"));
    }

    /** Scrolls the list to its last row, where it asks for the next page. */
    private static void scrollToEnd(Activity activity, RefreshListView list) {
        // getCount includes the header and footer views, so count - 1 is the last adapter
        // position.
        list.setSelection(list.getCount() - 1);
        // The layout pass runs before the idle callback, so the list's visible range already
        // reflects the new selection when the callback arrives.
        layout(activity);
        // The scroll listener is called directly instead of simulating a fling.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * These are the finished public-account orders. They must all appear in uid 1's more list, and
     * none may appear in uid 2's list of open orders.
     */
    private static final List<String> FINISHED_GZ = Arrays.asList("原创深度：城市夜跑指南", "春季穿搭十个小技巧",
            "周末探店：隐藏的川菜馆", "考研英语复习规划", "新手妈妈的待产包", "新能源车冬季续航实测", "年轻人的第一份理财计划");

    @Test
    public void marketTabsShowWhatEachIdentityTrades() {
        MainActivity main = market("1", "广告主");
        int[] tabs = {R.id.rb_home, R.id.rb_weibo, R.id.rb_live};
        String[] names = {"公众号", "微博号", "直播号"};
        String[] latest = {"年轻人的第一份理财计划", "基金定投入门", "信用卡免息期用法"};
        for (int i = 0; i < 3; i++) {
            click(main, tabs[i]);
            ListView list = homeList(main);
            screenshot(main, "market-ad-" + i);
            assertEquals(names[i], textOf(main, R.id.tv_title));
            // Three banner children are expected on each of the three market tabs.
            assertEquals(3, ((ViewGroup) main.findViewById(R.id.banner)).getChildCount());
            assertEquals("新发布了一条订单", textOf(main, R.id.tv_marquee_content));
            // The second marquee line must end in a click count made only of digits.
            assertTrue(textOf(main, R.id.tv_marquee_content1).matches("完成推广，文章获得\\d+次点击"));
            assertFalse(textOf(main, R.id.tv_marquee_name1).isEmpty());
            // The advertiser sees eight category cells, and the last of them (position 7) is the
            // one that opens the category screen at its first tab further down.
            assertEquals(8, ((GridView) main.findViewById(R.id.gv_category)).getCount());
            assertEquals("最新完成订单", textOf(main, R.id.tv_home_list_head_title));
            assertEquals("更多完成订单>>", textOf(main, R.id.tv_more));
            assertTrue(titles(list).contains(latest[i]));
        }
        assertFalse(titles(homeList(main)).contains("职场Excel速成课")); // open, not finished

        // Logging in again as uid "2" starts a fresh MainActivity on its first tab, showing open
        // orders instead of finished ones.
        main = market("2", "流量主");
        List<String> open = titles(homeList(main));
        screenshot(main, "market-flow-0");
        assertEquals(View.GONE, main.findViewById(R.id.gv_category).getVisibility());
        assertEquals("最新可接订单", textOf(main, R.id.tv_home_list_head_title));
        assertEquals("更多高价订单>>", textOf(main, R.id.tv_more));
        assertTrue(open.contains("雅思口语提分方法"));
        // No finished order and neither of the two other listed titles may appear among uid 2's
        // open orders.
        for (String title : open) {
            assertFalse(title, FINISHED_GZ.contains(title) || title.equals("发型师教你选发型") || title.equals("老城区的十家小店"));
        }

        // 直播号 rows carry the publisher's approved live platforms (getBindAccount)
        click(main, R.id.rb_live);
        final ListView live = homeList(main);
        // The layout pass gives the list laid-out children, so getChildAt(0) has a row to read.
        layout(main);
        // The first row's platform names appear only once its account lookup has answered, so this
        // waits for either of the two names.
        waitFor(() -> texts(live.getChildAt(0)).contains("映客直播") || texts(live.getChildAt(0)).contains("斗鱼直播"));
        screenshot(main, "market-flow-2");
    }

    private static final List<String> LIVE = Arrays.asList("斗鱼直播", "虎牙直播", "映客直播");

    /**
     * Binds a row to the list's first order and, before that order's accounts are back, to its
     * second, whose publisher has bound none, as a recycled row is: once the replies are in, the row
     * shows no account.
     */
    private static void recycleBeforeTheAccountsAreBack(ListView list) {
        ListAdapter adapter = rows(list);
        // The row is first bound to order 0, which starts its account lookup. The same view is
        // then passed back as convertView for order 1, as the list does when it recycles a row.
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        // A separate fresh row for order 0 gives something to wait on: it shows the platforms once
        // order 0's reply is in.
        View first = adapter.getView(0, null, list);
        waitFor(() -> !Collections.disjoint(texts(first), LIVE));
        settle();
        // By then order 0's reply has arrived, yet the recycled row now belongs to order 1, whose
        // publisher has no accounts, so it must show none of the three platforms.
        assertTrue(texts(row).toString(), Collections.disjoint(texts(row), LIVE));
    }

    /** The 直播号 tab's list and its 更多 list, as the user sees them. */
    private static List<ListView> liveLists(String uid, String identity) {
        MainActivity main = market(uid, identity);
        click(main, R.id.rb_live);
        ListView home = homeList(main);
        click(main, R.id.tv_more);
        // The more list is looked up on the started MoreOrderActivity's decor view and returned
        // after the home list.
        return Arrays.asList(home, listOf(next(main, MoreOrderActivity.class).getWindow().getDecorView(), R.id.rlv_more_order));
    }

    @Test
    public void aRecycledLiveRowShowsOnlyItsOwnOrdersAccounts() throws Exception {
        // A freshly created user has bound no accounts. Its id is returned and then set as the
        // publisher of each list's second item.
        String none = newUser("13977770021");
        List<ListView> ad = liveLists("1", "广告主");
        ((ADHostData.ADOrderList) rows(ad.get(0)).getItem(1)).setFdid(none);
        ((ADHostMoreData.ADMoreList) rows(ad.get(1)).getItem(1)).setFdid(none);
        // The same repointing is done for uid 2's home and more lists, whose items are different
        // model types.
        List<ListView> flow = liveLists("2", "流量主");
        ((FlowHostData.FlowOrderList) rows(flow.get(0)).getItem(1)).setFdid(none);
        ((FlowHostMoreData.FlowMoreList) rows(flow.get(1)).getItem(1)).setFdid(none);
        // The check runs on all four lists: home and more, for each of the two identities.
        for (ListView list : Arrays.asList(ad.get(0), ad.get(1), flow.get(0), flow.get(1))) {
            recycleBeforeTheAccountsAreBack(list);
        }
    }

    @Test
    public void bannerOpensItsOrder() {
        MainActivity main = market("1", "广告主");
        homeList(main);
        ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0).performClick();
        // For the advertiser, the first banner child opens order "22".
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        assertEquals("22", detail.getIntent().getStringExtra("order_id"));
        waitForText(detail, "一个人的旅行清单");
        // The receive button is hidden for the advertiser, unlike the traffic owner's detail in
        // openOrderDetailAndItsArticle.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_receive_order).getVisibility());
        screenshot(detail, "banner-order");
    }

    @Test
    public void categoryGridOpensItsTabThatRefreshesAndLoadsMore() throws Exception {
        MainActivity main = market("1", "广告主");
        click(main, R.id.rb_weibo);
        homeList(main);
        GridView grid = (GridView) main.findViewById(R.id.gv_category);
        // The click passes a null view with position 7 and id 7. The screen it opens starts on
        // page 0, the tab with every category.
        grid.performItemClick(null, 7, 7);
        CategoryDetailActivity all = next(main, CategoryDetailActivity.class);
        ViewPager pages = (ViewPager) all.findViewById(R.id.vp_category_detail);
        assertEquals(0, pages.getCurrentItem());
        RefreshListView list = (RefreshListView) listOf(page(all, 0), R.id.lv_list);
        // The row count is taken once here and compared after both the refresh and the load-more.
        int rows = titles(list).size();
        assertTrue(rows >= 7 && titles(list).contains("基金定投入门") && titles(list).contains("护肤品成分怎么看"));
        screenshot(all, "category-all");

        pullToRefresh(list);
        // An unchanged count after the refresh means a reload replaces the rows rather than
        // appending them.
        assertEquals(rows, titles(list).size());
        scrollToEnd(all, list);
        settle();
        // Reaching the end adds no rows, because this list has no second page.
        assertEquals(rows, titles(list).size());

        // another tab: its own category only
        ((TabLayout) all.findViewById(R.id.tl_tabs)).getTabAt(2).select();
        settle();
        // Tab 2 holds only its own category's single order, and the title bar follows the selected
        // tab.
        assertEquals(Arrays.asList("护肤品成分怎么看"), titles(listOf(page(all, 2), R.id.lv_list)));
        assertEquals("服饰美容", textOf(all, R.id.tv_title));

        // Grid position 2 opens this screen on page 3, whereas position 7 opened it on page 0.
        grid.performItemClick(null, 2, 2);
        CategoryDetailActivity food = next(main, CategoryDetailActivity.class);
        pages = (ViewPager) food.findViewById(R.id.vp_category_detail);
        assertEquals(3, pages.getCurrentItem());
        assertEquals("美食娱乐", textOf(food, R.id.tv_title));
        List<String> food3 = titles(listOf(page(food, 3), R.id.lv_list));
        // The food tab contains its own order and not an order from another category.
        assertTrue(food3.contains("新开业的密室逃脱") && !food3.contains("基金定投入门"));
        screenshot(food, "category-food");
    }

    /** A second page of one order, as the server answers a category list. */
    private static final String PAGE_2 = "{\"retcode\":2000,\"msg\":\"获取成功\",\"data\":[{\"fdid\":\"1\","
            + "\"order_id\":\"99\",\"real_name\":\"张广告\",\"title\":\"第二页的订单\",\"order_pic\":\"\","
            + "\"order_amount\":\"100\",\"hint\":\"1\",\"wcnum\":\"1\",\"add_time\":\"1714521600\",\"page\":2,"
            + "\"user_name\":\"13800000001\"}]}";

    @Test
    public void categoryRowsChangeOnlyOnTheMainThread() throws Exception {
        MainActivity main = market("1", "广告主");
        homeList(main);
        ((GridView) main.findViewById(R.id.gv_category)).performItemClick(null, 7, 7);
        CategoryDetailActivity all = next(main, CategoryDetailActivity.class);
        // There are eight pages, one per tab, and each is checked with its own canned reply.
        for (int i = 0; i < 8; i++) {
            RefreshListView list = (RefreshListView) listOf(page(all, i), R.id.lv_list);
            int rows = titles(list).size();
            // The Answering block wraps one load. The canned page holds exactly one order, so a
            // completed load adds exactly one row.
            try (Answering server = new Answering(PAGE_2)) {
                scrollToEnd(all, list);
                // the main looper stays still while the load is answered and done
                long end = System.currentTimeMillis() + 30000;
                // The test thread sleeps in this loop and never runs the main looper. It waits
                // until the category path has been requested and longPool has no active task.
                while (!server.asked.contains("/index.php/Api/api/showGorderByClassfy")
                        || BasePager.longPool.getActiveCount() > 0) {
                    // The test fails if no load is both requested and finished within 30 seconds.
                    assertTrue("no load of tab " + i, System.currentTimeMillis() < end);
                    Thread.sleep(10);
                }
                // The pool is idle but the looper has not run, so an unchanged count means the new
                // rows were not applied from the background thread.
                assertEquals("tab " + i + " changed its rows off the main thread", rows, titles(list).size());
                // Once the main looper runs, the single order from PAGE_2 must appear as exactly
                // one extra row.
                waitFor(() -> titles(list).size() == rows + 1);
            }
        }
    }

    @Test
    public void moreOrdersArePagedUntilNoMore() throws Exception {
        MainActivity main = market("1", "广告主");
        homeList(main);
        click(main, R.id.tv_more);
        MoreOrderActivity more = next(main, MoreOrderActivity.class);
        RefreshListView list = (RefreshListView) listOf(more.getWindow().getDecorView(), R.id.rlv_more_order);
        assertEquals("更多完成订单", textOf(more, R.id.tv_title));
        // The advertiser's more list must include all seven finished orders listed above.
        assertTrue(titles(list).containsAll(FINISHED_GZ));
        int rows = titles(list).size();
        screenshot(more, "more-finished");
        scrollToEnd(more, list);
        // Scrolling to the end ends paging with the no-more toast and leaves the row count
        // unchanged.
        waitForToast("没有更多数据了");
        assertEquals(rows, titles(list).size());

        main = market("2", "流量主");
        homeList(main);
        click(main, R.id.tv_more);
        more = next(main, MoreOrderActivity.class);
        list = (RefreshListView) listOf(more.getWindow().getDecorView(), R.id.rlv_more_order);
        assertEquals("更多高价订单", textOf(more, R.id.tv_title));
        screenshot(more, "more-high-price");
        // highest amount first
        ListAdapter rowsAdapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Starting from Long.MAX_VALUE lets the first row always pass. Each later amount must not
        // exceed the one before it.
        long last = Long.MAX_VALUE;
        for (int i = 0; i < rowsAdapter.getCount(); i++) {
            String price = ((TextView) rowsAdapter.getView(i, null, list).findViewById(R.id.tv_price)).getText().toString();
            // substring(1) drops the leading currency sign, so "￥380" parses as 380.
            long amount = Long.parseLong(price.substring(1));
            assertTrue(price, amount <= last);
            last = amount;
        }
        server().pause(); // a refresh that fails ends too
        try {
            pullToRefresh(list);
        } finally {
            // The server is resumed in finally so that a failed refresh check cannot leave it
            // paused.
            server().resume();
        }
        // The toast is read right after the failed refresh has ended.
        assertEquals("获取网络数据失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // A second refresh with the server back restores the rows before the load-more check.
        pullToRefresh(list);
        // Clearing the toasts means the toast awaited next must come from this scroll, not from
        // the earlier failure.
        ShadowToast.reset();
        scrollToEnd(more, list);
        waitForToast("没有更多数据了");
    }

    @Test
    public void openOrderDetailAndItsArticle() throws Exception {
        MainActivity main = market("2", "流量主");
        ListView list = homeList(main);
        tap(list, "二手车选购避坑");
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        waitForText(detail, "二手车选购避坑");
        // The four price fields are read in order: total, promotion, article and top.
        assertEquals(Arrays.asList("100", "100", "0", "0"), Arrays.asList(textOf(detail, R.id.tv_total_price),
                textOf(detail, R.id.tv_tg_price), textOf(detail, R.id.tv_wenzhang_price), textOf(detail, R.id.tv_top_price)));
        assertEquals("1W粉丝以上", textOf(detail, R.id.tv_fans_require));
        assertEquals("不限", textOf(detail, R.id.tv_type_require));
        assertEquals("微信公众号", textOf(detail, R.id.tv_platform_require));
        assertEquals("赵老板", textOf(detail, R.id.tv_user_name));
        assertEquals("手机号：13800000004", textOf(detail, R.id.tv_mobile));
        assertFalse(textOf(detail, R.id.tv_qunfa_time).isEmpty());
        assertFalse(textOf(detail, R.id.tv_order_sn).isEmpty());
        // For the traffic owner, the receive button is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_receive_order).getVisibility());
        final ImageView picture = (ImageView) detail.findViewById(R.id.iv_article_pic);
        // The article picture is set later than the text, so the test waits for a drawable.
        waitFor(() -> picture.getDrawable() != null);
        screenshot(detail, "order-detail");

        click(detail, R.id.ll_order_detail);
        // The article screen is started later than the click, so the test waits for a pending
        // start before calling next().
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ArticleDetailActivity article = next(detail, ArticleDetailActivity.class);
        String url = shadowOf((WebView) article.findViewById(R.id.wv_detail)).getLastLoadedUrl();
        // The WebView must load from the test server named by the system property.
        assertTrue(url, url.startsWith(System.getProperty("gonghaotong.server")));
        // The page served at that URL must carry the order's title as a heading.
        assertTrue(page(url).contains("<h2>二手车选购避坑</h2>"));
    }

    @Test
    public void errorPageReloadsOnceTheServerIsBack() throws Exception {
        backend.BackendServer server = server();
        // The server is paused before the market starts, so the first load fails and the error
        // page's button appears.
        server.pause();
        final MainActivity main;
        try {
            main = market("1", "广告主");
            waitFor(() -> main.findViewById(R.id.page_bt) != null);
            screenshot(main, "market-error");
        } finally {
            // The server is resumed in finally so a failed wait cannot leave it paused for the
            // next test.
            server.resume();
        }
        click(main, R.id.page_bt);
        // Clicking the error page's button reloads, and the list then fills with the finished
        // orders.
        assertTrue(titles(homeList(main)).contains("年轻人的第一份理财计划"));
    }
}
