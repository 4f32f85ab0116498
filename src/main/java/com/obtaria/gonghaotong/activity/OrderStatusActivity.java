/*
 * Shows the status of a single order, fetched by its id: a picture, title, amount, three price
 * fields, two counters, a vertical timeline of steps, and action buttons. initView reads the
 * extras order_id, order_status and attribute and binds the views. initData posts order_id to the
 * server, and a successful reply is parsed with Gson into an OrderStatus, which fills the views
 * and the timeline. The order_status string and whether attribute equals MY_SEND_ORDER decide
 * which buttons appear and what each click does. Some clicks open a dialog that posts to further
 * endpoints and closes the screen when the server accepts.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.OrderStatusData;
import com.obtaria.gonghaotong.pager.MyAcceptOrderPager;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONObject;

import razerdp.widget.UnderLineLinearLayout;

public class OrderStatusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Compared against attribute; only MY_SEND_ORDER is ever tested, so any other value, including
     * MY_ACCEPT_ORDER, takes the acceptor branch.
     */
    public static final int MY_SEND_ORDER = 1;
    public static final int MY_ACCEPT_ORDER = 2;
    private ImageButton btnBack;
    private RelativeLayout rlOrderDetail;
    private ImageView ivOrderPic;
    private BitmapUtils bitmapUtils;
    private TextView tvOrderTitle;
    private TextView tvOrderAmount;
    private TextView tvTgPrice;
    private TextView tvWenzhangPrice;
    private TextView tvTopPrice;
    private UnderLineLinearLayout ulllOrderProcess;
    private LinearLayout llArticleFans;
    private TextView tvArticleClickCount;
    private TextView tvFansAddCount;
    private Button btReleaseOrder;
    /**
     * Written only by the order-status reply; the other callbacks declare a local retcode that
     * shadows this field.
     */
    private int retcode;
    /**
     * Shared by every response callback and overwritten by whichever reply arrives last.
     */
    private JSONObject jsonObject;
    /**
     * Null until the first successful load; the click handlers that read it assume that load has
     * finished.
     */
    private OrderStatusData.OrderStatus orderStatus;
    private List<String> stepList;
    /**
     * order_status comes from the intent and is the key for both the layout switch and the click
     * switches; a null value is replaced by "5" before the layout is chosen.
     */
    private String order_id, order_status;
    /**
     * Bundle.getInt yields 0 when the extra is absent, and 0 is not MY_SEND_ORDER, so such a
     * screen behaves as the acceptor's view.
     */
    private int attribute;
    private LinearLayout llBt;
    private Button btStatus1;
    private Button btStatus2;
    /**
     * params and httpUtils are replaced on every follow-up request rather than reused.
     */
    private RequestParams params;
    private HttpUtils httpUtils;
    private EditText etTuiGuangXiaoGuo;
    private TextView tvUrl;
    private Button btFinishOrderOk;
    /**
     * Holds the last link returned by getLinkFromServer, which is also shown in tvUrl.
     */
    private String link;
    /**
     * Points to the most recently created dialog; both the dialog's confirm button and the
     * finish-promotion callback dismiss it through this field.
     */
    private AlertDialog alertDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_status);// 接受上个界面传过来的订单id
        // order_id is the only value sent to the server by every request on this screen.
        order_id = getIntent().getExtras().getString("order_id");
        order_status = getIntent().getExtras().getString("order_status");
        attribute = getIntent().getExtras().getInt("attribute");
        TLog.log("order_id", order_id);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        // Every clickable view uses this activity as its listener, and onClick routes the event by
        // view id.
        btnBack.setOnClickListener(this);
        rlOrderDetail = (RelativeLayout) findViewById(R.id.rl_order_detail);
        rlOrderDetail.setOnClickListener(this);
        ivOrderPic = (ImageView) findViewById(R.id.iv_order_pic);
        tvOrderTitle = (TextView) findViewById(R.id.tv_order_title);
        tvOrderAmount = (TextView) findViewById(R.id.tv_order_amount);
        tvTgPrice = (TextView) findViewById(R.id.tv_tg_price);
        tvWenzhangPrice = (TextView) findViewById(R.id.tv_wenzhang_price);
        tvTopPrice = (TextView) findViewById(R.id.tv_top_price);

        ulllOrderProcess = (UnderLineLinearLayout) findViewById(R.id.underline_layout);
        llArticleFans = (LinearLayout) findViewById(R.id.ll_article_fans);
        tvArticleClickCount = (TextView) findViewById(R.id.tv_article_click_count);
        tvFansAddCount = (TextView) findViewById(R.id.tv_fans_add_count);

        btReleaseOrder = (Button) findViewById(R.id.bt_release_order);
        btReleaseOrder.setOnClickListener(this);
        llBt = (LinearLayout) findViewById(R.id.ll_bt);
        btStatus1 = (Button) findViewById(R.id.bt_status_1);
        btStatus1.setOnClickListener(this);
        btStatus2 = (Button) findViewById(R.id.bt_status_2);
        btStatus2.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Loading starts here; the response callbacks write into views bound in initView, so
        // binding must already be done when a reply arrives.
        loadDataFromServer();

    }

    private void loadDataFromServer() {
        // These locals shadow the params and httpUtils fields, which this load leaves untouched.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_AD_ORDER_STATUS_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");
                    // Only a retcode of 2000 leads to parsing and filling the page; any other code
                    // shows the server's msg and leaves the views empty.
                    if (retcode == 2000) {
                        orderStatus = parseJson(responseInfo.result);
                        // The whole body is parsed twice, once as a JSONObject to read retcode and
                        // again by Gson into the typed model.
                        initPageData();

                    } else {
                        UiUtils.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // A malformed body, or an exception thrown while filling the views, is only
                    // printed, so the screen stays partly or entirely unfilled without any
                    // message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure shows a toast and nothing retries; the page stays empty.
                UiUtils.showToast("获取网络数据失败，请稍后再试");
            }
        });
    }

    private void initPageData() {
        bitmapUtils = new BitmapUtils(this);
        // The image URL is the fixed prefix joined with the order's picture path; a null path
        // produces the text "null" appended to the prefix.
        bitmapUtils.display(ivOrderPic, GlobalConstants.PIC_URL + orderStatus.getOrder_pic());
        tvOrderTitle.setText(orderStatus.getTitle());
        tvOrderAmount.setText("￥" + orderStatus.getOrder_amount());
        tvTgPrice.setText(orderStatus.getPay_tguang());
        tvWenzhangPrice.setText(orderStatus.getPay_article());
        tvTopPrice.setText(orderStatus.getPay_index());
        // A null hint count is shown as "0"; a value of 7 is shown as "7".
        tvArticleClickCount.setText((orderStatus.getHint() == null) ? "0" : ("" + orderStatus.getHint()));
        tvFansAddCount.setText(orderStatus.getWcnum());

        // The timeline is built last because it relies on the null defaults filled in below.
        initStepViewData();
    }

    /**
     * Fills in defaults for missing fields, then picks the button layout and the timeline rows
     * from order_status.
     */
    private void initStepViewData() {
        // Missing timestamps become "0" so Long.parseLong receives digits; given null it would
        // throw NumberFormatException and abort the timeline.
        if (orderStatus.getAdd_time() == null) {
            orderStatus.setAdd_time("0");
        }
        if (orderStatus.getSeltime() == null) {
            orderStatus.setSeltime("0");
        }
        if (orderStatus.getFinish_time() == null) {
            orderStatus.setFinish_time("0");
        }
        // A missing status falls through to the "5" layout, which shows the full five-row timeline
        // and the button for posting a new order.
        if (order_status == null) {
            order_status = "5";
        }

        // Timeline rows per status: "1" adds 2, "2" adds 3, "3" adds 4, and "4" and "5" add 5.
        switch (order_status) {
            case "1":// 已支付（等待筛选）
                llArticleFans.setVisibility(View.GONE);
                btReleaseOrder.setVisibility(View.VISIBLE);
                llBt.setVisibility(View.GONE);
                // For example, status "1" with attribute 1 enables the button that opens the
                // candidate list; with attribute 2 the same button is disabled with a waiting
                // label.
                if (attribute == MY_SEND_ORDER) {
                    btReleaseOrder.setText("选择接单人");
                    btReleaseOrder.setEnabled(true);
                } else {
                    btReleaseOrder.setText("等待对方筛选");
                    btReleaseOrder.setEnabled(false);
                }
                initYiZhiFuStepViewData();
                break;
            case "2":// 代推广
                // The sender gets a single chat button, while the acceptor gets the two-button row
                // whose clicks are handled by the bt_status_1 and bt_status_2 cases.
                if (attribute == MY_SEND_ORDER) {
                    btReleaseOrder.setVisibility(View.VISIBLE);
                    llBt.setVisibility(View.GONE);
                    btReleaseOrder.setText("联系接单人");

                } else {
                    btReleaseOrder.setVisibility(View.GONE);
                    llBt.setVisibility(View.VISIBLE);
                    btStatus1.setText("已完成推广");
                    btStatus2.setText("马上去推广");
                }
                llArticleFans.setVisibility(View.GONE);
                initDaiTuiGuangStepViewData();
                break;
            case "3":// 代确认
                btReleaseOrder.setVisibility(View.GONE);
                // Only the sender sees the confirm and view-effect buttons at this stage; the
                // acceptor's screen has no actions.
                if (attribute == MY_SEND_ORDER) {
                    llBt.setVisibility(View.VISIBLE);
                    btStatus1.setText("确认订单");
                    btStatus2.setText("查看推广效果");
                } else {
                    llBt.setVisibility(View.GONE);
                }
                initDaiQueRenStepViewData();
                break;
            case "4":// 已完成
                // Status "4" only draws the timeline and leaves button visibility as the layout
                // declares it.
                initFinishStepViewData();
                break;
            case "5":// 继续发布
                btReleaseOrder.setText("我也要发布订单");
                btReleaseOrder.setVisibility(View.VISIBLE);
                llBt.setVisibility(View.GONE);
                initFinishStepViewData();
                break;
            // Any other status draws no timeline rows and changes no buttons.
            default:
                break;
        }
    }

    /**
     * 初始化待确认界面
     */
    private void initDaiQueRenStepViewData() {
        // Inflating with the parent but without attaching lets the row take layout params from the
        // timeline container before addView adds it in order.
        View view = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view.findViewById(R.id.tx_action)).setText(orderStatus.getReal_name() + " 已发布订单");
        ((TextView) view.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view);

        // The grab-count row has no timestamp of its own and reuses the order's add_time.
        View view1 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view1.findViewById(R.id.tx_action)).setText(orderStatus.getNum() + "人已抢单");
        ((TextView) view1.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view2.findViewById(R.id.tx_action)).setText("已选择" + orderStatus.getAcname() + " 推广");
        ((TextView) view2.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getSeltime())));
        ulllOrderProcess.addView(view2);
        View view3 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view3.findViewById(R.id.tx_action)).setText(orderStatus.getAcname() + " 已完成推广");
        // Logs the completion timestamp, which is "0" when the server sent none.
        TLog.log("finishtime", orderStatus.getFinish_time());
        ((TextView) view3.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getFinish_time())));
        ulllOrderProcess.addView(view3);
    }

    /**
     * 初始化待推广界面
     */
    private void initDaiTuiGuangStepViewData() {
        // Draws the first three steps: order posted, number of grabs, and chosen promoter.
        View view = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view.findViewById(R.id.tx_action)).setText(orderStatus.getReal_name() + " 已发布订单");
        ((TextView) view.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view);

        View view1 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view1.findViewById(R.id.tx_action)).setText(orderStatus.getNum() + "人已抢单");
        ((TextView) view1.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view2.findViewById(R.id.tx_action)).setText("已选择" + orderStatus.getAcname() + " 推广");
        ((TextView) view2.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getSeltime())));
        ulllOrderProcess.addView(view2);
    }

    /**
     * 初始化已支付界面（等待筛选）
     */
    private void initYiZhiFuStepViewData() {
        // Draws only the first two steps, since no promoter has been selected yet.
        View view = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view.findViewById(R.id.tx_action)).setText(orderStatus.getReal_name() + " 已发布订单");
        ((TextView) view.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view);


        View view1 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view1.findViewById(R.id.tx_action)).setText(orderStatus.getNum() + "人已抢单");
        ((TextView) view1.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view1);

    }

    /**
     * 初始化完成界面
     */
    private void initFinishStepViewData() {
        // Draws all five steps; the last two rows both use finish_time.
        View view = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view.findViewById(R.id.tx_action)).setText(orderStatus.getReal_name() + " 已发布订单");
        ((TextView) view.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view);

        View view1 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view1.findViewById(R.id.tx_action)).setText(orderStatus.getNum() + "人已抢单");
        ((TextView) view1.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getAdd_time())));
        ulllOrderProcess.addView(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view2.findViewById(R.id.tx_action)).setText("已选择" + orderStatus.getAcname() + " 推广");
        ((TextView) view2.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getSeltime())));
        ulllOrderProcess.addView(view2);

        View view3 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view3.findViewById(R.id.tx_action)).setText(orderStatus.getAcname() + " 已完成推广");
        ((TextView) view3.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getFinish_time())));
        ulllOrderProcess.addView(view3);

        View view4 = LayoutInflater.from(this).inflate(R.layout.item_underlinelayout_vertical, ulllOrderProcess, false);
        ((TextView) view4.findViewById(R.id.tx_action)).setText("订单完成，已完成推广");
        ((TextView) view4.findViewById(R.id.tx_action_time)).setText(UiUtils.formatUnixTime1(Long.parseLong(orderStatus.getFinish_time())));
        ulllOrderProcess.addView(view4);
    }


    private OrderStatusData.OrderStatus parseJson(String response) {
        Gson gson = new Gson();
        // Gson maps the whole reply onto OrderStatusData, and getData returns its nested object;
        // JSON fields that are absent stay null in the model.
        OrderStatusData orderStatusData = gson.fromJson(response, OrderStatusData.class);
        return orderStatusData.getData();
    }

    @Override
    public void onClick(View v) {
        // Routing is two-level: first the clicked view id, then order_status, so one button can
        // act differently at each stage.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_release_order:
                // Only statuses "1", "2" and "5" give the main button a click action; any other
                // status ignores the click.
                switch (order_status){
                    case "1":
                        Intent intent = new Intent(this, AcceptOrderListActivity.class);
                        intent.putExtra("order_id", order_id);
                        startActivity(intent);
                        // This screen closes after handing order_id to the candidate list, so
                        // going back from there does not return here.
                        finish();
                        break;
                    case "2":// 联系接单人
                        // The chat call runs only when the RongIM instance exists; otherwise the
                        // click does nothing.
                        if(RongIM.getInstance() != null){
                            // The chat target is the acceptor's user name from the loaded order,
                            // and the title argument is the literal "title".
                            RongIM.getInstance().startPrivateChat(this, orderStatus.getAcuser_name(), "title");
                        }

                        break;
                    case "5":
                        Intent intent1 = new Intent(this, OrderProcessingActivity.class);
                        intent1.putExtra("flag", 0);// 发单
                        startActivity(intent1);
                        break;
                }
                break;
            case R.id.rl_order_detail:// 跳转到订单详情
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("order_id", order_id);
                // The detail screen receives the fixed identity "1" whichever party is viewing.
                intent.putExtra("identity", "1");
                startActivity(intent);
                break;
            case R.id.bt_status_1: // 已完成推广/确认订单完成
                switch (order_status) {
                    case "2":// 确认推广完成
                        // With status "2" the dialog shows the text field, and its confirm button
                        // posts that text as the promotion result.
                        groupDialog(order_status);
                        break;
                    case "3":// 确认订单完成
                        // Confirmation posts at once, with no dialog in between.
                        queRenOrderServer();
                        break;
                }
                break;
            case R.id.bt_status_2: // 马上去推广/查看推广效果
                switch (order_status) {
                    case "2":// 联系派单人
                        if(RongIM.getInstance() != null){
                            // The acceptor starts a chat with the sender, identified by the
                            // sender's mobile field from the loaded order.
                            RongIM.getInstance().startPrivateChat(this, orderStatus.getFd_mobile(), "title");
                        }
                        break;
                    case "3": // 查看推广效果
                        // The dialog is created first so that tvUrl is bound before the link
                        // request's reply writes into it.
                        groupDialog(order_status);
                        getLinkFromServer();
                        break;

                }
                break;
        }
    }

    private void getLinkFromServer() {
        // Posts order_id and, on a retcode of 2000, shows the returned data string in the dialog's
        // tvUrl.
        httpUtils = new HttpUtils();
        params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_TGLINK_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    int retcode = jsonObject.getInt("retcode");
                    // Any other retcode is ignored without a message, so the dialog keeps its
                    // empty link field.
                    if (retcode == 2000) {
                        link = jsonObject.getString("data");
                        tvUrl.setText(link);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Each call builds a new dialog and stores it in alertDialog, replacing the reference to any
     * earlier one.
     */
    private void groupDialog(String order_status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();
        // show() runs before the window content is replaced because AlertDialog installs its own
        // content when first shown, which would overwrite a layout set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_add_group);//需要在window.findViewById之前先setContentView
        initPriceDialogView(window, order_status);
        // The dialog spans the full screen width, and its height wraps the custom layout.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 0.7 dims the content behind the dialog to 70 percent, and the FLAG_DIM_BEHIND added
        // below makes that dimming take effect.
        lp.dimAmount = 0.7F;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Clearing these two flags lets the EditText in a plain AlertDialog take focus and bring
        // up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //dialog的软键盘显示参数
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * The order_status parameter shadows the field; it picks which widget becomes visible and what
     * the confirm button does.
     */
    private void initPriceDialogView(Window window, String order_status) {
        // Both widgets are stored in fields because finishTuiGuangServer reads the EditText and
        // getLinkFromServer writes tvUrl.
        etTuiGuangXiaoGuo = (EditText) window.findViewById(R.id.et_group_name);
        tvUrl = (TextView) window.findViewById(R.id.tv_url);
        // Status "2" reveals the input field and status "3" reveals the link text; any other
        // status reveals neither.
        switch (order_status) {
            case "2":
                etTuiGuangXiaoGuo.setVisibility(View.VISIBLE);
                break;
            case "3":
                tvUrl.setVisibility(View.VISIBLE);
                break;
        }
        btFinishOrderOk = (Button) window.findViewById(R.id.bt_add_group_ok);
        btFinishOrderOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For "2" the confirm button submits, and the dialog stays open until that request
                // succeeds; for "3" it only closes the dialog.
                switch (order_status) {
                    case "2"://已完成推广
                        finishTuiGuangServer();
                        break;
                    case "3":// 推广链接
                        alertDialog.dismiss();
                        break;
                }
            }
        });
    }


    /**
     * 完成推广
     */
    private void finishTuiGuangServer() {
        // Sends order_id together with the typed text as "url"; an empty field is sent as an empty
        // string.
        httpUtils = new HttpUtils();
        params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        params.addBodyParameter("url", etTuiGuangXiaoGuo.getText().toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.FINISH_TUI_GUANG_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    int retcode = jsonObject.getInt("retcode");
                    // Only a retcode of 2000 gives feedback; any other code leaves the dialog open
                    // without a message.
                    if (retcode == 2000) {
                        UiUtils.showToast("完成推广成功~");
                        // Asks the page at index 1 of the static pager list to reload, so the list
                        // behind this screen shows the new state.
                        MyAcceptOrderPager.mPagerLists.get(1).loadData();
                        // The dialog is dismissed before finish() so its window is closed before
                        // the activity ends.
                        alertDialog.dismiss();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                TLog.log("shibai", "shibai");
                UiUtils.showToast("网络请求失败，请稍后再试");
            }
        });
    }

    /**
     * 确认订单完成的接口
     */
    private void queRenOrderServer() {
        // Posts order_id to confirm completion; this is the final action the sender takes on the
        // order.
        httpUtils = new HttpUtils();
        params = new RequestParams();
        params.addBodyParameter("order_id", order_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.QUE_REN_ORDER_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    int retcode = jsonObject.getInt("retcode");
                    // On 2000 the screen closes; any other code shows the server's msg and keeps
                    // the screen open so the user can retry.
                    if (retcode == 2000) {
                        UiUtils.showToast("确认订单完成~");
                        finish();
                    } else {
                        UiUtils.showToast("" + jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure is logged and shown as a toast, and the order status is left
                // unchanged.
                TLog.log("shibai", "shibai");
                UiUtils.showToast("网络请求失败，请稍后再试");
            }
        });
    }
}
