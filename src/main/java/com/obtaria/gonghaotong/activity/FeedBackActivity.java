/*
 * Sends the user's trimmed feedback text, together with their stored uid, to the feedback URL and
 * closes the screen once the server answers with retcode 2000. initView binds the back and submit
 * buttons, and each submit tap builds a new request. Any other code, an unparseable body or a
 * network failure only shows a failure toast and keeps the screen open.
 */
package com.obtaria.gonghaotong.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

/**
 * @ClassName: FeedBackActivity
 * @Description:给平台反馈信息界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnBack;
	private EditText etFeedBack;
	private Button btSubmit;
	private JSONObject jsonObject;
	private HttpUtils httpUtils;
	/**
	 * Rebuilt on every submit tap, so values from an earlier submit never carry over.
	 */
	private RequestParams params;
	private String msg;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feed_back);
		etFeedBack = (EditText) findViewById(R.id.et_feed_back);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		btSubmit.setOnClickListener(this);
	}

	/**
	 * Nothing to load; the screen is fully set up in initView.
	 */
	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_submit:
			loadDataFromServer();
			break;

		default:
			break;
		}
	}

	/**
	 * @Explain:数据上传到服务器
	 */
	private void loadDataFromServer() {
		httpUtils = new HttpUtils();
		params = new RequestParams();
		params.addBodyParameter("uid",
				PrefUtils.getString(FeedBackActivity.this, "uid", ""));
		// Leading and trailing whitespace is removed; empty text is still sent, since no length
		// check comes before it.
		params.addBodyParameter("content", etFeedBack.getText().toString()
				.trim());
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.FEED_BACK_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							jsonObject = new JSONObject(
									responseInfo.result);
							int retcode = jsonObject.getInt("retcode");
							// finish() runs only on success; otherwise the typed text stays in
							// place so the user can retry.
							if (retcode == 2000) {
								UiUtils.showToast("反馈成功~");
								finish();
							} else {
								UiUtils.showToast("反馈失败~");
							}
						} catch (Exception e) {
							e.printStackTrace();
							UiUtils.showToast("反馈失败~");
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						UiUtils.showToast("反馈失败~");
					}
				});
	}

}
