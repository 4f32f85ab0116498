/*
 * Shows the signed-in user's name, phone and balance, fetched again from the server on each
 * baseOnResume, and lets the user edit the name or phone. Tapping a row opens ModifyActivity with
 * a flag and the current value. The result code that comes back decides which field is posted to
 * the edit URL. On a 2000 retcode the edited label is updated locally and the pager at index 4 of
 * MainActivity.mPagerList reloads.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.obtaria.gonghaotong.model.UserInfoData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mBack;

	private LinearLayout mLlName;
	private LinearLayout mLlPhone;
	private TextView mTvName;
	private TextView mTvPhone;
	private LinearLayout mLlAccountBalance;
	private TextView mTvAccountBalance;

	private RequestParams params;
	private HttpUtils httpUtils;

	/**
	 * Starts as an empty object rather than null, so onClick can call getMoney before the first
	 * response arrives.
	 */
	private UserInfoData.UserInfo userInfo = new UserInfoData.UserInfo();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal_information);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvPhone = (TextView) findViewById(R.id.tv_phone);
		mTvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		mBack = (ImageButton) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		mLlName = (LinearLayout) findViewById(R.id.ll_name);
		mLlName.setOnClickListener(this);
		mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
		mLlPhone.setOnClickListener(this);
		mLlAccountBalance = (LinearLayout) findViewById(R.id.ll_account_balance);
		mLlAccountBalance.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void baseOnResume() {
		 
		params = new RequestParams();
		// The uid comes from preferences and is empty when none is stored.
		params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_USER_INFO_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							int retcode = jsonObject.getInt("retcode");
							// Any other retcode blanks all three labels; the server's msg is
							// toasted in both cases.
							if (retcode == 2000) {
								userInfo = PersonalInformationActivity.this
										.parseJson(responseInfo.result);
								mTvName.setText(userInfo.getReal_name());
								mTvPhone.setText(userInfo.getMobile());
								mTvAccountBalance.setText(userInfo.getMoney());
							}else{
								mTvName.setText("");
								mTvPhone.setText("");
								mTvAccountBalance.setText("");
							}
							UiUtils.showToast(jsonObject.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						UiUtils.showToast("获取个人信息失败。");
					}
				});
	}

	private UserInfoData.UserInfo parseJson(String json) {
		Gson gson = new Gson();
		UserInfoData userInfoData = gson.fromJson(json, UserInfoData.class);

		return userInfoData.getData();

	}

	@Override
	public void onClick(View v) {
		// Built on every click, the back button included, but only the row cases start it.
		Intent intent = new Intent(this, ModifyActivity.class);
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.ll_name:
			// Request codes 0 and 1 are set here, yet onActivityResult switches on the result code
			// alone.
			intent.putExtra("flag", 0);
			intent.putExtra("name", mTvName.getText().toString());
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_phone:
			intent.putExtra("flag", 1);
			intent.putExtra("phone", mTvPhone.getText().toString());
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_account_balance:
			// getMoney stays null until a successful load fills userInfo, so before that the
			// balance row does nothing; this launch expects no result.
			if (userInfo.getMoney() != null) {
				intent.putExtra("flag", 3);
				intent.putExtra("money", userInfo.getMoney());

				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set in onActivityResult and read later by the edit callback to pick which label receives
	 * resultData.
	 */
	private int myResultCode;
	private String resultData;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		resultData = "";
		myResultCode = resultCode;
		params = new RequestParams();
		params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
		httpUtils = new HttpUtils();
		// Result code 1 carries a new name and 2 a new phone. Any other code, including a
		// cancelled ModifyActivity, returns before a request is sent.
		switch (resultCode) {
		case 1:
			resultData = data.getExtras().getString("name");
			params.addBodyParameter("real_name", resultData);

			break;
		case 2:
			resultData = data.getExtras().getString("phone");
			params.addBodyParameter("mobile", resultData);
			break;

		default:
			return;
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.USER_EDIT_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							int retcode = jsonObject.getInt("retcode");
							if (retcode == 2000) {
								// Reloads the pager at index 4 of MainActivity's static list; if
								// that list holds fewer than five pagers this throws, and the
								// catch only logs it.
								MainActivity.mPagerList.get(4).loadData();
								if (myResultCode == 1) {
									mTvName.setText(resultData);
								}
								if (myResultCode == 2) {
									mTvPhone.setText(resultData);
								}
							}

							UiUtils.showToast(jsonObject.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UiUtils.showToast("修改会员信息失败");
					}
				});
		// Logs the value at send time, before the response has arrived.
		TLog.log("resultData", resultData);

	}
}
