/*
 * Builds the live-broadcast tab: initView inflates the layout, reads the stored identity through
 * showGridView, then loadData hands loadLiveBannerListrunnable to the shared pool. The runnable
 * fetches the banner, two horn news feeds and an order list one after another, keeps each result
 * in a field, and raises flag to SUCCESS_PAGE if any fetch returned non-null; it then signals
 * mHandler, which cancels the task and passes flag to ShowViewDependData. initSuccessViewData then
 * fills the banner, the two marquees, the category grid and the order list. getKey, getParams and
 * paserJson branch on the current URL, and the order request also branches on identityStr, so
 * identityStr must be set before loading.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.CategoryDetailActivity;
import com.obtaria.gonghaotong.activity.MoreOrderActivity;
import com.obtaria.gonghaotong.activity.OrderDetailActivity;
import com.obtaria.gonghaotong.adapter.ADHostListAdapter;
import com.obtaria.gonghaotong.adapter.FlowHostListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.ADHostData;
import com.obtaria.gonghaotong.model.CourseBannerData;
import com.obtaria.gonghaotong.model.FlowHostData;
import com.obtaria.gonghaotong.model.HornData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.view.VerticalSwitchTextView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播页
 */
public class LivePager extends BasePager {
    private View contentView;// 初始化展示出来的页面
    private Intent intent;
    private TextView tvListHeadTitle, tvMore;
    /**
     * Read from preferences in showGridView, defaulting to 广告主; every identity branch here
     * compares against 流量主 or 广告主, and any other value matches neither, so the order list, status
     * and header text are then left untouched.
     */
    private String identityStr;// 保存流量主广告主身份的变量

    private ListView mRecentSheetListView;// 最新可接订单的列表
    private List<String> hornNames, hornContent, imageUrl, hornContent1;// 各个控件的数据源
    private Banner banner;// 直播号的轮播图

    private GridView gvCategory;//分类的网格
    private List<Map<String, Object>> categoryList;//分类的数据源

    private VerticalSwitchTextView tvMarqueeName, tvMarqueeName1, tvMarqueeContent, tvMarqueeContent1;
    private List<CourseBannerData.BannerList> bannerLists;// 轮播图集合
    private List<HornData.HornList> hornLists, hornNewOrderLists;// 流量主新完成订单热门新闻系列
    private List<FlowHostData.FlowOrderList> flowOrderLists;// 流量主最新可接订单
    private List<ADHostData.ADOrderList> adOrderLists;// 广告主已完成订单
    private FlowHostListAdapter flowHostListAdapter;// 流量主适配器
    private ADHostListAdapter adHostListAdapter;// 广告主适配器

