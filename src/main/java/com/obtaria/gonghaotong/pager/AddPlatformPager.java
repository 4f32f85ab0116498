/*
 * Runs a screen for adding a channel entry: it fetches a list of channel types on a pool thread,
 * lets the user pick a type and then a detail in a two-list bottom dialog, and on submit uploads
 * the chosen pictures one at a time before posting the form. The pool runnables store their
 * results and set flag, then post to mHandler, which refreshes the page through
 * ShowViewDependData. paserJson, getKey and getParams each branch on the current URL, so the same
 * load call serves both requests. Dialog clicks fill typeid and fid, and the upload chain builds
 * bntpic before submitData sends everything.
 */
package com.obtaria.gonghaotong.pager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.activity.ChoseHousePicture;
import com.obtaria.gonghaotong.activity.ModifyActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.PlatFormData;
import com.obtaria.gonghaotong.model.PlatFormDetailData;
import com.obtaria.gonghaotong.tools.PhotoUploadTask;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields written by pool threads (platformLists, platformDetailLists, flag) are read on the
 * handler's thread after a message is posted.
 */
public class AddPlatformPager extends BasePager {
    private LinearLayout llChoosePlatform;
    private AlertDialog alertDialog;
    private ListView lvLeftList, lvRightList;
    /**
     * Starts as an empty list, so a dialog opened before the type list arrives shows no rows.
     * initSuccessViewData replaces it with a copy.
     */
    private List<PlatFormData.PlatformList> leftFaString = new ArrayList<PlatFormData.PlatformList>();
    private List<PlatFormDetailData.PlatformDetailList> RightString;
    private List<PlatFormDetailData.PlatformDetailList> platformDetailLists;
    private List<PlatFormData.PlatformList> platformLists;
    private EditText etBntId;
    private EditText etFansNum;
    /**
     * Public and static. This class only reads it, in isNull and submitData, and never assigns it.
     */
    public static String hyeid;
    /**
     * Set by a left-list click. getParams sends it for the detail request, and submitData posts
     * it.
     */
    private String typeid;
    /**
     * Set by a right-list click from the chosen detail's id, and posted by submitData.
     */
    private String fid;
    private LinearLayout mLeftView;
    private TextView tvPlatform;
    public ImageButton ibAddPic;
    private ImageButton ibAddPicDefault;
    public TextView tvPicCount;
    private LinearLayout mLlIndustry;
    public TextView mTvIndustry;
    /**
     * Comma-joined names returned by the upload replies. For example, after two successes
     * returning "a" and "b" it reads "a,b". The submit click resets it to null.
     */
    private String bntpic = null;
    /**
     * SUCCESS_PAGE when the last load returned data, ERROR_PAGE when it returned null. Read by ShowViewDependData.
     */
    private int flag;
    private View contentView;
    /**
     * Public list of picture file paths; uploadPic decodes them in order.
     */
    public List<String> mSelectedImage = new ArrayList<String>();
    private JSONObject jsonObject;
    /**
     * Sends an empty message with no obj, so the handler only refreshes the page and leaves the
     * right list alone.
     */
    Runnable getChoosePlatformRunable = new Runnable() {
        @Override
        public void run() {
            // The result is cast to a list, so paserJson must return PlatFormData's data while URL
            // is the type-list address.
            platformLists = (List<PlatFormData.PlatformList>) load(GlobalConstants.GET_PLATFORM_URL);
            if (platformLists != null) {
                flag = SUCCESS_PAGE;
            } else flag = ERROR_PAGE;
            longPool.cancel(getChoosePlatformRunable);//从消息队列中移除本线程
            mHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Started on every left-list click. It posts only on success, so a failed load leaves the
     * right list as it was. Synchronized, so the loads of quick clicks run one after another.
     */
    Runnable getPlatformDetailRunable = new Runnable() {
        @Override
        public synchronized void run() {
            // typeid is read while the request is built through getParams, so a later click can
            // change which type is fetched.
            platformDetailLists = (List<PlatFormDetailData.PlatformDetailList>) load(GlobalConstants.GET_PLATFORM_DETAIL_URL);
            if (platformDetailLists != null) {
                flag = SUCCESS_PAGE;
                Message message = new Message();
                // Tag checked by mHandler to decide whether to rebuild the right list.
                message.obj = "right";
                mHandler.sendMessage(message);
            } else flag = ERROR_PAGE;
            longPool.cancel(getPlatformDetailRunable);//从消息队列中移除本线程
        }
    };
    /**
     * Created with the no-argument constructor, so messages run on the thread that built the
     * pager. This lets views be touched after the pool threads post.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                if (msg.obj.toString() == "right") {
                    initPlatformRightList();
                }
            }
            // Runs for every message, using whatever flag the last finished runnable set.
            ShowViewDependData(flag, contentView);
        }
    };
    /**
     * Receives PhotoUploadTask results. Each success appends the returned name and starts the next
     * upload, so uploads form a chain. A non-2000 code or an unreadable reply ends the chain and
     * closes the loading dialog.
     */
    Handler mPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PhotoUploadTask.UPLOAD_FINISH) {
                String uploadResult = (String) msg.obj;
                try {
                    // Expects a reply object with an int retcode and a string data field. A
                    // missing key throws and lands in the catch below.
                    jsonObject = new JSONObject(uploadResult);
                    // 2000 is the only code treated as success here and in submitData.
                    if (jsonObject.getInt("retcode") == 2000) {
                        String picString = jsonObject.getString("data");
                        if (bntpic == null) {
                            bntpic = picString;
                        } else {
                            bntpic = bntpic + "," + picString;
                        }
                        // Starts the next picture, or calls submitData once every picture has been
                        // uploaded.
                        uploadPic();
                    } else {
                        UiUtils.showToast("上传图片失败。");
                        dismissDialog();
                    }
                } catch (Exception e) {
                    UiUtils.showToast("上传图片失败。");
                    dismissDialog();
                    e.printStackTrace();
                }
            }
        }
    };
    private AlertDialog loadingAlertDialog;
    private int picCount = 0;

    public AddPlatformPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        mTitleBar.setVisibility(View.GONE);
        mFlContent.removeAllViews();
        contentView = View.inflate(mActivity, R.layout.pager_add_platform, null);
        tvPlatform = (TextView) contentView.findViewById(R.id.tv_platform);
        etBntId = (EditText) contentView.findViewById(R.id.et_bnt_id);
        etFansNum = (EditText) contentView.findViewById(R.id.et_fans_num);
        llChoosePlatform = (LinearLayout) contentView.findViewById(R.id.ll_choose_platform);
        llChoosePlatform.setOnClickListener(this);
        mLlIndustry = (LinearLayout) contentView.findViewById(R.id.ll_industry);
        mLlIndustry.setOnClickListener(this);
        mTvIndustry = (TextView) contentView.findViewById(R.id.tv_industry);
        ibAddPic = (ImageButton) contentView.findViewById(R.id.ib_add_picture);
        ibAddPic.setOnClickListener(this);
        ibAddPicDefault = (ImageButton) contentView.findViewById(R.id.ib_add_picture_default);
        ibAddPicDefault.setOnClickListener(this);
        tvPicCount = (TextView) contentView.findViewById(R.id.tv_pic_count);
        Button btSubmit = (Button) contentView.findViewById(R.id.bt_submit);
        btSubmit.setOnClickListener(this);
        mFlContent.addView(contentView);
        loadData();
    }

    @Override
    public void loadData() {
        // Starts the type-list load only while the pool has an idle core thread. Otherwise nothing
        // is loaded and this method does not retry.
        if (longPool.getActiveCount() < longPool.getCorePoolSize()) {
            longPool.execute(getChoosePlatformRunable);
        }
    }

    @Override
    public Object paserJson(String json) {
        Gson gson = new Gson();
        Object data = null;
        if (URL == GlobalConstants.GET_PLATFORM_URL) {
            PlatFormData platFormData = gson.fromJson(json, PlatFormData.class);
            data = platFormData.getData();
        } else if (URL == GlobalConstants.GET_PLATFORM_DETAIL_URL) {
            PlatFormDetailData platFormDetailData = gson.fromJson(json, PlatFormDetailData.class);
            data = platFormDetailData.getData();
        }
        return data;
    }

    @Override
    public String[] getKey() {
        if (URL == GlobalConstants.GET_PLATFORM_DETAIL_URL) {
            return new String[]{"typeid"};
        } else return new String[]{""};
    }

    @Override
    protected String[] getParams() {
        if (URL == GlobalConstants.GET_PLATFORM_DETAIL_URL) {
            return new String[]{typeid};
        } else return new String[]{""};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds a fresh dialog on each click, so alertDialog always refers to the most
            // recently opened one.
            case R.id.ll_choose_platform:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AppTheme);
                alertDialog = builder.create();
                alertDialog.show();//这句话必须放在下面3行的前面
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_dialog_choose_platform);
                initDialogView(window);
                // Fills the left list from leftFaString, which stays empty until the channel list
                // has loaded.
                GetDialogData();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.7f;
                window.setAttributes(lp);
                // Dims the screen behind the bottom-aligned dialog at 0.7.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                break;
            case R.id.bt_submit:
                // isNull returns true when any required field is blank, which blocks the upload.
                if (!isNull()) {
                    if (mSelectedImage.size() != 0) {
                        // Resetting both values lets a second submit start the chain from the
                        // first picture with an empty name list.
                        bntpic = null;
                        picCount = 0;
                        showDialog();
                        uploadPic();
                    } else {
                        UiUtils.showToast("请至少选择一张图片。");
                    }
                } else {
                    UiUtils.showToast("输入框不能为空");
                }
                break;
            case R.id.ll_industry:
                // Opens ModifyActivity with extra flag=2 and request code 2. Any result is
                // received outside this class.
                Intent intent1 = new Intent(mActivity, ModifyActivity.class);
                intent1.putExtra("flag", 2);
                mActivity.startActivityForResult(intent1, 2);
                break;
            case R.id.ib_add_picture:
            case R.id.ib_add_picture_default:
                // Sets the picker's static chooseCount to 5 before launching it.
                ChoseHousePicture.chooseCount = 5;
                Intent intent = new Intent(mActivity, ChoseHousePicture.class);
                mActivity.startActivity(intent);
                break;
        }
    }

    /**
     * True when the platform label, the id field, the fans field or hyeid is blank. The Log call
     * prints the id field each time it runs.
     */
    private boolean isNull() {
        Log.e("etbntid", "" + etBntId.getText().toString());
        return tvPlatform.getText() == null || tvPlatform.getText().equals("") || etBntId.getText() == null || etBntId.getText().toString().equals("") || hyeid == null || hyeid.equals("") || etFansNum.getText().toString().equals("") || etFansNum.getText() == null;
    }

    /**
     * Index-driven chain. With two paths, picCount goes 0 then 1 as each upload starts, and the
     * third call sees 2 == size and submits. A file that fails to decode stops the chain, and the
     * pictures already sent are not submitted.
     */
    private void uploadPic() {
        if (picCount < mSelectedImage.size()) {
            Bitmap photo = BitmapFactory.decodeFile(mSelectedImage.get(picCount++));
            if (photo == null) {
                UiUtils.showToast("上传图片失败。");
                dismissDialog();
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes each picture in memory as JPEG at quality 75, so what is uploaded is not
            // the original file bytes.
            photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            ByteArrayInputStream is = new ByteArrayInputStream(stream.toByteArray());
            // The task reports back through mPicHandler, which decides whether the chain
            // continues.
            PhotoUploadTask uploadTask = new PhotoUploadTask(GlobalConstants.UPLOAD_PIC_URL, is, mActivity, mPicHandler);
            uploadTask.start();
        } else {
            //POST提交修改请求
            Log.e("bntpic", bntpic);
            submitData();
        }
    }

    /**
     * Posts the form fields to ADD_PLATFORM_URL. uid comes from preferences, with a blank default.
     * A 2000 reply closes the activity; any other code shows the server's msg.
     */
    private void submitData() {
        HttpUtils httpUtils = new HttpUtils();
        TLog.log("params", "uid" + PrefUtils.getString(mActivity, "uid", "") + ",typeid" + typeid + ",fid" + fid + ",bntid" + etBntId.getText().toString() + ",bntpic" + bntpic + ",hyeid" + hyeid + ",fansnum" + etFansNum.getText().toString());
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", PrefUtils.getString(mActivity, "uid", ""));
        params.addBodyParameter("typeid", typeid);
        params.addBodyParameter("fid", fid);
        params.addBodyParameter("bntid", etBntId.getText().toString());
        params.addBodyParameter("bntpic", bntpic);
        params.addBodyParameter("hyeid", hyeid);
        params.addBodyParameter("fansnum", etFansNum.getText().toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.ADD_PLATFORM_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A body that is not JSON, or that lacks retcode, throws here and
                            // falls into the catch, which shows the failure toast.
                            TLog.log("ADDDDDD", responseInfo.result);
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("retcode") == 2000) {
                                UiUtils.showToast("添加平台成功");
                                dismissDialog();
                                mActivity.finish();
                            } else {
                                UiUtils.showToast(jsonObject.getString("msg"));
                                dismissDialog();
                            }
                        } catch (Exception e) {
                            UiUtils.showToast("添加平台失败");
                            dismissDialog();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UiUtils.showToast("添加平台失败");
                        dismissDialog();
                    }
                });
    }

    @Override
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        loadingAlertDialog = builder.create();
        loadingAlertDialog.setMessage("正在提交...");
        loadingAlertDialog.setCanceledOnTouchOutside(false);//设置在点击Dialog外是否取消Dialog进度条
        loadingAlertDialog.show();
    }

    @Override
    public void dismissDialog() {
        loadingAlertDialog.dismiss();
    }

    @Override
    protected void initSuccessViewData() {
        if (platformLists.size() != 0) {
            leftFaString = new ArrayList<PlatFormData.PlatformList>();
            for (int i = 0; i < platformLists.size(); i++) {
                leftFaString.add(platformLists.get(i));
            }
        }
    }

    private void initDialogView(Window window) {
        lvLeftList = (ListView) window.findViewById(R.id.lv_left_list);
        lvRightList = (ListView) window.findViewById(R.id.lv_right_list);
    }

    /**
     * Rows are highlighted by hand: the previously clicked row returns to light grey (240,240,240)
     * and the clicked row turns white.
     */
    private void GetDialogData() {
        lvLeftList.setAdapter(new MyAreaListAdapter(leftFaString));
        lvLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("" + parent.getChildCount());
                if (mLeftView != null)
                    mLeftView.setBackgroundColor(Color.rgb(240, 240, 240));
                view.setBackgroundColor(Color.WHITE);
                mLeftView = (LinearLayout) view;
                // Reads from platformLists by position, which matches the adapter's rows because
                // leftFaString is a same-order copy.
                typeid = platformLists.get(position).getTypeid();
                // Runs on every click without the idle-thread check that loadData uses.
                longPool.execute(getPlatformDetailRunable);
            }
        });
    }

    static class ViewHolder {
        TextView tvAreaName;
    }

    public class MyAreaListAdapter extends BaseAdapter {

        private List<PlatFormData.PlatformList> mAreaNames;
        /**
         * Caches one view per position and never uses convertView. Each row is inflated once and
         * kept for the adapter's lifetime.
         */
        HashMap<Integer, View> lmap = new HashMap<Integer, View>();

        public MyAreaListAdapter(List<PlatFormData.PlatformList> areaNames) {
            mAreaNames = areaNames;
        }

        @Override
        public int getCount() {
            return mAreaNames.size();
        }

        @Override
        public PlatFormData.PlatformList getItem(int position) {
            return mAreaNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            AddPlatformPager.ViewHolder holder;
            if (lmap.get(position) == null) {
                holder = new AddPlatformPager.ViewHolder();
                view = View.inflate(mActivity, R.layout.item_list_area, null);
                holder.tvAreaName = (TextView) view.findViewById(R.id.tv_area_name);
                view.setTag(holder);
                lmap.put(position, view);
            } else {
                view = lmap.get(position);
                holder = (AddPlatformPager.ViewHolder) view.getTag();
            }
            // Rebinds the text each time, even when the view comes from the cache.
            holder.tvAreaName.setText(mAreaNames.get(position).getTypename());
            return view;
        }
    }

    private void initPlatformRightList() {
        // An empty detail list leaves the previous adapter and click listener in place.
        if (platformDetailLists.size() != 0) {
            RightString = new ArrayList<PlatFormDetailData.PlatformDetailList>();
            for (int i = 0; i < platformDetailLists.size(); i++) {
                RightString.add(platformDetailLists.get(i));
            }
            lvRightList.setAdapter(new MyRightAreaListAdapter(RightString));
            lvRightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Both values come from the clicked row's item, so the label and fid always
                    // belong to the same detail.
                    String area = ((PlatFormDetailData.PlatformDetailList) parent.getAdapter().getItem(position)).getZbname();
                    fid = ((PlatFormDetailData.PlatformDetailList) parent.getAdapter().getItem(position)).getId();
                    Log.e("ididid", typeid + "-----" + fid + "----" + hyeid);
                    tvPlatform.setText(area);
                    // Closes the most recently opened chooser once a detail is picked.
                    alertDialog.cancel();
                }
            });
        }
    }

    /**
     * Uses the same per-position view cache as MyAreaListAdapter, but shows each detail's zbname.
     */
    private class MyRightAreaListAdapter extends BaseAdapter {

        private List<PlatFormDetailData.PlatformDetailList> mAreaNames;
        HashMap<Integer, View> lmap = new HashMap<Integer, View>();

        public MyRightAreaListAdapter(List<PlatFormDetailData.PlatformDetailList> areaNames) {
            mAreaNames = areaNames;
        }

        @Override
        public int getCount() {
            return mAreaNames.size();
        }

        @Override
        public PlatFormDetailData.PlatformDetailList getItem(int position) {
            return mAreaNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            AddPlatformPager.ViewHolder holder;
            if (lmap.get(position) == null) {
                holder = new AddPlatformPager.ViewHolder();
                view = View.inflate(mActivity, R.layout.item_list_area, null);
                holder.tvAreaName = (TextView) view.findViewById(R.id.tv_area_name);
                view.setTag(holder);
                lmap.put(position, view);
            } else {
                view = lmap.get(position);
                holder = (AddPlatformPager.ViewHolder) view.getTag();
            }
            holder.tvAreaName.setText(mAreaNames.get(position).getZbname());
            return view;
        }
    }
}
