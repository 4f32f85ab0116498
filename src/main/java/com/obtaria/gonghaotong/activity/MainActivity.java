/*
 * Hosts the five bottom tabs. initData builds the pager list in tab order and wires the RadioGroup
 * so each checked button maps to an index. showPager then swaps that pager's root view into the
 * content frame and reinitialises it. The list and the RadioGroup are public statics, so other
 * classes can reach the pagers and tabs while this screen exists.
 */
package com.obtaria.gonghaotong.activity;

import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.pager.BasePager;
import com.obtaria.gonghaotong.pager.LivePager;
import com.obtaria.gonghaotong.pager.MePager;
import com.obtaria.gonghaotong.pager.OperationBookPager;
import com.obtaria.gonghaotong.pager.PublicPager;
import com.obtaria.gonghaotong.pager.WeiBoPager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 主界面，底部五个标签：公众号、微博号、直播号、运营宝典、我
 */
public class MainActivity extends BaseActivity {

    /**
     * 0 公众号, 1 微博号, 2 直播号, 3 运营宝典, 4 我
     */
    public static List<BasePager> mPagerList;
    /**
     * Static so code outside this activity can read or change the tab selection; it is set in
     * initView.
     */
    public static RadioGroup mRadioGroup;
    private FrameLayout flMainContent;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        flMainContent = (FrameLayout) findViewById(R.id.fl_main_content);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_main);
    }

    @Override
    protected void initData() {
        // Insertion order defines the indices used by showPager and by the switch below, so adding
        // or reordering pagers must keep both in step.
        mPagerList = new ArrayList<>();
        mPagerList.add(new PublicPager(this));
        mPagerList.add(new WeiBoPager(this));
        mPagerList.add(new LivePager(this));
        mPagerList.add(new OperationBookPager(this));
        mPagerList.add(new MePager(this));

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home:
                        showPager(0);
                        break;
                    case R.id.rb_weibo:
                        showPager(1);
                        break;
                    case R.id.rb_live:
                        showPager(2);
                        break;
                    case R.id.rb_book:
                        showPager(3);
                        break;
                    case R.id.rb_me:
                        showPager(4);
                        break;
                    default:
                        break;
                }
            }
        });
        // rb_home在布局里已经选中，不会触发监听，这里直接显示第一页
        showPager(0);
    }

    /**
     * 把选中的页面放进内容区，并重新初始化(身份可能已经切换)
     */
    private void showPager(int position) {
        BasePager pager = mPagerList.get(position);
        // Clearing first detaches the previous page's view; a view may have only one parent, so
        // showing a page again later works because it was removed here.
        flMainContent.removeAllViews();
        flMainContent.addView(pager.mRootView);
        // initView runs every time the tab is shown, not only once, so each switch refreshes the
        // page.
        pager.initView();
    }
}
