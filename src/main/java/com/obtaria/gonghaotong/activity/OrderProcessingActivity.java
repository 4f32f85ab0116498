/*
 * Drives a two-page order form inside one FrameLayout: page one collects the article text, one
 * picture and several choices, and page two collects the price options and submits the order. On
 * page one, each choice row opens a bottom dialog, and an xUtils POST fills that dialog's lists
 * when its response arrives. Next checks the inputs, uploads the first selected picture through
 * PhotoUploadTask, stores the returned picture value, copies the text fields and swaps in page
 * two. Page two fetches the price table and keeps totalPrice equal to pay_tguang + pay_index +
 * pay_article as options change. Ordering posts every collected field and opens
 * PaymentOrderActivity with the returned order_sn. The alertDialog, jsonObject, httpUtils and
 * params fields are shared and overwritten by each dialog or request.
 */
package com.obtaria.gonghaotong.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.baoyachi.stepview.HorizontalStepView;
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
import com.obtaria.gonghaotong.adapter.MyAdapter;
import com.obtaria.gonghaotong.adapter.MyPlatformListAdapter;
import com.obtaria.gonghaotong.adapter.MyRightPlatformListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.AreaData;
import com.obtaria.gonghaotong.model.AreaDetailData;
import com.obtaria.gonghaotong.model.IndustryOneData;
import com.obtaria.gonghaotong.model.OrderPriceBean;
import com.obtaria.gonghaotong.model.PlatFormData;
import com.obtaria.gonghaotong.model.PlatFormDetailData;
import com.obtaria.gonghaotong.model.PromotionCategoryData;
import com.obtaria.gonghaotong.tools.PhotoUploadTask;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the page-one rows and buttons, the page-two
 * order button and the custom-price OK button. It also listens to the sex radio group on page one.
 */
