/*
 * Builds a tabbed screen of four accepted-order child pagers inside the base class's content
 * frame. initView inflates a TabLayout and a ViewPager and fills parallel title and pager lists.
 * An inner PagerAdapter attaches a child's root view and runs the child's initView when the
 * ViewPager instantiates that page. Selecting a page calls that child's loadData. Titles and
 * pagers share positions, so both lists must keep the same length and order.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.myacceptorderpager.FlowDaiQueRenPager;
import com.obtaria.gonghaotong.pager.myacceptorderpager.FlowDaiTuiGuangPager;
import com.obtaria.gonghaotong.pager.myacceptorderpager.FlowYiWanChengPager;
import com.obtaria.gonghaotong.pager.myacceptorderpager.YiJieDanPager;

import java.util.ArrayList;

/**
 * 项目名称:GongHaoTong
 * 类的描述：我的接单
 */

public class MyAcceptOrderPager extends BasePager {

    private ViewPager vpMyOrder;
    private TabLayout tabs;

    /**
     * Static: every initView call replaces the list shared by all instances of this class.
     */
    public static ArrayList<BasePager> mPagerLists;
    private ArrayList<String> mTitleList;
    private View contentView;

    public MyAcceptOrderPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.fragment_my_order, null);
        tabs = (TabLayout) contentView.findViewById(R.id.tl_tabs);
        vpMyOrder = (ViewPager) contentView.findViewById(R.id.vp_my_order);
        mTitleList = new ArrayList<>();
        mTitleList.add("已接单");
        mTitleList.add("待推广");
        mTitleList.add("待确认");
        mTitleList.add("已完成");
        mPagerLists = new ArrayList<>();
        mPagerLists.add(new YiJieDanPager(mActivity));
        mPagerLists.add(new FlowDaiTuiGuangPager(mActivity));
        mPagerLists.add(new FlowDaiQueRenPager(mActivity));
        mPagerLists.add(new FlowYiWanChengPager(mActivity));
        MyOrderAdapter adapter = new MyOrderAdapter();
        vpMyOrder.setAdapter(adapter);
        // A limit equal to the page count (4) keeps all four pages attached once created, so
        // swiping does not destroy and re-instantiate them.
        vpMyOrder.setOffscreenPageLimit(mPagerLists.size());
        tabs.setupWithViewPager(vpMyOrder);// 将TabLayout和ViewPager关联起来。
        tabs.setTabsFromPagerAdapter(adapter);// 给Tabs设置适配器
        mFlContent.addView(contentView);
        // onPageSelected fires only when the selection changes, so page 0 gets no loadData from
        // here; it is only initialized at the end of initView.
        vpMyOrder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mPagerLists.get(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page 0 is initialized here and again in instantiateItem when the pager lays it out, so
        // its initView can run twice.
        mPagerLists.get(0).initView();
    }

    @Override
    public Object paserJson(String json) {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    private class MyOrderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagerLists.size();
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
            // The child's root view is added before its initView runs, and the same view is
            // returned as the page key that isViewFromObject compares by identity.
            container.addView(mPagerLists.get(position).mRootView);
            mPagerLists.get(position).initView();
            return mPagerLists.get(position).mRootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    @Override
    protected void initSuccessViewData() {

    }
}
