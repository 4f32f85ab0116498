/*
 * Shows a posted order's payment page and runs a Ping++ payment for it. Setup reads order_sn and
 * totalPrice from the launching intent. loadDataFromServer then fetches the order, fills in the
 * title and price, and starts a MyTime countdown to the order's end time. Tapping pay sends the
 * chosen channel, the price times 100 and order_sn to the payment URL on a background AsyncTask,
 * and hands the returned charge to Pingpp.createPayment. The outcome comes back in
 * onActivityResult and is shown through showMsg. The pay button's listener is removed while a
 * charge request is in flight and restored when an activity result arrives.
 */
package com.obtaria.gonghaotong.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PayOrderData;
import com.obtaria.gonghaotong.tools.MyTime;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class PaymentOrderActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private ImageButton btnBack;
	private Button bt_pay;
	private String order_sn;
	private JSONObject jsonObject;
	private PayOrderData.PayOrder payOrder;
	private TextView tvOrderName;
	private TextView tvTotalPrice;
	private RadioGroup rgWhichPay;

	private String totalPrice;

	/**
	 * Starts as the WeChat channel code, so paying without touching the radio group uses it;
	 * onCheckedChanged switches it only between this code and the Alipay code.
	 */
	private String payMethod = CHANNEL_WECHAT;

	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_QPAY = "qpay";

	private static final String URL = GlobalConstants.PAYMENT_URL;

	/**
	 * Holds the retcode of the last order request; 2000 is the only value that leads to the page
	 * being filled.
	 */
	private int retcode;

	private TextView tvRetime;

	private MyTime myTime;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_payment_order);

		// Both extras are needed: getExtras() returns null on an intent without extras, and
		// totalPrice must later parse as a number in getPingPPCharge.
		order_sn = getIntent().getExtras().getString("order_sn");
		totalPrice = getIntent().getExtras().getString("totalPrice");
		TLog.log("order_sn", order_sn);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvRetime = (TextView) findViewById(R.id.tv_retime);
		tvOrderName = (TextView) findViewById(R.id.tv_order_name);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		rgWhichPay = (RadioGroup) findViewById(R.id.rg_which_pay);
		rgWhichPay.setOnCheckedChangeListener(this);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_pay.setOnClickListener(this);

	}

	@Override
	protected void initData() {

		loadDataFromServer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.bt_pay:
			// Compares the countdown label against the expired-order text; a charge is requested
			// only when the label shows something else.
			if(tvRetime.getText().equals("订单已失效！")){
				UiUtils.showToast("订单失效，请重新发布订单");
				
			}else {
				getPingPPCharge();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Gson serializes this as it stands, so the field names channel, order_amount and order_sn
	 * become the JSON keys the payment server receives.
	 */
	class PaymentRequest {
		String channel;
		double order_amount;
		String order_sn;

		public PaymentRequest(String channel, double order_amount,
				String order_sn) {
			this.channel = channel;
			this.order_amount = order_amount;
			this.order_sn = order_sn;
		}
	}

	private void getPingPPCharge() {
		// The price string is scaled by 100 before sending; for example "12.5" becomes 1250.0. A
		// non-numeric or null totalPrice throws here on the UI thread.
		new PaymentTask().execute(new PaymentRequest(payMethod, Double.valueOf(totalPrice)*100, order_sn));
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			// Detaching the listener stops repeat taps from starting a second charge request;
			// onActivityResult reattaches it.
			bt_pay.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			String data = null;
			Gson gson = new Gson();
			String json = gson.toJson(paymentRequest);
			TLog.log("pingjson", json);
			try {
				// Any failure is only logged, which leaves data null so that onPostExecute reports
				// the error.
				data = postJson(URL, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data == null) {
				// This title matches none of the four pay_result values, so showMsg takes its last
				// branch.
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				return;
			}
			Log.d("charge", data);

			// 用服务端返回的 charge 发起支付
			Pingpp.createPayment(PaymentOrderActivity.this, data);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reattached for any activity result, before the request code is checked, so the pay
		// button works again once the payment screen closes.
		bt_pay.setOnClickListener(this);
		/**
		 * 处理支付结果：pay_result 为 "success"、"fail"、"cancel" 或 "invalid"
		 */
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// data is dereferenced only after RESULT_OK; its pay_result string is what showMsg
				// branches on.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				showMsg(result, errorMsg, extraMsg);

			}
		}
	}

	/**
	 * Maps a pay_result value to a dialog. Only "success" sets RESULT_OK for the caller and
	 * finishes the activity when OK is pressed. fail, cancel and invalid show their text and stay
	 * on the page, and any other title shows a dialog with an empty message.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = "";

		if (title.equals("success")) {
			str = "支付成功";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							PaymentOrderActivity.this.finish();
						}
					});

			builder.create().show();
			Intent intent = new Intent();
		
			setResult(Activity.RESULT_OK, intent);
			
		} else if (title.equals("fail")) {
			str = "支付失败";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("OK", null);
			builder.create().show();
		} else if (title.equals("cancel")) {
			str = "支付取消";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("OK", null);
			builder.create().show();
		} else if (title.equals("invalid")) {
			str = "支付无效";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("OK", null);
			builder.create().show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(str);
			builder.setTitle("提示");
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}
	}

	/**
	 * Blocking POST of the JSON body, so it has to run off the main thread, which is why only
	 * doInBackground calls it. The body is returned for any HTTP status; only network-level errors
	 * throw IOException.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType mediaType = MediaType
				.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(mediaType, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	/**
	 * Posts the stored uid and order_sn. retcode 2000 parses the order and fills the page, any
	 * other retcode toasts the server's msg, and parse errors are only logged.
	 */
	private void loadDataFromServer() {
		RequestParams params = new RequestParams();

		params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
		params.addBodyParameter("order_sn", order_sn);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.GET_PAY_ORDER_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							if (retcode == 2000) {
								payOrder = PaymentOrderActivity.this
										.parseJson(responseInfo.result);
								initPageData();
							}else{
								UiUtils.showToast(jsonObject.getString("msg"));
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	private void initPageData() {
		tvOrderName.setText(payOrder.getTitle());
		tvTotalPrice.setText("￥" + totalPrice);
		setRetimeView();
	}

	private void setRetimeView() {
		long timeMillis = System.currentTimeMillis();
		TLog.log("timeMillis", timeMillis+"");
		// end_time arrives in seconds and is scaled to milliseconds. With now at 1,000,000 ms and
		// end_time "1060", totalTime is 60,000 ms; an end time already passed gives a negative
		// value.
		long end_time = Long.valueOf(payOrder.getEnd_time())*1000;
		TLog.log("end_time", end_time+"");
		long totalTime = end_time - timeMillis;

		TLog.log("totalTime", totalTime+"");
		// MyTime receives the label, the pay button, the remaining time and a 1000 ms interval,
		// and is started at once.
		myTime = new MyTime(tvRetime, bt_pay, totalTime,1000);
		myTime.start();
	}

	/**
	 * Reads the order from the response's data object; it is called only after the response has
	 * given retcode 2000.
	 */
	private PayOrderData.PayOrder parseJson(String json) {
		Gson gson = new Gson();
		PayOrderData payOrderData = gson.fromJson(json, PayOrderData.class);

		return payOrderData.getData();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two radio buttons leave payMethod unchanged.
		switch (checkedId) {
		case R.id.rb_wei_pay:
			payMethod = CHANNEL_WECHAT;
			break;
		case R.id.rb_al_pay:
			payMethod = CHANNEL_ALIPAY;
			break;

		default:
			break;
		}
	}
}
