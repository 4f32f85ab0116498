/*
 * Shows a paged, pull-to-refresh list of orders selected by the "typeid" and "status" extras;
 * status 1 uses the ADHostMoreData models and adapter, and status 2 uses the FlowHostMoreData
 * ones. loadData posts typeid, status and the current page, and on retcode 2000 parseJson merges
 * the page into the matching list, which setListAdapter then shows. The fields page and loadFlag
 * are shared state: the refresh listener sets both before calling loadData, and parseJson reads
 * loadFlag to decide whether to replace or append.
 */
package com.obtaria.gonghaotong.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.ADHostMoreListAdapter;
import com.obtaria.gonghaotong.adapter.FlowHostMoreListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.ADHostMoreData;
import com.obtaria.gonghaotong.model.FlowHostMoreData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.obtaria.gonghaotong.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBar;
    private TextView tvTitle;
    private RefreshListView rlvMoreOrder;
    private Gson gson;
    private JSONObject jsonObject;
    private String identityStr;
    /**
     * Sent with every request and passed to whichever adapter is created.
     */
    private int typeid;
    /**
     * Chooses the model, list, adapter and title; any value other than 1 or 2 gives no title and
     * never fills the list.
     */
    private int status;
    private ImageButton btnBack;
    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;
    /**
     * Page sent in the request body; 1 for the first load and after every refresh.
     */
    private int page = 1;
    private ADHostMoreData adHostMoreData;
    /**
     * The same list instance is handed to the adapter, so clear and addAll followed by
     * notifyDataSetChanged update what is shown.
     */
    private List<ADHostMoreData.ADMoreList> adMoreLists = new ArrayList<>();

    private FlowHostMoreListAdapter flowHostMoreListAdapter;
    private FlowHostMoreData flowHostMoreData;
    private List<FlowHostMoreData.FlowMoreList> flowMoreLists = new ArrayList<>();
    private ADHostMoreListAdapter adHostListAdapter;
    private int loadFlag = REFRESH; // 界面加载的两种方式标示 1：表示刷新 2：表示加载更多

    @Override
    protected void initView() {
        setContentView(R.layout.activity_more_order);
        typeid = getIntent().getExtras().getInt("typeid");
        status = getIntent().getExtras().getInt("status");
        identityStr = PrefUtils.getString(this, "identity", "广告主");

        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        rlvMoreOrder = (RefreshListView) findViewById(R.id.rlv_more_order);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle();
        loadData();
    }

    private void loadData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Integers become strings by concatenation, since body parameters take strings.
        params.addBodyParameter("typeid", typeid + "");
        params.addBodyParameter("status", status + "");
        params.addBodyParameter("page", page + "");
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_ORDER_LIST_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // Only retcode 2000 is parsed; any other code shows a message and leaves the
                    // current list untouched.
                    if (jsonObject.getInt("retcode") == 2000) {

                        parseJson(responseInfo.result);// 解析数据
                        // The refresh indicator is completed on every path, including parse errors
                        // and network failure, so it never stays spinning.
                        rlvMoreOrder.onRefreshComplete();

                    } else {
                        UiUtils.showToast("没有更多数据了");
                        rlvMoreOrder.onRefreshComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    rlvMoreOrder.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UiUtils.showToast("获取网络数据失败，请稍后再试");
                rlvMoreOrder.onRefreshComplete();
            }
        });
    }

    /**
     * With loadFlag REFRESH the list is replaced, and with LOADMORE the new page is appended.
     * Statuses other than 1 or 2 parse nothing.
     */
    private void parseJson(String json) {
        // In both branches the parsed page's data is added to a list that the adapter keeps.
        gson = new Gson();
        if (status == 1) {
            adHostMoreData = gson.fromJson(json, ADHostMoreData.class);
            if (loadFlag == REFRESH) {
                adMoreLists.clear();
            }
            adMoreLists.addAll(adHostMoreData.getData());
        }
        if (status == 2) {
            flowHostMoreData = gson.fromJson(json, FlowHostMoreData.class);
            if (loadFlag == REFRESH) {
                flowMoreLists.clear();
            }
            flowMoreLists.addAll(flowHostMoreData.getData());
        }
        // 设置数据
        setListAdapter();
    }

    private void setListAdapter() {
        if (status == 1) {
            // The adapter is created on the first successful parse; later pages only notify it,
            // since it holds the same list.
            if (adHostListAdapter == null) {
                adHostListAdapter = new ADHostMoreListAdapter(MoreOrderActivity.this, adMoreLists, typeid);
                rlvMoreOrder.setAdapter(adHostListAdapter);
            } else {
                adHostListAdapter.notifyDataSetChanged();
            }
        }
        if (status == 2) {
            if (flowHostMoreListAdapter == null) {
                flowHostMoreListAdapter = new FlowHostMoreListAdapter(MoreOrderActivity.this, flowMoreLists, typeid);
                rlvMoreOrder.setAdapter(flowHostMoreListAdapter);
            } else {
                flowHostMoreListAdapter.notifyDataSetChanged();
            }
        }
        // 设置listview刷新
        rlvMoreOrder.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void OnRefresh() {
                // Resetting page to 1 with REFRESH makes parseJson clear the list before adding
                // the new first page.
                page = 1;
                loadFlag = REFRESH;
                loadData();
            }

            @Override
            public void OnLoadMore() {
                loadFlag = LOADMORE;
                // 下一页为最后一条数据的page加一
                if (status == 1) {
                    // The next page follows from the last loaded item: if that item reports page
                    // 3, page 4 is requested; loadFlag stays LOADMORE until the next refresh.
                    page = adMoreLists.get(adMoreLists.size() - 1).getPage() + 1;
                }
                if (status == 2) {
                    page = flowMoreLists.get(flowMoreLists.size() - 1).getPage() + 1;
                }
                loadData();
            }
        });

    }

    private void setTitle() {
        // Statuses other than 1 or 2 leave the title as the layout sets it.
        switch (status) {
            case 1:
                tvTitle.setText("更多完成订单");
                break;
            case 2:
                tvTitle.setText("更多高价订单");
                break;
            default:
                break;

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button simply closes the screen; nothing is returned to the caller.
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }

    }
}
