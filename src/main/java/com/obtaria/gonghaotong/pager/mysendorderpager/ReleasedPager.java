/*
 * Lists the current user's sent orders, passing an empty order_status. initView shows the loading
 * view, inflates the list layout and calls loadData. loadData hands loadReleasedRunnable to
 * longPool. The runnable fills myOrderADLists from the response and messages mHandler. mHandler
 * then puts contentView in mFlContent and binds the adapter. contentView and lvList come from
 * initView and are used later by the handler.
 */
package com.obtaria.gonghaotong.pager.mysendorderpager;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.MyOrderADListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.MyOrderADListData;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.tools.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已发出的广告列表
 */
public class ReleasedPager extends BasePager<List<MyOrderADListData.MyOrderADList>>{
    private ListView lvList;
    /**
     * Replaced as a whole by each run of the load runnable and read by initSuccessViewData.
     */
    private List<MyOrderADListData.MyOrderADList> myOrderADLists;

    //页面是否加载完成
    private int flag = ERROR_PAGE;

    private View contentView;

    public ReleasedPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {

        mTitleBar.setVisibility(View.GONE);
        //默认加载页面
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);

        //已经加载好的页面
        contentView = View.inflate(mActivity, R.layout.fragment_my_order_listview,null);
        // lvList lives inside contentView, so re-running initView swaps both at once.
        lvList = (ListView) contentView.findViewById(R.id.lv_list);

        loadData();

    }

    @Override
    public void loadData() {
        // No contentView check here; the handler later adds whatever contentView initView last
        // built.
        longPool.execute(loadReleasedRunnable);
    }

    @Override
    public String[] getKey() {
        return new String[]{"uid","order_status"};

    }
    @Override
    protected String[] getParams() {
        // Matches getKey by index: the stored uid, and an empty string for order_status.
        return new String[]{PrefUtils.getString(mActivity,"uid",""),""};
    }
    @Override
    public List<MyOrderADListData.MyOrderADList> paserJson(String json) {

        Gson gson = new Gson();
        MyOrderADListData myOrderADListData = gson.fromJson(json, MyOrderADListData.class);

        return myOrderADListData.getData();
    }

    /** 加载数据 */
    Runnable loadReleasedRunnable = new Runnable() {
        @Override
        public void run() {

            // The runnable's own monitor serializes repeated runs of this load across pool
            // threads.
            synchronized (loadReleasedRunnable) {
                String json = loadServer(GlobalConstants.SHOW_MY_SEND_ORDER_URL);

                if(json != null){

                    myOrderADLists = paserJson(json, new ArrayList<MyOrderADListData.MyOrderADList>());

                }else{
                    // A failed fetch yields an empty list, so the content view still appears with
                    // no rows.
                    myOrderADLists = new ArrayList<MyOrderADListData.MyOrderADList>();
                }

                //页面加载完成
                if(myOrderADLists != null){
                    flag = SUCCESS_PAGE;
                }
            }
            // Sent after every run outside the lock, which guarantees the loading view is swapped
            // out.
            mHandler.sendEmptyMessage(0);
        }
    };
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.page_bt:
                initView();
                break;
        }
    }

    //加载成功页面数据
    private Handler mHandler = new Handler(){
        // Executes on the pager's constructing thread, since the Handler takes no explicit Looper.
        public void handleMessage(android.os.Message msg) {

            longPool.cancel(loadReleasedRunnable);

            //布局加载完成
            mFlContent.removeAllViews();
            mFlContent.addView(contentView);

            initSuccessViewData();

        };
    };

    @Override
    protected void initSuccessViewData() {

        if(myOrderADLists != null){

            // Binds a fresh adapter per load; a null list keeps whatever adapter was set before.
            lvList.setAdapter(new MyOrderADListAdapter(
                    mActivity, myOrderADLists));
        }

    }

}
