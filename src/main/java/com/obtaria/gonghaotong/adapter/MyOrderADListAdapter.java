/*
 * Binds a list of orders the user placed, one row per MyOrderADList entry. getView reuses rows
 * through a ViewHolder and fills in name, time, title, picture and price. It maps order_status to
 * a progress label and shows the order's zbname as one tag in a random one of seven slots. Tapping
 * the detail area goes by status to either the payment screen or the order status screen.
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
import com.obtaria.gonghaotong.activity.PaymentOrderActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.MyOrderADListData;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class MyOrderADListAdapter extends BaseAdapter {
    private final BitmapUtils bitmapUtils;
    private final Random random;
    private Context context;
    /**
     * The caller's list, which getCount and getItem read directly.
     */
    private List<MyOrderADListData.MyOrderADList> myOrderADLists;
    private HttpUtils httpUtils;
    private List<PlatformListData.PlatformList> platformLists;
    private ArrayList<String> platformNames;
    private Intent intent;
    private PlatformListData platformListData;
    private int retcode;
    private JSONObject jsonObject;
    private String totalPrice;
    private String order_sn;

    public MyOrderADListAdapter(Context context, List<MyOrderADListData.MyOrderADList> myOrderADLists) {
        this.context = context;
        this.myOrderADLists = myOrderADLists;
        this.bitmapUtils = new BitmapUtils(context);
        random = new Random();
    }

    @Override
    public int getCount() {
        return myOrderADLists.size();
    }

    @Override
    public MyOrderADListData.MyOrderADList getItem(int position) {
        return myOrderADLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row inflates the shared order layout and looks up each view once. The holder is
        // kept as the view's tag for reuse.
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
            // Each bind shows one tag in a new random slot. A reused row would keep its old tag
            // visible as well, so all seven slots are hidden first.
            holder = (ViewHolder) convertView.getTag();
            for (int i = 0; i < holder.textViews.length; i++) {
                holder.textViews[i].setVisibility(View.GONE);
            }
        }

        final MyOrderADListData.MyOrderADList myOrderADList = getItem(position);
        holder.tvOrderName.setText(myOrderADList.getReal_name());
        // add_time must be a string of decimal digits. A null or non-numeric value throws
        // NumberFormatException out of getView.
        holder.tvOrderTime.setText(UiUtils.formatUnixTime(Long.parseLong(myOrderADList.getAdd_time())));
        holder.tvArticleTitle.setText("" + myOrderADList.getTitle());
        bitmapUtils.display(holder.ivArticlePic, GlobalConstants.PIC_URL + myOrderADList.getOrder_pic());
        // Only "0" to "4" set a label. Any other value leaves the text from the row's last bind,
        // and a null status throws NullPointerException.
        switch (myOrderADList.getOrder_status()) {
            case "0":
                holder.tvJieDanCount.setText("订单未支付");
                break;
            case "1":
                holder.tvJieDanCount.setText("已发布，正在等待对方抢单...");
                break;
            case "2":
                holder.tvJieDanCount.setText("选择接单人成功，等待推广");
                break;
            case "3":
                holder.tvJieDanCount.setText("对方已完成推广，请确认");
                break;
            case "4":
                holder.tvJieDanCount.setText("已确认，订单完成");
                break;
        }
        holder.tvPrice.setText("￥" + myOrderADList.getOrder_amount());

        // nextInt(7) picks a slot from 0 to 6 for the platform name. The slot can change each time
        // the row is rebound.
        int i = random.nextInt(7);
        holder.textViews[i % 7].setVisibility(View.VISIBLE);
        holder.textViews[i % 7].setText(myOrderADList.getZbname());

        /**
         * 进入订单详情
         */
        holder.llOrderDetail.setOnClickListener(new View.OnClickListener() {

            // A new listener is set on every bind and reads the captured myOrderADList, so a tap
            // always acts on the order the row currently shows.
            @Override
            public void onClick(View v) {
                // An unpaid order (status "0") opens payment with order_sn and the amount as a
                // string. Every other status opens the status screen with attribute MY_SEND_ORDER.
                if(myOrderADList.getOrder_status().equals("0")) {
                    // Both values are read at tap time and kept in adapter fields that all rows
                    // share.
                    totalPrice = myOrderADList.getOrder_amount();
                    order_sn = myOrderADList.getOrder_sn();
                    intent = new Intent(context, PaymentOrderActivity.class);
                    intent.putExtra("order_sn", order_sn);
                    intent.putExtra("totalPrice", totalPrice);
                    context.startActivity(intent);

                } else {
                    intent = new Intent(context, OrderStatusActivity.class);
                    intent.putExtra("order_id", myOrderADList.getOrder_id());
                    // The raw status string goes along, the same value the switch above turns into
                    // a label.
                    intent.putExtra("order_status", myOrderADList.getOrder_status());
                    intent.putExtra("attribute", OrderStatusActivity.MY_SEND_ORDER);
                    context.startActivity(intent);
                }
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