    /**
     * Reset to ERROR_PAGE by loadData before each run; the runnable only ever raises it to
     * SUCCESS_PAGE, so a single non-null feed is enough to show the content page.
     */
    private int flag = ERROR_PAGE;// 控制页面是否展示
    private Runnable loadLiveBannerListrunnable = new Runnable() {

        @Override
        public void run() {
            // Locks on the runnable itself, so two overlapping runs of this task do their four
            // fetches one after the other instead of interleaving writes to the shared list
            // fields.
            synchronized (loadLiveBannerListrunnable) {
                bannerLists = (List<CourseBannerData.BannerList>) load(GlobalConstants.GET_LIVE_BANNER_URL);// 获取直播号轮播图的数据
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }
                hornLists = (List<HornData.HornList>) load(GlobalConstants.GET_HORN_URL);// 获取直播号热门新闻的数据
                if (hornLists != null) {
                    flag = SUCCESS_PAGE;
                }
                hornNewOrderLists = (List<HornData.HornList>) load(GlobalConstants.GET_HORN_NEW_ORDER_URL);// 获取直播号热门新闻的数据
                if (hornNewOrderLists != null) {
                    flag = SUCCESS_PAGE;
                }
                // Only one of the two order fields is loaded per run, picked by identity; the
                // other keeps whatever an earlier run left in it, and the check below accepts
                // either being non-null.
                if (identityStr.equals("流量主")) {// 获取直播号订单数据，根据不同的身份服务器的地址和所需的参数也不同
                    flowOrderLists = (List<FlowHostData.FlowOrderList>) load
                            (GlobalConstants.GET_HOME_ORDER_URL);
                } else if (identityStr
                        .equals("广告主")) {
                    adOrderLists = (List<ADHostData.ADOrderList>) load(GlobalConstants.GET_HOME_ORDER_URL);
                }
                if (flowOrderLists != null || adOrderLists != null) {
                    flag = SUCCESS_PAGE;
                }
            }
            // Sent after the lock is released, so the handler is signalled whether or not any
            // fetch succeeded.
            mHandler.sendEmptyMessage(0);
        }
    };
    // 数据加载结束后取消任务，并按结果展示页面
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removes the finished task from the pool, then lets the base pager pick the content
            // or error layout from flag.
            longPool.cancel(loadLiveBannerListrunnable);
            ShowViewDependData(flag, contentView);
        }
    };

    /**
     * Order status passed to MoreOrderActivity: 1 for 广告主, 2 for 流量主, set in showGridView; it
     * stays at its previous value when the identity matches neither.
     */
    private int status = 1;

    public LivePager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("直播号");
        ibSetting.setVisibility(View.GONE);// 设置按钮
        // Swaps out any earlier content for the loading page; the result of the load replaces it
        // through ShowViewDependData.
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        //以下是自定义的控件
        contentView = View.inflate(mActivity, R.layout.pager_live, null);
        banner = (Banner) contentView.findViewById(R.id.banner);
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(7);
        tvListHeadTitle = (TextView) contentView.findViewById(R.id
                .tv_home_list_head_title);
        mRecentSheetListView = (ListView) contentView.findViewById(R.id.lv_recent_sheet);
        gvCategory = (GridView) contentView.findViewById(R.id.gv_category);
        tvMarqueeName = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_name);
        tvMarqueeName1 = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_name1);
        tvMarqueeContent = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_content);
        tvMarqueeContent1 = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_content1);
        tvMore = (TextView) contentView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
        // Must run before loadData, because the runnable, getParams and paserJson all read the
        // identityStr this sets.
        showGridView();
        loadData();
    }
    //切换广告主和流量主的身份是，通过网格的显示与隐藏来选择
    private void showGridView() {
        identityStr = PrefUtils.getString(mActivity, "identity", "广告主");
        if (identityStr.equals("流量主")) {
            status = 2;
            gvCategory.setVisibility(View.GONE);
        } else if (identityStr.equals("广告主")) {// 广告主
            status = 1;
            gvCategory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // 由线程池加载数据
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            flag = ERROR_PAGE;
            longPool.execute(loadLiveBannerListrunnable);
        }
    }

    // 给每个请求提供相应的地址和参数
    @Override
    public String[] getKey() {
        // URL is compared by reference, so the order keys apply only when it holds the
        // GET_HOME_ORDER_URL constant object itself; any other URL gets the base keys.
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            return new String[]{"typeid", "status"};
        } else
            return super.getKey();
    }

    @Override
    protected String[] getParams() {
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {// 这是直播号的订单列表，status传2,返回的是流量主的列表的数据
            // status传1时，返回的是广告主的列表数据，typeid为3时，表示的是直播号;需要注意的是pager页面与接口中参数的对应
            if (identityStr.equals("流量主")) {// 流量主的status为2
                // Pairs with the keys above: a 流量主 sends typeid=3, status=2; a 广告主 sends typeid=3,
                // status=1; any other identity falls through to the base params.
                return new String[]{"3", "2"};
            } else if (identityStr.equals("广告主")) {
                return new String[]{"3", "1"};
            }
        }
        return super.getParams();
    }

    @Override
    public Object paserJson(String json) {
        Gson gson = new Gson();
        // Stays null when URL matches no branch or the identity matches neither value, and the
        // runnable then counts that fetch as failed.
        List<?> list = null;
        if (URL == GlobalConstants.GET_LIVE_BANNER_URL) {// 直播轮播图
            CourseBannerData courseBannerData = gson.fromJson(json, CourseBannerData.class);
            list = courseBannerData.getData();
        } else if (URL == GlobalConstants.GET_HORN_URL) {// 直播已完成订单的热门新闻
            HornData hornData = gson.fromJson(json, HornData.class);
            list = hornData.getData();
        } else if (URL == GlobalConstants.GET_HORN_NEW_ORDER_URL) {// 直播热门新闻新发布的订单
            HornData hornData = gson.fromJson(json, HornData.class);
            list = hornData.getData();
        } else if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            if (identityStr.equals("流量主")) {// 流量主列表
                FlowHostData flowHostData = gson.fromJson(json, FlowHostData.class);
                list = flowHostData.getData();
            } else if (identityStr.equals("广告主")) {// 广告主列表
                ADHostData adHostData = gson.fromJson(json, ADHostData.class);
                list = adHostData.getData();
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_bt:
                // Retry button on the error page: rebuilds the view and starts a fresh load.
                initView();
                break;
            case R.id.tv_more:
                Intent intent = new Intent(mActivity, MoreOrderActivity.class);
                intent.putExtra("typeid", 3);// 3代表直播号
                // Same 1 or 2 the order request sends, so the next screen lists orders for the
                // current identity.
                intent.putExtra("status", status);// 需要根据广告主流量主做区分
                mActivity.startActivity(intent);
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        if (bannerLists != null) {// 展示轮播图
            showBannerData();
        }
        // Each feed is drawn only if its own fetch succeeded, since the page is shown when any one
        // of them did.
        if (hornLists != null) {// 展示热门新闻
            showHornData();
        }
        if (hornNewOrderLists != null) {// 展示新发布的订单
            showHornNewOrderData();
        }
        // Builds categoryList before initGridView reads it below; with the order reversed the
        // first display would find the list still null.
        getCategoryData();//分类的数据
        if (identityStr.equals("广告主")) {
            if (adOrderLists != null) {
                adHostListAdapter = new ADHostListAdapter(mActivity, adOrderLists, 3);
                mRecentSheetListView.setAdapter(adHostListAdapter);
            }
        } else if (identityStr.equals("流量主")) {
            if (flowOrderLists != null) {
                flowHostListAdapter = new FlowHostListAdapter(mActivity, flowOrderLists, 3);
                mRecentSheetListView.setAdapter(flowHostListAdapter);
            }
        }
        initGridView();
        // Focus on the first marquee starts its scrolling text.
        tvMarqueeName.requestFocus();//滚动字体开始时的焦点
        initListHeadText();
    }


    // 最新发布订单的新闻
    private void showHornNewOrderData() {
        // hornNames is shared with showHornData; each method hands its fresh list to its own
        // marquee before the other method replaces the field.
        hornNames = new ArrayList<>();
        hornContent = new ArrayList<>();
        // One name and one fixed phrase per entry, so the name and content marquees stay equal in
        // length and aligned by index.
        for (int i = 0; i < hornNewOrderLists.size(); i++) {
            String hornName = hornNewOrderLists.get(i).getReal_name();
            hornNames.add(hornName);
            hornContent.add("新发布了一条订单");
        }
        tvMarqueeName.setTextContent(hornNames);
        tvMarqueeContent.setTextContent(hornContent);
    }

    // 完成推广的热门新闻（订单）
    private void showHornData() {
        hornNames = new ArrayList<>();
        hornContent1 = new ArrayList<>();
        for (int i = 0; i < hornLists.size(); i++) {
            String hornName = hornLists.get(i).getReal_name();
            String hornHint = hornLists.get(i).getHint();// 点击数
            // A missing or empty click count is shown as zero; a hint of "15" gives
            // 完成推广，文章获得15次点击.
            if (hornHint == null || hornHint.isEmpty()) {
                hornHint = "0";
            }
            hornNames.add(hornName);
            hornContent1.add("完成推广，文章获得" + hornHint + "次点击");
        }
        tvMarqueeName1.setTextContent(hornNames);
        tvMarqueeContent1.setTextContent(hornContent1);
    }

    // 直播广告位
    private void showBannerData() {
        imageUrl = new ArrayList<>();
        // Keeps image order equal to bannerLists order, which the click handler relies on to map a
        // position back to its entry.
        for (int i = 0; i < bannerLists.size(); i++) {
            TLog.log("LivebannerLists", bannerLists.get(i).toString());
            imageUrl.add(bannerLists.get(i).getPath());
        }
        /*设置图片网址或地址的集合*/
        banner.setImages(imageUrl);
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // 跳转到订单详情页面
                intent = new Intent(mActivity, OrderDetailActivity.class);
                // 需要传order_id到下个页面
                intent.putExtra("order_id", bannerLists.get(position - 1).getUrl());
                // 表明身份
                if (identityStr.equals("广告主")) {
                    intent.putExtra("identity", "1");
                }
                mActivity.startActivity(intent);
            }
        });
    }

    private void initListHeadText() {
        if (identityStr.equals("流量主")) {
            tvListHeadTitle.setText("最新可接订单");
            tvMore.setText("更多高价订单>>");
        } else if (identityStr.equals("广告主")) {
            tvListHeadTitle.setText("最新完成订单");
            tvMore.setText("更多完成订单>>");
        }
    }

    // 初始化网格
    private void initGridView() {

        String[] from = {"image", "text"};
        int[] to = {R.id.image, R.id.text};
        // 配置适配器
        if (categoryList.size() != 0) {// 数据不为空
            gvCategory.setAdapter(new SimpleAdapter(mActivity, categoryList, R.layout.item_gridview,
                    from, to));
            gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity, CategoryDetailActivity.class);
                    // Category flags are one-based: the first cell, 原创媒体, sends 1 and the last,
                    // 全部分类, sends 8; typeid 3 keeps the search within live accounts.
                    intent.putExtra("flag", position + 1);
                    intent.putExtra("typeid", 3);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    // 分类的数据源
    private void getCategoryData() {
        categoryList = new ArrayList<Map<String, Object>>();
        // Parallel to categoryName below: the loop runs over the icon count, so each icon index
        // needs a name at the same index.
        int[] categoryIcon = {R.mipmap.pic_original_media, R.mipmap.pic_fashion_beauty, R.mipmap
                .pic_food_entertainment, R.mipmap.pic_education_training, R.mipmap
                .pic_maternal_child, R.mipmap.pic_car_outdoor, R.mipmap.pic_financial_management,
                R.mipmap.pic_all_category};

        String[] categoryName = {"原创媒体", "服饰美容", "美食娱乐", "教育培训", "母婴育儿", "汽车户外",
                "金融理财", "全部分类"};
        for (int i = 0; i < categoryIcon.length; i++) {
            Map<String, Object> map = new HashMap();
            // Map keys must match the from array in initGridView, which maps image and text onto
            // R.id.image and R.id.text.
            map.put("image", categoryIcon[i]);// image 是布局中的控件ID值
            map.put("text", categoryName[i]);
            categoryList.add(map);
        }
    }
}
