/*
 * Lists orders for a flow-host screen, showing the requester's name, order time, article title and
 * picture, taker count and price. Each row also has up to three tag labels, placed in seven fixed
 * slots starting at a random slot. The constructor's typeid picks the tags: 1 and 2 show one fixed
 * platform label, while 3 fetches the publisher's bound platforms over HTTP and shows the approved
 * ones. Rows are recycled through a ViewHolder kept in the view tag, and the holder's fdid lets an
 * asynchronous reply check its row before writing tags. Row buttons open a private chat or the
 * order detail screen.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.OrderDetailActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.FlowHostData;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 *
 * 流量主订单列表适配器
 *
 */
public class FlowHostListAdapter extends BaseAdapter {

	/**
	 * 上下文引用
	 */
	private Context context;

	/**
	 * Fixed for the adapter's life; decides how each row's tag slots are filled in getView.
	 */
	private int typeid;

	private List<FlowHostData.FlowOrderList> flowOrderLists;

	/**
	 * Chooses the first tag slot for each row, so tag positions change every time a row is bound.
	 */
	private final Random random;
	private HttpUtils httpUtils;

	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param flowOrderLists
	 *            订单信息数组
	 */
	public FlowHostListAdapter(Context context,
			List<FlowHostData.FlowOrderList> flowOrderLists, int typeid) {
		this.context = context;
		this.flowOrderLists = flowOrderLists;
		this.typeid = typeid;
		bitmapUtils = new BitmapUtils(context);
		random = new Random();
	}

	@Override
	public int getCount() {
		return flowOrderLists.size();
	}

	@Override
	public FlowHostData.FlowOrderList getItem(int position) {
		return flowOrderLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final BitmapUtils bitmapUtils;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int r;
		if (convertView == null) {
			// 第一次展示这条数据
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_flowhost,
					null);
			holder.tvOrderName = (TextView) convertView
					.findViewById(R.id.tv_order_name);
			holder.textViews[0] = (TextView) convertView.findViewById(R.id.tv_0);
			holder.textViews[1] = (TextView) convertView.findViewById(R.id.tv_1);
			holder.textViews[2] = (TextView) convertView.findViewById(R.id.tv_2);
			holder.textViews[3] = (TextView) convertView.findViewById(R.id.tv_3);
			holder.textViews[4] = (TextView) convertView.findViewById(R.id.tv_4);
			holder.textViews[5] = (TextView) convertView.findViewById(R.id.tv_5);
			holder.textViews[6] = (TextView) convertView.findViewById(R.id.tv_6);
			holder.tvOrderTime = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			holder.tvArticleTitle = (TextView) convertView
					.findViewById(R.id.tv_article_title);
			holder.ivArticlePic = (ImageView) convertView
					.findViewById(R.id.iv_article_pic);
			holder.tvJieDanCount = (TextView) convertView
					.findViewById(R.id.tv_fans_add_count);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.llFansChat = (LinearLayout) convertView
					.findViewById(R.id.ll_fans_chat);
			holder.llOrderDetail = (LinearLayout) convertView
					.findViewById(R.id.ll_order_detail);
			convertView.setTag(holder);
		} else {
			// 曾经加载过这条数据
			holder = (ViewHolder) convertView.getTag();
			// A reused row hides all seven tag slots first, so tags from the order it showed
			// before do not stay visible.
			for (int i = 0; i < holder.textViews.length; i++) {
				holder.textViews[i].setVisibility(View.GONE);
			}
		}
		// 根据数据填充到界面上
		final FlowHostData.FlowOrderList item = getItem(position);
		holder.tvOrderName.setText(item.getReal_name());
		// add_time must be a numeric string, otherwise Long.parseLong throws
		// NumberFormatException.
		holder.tvOrderTime.setText(UiUtils.formatUnixTime(Long.parseLong(item
				.getAdd_time())));
		holder.tvArticleTitle.setText("" + item.getTitle());
		bitmapUtils.display(holder.ivArticlePic, GlobalConstants.PIC_URL
				+ item.getOrder_pic());
		holder.tvJieDanCount.setText(item.getNum() + "人已接单");
		holder.tvPrice.setText("￥" + item.getOrder_amount());

