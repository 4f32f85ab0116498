/*
 * Lets the user confirm an order passed in through the launching Intent by choosing a mass-send
 * position, one or more of the next seven days and one platform account, then posting these to the
 * server. initView reads the Intent extras and binds views. initData wires the position radio
 * group, fills the seven-day grid and starts the platform request, whose success callback builds
 * the platform list. Selections are kept in fields (sposition, beforeDate, bntid), which onClick
 * checks and turns into a comma-joined date string before uploadData sends everything. A second
 * request loads the promotion agreement into a dialog, and a successful upload opens a dialog that
 * leads to MainActivity.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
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
import com.obtaria.gonghaotong.adapter.ChoosePlatformListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.obtaria.gonghaotong.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: ConfirmOrderActivity
 * @Description:确认订单界面
 */
public class ConfirmOrderActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tvTotalPrice;
    private RadioGroup rgQunfaPosition;
    private MyListView mlvChoosePlatform;
    private GridView gvSelectDate;
    private CheckBox cbProtocol;
    private Button btConfirmOrder;
    private ImageButton btnBack;
    private TextView tvTuiGuangProtocol;
    /**
     * HTML text of the agreement, taken from the "data" field of the agreement response.
     */
    private String protocol;
    private TextView tvProtocolDesc;
    private AlertDialog alertDialog;
    private TextView tvDialogTitle;
    private TextView tvPlatformNull;
    private HttpUtils httpUtils;
    /**
     * Shared by all three response callbacks; each success overwrites it with the response it just
     * parsed.
     */
    private JSONObject jsonObject;
    /**
     * Set by the platform and upload callbacks; 2000 is the success code they compare against.
     */
    private int retcode;
    /**
     * Null until the platform request succeeds; row positions in the platform list index into it.
     */
    private List<PlatformListData.PlatformList> platformLists;
    private ChoosePlatformListAdapter choosePlatformListAdapter;
    private TextView selectView;
    /**
     * Seven millisecond timestamps: now, followed by six later moments spaced exactly 24 hours
     * apart.
     */
    private List<Long> sevenDays;
    /**
     * Display strings at the same indices as sevenDays, read by the grid adapter.
     */
    private List<String> sevenDayLists;
    private List<String> sevenDayWeekLists;
    private long currentTimeMillis;
    private String order_amount;
    /**
     * The TextView highlighted last, so the next tap can reset it and keep only one platform
     * highlighted.
     */
    private TextView beforePlatformView;
    /**
     * Grid cells currently selected, in tap order; index i here always matches index i of
     * beforeDate.
     */
    private List<View> beforeView = new ArrayList<View>();
    /**
     * Identifier of the chosen platform; null until a platform row is tapped, and the confirm
     * checks rely on that.
     */
    private String bntid;
    /**
     * Selected days as Unix seconds in string form, parallel to beforeView.
     */
    private List<String> beforeDate = new ArrayList<String>();
    /**
     * Comma-joined form of beforeDate, rebuilt on each confirm tap and sent as actgdate.
     */
    private String tgdate;
    private String order_id;
    /**
     * Defaults to "1", the code of the first position option, so a value exists before any radio
     * change.
     */
    private String sposition = "1";
    private String typeid;
    private String fid;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_confirm_order);
        // The launching Intent must carry extras; these four string values are reused later by the
        // requests.
        order_amount = getIntent().getExtras().getString("order_amount");
        order_id = getIntent().getExtras().getString("order_id");
        typeid = getIntent().getExtras().getString("typeid");
        fid = getIntent().getExtras().getString("fid");
        TLog.log("typeid,fid", typeid+","+fid);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        rgQunfaPosition = (RadioGroup) findViewById(R.id.rg_qunfa_position);
        mlvChoosePlatform = (MyListView) findViewById(R.id.mlv_choose_platform);
        tvPlatformNull = (TextView) findViewById(R.id.tv_platform_null);
        gvSelectDate = (GridView) findViewById(R.id.gv_select_date);
        cbProtocol = (CheckBox) findViewById(R.id.cb_protocol);
        btConfirmOrder = (Button) findViewById(R.id.bt_confirm_order);
        btConfirmOrder.setOnClickListener(this);
        tvTuiGuangProtocol = (TextView) findViewById(R.id.tv_tui_guang_protocol);
        tvTuiGuangProtocol.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // order_amount is shown exactly as passed, with no formatting.
        tvTotalPrice.setText("金额：" + order_amount);
        // 群发位置点击监听
        rgQunfaPosition
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Maps each of the three radio ids to the position code sent to the
                        // server; any other id keeps the previous value.
                        switch (checkedId) {
                            case R.id.rb_first_item:
                                sposition = "1";
                                break;
                            case R.id.rb_second_item:
                                sposition = "2";
                                break;
                            case R.id.rb_third_item:
                                sposition = "3";
                                break;

                            default:
                                break;
                        }
                    }
                });
        // 获取7天的日期
        getSevenDatData();
        // 七天日期填充到GridView中
        gvSelectDate.setAdapter(new MyGridviewAdapter());
        // 添加GridView点击事件
        gvSelectDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap on an already selected cell deselects it: matching by view identity gives
                // index i, which removes the same entry from both parallel lists.
                for (int i = 0; i < beforeView.size(); i++) {
                    if (view == beforeView.get(i)) {
                        view.setBackgroundColor(Color.WHITE);
                        beforeView.remove(view);
                        beforeDate.remove(i);
                        // Returning here stops the tap from falling through and selecting the cell
                        // again.
                        return;
                    }
                }
                // Selection is capped at seven; a new pick gets a pink background and its
                // timestamp divided by 1000, so 86,400,500 ms is stored as "86400".
                if (beforeView.size() < 7) {
                    view.setBackgroundColor(Color.rgb(248, 188, 208));
                    beforeView.add(view);
                    beforeDate.add(String.valueOf(sevenDays.get(position) / 1000));
                } else {
                    UiUtils.showToast("最多选7个");
                }
            }
        });
        // 获取平台列表
        getPlatform();
    }

    /**
     * @Explain:获取平台列表
     */
    private void getPlatform() {
        RequestParams params = new RequestParams();
        // uid comes from preferences and is an empty string when absent; typeid and fid are the
        // Intent values read in initView.
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));

        params.addBodyParameter("typeid", typeid);
        params.addBodyParameter("fid", fid);


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                GlobalConstants.GET_ACCEPT_BIND_ACCOUNT_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            TLog.log("confirm");
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            // 2000 means platforms exist: the placeholder is hidden and the full
                            // response is parsed again with Gson for the list. Any other code
                            // leaves the list as it was and shows the placeholder.
                            if (retcode == 2000) {
                                tvPlatformNull.setVisibility(View.GONE);
                                platformLists = parseJson(responseInfo.result);
                                dealMyListViewData();
                            } else {
                                tvPlatformNull.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            // JSON errors, including a missing retcode, end here with only a
                            // toast; the placeholder visibility is left unchanged.
                            e.printStackTrace();
                            UiUtils.showToast("获取网络数据失败，请稍后再试");
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UiUtils.showToast("获取网络数据失败，请稍后再试");
                        dismissDialog();

                    }
                });
    }

    /**
     * @Explain:处理自定义MyListView的数据源和点击事件
     */
    private void dealMyListViewData() {
        // A new adapter is built each time data arrives, replacing any earlier one.
        choosePlatformListAdapter = new ChoosePlatformListAdapter(this,
                platformLists);
        mlvChoosePlatform.setAdapter(choosePlatformListAdapter);
        mlvChoosePlatform.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Resets the previously highlighted platform so only the tapped one stays
                // highlighted.
                if (beforePlatformView != null) {
                    beforePlatformView
                            .setBackgroundResource(R.drawable.tv_unselected_platform_shape);
                }

                // Relies on the row layout's nesting: the row is a ViewGroup whose first child is
                // a ViewGroup whose first child is the TextView to highlight. Any other nesting
                // makes these casts throw.
                selectView = (TextView) ((ViewGroup) ((ViewGroup) view)
                        .getChildAt(0)).getChildAt(0);
                selectView
                        .setBackgroundResource(R.drawable.tv_selected_platform_shape);
                // bntid is then read from platformLists at the same position as the tapped row.
                beforePlatformView = selectView;

                // 当前选择平台的bntid
                bntid = platformLists.get(position).getBntid();

            }
        });

    }

    /**
     * @Explain:取出请求的数据
     */
    private List<PlatformListData.PlatformList> parseJson(String json) {
        // Maps the whole response onto PlatformListData and returns its data list; the caller has
        // already checked retcode.
        Gson gson = new Gson();
        PlatformListData platformListData = gson.fromJson(json,
                PlatformListData.class);
        return platformListData.getData();
    }

    // 获取连续七天的日期
    private void getSevenDatData() {
        sevenDays = new ArrayList<Long>();
        currentTimeMillis = System.currentTimeMillis();
        // Day i is offset by i × 86,400,000 ms. The product is computed as an int and peaks at
        // 518,400,000 for i = 6, which fits in int range before it is added to the long.
        for (int i = 0; i < 7; i++) {
            sevenDays.add(currentTimeMillis + i * 24 * 60 * 60
                    * 1000);
            TLog.log("day" + i, (currentTimeMillis + i * 24 * 60 * 60 * 1000) + "");
            TLog.log("week", UiUtils.getWeek(currentTimeMillis + i * 24 * 60 * 60
                    * 1000));
        }

        // 时间戳转换为时间
        sevenDayLists = new ArrayList<String>();
        sevenDayWeekLists = new ArrayList<String>();
        // Formats each timestamp once, so the adapter only has to read strings.
        for (int i = 0; i < sevenDays.size(); i++) {
            sevenDayLists.add(UiUtils.formatUnixTimeDay(sevenDays.get(i)));
            sevenDayWeekLists.add(UiUtils.getWeek(sevenDays.get(i)));
        }
    }

    // GridView适配器
    private class MyGridviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Seven cells, one per entry of sevenDayLists.
            return sevenDayLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // On first use a cell is inflated and its two TextViews are cached in a ViewHolder;
            // recycled views reuse that holder instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ConfirmOrderActivity.this,
                        R.layout.item_gridview_day_week, null);
                holder.tvWeek = (TextView) convertView.findViewById(R.id.tv_week);
                holder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvWeek.setText(sevenDayWeekLists.get(position));
            holder.tvDay.setText(sevenDayLists.get(position));

            return convertView;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_tui_guang_protocol:
                loadDataFromServer();
                break;
            case R.id.bt_confirm_order:
                // 获取接单日期
                tgdate = "";
                // tgdate is reset above on every tap, so deselected days never linger. Days join
                // in tap order, so selecting "172800" and then "86400" gives "172800,86400".
                if (beforeDate.size() != 0) {
                    for (int i = 0; i < beforeDate.size(); i++) {
                        if (i == 0) {
                            //第一次时直接获取
                            tgdate = beforeDate.get(i);
                        } else {
                            //之后每次获取都加一个","
                            tgdate = tgdate + "," + beforeDate.get(i);
                        }
                    }
                }

                TLog.log("params+++++++", "sposition," + sposition + "-----tgdate,"
                        + tgdate);
                // 上传服务器
                if (tgdate != "") {
                    // With dates chosen, the platform is checked next and then the agreement
                    // checkbox. Only the first failing check shows its toast, and uploadData runs
                    // only when all of them pass.
                    if (bntid == null || bntid.equals("")) {
                        UiUtils.showToast("请选择推广平台");
                    } else if (!cbProtocol.isChecked()) {
                        UiUtils.showToast("请先认真阅读并同意推广协议");
                    } else {
                        uploadData();
                    }
                } else {
                    UiUtils.showToast("请选择群发日期");
                }

                break;

            default:
                break;
        }

    }

    /**
     * @Explain:加载推广协议数据
     */
    private void loadDataFromServer() {
        // Posts with no body parameters; each tap fetches the agreement again and opens a new
        // dialog.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.TUI_GUANG_PROTOCOL_URL,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            int retcode = jsonObject.getInt("retcode");
                            if (retcode == 2000) {
                                protocol = jsonObject.getString("data");
                                TLog.log("protocol", protocol);
                                // The dialog must be shown first because showing it is what looks
                                // up tvProtocolDesc; setting the text earlier would hit a null or
                                // stale view.
                                showProtocolDialog();
                                // Html.fromHtml renders the server's markup as styled text.
                                tvProtocolDesc.setText(Html
                                        .fromHtml(protocol));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast("获取网络数据失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        TLog.log("shibai", "shibai");
                        UiUtils.showToast("获取网络数据失败，请稍后再试");
                    }
                });
    }

    /**
     * @Explain:推广协议对话框
     */
    private void showProtocolDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set on the window after show(), which replaces the dialog's default
        // content.
        window.setContentView(R.layout.alert_dialog_protocol);
        // 初始化推广协议对话框组件
        initProtocolDialogView(window);
        // Full width, with height fitted to the agreement text.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        // dimAmount 0.7 together with FLAG_DIM_BEHIND darkens the activity behind the dialog by
        // 70%.
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * @Explain:初始化推广协议对话框
     */
    private void initProtocolDialogView(Window window) {
        // Looked up through the dialog's window rather than the activity, because these views live
        // in the dialog layout.
        tvProtocolDesc = (TextView) window.findViewById(R.id.tv_protocol_desc);
        tvDialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText("推广协议");
    }

    /**
     * @Explain:上传数据到服务器
     */
    private void uploadData() {

        // All values come from fields set earlier: order_id from the Intent, sposition from the
        // radio group, tgdate from onClick and bntid from the platform list.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        params.addBodyParameter("sposition", sposition);                        //群发位置
        params.addBodyParameter("actgdate", tgdate);                             //群发日期
        TLog.log("bntid+++++", bntid);
        params.addBodyParameter("bntid", bntid);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                GlobalConstants.CONFIRM_ORDER_URL, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");
                            // Only 2000 opens the result dialog, but the server's msg is toasted
                            // for every parsed response, success or not.
                            if (retcode == 2000) {
                                showConfirmOrderDialog();
                            }
                            UiUtils.showToast(jsonObject.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast("网络请求失败，请稍后再试");
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UiUtils.showToast("网络请求失败，请稍后再试");
                    }
                });

    }

    /**
     * @Explain:显示确认订单结果的对话框
     */
    private void showConfirmOrderDialog() {
        // Builds with the app theme and overwrites alertDialog, so the field now holds this
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AppTheme);
        alertDialog = builder.create();
        // Outside taps do not close it, so the way out is the tv_10w action.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_confirm_order);
        // 处理对话框点击事件
        doConfirmOrderDialogClickEvent(window);

        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * @Explain:处理对话框点击事件
     */
    private void doConfirmOrderDialogClickEvent(Window window) {
        // 点击后回到主界面并关闭对话框
        TextView tv10W = (TextView) window.findViewById(R.id.tv_10w);
        tv10W.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts MainActivity and dismisses the dialog currently held in alertDialog; this
                // activity itself is not finished here.
                startActivity(new Intent(ConfirmOrderActivity.this,
                        MainActivity.class));
                alertDialog.dismiss();
            }
        });
    }

    // 缓存对象类
    class ViewHolder {
        TextView tvWeek;
        TextView tvDay;
    }


}
