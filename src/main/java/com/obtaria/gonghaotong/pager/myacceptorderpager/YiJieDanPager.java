/*
 * Loads MyOrderFlowList entries and lists them, sending an empty order_status value. initView
 * hides the title bar, shows the loading page, inflates the list layout and calls loadData, which
 * runs the load runnable on longPool. The runnable saves the parsed list and sends an empty
 * message to mHandler. mHandler swaps contentView in and sets the adapter. initView must run
 * before the handler fires, because the handler needs contentView and lvList.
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
 * 已接单界面的流程单界面
 * 
 */

public class YiJieDanPager extends BasePager<List<MyOrderFlowList>> {
	private int flag = ERROR_PAGE;
	private View contentView;
	private ListView lvList;
	private List<MyOrderFlowList> myOrderFlowLists;

	public YiJieDanPager(Activity activity) {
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
		contentView = View.inflate(mActivity, R.layout.fragment_my_order_listview,
				null);
		lvList = (ListView) contentView.findViewById(R.id.lv_list);
		// 请求数据
		loadData();
	}

	@Override
	public void loadData() {
		longPool.execute(loadYiJieDanRunnable);
	}

	Runnable loadYiJieDanRunnable = new Runnable() {

		@Override
		public void run() {
			// The runnable locks on itself, so repeated loads fill myOrderFlowLists one run at a
			// time; sending the message happens after the lock is released.
			synchronized (loadYiJieDanRunnable) {
				String json = loadServer(GlobalConstants.SHOW_MY_ACCEPT_ORDER_URL);
				if (json != null) {
					// 解析数据
					myOrderFlowLists = paserJson(json, new ArrayList<MyOrderFlowListData.MyOrderFlowList>());
				} else {
					// On a null response an empty list is stored, so the screen still leaves the
					// loading page, with no rows.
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
	 * Tied to the Looper of the thread constructing the pager, so view updates happen there, not
	 * on the pool thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消加载任务
			longPool.cancel(loadYiJieDanRunnable);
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
		// Second value for "order_status" in getKey; unlike the sibling pagers it is empty, while
		// uid falls back to "" when not saved.
		String orderStatus = "";
		return new String[] { uid, orderStatus };
	}

	@Override
	public List<MyOrderFlowList> paserJson(String json) {
		Gson gson = new Gson();
		// Gson throws JsonSyntaxException if the text is not valid JSON.
		MyOrderFlowListData myOrderFlowListData = gson.fromJson(json,
				MyOrderFlowListData.class);
		return myOrderFlowListData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Restarts the screen through initView, reloading the data.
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
			lvList.setAdapter(new MyOrderFlowListAdapter(mActivity,
					myOrderFlowLists));
		}
	}

	
}
