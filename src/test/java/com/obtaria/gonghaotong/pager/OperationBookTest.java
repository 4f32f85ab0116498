package com.obtaria.gonghaotong.pager;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ArticleDetailActivity;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 运营宝典 (MainActivity tab 3): its tabs, read articles and like one, against the backend's replacement. */
public class OperationBookTest extends AppTestBase {

    /** 运营宝典 after login, with all four lists loaded. */
    private static MainActivity book() {
        loadsLanded(); // an earlier screen's loads could fill the pool or rebuild the tabs
        loggedInAs("1", "广告主");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_book);
        waitFor(() -> main.findViewById(R.id.tl_tabs) != null); // the pagers are built (static, kept between tests)
        for (int i = 0; i < 4; i++) {
            ListView list = list(i);
            waitFor(() -> texts(list).size() > 8); // three rows laid out: title, date, 赞 count each
        }
        return main;
    }

    /** The article list of the tab at the index (0 课程 … 3 公告). */
    private static ListView list(int tab) {
        return (ListView) OperationBookPager.mPagerList.get(tab).mRootView.findViewById(R.id.lv_article);
    }

    /** Taps the article row at the index (the banner header is row 0). */
    private static void tapRow(ListView list, int index) {
        list.performItemClick(list.getAdapter().getView(index + 1, null, list), index + 1, index + 1);
    }

    /** Changes the server's article categories, as its admin would (the stand-in keeps them in a list). */
    @SuppressWarnings("unchecked")
    private static void categories(Consumer<List<Object>> change) throws Exception {
        Field field = backend.BackendServer.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(server());
        field = store.getClass().getDeclaredField("article_categories");
        field.setAccessible(true);
        synchronized (store) {
            change.accept((List<Object>) field.get(store));
        }
    }

    /** The titles of the 运营宝典 tabs once they are built. */
    private static List<String> tabTitles() {
        loggedInAs("1", "广告主");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_book);
        waitFor(() -> main.findViewById(R.id.tl_tabs) != null);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The page ArticleDetailActivity was started on, after the server answered with its address. */
    private static ArticleDetailActivity opened(MainActivity main, int articleId) throws Exception {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ArticleDetailActivity article = next(main, ArticleDetailActivity.class);
        String url = shadowOf((WebView) article.findViewById(R.id.wv_detail)).getLastLoadedUrl();
        assertEquals(GlobalConstants.SERVER_URL + "index.php/Home/Article/detail/id/" + articleId, url);
        return article;
    }

    @Test
    public void readArticles() throws Exception {
        MainActivity main = book();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_tabs);
        String[] titles = {"课程", "技巧", "案例", "公告"};
        String[] newest = {"公众号运营入门第一课", "排版的五个小技巧", "一篇文章带来5000新粉", "平台服务升级公告"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            List<String> rows = texts(list(i));
            assertEquals(4, list(i).getAdapter().getCount() - 1);
            assertEquals(newest[i], rows.get(0));
        }
        screenshot(main, "book-list");

        tabs.getTabAt(1).select();
        tapRow(list(1), 1);
        ArticleDetailActivity article = opened(main, 6);
        assertEquals("285", textOf(article, R.id.tv_zan_count));
        assertTrue(page(shadowOf((WebView) article.findViewById(R.id.wv_detail)).getLastLoadedUrl()).contains("选题不再发愁"));
        screenshot(article, "book-article");

        // a redirect starts a second page before the first finishes: the loading dialog closes when it does
        WebView web = (WebView) article.findViewById(R.id.wv_detail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        int shown = ShadowDialog.getShownDialogs().size();
        client.onPageStarted(web, "http://example.com/a", null);
        client.onPageStarted(web, "http://example.com/b", null);
        client.onPageFinished(web, "http://example.com/b");
        assertTrue(ShadowDialog.getShownDialogs().size() > shown);
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(dialog.isShowing());
        }

        tabs.getTabAt(2).select();
        OperationBookPager.mPagerList.get(2).mRootView.findViewById(R.id.banner).performClick();
        opened(main, 9);
    }

    @Test
    public void likeArticleOncePerVisit() {
        MainActivity main = book();
        ((TabLayout) main.findViewById(R.id.tl_tabs)).getTabAt(3).select();
        ListView list = list(3);
        assertEquals("节假日客服安排", texts(list).get(6));
        int before = Integer.parseInt(texts(list).get(8).substring(2));
        tapRow(list, 2);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ArticleDetailActivity article = next(main, ArticleDetailActivity.class);
        assertEquals(String.valueOf(before), textOf(article, R.id.tv_zan_count));

        // the load that selecting 公告 started may land after the tap, with the old count: wait for the count itself
        Callable<Boolean> showsLike = () -> texts(list).size() > 8 && texts(list).get(8).equals("赞 " + (before + 1));
        loadsLanded(); // a reload asked for while the pool is full is skipped
        click(article, R.id.iv_zan);
        waitForToast("点赞成功");
        assertEquals(String.valueOf(before + 1), textOf(article, R.id.tv_zan_count));
        waitFor(showsLike);

        click(article, R.id.iv_zan);
        settle();
        assertEquals(String.valueOf(before + 1), textOf(article, R.id.tv_zan_count));
        ListAdapter reloaded = list.getAdapter();
        OperationBookPager.mPagerList.get(3).loadData();
        waitFor(() -> list.getAdapter() != reloaded && showsLike.call());
    }

    @Test
    public void threeCategoriesShowThreeTabs() throws Exception {
        Object[] notice = new Object[1];
        categories(list -> notice[0] = list.remove(3));
        try {
            assertEquals(Arrays.asList("课程", "技巧", "案例"), tabTitles());
            waitFor(() -> texts(list(2)).size() > 8);
        } finally {
            categories(list -> list.add(3, notice[0]));
        }
    }

    @Test
    public void aFifthCategoryGetsNoTab() throws Exception {
        categories(list -> list.add(new Gson().fromJson("{\"id\":\"5\",\"title\":\"工具\"}", list.get(0).getClass())));
        try {
            assertEquals(Arrays.asList("课程", "技巧", "案例", "公告"), tabTitles());
        } finally {
            categories(list -> list.remove(4));
        }
    }

    @Test
    public void eachListShowsTheErrorPageWhenBothItsLoadsFailOrCannotBeRead() throws Exception {
        book(); // the tab titles are kept for 100 s, so the tabs open without the server
        backend.BackendServer server = server();
        server.pause();
        try {
            MainActivity main = start(MainActivity.class, null);
            click(main, R.id.rb_book);
            for (int i = 0; i < 4; i++) {
                int tab = i;
                waitFor(() -> OperationBookPager.mPagerList.get(tab).mRootView.findViewById(R.id.page_bt) != null);
            }
        } finally {
            server.resume();
        }
        View retry = OperationBookPager.mPagerList.get(0).mRootView.findViewById(R.id.page_bt);
        try (Answering broken = new Answering(LIST_AND_WARNING)) { // neither reply can be read
            retry.performClick();
            waitFor(() -> OperationBookPager.mPagerList.get(0).mRootView.findViewById(R.id.page_bt) != null);
        }
        retry.performClick();
        waitFor(() -> texts(list(0)).size() > 8);
    }

    @Test
    public void tapOnTheHeaderOfAnEmptyListOpensNothing() throws Exception {
        book(); // the tab titles are kept for 100 s
        MainActivity main = start(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.lv_recent_sheet) != null && BasePager.longPool.getActiveCount() == 0);
        List<BasePager> shown = OperationBookPager.mPagerList;
        try (Answering empty = new Answering("{\"retcode\":2000,\"msg\":\"获取成功\",\"data\":[]}")) {
            click(main, R.id.rb_book); // no article and no banner in any tab
            waitFor(() -> OperationBookPager.mPagerList != shown);
            for (int i = 0; i < 4; i++) {
                int tab = i;
                waitFor(() -> list(tab) != null && list(tab).getAdapter() != null);
            }
        }
        layout(main);
        for (int i = 0; i < 4; i++) {
            ListView list = list(i);
            View header = list.getChildAt(0);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, header.getWidth() / 2f, header.getHeight() / 2f, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
