/*
 * Displays one category's items in a pull-to-refresh list, loaded page by page on a background
 * pool and updated through a handler. initView shows the loading page and starts the first load.
 * Pull-to-refresh goes back to page 1 and replaces the rows, and load-more adds the next page
 * after them. Each run of the shared runnable calls load, advances page from the last row and
 * posts the result to mHandler, which merges it into adMoreRealLists and refreshes the adapter.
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

public class CategoryJinRongPager extends BasePager<List<ADHostMoreData.ADMoreList>> {
	private int typeid;
	private View contentView;
	private RefreshListView lvList;
	/**
	 * Only the most recent load's result; replaced on each run and possibly null.
	 */
	private List<ADHostMoreData.ADMoreList> adMoreLists = new ArrayList<>();
	/**
	 * Rows the list shows; cleared and added to in place, never reassigned.
	 */
	private List<ADHostMoreData.ADMoreList> adMoreRealLists = new ArrayList<>();
	private ADHostMoreListAdapter adHostListAdapter;
	private ADHostMoreData adHostMoreData;
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;
	/**
	 * Page for the next request: 1 after a refresh, otherwise one past the last row's page.
	 */
	private int page = 1;
	private int flag = REFRESH;
	/**
	 * How mHandler applies a result: REFRESH clears the rows before adding, LOADMORE just adds.
	 */
	private int loadFlag = REFRESH;

	public CategoryJinRongPager(Activity activity, int typeid) {
		super(activity);
		this.typeid = typeid;
	}

	@Override
	public void initView() {
		mTitleBar.setVisibility(View.GONE);
		mFlContent.removeAllViews();
		// The loading page is shown until mHandler attaches contentView.
		mFlContent.addView(loadingPage);
		contentView = View.inflate(mActivity,
				R.layout.fragment_category_order_refreshlistview, null);
		lvList = (RefreshListView) contentView.findViewById(R.id.lv_list);

		loadData();

		lvList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void OnRefresh() {
				loadFlag = REFRESH;
				// Reset before queuing, so page 1 is requested and its rows replace the old ones.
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
		longPool.execute(loadCategoryJinRongRunnable);
	}

	Runnable loadCategoryJinRongRunnable = new Runnable() {

		@Override
		public void run() {
			// Locking on the runnable makes overlapping loads run one at a time, so page updates
			// and their messages don't interleave.
			synchronized (loadCategoryJinRongRunnable) {
				adMoreLists = load(GlobalConstants.GET_CATEGORY_DETAIL_ORDER_URL);
				if (adMoreLists != null) {
					// next page follows the page number of the last item received
					if (!adMoreLists.isEmpty()) {
						// For example, a last row on page 5 makes the next request ask for page 6;
						// an empty list keeps page, so the same page is requested again.
						page = adMoreLists.get(adMoreLists.size()-1).getPage()+1;
					}
					flag = LOADMORE;
				}
				// The adapter's list is changed on the main thread, with this load's flag and result.
				mHandler.obtainMessage(loadFlag, adMoreLists).sendToTarget();
			}
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			longPool.cancel(loadCategoryJinRongRunnable);
			// A null result leaves the rows untouched, while the content view is still attached
			// and the refresh indicator is ended.
			if (msg.obj != null) {
				if (msg.what == REFRESH) {
					adMoreRealLists.clear();
				}
				adMoreRealLists.addAll((List<ADHostMoreData.ADMoreList>) msg.obj);
			}
			mFlContent.removeAllViews();
			mFlContent.addView(contentView);

			lvList.onRefreshComplete();
			initSuccessViewData();
		}
	};

	@Override
	public String[] getKey() {
		// Keys match getParams by position: typeid, a fixed clid, then page.
		return new String[] { "typeid", "clid", "page" };
	}

	@Override
	protected String[] getParams() {
		return new String[] { typeid + "", "7", page + "" };
	}

	@Override
	public List<ADHostMoreData.ADMoreList> paserJson(String json) {
		Gson gson = new Gson();
		// Keeps the full parsed response in adHostMoreData and returns only its data list.
		adHostMoreData = gson.fromJson(json, ADHostMoreData.class);
		return adHostMoreData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying loads again with the current page and loadFlag.
		case R.id.page_bt:
			loadData();
			break;

		default:
			break;
		}

	}

	@Override
	protected void initSuccessViewData() {
		// The adapter is created once over adMoreRealLists; later results just notify, since that
		// list is modified in place.
		if (adHostListAdapter == null) {
			adHostListAdapter = new ADHostMoreListAdapter(mActivity,
					adMoreRealLists, typeid);
			lvList.setAdapter(adHostListAdapter);
		} else {
			adHostListAdapter.notifyDataSetChanged();
		}
	}
}
