/*
 * Hosts one of three pagers in fl_content, chosen by the "flag" extra: my orders, platform binding
 * or adding a platform. The add-platform pager is built in initView whatever the flag, because
 * baseOnResume always writes to its photo and industry views. Selected photos and the chosen
 * industry arrive through the static MyAdapter.mSelectedImage list and the "industry" preference,
 * and baseOnDestory clears both.
 */
package com.obtaria.gonghaotong.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.MyAdapter;
import com.obtaria.gonghaotong.pager.AddPlatformPager;
import com.obtaria.gonghaotong.pager.BindingPlatformPager;
import com.obtaria.gonghaotong.pager.MyOrderPager;
import com.obtaria.gonghaotong.pager.MySendOrderPager;
import com.obtaria.gonghaotong.tools.PrefUtils;

public class PublicActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton btnBack;
	public static final int MY_ORDER_PAGE = 1;
	public static final int BIND_PLATFORM_PAGE = 2;
	public static final int ADD_PLATFORM_PAGE = 3;
	private BindingPlatformPager bindingPlatformPager;
	private AddPlatformPager addPlatformPager;
	private MyOrderPager myOrderPager;
	private FrameLayout mFlContent;
	private RelativeLayout titleBar;
	private RelativeLayout rlTitleBar;

	private View contentView;
	private TextView tvTitle;
	private BitmapUtils bitmapUtils;

	@Override
	protected void initView() {
		flag = getIntent().getExtras().getInt("flag");
		setContentView(R.layout.activity_public);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mFlContent = (FrameLayout) findViewById(R.id.fl_content);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		addPlatformPager = new AddPlatformPager(this);
		addPlatformPager.initView();
	}

	@Override
	protected void initData() {

		int flag = getIntent().getExtras().getInt("flag");
		// Clearing first keeps a repeated call from stacking pagers; a flag outside 1 to 3 leaves
		// the content empty.
		mFlContent.removeAllViews();
		switch (flag) {
		case MY_ORDER_PAGE:
			// The order page hides this activity's title bar, and its pager is attached before the
			// pager's initView runs.
			titleBar.setVisibility(View.GONE);
			myOrderPager = new MyOrderPager(this);
			mFlContent.addView(myOrderPager.mRootView);
			myOrderPager.initView();
			break;
		case BIND_PLATFORM_PAGE:
			tvTitle.setText("绑定平台");
			bindingPlatformPager = new BindingPlatformPager(this);
			mFlContent.addView(bindingPlatformPager.mRootView);
			bindingPlatformPager.initView();
			break;
		case ADD_PLATFORM_PAGE:
			tvTitle.setText("添加平台");
			// This pager's views were already built in initView, so only its root view is attached
			// here.
			mFlContent.addView(addPlatformPager.mRootView);
			break;

		default:
			break;
		}
	}

	private int flag;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void baseOnResume() {

		bitmapUtils = new BitmapUtils(PublicActivity.this);

		bitmapUtils.configDefaultLoadingImage(R.mipmap.pic_add_photo_default);
		// 显示被选择的第一张照片，并且显示已选张数
		if (MyAdapter.mSelectedImage.size() != 0) {
			// The add pager gets a reference to the static list itself, not a copy. The first path
			// is shown as the preview and the list size goes into the label; for example, three
			// paths give a count of 3.
			addPlatformPager.mSelectedImage = MyAdapter.mSelectedImage;
			bitmapUtils.display(addPlatformPager.ibAddPic,
					MyAdapter.mSelectedImage.get(0));
			addPlatformPager.tvPicCount.setText("已选"
					+ MyAdapter.mSelectedImage.size() + "张照片");
			addPlatformPager.tvPicCount.setVisibility(View.VISIBLE);
			addPlatformPager.ibAddPic.setVisibility(View.VISIBLE);
		} else {
			// 默认不显示已选张数
			addPlatformPager.tvPicCount.setVisibility(View.GONE);
			// 占位
			addPlatformPager.ibAddPic.setVisibility(View.INVISIBLE);

		}
		// An empty stored industry leaves the label as it was.
		if (!PrefUtils.getString(this, "industry", "").equals("")) {
			addPlatformPager.mTvIndustry.setText(PrefUtils.getString(this,
					"industry", ""));
		}
		// Each pager is non-null only when its page was opened, so only that page reloads. The
		// order page refreshes entries 0 to 3 of the static MySendOrderPager.mPagerLists, which
		// must hold at least four entries.
		if (bindingPlatformPager != null) {
			bindingPlatformPager.loadData();
		}
		if (myOrderPager != null) {
			MySendOrderPager.mPagerLists.get(0).loadData();
			MySendOrderPager.mPagerLists.get(1).loadData();
			MySendOrderPager.mPagerLists.get(2).loadData();
			MySendOrderPager.mPagerLists.get(3).loadData();
		}
		
	}

	@Override
	protected void baseOnDestory() {
		// Resetting the shared preference and the static list keeps the next opening of this
		// screen from showing this session's photos and industry.
		PrefUtils.setString(PublicActivity.this, "industry", "");
		MyAdapter.mSelectedImage.clear();

	}
}
