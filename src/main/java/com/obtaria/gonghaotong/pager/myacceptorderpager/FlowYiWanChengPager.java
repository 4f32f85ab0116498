/*
 * Requests MyOrderFlowList entries with order_status "4" and shows them in a ListView. initView
 * shows the loading page in mFlContent, inflates the list layout and calls loadData to run the
 * load runnable on longPool. The runnable stores the parsed list and signals mHandler, which
 * replaces the loading page with contentView and binds MyOrderFlowListAdapter. initView must
 * precede the load, since the handler uses the views it creates.
 */
package com.obtaria.gonghaotong.pager.myacceptorderpager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.MyOrderFlowListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.MyOrderFlowListData;
import com.obtaria.gonghaotong.model.MyOrderFlowListData.MyOrderFlowList;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.tools.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已完成界面的流程单界面
 * 
 */
public class FlowYiWanChengPager extends BasePager<List<MyOrderFlowList>> {
	private int flag = ERROR_PAGE;
	private View contentView;
	private ListView lvList;
	private List<MyOrderFlowList> myOrderFlowLists;

	public FlowYiWanChengPager(Activity activity) {
		super(activity);
	}

	@Override
	public void initView() {
		// 不显示标题栏
		mTitleBar.setVisibility(View.GONE);
		// 显示加载视图
		mFlContent.removeAllViews();
		mFlContent.addView(loadingPage);
		// 初始化内容视图
		contentView = View.inflate(mActivity, R.layout.fragment_my_order_listview, null);
		lvList = (ListView) contentView.findViewById(R.id.lv_list);
		// 请求数据
		loadData();
	}

	@Override
	public void loadData() {
		longPool.execute(loadFlowYiWanChengRunnable);
	}

	Runnable loadFlowYiWanChengRunnable = new Runnable() {

		@Override
		public void run() {
			// Synchronizing on the runnable keeps a second run of it from assigning
			// myOrderFlowLists at the same time as the first.
			synchronized (loadFlowYiWanChengRunnable) {
				String json = loadServer(GlobalConstants.SHOW_MY_ACCEPT_ORDER_URL);
				if (json != null) {
					// 解析数据
					myOrderFlowLists = paserJson(json, new ArrayList<MyOrderFlowListData.MyOrderFlowList>());
				} else {
					// No response gives an empty list rather than null, so the adapter is still
					// set and shows zero rows.
					myOrderFlowLists = new ArrayList<MyOrderFlowListData.MyOrderFlowList>();
				}
				if (myOrderFlowLists != null) {
					flag = SUCCESS_PAGE;
				}
			}
			// 发送消息
			mHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * With no Looper argument, this handler runs on the thread that built the pager, so the view
	 * work below stays off the pool thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消加载任务
			longPool.cancel(loadFlowYiWanChengRunnable);
			// 显示内容
			mFlContent.removeAllViews();
			mFlContent.addView(contentView);

			// 显示数据
			initSuccessViewData();
		};
	};

	@Override
	public String[] getKey() {
		return new String[] { "uid", "order_status" };
	}

	@Override
	protected String[] getParams() {
		String uid = PrefUtils.getString(mActivity, "uid", "");
		// Matched by position with getKey: the stored uid, or "" if none is saved, and status "4".
		String orderStatus = "4";
		return new String[] { uid, orderStatus };
	}

	@Override
	public List<MyOrderFlowList> paserJson(String json) {
		Gson gson = new Gson();
		// Gson maps the response onto MyOrderFlowListData and throws JsonSyntaxException on text
		// that is not valid JSON.
		MyOrderFlowListData myOrderFlowListData = gson.fromJson(json, MyOrderFlowListData.class);
		return myOrderFlowListData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Calls initView again, which inflates a new list and reloads.
		case R.id.page_bt:
			initView();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initSuccessViewData() {
		// 设置适配器
		if (myOrderFlowLists != null) {
			lvList.setAdapter(new MyOrderFlowListAdapter(mActivity, myOrderFlowLists));
		}
	}

}
