/*
 * Builds the sent-orders screen: four child pagers shown in a ViewPager with matching tabs inside
 * the base content frame. initView fills parallel title and pager lists. The inner adapter
 * attaches a child's root view and runs its initView when a page is instantiated, and selecting a
 * page calls that child's loadData.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.mysendorderpager.DaiQueRenPager;
import com.obtaria.gonghaotong.pager.mysendorderpager.DaiTuiGuangPager;
import com.obtaria.gonghaotong.pager.mysendorderpager.ReleasedPager;
import com.obtaria.gonghaotong.pager.mysendorderpager.YiWanChengPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称:GongHaoTong
 * 类的描述：我的发单
 */

public class MySendOrderPager extends BasePager {

    private ViewPager vpMyOrder;
    private TabLayout tabs;

    /**
     * Static, and replaced on every initView; MyOrderPager runs initView on this pager again each
     * time its sent-orders radio is checked, which rebuilds all four children.
     */
    public static List<BasePager> mPagerLists;
    private List<String> mTitleList;
    private View contentView;

    public MySendOrderPager(Activity activity) {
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
        mTitleList.add("已发布");
        mTitleList.add("待推广");
        mTitleList.add("待确认");
        mTitleList.add("已完成");
        mPagerLists = new ArrayList<>();
        mPagerLists.add(new ReleasedPager(mActivity));
        mPagerLists.add(new DaiTuiGuangPager(mActivity));
        mPagerLists.add(new DaiQueRenPager(mActivity));
        mPagerLists.add(new YiWanChengPager(mActivity));
        MyOrderAdapter adapter = new MyOrderAdapter();
        vpMyOrder.setAdapter(adapter);
        // With the limit set to 4, every created page stays attached while the user swipes.
        vpMyOrder.setOffscreenPageLimit(mPagerLists.size());
        tabs.setupWithViewPager(vpMyOrder);// 将TabLayout和ViewPager关联起来。
        tabs.setTabsFromPagerAdapter(adapter);// 给Tabs设置适配器
        mFlContent.addView(contentView);
        vpMyOrder.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires on a selection change only, so the first page shown gets no loadData call
                // from this listener.
                mPagerLists.get(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Page 0 also gets initView from instantiateItem, so its initialization can happen twice.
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
            // The view is attached to the pager before the child fills it, and the same view is
            // returned as the key matched by isViewFromObject.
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
