/*
 * Drives the bound-platform screens in Robolectric against the test server. openBound logs in,
 * opens 我 and taps 绑定平台, and run picks up the PublicActivity that tap started; addForm and
 * fillForm take the 添加平台 form through its platform dialog and the ModifyActivity industry picker,
 * and pickPictures goes through ChoseHousePicture. Pictures are first written to the phone's
 * DCIM/Camera folder so the picker has something to list. Each test then checks the rows on
 * screen, the toasts, and the server's own answers or stored photos. MyAdapter.mSelectedImage is
 * static, so addForm empties it before each form.
 */
package com.obtaria.gonghaotong.pager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ChoseHousePicture;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.activity.ModifyActivity;
import com.obtaria.gonghaotong.activity.PublicActivity;
import com.obtaria.gonghaotong.adapter.MyAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bound platform accounts (我 → 绑定平台): the list, binding one with photos, deleting one. */
public class PlatformTest extends AppTestBase {

    /** 我 → 绑定平台, as the user taps it; answers the running list screen. */
    private static ActivityController<PublicActivity> openBound(String uid) {
        loggedInAs(uid, "流量主");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_me);
        // findViewById can find the entry before the 我 page is visible, so the wait also asks
        // isShown before clicking it.
        waitFor(() -> main.findViewById(R.id.tv_binding_platform) != null
                && main.findViewById(R.id.tv_binding_platform).isShown());
        click(main, R.id.tv_binding_platform);
        // The tap started PublicActivity from main; run hands it back as a controller so tests can
        // pause and resume it.
        return run(main);
    }

    /**
     * PublicActivity serves both the bound list and the add form, so openBound and addForm both
     * use this overload.
     */
    private static ActivityController<PublicActivity> run(Activity from) {
        return run(from, PublicActivity.class);
    }

    /** The shown row of the bound list that holds the text. */
    private static View row(Activity list, String bntid) {
        // Only the children currently laid out are searched, so a row off screen gives null as if
        // it were absent; callers waitFor a non-null row. contains on the list of texts needs an
        // equal element, so the id must be a whole TextView's text.
        ListView rows = (ListView) list.findViewById(R.id.mlv_bind_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(bntid)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling the main looper runs the work the click posted (dialog closing, adapter updates,
        // the next activity's start) before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(AdapterView<?> list, String text) {
        // Unlike row, each position gets a fresh view from getView(i, null, list), so positions
        // not laid out are found too; a missing text fails the test with an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in list");
    }

    /** Puts count small pictures into the phone's DCIM folder (newest first: 0, 1, ...). */
    private static void picturesOnPhone(int count) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            // Every picture is 64 wide; the upload check in bindAnAccountWithTwoPhotos reads that
            // width back from the server.
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // The colour shifts with the index so the pictures differ: i = 0 gives rgb(0, 120,
            // 200), i = 5 gives rgb(200, 120, 50).
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200 - 30 * i));
            // Even indices are JPEG files named .jpg, odd ones PNG named .png: IMG_0.jpg,
            // IMG_1.png, IMG_2.jpg.
            File file = new File(dir, "IMG_" + i + (i % 2 == 0 ? ".jpg" : ".png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(i % 2 == 0 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            }
            // Each picture is one minute older than the one before, so in newest-first order IMG_0
            // comes first and grid place i is IMG_i.
            file.setLastModified(1700000000000L - i * 60000L);
        }
        // Both the newer media-images permission and the older storage one are granted, so
        // whichever one the running API level checks is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the picker from the form and taps the pictures at the given places, then 完成. */
    private static ChoseHousePicture pickPictures(ActivityController<PublicActivity> form, int... places) {
        // The add-picture button starts ChoseHousePicture; pausing the form first follows the
        // order a real screen change goes through.
        form.get().findViewById(R.id.ib_add_picture_default).performClick();
        form.pause();
        ActivityController<ChoseHousePicture> picker = run(form.get(), ChoseHousePicture.class);
        AdapterView<?> grid = (AdapterView<?>) picker.get().findViewById(R.id.gv_pictures);
        // tapRow idles after each tap, so a toast from one tap is the latest toast before the next
        // tap; mistakesOnTheFormAreCaught relies on this for the sixth.
        for (int place : places) {
            tapRow(grid, place);
        }
        return picker.get();
    }

    /** 我 → 绑定平台 → 添加平台 as user 3, with the pictures on the phone and none chosen yet. */
    private static ActivityController<PublicActivity> addForm(int pictures) throws Exception {
        MyAdapter.mSelectedImage.clear(); // the app starts afresh: no pictures chosen yet
        picturesOnPhone(pictures);
        ActivityController<PublicActivity> listing = openBound("3");
        click(listing.get(), R.id.bt_add_platform);
        // Paused before the form's controller is built, the same order pickPictures uses.
        listing.pause();
        return run(listing.get());
    }

    /** 添加平台 filled as the user does: platform type then channel, industry level 1 then 2, id and fans. */
    private static void fillForm(ActivityController<PublicActivity> form, String type, String channel,
                                 String industry1, String industry2, String bntid, String fans) {
        PublicActivity add = form.get();
        loadsLanded(); // the platform list must have arrived before 选择平台 is tapped
        click(add, R.id.ll_choose_platform);
        // The chooser is an AlertDialog with two lists: platform types on the left, and on the
        // right the channels of the tapped type, filled only after that tap, hence the wait below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView left = (ListView) dialog.getWindow().findViewById(R.id.lv_left_list);
        ListView right = (ListView) dialog.getWindow().findViewById(R.id.lv_right_list);
        tapRow(left, indexOf(left, type));
        waitFor(() -> right.getAdapter() != null);
        tapRow(right, indexOf(right, channel));
        // Picking a channel is expected to close the dialog on its own.
        assertFalse(dialog.isShowing());

        click(add, R.id.ll_industry);
        // The industry picker is its own ModifyActivity; the form stays paused until the second
        // choice finishes it, then resumes.
        form.pause();
        ActivityController<ModifyActivity> modify = run(add, ModifyActivity.class);
        ListView first = (ListView) modify.get().findViewById(R.id.lv_left_list);
        ListView second = (ListView) modify.get().findViewById(R.id.lv_right_list);
        waitFor(() -> first.getAdapter() != null);
        tapRow(first, indexOf(first, industry1));
        waitFor(() -> second.getAdapter() != null);
        tapRow(second, indexOf(second, industry2));
        assertTrue(modify.get().isFinishing());
        form.resume();

        // Id and fans are typed last, once both pickers have returned to the form.
        type(add, R.id.et_bnt_id, bntid);
        type(add, R.id.et_fans_num, fans);
    }

    @Test
    public void boundAccountsShowPlatformIdFansIndustryAndState() {
        // User 2's bindings come from the test server's seeded data; both rows are checked text by
        // text: platform, review state, labels and values, then the 解绑 button.
        PublicActivity list = openBound("2").get();
        assertEquals("绑定平台", textOf(list, R.id.tv_title));
        waitFor(() -> row(list, "huya_6620") != null);
        screenshot(list, "platform-list");
        assertEquals(List.of("微信公众号", "已审核", "平台ID：", "gh_lilianliang", "粉丝数：", "12000", "行业：", "科技资讯", "解绑"),
                texts(row(list, "gh_lilianliang")));
        assertEquals(List.of("虎牙直播", "审核中", "平台ID：", "huya_6620", "粉丝数：", "8000", "行业：", "汽车资讯", "解绑"),
                texts(row(list, "huya_6620")));
    }

    @Test
    public void withoutAccountsTheListSaysSo() throws Exception {
        // A fresh account has no bindings, so the server's message arrives as a toast and the list
        // stays empty.
        PublicActivity list = openBound(newUser("13977770001")).get();
        waitForToast("您未绑定平台");
        assertEquals(0, ((ListView) list.findViewById(R.id.mlv_bind_list)).getChildCount());
    }

    @Test
    public void bindAnAccountWithTwoPhotos() throws Exception {
        // Places 0 and 2 below are IMG_0.jpg and IMG_2.jpg, both JPEG, which is why the server
        // must serve each as image/jpeg.
        picturesOnPhone(3);
        ActivityController<PublicActivity> listing = openBound(newUser("13977770002"));
        waitForToast("您未绑定平台");
        click(listing.get(), R.id.bt_add_platform);
        listing.pause();
        ActivityController<PublicActivity> form = run(listing.get());
        assertEquals("添加平台", textOf(form.get(), R.id.tv_title));
        fillForm(form, "直播平台", "虎牙直播", "餐饮美食", "美食探店", "huya_77770002", "23000");

        ChoseHousePicture picker = pickPictures(form, 0, 2);
        screenshot(picker, "platform-picker");
        click(picker, R.id.bt_done);
        // 完成 finishes the picker; resuming the form and settling lets it show the chosen count.
        assertTrue(picker.isFinishing());
        form.resume();
        settle();
        PublicActivity add = form.get();
        assertEquals("已选2张照片", textOf(add, R.id.tv_pic_count));
        screenshot(add, "platform-form");

        click(add, R.id.bt_submit);
        waitForToast("添加平台成功");
        assertTrue(add.isFinishing());
        // The finished form is torn down so the listing can resume as the user's return would.
        form.pause().stop().destroy();

        listing.resume();
        // The new account shows only after the listing is resumed; the wait covers its reload.
        waitFor(() -> row(listing.get(), "huya_77770002") != null);
        settle();
        screenshot(listing.get(), "platform-list-added");
        assertEquals(List.of("虎牙直播", "审核中", "平台ID：", "huya_77770002", "粉丝数：", "23000", "行业：", "美食探店", "解绑"),
                texts(row(listing.get(), "huya_77770002")));

        // each photo went up as its own upload, and the server serves it under PIC_URL
        Field field = AddPlatformPager.class.getDeclaredField("bntpic");
        field.setAccessible(true);
        // bntpic holds the uploaded photos' server paths joined by commas, one per chosen photo,
        // so two picks give two paths.
        String[] paths = ((String) field.get(findPager(add))).split(",");
        assertEquals(2, paths.length);
        for (String path : paths) {
            // Each path is fetched straight from PIC_URL, proving the server stored a readable
            // JPEG of the original width.
            HttpURLConnection conn = (HttpURLConnection) new URL(GlobalConstants.PIC_URL + path).openConnection();
            assertEquals("image/jpeg", conn.getContentType());
            try (InputStream in = conn.getInputStream()) {
                assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
            }
        }
    }

    private static AddPlatformPager findPager(PublicActivity add) throws Exception {
        // The pager is a private field of PublicActivity, so it is read by reflection.
        Field field = PublicActivity.class.getDeclaredField("addPlatformPager");
        field.setAccessible(true);
        return (AddPlatformPager) field.get(add);
    }

    @Test
    public void deleteABoundAccount() throws Exception {
        String uid = newUser("13977770003");
        // The account is bound through the API before the screen opens, so the list has exactly
        // one row to delete; retcode 2000 is the success code.
        assertEquals(2000, post("Api/users/addChnalId", "uid", uid, "typeid", "2", "fid", "2", "bntid", "weibo_77770003",
                "bntpic", "uploads/seed/order-1.png", "hyeid", "21", "fansnum", "900").getInt("retcode"));
        PublicActivity list = openBound(uid).get();
        waitFor(() -> row(list, "weibo_77770003") != null);
        loadsLanded(); // the list is loaded twice when the screen opens: let both land
        row(list, "weibo_77770003").findViewById(R.id.ib_delete).performClick();
        waitForToast("删除成功");
        assertEquals(0, ((ListView) list.findViewById(R.id.mlv_bind_list)).getAdapter().getCount());
        // The server agrees the account is gone: it answers with the same no-binding message the
        // empty list shows.
        assertEquals("您未绑定平台", post("Api/api/getBindAccount", "uid", uid).getString("msg"));
    }

    @Test
    public void accountWithAnOrderInProgressStays() throws Exception {
        PublicActivity list = openBound("2").get();
        waitFor(() -> row(list, "gh_lilianliang") != null);
        // The server refuses while an order is in progress, so the row must stay both on screen
        // and in the server's data.
        row(list, "gh_lilianliang").findViewById(R.id.ib_delete).performClick();
        waitForToast("该账号有进行中的订单，不能删除");
        settle();
        assertNotNull(row(list, "gh_lilianliang"));
        assertTrue(post("Api/api/getBindAccount", "uid", "2").getJSONArray("data").toString().contains("gh_lilianliang"));
    }

    @Test
    public void mistakesOnTheFormAreCaught() throws Exception {
        // Six pictures on the phone, one more than the picker's limit of five.
        ActivityController<PublicActivity> form = addForm(6);
        PublicActivity add = form.get();
        click(add, R.id.bt_submit);
        // The empty form is rejected at once, before any request, so the latest toast is read
        // without waiting.
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());

        // gh_lilianliang is already bound by user 2, so the server will refuse this form later.
        fillForm(form, "微信公众号", "微信公众号", "教育", "职业培训", "gh_lilianliang", "3000");
        click(add, R.id.bt_submit);
        assertEquals("请至少选择一张图片。", ShadowToast.getTextOfLatestToast());

        // Five taps fill the limit and the sixth is refused; tapping place 0 again unselects it,
        // leaving 4 of 5.
        ChoseHousePicture picker = pickPictures(form, 0, 1, 2, 3, 4, 5);
        assertEquals("最多选择5张", ShadowToast.getTextOfLatestToast());
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gv_pictures);
        tapRow(grid, 0);
        assertEquals("完成(4/5)", textOf(picker, R.id.bt_done));
        click(picker, R.id.bt_done);
        form.resume();
        assertEquals("已选4张照片", textOf(add, R.id.tv_pic_count));

        // an account someone has already bound: the server's answer, and the form stays
        click(add, R.id.bt_submit);
        waitForToast("该账号已被绑定");
        assertFalse(add.isFinishing());
        // After the server's refusal the progress dialog must be closed too, not only the toast
        // shown.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Clearing the fans again shows the empty-field check still runs once pictures are chosen.
        type(add, R.id.et_fans_num, "");
        click(add, R.id.bt_submit);
        assertEquals("输入框不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformChooserOpensBeforeTheChannelListArrives() throws Exception {
        loggedInAs("3", "流量主");
        URL address = new URL(GlobalConstants.SERVER_URL);
        // With the server paused, a bare ServerSocket holds its host and port; it never accepts,
        // so connections wait in its backlog of 50 and get no reply.
        server().pause();
        // the server's port takes the request and answers nothing yet, as on a slow network
        try (ServerSocket stalled = new ServerSocket(address.getPort(), 50, InetAddress.getByName(address.getHost()))) {
            // Flag 3 opens the add form directly, as the 添加平台 button does.
            PublicActivity add = start(PublicActivity.class, new Intent().putExtra("flag", 3)); // as 添加平台 opens it
            click(add, R.id.ll_choose_platform);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The dialog opens at once with an empty type list instead of waiting for the stalled
            // channel request.
            assertEquals(0, ((ListView) dialog.getWindow().findViewById(R.id.lv_left_list)).getAdapter().getCount());
        } finally {
            server().resume();
        }
        // Lets the stalled load finish against the resumed server before the next test.
        loadsLanded();
    }

    @Test
    public void anUploadAnsweredWithAWebPageEndsTheSubmit() throws Exception {
        ActivityController<PublicActivity> form = addForm(1);
        PublicActivity add = form.get();
        fillForm(form, "微信公众号", "微信公众号", "教育", "职业培训", "gh_77770004", "3000");
        click(pickPictures(form, 0), R.id.bt_done);
        form.resume();

        // a network that answers every request with a page of its own (a login portal, a proxy's error page)
        try (Answering portal = new Answering("<html><body>请先登录网络</body></html>")) {
            click(add, R.id.bt_submit);
            waitForToast("上传图片失败。");
        }
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(add.isFinishing());
    }
}
