/*
 * Serves both account registration and password reset on one screen. It picks labels and server
 * endpoints from the "status" extra read in initView, where 1 means register and 2 means reset.
 * The code button checks the phone number, starts a 60-second countdown that locks the button and
 * phone field, and posts the number to the code endpoint. The submit button checks the required
 * fields, the agreement box and that the passwords match before posting the form. Both server
 * replies go through ParseJson, whose flag chooses the handling, and tapping the agreement label
 * fetches its HTML text into a dimmed dialog.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.RegisterData;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 注册-忘记密码界面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ibBack;

    private Button btFinishRegister,btYanZhengMa;
    private TextView tvTitle,tvProtocol,tvProtocolDesc;
    private EditText etPhone, etQrCode, etPwd, etSecondPwd;
    private CheckBox cbProtocol;
    /**
     * Cached copies of the form fields, refilled by VerificationEditText on each submit; protocol
     * holds the last fetched agreement text.
     */
    private String phone, qrCode, pwd, secondPwd,protocol;
    private Intent intent;
    private HttpUtils httpUtils;
    private int status;// 注册界面的状态(1表示注册,2表示重置密码)
    /**
     * Created in initData and cancelled in baseOnDestory; failed requests reset it by calling
     * cancel and then onFinish directly.
     */
    private TimeCount time;
    private AlertDialog alertDialog;
    private JSONObject jsonObject;




    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        // getExtras() must be non-null, so the caller has to pass a "status" int; a missing key
        // reads as 0, which matches neither branch in initData or the URL switches.
        status = getIntent().getExtras().getInt("status");

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        btFinishRegister = (Button) findViewById(R.id.bt_finish_register);
        btFinishRegister.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etQrCode = (EditText) findViewById(R.id.et_qr_code);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etSecondPwd = (EditText) findViewById(R.id.et_second_pwd);

        cbProtocol = (CheckBox) findViewById(R.id.cb_protocol);
        tvProtocol = (TextView) findViewById(R.id.tv_protocol);
        tvProtocol.setOnClickListener(this);

        btYanZhengMa = (Button) findViewById(R.id.bt_yanzhengma);
        btYanZhengMa.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        switch (status){
            case 1:
                tvTitle.setText("注册");
                btFinishRegister.setText("注册");
                break;
            case 2:
                tvTitle.setText("重置密码");
                btFinishRegister.setText("重置");
                break;
        }

            // One timer of 60000 ms, ticking every 1000 ms, is shared by every code request on
            // this screen.
            time = new TimeCount(60000, 1000);
    }

    @Override
    protected void baseOnDestory() {
        // Stops pending ticks so the timer no longer updates the button and phone field after the
        // activity is destroyed.
        time.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_finish_register:
                // Rules are checked in order: required fields, then the agreement checkbox, then
                // password match; only the first failing rule is reported.
                boolean isTrue = VerificationEditText();
                if (isTrue) {
                    if (!cbProtocol.isChecked()) {
                        UiUtils.showToast("请先认真阅读并同意用户协议");
                    } else if (!etPwd.getText().toString().equals(etSecondPwd.getText().toString())) {
                        UiUtils.showToast("两次密码输入不一致");
                    } else {
                        RegisterAccount();
                    }
                } else {
                    UiUtils.showToast("注册信息填写有误");
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_protocol:
                loadDataFromServer();
                break;
            case R.id.bt_yanzhengma:
                boolean mobileNO = isMobileNO(etPhone.getText().toString());
                if (mobileNO == true) {
                    // Starting the timer first disables the button through onTick, and locking the
                    // phone field keeps the number the code was sent to equal to the one submitted
                    // later; onFinish unlocks both.
                    time.start();
                    etPhone.setEnabled(false);
                    SendVerCode();
                } else {
                    UiUtils.showToast("手机号码格式不正确");
                    // An invalid number is cleared so the user re-enters it.
                    etPhone.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the mobile number, both password entries and the SMS code to the endpoint chosen by
     * status; the reply goes to ParseJson with flag 1, while a network failure only shows a toast
     * and leaves the form filled.
     */
    private void RegisterAccount() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", etPhone.getText().toString());
        params.addBodyParameter("password", etPwd.getText().toString());
        params.addBodyParameter("repwd", etSecondPwd.getText().toString());
        params.addBodyParameter("code", etQrCode.getText().toString());
        String url = "";
        switch (status) {
            case 1:
                url = GlobalConstants.REGISTER_URL;
                break;
            case 2:
                url = GlobalConstants.RESETTING_PASSWORD_URL;
                break;
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.e("result", result);
                        ParseJson(result, 1);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UiUtils.showToast("网络连接失败");
                    }
                });
    }

    /**
     * Only the mobile number is posted; register and reset use different code endpoints.
     */
    private void SendVerCode() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", etPhone.getText().toString());
        String url = "";
        switch (status) {
            case 1:
                url = GlobalConstants.SENDVERCODE_URL;
                break;
            case 2:
                url = GlobalConstants.FORGET_PASSWORD_SENDVERCODE_URL;
                break;
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ParseJson(responseInfo.result, 0);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // cancel() alone does not run onFinish, so it is called directly to
                        // restore the button label and unlock the phone field at once.
                        time.cancel();
                        time.onFinish();
                        UiUtils.showToast("网络连接失败");
                    }
                });
    }

    /**
     * flag 0 handles replies to code requests, and flag 1 handles register or reset replies; the
     * Gson instance is used only for flag 1.
     */
    private void ParseJson(String json, int flag) {
        Gson gson = new Gson();
        if (flag == 0) {
            JSONObject object = null;
            // retcode stays 0 if the body is not JSON or the key is missing, so a parse failure
            // takes the failure branch below; when object is null, for example for a non-JSON
            // body, the toast falls back to the generic network message.
            int retcode = 0;
            try {
                object = new JSONObject(json);
                retcode = (Integer) object.get("retcode");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // 2000 is treated as success; on success the countdown keeps running, so no new code
            // can be requested until it ends.
            if (retcode != 2000) {
                time.cancel();
                time.onFinish();
                try {
                    UiUtils.showToast(object == null ? "网络连接失败" : (String) object.get("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (flag == 1) {
            // Gson maps the whole body onto RegisterData, and checkMsg then acts on its retcode
            // and msg.
            RegisterData registerData = gson.fromJson(json, RegisterData.class);
            checkMsg(registerData);
        }
    }

    private void checkMsg(RegisterData registerData) {
        switch (registerData.getRetcode()) {
            case 2000:
                // On success the caller gets result code 1 with the entered mobile and password as
                // extras, and this screen closes.
                intent = new Intent();
                intent.putExtra("mobile", etPhone.getText().toString());
                intent.putExtra("pwd", etPwd.getText().toString());
                setResult(1, intent);
                switch (status) {
                    case 1:
                        UiUtils.showToast("注册成功");
                        break;
                    case 2:
                        UiUtils.showToast("重置成功");
                        break;
                }
                finish();
                break;
            default:
                // Any other retcode shows the server's msg and keeps the screen open for
                // correction.
                UiUtils.showToast(registerData.getMsg());
                break;
        }
    }

    /**
     * Requires code, phone and password to be non-empty; the second password is left to the
     * equality check in onClick, which fails when only it is empty.
     */
    private boolean VerificationEditText() {
        qrCode = etQrCode.getText().toString();
        phone = etPhone.getText().toString();
        pwd = etPwd.getText().toString();
        secondPwd = etSecondPwd.getText().toString();

        return qrCode != null && !qrCode.equals("") && phone != null
                && !phone.equals("") && pwd != null && !pwd.equals("");
    }

    /**
     * 验证手机号码格式
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() tests the whole string: 11 digits, with 1 first and then 3, 5, 7 or 8; for
        // example "13812345678" passes, while "12812345678" and the 10-digit "1381234567" fail.
        String telRegex = "[1][3578]\\d{9}";
        // Null or empty input returns false before the regex runs.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    private void showProtocolDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();

        // The dialog is shown before its window content is replaced with the custom layout, and
        // the size and dimming are then applied to that same window.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_protocol);

        initProtocolDialogView(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.7 sets how dark the activity behind the dialog becomes, and FLAG_DIM_BEHIND switches
        // the dimming on.
        lp.dimAmount = 0.7f;

        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initProtocolDialogView(Window window) {
        // The view is looked up in the dialog's window, so it is only valid after
        // showProtocolDialog has set that layout.
        tvProtocolDesc = (TextView) window
                .findViewById(R.id.tv_protocol_desc);

    }

    private void loadDataFromServer() {
        // Posts with no body to the agreement endpoint; only retcode 2000 opens the dialog, while
        // JSON errors or a missing "data" key are just printed and a network failure is only
        // logged.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,GlobalConstants.USER_PROTOCOL_URL,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000){
                                protocol = jsonObject.getString("data");
                                TLog.log("protocol", protocol);
                                // The dialog must be shown first because tvProtocolDesc is
                                // assigned inside it during that call.
                                showProtocolDialog();
                                tvProtocolDesc.setText(Html.fromHtml(protocol));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        TLog.log("shibai", "shibai");
                    }
                });
    }

    /**
     * Drives the code button while a request is pending: each tick disables the button and shows
     * the remaining whole seconds, and onFinish restores the label and re-enables the button and
     * the phone field.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btYanZhengMa.setText("发送验证码");
            btYanZhengMa.setEnabled(true);
            etPhone.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btYanZhengMa.setEnabled(false);
            // Integer division drops the milliseconds, so for example 45300 ms left shows
            // "45秒后重新获取".
            btYanZhengMa.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
