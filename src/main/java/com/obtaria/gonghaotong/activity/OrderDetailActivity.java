/*
 * Shows one order's details. The order_id and optional identity arrive as intent extras. initView
 * binds the views and initData starts a POST for the order; a successful reply is parsed with Gson
 * into an OrderDetail and copied into the views. Tapping the detail area fetches an article URL
 * and opens it in ArticleDetailActivity, and the receive button forwards order fields to
 * ConfirmOrderActivity. Both request callbacks reuse the shared jsonObject, retcode and intent
 * fields.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.obtaria.gonghaotong.model.OrderDetailData;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ibBack;
	private TextView tvTotalPrice, tvTgPrice, tvWenzhangPrice, tvTopPrice,
			tvOrderSn, tvArticleTitle, tvQunfaTime, tvFansRequire,
			tvTypeRequire, tvPlatformRequire, tvUserName, tvMobile;
	private ImageView ivArticlePic;
	/**
	 * Sent as "order_id" in the detail request and as "id" in the article URL request, and
	 * forwarded to ConfirmOrderActivity.
	 */
	private String order_id;
	private JSONObject jsonObject;
	private int retcode;
	private BitmapUtils bitmapUtils;
	private Intent intent;
	/**
	 * Stays null until the detail request succeeds, which is why the receive button checks it
	 * before building its intent.
	 */
	private OrderDetailData.OrderDetail orderDetail;
	private String identity;
	private Button btReceiveOrder;
	private LinearLayout llOrderDetail;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		order_id = getIntent().getExtras().getString("order_id");
		identity = getIntent().getExtras().getString("identity");
		ibBack = (ImageButton) findViewById(R.id.btn_back);
		ibBack.setOnClickListener(this);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		tvTgPrice = (TextView) findViewById(R.id.tv_tg_price);
		tvWenzhangPrice = (TextView) findViewById(R.id.tv_wenzhang_price);
		tvTopPrice = (TextView) findViewById(R.id.tv_top_price);
		tvOrderSn = (TextView) findViewById(R.id.tv_order_sn);
		llOrderDetail = (LinearLayout) findViewById(R.id.ll_order_detail);
		llOrderDetail.setOnClickListener(this);

		ivArticlePic = (ImageView) findViewById(R.id.iv_article_pic);
		tvArticleTitle = (TextView) findViewById(R.id.tv_article_title);
		tvQunfaTime = (TextView) findViewById(R.id.tv_qunfa_time);
		tvFansRequire = (TextView) findViewById(R.id.tv_fans_require);
		tvTypeRequire = (TextView) findViewById(R.id.tv_type_require);
		tvPlatformRequire = (TextView) findViewById(R.id.tv_platform_require);
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);

		btReceiveOrder = (Button) findViewById(R.id.bt_receive_order);
		btReceiveOrder.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The receive button is made visible only when no "identity" extra was passed.
		if (identity == null) {
			btReceiveOrder.setVisibility(View.VISIBLE);
		}
		loadDataFromServer();
	}

	/**
	 * Posts order_id to the detail URL; parsing and view updates happen later in onSuccess, so the
	 * views stay unfilled until the reply arrives.
	 */
	private void loadDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);
		TLog.log("order_id++++", order_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_FLOW_ORDER_DETAIL_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						UiUtils.showToast("获取网络数据失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							TLog.log("订单详情", responseInfo.result);
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							// Only retcode 2000 leads to parsing; any other code shows the
							// server's "msg" text, and JSON errors are only printed.
							if (retcode == 2000) {
								// The whole response body is parsed a second time by Gson,
								// separately from the JSONObject used to read retcode.
								orderDetail = parseJson(responseInfo.result);
								initPageData();

							} else {
								UiUtils.showToast(jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void initPageData() {
		tvTotalPrice.setText(orderDetail.getOrder_amount());
		tvTgPrice.setText(orderDetail.getPay_tguang());
		tvWenzhangPrice.setText(orderDetail.getPay_article());
		tvTopPrice.setText(orderDetail.getPay_index());
		tvOrderSn.setText(orderDetail.getOrder_sn());
		// The image address is PIC_URL with order_pic appended directly, with no separator added.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(ivArticlePic, GlobalConstants.PIC_URL
				+ orderDetail.getOrder_pic());
		tvArticleTitle.setText(orderDetail.getTitle());
		tvQunfaTime.setText(orderDetail.getTgdate());
		// Must run before the fans field is shown, because it rewrites fansnum in place; a code of
		// "2" becomes the 5W label before setText reads it.
		switchFansData();
		tvFansRequire.setText(orderDetail.getFansnum());
		tvTypeRequire.setText(orderDetail.getHynamestr());
		tvPlatformRequire.setText(orderDetail.getZbname());
		tvUserName.setText(orderDetail.getReal_name());
		tvMobile.setText("手机号：" + orderDetail.getMobile());
	}

	// Replaces the fans level code with its display text
	private void switchFansData() {
		switch (orderDetail.getFansnum()) {
		case "1":
			orderDetail.setFansnum("1W粉丝以上");
			break;
		case "2":
			orderDetail.setFansnum("5W粉丝以上");
			break;
		case "3":
			orderDetail.setFansnum("10W粉丝以上");
			break;
		// Codes other than "1" to "3" are left as received and shown unchanged.
		default:
			break;
		}

	}

	/**
	 * Maps the full reply onto the OrderDetailData wrapper and returns only its data part.
	 */
	private OrderDetailData.OrderDetail parseJson(String json) {
		Gson gson = new Gson();
		OrderDetailData orderDetailData = gson.fromJson(json,
				OrderDetailData.class);
		return orderDetailData.getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_order_detail:
			// The dialog opened here is dismissed on every path of the article request: failure,
			// success and parse error.
			showDialog();
			getArticleUrl(order_id);
			break;
		case R.id.bt_receive_order:
			if (orderDetail == null) {// 订单详情还没有拿到
				UiUtils.showToast("获取网络数据失败，请稍后再试");
				break;
			}
			// Forwards the amount, typeid and fid read from the loaded detail together with the
			// order id.
			intent = new Intent(this, ConfirmOrderActivity.class);
			intent.putExtra("order_id", order_id);
			intent.putExtra("order_amount", orderDetail.getOrder_amount());
			intent.putExtra("typeid", orderDetail.getTypeid());
			intent.putExtra("fid", orderDetail.getFid());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the order id under the key "id"; on retcode 2000 the "data" string is taken as the
	 * article URL and opened.
	 */
	private void getArticleUrl(String id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.SHOW_ORDER_DETAIL_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						UiUtils.showToast("获取网络数据失败，请稍后再试");
						dismissDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							if (retcode == 2000) {
								String articleUrl = jsonObject.getString("data");
								TLog.log("articleUrl", articleUrl);
								JumpToH5Page(articleUrl);
							} else {
								UiUtils.showToast(jsonObject.getString("msg"));
							}
							// Runs after both the success and the server-error branch, so the
							// dialog closes whatever the retcode.
							dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
							dismissDialog();
						}
					}
				});
	}

	/**
	 * Passes the URL to ArticleDetailActivity under the "url" extra and reuses the shared intent
	 * field.
	 */
	private void JumpToH5Page(String articleUrl) {
		intent = new Intent(this, ArticleDetailActivity.class);
		intent.putExtra("url", articleUrl);
		startActivity(intent);
	}

}
