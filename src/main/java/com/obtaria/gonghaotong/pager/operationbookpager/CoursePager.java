/*
 * Shows one category's article list under a banner header, as CasePager does, but loads banners
 * from GET_COURSE_BANNER_URL and asks SHOW_COURSE_DETAIL for the detail URL. initView builds the
 * list and header and calls loadData, which submits loadCourseListRunable to longPool only when a
 * core thread is free. The runnable fetches both lists, sets flag and posts to mHandler, which
 * passes flag to ShowViewDependData; initSuccessViewData binds the lists that are non-null. A tap
 * posts the item's id and, on retcode 2000, starts ArticleDetailActivity with cateid "1".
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

public class CoursePager extends BasePager {

    private View headerView;
    private View contentView;
    private String id;
    private ListView lvArticle;
    private Banner banner;
    private MyArticleListAdapter myArticleListAdapter;
    /**
     * Starts at ERROR_PAGE and becomes SUCCESS_PAGE once either list is non-null after a load. It
     * is never reset to ERROR_PAGE.
     */
    private int flag = ERROR_PAGE;
    /**
     * Shared by all detail callbacks; only the latest reply is kept.
     */
    private JSONObject jsonObject;
    private Intent intent;
    /**
     * Starts as null, so only a banner list that a load returned counts as loaded data for flag. A
     * null banner response keeps the previous list.
     */
    private List<CourseBannerData.BannerList> bannerLists;
    private List<OperationBookInfo.ArticleList> articleLists;
    private List<String> imageUrl;
    private int retcode;

    public CoursePager(Activity activity, String id) {
        super(activity);
        this.id = id;
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        // Removing old children first makes repeated initView calls, such as from onClick, replace
        // the content instead of adding to it.
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_course, null);
        lvArticle = (ListView) contentView.findViewById(R.id.lv_article);

        headerView = View.inflate(mActivity, R.layout.header_operation_book_list, null);
        banner = (Banner) headerView.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        // The header sits at list position 0 and cannot be selected; item positions are therefore
        // one past their list index.
        lvArticle.addHeaderView(headerView, null, false);

        mFlContent.addView(contentView);

        loadData();
    }

    @Override
    public void loadData() {
        // When the active thread count has reached the core pool size, nothing is submitted, so
        // that call loads no data and mHandler gets no message.
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            longPool.execute(loadCourseListRunable);
        }
    }

    @Override
    public Object paserJson(String json) {
        Object data = null;
        Gson gson = new Gson();
        // The == test needs URL to be the same String object as the constant; a URL matching
        // neither branch returns null.
        if (URL == GlobalConstants.CATEGORY_INFO) {
            OperationBookInfo operationBookInfo = gson.fromJson(json, OperationBookInfo.class);
            data = operationBookInfo.getData();
        } else if (URL == GlobalConstants.GET_COURSE_BANNER_URL) {
            CourseBannerData courseBannerData = gson.fromJson(json, CourseBannerData.class);
            data = courseBannerData.getData();
        }
        return data;
    }

    @Override
    public String[] getKey() {
        String[] key;
        // Paired by index with getParams; for CATEGORY_INFO the request sends id with this pager's
        // id, and both methods must stay in step.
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
                // Rebuilds all views and then loads again through loadData.
                initView();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        // A list still null after loading is skipped, so a page can show banners without articles
        // or the reverse.
        if (articleLists != null) {
            myArticleListAdapter = new MyArticleListAdapter(mActivity, articleLists);
            lvArticle.setAdapter(myArticleListAdapter);
            lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showDialog();
                    // Position 1 is the first article because the header holds position 0; the
                    // hint string is parsed into zan_count.
                    getArticleUrl(articleLists.get(position - 1).getId(), Integer.parseInt(articleLists.get(position - 1).getHint()));
                }
            });
        }
        if (bannerLists != null) {
            // Rebuilt on each bind so old banner paths do not accumulate.
            imageUrl = new ArrayList<>();
            for (int i = 0; i < bannerLists.size(); i++) {
                imageUrl.add(bannerLists.get(i).getPath());
            }
            banner.setImages(imageUrl);
            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int position) {
                    showDialog();
                    // The code treats position as 1-based, so position 1 reads index 0; a banner
                    // sends its getUrl as the id, and a missing hint becomes zan_count 0.
                    getArticleUrl(bannerLists.get(position - 1).getUrl(), bannerLists.get(position - 1).getHint() == null ? 0 : Integer.parseInt(bannerLists.get(position - 1).getHint()));
                }
            });
        }
    }

    /**
     * The click's dialog is closed whether the reply succeeds, carries another retcode, fails to
     * parse or never arrives.
     */
    private void getArticleUrl(final String id, final int zan_count) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SHOW_COURSE_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    // Only 2000 leads to the detail page, using data as the URL; other codes show
                    // the server's msg.
                    if (retcode == 2000) {
                        String articleUrl = jsonObject.getString("data");
                        TLog.log("articleUrl", articleUrl);
                        JumpToH5Page(articleUrl, id, zan_count);
                    } else {
                        UiUtils.showToast(jsonObject.getString("msg"));
                    }
                    dismissDialog();
                } catch (Exception e) {
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                    dismissDialog();
                    e.printStackTrace();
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
        // cateid is fixed at "1" for this pager; the other extras come from the tapped item and
        // the reply.
        intent.putExtra("cateid", "1");
        intent.putExtra("id", id);
        intent.putExtra("zan_count", zan_count);
        mActivity.startActivity(intent);
    }

    Runnable loadCourseListRunable = new Runnable() {
        @Override
        public void run() {
            // Synchronizing on the runnable itself makes a second run wait until the first has
            // finished and posted.
            synchronized (loadCourseListRunable) {
                Log.e("id", id + "");
                String json = loadServer(GlobalConstants.CATEGORY_INFO);
                // A null reply keeps whatever articleLists held before, and flag keeps its earlier
                // value.
                if (json != null) {
                    articleLists = (List<OperationBookInfo.ArticleList>) paserJson(json, articleLists);
                }
                if (articleLists != null) {
                    flag = SUCCESS_PAGE;
                }
                Log.e("id", id + "");
                json = loadServer(GlobalConstants.GET_COURSE_BANNER_URL);
                if (json != null) {
                    // Same rule for banners: only a non-null reply replaces bannerLists.
                    bannerLists = (List<CourseBannerData.BannerList>) paserJson(json, bannerLists);
                }
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }
                mHandler.sendEmptyMessage(0);
            }
        }
    };
    /**
     * Uses the creating thread's looper, so view updates happen there, not on the pool thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Takes the runnable off longPool before the result view is chosen from flag.
            longPool.cancel(loadCourseListRunable);
            ShowViewDependData(flag, contentView);
        }
    };
}
