/*
 * Shows the list of platforms bound to the stored user id, with a button that opens the
 * add-platform screen. initView hides the title bar, installs its own layout and starts
 * loadBindPlatformRunnable on the shared long-task pool. The runnable posts straight to the server
 * through loadServer, skipping the cache. It stores the parsed list and a result flag, then
 * messages mHandler, which cancels the task and either fills the list or shows a toast.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.PublicActivity;
import com.obtaria.gonghaotong.adapter.BindPlatformListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.obtaria.gonghaotong.view.MyListView;

import java.util.List;

/**
 * 绑定平台
 */
public class BindingPlatformPager extends BasePager {
    private Button btAddPlatform;
    private BindPlatformListAdapter bindPlatformListAdapter;
    private MyListView mlvBindList;
    private List<PlatformListData.PlatformList> platformLists;
    private View contentView;
    /**
     * Starts as ERROR_PAGE and is rewritten by each run of the loader before the handler reads it.
     */
    int flag=ERROR_PAGE;

    public BindingPlatformPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
/***************************************设置标题栏隐藏*************************************************/
        mTitleBar.setVisibility(View.GONE);
        // Removing earlier children lets a retry from the error view rebuild the page without
        // stacking layouts.
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_binding_platform, null);
        btAddPlatform = (Button) contentView.findViewById(R.id.bt_add_platform);
        btAddPlatform.setOnClickListener(this);
        mlvBindList = (MyListView) contentView.findViewById(R.id.mlv_bind_list);
        mFlContent.addView(contentView);
        loadData();
    }

    @Override
    public void loadData() {
        longPool.execute(loadBindPlatformRunnable);
    }

    @Override
    public String[] getKey() {
        // loadServer sets URL before building the request, so this request sends one field 'uid';
        // any other URL keeps the base defaults.
        if (URL == GlobalConstants.GET_BIND_PLATFORM_URL) {
            return new String[]{"uid"};
        }
        return super.getKey();
    }

    @Override
    protected String[] getParams() {
        if (URL == GlobalConstants.GET_BIND_PLATFORM_URL) {
            // A uid that was never stored is sent as an empty string.
            return new String[]{PrefUtils.getString(mActivity, "uid", "")};
        }
        return super.getParams();
    }

    @Override
    public Object paserJson(String json) {
        Gson gson = new Gson();
        List<PlatformListData.PlatformList> data = null;
        // For any other URL nothing is parsed and null is returned.
        if (URL == GlobalConstants.GET_BIND_PLATFORM_URL) {
            PlatformListData platformListData = gson.fromJson(json, PlatformListData.class);
            data = platformListData.getData();
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_bt: {
                initView();
            }
            break;
            case R.id.bt_add_platform: {//添加平台
                Intent intent = new Intent(mActivity, PublicActivity.class);
                intent.putExtra("flag", PublicActivity.ADD_PLATFORM_PAGE);
                mActivity.startActivity(intent);
            }
            break;
        }
    }

    public Runnable loadBindPlatformRunnable = new Runnable() {
        @Override
        public void run() {
            // Both the list and the flag are set inside this block, so flag is SUCCESS_PAGE
            // exactly when platformLists is non-null.
            synchronized (loadBindPlatformRunnable) {
                String json = BindingPlatformPager.this.loadServer(GlobalConstants.GET_BIND_PLATFORM_URL);
                if (json != null) {
                    platformLists = (List<PlatformListData.PlatformList>) BindingPlatformPager.this.paserJson(json);
                } else platformLists = null;
                if (platformLists != null) {
                    flag = SUCCESS_PAGE;
                } else flag = ERROR_PAGE;
            }
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Created without a Looper argument, so handleMessage runs on the Looper of the thread that
     * built the pager.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadBindPlatformRunnable);
            if (flag == ERROR_PAGE) {
                UiUtils.showToast("您未绑定平台");
                // Clearing the adapter empties any list left from an earlier load.
                mlvBindList.setAdapter(null);
            } else {
                initSuccessViewData();
            }
        }
    };


    @Override
    protected void initSuccessViewData() {
        // Guarded because ShowViewDependData in the base class can call this before any load has
        // set the list.
        if (platformLists != null) {
            bindPlatformListAdapter = new BindPlatformListAdapter(mActivity, platformLists);
            mlvBindList.setAdapter(bindPlatformListAdapter);
        }
    }

}
