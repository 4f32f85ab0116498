/*
 * Binds a list of "more" ad orders to the same item_list_adhost rows, with one holder per inflated
 * row kept in its tag. getView sets the order's name, time, title, picture, counts and price. It
 * then shows platform tags in seven slots from a random start: a fixed label for typeid 1 or 2,
 * or, for typeid 3, names fetched by getTypeName and placed by parseJson when the reply arrives.
 * The fdid recorded in the holder makes a recycled row ignore replies for a publisher it no longer
 * shows. Taps open a chat with the order's user, or a toast plus OrderStatusActivity.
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
import com.obtaria.gonghaotong.activity.OrderStatusActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.ADHostMoreData;
import com.obtaria.gonghaotong.model.PlatformListData;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ADHostMoreListAdapter extends BaseAdapter {

    private Context context;
    private List<ADHostMoreData.ADMoreList> adMoreLists;
    private final BitmapUtils bitmapUtils;
    private Random random;
    /**
     * Selects the tag branch: 1 and 2 show one fixed label, 3 fetches names, and other values show
     * no tag.
     */
    private int typeid;
    /**
     * Shared scratch fields, overwritten on every request (httpUtils), every reply (jsonObject,
     * retcode) and every parseJson (platform fields), so only the latest values survive.
     */
    private HttpUtils httpUtils;
    private JSONObject jsonObject;
    private int retcode;
    private PlatformListData platformListData;
    private List<PlatformListData.PlatformList> platformLists;
    private List<String> platformNames;
    private Intent intent;

    public ADHostMoreListAdapter(Context context, List<ADHostMoreData.ADMoreList> adMoreLists, int typeid) {
        this.context = context;
        // Stored by reference without copying; the counts, getItem and the detail tap read the
        // caller's current list.
        this.adMoreLists = adMoreLists;
        this.typeid = typeid;
        bitmapUtils = new BitmapUtils(context);
        random = new Random();
    }

    @Override
    public int getCount() {
        return adMoreLists.size();
    }

    @Override
    public ADHostMoreData.ADMoreList getItem(int position) {
        return adMoreLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow slots, not orders.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a tagged holder. A recycled row reuses
        // the holder and first hides every tag slot, so no label from the previous order remains.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_list_adhost, null);
            viewHolder.tvOrderName = (TextView) convertView.findViewById(R.id.tv_order_name);
            // Each tag view is written into the holder's array by index, which is the only way the
            // hide loops and parseJson reach them.
            viewHolder.textViews[0] = (TextView) convertView.findViewById(R.id.tv_0);
            viewHolder.textViews[1] = (TextView) convertView.findViewById(R.id.tv_1);
            viewHolder.textViews[2] = (TextView) convertView.findViewById(R.id.tv_2);
            viewHolder.textViews[3] = (TextView) convertView.findViewById(R.id.tv_3);
            viewHolder.textViews[4] = (TextView) convertView.findViewById(R.id.tv_4);
            viewHolder.textViews[5] = (TextView) convertView.findViewById(R.id.tv_5);
            viewHolder.textViews[6] = (TextView) convertView.findViewById(R.id.tv_6);
            viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
            viewHolder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            viewHolder.ivArticlePic = (ImageView) convertView.findViewById(R.id.iv_article_pic);
            viewHolder.tvArticleClickCount = (TextView) convertView.findViewById(R.id.tv_article_click_count);
            viewHolder.tvFansAddCount = (TextView) convertView.findViewById(R.id.tv_fans_add_count);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.llFansChat = (LinearLayout) convertView.findViewById(R.id.ll_fans_chat);
            viewHolder.llOrderDetail = (LinearLayout) convertView.findViewById(R.id.ll_order_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            for (int i = 0; i < viewHolder.textViews.length; i++) {
                viewHolder.textViews[i].setVisibility(View.GONE);
            }
        }

        final ADHostMoreData.ADMoreList item = getItem(position);
        viewHolder.tvOrderName.setText(item.getReal_name());
        // Long.parseLong needs add_time to be decimal digits; null or other text throws out of
        // getView.
        viewHolder.tvOrderTime.setText(UiUtils.formatUnixTime(Long.parseLong(item.getAdd_time())));
        viewHolder.tvArticleTitle.setText(item.getTitle());
        bitmapUtils.display(viewHolder.ivArticlePic, GlobalConstants.PIC_URL + item.getOrder_pic());

        // Null hint or wcnum displays "0"; concatenating hint with an empty string makes it text.
        viewHolder.tvArticleClickCount.setText(item.getHint() == null ? "0" : item.getHint() + "");
        viewHolder.tvFansAddCount.setText(item.getWcnum() == null ? "0" : item.getWcnum());
        viewHolder.tvPrice.setText("￥" + item.getOrder_amount());

        // pos is 0 to 6, so pos % 7 is pos itself. It matters only for typeid 3, where parseJson
        // wraps later names past slot 6 back to 0.
        int pos = random.nextInt(7);
        switch (typeid) {
            case 1:
                viewHolder.textViews[pos % 7].setText("微信公众号");
                viewHolder.textViews[pos % 7].setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.textViews[pos % 7].setText("新浪微博");
                viewHolder.textViews[pos % 7].setVisibility(View.VISIBLE);
                break;
            case 3:
                // Type 3 tags appear only after the request returns, into the holder captured
                // here unless it has been bound to another publisher's order by then.
                getTypeName(viewHolder, pos, item.getFdid());
                break;
        }

        // Bound to the item captured now, so the chat targets that order's user_name; it is
        // skipped if RongIM.getInstance() is null.
        viewHolder.llFansChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(context, item.getUser_name(), "title");
            }
        });
        // Shows the position in a toast, then reads adMoreLists by position at tap time, so the
        // order_id is whatever order sits at that index when tapped.
        viewHolder.llOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showToast(position + "详情");
                intent = new Intent(context, OrderStatusActivity.class);
                intent.putExtra("order_id", adMoreLists.get(position).getOrder_id());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Posts fdid as uid and fills the tags only on retcode 2000. Other codes, network failures,
     * parse errors and a reply for a publisher the row no longer shows leave the tags as getView
     * set them.
     */
    private void getTypeName(final ViewHolder viewHolder, final int pos, final String fdid) {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("uid", fdid);
        // Written before the request so that a later binding for another publisher replaces it and
        // the callback's check drops this reply.
        viewHolder.fdid = fdid;
        // A new HttpUtils is made per request, and the field holds only the last one.
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_BIND_PLATFORM_URL, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    TLog.log("json+++++++++", responseInfo.result);
                    jsonObject = new JSONObject(responseInfo.result);
                    retcode = jsonObject.getInt("retcode");

                    // A null fdid makes equals throw inside the try; the catch absorbs it and the
                    // row gets no fetched tags.
                    if (retcode == 2000 && fdid.equals(viewHolder.fdid)) {
                        parseJson(viewHolder, pos, responseInfo.result);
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
     * Places at most three tag names from a successful reply. Example: pos 6 with two matching
     * names X and Y shows X in slot 6 and Y in slot 0.
     */
    private void parseJson(ViewHolder viewHolder, int pos, String json) {
        Gson gson = new Gson();
        platformListData = gson.fromJson(json, PlatformListData.class);
        platformLists = platformListData.getData();

        platformNames = new ArrayList<>();
        // Collects, in reply order, the zbname of entries with typeid "3" and state "1"; a missing
        // typeid or state throws before any slot is touched, and the exception ends in onSuccess's
        // catch.
        for (int y = 0; y < platformLists.size(); y++) {
            if (platformLists.get(y).getTypeid().equals("3") && platformLists.get(y).getState().equals("1"))
                platformNames.add(platformLists.get(y).getZbname());
        }

        if (platformNames != null) {
            // At most three names are shown; none match gives zero and leaves every slot hidden.
            int num = platformNames.size() > 3 ? 3 : platformNames.size();
            // Hides all slots only after the names are collected, then shows the chosen ones, so
            // the reply alone decides the visible tags.
            for (int i = 0; i < viewHolder.textViews.length; i++) {
                viewHolder.textViews[i].setVisibility(View.GONE);
            }
            for (int i = 0; i < num; i++) {
                // pos steps once per name, modulo 7, so names take consecutive slots.
                viewHolder.textViews[pos % 7].setVisibility(View.VISIBLE);
                viewHolder.textViews[pos++ % 7].setText(platformNames.get(i));
            }
        }
    }

    /**
     * Holds one row's child views and is handed to getTypeName, so the late reply updates this
     * same row.
     */
    class ViewHolder {
        TextView tvOrderName;
        TextView tv0;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        TextView tv6;
        /**
         * Built from these fields while they are still null; getView stores each looked-up view
         * straight into the array.
         */
        TextView[] textViews = {tv0, tv1, tv2, tv3, tv4, tv5, tv6};
        TextView tvOrderTime;
        TextView tvArticleTitle;
        ImageView ivArticlePic;
        TextView tvArticleClickCount;
        TextView tvFansAddCount;
        TextView tvPrice;
        LinearLayout llFansChat;
        LinearLayout llOrderDetail;
        /** The publisher whose accounts the row last asked for. */
        String fdid;
    }

}