		// nextInt(7) gives 0 to 6, so r % 7 equals r in this method; the modulo matters in
		// parseJson, where r is advanced.
		r = random.nextInt(7);
		switch (typeid) {
		case 1:
			holder.textViews[r % 7].setText("微信公众号");
			holder.textViews[r % 7].setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.textViews[r % 7].setText("新浪微博");
			holder.textViews[r % 7].setVisibility(View.VISIBLE);
			break;
		case 3:
			// Type 3 needs the publisher's platforms, so the slots are filled later, when the
			// request returns.
			getTypeName(holder, r, item.getFdid());
			break;

		default:
			break;
		}

		holder.llFansChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat opens with the order's user_name as the target and a fixed title.
				// Nothing happens while RongIM has no instance.
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startPrivateChat(context,
							item.getUser_name(), "title");
			}
		});
		holder.llOrderDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(context, OrderDetailActivity.class);
				// The order is looked up again by position at click time, and its order_id is
				// passed to OrderDetailActivity.
				intent.putExtra("order_id", flowOrderLists.get(position)
						.getOrder_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Fields shared by all rows; every reply overwrites them before use.
	 */
	private Intent intent;
	private PlatformListData platformListData;
	private List<PlatformListData.PlatformList> platformLists;
	private JSONObject jsonObject;
	private int retcode;
	private ArrayList<String> platformNames;

	/**
	 * Posts the publisher's fdid as uid to fetch that user's bound platforms, and the reply is
	 * applied only for retcode 2000.
	 */
	private void getTypeName(final ViewHolder holder, final int r, final String fdid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", fdid);
		// 回复到达前此行可能已展示别的发布者的订单，只写入仍属于它的回复
		holder.fdid = fdid;
		// A new HttpUtils replaces the field on every call.
		httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.GET_BIND_PLATFORM_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							TLog.log("json+++++++++", responseInfo.result);
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							// Any other retcode, or a parse error, leaves the row's tag slots as
							// they are.
							if (retcode == 2000 && fdid.equals(holder.fdid)) {
								parseJson(holder, r, responseInfo.result);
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

	private void parseJson(ViewHolder holder, int r, String json) {
		Gson gson = new Gson();
		platformListData = gson.fromJson(json, PlatformListData.class);
		platformLists = platformListData.getData();
		platformNames = new ArrayList<>();
		// Clears every slot first, so tags from an earlier reply on this row are not mixed with
		// these.
		for (int i = 0; i < holder.textViews.length; i++) {
			holder.textViews[i].setVisibility(View.GONE);
		}
		for (int i = 0; i < platformLists.size(); i++) {
			// Only platforms of type "3" whose state is "1" are collected; both fields must be
			// non-null strings.
			if (platformLists.get(i).getTypeid().equals("3")
					&& platformLists.get(i).getState().equals("1")) {
				platformNames.add(platformLists.get(i).getZbname());
			}
		}
		// 最多显示3个已审核的平台名，从随机位置起依次排列
		if (platformNames.size() != 0) {
			if (platformNames.size() > 3) {
				for (int i = 0; i < 3; i++) {
					// Visibility is set before r is incremented, so both calls hit the same slot.
					// With r = 5 and four names, the first three land in slots 5, 6 and 0.
					holder.textViews[r % 7].setVisibility(View.VISIBLE);
					holder.textViews[r++ % 7].setText(platformNames.get(i));
				}
			} else {
				for (int i = 0; i < platformNames.size(); i++) {
					holder.textViews[r % 7].setVisibility(View.VISIBLE);
					holder.textViews[r++ % 7].setText(platformNames.get(i));
				}
			}
		}
	}

	/**
	 * 缓存旋转，提高ListView效率
	 *
	 *
	 */
	class ViewHolder {
		TextView tvOrderName;
		TextView tvOrderTime;
		TextView tvArticleTitle;
		ImageView ivArticlePic;
		TextView tvJieDanCount;
		TextView tvPrice;
		LinearLayout llFansChat;
		LinearLayout llOrderDetail;
		TextView tv0;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		/**
		 * The initializer runs when the holder is created, while tv0 to tv6 are still null, so the
		 * array starts as seven nulls and getView fills each slot by index. The fields tv0 to tv6
		 * themselves stay null.
		 */
		TextView[] textViews = { tv0, tv1, tv2, tv3, tv4, tv5, tv6 };
		/**
		 * Publisher id of the last type-3 request made for this row, which the reply compares
		 * against its own.
		 */
		String fdid;
	}
}
