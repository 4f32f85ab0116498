/*
 * Shows the 我 tab: the signed-in user's name and balance, plus entries for orders, conversations,
 * platform binding, personal info and identity. initView reads the stored identity, binds clicks
 * and calls loadData, which runs a pool task that fetches user info for the stored uid, sets flag
 * and signals mHandler so the base pager shows the content or error page; initSuccessViewData then
 * fills the views and registers the user with RongIM. The identity is switched through a bottom
 * dialog whose choice is posted to the server, and only a retcode of 2000 updates the label, saves
 * the identity and rebuilds the pager at index 2 of MainActivity.mPagerList.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.MainActivity;
import com.obtaria.gonghaotong.activity.PersonalInformationActivity;
import com.obtaria.gonghaotong.activity.PublicActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.UserInfoData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

/**
 * 我
 */
public class MePager extends BasePager implements View.OnClickListener {
    private TextView tvUserName, tvAccount, tvMyOrder, tvMessageList, tvBindingPlatform, mTvIdentity;
    private UserInfoData.UserInfo userInfo;// 用户个人信息的实体类
    private String real_name, money, identityStr, mobile;// 真实姓名、余额、身份、手机号
    private AlertDialog alertDialog;// 自定义dialog
    Runnable getUserInfoRunnable;
    private RequestParams params;
    private HttpUtils httpUtils;
    private int identityType;//为了切换上传服务器的参数
    private int flag = ERROR_PAGE;// 控制页面是否展示
    /**
     * Static, so it is shared by every instance and holds the view found by the most recently
     * constructed MePager.
     */
    public static TextView tvMessageTips;// 消息小红点
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ShowViewDependData(flag, contentView);

        }
    };
    private LinearLayout mLlPersonal;// 个人信息条目
    private LinearLayout mLlMyId;// 我的身份
    private SharedPreferences sharedPreferences;
    /**
     * Inflated while field initializers run, before the constructor body, so the constructor can
     * already look up tvMessageTips; the same view is reused on every initView.
     */
    private View contentView = View.inflate(mActivity, R.layout.pager_me, null);

    public MePager(Activity activity) {
        super(activity);
        tvMessageTips = (TextView) contentView.findViewById(R.id.tv_message_tips);// 初始化小红点
    }

    @Override
    public void initView() {
        tvTitle.setText("我");
        mFlContent.removeAllViews();
        mFlContent.addView(loadingPage);
        // Kept in a field because saveIdentityInSp later writes the new identity through this same
        // preferences object.
        sharedPreferences = mActivity.getSharedPreferences("spdata", mActivity.MODE_PRIVATE);
        identityStr = sharedPreferences.getString("identity", "广告主");
        tvUserName = (TextView) contentView.findViewById(R.id.tv_user_name);
        tvAccount = (TextView) contentView.findViewById(R.id.tv_account);
        tvMyOrder = (TextView) contentView.findViewById(R.id.tv_my_order);
        tvMyOrder.setOnClickListener(this);
        tvMessageList = (TextView) contentView.findViewById(R.id.tv_message_list);
        tvMessageList.setOnClickListener(this);
        tvBindingPlatform = (TextView) contentView.findViewById(R.id.tv_binding_platform);
        tvBindingPlatform.setOnClickListener(this);
        mLlPersonal = (LinearLayout) contentView.findViewById(R.id.ll_personal);
        mLlPersonal.setOnClickListener(this);
        mLlMyId = (LinearLayout) contentView.findViewById(R.id.ll_my_id);
        mLlMyId.setOnClickListener(this);
        mTvIdentity = (TextView) contentView.findViewById(R.id.tv_identity);
        mTvIdentity.setText(identityStr);
        loadData();
    }

    @Override
    public void loadData() {
        // A new runnable is built on each call, so the lock below is on that fresh object.
        getUserInfoRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (getUserInfoRunnable) {
                    String json = loadServer(GlobalConstants.GET_USER_INFO_URL);
                    // A null response leaves userInfo null, which drops flag to ERROR_PAGE below.
                    if (json != null) {
                        userInfo = (UserInfoData.UserInfo) paserJson(json);
                    } else userInfo = null;
                    if (userInfo != null) {
                        flag = SUCCESS_PAGE;// 请求成功展示数据页
                    } else flag = ERROR_PAGE;
                    mHandler.sendEmptyMessage(0);
                }

            }
        };
        // 由线程池加载数据
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            longPool.execute(getUserInfoRunnable);
        }
    }

    // 向服务器提交的参数的key值
    @Override
    public String[] getKey() {
        {
            // Single key, paired by position with the uid value from getParams.
            return new String[]{"uid"};
        }
    }

    // 接口地址的参数
    @Override
    public String[] getParams() {
        // Sends an empty uid when none has been stored.
        return new String[]{PrefUtils.getString(mActivity, "uid", "")};
    }

    // 解析json
    @Override
    public Object paserJson(String json) {
        Gson gson = new Gson();
        UserInfoData userInfoData = gson.fromJson(json, UserInfoData.class);
        // Returns only the user record inside the response, which the runnable casts to
        // UserInfoData.UserInfo.
        return userInfoData.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal:
                Intent intent = new Intent(mActivity, PersonalInformationActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.tv_adhost:
                // identityStr changes before the server answers, while the label and stored
                // identity change only on success; type 1 is 广告主 and 2 is 流量主, the same values
                // LivePager sends as status.
                identityStr = "广告主";
                identityType = 1;
                switchIdentity();
                break;
            case R.id.tv_datahost:
                identityStr = "流量主";
                identityType = 2;
                switchIdentity();
                break;
            case R.id.bt_cancel:
                // The dialog's cancel button is handled here because doAlertDialogClickEvent
                // routes its clicks to this listener.
                alertDialog.cancel();
                break;
            case R.id.page_bt:
                initView();
                break;
            case R.id.tv_my_order:
                Intent myOrderIntent = new Intent(mActivity, PublicActivity.class);
                myOrderIntent.putExtra("flag", PublicActivity.MY_ORDER_PAGE);// 通过不同的flag在publicactivity判断并选择对应的页面
                mActivity.startActivity(myOrderIntent);
                break;
            case R.id.tv_message_list:
                // 获取会话列表
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startConversationList(mActivity);
                break;
            case R.id.tv_binding_platform:
                Intent bindPlatformIntent = new Intent(mActivity, PublicActivity.class);
                bindPlatformIntent.putExtra("flag", PublicActivity.BIND_PLATFORM_PAGE);
                mActivity.startActivity(bindPlatformIntent);
                break;
            case R.id.ll_my_id:
                // 使用底部弹出式Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme);
                alertDialog = builder.create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                // Set after show(), and doAlertDialogClickEvent must follow this call since it
                // looks up the buttons inside this layout.
                window.setContentView(R.layout.alert_dialog);
                doAlertDialogClickEvent(window);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                        .WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Darkens the screen behind the dialog to 70 percent; FLAG_DIM_BEHIND below turns
                // the dimming on.
                lp.dimAmount = 0.7f;
                window.setAttributes(lp);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
        }
    }


    private void switchIdentity() {
        // Posts the stored uid and the chosen type as form fields; a new HttpUtils is created for
        // each switch.
        params = new RequestParams();
        params.addBodyParameter("uid", PrefUtils.getString(mActivity, "uid", ""));
        params.addBodyParameter("type", identityType + "");
        httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.CHANGE_USER_IDENTITY_URL, params, new
                RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jo;
                        try {
                            jo = new JSONObject(responseInfo.result);
                            // Only retcode 2000 counts as success; any other code, or a body that
                            // is not JSON, shows the failure toast instead.
                            if (jo.getInt("retcode") == 2000) {
                                UiUtils.showToast("身份切换成功");
                                mTvIdentity.setText(identityStr);
                                // Every outcome, success, rejection, parse error or network
                                // failure, closes the dialog.
                                alertDialog.cancel();
                                saveIdentityInSp();
                            } else {
                                UiUtils.showToast("身份切换失败");
                                alertDialog.cancel();
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("身份切换失败");
                            alertDialog.cancel();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UiUtils.showToast("身份切换失败");
                        alertDialog.cancel();
                    }
                });
    }

    @Override
    protected void initSuccessViewData() {
        if (userInfo != null) {
            real_name = userInfo.getReal_name();
            mobile = userInfo.getMobile();
            money = userInfo.getMoney();
            tvUserName.setText(real_name);
            tvAccount.setText("账户余额：￥" + money);
            // username is written to preferences and read straight back for RongIM, so it matches
            // real_name from this response.
            PrefUtils.setString(mActivity, "username", real_name);
            /** 设置融云目前用户信息 */
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(PrefUtils.getString(mActivity,
                    "userid", ""),
                    PrefUtils.getString(mActivity, "username", ""), null));
            // Caches the user under the stored userid key, which is separate from the uid key used
            // for requests.
            RongContext.getInstance().getUserInfoCache().put(PrefUtils.getString(mActivity,
                    "userid", ""), new UserInfo(PrefUtils.getString(mActivity, "userid", ""),
                    real_name, null));
        }
    }

    /* 切换身份dialog选中的事件*/
    private void doAlertDialogClickEvent(Window window) {
        // 广告主
        TextView tvAdHost = (TextView) window.findViewById(R.id.tv_adhost);
        tvAdHost.setOnClickListener(this);
        // 流量主
        TextView tvDataHost = (TextView) window.findViewById(R.id.tv_datahost);
        tvDataHost.setOnClickListener(this);
        // 取消修改
        Button btCancel = (Button) window.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(this);
    }

    private void saveIdentityInSp() {
        // commit() writes synchronously, so the new identity is stored before the pager at index 2
        // is rebuilt and reloads its data.
        sharedPreferences.edit().putString("identity", identityStr).commit();
        // 刷新第三个页面
        MainActivity.mPagerList.get(2).initView();
    }
}
