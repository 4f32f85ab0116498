/*
 * Binds a list of promotion orders, one row per FlowMoreList entry, for the single platform type
 * given to the constructor. getView inflates or reuses a row and caches its views in a ViewHolder.
 * It fills in name, time, title, picture, taker count and price, then shows platform tags in a row
 * of seven slots, starting at a random index. Types 1 and 2 set a fixed label right away. Type 3
 * calls getTypeName, which posts the publisher id, and parseJson later fills up to three tags from
 * the reply. The row's two areas open a private chat with the publisher or the order detail
 * screen.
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
import com.obtaria.gonghaotong.model.FlowHostMoreData;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class FlowHostMoreListAdapter extends BaseAdapter {
    private final BitmapUtils bitmapUtils;
    /**
     * Shared by all rows. Each bind draws a new start slot, so a row that scrolls back into view
     * can show its tag in a different slot.
     */
    private final Random random;
    private Context context;
    /**
     * The caller's list, which getCount and getItem read directly.
     */
    private List<FlowHostMoreData.FlowMoreList> flowOrderLists;
    private HttpUtils httpUtils;
    /**
     * Scratch results of the latest parseJson call. Every row shares them and each reply
     * overwrites them.
     */
    private List<PlatformListData.PlatformList> platformLists;
    private ArrayList<String> platformNames;
    /**
     * Chooses how tags are filled: 1 and 2 give a fixed label, 3 asks the server, and any other
     * value adds no tag.
     */
    private int typeid;
    private Intent intent;
    private PlatformListData platformListData;
    /**
     * The parsed reply and its retcode. Every callback writes these same two fields.
     */
    private int retcode;
    private JSONObject jsonObject;

    public FlowHostMoreListAdapter(Context context, List<FlowHostMoreData.FlowMoreList> flowOrderLists, int typeid) {
        this.context = context;
        this.flowOrderLists = flowOrderLists;
        this.typeid = typeid;
        this.bitmapUtils = new BitmapUtils(context);
        random = new Random();
    }

    @Override
    public int getCount() {
        return flowOrderLists.size();
    }

    @Override
    public FlowHostMoreData.FlowMoreList getItem(int position) {
        return flowOrderLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row inflates the layout and looks up each view once. Storing the holder as the
        // tag lets later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_flowhost, null);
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
            // A reused row may still show tags from the order it showed before, so all seven slots
            // are hidden before new ones are set.
            holder = (ViewHolder) convertView.getTag();
            for (int i = 0; i < holder.textViews.length; i++) {
                holder.textViews[i].setVisibility(View.GONE);
            }
        }

        final FlowHostMoreData.FlowMoreList flowOrderList = getItem(position);
        holder.tvOrderName.setText(flowOrderList.getReal_name());
        // add_time must be a string of decimal digits. A null or non-numeric value throws
        // NumberFormatException out of getView.
        holder.tvOrderTime.setText(UiUtils.formatUnixTime(Long.parseLong(flowOrderList.getAdd_time())));
        holder.tvArticleTitle.setText("" + flowOrderList.getTitle());
        bitmapUtils.display(holder.ivArticlePic, GlobalConstants.PIC_URL + flowOrderList.getOrder_pic());
        holder.tvJieDanCount.setText(flowOrderList.getNum() + "人已接单");
        holder.tvPrice.setText("￥" + flowOrderList.getOrder_amount());

        // nextInt(7) gives 0 to 6, so i % 7 equals i here. parseJson needs the modulo once it
        // steps past slot 6.
        int i = random.nextInt(7);
        switch (typeid) {
            case 1:
                holder.textViews[i % 7].setText("微信公众号");
                holder.textViews[i % 7].setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.textViews[i % 7].setText("新浪微博");
                holder.textViews[i % 7].setVisibility(View.VISIBLE);
                break;
            case 3:
                // The request is asynchronous, so tags appear only after the reply arrives. Until
                // then the row shows no tag, and a reply that comes after the row was bound to
                // another publisher's order is dropped.
                getTypeName(holder, i, flowOrderList.getFdid());
                break;
        }

        /**
         * 私信聊天
         */
        holder.llFansChat.setOnClickListener(new View.OnClickListener() {

            // Opens a chat only when getInstance returns an instance; otherwise the tap does
            // nothing. The chat target is the publisher's user_name and the title is the literal
            // "title".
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
                // The order is looked up by position when tapped, not taken from flowOrderList, so
                // it reflects the list as it is at that moment.
                intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("order_id", flowOrderLists.get(position).getOrder_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Posts fdid as "uid". Tags are filled only on success with retcode 2000 while the holder still
     * waits for this fdid. The empty onFailure and the catch below both leave the slots as they are.
     */
    private void getTypeName(final ViewHolder holder, final int i, final String fdid) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", fdid);
        // Setting fdid before the send records what this holder waits for. A later bind of the
        // same recycled row overwrites it, and the earlier reply then fails the check in
        // onSuccess.
        holder.fdid = fdid;
        httpUtils = new HttpUtils();
        // The callback captures this holder and slot, not the position. A reply therefore writes
        // to whatever row the holder serves when it arrives, guarded only by the fdid match.
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_BIND_PLATFORM_URL, params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {

                    TLog.log("json+++++++++", responseInfo.result);
                    jsonObject = new JSONObject(responseInfo.result);

                    // A body that is not JSON, or that has no integer retcode, throws here and
                    // lands in the catch with the row unchanged.
                    retcode = jsonObject.getInt("retcode");
                    if (retcode == 2000 && fdid.equals(holder.fdid)) {
                        // parseJson runs inside this try, so its exceptions are caught here too.
                        parseJson(holder, i, responseInfo.result);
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

    /**
     * Keeps only entries whose typeid is "3" and whose state is "1", in reply order, and shows
     * their zbname values. Example: four such entries with i = 5 fill slots 5, 6 and 0 with the
     * first three names and hide the other four slots.
     */
    private void parseJson(ViewHolder holder, int i, String result) {
        Gson gson = new Gson();
        // The whole reply is parsed again into PlatformListData. A null data list throws at size()
        // before any slot changes.
        platformListData = gson.fromJson(result, PlatformListData.class);
        platformLists = platformListData.getData();
        platformNames = new ArrayList<String>();
        for (int j = 0; j < platformLists.size(); j++) {
            if (platformLists.get(j).getTypeid().equals("3") && platformLists.get(j).getState().equals("1")) {
                platformNames.add(platformLists.get(j).getZbname());
            }
        }
        if (platformNames != null) {
            int length = 0;
            // length is the smaller of the name count and 3. With no matching entries it is 0 and
            // every slot ends hidden.
            if (platformNames.size() <= 3) {
                length = platformNames.size();
            } else {
                length = 3;
            }
            // Clears tags left by getView or by an earlier reply for the same fdid before this
            // reply's names are placed.
            for (int k = 0; k < holder.textViews.length; k++) {
                holder.textViews[k].setVisibility(View.GONE);
            }
            // show up to three names in consecutive slots, starting at the random slot
            for (int j = 0; j < length; j++) {
                holder.textViews[i % 7].setVisibility(View.VISIBLE);
                // Visibility and text go to the same slot, because the post-increment advances
                // only after setText. The % 7 wraps past slot 6.
                holder.textViews[i++ % 7].setText(platformNames.get(j));
            }
        }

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
        /** The publisher whose accounts the row last asked for. */
        String fdid;

    }
}
