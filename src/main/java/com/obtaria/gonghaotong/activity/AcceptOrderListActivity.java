/*
 * Lets the owner of an order pick one of the people who grabbed it. initView reads the order_id
 * extra and wires the back and OK buttons. initData posts uid and order_id, parses the reply with
 * Gson into acceptOrderPersonLists, and initPageData binds that list and installs a row tap
 * handler. A tap records that row's qid and moves a checkmark drawable onto the row. The OK button
 * then posts order_id and qid and, when the reply's retcode is 2000, opens PublicActivity on its
 * my-order page and closes this screen.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.obtaria.gonghaotong.adapter.AcceptOrderListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.AcceptOrderListData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.List;

import org.json.JSONObject;

public class AcceptOrderListActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;

    /**
     * Order being assigned, sent with both requests; it is read from the order_id extra, so the
     * launching Intent must carry extras.
     */
    private String order_id;

    private ListView lvAcceptOrderList;
    private JSONObject jsonObject;
    private int retcode;
    /**
     * Rows from the last successful load; positions reported by the list view index straight into
     * it to find the tapped person's qid.
     */
    private List<AcceptOrderListData.AcceptOrderPersonList> acceptOrderPersonLists;
    /**
     * Checked and unchecked markers, created in initPageData with explicit bounds because
     * setCompoundDrawables draws nothing for a drawable whose bounds are empty.
     */
    private Drawable duigouDrawable;
    private Drawable unDuigouDrawable;

    private Button btOk;
    private Intent intent;
    /**
     * qid of the tapped row; it stays null until a row is tapped, which is what the OK button
     * checks before sending.
     */
    private String qid;
    /**
     * The TextView currently showing the checkmark, kept so the next tap can reset it and only one
     * row appears selected.
     */
    private TextView beforeView;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_accept_order_list);

        order_id = getIntent().getExtras().getString("order_id");

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        lvAcceptOrderList = (ListView) findViewById(R.id.lv_accept_order_list);

        btOk = (Button) findViewById(R.id.bt_ok);
        btOk.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        loadDataFromServer();

    }

    private void loadDataFromServer() {

        RequestParams params = new RequestParams();
        // uid comes from preferences, and an empty string is sent when none is stored.
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        params.addBodyParameter("order_id", order_id);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SHOW_QD_BIND_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    // Only retcode 2000 leads to parsing and binding; any other code leaves the
                    // list unbound and shows a no-grabbers toast, while a JSON or Gson failure
                    // lands in the catch and shows the network error toast.
                    if (retcode == 2000) {

                        acceptOrderPersonLists = parseJson(responseInfo.result);
                        initPageData();

                    } else {
                        UiUtils.showToast("您的订单暂时没有抢单人");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                UiUtils.showToast("获取网络数据失败，请稍后再试");
            }
        });
    }

    private void initPageData() {

        lvAcceptOrderList.setAdapter(new AcceptOrderListAdapter(this, acceptOrderPersonLists));

        duigouDrawable = getResources().getDrawable(R.mipmap.pic_duigou);
        duigouDrawable.setBounds(0, 0, duigouDrawable.getMinimumWidth(), duigouDrawable.getMinimumHeight());

        unDuigouDrawable = getResources().getDrawable(R.mipmap.pic_unduigou);
        unDuigouDrawable.setBounds(0, 0, unDuigouDrawable.getMinimumWidth(), unDuigouDrawable.getMinimumHeight());

        lvAcceptOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (beforeView != null) {
                    beforeView.setCompoundDrawables(null, null, unDuigouDrawable, null);
                }

                // Reaches the marker text by position, child 1 of the row and then child 7 inside
                // it, so this depends on the row layout from AcceptOrderListAdapter keeping that
                // nesting.
                TextView tvSelect = (TextView) ((ViewGroup) ((ViewGroup) view).getChildAt(1)).getChildAt(7);
                tvSelect.setCompoundDrawables(null, null, duigouDrawable, null);

                beforeView = tvSelect;
                // The position matches the list index because the adapter was given this same
                // list.
                qid = acceptOrderPersonLists.get(position).getQid();

            }
        });


    }

    private List<AcceptOrderListData.AcceptOrderPersonList> parseJson(String json) {

        Gson gson = new Gson();
        AcceptOrderListData acceptOrderListData = gson.fromJson(json, AcceptOrderListData.class);
        // Only the data array of the reply is kept; retcode was already checked by the caller.
        return acceptOrderListData.getData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_ok:

                TLog.log("选择接单人", "order_id" + order_id + ",qid" + qid);
                // Sends nothing until a row has been tapped, and prompts the user instead.
                if (qid != null) {
                    SelectAcceptOrderPerson();
                } else {

                    UiUtils.showToast("请选择接单人");

                }

                break;
        }
    }

    private void SelectAcceptOrderPerson() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("qid", qid);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.CHOOSE_ACCEPTTER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    if (retcode == 2000) {
                        // The next screen is started before finish, so the user lands on the
                        // my-order page.
                        intent = new Intent(AcceptOrderListActivity.this, PublicActivity.class);

                        intent.putExtra("flag", PublicActivity.MY_ORDER_PAGE);
                        startActivity(intent);
                        finish();
                    }
                    // The server's msg is shown for every parsed reply, successful or not; a reply
                    // that fails to parse only prints a stack trace.
                    UiUtils.showToast(jsonObject.getString("msg"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UiUtils.showToast("网络请求失败，请稍后再试");
            }
        });
    }

}
