/*
 * Shows a fans chat list behind a loading page. initView puts the loading page in the content
 * frame, starts a background load on a long-running pool, and inflates the list and its footer.
 * The runnable sends success or error to a Handler. The Handler cancels the task and calls
 * ShowViewDependData with that result and the inflated content. initSuccessViewData sets the list
 * adapter, adds the footer and registers row clicks.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ChatActivity;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.manager.ThreadManager;

/**
 * 项目名称:GongHaoTong
 * 类的描述：我的粉丝Pager
 */

public class MyFansPager extends BasePager implements AdapterView.OnItemClickListener {

    private ListView lvMfansChat;
    private View llFooter;
    private Button btTuiGuangPingTai;
    private View contentView;

    public MyFansPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("我的粉丝");
        ibSetting.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        // The load starts before contentView is inflated; contentView is only read when the
        // handler message is processed.
        longPool.execute(runnable);
        contentView = View.inflate(mActivity, R.layout.pager_myfans, null);
        lvMfansChat = (ListView) contentView.findViewById(R.id.lv_my_fans_chat);
        llFooter = View.inflate(mActivity, R.layout.fans_footer, null);
        btTuiGuangPingTai = (Button) llFooter.findViewById(R.id.bt_tuiguangpingtai);
        btTuiGuangPingTai.setOnClickListener(this);
    }

    @Override
    public Object paserJson(String json) {
        // The response text is returned as it is, with no parsing.
        return json;
    }

    private ThreadManager.ThreadPoolProxy longPool = ThreadManager.getInstance().createLongPool();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a pool thread; only a null result from load counts as failure.
            Object data = load(GlobalConstants.SERVER_URL);
            if (data != null) {
                flag = SUCCESS_PAGE;
            } else {
                flag = ERROR_PAGE;
            }
            // The outcome travels in message.obj as a boxed Integer, which handleMessage unboxes
            // for ShowViewDependData.
            Message message = new Message();
            message.obj = flag;
            mHandler.sendMessage(message);
        }
    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cancels the runnable on the pool once it has reported, then shows the view for the
            // result.
            longPool.cancel(runnable);
            ShowViewDependData((Integer) msg.obj, contentView);
        }
    };
    private int flag;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_tuiguangpingtai:
                // Moves the main activity to its home tab through the static RadioGroup.
                MainActivity.mRadioGroup.check(R.id.rb_home);
                break;
            case R.id.page_bt:
                // The retry button re-runs initView, which rebuilds the views and starts a new
                // load.
                initView();
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        lvMfansChat.setAdapter(new MyFansChatAdapter());
        // The null data object means the footer has no list item behind it.
        lvMfansChat.addFooterView(llFooter, null, false);
        lvMfansChat.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every list row carries its ViewHolder as its tag (set in getView); the footer, which has
        // none, is added as not selectable, so it is never reported here. The name shown in the
        // clicked row is passed to ChatActivity as the "name" extra.
        ViewHolder holder = (ViewHolder) view.getTag();
        String fansName = holder.tvFansName.getText().toString();
        Intent intent = new Intent(mActivity, ChatActivity.class);
        intent.putExtra("name", fansName);
        mActivity.startActivity(intent);
    }

    private class MyFansChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list always has 20 rows; getItem and getItemId just echo the position.
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then recycled; the holder stored as the tag saves
            // repeated findViewById calls and is what onItemClick reads back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_my_fans, null);
                holder.ivFansIcon = (ImageView) convertView.findViewById(R.id.civ_user_icon);
                holder.tvFansName = (TextView) convertView.findViewById(R.id.tv_chat_name);
                holder.tvFansContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
                holder.tvFanstime = (TextView) convertView.findViewById(R.id.tv_chat_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    /**
     * Holds the four child views of one inflated row.
     */
    class ViewHolder {
        private ImageView ivFansIcon;
        private TextView tvFansName;
        private TextView tvFansContent;
        private TextView tvFanstime;
    }
}
