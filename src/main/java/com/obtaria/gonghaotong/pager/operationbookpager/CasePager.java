/*
 * Shows one category's article list with a banner of images in the list header, loading both lists
 * on a pool thread and opening a tapped item's detail page. initView builds the list and header,
 * then loadData hands loadCaseListRunable to longPool, which fetches articles from CATEGORY_INFO
 * and banners from GET_CASE_BANNER_URL, sets flag and posts to mHandler. mHandler passes flag to
 * ShowViewDependData, and initSuccessViewData binds whichever lists are non-null. A tap posts the
 * item's id to SHOW_CASE_DETAIL and, on retcode 2000, starts ArticleDetailActivity with the
 * returned URL.
 */
package com.obtaria.gonghaotong.pager.operationbookpager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ArticleDetailActivity;
import com.obtaria.gonghaotong.adapter.MyArticleListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.CourseBannerData;
import com.obtaria.gonghaotong.model.OperationBookInfo;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CasePager extends BasePager {

    private View headerView;
    private View contentView;
    private String id;
    private ListView lvArticle;
    private Banner banner;
    private MyArticleListAdapter myArticleListAdapter;
    private AdapterView.OnItemClickListener lvArticlelistener;
    /**
     * Starts at ERROR_PAGE and becomes SUCCESS_PAGE once either list is non-null after a load. It
     * is never set back to ERROR_PAGE, so a later failed reload still reports SUCCESS_PAGE.
     */
    private int flag = ERROR_PAGE;
    /**
     * Written by each detail request's callback; it holds only the latest parsed reply.
     */
    private JSONObject jsonObject;
    private Intent intent;
    /**
     * Starts as null, so only a banner list that a load returned counts as data when flag is set. If
     * the banner response is null, the previous list is kept.
     */
    private List<CourseBannerData.BannerList> bannerLists;
    private List<OperationBookInfo.ArticleList> articleLists;
    private List<String> imageUrl;
    private int retcode;
    private Banner.OnBannerClickListener bannerListener;

    public CasePager(Activity activity, String id) {
        super(activity);
        this.id = id;
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        // Clearing first lets initView run again from onClick without stacking a second content
        // view.
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_case, null);
        lvArticle = (ListView) contentView.findViewById(R.id.lv_article);

        headerView = View.inflate(mActivity, R.layout.header_operation_book_list, null);
        banner = (Banner) headerView.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        // The header is not selectable and takes list position 0, which is why the item listener
        // subtracts one from position.
        lvArticle.addHeaderView(headerView, null, false);

        mFlContent.addView(contentView);

        loadData();
    }

    @Override
    public void loadData() {
        longPool.execute(loadCaseListRunable);
    }

    @Override
    public Object paserJson(String json) {
        Object data = null;
        Gson gson = new Gson();
        // URL is compared with ==, so a branch is taken only when URL refers to the same String
        // object as the constant; any other URL yields null.
        if (URL == GlobalConstants.CATEGORY_INFO) {
            OperationBookInfo operationBookInfo = gson.fromJson(json, OperationBookInfo.class);
            data = operationBookInfo.getData();
        } else if (URL == GlobalConstants.GET_CASE_BANNER_URL) {
            CourseBannerData courseBannerData = gson.fromJson(json, CourseBannerData.class);
            data = courseBannerData.getData();
        }
        return data;
    }

    @Override
    public String[] getKey() {
        String[] key;
        // Keys and getParams values are matched by index, so both methods must take the same
        // branch and return arrays of equal length; for CATEGORY_INFO the request carries id set
        // to this pager's id.
        if (URL == GlobalConstants.CATEGORY_INFO) {
            key = new String[]{"id"};
        } else {
            key = new String[]{""};
        }
        return key;
    }

    @Override
    protected String[] getParams() {
        String[] params;
        if (URL == GlobalConstants.CATEGORY_INFO) {
            params = new String[]{id};
        } else {
            params = new String[]{""};
        }
        return params;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.page_bt:
                // Rebuilds the whole view tree and starts a fresh load, not just a data refresh.
                initView();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        // Each list is bound on its own, since either may still be null when its request returned
        // nothing.
        if (articleLists != null) {
            myArticleListAdapter = new MyArticleListAdapter(mActivity, articleLists);
            lvArticle.setAdapter(myArticleListAdapter);
            lvArticlelistener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDialog();
                    // With the header at position 0, the first article arrives as position 1 and
                    // maps to index 0; its hint is parsed into zan_count.
                    getArticleUrl(articleLists.get(position - 1).getId(), Integer.parseInt(articleLists.get(position - 1).getHint()));
                }
            };
            lvArticle.setOnItemClickListener(lvArticlelistener);
        }
        if (bannerLists != null) {
            // A new list on each bind keeps earlier image paths from piling up.
            imageUrl = new ArrayList<>();
            for (int i = 0; i < bannerLists.size(); i++) {
                imageUrl.add(bannerLists.get(i).getPath());
            }
            banner.setImages(imageUrl);
            bannerListener = new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int position) {
                    showDialog();
                    // The position is treated as 1-based, so banner position 1 maps to index 0;
                    // banners send getUrl as the id, and a null hint gives zan_count 0.
                    getArticleUrl(bannerLists.get(position - 1).getUrl(), bannerLists.get(position - 1).getHint() == null ? 0 : Integer.parseInt(bannerLists.get(position - 1).getHint()));
                }
            };
            banner.setOnBannerClickListener(bannerListener);
        }
    }

    /**
     * The dialog opened by the click is dismissed on every outcome: a 2000 reply, any other
     * retcode, a parse exception or a transport failure.
     */
    private void getArticleUrl(final String id, final int zan_count) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SHOW_CASE_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    // Only retcode 2000 opens the page, with data read as the URL; any other code
                    // shows the server's msg text.
                    if (retcode == 2000) {
                        String articleUrl = jsonObject.getString("data");
                        TLog.log("articleUrl", articleUrl);
                        JumpToH5Page(articleUrl, id, zan_count);
                    } else {
                        UiUtils.showToast(jsonObject.getString("msg"));
                    }
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                    dismissDialog();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                UiUtils.showToast("获取网络数据失败，请稍后再试");
                dismissDialog();
            }
        });
    }

    private void JumpToH5Page(String articleUrl, String id, int zan_count) {
        intent = new Intent(mActivity, ArticleDetailActivity.class);
        intent.putExtra("url", articleUrl);
        // This pager always sends cateid "3" alongside the URL, item id and zan_count.
        intent.putExtra("cateid", "3");
        intent.putExtra("id", id);
        intent.putExtra("zan_count", zan_count);
        mActivity.startActivity(intent);
    }

    Runnable loadCaseListRunable = new Runnable() {
        @Override
        public void run() {
            // Holding the runnable's own monitor keeps two submitted runs from overlapping; a
            // second run waits until the first has posted its message.
            synchronized (loadCaseListRunable) {
                Log.e("id", id + "");
                String json = loadServer(GlobalConstants.CATEGORY_INFO);
                // A null reply leaves articleLists unchanged, so a failed reload keeps the
                // previous list and flag.
                if (json != null) {
                    articleLists = (List<OperationBookInfo.ArticleList>) paserJson(json, articleLists);
                }
                if (articleLists != null) {
                    flag = SUCCESS_PAGE;
                }
                Log.e("id", id + "");
                json = loadServer(GlobalConstants.GET_CASE_BANNER_URL);
                if (json != null) {
                    bannerLists = (List<CourseBannerData.BannerList>) paserJson(json, bannerLists);
                }
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }
                // The message carries nothing; the handler reads flag directly.
                mHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that created the pager.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadCaseListRunable);
            ShowViewDependData(flag, contentView);
        }
    };
}
