/*
 * Shows a category's content as eight swipeable sub-category pages under a TabLayout, with a title
 * bar above. initData builds the pager list and a parallel title list, binds them through
 * MyCategoryAdapter, keeps every page alive off screen and jumps to the page chosen by the flag
 * extra. Swiping to a page calls its loadData, and tab selection, wired in baseOnResume, updates
 * the title and moves the pager.
 */
package com.obtaria.gonghaotong.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryAllPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryFuShiPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryJiaoYuPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryJinRongPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryMeiShiPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryMuYingPager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryQiChePager;
import com.obtaria.gonghaotong.pager.categorydetailpager.CategoryYuanChuangPager;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailActivity extends BaseActivity {

    private ImageButton btBack;

    private TextView tvTitle;
    private TabLayout tlTabs;
    private ViewPager vpCategoryDetail;

    /**
     * Pagers and titles are parallel lists: index i of one belongs with index i of the other, so
     * both must keep the same order and length.
     */
    private List<BasePager> mPagerList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();

    /**
     * Handed unchanged to each of the eight sub-category pagers.
     */
    private int typeid;


    @Override
    protected void initView() {

        setContentView(R.layout.activity_category_detail);

        typeid = getIntent().getExtras().getInt("typeid");

        btBack = (ImageButton) findViewById(R.id.btn_back);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tlTabs = (TabLayout) findViewById(R.id.tl_tabs);
        vpCategoryDetail = (ViewPager) findViewById(R.id.vp_category_detail);
    }

    @Override
    protected void initData() {

        // The size checks keep the lists from being filled twice if initData runs again on the
        // same instance.
        if (mPagerList.size() == 0) {
            mPagerList.add(new CategoryAllPager(this,typeid));
            mPagerList.add(new CategoryYuanChuangPager(this,typeid));
            mPagerList.add(new CategoryFuShiPager(this,typeid));
            mPagerList.add(new CategoryMeiShiPager(this,typeid));
            mPagerList.add(new CategoryJiaoYuPager(this,typeid));
            mPagerList.add(new CategoryMuYingPager(this,typeid));
            mPagerList.add(new CategoryQiChePager(this,typeid));
            mPagerList.add(new CategoryJinRongPager(this,typeid));
        }
        if (mTitleList.size() == 0) {
            mTitleList.add("全部");
            mTitleList.add("原创媒体");
            mTitleList.add("服饰美容");
            mTitleList.add("美食娱乐");
            mTitleList.add("教育培训");
            mTitleList.add("母婴育儿");
            mTitleList.add("汽车户外");
            mTitleList.add("金融理财");
        }

        MyCategoryAdapter adapter = new MyCategoryAdapter();
        vpCategoryDetail.setAdapter(adapter);

        tlTabs.setupWithViewPager(vpCategoryDetail);
        //设置数据
        tlTabs.setTabsFromPagerAdapter(adapter);

        // A limit equal to the page count keeps all eight pages attached, so swiping does not
        // destroy and rebuild them.
        vpCategoryDetail.setOffscreenPageLimit(mPagerList.size());
        // 先选中点击的分类再监听翻页：每页由instantiateItem初始化并加载一次
        setCurrentCategory();

        // Registered after setCurrentCategory, so the jump to the starting page does not reach
        // this listener; only later page changes call loadData.
        vpCategoryDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("onPageScrolled", position + "");
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", position + "");
                // loadData runs on every selection, so returning to a page reloads it.
                mPagerList.get(position).loadData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    protected void baseOnResume() {

        // Tab taps set the title bar to the tab text and move the pager to the same index, keeping
        // title, tab and page in step.
        tlTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中的tab
                tvTitle.setText(tab.getText());
                vpCategoryDetail.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //未选中的tab

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //选中又点击的tab

            }
        });
    }

    private class MyCategoryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the root view; the pager object itself stays in mPagerList for reuse.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager's root view is added, initView is called, and that same view is returned
            // as the page key, which isViewFromObject compares by identity.
            BasePager pager = mPagerList.get(position);
            container.addView(pager.mRootView);
            pager.initView();
            return pager.mRootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }

    private void setCurrentCategory() {
        int flag = getIntent().getExtras().getInt("flag");

        // Wraps any flag into the range of the eight titles; for example flag 10 gives 10 % 8 = 2,
        // selecting the third page and its title.
        int position = flag % mTitleList.size();

        tvTitle.setText(mTitleList.get(position));
        vpCategoryDetail.setCurrentItem(position);

    }
}
