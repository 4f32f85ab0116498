/*
 * Shows an article in a WebView and, for articles opened with a category, lets the reader like it.
 * initView reads url, cateid, id and zan_count from the extras; initData loads the page and
 * installs a client that shows a loading dialog when a page starts and dismisses it on finish or
 * error. Tapping the like image posts cateid and id, and on retcode 2000 bumps the shown count and
 * asks the matching OperationBookPager page to reload.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obtaria.gonghaotong.pager.OperationBookPager;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private WebView wvDetail;
    private String url;
    private AlertDialog loadingAlertDialog;
    private LinearLayout llZan;
    private ImageView ivZan;
    private TextView tvZanCount;
    private int zan_count;
    private String cateid;
    private String id;
    private JSONObject jsonObject;
    private int retcode;
    /**
     * Index into OperationBookPager.mPagerList derived from cateid; for example cateid "3" gives
     * position 2. It stays 0 when cateid is absent.
     */
    private int position;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_article_detail);

        url = getIntent().getExtras().getString("url");
        cateid = getIntent().getExtras().getString("cateid");

        // cateid is optional; without it no position is derived and the like bar is not made
        // visible in initData.
        if (cateid != null){
            position = Integer.parseInt(cateid) - 1;
        }
        id = getIntent().getExtras().getString("id");
        zan_count = getIntent().getExtras().getInt("zan_count");

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        wvDetail = (WebView) findViewById(R.id.wv_detail);

        llZan = (LinearLayout) findViewById(R.id.ll_zan);

        ivZan = (ImageView) findViewById(R.id.iv_zan);
        ivZan.setOnClickListener(this);

        tvZanCount = (TextView) findViewById(R.id.tv_zan_count);

    }

    @Override
    protected void initData() {

        if (cateid != null) {
            llZan.setVisibility(View.VISIBLE);
            tvZanCount.setText(zan_count + "");
        }

        wvDetail.loadUrl("http://" + url);

        wvDetail.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                showDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissDialog();

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                dismissDialog();
                UiUtils.showToast("加载失败");
            }
        });

    }

    @Override
    public void showDialog() {
        // The dialog is built once and reused for every page start, and touching outside it does
        // not close it.
        if (loadingAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            loadingAlertDialog = builder.create();
            loadingAlertDialog.setMessage("正在加载数据...");

            loadingAlertDialog.setCanceledOnTouchOutside(false);
        }

        loadingAlertDialog.show();

    }

    @Override
    public void dismissDialog() {
        if (loadingAlertDialog != null) {
            loadingAlertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;


            case R.id.iv_zan:

                addZanCountToServer();
                // Removing the listener right after sending stops repeat taps from posting more
                // likes while the request is pending.
                ivZan.setOnClickListener(null);

                break;

        }
    }

    private void addZanCountToServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("cateid",cateid);
        params.addBodyParameter("id",id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.ADD_ZAN_COUNT_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    if (retcode == 2000) {
                        zan_count += 1;

                        // Reloads the OperationBookPager page at the position derived from cateid
                        // in initView.
                        OperationBookPager.mPagerList.get(position).loadData();

                        // After a counted like the image is also disabled; for any other retcode
                        // the listener is not put back, so the image stays unresponsive either
                        // way.
                        ivZan.setEnabled(false);
                        tvZanCount.setText(zan_count+"");
                    }

                    UiUtils.showToast(jsonObject.getString("msg"));

                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed re-attaches the listener so the user can tap
                    // again; a network failure below does the same.
                    ivZan.setOnClickListener(ArticleDetailActivity.this);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ivZan.setOnClickListener(ArticleDetailActivity.this);
                UiUtils.showToast("网络连接失败");
            }
        });
    }
}
