/*
 * Shows the settings entries: about and feedback each open their own screen, and the login-status
 * entry logs out by blanking the stored user keys, resetting "identity" to a fixed default and
 * opening LoginActivity. The back button just closes the screen.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.tools.PrefUtils;

/**
 * @Description: 设置界面
 */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvAboutOur,tvFeedBack,tvLoginStatus;
    private ImageButton ibBack;
    @Override

    protected void initView() {
        setContentView(R.layout.activity_settings);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        tvAboutOur = (TextView) findViewById(R.id.tv_about_our);
        tvAboutOur.setOnClickListener(this);
        tvFeedBack = (TextView) findViewById(R.id.tv_feedback);
        tvFeedBack.setOnClickListener(this);
        tvLoginStatus = (TextView) findViewById(R.id.tv_login_status);
        tvLoginStatus.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_about_our:
                Intent intent = new Intent(this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_feedback:
                Intent intent1 = new Intent(this,FeedBackActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_login_status:
                // Each user key is overwritten with an empty string rather than removed, and
                // "identity" gets a fixed default value; this activity is not finished, so it
                // stays beneath LoginActivity.
                PrefUtils.setString(this,"uid","");
                PrefUtils.setString(this,"r_token","");
                PrefUtils.setString(this,"mobile","");
                PrefUtils.setString(this,"userid","");
                PrefUtils.setString(this,"username","");
                PrefUtils.setString(this,"identity","广告主");
                PrefUtils.setString(this,"industryOneName","");
                PrefUtils.setString(this,"industry","");
                Intent intent2 = new Intent(this,LoginActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
