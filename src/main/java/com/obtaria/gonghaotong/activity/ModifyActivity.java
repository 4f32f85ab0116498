/*
 * Shows one of five screens chosen by the integer "flag" extra: a single text field for editing a
 * name (0) or phone (1), a two-level industry picker loaded over HTTP (2), an account balance
 * panel (3), or only a title (4). initView inflates the reusable panels and finds the title-bar
 * views, and initData relies on them, so it must run after initView. For the text screens, the
 * save button returns the edited text through setResult. In the industry picker, the first request
 * fills the left list, and a left tap records hyeid and the first-level name, then requests the
 * second level for the right list. A right tap stores the chosen second-level id in
 * AddPlatformPager.hyeid and both names in preferences, then closes the screen.
 */
package com.obtaria.gonghaotong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.obtaria.gonghaotong.activity.accountactivity.CashActivity;
import com.obtaria.gonghaotong.activity.accountactivity.DetailedActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.IndustryOneData;
import com.obtaria.gonghaotong.pager.AddPlatformPager;
import com.obtaria.gonghaotong.tools.DensityUtils;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.HashMap;
import java.util.List;

public class ModifyActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBack;
	private TextView mTvTitle;
	private FrameLayout flModifyContent;
	/**
	 * Screen selector read from the "flag" extra; onClick also reads it to pick the result code
	 * and extra key.
	 */
	private int flags;
	private EditText mEtNamePhone;
	private View mNamePhoneView;
	private TextView mTvSave;
	private RelativeLayout mRlTopTitle;
	private View mAccountBalanceView;
	private ListView lvLeftList;
	/**
	 * Left-list row tapped last, kept so its highlight can be reset to white when another row is
	 * tapped.
	 */
	private View mLeftView;
	private View mRightView;
	private TextView tvMoney;
	private Button btTiXian;
	private Button bt_mingXi;
	private ListView lvRightList;
	private String money;
	private HttpUtils httpUtils;
	/**
	 * First-level id of the latest left tap; response callbacks compare against it to drop replies
	 * to earlier taps.
	 */
	private String hyeid;
	private RequestParams params;
	private String industryOneName;
	
	@Override
	protected void initView() {
		// The layout must be set before any findViewById call below, or they return null.
		setContentView(R.layout.activity_modify);
		// Both panels are inflated without a parent and are attached to flModifyContent later,
		// only for the flag that needs them.
		initNamePhoneView();
		inflateAccountBalanceView();
		
		mBack = (ImageButton) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mRlTopTitle = (RelativeLayout) findViewById(R.id.rl_top_title);
		mTvSave = (TextView) findViewById(R.id.tv_save);
		mTvSave.setOnClickListener(this);
		flModifyContent = (FrameLayout) findViewById(R.id.fl_modify_content);
	}
	private void inflateAccountBalanceView() {
		mAccountBalanceView = View.inflate(this, R.layout.fragment_account_balance, null);
	}
	private void initNamePhoneView() {
		mNamePhoneView = View.inflate(this, R.layout.fragment_modify_name, null);
		mEtNamePhone = (EditText) mNamePhoneView.findViewById(R.id.et_name_phone);
	}
	@Override
	protected void initData() {
		// The launching intent must carry extras; a missing "flag" reads as 0, which opens the
		// name screen.
		flags = getIntent().getExtras().getInt("flag");
		// Clears the container so panels are not stacked if initData runs again on the same views.
		flModifyContent.removeAllViews();
		// Gives the title bar a 50dp height with zero margins in cases 2 to 4.
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 50));
		switch (flags) {
		case 0:
			mTvTitle.setText("姓名");
			mEtNamePhone.setText(getIntent().getExtras().getString("name"));
			mEtNamePhone.setInputType(InputType.TYPE_CLASS_TEXT);
			// Setting the filter array replaces any filters from the layout, so names are capped
			// at 4 characters.
			mEtNamePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
			flModifyContent.addView(mNamePhoneView);
			break;
		case 1:
			mTvTitle.setText("联系方式");
			mEtNamePhone.setText(getIntent().getStringExtra("phone"));
			mEtNamePhone.setInputType(InputType.TYPE_CLASS_PHONE);
			mEtNamePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
			// Only the phone case makes save visible; the name case leaves it at whatever
			// visibility the layout gives it.
			mTvSave.setVisibility(View.VISIBLE);
			flModifyContent.addView(mNamePhoneView);
			break;
			
		case 2:
			mTvTitle.setText("所属行业");
			mTvSave.setVisibility(View.GONE);
			titleBarParams.setMargins(0, 0, 0, 0);
			mRlTopTitle.setLayoutParams(titleBarParams);
			// The view must exist first, because the request callback sets adapters on lvLeftList
			// and lvRightList.
			initIndustryView();
			initIndustryData();
			
			break;
		case 3:
			mTvTitle.setText("账户余额");
			mTvSave.setVisibility(View.GONE);
			titleBarParams.setMargins(0, 0, 0, 0);
			mRlTopTitle.setLayoutParams(titleBarParams);
			flModifyContent.addView(mAccountBalanceView);
			initAccountBalanceView();
			initAccountBalanceData();
			break;
		case 4:
			mTvTitle.setText("公众号排行榜");
			mTvSave.setVisibility(View.GONE);
			titleBarParams.setMargins(0, 0, 0, 0);
			mRlTopTitle.setLayoutParams(titleBarParams);
			break;
		default:
			break;
		}
		
		
	}
	/**
	 * 初始化余额部分
	 */
	private void initAccountBalanceView() {
		tvMoney = (TextView) mAccountBalanceView.findViewById(R.id.tv_money);
		btTiXian = (Button) mAccountBalanceView.findViewById(R.id.bt_tixian);
		btTiXian.setOnClickListener(this);
		bt_mingXi = (Button) mAccountBalanceView.findViewById(R.id.bt_mingxi);
		bt_mingXi.setOnClickListener(this);
		
	}
	/**
	 * 佣金余额部分数据
	 */
	private void initAccountBalanceData() {
		// Kept in a field so the withdraw button passes the same string to CashActivity.
		money = getIntent().getExtras().getString("money");
		tvMoney.setText(money);
	}
	/**
	 * 所属行业
	 */
	
	private void initIndustryView() {
		View industryView = View.inflate(this, R.layout.fragment_industry, null);
		lvLeftList = (ListView) industryView.findViewById(R.id.lv_left_list);
		lvRightList = (ListView) industryView.findViewById(R.id.lv_right_list);
		flModifyContent.addView(industryView);
		
		
	}
	/**
	 *所属行业数据
	 */
	private void initIndustryData() {
		// Stored in a field because every left-list tap reuses this instance for its second-level
		// request.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_INDUSTRY_URL, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// parseJson returns Object, so the data list is cast back; both levels share the
				// same model type.
				List<IndustryOneData.IndustryOneList> industryOneLists =(List<IndustryOneData.IndustryOneList>)parseJson(json);
				initLeftIndustry(industryOneLists);
			}
			
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// On failure the left list gets no adapter and stays empty.
				UiUtils.showToast("获取网络数据失败，请稍后再试");
			}
		});
	}
	private void initLeftIndustry(final List<IndustryOneData.IndustryOneList> industryOneLists) {
		lvLeftList.setAdapter(new MyIndustryListAdapter(industryOneLists));
		lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLeftView != null) {
					mLeftView.setBackgroundColor(Color.WHITE);
				}
				// Light grey marks the selected first-level row.
				view.setBackgroundColor(Color.rgb(240,240,240));
				hyeid = industryOneLists.get(position).getHyeid();
			    industryOneName = industryOneLists.get(position).getName();
				mLeftView = view;
				params = new RequestParams();
				params.addBodyParameter("hyeid", hyeid);
				// Captures the id as it was at tap time; tapping A then B sets hyeid to B, so a
				// late reply for A fails the check below and cannot overwrite B's list.
				final String requested = hyeid;
				httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_INDUSTRY_DETAIL_URL, params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!requested.equals(hyeid)) {
							return; // a later first-level click has its own request
						}
						String json = responseInfo.result;
						final List<IndustryOneData.IndustryOneList> industryTwoLists =(List<IndustryOneData.IndustryOneList>)parseJson(json);
						// A new adapter per reply replaces the previous second-level list, and the
						// click listener is rebound to the new data.
						lvRightList.setAdapter(new MyIndustryListAdapter(industryTwoLists));
						lvRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// The selection is handed back through a static field and
								// preferences, not through setResult.
								AddPlatformPager.hyeid = industryTwoLists.get(position).getHyeid();
								PrefUtils.setString(ModifyActivity.this, "industryOneName", industryOneName);
								PrefUtils.setString(ModifyActivity.this, "industry", industryTwoLists.get(position).getName());
								finish();
								
							}
						});
						
					}
					
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						UiUtils.showToast("获取网络数据失败，请稍后再试");
					}
				});
			}
		});
	}
	/**
	 * Gson maps the whole response into IndustryOneData; only its data list is returned, for both
	 * first- and second-level replies.
	 */
	private Object parseJson(String json) {
		Gson gson = new Gson();
		IndustryOneData industryOneData = gson.fromJson(json, IndustryOneData.class);
		return industryOneData.getData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_save:
			Intent intent = new Intent();
			// Result code 1 carries "name" and 2 carries "phone"; any other flag finishes without
			// setting a result.
			if (flags == 0) {
				intent.putExtra("name", mEtNamePhone.getText().toString());
				setResult(1, intent);
			}else if(flags == 1){
				intent.putExtra("phone", mEtNamePhone.getText().toString());
				setResult(2, intent);
				
			}
			finish();
			break;
		case R.id.bt_tixian: 
			Intent intentCash = new Intent(this, CashActivity.class);
			// The balance string read in initAccountBalanceData is forwarded unchanged.
			intentCash.putExtra("money", money);
			startActivity(intentCash);
			break;
		case R.id.bt_mingxi: 
			Intent intentDetailed = new Intent(this, DetailedActivity.class);
			startActivity(intentDetailed);
			break;

		default:
			break;
		}
		
		
	}
	
	/**
	 * Each position's row view is cached in lmap, so a row is inflated once and then reused only
	 * for that same position; convertView is ignored.
	 */
	private class MyIndustryListAdapter extends BaseAdapter{

		private List<IndustryOneData.IndustryOneList> mIndustries;
		HashMap<Integer, View> lmap = new HashMap<Integer, View>();
		
		public MyIndustryListAdapter(List<IndustryOneData.IndustryOneList> industries) {
			mIndustries = industries;
		}

		@Override
		public int getCount() {
			return mIndustries.size();
		}

		@Override
		public IndustryOneData.IndustryOneList getItem(int position) {
			return mIndustries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, which matches the position-keyed cache.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			// A null entry means this position has not been drawn yet, so a new row is inflated
			// and cached.
			if (lmap.get(position) == null) {
				viewHolder = new ViewHolder();
				view = View.inflate(ModifyActivity.this, R.layout.item_list_industry, null);
				viewHolder.tvIndustryName = (TextView) view.findViewById(R.id.tv_industry);
				view.setTag(viewHolder);
				lmap.put(position, view);
			} else {
				view = lmap.get(position);
				viewHolder = (ViewHolder) view.getTag();
			}
			// The text is set on every call, so a cached row still shows the current item's name.
			viewHolder.tvIndustryName.setText(mIndustries.get(position).getName());
			return view;
		}
		
	}
	
	
	class ViewHolder{
		TextView tvIndustryName;
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
