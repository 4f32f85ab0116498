/*
 * Shows a list of articles under a banner of ads for one category id, and opens an article's
 * detail page when a row or banner image is tapped. initView builds the list with the banner as a
 * non-selectable header and calls loadData, which runs a background task that fetches the article
 * list and then the banner list through the base pager's loadServer. That task hands off to
 * mHandler, which asks the base pager to show the success or error view; initSuccessViewData then
 * binds whichever lists loaded. A tap shows a dialog, posts the item's id to get the detail page's
 * address, then dismisses the dialog and starts ArticleDetailActivity.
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

public class NoticePager extends BasePager {

    private View contentView;
    /**
     * Starts as ERROR_PAGE and the loader only ever sets it to SUCCESS_PAGE, so once either list
     * has loaded it stays SUCCESS_PAGE for every later reload too.
     */
    private int flag = ERROR_PAGE;//刷新界面标识
    private ListView lvArticle;
    private View headerView;
    /**
     * Written on the pool thread by the loader and read on the handler's thread after mHandler
     * runs; null until a response has been parsed into it.
     */
    private List<OperationBookInfo.ArticleList> articleLists;
    private Banner banner;
    private List<String> imageUrl;
    private List<CourseBannerData.BannerList> bannerLists;
    private MyArticleListAdapter myArticleListAdapter;
    private String id;
    private Intent intent;
    private int retcode;
    private JSONObject jsonObject;

    public NoticePager(Activity activity, String id) {
        super(activity);

        this.id = id;
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_notice, null);
        lvArticle = (ListView) contentView.findViewById(R.id.lv_article);

        headerView = View.inflate(mActivity, R.layout.header_operation_book_list, null);
        banner = (Banner) headerView.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        // Added as a header with isSelectable false, so list position 0 is the banner and articles
        // start at position 1; the item click listener relies on this offset.
        lvArticle.addHeaderView(headerView, null, false);

        mFlContent.addView(contentView);
        // Loading starts only after contentView is attached, because mHandler later passes
        // contentView to ShowViewDependData.
        loadData();
    }

    @Override
    public void loadData() {
        // The loader is submitted only while the pool has fewer active tasks than its core size;
        // when it is full this call does nothing and no load happens.
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            longPool.execute(loadNoticeListRunable);
        }
    }

    @Override
    public Object paserJson(String json) {
        List data = null;
        Gson gson = new Gson();
        // URL is compared by reference, so a branch matches only when URL holds the very same
        // constant object; for any other value data stays null and null is returned.
        if (URL == GlobalConstants.CATEGORY_INFO) {
            OperationBookInfo operationBookInfo = gson.fromJson(json, OperationBookInfo.class);
            data = operationBookInfo.getData();
        } else if (URL == GlobalConstants.GET_NOTICE_URL) {
            CourseBannerData courseBannerData = gson.fromJson(json, CourseBannerData.class);
            data = courseBannerData.getData();
        }
        return data;
    }

    @Override
    public String[] getKey() {
        // Only the article-list request sends a parameter, key "id"; every other request gets a
        // single empty key, paired with the single empty value from getParams.
        if (URL == GlobalConstants.CATEGORY_INFO) {
            return new String[]{"id"};
        } else {
            return new String[]{""};
        }
    }

    @Override
    protected String[] getParams() {
        if (URL == GlobalConstants.CATEGORY_INFO) {
            return new String[]{id};
        } else {
            return new String[]{""};
        }
    }

    Runnable loadNoticeListRunable = new Runnable() {
        @Override
        public void run() {
            // Locking on the runnable itself keeps two runs of this loader from interleaving when
            // it is submitted again, for example after a retry.
            synchronized (loadNoticeListRunable) {
                //加载文章列表数据
                Log.e("id", id + "");
                // The article list is fetched first; the banner request follows on the same thread
                // whatever the first result was.
                String json = loadServer(GlobalConstants.CATEGORY_INFO);
                if (json != null) {
                    articleLists = (List<OperationBookInfo.ArticleList>) paserJson(json, articleLists);
                }
                // Either list alone is enough for the success view; initSuccessViewData then binds
                // only the lists that are non-null.
                if (articleLists != null) {
                    flag = SUCCESS_PAGE;
                }
                //获取广告栏数据
                Log.e("id", id + "");
                json = loadServer(GlobalConstants.GET_NOTICE_URL);
                if (json != null) {
                    bannerLists = (List<CourseBannerData.BannerList>) paserJson(json, bannerLists);
                }
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }
                // mHandler was created on the thread that built this pager, so the view update
                // runs on that thread's looper rather than on the pool thread.
                mHandler.sendEmptyMessage(0);
            }
        }
    };
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadNoticeListRunable);
            ShowViewDependData(flag, contentView);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button rebuilds the whole page: initView clears mFlContent, inflates fresh
            // views and starts loadData again.
            case R.id.page_bt:
                //重试机制
                initView();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        if (articleLists != null) {
            myArticleListAdapter = new MyArticleListAdapter(mActivity, articleLists);
            lvArticle.setAdapter(myArticleListAdapter);
            //设置条目点击事件
            lvArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //文章详情页
                    showDialog();
                    // Subtract one for the header row: tapping the first article gives position 1,
                    // which reads articleLists index 0. The hint is parsed as the like count
                    // passed to the detail page, so a non-numeric or null hint throws here.
                    getArticleUrl(articleLists.get(position - 1).getId(), Integer.parseInt(articleLists.get(position - 1).getHint()));
                }
            });
        }
        if (bannerLists != null) {
            imageUrl=new ArrayList<>();
            // Only each banner's image path goes to the Banner view; a banner's url and hint are
            // read later from bannerLists by click position.
            for (int i = 0; i < bannerLists.size(); i++) {
                imageUrl.add(bannerLists.get(i).getPath());
            }
            //设置图片集合
            banner.setImages(imageUrl);
            //条目点击事件监听
            //点击广告栏，跳转详情页
            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int position) {
                    showDialog();
                    // The click position is treated as one-based, so position 1 reads bannerLists
                    // index 0. The banner's url is sent as the id of the detail request, and a
                    // null hint becomes a like count of 0.
                    getArticleUrl(bannerLists.get(position - 1).getUrl(), bannerLists.get(position-1).getHint() ==null ? 0 : Integer.parseInt(bannerLists.get(position - 1).getHint()));
                }
            });
        }
    }

    /**
     * 获取文章详情页url
     */
    private void getArticleUrl(final String id, final int zan_count) {
        RequestParams params = new RequestParams();
        // The only body parameter is "id"; from a banner click it carries that banner's url rather
        // than an article id.
        params.addBodyParameter("id", id);


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SHOW_NOTICE_DETAIL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    retcode = jsonObject.getInt("retcode");
                    // Only retcode 2000 leads to the detail page; any other code shows the
                    // response's msg as a toast and stays on this page.
                    if (retcode == 2000) {
                        String articleUrl = jsonObject.getString("data");
                        TLog.log("articleUrl", articleUrl);
                        //跳转文章详情页
                        JumpToH5Page(articleUrl, id,zan_count);
                    } else {
                        UiUtils.showToast(jsonObject.getString("msg"));
                    }
                    // The dialog opened by the click handler is closed on every path: here after
                    // the activity starts or the toast shows, in the catch on a parse error, and
                    // in onFailure.
                    dismissDialog();
                } catch (Exception e) {
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                    dismissDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UiUtils.showToast("获取网络数据失败，请稍后再试");
                dismissDialog();
            }
        });
    }
    /**
     * 跳转文章详情页
     */
    private void JumpToH5Page(String articleUrl, String id,int zan_count) {
        intent = new Intent(mActivity, ArticleDetailActivity.class);
        intent.putExtra("url", articleUrl);
        // The detail activity gets cateid "4" for this notice page, while zan_count carries the
        // parsed hint or 0.
        intent.putExtra("cateid", "4");
        intent.putExtra("id", id);
        intent.putExtra("zan_count", zan_count);
        mActivity.startActivity(intent);
    }
}
