/*
 * Shows a public-account centre page inside the base pager's frame. initView swaps in the inflated
 * layout, starts a background load on a long-lived pool, and looks up the list entry view. The
 * worker sends its success or failure flag to mHandler. The handler toasts on failure, but in both
 * cases calls initSuccessViewData, which makes the list entry open ModifyActivity.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ModifyActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.manager.ThreadManager;
import com.obtaria.gonghaotong.tools.UiUtils;

public class PublicCenterPager extends BasePager{

    private View contentView;
    private int flag;
    private TextView tvPublicList;

    public PublicCenterPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        tvTitle.setText("公众号中心");
        ibSetting.setVisibility(View.GONE);

        // Clearing the frame first means a repeated initView replaces the layout instead of
        // stacking a second copy.
        mFlContent.removeAllViews();

        contentView = View.inflate(mActivity,R.layout.pager_public_center,null);
        mFlContent.addView(contentView);


        //子线程获取数据
        longPool.execute(runnable);

        
        // handleMessage runs on the looper thread that built mHandler; when that is the thread
        // running initView, the message cannot be handled before this assignment, so
        // initSuccessViewData finds tvPublicList set.
        tvPublicList = (TextView) contentView.findViewById(R.id.tv_public_list);

    }

    /**
     * Runs on longPool. flag becomes SUCCESS_PAGE when load returns non-null, otherwise ERROR_PAGE,
     * and is passed to mHandler in message.obj.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //获取服务器数据
            Object data = load(GlobalConstants.SERVER_URL);
            //数据存在，让flag为2
            if (data != null) {
                flag = SUCCESS_PAGE;
            }else{
                flag = ERROR_PAGE;
            }
            //获取信息并传递给主线程
            Message message = new Message();
            // The flag is copied into the message so the main thread gets this run's result rather
            // than rereading the shared field later.
            message.obj = flag;
            mHandler.sendMessage(message);
        }
    };

    private ThreadManager.ThreadPoolProxy longPool =  ThreadManager.getInstance().createLongPool();
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            longPool.cancel(runnable);
            //判断数据正常与否
            if (msg.obj.equals(ERROR_PAGE)) {
                UiUtils.showToast("获取数据失败");
                //刷新UI
                initSuccessViewData();
            }else{
                //刷新UI
                initSuccessViewData();
            }
        }
    };

    @Override
    public Object paserJson(String json) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_public_list:
                Intent intent = new Intent(mActivity,ModifyActivity.class);
                // ModifyActivity receives the "flag" extra; this pager always sends 4.
                intent.putExtra("flag",4);
                mActivity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initSuccessViewData() {
        //设置正在公众号列表监听
        tvPublicList.setOnClickListener(this);

    }
}
