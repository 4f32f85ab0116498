/*
 * Shows the account's transaction details in a RefreshListView, fetched page by page by uid.
 * loadFlag and page decide what each request does. Pull-to-refresh sets REFRESH and page 1 so the
 * collected rows are cleared, while load-more sets LOADMORE and keeps page so the new rows are
 * appended. After each successful response, page becomes the last row's page plus one, and
 * initPageData binds or notifies the adapter over accountDetailedRealLists. Every callback ends
 * the list's refresh state.
 */
package com.obtaria.gonghaotong.activity.accountactivity;

import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.AccountDetailedAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.AccountDetailedData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.obtaria.gonghaotong.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 明细界面
 *
 */
public class DetailedActivity extends BaseActivity implements View.OnClickListener {

    private static final int REFRESH = 1;
    private static final int LOADMORE = 2;

    private ImageButton ibBack;
    private RefreshListView lvDetailed;
    private JSONObject jsonObject;
    private int retcode;
    /**
     * The most recently parsed page; each response replaces it.
     */
    private List<AccountDetailedData.AccountDetailedList> accountDetailedLists;
    /**
     * Accumulated rows behind the adapter; the same list instance is kept so notifyDataSetChanged
     * sees each change.
     */
    private List<AccountDetailedData.AccountDetailedList> accountDetailedRealLists;
    private AccountDetailedAdapter accountDetailedAdapter;
    /**
     * REFRESH or LOADMORE; decides whether the next successful response clears the collected rows.
     */
    private int loadFlag = REFRESH;
    /**
     * Next page to request, starting at 1.
     */
    private int page = 1;
    /**
     * Both lists exist from construction, so the adapter's list is never null.
     */
    public DetailedActivity() {
        accountDetailedLists = new ArrayList<>();
        accountDetailedRealLists = new ArrayList<>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_detailed);

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        lvDetailed = (RefreshListView) findViewById(R.id.lv_detailed);
    }

    @Override
    protected void initData() {
        // The first load runs with loadFlag REFRESH and page 1 from the field initialisers.
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        // The page number is sent as a decimal string.
        params.addBodyParameter("page", page + "");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_ACCOUNT_DETAILED_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            if (retcode == 2000) {
                                accountDetailedLists = parseJson(responseInfo.result);

                                if (accountDetailedLists != null) {
                                    // The next page comes from the last row's own page number; for
                                    // example, rows reporting page 3 set page to 4. An empty list
                                    // makes get(-1) throw into the catch below, which leaves page
                                    // unchanged.
                                    page = accountDetailedLists.get(accountDetailedLists.size() - 1).getPage() + 1;

                                    // Clearing happens only after a good response, so a failed
                                    // refresh keeps the old rows on screen.
                                    if (loadFlag == REFRESH) {
                                        accountDetailedRealLists.clear();
                                    }
                                    accountDetailedRealLists.addAll(accountDetailedLists);
                                }

                                initPageData();
                            } else {
                                // Any retcode other than 2000 is treated as the end of the data.
                                UiUtils.showToast("没有更多数据了");
                            }
                            // Called on every path so the list leaves its refreshing or loading
                            // state.
                            lvDetailed.onRefreshComplete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            lvDetailed.onRefreshComplete();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        lvDetailed.onRefreshComplete();
                    }
                });
    }

    private void initPageData() {
        // The adapter is created once over accountDetailedRealLists; later loads only notify it.
        if (accountDetailedAdapter == null) {
            accountDetailedAdapter = new AccountDetailedAdapter(this, accountDetailedRealLists);
            lvDetailed.setAdapter(accountDetailedAdapter);
        } else {
            accountDetailedAdapter.notifyDataSetChanged();
        }

        // 设置刷新监听
        lvDetailed.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            // 下拉刷新
            @Override
            public void OnRefresh() {
                // The refresh listener is only installed after a successful load. A refresh
                // restarts at page 1 and marks the next response to replace the rows.
                loadFlag = REFRESH;
                page = 1;
                initData();
            }

            // 加载更多
            @Override
            public void OnLoadMore() {
                // Load-more keeps page as the last response advanced it, so the next page is
                // appended.
                loadFlag = LOADMORE;
                initData();
            }
        });
    }

    private List<AccountDetailedData.AccountDetailedList> parseJson(String json) {
        Gson gson = new Gson();
        AccountDetailedData accountDetailedData = gson.fromJson(json, AccountDetailedData.class);
        return accountDetailedData.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

        }
    }
}
