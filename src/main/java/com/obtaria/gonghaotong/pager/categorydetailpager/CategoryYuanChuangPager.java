/*
 * Presents one category's items in a pull-to-refresh list, fetched a page at a time on a
 * background pool. initView swaps in the loading view, inflates the list layout and queues the
 * first fetch. Refresh and load-more gestures update loadFlag and page before queuing the same
 * runnable again. The runnable posts the result with loadFlag as its code. The handler rebuilds or
 * extends adMoreRealLists, shows the content view and lets initSuccessViewData set up or refresh
 * the adapter on that list.
 */
package com.obtaria.gonghaotong.pager.categorydetailpager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.ADHostMoreListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.ADHostMoreData;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryYuanChuangPager extends BasePager<List<ADHostMoreData.ADMoreList>> {
    private View contentView;
    private ADHostMoreData adHostMoreData;
    private ADHostMoreListAdapter adHostListAdapter;
    private RefreshListView lvList;
    /**
     * Page for the next request. It is reset to 1 by a refresh and moved forward after each batch
     * that has items.
     */
    private int page = 1;
    private int flag = REFRESH;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    /**
     * Read when the message is built and sent as its code, so the handler can tell a refresh from
     * a load-more.
     */
    private int loadFlag = REFRESH;
    Runnable loadCategoryYuanChuangRunnable = new Runnable() {
        @Override
        public void run() {
            // Two queued loads never update page and hand over their results at the same time.
            synchronized (loadCategoryYuanChuangRunnable) {
                adMoreLists = load(GlobalConstants.GET_CATEGORY_DETAIL_ORDER_URL);
                if (adMoreLists != null && !adMoreLists.isEmpty()) {
                    // Follows the page recorded in the last returned item: a last item on page 3
                    // makes the next load-more fetch page 4.
                    page = adMoreLists.get(adMoreLists.size() - 1).getPage() + 1;
                    flag = LOADMORE;
                }
                // Sent even on a null or empty result, so the loading view is swapped out and the
                // refresh indicator stops. The adapter's list is changed on the main thread.
                mHandler.obtainMessage(loadFlag, adMoreLists).sendToTarget();
            }
        }
    };
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadCategoryYuanChuangRunnable);
            // Works on the list sent with the message, which stays fixed even if a later run
            // reassigns adMoreLists.
            List<ADHostMoreData.ADMoreList> loaded = (List<ADHostMoreData.ADMoreList>) msg.obj;
            if (loaded != null && !loaded.isEmpty()) {
                // A refresh throws away the current rows, and a load-more adds to them. A null or
                // empty batch leaves them alone.
                if (msg.what == REFRESH) {
                    adMoreRealLists.clear();
                }
                adMoreRealLists.addAll(loaded);
            }
            mFlContent.removeAllViews();
            mFlContent.addView(contentView);
            lvList.onRefreshComplete();
            initSuccessViewData();
        }
    };
    private List<ADHostMoreData.ADMoreList> adMoreLists = new ArrayList<>();
    /**
     * The adapter keeps a reference to this list, so it is only cleared and filled, never swapped
     * for a new one.
     */
    private List<ADHostMoreData.ADMoreList> adMoreRealLists = new ArrayList<>();
    private int typeid;

    public CategoryYuanChuangPager(Activity activity, int typeid) {
        super(activity);
        this.typeid = typeid;
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        // Must exist before the first load is queued, because the handler adds this view and stops
        // lvList's refresh.
        contentView = View.inflate(mActivity, R.layout.fragment_category_order_refreshlistview, null);
        lvList = contentView.findViewById(R.id.lv_list);
        loadData();
        lvList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                loadFlag = REFRESH;
                // Restarting from page 1 with REFRESH set lets the handler replace the old rows
                // with the first page.
                page = 1;
                loadData();
            }

            @Override
            public void OnLoadMore() {
                loadFlag = LOADMORE;
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        longPool.execute(loadCategoryYuanChuangRunnable);
    }

    @Override
    public String[] getKey() {
        // Same order as the values built in getParams.
        return new String[]{"typeid", "clid", "page"};
    }

    @Override
    protected String[] getParams() {
        // Ordered like getKey: typeid, clid fixed at 1 for this pager, then the page to fetch.
        return new String[]{typeid + "", "1", page + ""};
    }

    @Override
    public List<ADHostMoreData.ADMoreList> paserJson(String json) {
        Gson gson = new Gson();
        // The whole response is stored in adHostMoreData, and only its data list is returned.
        adHostMoreData = gson.fromJson(json, ADHostMoreData.class);
        return adHostMoreData.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_bt:// 重新加载数据.
                loadData();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        // Built on the first delivery over adMoreRealLists. Later deliveries have already changed
        // that list in place, so a notify refreshes the rows.
        if (adHostListAdapter == null) {
            adHostListAdapter = new ADHostMoreListAdapter(mActivity, adMoreRealLists, typeid);
            lvList.setAdapter(adHostListAdapter);
        } else {
            adHostListAdapter.notifyDataSetChanged();
        }
    }
}