public class OrderProcessingActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton ibBack;
    private TextView tvTitle;
    private ImageView ivMenu;

    /**
     * Page index taken from the "flag" extra: 0 shows page one, 1 shows page two, and any other
     * value leaves the content frame empty.
     */
    private int flags;
    private FrameLayout flOrderContent;
    private View releaseOrderView;
    private View releaseOrderNextView;

    // 发布订单正在运行的页
    private int RunningPageFlag;

    /**
     * horizontalStepView sits on page one and horizontalStepView1 on page two. Both are styled the
     * same way, but only the page-one setup builds the step label list.
     */
    private HorizontalStepView horizontalStepView,horizontalStepView1;

    /**
     * Filled only in initStepViewData. The page-two bar reuses whatever list page one built, so
     * its labels depend on page one having been set up first in this activity.
     */
    private List<String> stepViewLists;

    // 第一页的view操作
    private EditText etArticleTitle, etArticleContent, etRemarks, etName, etPhone;
    private ImageButton ibAddPic, ibAddPicDefault;
    private LinearLayout llPromotionCategory, llFansCount, llPlatformRequire, llIndustryRequire, llAreaRequire, llPromotionDate;
    private TextView tvPicCount,tvPromotionCategory, tvFansCount, tvPlatform,tvIndustry, tvArea, tvPromotionDate;
    private Button btNext;
    private RadioGroup rgSex;
    /**
     * Despite the grouping, these two radio buttons and tvOtherPrice belong to page two.
     * tvOtherPrice shows the custom amount, or is blanked whenever a fixed tier is chosen.
     */
    private RadioButton rbOtherMoney, rbMoney299;
    private TextView tvOtherPrice;

    // 第二页的view操作
    private RadioGroup rgMoney;
    private Button btImmediateOrder;
    private CheckBox cbPayArticle, cbPayIndex;
    private TextView tvTotalPrice;
    /**
     * alertDialog is reassigned by every show method: the pickers, the fans dialog and the
     * custom-price dialog. Any handler that dismisses or cancels it closes whichever dialog was
     * created most recently.
     */
    private AlertDialog alertDialog,loadingAlertDialog;
    private EditText etOtherMoney;
    private Button btPriceOk;
    /**
     * These labels are found through the activity's findViewById and are filled only when the
     * price response succeeds.
     */
    private TextView tvYiWan,tvWuWan,tvShiWan,tvZhuanXie,tvTuiJian;// 这是挨个显示的价格

    // 请求参数
    private RequestParams params;
    /**
     * A new HttpUtils is created for each request and stored here. Only the latest one stays
     * referenced.
     */
    private HttpUtils httpUtils;
    /**
     * Every response callback parses into this shared field, so its value reflects whichever
     * response was handled last.
     */
    private JSONObject jsonObject;
    /**
     * Holds the "data" object of the order response, from which order_sn is read.
     */
    private JSONObject data;
    private Gson gson;
    /**
     * Stays null until the price request returns retcode 2000, and is reset to null if parsing
     * fails. The page-two listeners check it before reading any price.
     */
    private OrderPriceBean orderPriceBean;

    /**
     * Names shown in the current left or single list. GetDialogData, GetIndustryDialogData and
     * GetPromotionDialogData each rebuild it, and the industry click handler reads it by position,
     * so it must match the list currently on screen.
     */
    private List<String>leftFaString;
    /**
     * Names shown in the right column. A new left selection clears it and refreshes the adapter,
     * so stale sub-items vanish before the new request returns.
     */
    private List<String>RightString;

    /**
     * Parsed server lists. A row position in a dialog indexes directly into the matching list, so
     * each adapter must be built from the same list the click handler reads.
     */
    private List<PlatFormData.PlatformList> platformLists;
    private List<PlatFormDetailData.PlatformDetailList> platformDetailLists;
    private List<AreaData.ProviceList>proviceLists;
    private List<AreaDetailData.CityList>cityLists;
    private List< PromotionCategoryData.PromotionCategoryList>promotionCategoryLists;
    private List<IndustryOneData.IndustryOneList>industryOneLists;

    private ListView lvLeftList,lvRightList,lvIndustryList,lvPromotionList;
    /**
     * Kept so a later left-column click can clear the right column by calling notifyDataSetChanged
     * after RightString.clear().
     */
    private MyRightPlatformListAdapter myRightPlatformListAdapter;

    private TextView tvDialogTitle,tvOk;
    /**
     * The last highlighted left row. On the next left click it is painted back to light grey
     * before the new row turns white.
     */
    private LinearLayout mLeftView;

    // 选择的平台，地区，行业，推XX类型，粉丝数，日期
    private String typeid,fid,region_id,clid,hynamestr="",region_name="不限";
    // 填写文字信息的参数
    private String fansnum,title,sex="0",order_content,remark,user_name,mobile,order_pic,tgdate="不限";
    // 选择的支付方式的参数
    private long pay_tguang = 0L,totalPrice,pay_index,pay_article;

    // 放置行业View的ArrayList
    private List<View> beforeIndustryView = new ArrayList<>();
    /**
     * Runs parallel to beforeIndustryView: the same order and at most three entries. Both lists
     * are cleared whenever the industry dialog opens, and the names are joined into hynamestr when
     * OK is tapped.
     */
    private List<String> beforeIndustryName = new ArrayList<>();

    /**
     * Recreated on every resume, with the add-photo image as its loading placeholder.
     */
    private BitmapUtils bitmapUtils;
    // 用于存储选择的图片
    private List<String> mSelectedImage;

    /**
     * Reads the page flag, wires the shared header and shows the requested page. Page-specific
     * setup happens in switchFragmentLayout.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_processing);

        // getExtras() must be non-null, so the starting Intent has to carry extras. A missing
        // "flag" key reads as 0, which selects page one.
        flags = getIntent().getExtras().getInt("flag");

        ibBack = ((ImageButton) findViewById(R.id.btn_back));
        ibBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);

        flOrderContent = (FrameLayout) findViewById(R.id.fl_order_content);

        // Page one is shown by default. Page two is reached either by this flag or by
        // saveParamsAndSwitchPage after a successful upload.
        switchFragmentLayout(flags);
    }

    /**
     * Nothing is loaded here. Each page loads its own data when switchFragmentLayout inflates it.
     */
    @Override
    protected void initData() {

    }

    /**
     * 根据是否需要进入订单详情界面而显示相应 的标题
     */
    private void switchFragmentLayout(int flags) {
        // Clearing the frame before inflating means only one page's layout is attached at a time.
        // Page-one values survive the switch only because getEditParams copied them into fields
        // first.
        flOrderContent.removeAllViews();
        switch (flags) {
            case 0://发布订单的第一页
                tvTitle.setText("发布订单");
                ivMenu.setVisibility(View.GONE);

                releaseOrderView = View.inflate(this, R.layout.fragment_release_order, null);
                flOrderContent.addView(releaseOrderView);
                dealReleaseOrderPage();

                break;
            case 1://发布订单的第二页
                tvTitle.setText("发布订单");
                ivMenu.setVisibility(View.GONE);

                releaseOrderNextView = View.inflate(this, R.layout.fragment_release_order_next, null);
                flOrderContent.addView(releaseOrderNextView);
                dealReleaseOrderNextPage();
                break;

            default:
                break;
        }
    }


    /**
     * A single dispatcher keyed by view id. Selection rows open their dialog before starting the
     * request that fills it, because the response callback writes into the ListView that the
     * dialog setup has just looked up.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_price_ok:
                // 第二页的dialog的确定按钮
                alertDialog.dismiss();
                // dismiss() does not fire the dialog's OnCancelListener, so the listener's
                // fall-back to the first tier does not run here. Empty input does the fall-back
                // explicitly: checking rb_money_299 re-fires the rgMoney listener, which sets
                // pay_tguang from onemoney and recomputes the total.
                if (etOtherMoney.getText().toString().equals("")) {//什么都没有填的情况
                    rgMoney.check(R.id.rb_money_299);
                    tvOtherPrice.setText("");
                } else {
                    // Example: typed 800, pay_index 0, pay_article 50 gives a total of 850.
                    // rb_money_other is already the checked button while this dialog is open, and
                    // RadioGroup.check on the checked id raises no change event, so the dialog is
                    // not shown again.
                    pay_tguang = Long.parseLong(etOtherMoney.getText().toString());
                    tvOtherPrice.setText("￥" + pay_tguang);
                    rgMoney.check(R.id.rb_money_other);
                    totalPrice = pay_tguang+pay_index+pay_article;
                    tvTotalPrice.setText(totalPrice+"");
                }
                break;
            // Both the default and the preview button open the picker. The selection comes back
            // through the static MyAdapter.mSelectedImage list, which baseOnResume reads when this
            // screen returns.
            case R.id.ib_add_picture_default:
            case R.id.ib_add_picture:// 添加图片
                // 跳转到选择图片界面
                ChoseHousePicture.chooseCount = 1;
                // The static chooseCount is set to 1 before launching the picker. Only the first
                // selected image is uploaded by uploadPic.
                Intent intent = new Intent(this, ChoseHousePicture.class);
                startActivity(intent);
                break;
            // Showing the dialog first creates lvPromotionList. loadPromotionData's callback then
            // sets the adapter on it.
            case R.id.ll_promotion_category:// 选择推广分类
                showChoosePromotionCategoryDialog();
                loadPromotionData();
                break;
            // The fans dialog needs no request. Its three choices are wired directly in
            // doFansCountAlertDialogClickEvent.
            case R.id.ll_fans_count:// 选择粉丝数
                showChooseFansCountDialog();
                break;
            // Flag 0 titles the shared two-column dialog for platforms. loadPlatformData then
            // fills the left column through GetDialogData(0).
            case R.id.ll_platform_require:// 平台需求选择
                showChoosePlatformDialog(0);
                loadPlatformData();
                break;

            // Each opening starts with no industry rows highlighted. hynamestr keeps its previous
            // value until OK is tapped in the new dialog.
            case R.id.ll_industry_require:// 行业需求选择
                // 清空一下之前的View和name
                beforeIndustryView.clear();
                beforeIndustryName.clear();
                showChooseIndustryDialog();
                // 获取行业的第一级数据
                loadIndustryData();
                break;

            // The dialog flag 1 only sets the area title. The list code uses flag 2 for areas,
            // through loadAreaData and GetDialogData(2).
            case R.id.ll_area_require:// 地区需求选择
                showChoosePlatformDialog(1);
                loadAreaData();
                break;
            case R.id.ll_promotion_date:// 用户选择日期
                // 弹出日期选择框
                showChooseDateDialog();
                break;
            // The loading dialog is shown before validation, so every early exit dismisses it. On
            // the success path it is dismissed later, by getEditParams or by the failure branches
            // of mPicHandler.
            case R.id.bt_next:// 发布订单第一页的下一步
                // 非图片参数的非空判断
                showDialog();
                if (!isNull()) {
                    // 判断是否至少上传一张图片
                    if (mSelectedImage != null && mSelectedImage.size() != 0) {
                        uploadPic();
                    } else {
                        UiUtils.showToast("必须上传1张图片。");
                        dismissDialog();
                    }
                } else {
                    UiUtils.showToast("必选项不能为空。");
                    dismissDialog();
                }
                break;
            // Logs the collected fields, then shows the loading dialog. immediateOrder's callbacks
            // are responsible for dismissing it.
            case R.id.bt_immediate_order:// 立即下单
                TLog.log("ididid", "clid--" + clid + ",fansnum--" + fansnum + ",platform--" + typeid + "--" + fid
                        + "--,hynamestr--" + hynamestr + ",region_name--" + region_name + ",sex--" + sex + ",tgdate--" + tgdate);
                TLog.log("etetet", "title--" + title + ",order_content--" + order_content + ",remark--" + remark
                        + ",user_name--" + user_name + ",mobile--" + mobile + ",order_pic--" + order_pic);
                TLog.log("price", "totalPrice--" + totalPrice + ",pay_tguang--" + pay_tguang + ",pay_index--" + pay_index + ",pay_article--" + pay_article);
                showDialog();
                immediateOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 直接下单
     */
    private void immediateOrder() {
        //        参数说明：
        //        fansnum 粉丝数量   1(对应1W) 2(对应5W)   3(对应10W)
        //        hynamestr 行业地区传值为文字（多个,分隔）
        //        sex 性别 （0不限，1先生，2女士）
        params = new RequestParams();
        // The user id comes from preferences. An empty string is sent when none is stored.
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        params.addBodyParameter("fansnum", fansnum);
        params.addBodyParameter("typeid", typeid);
        params.addBodyParameter("fid", fid);
        params.addBodyParameter("title", title);
        params.addBodyParameter("order_content", order_content);
        params.addBodyParameter("order_pic", order_pic);
        // The amounts go out as decimal strings of the long fields, using the values on page two
        // at the moment of the tap. With no prices loaded, these are pay_tguang 0, pay_article 0
        // and pay_index 0.
        params.addBodyParameter("pay_tguang", pay_tguang + "");
        params.addBodyParameter("pay_article", pay_article + "");
        params.addBodyParameter("pay_index", pay_index + "");
        params.addBodyParameter("clid", clid);
        params.addBodyParameter("sex", sex);
        // hynamestr is "" until the industry dialog's OK is tapped. region_name and tgdate start
        // from their declared defaults.
        params.addBodyParameter("hynamestr", hynamestr);
        params.addBodyParameter("region_name", region_name);
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("tgdate", tgdate);
        params.addBodyParameter("user_name", user_name);
        params.addBodyParameter("mobile", mobile);

        // The response is handled on the main thread by xUtils, so the callback can show toasts
        // and start activities directly.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SEND_ORDER_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    TLog.log("aaaaaaaaaa", responseInfo.result);
                    // The msg value is toasted before data is read, whatever the retcode. If
                    // "data" or "order_sn" is missing, getJSONObject or getString throws, the
                    // catch dismisses the loading dialog, and the user stays on page two.
                    jsonObject = new JSONObject(responseInfo.result);
                    String msg = jsonObject.getString("msg");
                    UiUtils.showToast(msg);
                    dismissDialog();
                    data = jsonObject.getJSONObject("data");
                    String order_sn = data.getString("order_sn");
                    Intent intent = new Intent(OrderProcessingActivity.this, PaymentOrderActivity.class);
                    intent.putExtra("order_sn", order_sn);
                    TLog.log("totalPrice", totalPrice + "");
                    // The total is passed as a string extra. finish() then closes this screen,
                    // which runs baseOnDestory and empties the shared image selection.
                    intent.putExtra("totalPrice", totalPrice + "");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On network failure the user stays on page two with every choice intact and can
                // tap the order button again.
                UiUtils.showToast("网络请求失败");
                dismissDialog();
            }
        });
    }

    /**
     * 发布订单第二页的初始化
     */
    private void dealReleaseOrderNextPage() {
        // 视图初始化
        initSecondPageView();
        // 界面的逻辑处理
        initSecondPageData();
    }

    /**
     * 发布订单第二页的视图初始化
     */
    private void initSecondPageView() {
        // Page-two widgets are looked up in releaseOrderNextView. The price labels further down
        // use the activity's findViewById, which also reaches the inflated page because it is
        // attached to the content frame.
        horizontalStepView1 = (HorizontalStepView) releaseOrderNextView.findViewById(R.id.hsv1);
        rgMoney = (RadioGroup) releaseOrderNextView.findViewById(R.id.rg_money);
        cbPayArticle = (CheckBox) releaseOrderNextView.findViewById(R.id.cb_pay_article);
        cbPayIndex = (CheckBox) releaseOrderNextView.findViewById(R.id.cb_pay_index);
        tvTotalPrice = (TextView) releaseOrderNextView.findViewById(R.id.tv_total_price);
        btImmediateOrder = (Button) releaseOrderNextView.findViewById(R.id.bt_immediate_order);
        // Only the order button goes to the activity's onClick. The radio group and checkboxes get
        // their own listeners in initSecondPageData.
        btImmediateOrder.setOnClickListener(this);
        rbOtherMoney = (RadioButton) releaseOrderNextView.findViewById(R.id.rb_money_other);
        rbMoney299 = (RadioButton) releaseOrderNextView.findViewById(R.id.rb_money_299);
        tvOtherPrice = (TextView) releaseOrderNextView.findViewById(R.id.tv_other_price);
        // Assumes these ids exist only in the page-two layout, since the lookup searches the whole
        // window.
        tvYiWan = (TextView) findViewById(R.id.tv_yiwan);
        tvWuWan = (TextView) findViewById(R.id.tv_wuwan);
        tvShiWan = (TextView) findViewById(R.id.tv_shiwan);
        tvZhuanXie = (TextView) findViewById(R.id.tv_zhuan_xie);
        tvTuiJian = (TextView) findViewById(R.id.tv_tui_jian);
        // 从服务端获取价格数据
        loadDataFromServer();
    }

    /**
     * Builds the step bar and attaches the price listeners. The price request started in
     * initSecondPageView may still be pending, which is why every listener checks orderPriceBean.
     */
    private void initSecondPageData() {
        //初始化步骤条界面
        initStepViewData1(0);
        // Every pay field is 0 at this point, because the checkboxes and custom price have not
        // been used yet, so the total starts at 0 until the price response sets the first tier.
        totalPrice = pay_tguang + pay_index + pay_article;
        // 数据处理
        rgMoney.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If the user picks a tier before prices arrive, check(rb_money_299) re-fires this
                // listener with rb_money_299. That call hits the same null test, skips the toast
                // and returns, so there is no loop.
                if (orderPriceBean == null) {// 价格还没有拿到，退回默认的一档
                    if (checkedId != R.id.rb_money_299) {
                        UiUtils.showToast("获取网络数据失败，请稍后再试");
                        rgMoney.check(R.id.rb_money_299);
                    }
                    return;
                }
                switch (checkedId) {
                    case R.id.rb_money_299:
                        // 置空一下其他价格的数据
                        tvOtherPrice.setText("");
                        // Example: with onemoney "100", pay_index 20 and pay_article 0, pay_tguang
                        // becomes 100 and the total shows 120. The other fixed tiers repeat this
                        // with fivemoney and tenmoney.
                        pay_tguang = Long.parseLong(orderPriceBean.getData().getOnemoney());
                        totalPrice = pay_tguang+pay_index+pay_article;
                        tvTotalPrice.setText(totalPrice+"");
                        break;
                    case R.id.rb_money_499:
                        tvOtherPrice.setText("");
                        pay_tguang = Long.parseLong(orderPriceBean.getData().getFivemoney());
                        totalPrice = pay_tguang+pay_index+pay_article;
                        tvTotalPrice.setText(totalPrice+"");
                        break;
                    case R.id.rb_money_999:
                        tvOtherPrice.setText("");
                        pay_tguang = Long.parseLong(orderPriceBean.getData().getTenmoney());
                        totalPrice = pay_tguang+pay_index+pay_article;
                        tvTotalPrice.setText(totalPrice+"");
                        break;
                    // Selecting "other" leaves pay_tguang unchanged until the dialog's OK is
                    // tapped. Cancelling the dialog falls back to the first tier through the
                    // OnCancelListener in initPriceDialogView.
                    case R.id.rb_money_other:
                        if (rbOtherMoney.isChecked()) {
                            showOtherPriceDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Adds the writing fee (dxmoney) to the total. When prices are missing, setChecked(false)
        // re-fires this listener with false, which sets pay_article to 0 and recomputes, leaving
        // the total as it was.
        cbPayArticle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && orderPriceBean == null) {// 价格还没有拿到
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                    buttonView.setChecked(false);
                } else if (isChecked) {
                    // 选择了元素
                    pay_article = Long.parseLong(orderPriceBean.getData().getDxmoney());
                    totalPrice = pay_tguang+pay_index+pay_article;
                    tvTotalPrice.setText(totalPrice+"");
                } else {
                    pay_article = 0;
                    totalPrice = pay_tguang+pay_index+pay_article;
                    tvTotalPrice.setText(totalPrice+"");
                }
            }
        });
        // Mirrors the article checkbox for the recommendation fee (indexmoney): the fee is added
        // when checked and set to 0 when unchecked.
        cbPayIndex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && orderPriceBean == null) {// 价格还没有拿到
                    UiUtils.showToast("获取网络数据失败，请稍后再试");
                    buttonView.setChecked(false);
                } else if (isChecked) {
                    // 选择了元素
                    pay_index = Long.parseLong(orderPriceBean.getData().getIndexmoney());
                    totalPrice = pay_tguang+pay_index+pay_article;
                    tvTotalPrice.setText(totalPrice+"");
                } else {
                    pay_index = 0;
                    totalPrice = pay_tguang+pay_index+pay_article;
                    tvTotalPrice.setText(totalPrice+"");
                }
            }
        });
    }

    /**
     * 点击其他后显示的弹窗
     */
    private void showOtherPriceDialog() {
        // Uses the default theme, not AppTheme, and stays centered. Unlike the pickers, it sets no
        // gravity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // setContentView is called after show() because AlertDialog installs its own layout during
        // show. Calling it afterwards replaces that layout with the price layout.
        window.setContentView(R.layout.alert_dialog_choose_price);
        //处理各种点击事件
        initPriceDialogView(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 背景透明度控件
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        // 产生背景虚化的效果
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 让弹窗中的输入框可以弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The default alert window can carry these focus flags when its built-in content has no
        // text field. Clearing them lets etOtherMoney receive the keyboard, and the soft input
        // mode opens the keyboard immediately.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Binds the price input and its OK button, which routes to the activity's bt_price_ok case.
     * Back or an outside tap cancels the dialog, and the listener then returns the radio group to
     * the first tier.
     */
    private void initPriceDialogView(Window window) {
        etOtherMoney = (EditText) window.findViewById(R.id.et_other_money);
        btPriceOk = (Button) window.findViewById(R.id.bt_price_ok);
        btPriceOk.setOnClickListener(this);
        // 注册关闭弹窗事件
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                rgMoney.check(R.id.rb_money_299);
            }
        });
    }

    /**
     * Styles the page-two bar the same way as page one, at position 0. It takes its labels from
     * stepViewLists, built in initStepViewData.
     */
    private void initStepViewData1(int currentView) {
        horizontalStepView1
                .setStepsViewIndicatorComplectingPosition(currentView)//设置完成的步数
                .setStepViewTexts(stepViewLists) //总步骤
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, R.color.completed_line_color))// StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))// StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(ContextCompat.getColor(this, R.color.completed_line_color))//StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))//StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.mipmap.ic_ok))//设置StepsViewIndicator完成图标
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.mipmap.pic_stepview_default_icon))//设置StepsViewIndicator默认图标
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.attention));//设置StepsViewIndicator警告图标
    }

    /**
     * 发布订单第一页的实现
     */
    private void dealReleaseOrderPage() {
        // 视图初始化
        initReleaseOrderView();
        // 界面的逻辑处理
        initReleaseOrderData();
    }

    /**
     * 视图的初始化
     */
    private void initReleaseOrderView() {
        // Looks up every page-one widget inside releaseOrderView and registers the activity as the
        // click listener for each selectable row and button.
        horizontalStepView = (HorizontalStepView) releaseOrderView.findViewById(R.id.hsv);
        etArticleTitle = (EditText) releaseOrderView.findViewById(R.id.et_article_title);
        etArticleContent = (EditText) releaseOrderView.findViewById(R.id.et_article_content);
        ibAddPic = (ImageButton) releaseOrderView.findViewById(R.id.ib_add_picture);
        ibAddPic.setOnClickListener(this);
        ibAddPicDefault = (ImageButton) releaseOrderView.findViewById(R.id.ib_add_picture_default);
        ibAddPicDefault.setOnClickListener(this);
        tvPicCount = (TextView) releaseOrderView.findViewById(R.id.tv_pic_count);
        llPromotionCategory = (LinearLayout) releaseOrderView.findViewById(R.id.ll_promotion_category);
        llPromotionCategory.setOnClickListener(this);
        tvPromotionCategory = (TextView) releaseOrderView.findViewById(R.id.tv_promotion_category);
        llFansCount = (LinearLayout) releaseOrderView.findViewById(R.id.ll_fans_count);
        llFansCount.setOnClickListener(this);
        tvFansCount = (TextView) releaseOrderView.findViewById(R.id.tv_fans_count);
        llPlatformRequire = (LinearLayout) releaseOrderView.findViewById(R.id.ll_platform_require);
        llPlatformRequire.setOnClickListener(this);
        tvPlatform = (TextView) releaseOrderView.findViewById(R.id.tv_platform);
        llIndustryRequire = (LinearLayout) releaseOrderView.findViewById(R.id.ll_industry_require);
        llIndustryRequire.setOnClickListener(this);
        tvIndustry = (TextView) releaseOrderView.findViewById(R.id.tv_industry_require);
        llAreaRequire = (LinearLayout) releaseOrderView.findViewById(R.id.ll_area_require);
        llAreaRequire.setOnClickListener(this);
        llPromotionDate = (LinearLayout) releaseOrderView.findViewById(R.id.ll_promotion_date);
        llPromotionDate.setOnClickListener(this);
        tvPromotionDate = (TextView) releaseOrderView.findViewById(R.id.tv_promotion_date);
        tvArea = (TextView) releaseOrderView.findViewById(R.id.tv_area_require);
        rgSex = (RadioGroup) releaseOrderView.findViewById(R.id.rg_sex);
        // Keeps the sex code in step with the radio group through the activity's onCheckedChanged.
        // sex stays "0" until a button in the group changes.
        rgSex.setOnCheckedChangeListener(this);
        etRemarks = (EditText) releaseOrderView.findViewById(R.id.et_remarks);
        etName = (EditText) releaseOrderView.findViewById(R.id.et_name);
        etPhone = (EditText) releaseOrderView.findViewById(R.id.et_phone);
        btNext = (Button) releaseOrderView.findViewById(R.id.bt_next);
        btNext.setOnClickListener(this);
        // 切换为显示第一页
        RunningPageFlag = 0;
    }

    /**
     * 进入第一页的数据初始化
     */
    private void initReleaseOrderData() {
        // 初始化步骤条界面
        initStepViewData(0);

    }

    /**
     * 步骤条的初始化或者状态改变
     */
    private void initStepViewData(int currentView) {

        // The four step labels are rebuilt on every call. Position 0 marks the first step,
        // ordering, as current.
        stepViewLists = new ArrayList<>();
        stepViewLists.add("下单");
        stepViewLists.add("支付");
        stepViewLists.add("大号去推广");
        stepViewLists.add("粉丝暴涨");
        horizontalStepView
                .setStepsViewIndicatorComplectingPosition(currentView)//设置完成的步数
                .setStepViewTexts(stepViewLists) //总步骤
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, R.color.completed_line_color))// StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))// StepsViewIndicator未完成线的颜色
                .setStepViewComplectedTextColor(ContextCompat.getColor(this, R.color.completed_line_color))//StepsView text完成线的颜色
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))//StepsView text未完成线的颜色
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.mipmap.ic_ok))//设置StepsViewIndicator完成图标
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.mipmap.pic_stepview_default_icon))//设置StepsViewIndicator默认图标
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.attention));//设置StepsViewIndicator警告图标
    }

    /**
     * 非图片的参数的非空判断
     *
     * @return
     */
    private boolean isNull() {
        // 仅仅判空就好，标题和内容此时还没读入，直接看输入框
        return etArticleTitle.getText().toString().trim().isEmpty()
                || etArticleContent.getText().toString().isEmpty() || clid == null
                || fansnum == null || typeid == null || fid == null;

    }

    /**
     * 图片上传
     */
    private void uploadPic() {
        // Only the first selected path is used. It is decoded at full size, re-encoded as JPEG at
        // quality 75 into memory, and handed to PhotoUploadTask as a stream.
        Bitmap photo = BitmapFactory.decodeFile(mSelectedImage.get(0));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);//压缩比例为75%
        ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());

        // The task reports back through mPicHandler, which continues the Next flow when the upload
        // finishes.
        PhotoUploadTask uploadTask = new PhotoUploadTask(GlobalConstants.UPLOAD_PIC_URL, is, this, mPicHandler);
        uploadTask.start();
    }

    /**
     * Created in a field initializer, so this Handler binds to the thread constructing the
     * activity, the main thread, and handleMessage can update views. Only UPLOAD_FINISH messages
     * are acted on.
     */
    Handler mPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PhotoUploadTask.UPLOAD_FINISH) {
                String uploadResult = (String) msg.obj;
                Log.e("uploadResult", uploadResult);
                // 获取图片成功,走下一步
                try {
                    jsonObject = new JSONObject(uploadResult);
                    // A retcode of 2000 marks success. The "data" string is stored as order_pic,
                    // which is sent later as the order's picture field. Any other code, or a parse
                    // error, toasts and dismisses the loading dialog.
                    if (jsonObject.getInt("retcode") == 2000) {
                        order_pic = jsonObject.getString("data");
                        getEditParams();
                    } else {
                        UiUtils.showToast("上传图片失败。");
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast("上传图片失败。");
                    dismissDialog();
                }
            }
        }
    };

    /**
     * 获取参数,并且进行下一步的跳转
     */
    private void getEditParams() {
        // Title and name are trimmed, while content, remark and mobile are kept as typed. isNull
        // only checked title and content, so remark, name and phone may be empty.
        title = etArticleTitle.getText().toString().trim();
        order_content = etArticleContent.getText().toString();
        remark = etRemarks.getText().toString();
        user_name = etName.getText().toString().trim();
        mobile = etPhone.getText().toString();
        // The loading dialog is closed before the page swap. A new one is shown only when the
        // order button is tapped.
        dismissDialog();
        // 跳转到订单详情界面
        saveParamsAndSwitchPage();
    }

    /**
     * 保存参数以及跳转修改页面flag
     */
    private void saveParamsAndSwitchPage() {
        // Only swaps to page one's successor. The parameters it names are already stored in fields
        // by getEditParams.
        switchFragmentLayout(1);
    }

    /**
     * 请求下单的金额的数据,以及显示详细信息的数据
     */
    private void loadDataFromServer() {
        // Posts without parameters. Any retcode other than 2000 leaves orderPriceBean null
        // silently, so the page-two listeners keep refusing price options.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_PRICE_URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                gson = new Gson();
                                orderPriceBean = gson.fromJson(responseInfo.result, OrderPriceBean.class);
                                // Sets the default tier. totalPrice can equal onemoney alone here
                                // because the checkboxes cannot be checked while orderPriceBean is
                                // null, so pay_index and pay_article are still 0.
                                pay_tguang = Long.parseLong(orderPriceBean.getData().getOnemoney());
                                totalPrice = Long.parseLong(orderPriceBean.getData().getOnemoney());
                                tvTotalPrice.setText(orderPriceBean.getData().getOnemoney());
                                tvYiWan.setText("￥"+orderPriceBean.getData().getOnemoney());
                                tvWuWan.setText("￥"+orderPriceBean.getData().getFivemoney());
                                tvShiWan.setText("￥"+orderPriceBean.getData().getTenmoney());
                                tvZhuanXie.setText("撰写费用￥"+orderPriceBean.getData().getDxmoney());
                                tvTuiJian.setText("推荐费用￥"+orderPriceBean.getData().getIndexmoney());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reset to null so that a partly parsed bean is never used by the
                            // listeners.
                            orderPriceBean = null;
                            UiUtils.showToast("获取网络数据失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        TLog.log("shibai", "shibai");
                        UiUtils.showToast("获取网络数据失败，请稍后再试");
                    }
                });
    }

    /**
     * 显示选择日期
     */
    private void showChooseDateDialog() {
            /*
		 * 选取日期
		 */
            DatePicker picker = new DatePicker(this);
            // Limits the year wheels to 2000 through 2030.
            picker.setRange(2000, 2030);// 制定年月
			/*
			 * 设置手选中的默认日期，不设置的话，默认系统时间
			 */
            Calendar calendar = Calendar.getInstance();

            // Calendar.MONTH is zero-based, so 1 is added to match the picker's 1-based month.
            // Today's date becomes the initial selection.
            picker.setSelectedItem(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1),
                    calendar.get(Calendar.DAY_OF_MONTH));
            picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                @Override
                public void onDatePicked(String year, String month, String day) {
                    // tgdate is joined from the picker's strings as year-month-day. It stays at
                    // its declared default until a date is picked.
                    tgdate = year + "-" + month + "-" + day;
                    tvPromotionDate.setText(tgdate);
                }
            });
            picker.show();
    }

    /**
     * 得到行业的第一级分类
     */
    private void loadIndustryData() {
        // parseJson(5) yields the first-level industry list. An empty list leaves the dialog
        // blank, and failures are only logged, so the dialog simply stays empty.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_INDUSTRY_URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                industryOneLists = (List<IndustryOneData.IndustryOneList>) parseJson(5,responseInfo.result);
                                if (industryOneLists.size() != 0) {
                                    GetIndustryDialogData();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }


    /**
     * 得到推广分类
     */
    private void loadPromotionData() {
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_PROMOTION_CATEGORY_URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                promotionCategoryLists = (List<PromotionCategoryData.PromotionCategoryList>) parseJson(4,responseInfo.result);
                                if (promotionCategoryLists.size() != 0) {
                                    GetPromotionDialogData();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    /**
     * 得到行业的Dialog数据集合
     */
    private void GetIndustryDialogData(){
        // Builds a multi-select list of up to three industries. Selection is tracked by the row
        // View object and highlighted with a pink background, while the names collect in
        // beforeIndustryName.
        leftFaString = new ArrayList<>();
        for (int i=0;i<industryOneLists.size();i++){
            leftFaString.add(industryOneLists.get(i).getName());
        }
        lvIndustryList.setAdapter(new MyPlatformListAdapter(this,leftFaString));

        lvIndustryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 先判断是否存在接近前的        beforeIndustryView
                for (int i = 0;i<beforeIndustryView.size();i++){
                    // 证明已经点击过
                    if (view==beforeIndustryView.get(i)){
                        // 修改一下颜色
                        view.setBackgroundColor(Color.WHITE);
                        // 对数据模型进行操作
                        beforeIndustryView.remove(view);
                        // Removes the first string equal to this row's name, which keeps the names
                        // list in step with the views list that was just shortened.
                        beforeIndustryName.remove(leftFaString.get(position));
                        return;
                    }
                }
                // Example: with three rows picked, a fourth tap only toasts. Tapping one of the
                // picked rows first frees a slot, after which a new row can be added.
                if (beforeIndustryView.size()<3){//选中颜色
                    view.setBackgroundColor(Color.rgb(252, 87, 143));
                    beforeIndustryView.add(view);
                    beforeIndustryName.add(leftFaString.get(position));
                } else {
                    // 不能超过
                    UiUtils.showToast("最多选3个");
                }
            }
        });
    }
    /**
     * 得到推广分类的Dialog数据集合
     */
    private void GetPromotionDialogData(){
        // A single-select list. A tap stores the category name and clid and closes the dialog, and
        // clid is one of the fields isNull requires.
        leftFaString = new ArrayList<>();
        for (int i=0;i<promotionCategoryLists.size();i++){
           leftFaString.add(promotionCategoryLists.get(i).getClass_name());
        }
        lvPromotionList.setAdapter(new MyPlatformListAdapter(this,leftFaString));

        lvPromotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvPromotionCategory.setText(promotionCategoryLists.get(position).getClass_name());
                clid = promotionCategoryLists.get(position).getClid();
                // This dialog is the most recently created one, so alertDialog refers to it here.
                alertDialog.dismiss();
            }
        });
    }
    /**
     * A full-width, bottom-aligned dialog with a 0.7 dim behind it. It uses AppTheme instead of
     * the default alert theme.
     */
    private void showChoosePromotionCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_choose_promotion);
        //处理各种点击事件
        initPromotionDialogView(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 背景透明度控件
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        // 产生背景虚化的效果
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
    /**
     * Same window setup as the promotion dialog, with the industry layout and its OK button.
     */
    private void showChooseIndustryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_choose_industry);
        //处理各种点击事件
        initIndustryDialogView(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 背景透明度控件
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        // 产生背景虚化的效果
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * OK joins the picked names with commas. For example, ["A","B"] becomes "A,B". With nothing
     * picked it writes the same placeholder used as region_name's default, then shows the result
     * and closes the dialog.
     */
    private void initIndustryDialogView(Window window) {
        lvIndustryList = (ListView) window.findViewById(R.id.lv_industry_list);
        tvOk = (TextView) window.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beforeIndustryName.size() != 0) {
                    hynamestr = "";
                    for (int i = 0; i < beforeIndustryName.size(); i++) {
                        if (i == 0 ) {
                            hynamestr = beforeIndustryName.get(i);
                        } else {
                            hynamestr = hynamestr+","+beforeIndustryName.get(i);
                        }
                    }
                    TLog.log("industry++++++",hynamestr);
                } else {
                    hynamestr = "不限";
                }
                tvIndustry.setText(hynamestr);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Only the list is bound here. Its adapter and click handler arrive later, from
     * GetPromotionDialogData.
     */
    private void initPromotionDialogView(Window window) {
        lvPromotionList = (ListView) window.findViewById(R.id.lv_promotion_list);
    }

    /**
     * Same dim and width as the other dialogs, but not bottom-aligned. The three choices are wired
     * before the layout is sized.
     */
    private void showChooseFansCountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_fans_count);
        //处理各种点击事件
        doFansCountAlertDialogClickEvent(window);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 背景透明度控件
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        // 产生背景虚化的效果
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * 粉丝数量的弹窗的点击事件
     *
     * @param window
     */
    private void doFansCountAlertDialogClickEvent(Window window) {
        // fansnum is cleared each time the dialog opens, so closing it without a pick leaves
        // fansnum null and isNull blocks Next until a count is chosen.
        fansnum = null;
        TextView tv1w = (TextView) window.findViewById(R.id.tv_1w);
        tv1w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFansCount.setText("1W");
                // The sent code is "1", "2" or "3" for the 1W, 5W and 10W labels. cancel() closes
                // the dialog, and no cancel listener is registered on this one.
                fansnum = "1";
                alertDialog.cancel();
            }
        });
        TextView tv5w = (TextView) window.findViewById(R.id.tv_5w);
        tv5w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFansCount.setText("5W");
                fansnum = "2";
                alertDialog.cancel();
            }
        });
        TextView tv10w = (TextView) window.findViewById(R.id.tv_10w);
        tv10w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFansCount.setText("10W");
                fansnum = "3";
                alertDialog.cancel();
            }
        });
    }

    /**
     * 获取区域数据
     */
    private void loadAreaData() {
        // parseJson(2) yields provinces. GetDialogData(2) puts them in the left column, and each
        // click requests that province's cities.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_AREA_URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                proviceLists = (List<AreaData.ProviceList>) parseJson(2,responseInfo.result);
                                if (proviceLists.size() != 0) {
                                    GetDialogData(2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }


    /**
     * 获取平台数据
     */
    private void loadPlatformData() {
        // parseJson(0) yields platform types. GetDialogData(0) fills the left column, and a click
        // stores typeid and requests the sub-columns.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_PLATFORM_URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                platformLists = (List<PlatFormData.PlatformList>) parseJson(0,responseInfo.result);
                                if (platformLists.size() != 0) {
                                    GetDialogData(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }



    /**
     * Maps a flag to a response model and returns its getData() list: 0 platforms, 1 platform
     * sub-items, 2 provinces, 3 cities, 4 promotion categories, 5 industries. Any other flag
     * returns null. Callers cast the result, and if the JSON lacks data the null list makes size()
     * throw inside their catch.
     */
    private Object parseJson(int flag,String json){
        Object o = null;
        gson = new Gson();

        switch (flag){
            case 0://平台1级专栏
                PlatFormData platFormData = gson.fromJson(json,PlatFormData.class);
                o = platFormData.getData();
                break;
            case 1://平台2级栏目
                PlatFormDetailData platFormDetailData = gson.fromJson(json,PlatFormDetailData.class);
                o = platFormDetailData.getData();
                break;
            case 2://解析地区1级栏目
                AreaData areaData = gson.fromJson(json,AreaData.class);
                o = areaData.getData();
                break;
            case 3://解析地区2级栏目
                AreaDetailData areaDetailData = gson.fromJson(json,AreaDetailData.class);
                o = areaDetailData.getData();
                break;
            case 4://解析推广分类
                PromotionCategoryData promotionCategoryData = gson.fromJson(json,PromotionCategoryData.class);
                o = promotionCategoryData.getData();
                break;
            case 5://解析行业第一级列表
                IndustryOneData industryOneData = gson.fromJson(json,IndustryOneData.class);
                o = industryOneData.getData();
                break;
        }

        return o;
    }


    /**
     * 平台的弹窗解析数据
     *
     * @param flag 是平台还是地区
     */
    private void showChoosePlatformDialog(int flag) {
        // One layout serves both platform and area picking. Only the title changes with the flag,
        // while lvLeftList and lvRightList are re-bound to the new window.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);
        alertDialog = builder.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_choose_platform);
        //处理各种点击事件
        initDialogView(window, flag);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 背景透明度控件
        lp.dimAmount = 0.7f;
        window.setAttributes(lp);
        // 产生背景虚化的效果
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * @param window
     * @param flag   是平台还是地区
     */
    private void initDialogView(Window window, int flag) {
        // Flag 0 titles the dialog for platforms and flag 1 for areas. Other values leave the
        // layout's own title text.
        tvDialogTitle = (TextView) window.findViewById(R.id.tv_dialog_title);
        switch (flag) {
            case 0:
                tvDialogTitle.setText("请选择平台");
                break;
            case 1:
                tvDialogTitle.setText("请选择地区");
                break;
        }

        lvLeftList = (ListView) window.findViewById(R.id.lv_left_list);
        lvRightList = (ListView) window.findViewById(R.id.lv_right_list);
    }

    /**
     * dialog解析平台地区一级数据
     *
     * @param flag 0代表平台，2代表地区
     */
    private void GetDialogData(final int flag) {
        // Fills the left column from platformLists (flag 0) or proviceLists (flag 2). The click
        // handler indexes the same list by row position.
        leftFaString = new ArrayList<>();
        switch (flag) {
            case 0:
                for (int i = 0; i < platformLists.size(); i++) {
                    leftFaString.add(platformLists.get(i).getTypename());
                }
                break;
            case 2:
                for (int i=0;i<proviceLists.size();i++){
                    leftFaString.add(proviceLists.get(i).getRegion_name());
                }
                break;
        }
        lvLeftList.setAdapter(new MyPlatformListAdapter(this, leftFaString));

        lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("" + parent.getChildCount());
                // Only one left row is highlighted at a time: the previous row goes back to grey
                // and the tapped row turns white. The row root must be a LinearLayout for the cast
                // to succeed.
                if (mLeftView != null) {
                    mLeftView.setBackgroundColor(Color.rgb(240, 240, 240));
                }
                view.setBackgroundColor(Color.WHITE);
                mLeftView = (LinearLayout) view;
                switch (flag) {
                    case 0:
                        // 平台ID
                        typeid = platformLists.get(position).getTypeid();
                        break;
                    case 2:
                        // 地区ID
                        region_id = proviceLists.get(position).getRegion_id();
                        break;
                }
                // RightString is null before the first right-column load, which is why it is
                // checked before clearing.
                if (RightString != null) {
                    RightString.clear();
                    myRightPlatformListAdapter.notifyDataSetChanged();
                }
                loadChoosePlatformRightData(flag);
            }
        });
    }

    /**
     * 请求服务端，得到平台二级栏目的数据，地区的二级数据，地区不用存
     *
     * @param flag
     */
    private void loadChoosePlatformRightData(final int flag) {

        // Flag 0 posts typeid to the platform-detail URL, and flag 2 posts region_id to the city
        // URL.
        params = new RequestParams();
        String url = "";
        switch (flag) {
            case 0:
                params.addBodyParameter("typeid", typeid);
                url = GlobalConstants.GET_PLATFORM_DETAIL_URL;
                break;
            case 2:
                params.addBodyParameter("region_id", region_id);
                url = GlobalConstants.GET_CITY_URL;
                break;
        }
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // 此处flag 0代表平台；2代表地区
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("retcode") == 2000) {
                        switch (flag) {
                            case 0:
                                // The flag is remapped for the right column: platform stays 0,
                                // while area 2 becomes 1 in getDialogRightData.
                                platformDetailLists = (List<PlatFormDetailData.PlatformDetailList>) parseJson(1,responseInfo.result);
                                if (platformDetailLists.size() != 0) {
                                    getDialogRightData(0);
                                }
                                break;
                            case 2:
                                cityLists = (List<AreaDetailData.CityList>) parseJson(3,responseInfo.result);
                                if (cityLists.size()!=0){
                                    getDialogRightData(1);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


    /**
     * 平台需求右边数据设置
     * @param flag 0代表平台，1代表地区
     */
    private void getDialogRightData(final int flag) {
        // Fills the right column from platformDetailLists (flag 0) or cityLists (flag 1). A new
        // adapter is kept in the field so the next left click can clear it.
        RightString = new ArrayList<>();
        switch (flag) {
            case 0:
                for (int i = 0; i < platformDetailLists.size(); i++) {
                    RightString.add(platformDetailLists.get(i).getZbname());
                }
                break;
            case 1:
                for (int i=0;i<cityLists.size();i++){
                    RightString.add(cityLists.get(i).getRegion_name());
                }
                break;
        }
        myRightPlatformListAdapter = new MyRightPlatformListAdapter(this, RightString);
        lvRightList.setAdapter(myRightPlatformListAdapter);
        lvRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String area;
                switch (flag) {
                    case 0://平台的二级数据的对应点击事件
                        // 平台具体的ID
                        area = platformDetailLists.get(position).getZbname();
                        // Stores the sub-item id as fid and shows its name on the platform row.
                        fid = platformDetailLists.get(position).getId();
                        tvPlatform.setText(area);
                        break;
                    case 1://地区的对应点击事件
                        // 记录城市的名称
                        region_name = cityLists.get(position).getRegion_name();
                        tvArea.setText(region_name);
                        break;
                }
                // 关闭Dialog
                alertDialog.cancel();
            }
        });
    }

    /**
     * Maps the sex buttons to the codes sent in the order. Any other id leaves sex unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                sex = "1";
                break;
            case R.id.rb_women:
                sex = "2";
                break;
            case R.id.rb_unlimit:
                sex = "0";
                break;
        }
    }

    /**
     * Runs on every resume, including the return from the picture picker. It reads the static
     * shared selection and shows its first image on ibAddPic, or hides the preview and count when
     * the list is empty.
     */
    @Override
    protected void baseOnResume() {
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.mipmap.pic_add_photo_default);

        if (MyAdapter.mSelectedImage.size() != 0) {
            // This keeps a reference to the static list, not a copy, so later changes to
            // MyAdapter.mSelectedImage are seen through mSelectedImage.
            mSelectedImage = MyAdapter.mSelectedImage;
            bitmapUtils.display(ibAddPic, MyAdapter.mSelectedImage.get(0));
            tvPicCount.setText("已选" + MyAdapter.mSelectedImage.size() + "张照片");
            tvPicCount.setVisibility(View.VISIBLE);
            ibAddPic.setVisibility(View.VISIBLE);
        } else {
            tvPicCount.setVisibility(View.GONE);
            ibAddPic.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears two stored industry preference keys and the static image selection, so the next order
     * screen starts with no picture chosen.
     */
    @Override
    protected void baseOnDestory() {
        // 置空一下名字
        PrefUtils.setString(this,"industryOneName","");
        PrefUtils.setString(this,"industry","");
        // 清空选择图片的数据
        MyAdapter.mSelectedImage.clear();
    }
}
