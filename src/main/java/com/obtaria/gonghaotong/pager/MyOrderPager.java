/*
 * Hosts the personal order screen. initView inflates a layout with a back button, a radio group
 * and an inner frame, then swaps a sent-orders pager and an accepted-orders pager in that frame.
 * Both child pagers are created and initialized up front. Each radio change clears the frame, adds
 * the chosen child's root view and runs its initView again. The class also holds a tab and
 * ViewPager builder driven by a title list and a view list, plus a background load whose handler
 * shows a toast on error or else calls initSuccessViewData.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.manager.ThreadManager;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称:GongHaoTong
 * 类的描述：我的订单页
 */

public class MyOrderPager extends BasePager {

    public View contentView;
    private ImageButton ibBack;
    private FrameLayout mMeContent;
    private RadioGroup rgMySheet;
    private TabLayout tabs;
    private ViewPager vpMyOrder;

    /**
     * Both lists are changed in place and never recreated; the adapter reads them by position.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private List<BasePager> mPagerLists;

    public MyOrderPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("个人中心");
        mTitleBar.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_my_order, null);
        ibBack = (ImageButton) contentView.findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        mMeContent = (FrameLayout) contentView.findViewById(R.id.fl_me_content);
        rgMySheet = (RadioGroup) contentView.findViewById(R.id.rg_my_sheet);
        rgMySheet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The frame is cleared first so that only one child's root view sits in it at a
                // time.
                mMeContent.removeAllViews();
                switch (checkedId) {
                    // 0对应我的发单，1对应我的接单
                    case R.id.rb_my_order:
                        // mPagerLists is assigned later in initView; this listener only runs on
                        // later check changes, after the list exists.
                        mMeContent.addView(mPagerLists.get(0).mRootView);
                        mPagerLists.get(0).initView();
                        break;
                    case R.id.rb_my_answer_sheet:
                        mMeContent.addView(mPagerLists.get(1).mRootView);
                        mPagerLists.get(1).initView();
                        break;
                }
            }
        });
        mFlContent.addView(contentView);

        // Index 0 is the sent-orders pager and index 1 the accepted-orders pager, which matches
        // the radio cases above.
        mPagerLists = new ArrayList<>();
        mPagerLists.add(new MySendOrderPager(mActivity));
        mPagerLists.add(new MyAcceptOrderPager(mActivity));

        mMeContent.addView(mPagerLists.get(0).mRootView);
        mPagerLists.get(0).initView();
        // The accepted-orders child is initialized while not yet attached, so its views exist
        // before the first switch; switching to it runs initView again.
        mPagerLists.get(1).initView();
    }

    @Override
    public Object paserJson(String json) {
        return null;
    }

    /**
     * flag picks the title set: 0 for sent orders, 1 for accepted orders; any other value keeps
     * the previous titles. The page count comes from mViewList, not from the titles, so
     * getPageTitle stays in range only while mViewList is no longer than mTitleList.
     */
    private void initMeViews(int flag) {
        mMeContent.removeAllViews();
        View view = View.inflate(mActivity, R.layout.fragment_my_order, null);
        tabs = (TabLayout) view.findViewById(R.id.tl_tabs);
        vpMyOrder = (ViewPager) view.findViewById(R.id.vp_my_order);
        switch (flag) {
            // 我的发单
            case 0:
                mTitleList.clear();
                mTitleList.add("已发布");
                mTitleList.add("待推广");
                mTitleList.add("待确认");
                mTitleList.add("已完成");

                break;
            // 我的接单
            case 1:
                mTitleList.clear();
                mTitleList.add("已接单");
                mTitleList.add("待推广");
                mTitleList.add("待确认");
                mTitleList.add("已完成");
                break;
        }
        MyOrderAdapter adapter = new MyOrderAdapter();
        vpMyOrder.setAdapter(adapter);
        tabs.setupWithViewPager(vpMyOrder);// 将TabLayout和ViewPager关联起来。
        tabs.setTabsFromPagerAdapter(adapter);// 给Tabs设置适配器
        mMeContent.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_bt:
                initView();
                break;
            case R.id.ib_back:
                mActivity.finish();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {

    }

    private class MyOrderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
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
            // A view can have only one parent, so it is detached from any earlier container first;
            // adding it while it is still attached would throw IllegalStateException.
            ViewGroup parent = (ViewGroup) mViewList.get(position).getParent();
            if (parent != null) {
                parent.removeView(mViewList.get(position));
            }
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    private ThreadManager.ThreadPoolProxy longPool = ThreadManager.getInstance().createLongPool();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only a null load result is reported as ERROR_PAGE.
            Object data = load(GlobalConstants.SERVER_URL);
            if (data != null) {
                flag = SUCCESS_PAGE;
            } else {
                flag = ERROR_PAGE;
            }
            Message message = new Message();
            message.obj = flag;
            mHandler.sendMessage(message);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(runnable);
            // The cast unboxes the Integer that run stored in obj.
            if ((int) msg.obj == ERROR_PAGE) {
                UiUtils.showToast("获取数据失败");
            } else {
                initSuccessViewData();
            }
        }
    };

    private int flag;
}
