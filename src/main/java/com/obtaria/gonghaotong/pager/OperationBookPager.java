/*
 * Loads category titles from the server and builds one tab per title, each backed by a child
 * pager. initView shows the loading page, inflates the tabs and ViewPager, and loadData sends the
 * runnable to a long pool. The runnable stores the parsed Titles in tabNames and messages the
 * handler, which calls ShowViewDependData with flag and the content view. initSuccessViewData then
 * builds up to four child pagers from the title ids, sets the adapter and links the tabs. Each
 * page selection calls that child's loadData.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.OperationBookTitleBean;
import com.obtaria.gonghaotong.pager.operationbookpager.CasePager;
import com.obtaria.gonghaotong.pager.operationbookpager.CoursePager;
import com.obtaria.gonghaotong.pager.operationbookpager.NoticePager;
import com.obtaria.gonghaotong.pager.operationbookpager.SkillPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称:GongHaoTong
 * 类的描述：运营宝典Pager
 */

public class OperationBookPager extends BasePager<List<OperationBookTitleBean.Titles>> {

    public static List<BasePager> mPagerList;
    private ViewPager mViewPager;
    private TabLayout mtlTabs;
    private List<OperationBookTitleBean.Titles> tabNames = null;
    private View contentView;
    /**
     * SUCCESS_PAGE when the last load returned data, else ERROR_PAGE. The handler passes it to
     * ShowViewDependData.
     */
    private int flag = ERROR_PAGE;

    public OperationBookPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("运营宝典");
        ibSetting.setVisibility(View.GONE);
        setOperationBookFragment();
    }

    @Override
    public List<OperationBookTitleBean.Titles> paserJson(String json) {
        Gson gson = new Gson();
        OperationBookTitleBean operationBookTitleBean = gson.fromJson(json, OperationBookTitleBean.class);
        // Gson maps the whole response onto OperationBookTitleBean, and only its data list is
        // returned.
        return operationBookTitleBean.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_bt:
                initView();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        if (tabNames != null) {
            mPagerList = new ArrayList<>();
            // One pager per title, at most four: titles past the fourth get no page.
            if (tabNames.size() > 0) mPagerList.add(new CoursePager(mActivity, tabNames.get(0).getId()));
            if (tabNames.size() > 1) mPagerList.add(new SkillPager(mActivity, tabNames.get(1).getId()));
            if (tabNames.size() > 2) mPagerList.add(new CasePager(mActivity, tabNames.get(2).getId()));
            if (tabNames.size() > 3) mPagerList.add(new NoticePager(mActivity, tabNames.get(3).getId()));
            mViewPager.setAdapter(new MyOperationBookAdapter());
            // The limit is the title count, not the pager count; with six titles it is 6 while
            // only four pages exist, which still keeps every page alive.
            mViewPager.setOffscreenPageLimit(tabNames.size());
            // setupWithViewPager builds the tabs from getPageTitle, so the tab labels come from
            // tabNames in the same order as the pagers.
            mtlTabs.setupWithViewPager(mViewPager);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.e("onPageScrolled", position + "");
                }

                @Override
                public void onPageSelected(int position) {
                    Log.e("onPageSelected", position + "");
                    // The newly selected child loads its own content using the category id it was
                    // built with.
                    mPagerList.get(position).loadData();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void setOperationBookFragment() {
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        contentView = View.inflate(mActivity, R.layout.pager_operation_book, null);
        mtlTabs = (TabLayout) contentView.findViewById(R.id.tl_tabs);
        mViewPager = (ViewPager) contentView.findViewById(R.id.vp_menu_datail);
        loadData();
    }

    @Override
    public void loadData() {
        // Submits only while a core thread is free; if the active count already equals the core
        // size, the call is dropped, not queued.
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            longPool.execute(runnable);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            List<OperationBookTitleBean.Titles> data = load(GlobalConstants.CATEGORIES_URL);
            // When the load returns null, flag goes back to ERROR_PAGE and tabNames keeps its previous value.
            if (data != null) {
                flag = SUCCESS_PAGE;
                // tabNames is written on the pool thread and read on the main thread once the
                // handler message arrives.
                tabNames = data;
            } else flag = ERROR_PAGE;
            // An empty message is enough because the result is carried in the fields flag and
            // tabNames.
            mHandler.sendEmptyMessage(0);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the finished runnable on the pool before the page switches to the success or
            // error view.
            longPool.cancel(runnable);
            ShowViewDependData(flag, contentView);
        }
    };

    public class MyOperationBookAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per built pager, so titles past the fourth are not shown.
            return mPagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions map straight onto mPagerList, which holds course, skill, case and notice
            // pagers in that order.
            BasePager basePager = mPagerList.get(position);
            container.addView(basePager.mRootView);
            basePager.initView();
            return basePager.mRootView;
        }

        /**
         * 获取tab名称
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Position N here matches pager N because both were built in title order.
            return tabNames.get(position).getTitle();
        }
    }
}
