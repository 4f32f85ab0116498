/*
 * Shows a back button and a WebView that loads the about-us page from GlobalConstants, and the
 * back button simply finishes the screen.
 */
package com.obtaria.gonghaotong.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;

/**
 * @Description: 关于我们界面
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private WebView wvAboutUs;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_us);
        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);
        wvAboutUs = (WebView) findViewById(R.id.wv_about_us);
    }

    @Override
    protected void initData() {
        // 页面内的链接也在本界面打开
        wvAboutUs.setWebViewClient(new WebViewClient());
        // initData runs after initView, so wvAboutUs is already bound when the page starts
        // loading.
        wvAboutUs.loadUrl(GlobalConstants.ABOUT_US_URL);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
