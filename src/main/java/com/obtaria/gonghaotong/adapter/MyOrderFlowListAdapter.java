/*
 * Binds a list of orders the user accepted, one row per MyOrderFlowList entry. getView reuses rows
 * through a ViewHolder and fills in name, time, title, picture and price. It turns acorder_status
 * into a progress label and shows zbname as one tag in a random one of seven slots. The row's two
 * areas open a private chat with the order's user_name or open the order status screen.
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

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.OrderStatusActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.MyOrderFlowListData;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MyOrderFlowListAdapter extends BaseAdapter {
    private final BitmapUtils bitmapUtils;
    private final Random random;
    private Context context;
    /**
     * The caller's list, which getCount and getItem read directly.
     */
    private List<MyOrderFlowListData.MyOrderFlowList> myOrderFlowLists;
    private HttpUtils httpUtils;
    private List<PlatformListData.PlatformList> platformLists;
    private ArrayList<String> platformNames;
    private Intent intent;
    private PlatformListData platformListData;
    private int retcode;
    private JSONObject jsonObject;


    public MyOrderFlowListAdapter(Context context, List<MyOrderFlowListData.MyOrderFlowList> myOrderFlowLists) {
        this.context = context;
        this.myOrderFlowLists = myOrderFlowLists;
        this.bitmapUtils = new BitmapUtils(context);
        random = new Random();
    }

    @Override
    public int getCount() {
        return myOrderFlowLists.size();
    }

    @Override
    public MyOrderFlowListData.MyOrderFlowList getItem(int position) {
        return myOrderFlowLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row inflates the same layout as MyOrderADListAdapter and looks up each view
        // once. The holder is kept as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_my_order_ad_flow, null);
            holder.tvOrderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.textViews[0] = (TextView) convertView.findViewById(R.id.tv_0);
            holder.textViews[1] = (TextView) convertView.findViewById(R.id.tv_1);
            holder.textViews[2] = (TextView) convertView.findViewById(R.id.tv_2);
            holder.textViews[3] = (TextView) convertView.findViewById(R.id.tv_3);
            holder.textViews[4] = (TextView) convertView.findViewById(R.id.tv_4);
            holder.textViews[5] = (TextView) convertView.findViewById(R.id.tv_5);
            holder.textViews[6] = (TextView) convertView.findViewById(R.id.tv_6);
            holder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.ivArticlePic = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            holder.tvJieDanCount = (TextView) convertView.findViewById(R.id.tv_fans_add_count);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.llFansChat = (LinearLayout) convertView.findViewById(R.id.ll_fans_chat);
            holder.llOrderDetail = (LinearLayout) convertView.findViewById(R.id.ll_order_detail);
            convertView.setTag(holder);
        } else {
            // Hides the tag left by the previous bind, since this bind may show it in a different
            // random slot.
            holder = (ViewHolder) convertView.getTag();
            for (int i = 0; i < holder.textViews.length; i++) {
                holder.textViews[i].setVisibility(View.GONE);
            }
        }

        // Captured by both listeners, so each tap acts on the order bound here rather than looking
        // it up again by position.
        final MyOrderFlowListData.MyOrderFlowList flowOrderList = getItem(position);
        holder.tvOrderName.setText(flowOrderList.getReal_name());
        // add_time must be a string of decimal digits. A null or non-numeric value throws
        // NumberFormatException out of getView.
        holder.tvOrderTime.setText(UiUtils.formatUnixTime(Long.parseLong(flowOrderList.getAdd_time())));
        holder.tvArticleTitle.setText("" + flowOrderList.getTitle());
        bitmapUtils.display(holder.ivArticlePic, GlobalConstants.PIC_URL + flowOrderList.getOrder_pic());
        // Only "1" to "4" have labels. Other values show no text, and null throws
        // NullPointerException.
        switch (flowOrderList.getAcorder_status()) {
            case "1":
                holder.tvJieDanCount.setText("已抢单，对方正在筛选中...");
                break;
            case "2":
                holder.tvJieDanCount.setText("已接单，待推广");
                break;

            case "3":
                holder.tvJieDanCount.setText("已推广，待确认");
                break;

            case "4":
                holder.tvJieDanCount.setText("已确认，订单完成");
                break;

            default:
                // Clearing the text keeps a recycled row from showing the previous order's label.
                holder.tvJieDanCount.setText("");
                break;
        }
        holder.tvPrice.setText("￥" + flowOrderList.getOrder_amount());

        // nextInt(7) gives a slot from 0 to 6, so i % 7 equals i. Only this one slot becomes
        // visible.
        int i = random.nextInt(7);
        holder.textViews[i % 7].setVisibility(View.VISIBLE);
        holder.textViews[i % 7].setText(flowOrderList.getZbname());

        /**
         * 私信聊天
         */
        holder.llFansChat.setOnClickListener(new View.OnClickListener() {

            // Opens a chat only when getInstance returns an instance; otherwise the tap does
            // nothing. The target is the order's user_name and the title is the literal "title".
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(context, flowOrderList.getUser_name(), "title");
                }
            }
        });

        /**
         * 进入订单详情
         */
        holder.llOrderDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent goes in an adapter field that all rows share and is replaced on every
                // tap.
                intent = new Intent(context, OrderStatusActivity.class);
                intent.putExtra("order_id", flowOrderList.getOrder_id());
                intent.putExtra("order_status", flowOrderList.getAcorder_status());
                // This list passes attribute MY_ACCEPT_ORDER and the acorder_status value.
                // MyOrderADListAdapter passes MY_SEND_ORDER and order_status to the same screen.
                intent.putExtra("attribute", OrderStatusActivity.MY_ACCEPT_ORDER);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's views. getView fills the seven tag slots into textViews by index.
     */
    class ViewHolder {
        TextView tvOrderName;
        TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6;
        TextView tvOrderTime;
        TextView tvArticleTitle;
        ImageView ivArticlePic;

        TextView tvJieDanCount;
        TextView tvPrice;

        LinearLayout llFansChat, llOrderDetail;
        TextView[] textViews = {tv0, tv1, tv2, tv3, tv4, tv5, tv6};

    }
}
