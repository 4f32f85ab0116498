/*
 * Fetches MyOrderFlowList entries with order_status "2" and lists them. initView puts the loading
 * page in mFlContent, inflates the list layout and calls loadData, which queues the load runnable
 * on longPool. The runnable parses the response into myOrderFlowLists and sends an empty message.
 * The handler then shows contentView and sets the adapter. The handler relies on contentView and
 * lvList, so initView has to come before any load.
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
 * 代推广页面的流程单界面
 * 
 */
public class FlowDaiTuiGuangPager extends BasePager<List<MyOrderFlowList>> {
	private int flag = ERROR_PAGE;
	private View contentView;
	private ListView lvList;
	private List<MyOrderFlowList> myOrderFlowLists;

	public FlowDaiTuiGuangPager(Activity activity) {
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
		longPool.execute(loadFlowDaiTuiGuangRunnable);
	}

	Runnable loadFlowDaiTuiGuangRunnable = new Runnable() {

		@Override
		public void run() {
			// The lock is the runnable object, so runs that overlap after repeated initView calls
			// assign myOrderFlowLists one at a time; the message is sent after the lock is
			// released.
			synchronized (loadFlowDaiTuiGuangRunnable) {
				String json = loadServer(GlobalConstants.SHOW_MY_ACCEPT_ORDER_URL);
				if (json != null) {
					// 解析数据
					myOrderFlowLists = paserJson(json, new ArrayList<MyOrderFlowListData.MyOrderFlowList>());
				} else {
					// A null response yields an empty list, so the view still switches from
					// loading to an empty list.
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
	 * Bound to the Looper of the thread that creates the pager, so handleMessage touches views
	 * there and not on the pool thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 取消加载任务
			longPool.cancel(loadFlowDaiTuiGuangRunnable);
			// 显示内容
			mFlContent.removeAllViews();
			mFlContent.addView(contentView);

			// 显示数据
			initSuccessViewData();
		}
	};

	@Override
	public String[] getKey() {
		return new String[] { "uid", "order_status" };
	}

	@Override
	protected String[] getParams() {
		String uid = PrefUtils.getString(mActivity, "uid", "");
		// Paired with "order_status" from getKey; the uid falls back to "" when none is saved.
		String orderStatus = "2";
		return new String[] { uid, orderStatus };
	}

	@Override
	public List<MyOrderFlowList> paserJson(String json) {
		Gson gson = new Gson();
		// Gson throws JsonSyntaxException if the text is not valid JSON.
		MyOrderFlowListData myOrderFlowListData = gson.fromJson(
				json, MyOrderFlowListData.class);
		return myOrderFlowListData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Runs initView again for a fresh load.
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
