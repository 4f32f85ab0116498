/*
 * Loads MyOrderFlowList entries with order_status "3" and shows them in a ListView. initView shows
 * the loading page, inflates the list layout and calls loadData. loadData runs the load runnable
 * on longPool, which fetches and parses the list and then signals mHandler. mHandler swaps
 * contentView in and binds the adapter. initView must run first, because the handler uses the
 * views it creates.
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
 * 代确认的界面的流程单界面
 * 
 */
public class FlowDaiQueRenPager extends BasePager<List<MyOrderFlowList>> {
	private int flag = ERROR_PAGE;
	private View contentView;
	private ListView lvList;
	private List<MyOrderFlowList> myOrderFlowLists;

	public FlowDaiQueRenPager(Activity activity) {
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
		longPool.execute(loadFlowDaiQueRenRunnable);
	}

	Runnable loadFlowDaiQueRenRunnable = new Runnable() {

		@Override
		public void run() {
			// Locking on the runnable itself stops two overlapping runs, such as after repeated
			// initView calls, from writing myOrderFlowLists at once.
			synchronized (loadFlowDaiQueRenRunnable) {
				String json = loadServer(GlobalConstants.SHOW_MY_ACCEPT_ORDER_URL);
				if (json != null) {
					// 解析数据
					myOrderFlowLists = paserJson(json, new ArrayList<MyOrderFlowListData.MyOrderFlowList>());
				} else {
					// With no response an empty list is stored, so the handler still replaces the
					// loading page and the list shows no rows.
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
	 * Created without a Looper, it is bound to the thread that constructs the pager, so these view
	 * changes run there and not on the pool thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消加载任务
			longPool.cancel(loadFlowDaiQueRenRunnable);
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
		// Lines up by index with getKey: the saved uid, or "" if none is stored, then status "3".
		String uid = PrefUtils.getString(mActivity, "uid", "");
		String orderStatus = "3";
		return new String[] { uid, orderStatus };
	}

	@Override
	public List<MyOrderFlowList> paserJson(String json) {
		Gson gson = new Gson();
		MyOrderFlowListData myOrderFlowListData = gson.fromJson(json, MyOrderFlowListData.class);
		return myOrderFlowListData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reruns initView, which reinflates the list and starts a new request.
		case R.id.page_bt:
			initView();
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
