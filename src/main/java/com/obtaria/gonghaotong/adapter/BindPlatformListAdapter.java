/*
 * Lists the user's bound content platforms, showing icon, name, account id, fan count, industry
 * and review state, and lets each row be unbound. Rows are inflated once and reused through a
 * ViewHolder kept in the view tag, while every getView call rebinds the data and the delete
 * listener. Icons load asynchronously through one BitmapUtils shared by all rows. A delete posts
 * the account id and type id to the server and, on retcode 2000, removes the entry from the shared
 * list and redraws.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.UiUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

/**
 *
 * 已绑定的平台列表适配器
 *
 */
public class BindPlatformListAdapter extends BaseAdapter {

	/**
	 * 上下文引用
	 */
	private Context context;

	/**
	 * 已绑定的平台列表中的数据数组
	 */
	private List<PlatformListData.PlatformList> platformLists;

	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param platformLists
	 *            平台信息数组
	 */
	public BindPlatformListAdapter(Context context,
			List<PlatformListData.PlatformList> platformLists) {
		this.context = context;
		// Held by reference, so successful deletes also shrink the caller's list.
		this.platformLists = platformLists;
		// The final bitmapUtils field declared further down is assigned here, and this one
		// instance serves every row.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return platformLists.size();
	}

	@Override
	public PlatformListData.PlatformList getItem(int position) {
		return platformLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final BitmapUtils bitmapUtils;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 第一次展示这条数据
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_list_bind_platform, null);
			holder.civPlatformIcon = (CircleImageView) convertView
					.findViewById(R.id.civ_platform_icon);
			holder.tvZbname = (TextView) convertView
					.findViewById(R.id.tv_zbname);
			holder.tvPlatformId = (TextView) convertView
					.findViewById(R.id.tv_platform_id);
			holder.tvFansCount = (TextView) convertView
					.findViewById(R.id.tv_fans_count);
			holder.tvIndustry = (TextView) convertView
					.findViewById(R.id.tv_industry);
			holder.tvstate = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ibDelete = (ImageButton) convertView
					.findViewById(R.id.ib_delete);
			convertView.setTag(holder);
		} else {
			// 曾经加载过这条数据
			holder = (ViewHolder) convertView.getTag();
		}
		// 根据数据填充到界面上
		final PlatformListData.PlatformList item = getItem(position);
		// The icon address is GlobalConstants.PIC_URL followed by the item's icon_pic path;
		// display loads it into the view asynchronously.
		bitmapUtils.display(holder.civPlatformIcon, GlobalConstants.PIC_URL
				+ item.getIcon_pic());
		holder.tvZbname.setText(item.getZbname());
		holder.tvPlatformId.setText(item.getBntid());
		// Concatenation turns the value into a String, so setText receives text whatever type the
		// getter returns.
		holder.tvFansCount.setText("" + item.getFansnum());
		holder.tvIndustry.setText("" + item.getHyname());

		// Switching on the state string requires it to be non-null. Only "0" and "1" set a label;
		// any other state leaves the text unchanged, so a reused row keeps the label of the item
		// it showed before.
		switch (item.getState()) {
		case "0":
			holder.tvstate.setText("审核中");
			break;
		case "1":
			holder.tvstate.setText("已审核");
			break;
		default:
			break;
		}

		holder.ibDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item object itself is passed so the success callback can remove it without
				// relying on a position that may change before the reply arrives.
				deleteBindedPlatform(item, item.getBntid(), item.getTypeid());
			}
		});
		return convertView;
	}

	/**
	 * Last parsed delete response and its retcode, overwritten by each reply.
	 */
	private JSONObject jsonObject;
	private int retcode;

	/**
	 * 给服务器发送解绑请求，解绑此平台
	 * 
	 * @param item
	 *            所需要删除的平台账号在列表中的数据
	 * @param bntid
	 *            所需要删除的平台账号的账号id
	 * @param typeid
	 *            所需要删除的平台账号的类型id
	 */
	private void deleteBindedPlatform(final PlatformListData.PlatformList item, String bntid,
			String typeid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bntid", bntid);
		params.addBodyParameter("typeid", typeid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				GlobalConstants.DELETE_BIND_PLATFORM_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							jsonObject = new JSONObject(responseInfo.result);
							retcode = jsonObject.getInt("retcode");
							// Only 2000 removes the row. The server's msg is shown as a toast
							// whenever the reply parses, and parse errors fall through to a
							// generic failure toast.
							if (retcode == 2000) {
								platformLists.remove(item);
								notifyDataSetChanged();
							}
							UiUtils.showToast(jsonObject.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
							UiUtils.showToast("删除失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 缓存旋转，提高ListView效率
	 *
	 *
	 */
	class ViewHolder {
		/**
		 * 平台logo
		 */
		CircleImageView civPlatformIcon;
		/**
		 * 平台名字
		 */
		TextView tvZbname;
		/**
		 * 平台号码
		 */
		TextView tvPlatformId;
		/**
		 * 粉丝数量
		 */
		TextView tvFansCount;
		/**
		 * 行业
		 */
		TextView tvIndustry;
		/**
		 * 当前状态
		 */
		TextView tvstate;
		/**
		 * 删除按钮
		 */
		ImageButton ibDelete;
	}
}
