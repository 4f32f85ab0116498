/*
 * Entry screen: if a uid is already stored it jumps straight to MainActivity; otherwise it posts
 * the phone and password to the login URL. A response with retcode 2000 stores uid, userid,
 * r_token and mobile in preferences and opens the main screen, and any other code shows the
 * server's msg. Register and forgot-password both open RegisterActivity with a status extra, and a
 * result code of 1 carrying mobile and pwd fills the form back in.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

/**
 * @Description: 登录界面(启动页)，已登录过的用户直接进入主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult does not check them, so both
     * flows fill the form the same way.
     */
    private static final int REQUEST_REGISTER = 1;// 注册
    private static final int REQUEST_RESET_PWD = 2;// 忘记密码

    private EditText etPhone, etPwd;
    private Button btLogin;
    private TextView tvRegister, tvForgetPwd;
    /**
     * Holds the last parsed login response and is read only inside onSuccess.
     */
    private JSONObject jsonObject;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etPwd = (EditText) findViewById(R.id.et_pwd);

        btLogin = (Button) findViewById(R.id.bt_login);
        btLogin.setOnClickListener(this);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setOnClickListener(this);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tvForgetPwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 已经登录过(uid已保存)，直接进入主界面
        if (!PrefUtils.getString(this, "uid", "").equals("")) {
            startMainActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_register:
                startRegisterActivity(1, REQUEST_REGISTER);
                break;
            case R.id.tv_forget_pwd:
                startRegisterActivity(2, REQUEST_RESET_PWD);
                break;
            default:
                break;
        }
    }

    /**
     * @param status 1表示注册,2表示重置密码
     */
    private void startRegisterActivity(int status, int requestCode) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("status", status);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册或重置密码成功后带回手机号和密码
        if (resultCode == 1 && data != null) {
            etPhone.setText(data.getStringExtra("mobile"));
            etPwd.setText(data.getStringExtra("pwd"));
        }
    }

    private void login() {
        // The phone is trimmed but the password is sent as typed, so spaces inside it are kept.
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        // Blank fields stop here, before any dialog or request.
        if (phone.equals("") || pwd.equals("")) {
            UiUtils.showToast("手机号和密码不能为空");
            return;
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("password", pwd);
        // Shown before sending, and both callbacks dismiss it first, so it closes on success, on a
        // parse error and on a network failure alike.
        showDialog();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.LOGIN_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // getInt throws if retcode is missing or not numeric; that case and
                            // any malformed JSON land in the catch below as a generic failure
                            // toast.
                            if (jsonObject.getInt("retcode") == 2000) {
                                // getJSONObject throws when data is absent or not an object, which
                                // also ends in the catch.
                                JSONObject data = jsonObject.getJSONObject("data");
                                // optString with a default of "" keeps a missing key from
                                // throwing; a missing uid saves "", which initData treats as not
                                // logged in.
                                PrefUtils.setString(LoginActivity.this, "uid", data.optString("uid", ""));
                                PrefUtils.setString(LoginActivity.this, "userid", data.optString("userid", ""));
                                PrefUtils.setString(LoginActivity.this, "r_token", data.optString("r_token", ""));
                                PrefUtils.setString(LoginActivity.this, "mobile", data.optString("mobile", ""));
                                startMainActivity();
                            } else {
                                // Falls back to "登录失败" when the response has no msg.
                                UiUtils.showToast(jsonObject.optString("msg", "登录失败"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast("登录失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog();
                        TLog.log("login", "onFailure: " + msg);
                        UiUtils.showToast("网络连接失败");
                    }
                });
    }

    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen from the back stack, so Back from the main screen does
        // not return here.
        finish();
    }
}
