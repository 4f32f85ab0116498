/*
 * Drives the login screen's account flows against the server: registering and resetting a password
 * with the texted code, returning the filled form to the login screen, logging in, skipping login
 * for a stored user, the user agreement, and the settings screen's about page, feedback and
 * logout. The helpers follow the user's path. openRegister starts RegisterActivity from a login
 * link. submitWithCode fills the form with the code read from the server and submits it. handBack
 * feeds RegisterActivity's result into LoginActivity, which is how the login form gets filled.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtaria.gonghaotong.AppTestBase;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.tools.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the login screen against the backend's replacement. */
public class AccountTest extends AppTestBase {

    /** The code the server texted to the phone (the SMS the user reads; the app never sees it). */
    private static String codeSent(String phone) throws Exception {
        // Polls because the code is sent by the request the click started, and that request lands
        // on another thread.
        waitFor(() -> server().smsCode(phone) != null);
        return server().smsCode(phone);
    }

    /** Opens RegisterActivity from the login screen's link, as the user does. */
    private static RegisterActivity openRegister(LoginActivity login, int link, int status) {
        click(login, link);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The link sets the screen's mode through the status extra, 1 for register and 2 for
        // reset, which the title checks in the tests confirm.
        assertEquals(status, intent.getIntExtra("status", 0));
        return start(RegisterActivity.class, intent);
    }

    /** Fills the form with the code sent to the phone and submits it. */
    private static void submitWithCode(RegisterActivity register, String phone, String pwd) throws Exception {
        type(register, R.id.et_phone, phone);
        click(register, R.id.bt_yanzhengma);
        type(register, R.id.et_qr_code, codeSent(phone));
        type(register, R.id.et_pwd, pwd);
        type(register, R.id.et_second_pwd, pwd);
        // performClick toggles the agreement box rather than going through click, so the looper is
        // not run here.
        register.findViewById(R.id.cb_protocol).performClick();
        click(register, R.id.bt_finish_register);
    }

    /**
     * Hands the register screen's result code and intent to the login screen as if the login
     * screen had received it, which is how the phone and password reach the login form.
     */
    private static void handBack(LoginActivity login, RegisterActivity register) {
        shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());
    }

    private static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, pwd);
        click(login, R.id.bt_login);
    }

    @Test
    public void registerWithSmsCodeFillsTheLoginForm() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity register = openRegister(login, R.id.tv_register, 1);
        assertEquals("注册", textOf(register, R.id.tv_title));

        type(register, R.id.et_phone, "13912340001");
        click(register, R.id.bt_yanzhengma);
        int code = Integer.parseInt(codeSent("13912340001"));
        // One above the sent code can never equal it, so the first submit must be refused before
        // the correct code succeeds.
        type(register, R.id.et_qr_code, String.valueOf(code + 1));
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_second_pwd, "abc123");
        register.findViewById(R.id.cb_protocol).performClick();
        click(register, R.id.bt_finish_register);
        waitForToast("验证码错误");

        type(register, R.id.et_qr_code, String.valueOf(code));
        click(register, R.id.bt_finish_register);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());

        handBack(login, register);
        assertEquals("13912340001", textOf(login, R.id.et_phone));
        assertEquals("abc123", textOf(login, R.id.et_pwd));
        click(login, R.id.bt_login);
        // Login stores the uid in preferences when the reply lands; an empty uid means the reply
        // has not arrived yet.
        waitFor(() -> !PrefUtils.getString(login, "uid", "").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetPasswordLogsInWithTheNewOneOnly() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity reset = openRegister(login, R.id.tv_forget_pwd, 2);
        assertEquals("重置密码", textOf(reset, R.id.tv_title));
        submitWithCode(reset, "13800000004", "newpass4");
        waitForToast("重置成功");
        handBack(login, reset);

        // After the reset, the old password must fail and leave no uid stored.
        logIn(login, "13800000004", "123456");
        waitForToast("手机号或密码错误");
        assertEquals("", PrefUtils.getString(login, "uid", ""));

        logIn(login, "13800000004", "newpass4");
        waitFor(() -> !PrefUtils.getString(login, "uid", "").isEmpty());
        // The uid the server gives this phone must be stored, with the mobile stored alongside it.
        assertEquals("4", PrefUtils.getString(login, "uid", ""));
        assertEquals("13800000004", PrefUtils.getString(login, "mobile", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserGoesStraightToMain() {
        // With a uid already stored, LoginActivity finishes at once and starts MainActivity.
        loggedInAs("1", "广告主");
        LoginActivity login = start(LoginActivity.class, null);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userAgreementShowsTheServersText() {
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity register = openRegister(login, R.id.tv_register, 1);
        click(register, R.id.tv_protocol);
        // The agreement dialog appears only once its text has come back from the server, so it is
        // polled for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.getWindow().findViewById(R.id.tv_protocol_desc)).getText().toString();
        assertTrue(text, text.startsWith("公号通用户协议"));
    }

    @Test
    public void settingsAboutFeedbackAndLogout() {
        loggedInAs("1", "流量主");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.rb_me);
        click(main, R.id.ib_setting);
        SettingsActivity settings = next(main, SettingsActivity.class);

        click(settings, R.id.tv_about_our);
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        WebView page = (WebView) about.findViewById(R.id.wv_about_us);
        assertEquals(GlobalConstants.ABOUT_US_URL, shadowOf(page).getLastLoadedUrl());

        click(settings, R.id.tv_feedback);
        FeedBackActivity feedback = next(settings, FeedBackActivity.class);
        type(feedback, R.id.et_feed_back, "希望增加更多分类");
        click(feedback, R.id.bt_submit);
        waitForToast("反馈成功~");
        assertTrue(feedback.isFinishing());

        click(settings, R.id.tv_login_status);
        // The default "x" tells a stored empty uid apart from a missing one: after logout the key
        // is present but empty.
        assertEquals("", PrefUtils.getString(RuntimeEnvironment.getApplication(), "uid", "x"));
        // The identity read after logout must be 广告主, even though this user was stored as 流量主.
        assertEquals("广告主", PrefUtils.getString(RuntimeEnvironment.getApplication(), "identity", ""));
        // next also asserts that logout started LoginActivity.
        next(settings, LoginActivity.class);
    }
}
