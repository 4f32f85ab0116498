/*
 * Two tests start the app's screens in the test environment and check that each one comes up with
 * content. The first logs in as uid "1", clicks the five bottom buttons in order and, for each,
 * checks three things about the pager at the same position in MainActivity.mPagerList: it is
 * attached to the main content frame, it shows the expected title, and it has swapped its loading
 * view for real content. The second builds one intent per activity, with the extras its callers
 * set, and starts each one. It then asserts that none is finishing and each shows some text, and
 * compares the set of classes it started with the set of activities the package manager reports.
 */
package com.obtaria.gonghaotong.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.accountactivity.AddBankCardActivity;
import com.obtaria.gonghaotong.activity.accountactivity.CashActivity;
import com.obtaria.gonghaotong.activity.accountactivity.ChooseBankCardActivity;
import com.obtaria.gonghaotong.activity.accountactivity.DetailedActivity;
import com.obtaria.gonghaotong.pager.BasePager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every screen opens from the running program: the five tabs, and each activity of the manifest. */
public class ScreensTest extends AppTestBase {

    /** An intent for the activity with the extras its callers put (Integer values as int extras). */
    private static Intent with(Class<? extends Activity> cls, Object... extras) {
        Bundle bundle = new Bundle();
        // Extras are read in pairs: even indices are keys and odd indices are values. An odd count
        // runs past the end of the array. A key that is not a String, or a value that is neither
        // Integer nor String, fails the cast.
        for (int i = 0; i < extras.length; i += 2) {
            // An Integer goes in as an int extra and anything else as a String, so ("flag", 0) is
            // read with getIntExtra while ("order_id", "23") is read with getStringExtra.
            if (extras[i + 1] instanceof Integer) {
                bundle.putInt((String) extras[i], (Integer) extras[i + 1]);
            } else {
                bundle.putString((String) extras[i], (String) extras[i + 1]);
            }
        }
        // The explicit component is what lets the loop below recover the class through
        // getComponent().getClassName().
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(bundle);
    }

    @Test
    public void theFiveTabsShowTheirPagersContent() {
        loggedInAs("1", "广告主");
        final MainActivity main = start(MainActivity.class, null);
        int[] tabs = {R.id.rb_home, R.id.rb_weibo, R.id.rb_live, R.id.rb_book, R.id.rb_me};
        String[] titles = {"公众号", "微博号", "直播号", "运营宝典", "我"};
        String[] content = {"最新完成订单", "最新完成订单", "最新完成订单", "公众号运营入门第一课", "账户余额：￥500.00"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            // The pager list is static on MainActivity. The test takes the pager for tab i to be
            // the one at index i.
            final BasePager pager = MainActivity.mPagerList.get(i);
            // This is an identity comparison, so the clicked pager's own root view must be a
            // direct child of the main content frame.
            assertTrue(pager.mRootView.getParent() == main.findViewById(R.id.fl_main_content));
            assertEquals(titles[i], ((TextView) pager.mRootView.findViewById(R.id.tv_title)).getText().toString());
            // The first child of the content frame counts as loaded only when it is neither the
            // loading page, nor the error page, nor missing.
            waitFor(() -> {
                View shown = ((ViewGroup) pager.mRootView.findViewById(R.id.fl_content)).getChildAt(0);
                return shown != pager.loadingPage && shown != pager.errorPage && shown != null;
            });
            waitForText(main, content[i]);
            screenshot(main, "tab" + i);
        }
        // The size is checked after every tab has been clicked, so it counts the pagers after all
        // five have been shown.
        assertEquals(5, MainActivity.mPagerList.size());
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsCallersExtras() throws Exception {
        // With an empty uid, the login screen must stay open rather than finish. This runs before
        // logging in as user "1" for the rest of the test.
        loggedInAs("", "广告主");
        assertFalse(start(LoginActivity.class, null).isFinishing());
        loggedInAs("1", "广告主");
        // Some activities appear several times with different flag or status extras so that each
        // of those branches is opened. The repeats fall together in the set below.
        Intent[] table = {
                with(MainActivity.class),
                with(AboutUsActivity.class),
                with(ChatActivity.class, "name", "粉丝1"),
                with(ChoseHousePicture.class),
                with(SettingsActivity.class),
                with(FeedBackActivity.class),
                with(PersonalInformationActivity.class),
                with(ModifyActivity.class, "flag", 0, "name", "张广告"),
                with(ModifyActivity.class, "flag", 2),
                with(ModifyActivity.class, "flag", 3, "money", "500.00"),
                with(CashActivity.class, "money", "500.00"),
                with(ChooseBankCardActivity.class),
                with(AddBankCardActivity.class),
                with(DetailedActivity.class),
                with(PublicActivity.class, "flag", 1),
                with(PublicActivity.class, "flag", 2),
                with(PublicActivity.class, "flag", 3),
                with(OrderDetailActivity.class, "order_id", "23"),
                with(OrderDetailActivity.class, "order_id", "22", "identity", "1"),
                with(ConfirmOrderActivity.class, "order_id", "23", "order_amount", "300", "typeid", "1", "fid", "1"),
                with(ArticleDetailActivity.class, "url", "example.com/article/1", "cateid", "1", "id", "1", "zan_count", 57),
                with(OrderStatusActivity.class, "order_id", "22"),
                with(OrderStatusActivity.class, "order_id", "34", "order_status", "2", "attribute", 1),
                with(OrderStatusActivity.class, "order_id", "36", "order_status", "3", "attribute", 2),
                with(AcceptOrderListActivity.class, "order_id", "22"),
                with(OrderProcessingActivity.class, "flag", 0),
                with(PaymentOrderActivity.class, "order_sn", "20240501001443", "totalPrice", "380"),
                with(MoreOrderActivity.class, "typeid", 1, "status", 1),
                with(CategoryDetailActivity.class, "flag", 8, "typeid", 1),
                with(RegisterActivity.class, "status", 1),
        };
        // A TreeSet makes the final comparison ignore order and repeats. LoginActivity is added by
        // hand because it was started before the table.
        Set<String> opened = new TreeSet<String>();
        opened.add(LoginActivity.class.getName());
        for (Intent intent : table) {
            // The class is recovered from the component that with() set on the intent.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = start(cls, intent);
            settle();
            assertFalse(cls.getSimpleName(), activity.isFinishing());
            // An activity whose decor view holds no text at all counts as not opened.
            assertFalse(cls.getSimpleName(), texts(activity.getWindow().getDecorView()).isEmpty());
            opened.add(cls.getName());
        }
        // Every activity the manifest declares is in the table, but the Ping++ stand-in's own screen.
        Set<String> declared = new TreeSet<String>();
        // GET_ACTIVITIES fills in the activities declared in the manifest. Their names are fully
        // qualified, so they compare directly with Class.getName().
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        // The payment library's activity is not in the table, so it is removed before comparing.
        declared.remove("com.pingplusplus.android.PaymentActivity");
        // This fails in both directions: when a declared activity is missing from the table, and
        // when the table starts a class the manifest does not list.
        assertEquals(declared, opened);
    }
}
