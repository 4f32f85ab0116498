/*
 * Builds the Weibo home tab: a banner carousel, two vertically switching announcement rows, a
 * category grid and a recent-order list. The list's kind depends on the identity stored in
 * preferences. initView inflates the layout, reads that identity in showGridView, then loadData
 * submits one runnable to longPool. The runnable calls load for four URLs in a row; getKey,
 * getParams and paserJson branch on the current URL to choose request keys, values and the Gson
 * model. The runnable then messages mHandler, which passes flag to ShowViewDependData;
 * initSuccessViewData fills the views from the list fields the worker thread wrote.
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

public class WeiBoPager extends BasePager {
    private View contentView;
    private Banner banner;// 轮播公用类
    private List<CourseBannerData.BannerList> bannerLists;
    private GridView gvCategory;// 分类网格
    private List<Map<String, Object>> categoryList;// 分类信息
    private VerticalSwitchTextView tvMarqueeName;
    private VerticalSwitchTextView tvMarqueeName1;
    private VerticalSwitchTextView tvMarqueeContent;
    private VerticalSwitchTextView tvMarqueeContent1;
    private List<String> hornNames;
    private List<String> hornContent;
    private List<String> hornContent1;
    private List<HornData.HornList> hornLists;
    private List<HornData.HornList> hornNewOrderLists;
    private TextView tvListHeadTitle;
    private String identityStr;
    private TextView tvMore;
    private ListView mRecentSheetListView;
    private List<FlowHostData.FlowOrderList> flowOrderLists;
    private List<ADHostData.ADOrderList> adOrderLists;
    private FlowHostListAdapter flowHostListAdapter;
    private ADHostListAdapter adHostListAdapter;
    private Intent intent;
    /**
     * Set to ERROR_PAGE when a load is submitted and to SUCCESS_PAGE once any of its four requests
     * returns data; ShowViewDependData gets this value.
     */
    private int flag = ERROR_PAGE;
    /**
     * 1 when the identity is 广告主 (also the default), 2 when it is 流量主; set in showGridView and
     * sent to MoreOrderActivity as the "status" extra.
     */
    private int status = 1;

    public WeiBoPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        // 设置标题
        tvTitle.setText("微博号");
        ibSetting.setVisibility(View.GONE);
        // 添加LoadingPager的实例到mFlContent帧布局上面
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        // contentView is not attached here; it is handed to ShowViewDependData once loading
        // finishes, while loadingPage fills mFlContent.
        contentView = View.inflate(mActivity, R.layout.pager_weibo, null);
        banner = (Banner) contentView.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(7);

        tvListHeadTitle = (TextView) contentView.findViewById(R.id
                .tv_home_list_head_title);
        mRecentSheetListView = (ListView) contentView.findViewById(R.id
                .lv_recent_sheet);
        gvCategory = (GridView) contentView.findViewById(R.id.gv_category);// 分类网格布局
        tvMarqueeName = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_name);
        tvMarqueeName1 = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_name1);
        tvMarqueeContent = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_content);
        tvMarqueeContent1 = (VerticalSwitchTextView) contentView.findViewById(R.id
                .tv_marquee_content1);
        tvMore = (TextView) contentView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
        // Must run before loadData, because identityStr is read by the runnable, getParams,
        // paserJson and initSuccessViewData; without it those calls would dereference a null
        // string.
        showGridView();
        //初始化数据，请求服务器
        loadData();
    }

    private void showGridView() {
        //判断是流量主还是广告主，分别展示不同的页面
        identityStr = PrefUtils.getString(mActivity, "identity", "广告主");
        if (identityStr.equals("流量主")) {
            status = 2;
            gvCategory.setVisibility(View.GONE);
        } else if (identityStr.equals("广告主")) {
            status = 1;
            gvCategory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        //请求轮播图数据、公告数据
        // 提交请求
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            // Reset so that a run in which all four requests return null shows the error page
            // rather than a stale success.
            flag = ERROR_PAGE;
            longPool.execute(loadWeiBoBannerListrunnable);
        }
    }

    @Override
    public String[] getKey() {
        String[] keys;
        // 如果是加载HorderListData数据，就增加一个key
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            // Keys pair with getParams values by position, so both arrays must keep the same order
            // and length.
            keys = new String[]{"typeid", "status"};
        } else {
            keys = super.getKey();
        }
        return keys;
    }

    @Override
    protected String[] getParams() {
        String[] params;
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            // Example: a 流量主 request sends typeid=2 and status=2, a 广告主 request sends typeid=2 and
            // status=1.
            if (identityStr.equals("流量主")) {
                params = new String[]{"2", "2"};
            } else if (identityStr.equals("广告主")){
                params = new String[]{"2", "1"};
            } else {
                params = super.getParams();
            }
        } else {
            params = super.getParams();
        }
        return params;
    }

    /**
     * 解析json，根据URL适配不同的数据并返回
     *
     * @param json 需要解析的json
     * @return 结果数据
     */
    @Override
    public Object paserJson(String json) {
        //返回结果数据
        Object resultData;
        //解析json
        Gson gson = new Gson();
        // Each branch parses into the model class for that URL and returns its getData() value,
        // which the runnable casts to a list; an unknown URL yields null.
        if (URL == GlobalConstants.GET_WEIBO_BANNER_URL) {
            //解析Banner的json
            CourseBannerData data = gson.fromJson
                    (json, CourseBannerData.class);
            resultData = data.getData();
        } else if (URL == GlobalConstants.GET_HORN_URL) {
            //解析公告数据
            HornData data = gson.fromJson(json, HornData.class);
            resultData = data.getData();
        } else if (URL == GlobalConstants.GET_HORN_NEW_ORDER_URL) {
            //解析公告数据
            HornData data = gson.fromJson(json, HornData.class);
            resultData = data.getData();
        } else if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            // The same order URL returns a different JSON shape per identity, so the identity
            // picks the model class.
            if (identityStr.equals("流量主")) {
                //解析highOrderList数据
                FlowHostData data = gson.fromJson(json, FlowHostData.class);
                resultData = data.getData();
            } else if (identityStr.equals("广告主")) {
                //解析highOrderList数据
                ADHostData data = gson.fromJson(json, ADHostData.class);
                resultData = data.getData();
            } else {
                resultData = null;
            }
        } else {
            resultData = null;
        }
        return resultData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying rebuilds the whole page: initView reinflates the layout, re-reads the
            // identity and reloads.
            case R.id.page_bt:
                initView();
                break;
            case R.id.tv_more:
                Intent intent = new Intent(mActivity, MoreOrderActivity.class);
                intent.putExtra("typeid", 2);
                //1代表下单，2代表接单
                intent.putExtra("status", status);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 请求微博banner、公告和订单数据的线程，完成后通知mHandler
     */
    private Runnable loadWeiBoBannerListrunnable = new Runnable() {
        @Override
        public void run() {
            // Locking on the runnable keeps two runs from interleaving their writes to the shared
            // list fields.
            synchronized (loadWeiBoBannerListrunnable) {
                // A null result leaves flag alone; any one of the four lists being non-null sets
                // SUCCESS_PAGE. For example, a null banner with loaded announcements still shows
                // the content page.
                bannerLists = (List<CourseBannerData.BannerList>) load
                        (GlobalConstants.GET_WEIBO_BANNER_URL);
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }
                hornLists=(List<HornData.HornList>) load
                        (GlobalConstants.GET_HORN_URL);
                if (hornLists != null) {
                    flag = SUCCESS_PAGE;
                }
                hornNewOrderLists=(List<HornData.HornList>) load
                        (GlobalConstants.GET_HORN_NEW_ORDER_URL);
                if (hornNewOrderLists != null) {
                    flag = SUCCESS_PAGE;
                }
                // Only one order list is fetched per run; the other field is not cleared and keeps
                // whatever an earlier run stored.
                if (identityStr.equals("流量主")) {
                    //请求高价订单数据
                    flowOrderLists = (List<FlowHostData.FlowOrderList>) load
                            (GlobalConstants.GET_HOME_ORDER_URL);
                } else if (identityStr.equals("广告主")) {
                    //请求广告订单数据
                    adOrderLists = (List<ADHostData.ADOrderList>) load
                            (GlobalConstants.GET_HOME_ORDER_URL);

                }
                if ((flowOrderLists != null) || (adOrderLists != null)) {
                    flag = SUCCESS_PAGE;
                }
            }
            // Sent after all four loads and outside the lock, so the handler sees the finished
            // results; handleMessage runs on the looper of the thread that created this pager.
            mHandler.sendEmptyMessage(0);
        }
    };
    //显示进度Handler，完成取消操作
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadWeiBoBannerListrunnable);
            // flag decides whether the success content or the error page is shown.
            ShowViewDependData(flag, contentView);
        }
    };

    @Override
    protected void initSuccessViewData() {
        // Each section is filled only when its list loaded; a null list leaves that view with its
        // previous content.
        if (bannerLists != null) {
            showBannerData();
        }
        if (hornLists != null) {
            showHornData();
        }
        if (hornNewOrderLists != null) {
            showHornNewOrderData();
        }

            // Rebuilds categoryList on every success; initGridView reads it below and would fail
            // on a null list.
            getCategoryData();

        // Identities other than the two known ones leave the list without a new adapter.
        if (identityStr.equals("广告主")) {
            if (adOrderLists != null) {
                adHostListAdapter = new ADHostListAdapter(mActivity,
                        adOrderLists, 2);
                mRecentSheetListView.setAdapter(adHostListAdapter);
            }
        } else if (identityStr.equals("流量主")) {
            if (flowOrderLists != null) {
                flowHostListAdapter = new FlowHostListAdapter(mActivity,
                        flowOrderLists, 2);
                mRecentSheetListView.setAdapter(flowHostListAdapter);
            }
        }
        initGridView();
        initListHeadText();
    }

    private void showHornNewOrderData() {
        // hornNames is reassigned here after showHornData has already passed its own list to
        // tvMarqueeName1, so the two rows hold separate lists.
        hornNames= new ArrayList<>();
        hornContent= new ArrayList<>();
        for (int i = 0; i < hornNewOrderLists.size(); i++) {
            String name = hornNewOrderLists.get(i).getReal_name();
            hornNames.add(name);
            // Names and texts are added in step, so entry i of each list describes the same
            // announcement.
            hornContent.add("新发布了一条订单");
        }
        tvMarqueeName.setTextContent(hornNames);
        tvMarqueeContent.setTextContent(hornContent);
    }

    /**
     * 显示公告数据
     */
    private void showHornData() {
        hornNames = new ArrayList<>();
        hornContent1= new ArrayList<>();
        for (int i = 0; i < hornLists.size(); i++) {
            String hornName = hornLists.get(i).getReal_name();
            String hornHint = hornLists.get(i).getHint();
            // A missing or empty hint is shown as a click count of "0".
            if (hornHint == null || hornHint.isEmpty()) {
                hornHint = "0";
            }
            hornNames.add(hornName);
            hornContent1.add("完成推广，文章获得" + hornHint + "次点击");
        }
        tvMarqueeName1.setTextContent(hornNames);
        tvMarqueeContent1.setTextContent(hornContent1);

    }

    /**
     * 显示轮播图
     */
    private void showBannerData() {
        List<String> imageUrl = new ArrayList<>();
        for (int i = 0; i < bannerLists.size(); i++) {
            TLog.log("WeiBobannerLists", bannerLists.get(i).toString());
            imageUrl.add(bannerLists.get(i).getPath());
        }
        banner.setImages(imageUrl);
        banner.setOnBannerClickListener(new Banner
                .OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                intent = new Intent(mActivity,
                        OrderDetailActivity.class);
                // The listener's position is offset by one from the list index: position 1 reads
                // bannerLists.get(0). The banner's url field is sent as the order id.
                intent.putExtra("order_id", bannerLists.get(position - 1).getUrl
                        ());
                // Only advertisers get the identity extra "1"; traffic owners start the activity
                // without it.
                if (identityStr.equals("广告主")) {
                    intent.putExtra("identity", "1");
                }
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * 把对应的数据显示到相应的视图
     */
    private void initListHeadText() {
        if (identityStr.equals("流量主")) {
            tvListHeadTitle.setText("最新可接订单");
            tvMore.setText("更多高价订单>>");
        } else if (identityStr.equals("广告主")) {
            tvListHeadTitle.setText("最新完成订单");
            tvMore.setText("更多完成订单>>");
        }
    }

    /**
     * 把网格布局显示到视图
     */
    private void initGridView() {
        String[] from = {"image", "text"};//键
        int[] to = {R.id.image, R.id.text};//值
        // getCategoryData always supplies eight entries here, so the size check only guards an
        // empty list.
        if (categoryList.size() != 0) {
            gvCategory.setAdapter(new SimpleAdapter(mActivity, categoryList,
                    R.layout.item_gridview, from, to));
            gvCategory.setOnItemClickListener(new AdapterView
                    .OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    Intent intent = new Intent(mActivity, CategoryDetailActivity.class);
                    // The flag is one-based: tapping 原创媒体 sends 1 and tapping 全部分类 sends 8.
                    intent.putExtra("flag", position + 1);
                    intent.putExtra("typeid", 2);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 得到分类网格的数据
     */
    private void getCategoryData() {
        categoryList = new ArrayList<>();
        int[] categoryIcon = {R.mipmap.pic_original_media, R.mipmap
                .pic_fashion_beauty, R.mipmap.pic_food_entertainment, R.mipmap
                .pic_education_training, R.mipmap.pic_maternal_child, R.mipmap
                .pic_car_outdoor, R.mipmap.pic_financial_management, R.mipmap
                .pic_all_category,};
        String[] categoryName = {"原创媒体", "服饰美容", "美食娱乐", "教育培训", "母婴育儿", "汽车户外", "金融理财", "全部分类"};
        // Icons and names are parallel arrays indexed together, so both must keep the same count;
        // the loop length comes from the icon array.
        for (int i = 0; i < categoryIcon.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", categoryIcon[i]);
            map.put("text", categoryName[i]);
            categoryList.add(map);
        }
    }

}
