/*
 * Shows the user's platforms for selection while an order is being confirmed, with icon, name,
 * account id, fan count and industry per row. Instead of recycling convertView, getView keeps one
 * inflated row per position in lmap. It returns that same view whenever the position is requested
 * again and rebinds its data each time.
 */
package com.obtaria.gonghaotong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PlatformListData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 *
 * 确认订单时选择平台的列表适配器
 *
 */
public class ChoosePlatformListAdapter extends BaseAdapter {

	private Context context;
	private List<PlatformListData.PlatformList> platformLists;
	// 按位置缓存每一项的视图，不复用convertView
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	/**
	 * Also creates the BitmapUtils that loads every row's icon.
	 */
	public ChoosePlatformListAdapter(Context context,
			List<PlatformListData.PlatformList> platformLists) {
		this.context = context;
		this.platformLists = platformLists;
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
		View view;
		// Entries are added and never removed, so the map grows to one view per position ever
		// shown. Because data is rebound on every call, a position still shows the current item
		// after the list changes.
		if (lmap.get(position) == null) {
			holder = new ViewHolder();
			view = View.inflate(context,
					R.layout.item_list_confirm_order_choose_platform, null);
			holder.civPlatformIcon = (CircleImageView) view
					.findViewById(R.id.civ_platform_icon);
			holder.tvZbname = (TextView) view.findViewById(R.id.tv_zbname);
			holder.tvPlatformId = (TextView) view
					.findViewById(R.id.tv_platform_id);
			holder.tvFansCount = (TextView) view
					.findViewById(R.id.tv_fans_count);
			holder.tvIndustry = (TextView) view.findViewById(R.id.tv_industry);
			holder.tvSelect = (TextView) view.findViewById(R.id.tv_select);
			view.setTag(holder);

			lmap.put(position, view);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		final PlatformListData.PlatformList item = getItem(position);
		// The icon address is PIC_URL plus the item's icon_pic, and the load runs asynchronously.
		bitmapUtils.display(holder.civPlatformIcon, GlobalConstants.PIC_URL
				+ item.getIcon_pic());
		holder.tvZbname.setText(item.getZbname());
		holder.tvPlatformId.setText(item.getBntid());
		holder.tvFansCount.setText("" + item.getFansnum());
		holder.tvIndustry.setText("" + item.getHyname());
		return view;
	}

	/**
	 * Holds the row's views, which are found once at inflation, and is stored as that view's tag.
	 */
	class ViewHolder {
		CircleImageView civPlatformIcon;
		TextView tvZbname;
		TextView tvPlatformId;
		TextView tvFansCount;
		TextView tvIndustry;
		TextView tvSelect;
	}
}
