/*
 * Lists the accounts that accepted an order: icon, platform name, user name, fan count, platform
 * ID, group-send position and date. Rows are not recycled through convertView but cached per
 * position in lmap. Each position inflates once and keeps its view for the adapter's lifetime, and
 * every call binds the item's data onto that view again.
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
import com.obtaria.gonghaotong.model.AcceptOrderListData;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class AcceptOrderListAdapter extends BaseAdapter {

    private Context context;
    private List<AcceptOrderListData.AcceptOrderPersonList> acceptOrderPersonLists;
    private final BitmapUtils bitmapUtils;
    /**
     * Position-to-row cache that only grows, holding one view per position ever shown. Because it
     * is keyed by index, a position gets back the same view even after the list changes.
     */
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();

    public AcceptOrderListAdapter(Context context, List<AcceptOrderListData.AcceptOrderPersonList> acceptOrderPersonLists) {
        this.context = context;
        this.acceptOrderPersonLists = acceptOrderPersonLists;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return acceptOrderPersonLists.size();
    }

    @Override
    public AcceptOrderListData.AcceptOrderPersonList getItem(int position) {
        return acceptOrderPersonLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        //判断是否有缓存，如果没有就new一个缓存了以后再添加
        if (lmap.get(position) == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.item_list_choose_accept_order, null);
            viewHolder.civPlatformIcon = (CircleImageView) view.findViewById(R.id.civ_platform_icon);
            viewHolder.tvZbname = (TextView) view.findViewById(R.id.tv_zbname);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tv_user_name);
            viewHolder.tvFansCount = (TextView) view.findViewById(R.id.tv_fans_count);
            viewHolder.tvIndustry = (TextView) view.findViewById(R.id.tv_industry);
            viewHolder.tvQunfaPosition = (TextView) view.findViewById(R.id.tv_qunfa_position);
            viewHolder.tvQunfaDate = (TextView) view.findViewById(R.id.tv_qunfa_date);
            viewHolder.tv_bntid = (TextView) view.findViewById(R.id.tv_bntid);

            view.setTag(viewHolder);//给View添加一个格外的数据
            lmap.put(position, view);
        } else {
            view = lmap.get(position);//直接获取缓存中的item
            viewHolder = (ViewHolder) view.getTag();
        }
        // The data is bound on every call, cached view or not, so an item's changed fields reach
        // its row.
        AcceptOrderListData.AcceptOrderPersonList item = getItem(position);
        bitmapUtils.display(viewHolder.civPlatformIcon, GlobalConstants.PIC_URL + item.getIcon_pic());
        viewHolder.tvZbname.setText(item.getZbname());
        viewHolder.tvUserName.setText(item.getReal_name());
        // Appending an empty string turns fansnum into text.
        viewHolder.tvFansCount.setText(item.getFansnum() + "");
        // Rewrites the item's own sposition in place from code to label. For example, "1" becomes
        // "头条" on the first binding; later bindings then match no case and keep the label. Other
        // codes show as they are, and a null sposition makes the switch throw.
        switch (item.getSposition()) {
            case "1":
                item.setSposition("头条");
                break;
            case "2":
                item.setSposition("第二条");
                break;
            case "3":
                item.setSposition("第3~8条");
                break;
        }
        viewHolder.tv_bntid.setText("平台ID：" + item.getBntid());
        viewHolder.tvQunfaPosition.setText("群发位置：" + item.getSposition());
        viewHolder.tvQunfaDate.setText("群发日期：" + item.getTgdate());
        return view;
    }

    class ViewHolder {
        CircleImageView civPlatformIcon;
        TextView tvZbname;
        TextView tvUserName;
        TextView tvFansCount;
        TextView tvIndustry;
        TextView tvQunfaPosition;
        TextView tvQunfaDate;
        TextView tv_bntid;
    }

}
