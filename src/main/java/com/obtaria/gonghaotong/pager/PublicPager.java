/*
 * Builds the public-account home page: a banner, two vertically switching marquees, a category
 * grid, and a list of recent orders whose source and wording depend on the identity stored in
 * preferences. initView shows loadingPage, inflates the layout, reads the identity through
 * showGridView and calls loadData, which runs one runnable on longPool that loads four URLs in
 * sequence. getKey, getParams and paserJson all branch on the inherited URL field, so their
 * answers depend on which URL is set when they are called. The handler passes flag and contentView
 * to ShowViewDependData, and initSuccessViewData fills each widget whose list loaded.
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

public class PublicPager extends BasePager {
    private View contentView;
    private int flag = ERROR_PAGE;
    private Banner banner;
    private TextView tvListHeadTitle;
    private ListView mRecentSheetListView;
    private GridView gvCategory;
    private VerticalSwitchTextView tvMarqueeName;
    private VerticalSwitchTextView tvMarqueeContent;
    private VerticalSwitchTextView tvMarqueeName1;
    private VerticalSwitchTextView tvMarqueeContent1;
    private TextView tvMore;

    private List<CourseBannerData.BannerList> bannerLists;
    //跑马灯
    private List<HornData.HornList> hornLists;
    /**
     * Both marquee fillers assign a fresh list here, so the two name views never share one list
     * object.
     */
    private List<String> hornNames;
    private List<String> hornContent;
    private List<String> hornContent1;
    private List<HornData.HornList> hornNewOrderLists;
    //最新可接单
    private List<FlowHostData.FlowOrderList> flowOrderLists;
    private FlowHostListAdapter flowHostListAdapter;
    //最新完成的订单
    private List<ADHostData.ADOrderList> adOrderLists;
    private ADHostListAdapter adHostListAdapter;

    private List<Map<String,Object>> categoryList;
    private Intent intent;
    private String identityStr;
    /**
     * 2 for "流量主", 1 for "广告主"; it is also sent to MoreOrderActivity. Any other identity leaves
     * the previous value, initially 1.
     */
    private int status = 1;

    public PublicPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("公众号");
        ibSetting.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);

        contentView = View.inflate(mActivity,R.layout.pager_public,null);

        banner = (Banner) contentView.findViewById(R.id.banner);
        banner.setBannerStyle(1);  //设置为圆形指示器
        banner.setIndicatorGravity(7);//右对齐

        //最新可接单
        tvListHeadTitle = (TextView) contentView.findViewById(R.id.tv_home_list_head_title);
        mRecentSheetListView = (ListView) contentView.findViewById(R.id.lv_recent_sheet);

        //广告分类
        gvCategory = (GridView) contentView.findViewById(R.id.gv_category);

        tvMarqueeName = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_name);
        tvMarqueeName1 = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_name1);
        tvMarqueeContent = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_content);
        tvMarqueeContent1 = (VerticalSwitchTextView) contentView.findViewById(R.id.tv_marquee_content1);

        tvMore = (TextView) contentView.findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
        // This must run before loadData, because the worker and the request hooks read
        // identityStr.
        showGridView();
        loadData();
    }

    private void showGridView(){
        //判断身份
        identityStr = PrefUtils.getString(mActivity, "identity", "广告主");
        if (identityStr.equals("流量主")) {
            status = 2;
            gvCategory.setVisibility(View.GONE);
        }else if (identityStr.equals("广告主")) {
            status = 1;
            gvCategory.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // The runnable is submitted only while the pool reports fewer active tasks than its core
        // size; otherwise the call does nothing.
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            flag = ERROR_PAGE;
            longPool.execute(loadPublicBannerListrunnable);
        }
    }

    /**
     * Loads the banner, both horn lists and one order list in turn on longPool. loadData sets flag
     * back to ERROR_PAGE before submitting it, and any non-null result sets it to SUCCESS_PAGE, so
     * an earlier run's data does not make ShowViewDependData receive SUCCESS_PAGE.
     */
    private Runnable loadPublicBannerListrunnable = new Runnable() {
        @Override
        public void run() {
            // Locking on the runnable instance stops two overlapping runs from interleaving their
            // writes to the list fields.
            synchronized (loadPublicBannerListrunnable){
                //获取轮播图片列表数据解析
                bannerLists = (List<CourseBannerData.BannerList>) load(GlobalConstants.GET_PUBLIC_BANNER_URL);
                if (bannerLists != null) {
                    flag = SUCCESS_PAGE;
                }

                //获取老板播报完成的订单列表数据进行解析
                hornLists = (List<HornData.HornList>) load(GlobalConstants.GET_HORN_URL);
                if (hornLists != null) {
                    flag = SUCCESS_PAGE;
                }
                //获取老板播报新增的订单列表数据进行解析
                hornNewOrderLists = (List<HornData.HornList>) load(GlobalConstants.GET_HORN_NEW_ORDER_URL);
                if (hornNewOrderLists != null) {
                    flag = SUCCESS_PAGE;
                }

                //获取订单列表，流量主平台可接单和广告主完成的订单
                //判断身份
                if (identityStr.equals("流量主")) {
                    flowOrderLists = (List<FlowHostData.FlowOrderList>) load(GlobalConstants.GET_HOME_ORDER_URL);
                }else if (identityStr.equals("广告主")) {
                    adOrderLists = (List<ADHostData.ADOrderList>) load(GlobalConstants.GET_HOME_ORDER_URL);
                }
                if (flowOrderLists != null || adOrderLists != null) {
                    flag = SUCCESS_PAGE;
                }
            }
            // The empty message carries no data; the handler reads the flag field after the worker
            // has finished writing it.
            mHandler.sendEmptyMessage(0);
        }
    };

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            longPool.cancel(loadPublicBannerListrunnable);
            ShowViewDependData(flag,contentView);
        }
    };

    @Override
    public String[] getKey() {
        // == compares references, so this branch is taken only when URL holds this same constant
        // object.
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            return new String[]{"typeid","status"};
        }else{
            return super.getKey();
        }
    }

    @Override
    protected String[] getParams() {
        if (URL == GlobalConstants.GET_HOME_ORDER_URL) {
            if (identityStr.equals("流量主")) {
                // The values line up with the keys {"typeid","status"}: "流量主" sends typeid 1 and
                // status 2, and "广告主" sends typeid 1 and status 1, matching the status field.
                return new String[]{"1","2"};
            }else if (identityStr.equals("广告主")) {
                return new String[]{"1","1"};
            }
        }
        // An unrecognised identity, or any other URL, falls back to the base parameters.
        return super.getParams();
    }

    @Override
    public Object paserJson(String json) {
        // Stays null when URL matches no branch, or when the identity fits neither order type.
        List lists = null;
        Gson gson = new Gson();
        if (URL == GlobalConstants.GET_PUBLIC_BANNER_URL) {
            TLog.log("bannerlist",json);
            CourseBannerData courseBannerData = gson.fromJson(json,CourseBannerData.class);
            // Each branch returns the data list from its wrapper, and the worker casts the result
            // to that URL's element type.
            lists = courseBannerData.getData();
        }else if (URL == GlobalConstants.GET_HORN_URL) {
            HornData hornData = gson.fromJson(json,HornData.class);
            lists = hornData.getData();
        }else if (URL == GlobalConstants.GET_HORN_NEW_ORDER_URL) {
            HornData hornData = gson.fromJson(json,HornData.class);
            lists = hornData.getData();
        }
        else if (URL == GlobalConstants.GET_HOME_ORDER_URL){
            if (identityStr.equals("流量主")) {
                FlowHostData flowHostData = gson.fromJson(json,FlowHostData.class);
                lists = flowHostData.getData();
            }else if (identityStr.equals("广告主")) {
                ADHostData adHostData = gson.fromJson(json, ADHostData.class);
                lists = adHostData.getData();
            }
        }
        return lists;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_more:
                Intent intent = new Intent(mActivity, MoreOrderActivity.class);
                intent.putExtra("typeid",1);
                intent.putExtra("status",status);
                mActivity.startActivity(intent);
                break;
            case R.id.page_bt:
                // The retry button reruns the whole setup, re-inflating the layout and loading
                // everything again.
                initView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        // Each section is filled only if its own request produced a list, so one failed URL leaves
        // only that widget empty.
        if (bannerLists != null) {
            showBannerData();
        }
        if (hornLists != null) {
            showHornData();
        }
        if (hornNewOrderLists != null) {
            showHornNewOrderData();
        }

        // This has to come before initGridView, which calls categoryList.size() and would find
        // null on the first pass otherwise.
        getCategoryData();
        //广告平台显示数据
        if (identityStr.equals("广告主")) {
            if (adOrderLists != null) {
                adHostListAdapter = new ADHostListAdapter(mActivity,adOrderLists,1);
                mRecentSheetListView.setAdapter(adHostListAdapter);
            }
        }
        //流量平台显示数据
        else if (identityStr.equals("流量主")) {
            if (flowOrderLists != null) {
                flowHostListAdapter = new FlowHostListAdapter(mActivity,flowOrderLists,1);
                mRecentSheetListView.setAdapter(flowHostListAdapter);
            }
        }
        initGridView();
        initListHeadText();
    }

    private void showHornNewOrderData() {
        // One fixed phrase is added per entry so the name and content marquees have equal lengths
        // and line up by index.
        hornNames = new ArrayList<>();
        hornContent = new ArrayList<>();
        for (int i = 0; i < hornNewOrderLists.size(); i++) {
            String hornName = hornNewOrderLists.get(i).getReal_name();
            hornNames.add(hornName);
            hornContent.add("新发布了一条订单");
        }
        tvMarqueeName.setTextContent(hornNames);
        tvMarqueeContent.setTextContent(hornContent);
    }

    private void showHornData() {
        hornNames = new ArrayList<>();
        hornContent1 = new ArrayList<>();
        for (int i = 0; i < hornLists.size(); i++) {
            String hornName = hornLists.get(i).getReal_name();
            String hornHint = hornLists.get(i).getHint();
            // A null or empty hint is shown as "0", giving "完成推广，文章获得0次点击".
            if (hornHint == null || hornHint.isEmpty()) {
                hornHint = "0";
            }
            hornNames.add(hornName);
            hornContent1.add("完成推广，文章获得" + hornHint + "次点击");
        }
        tvMarqueeName1.setTextContent(hornNames);
        tvMarqueeContent1.setTextContent(hornContent1);
    }

    private void showBannerData() {
        //设置图片集合
        List<String> imageUrl = new ArrayList<>();
        for (int i = 0; i < bannerLists.size(); i++) {
            TLog.log("PublicbannerLists",bannerLists.get(i).toString());
            imageUrl.add(bannerLists.get(i).getPath());
        }
        banner.setImages(imageUrl);

        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                // The intent is stored in a field and rebuilt on every banner click.
                intent = new Intent(mActivity,OrderDetailActivity.class);
                // Click positions are treated as starting at 1: position 1 reads
                // bannerLists.get(0). The list is read at click time, so a later load's list is
                // used.
                intent.putExtra("order_id",bannerLists.get(position-1).getUrl());
                // The "identity" extra is added only for "广告主"; otherwise OrderDetailActivity gets
                // no such extra.
                if (identityStr.equals("广告主")) {
                    intent.putExtra("identity","1");
                }
                mActivity.startActivity(intent);
            }
        });
    }

    private void initListHeadText() {
        if (identityStr.equals("流量主")) {
            tvListHeadTitle.setText("最新可接订单");
            tvMore.setText("更多高价订单>>");
        }else if (identityStr.equals("广告主")) {
            tvListHeadTitle.setText("最新完成订单");
            tvMore.setText("更多完成订单>>");
        }
    }

    private void initGridView(){
        // The keys must match those put into each map by getCategoryData, and the ids must exist
        // in item_gridview.
        String[] from={"image","text"};
        int[] to={R.id.image,R.id.text};
        // getCategoryData always builds eight entries, so after it runs this check passes.
        if (categoryList.size() != 0) {
            SimpleAdapter simpleAdapter = new SimpleAdapter(mActivity,categoryList,R.layout.item_gridview,from,to);
            gvCategory.setAdapter(simpleAdapter);
            gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mActivity,CategoryDetailActivity.class);
                    // The grid position is shifted by one, so the first tile sends flag 1 and
                    // "全部分类" at position 7 sends flag 8.
                    intent.putExtra("flag",position+1);
                    intent.putExtra("typeid",1);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    private void getCategoryData() {
        // image and text are parallel arrays and the loop runs over image.length. A shorter text
        // array would throw, and extra text entries would be ignored.
        int[] image={R.mipmap.pic_original_media,R.mipmap.pic_fashion_beauty,R.mipmap.pic_food_entertainment,R.mipmap.
                pic_education_training,R.mipmap.pic_maternal_child,R.mipmap.pic_car_outdoor,R.mipmap.pic_financial_management,R.mipmap.pic_all_category};
        String[] text = {"原创媒体","服饰美容","美食娱乐","教育培训","母婴育儿","汽车户外","金融理财","全部分类"};
        // A new list is built on each call, so repeated initSuccessViewData calls do not add
        // duplicate tiles.
        categoryList = new ArrayList<>();
        for (int i =0;i<image.length;i++){
            Map<String,Object> map=new HashMap<>();
            map.put("image",image[i]);
            map.put("text",text[i]);
            categoryList.add(map);
        }
    }
}
