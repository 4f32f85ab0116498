/*
 * Lets the user enter a cardholder name and card number, asks the server which bank the number
 * belongs to, shows that bank in a confirmation dialog, and on confirmation posts the card for
 * binding. A click on the add button shows the loading dialog and calls getBankName. A successful
 * lookup stores bank_name and opens showBankInfoDialog, whose tv_10w click starts uploadBankInfo;
 * the upload reuses bank_name and reads both input fields again. bank_name is the state linking
 * the two requests, so the upload must follow a successful lookup. A successful bind returns
 * result code 1 and finishes the activity.
 */
package com.obtaria.gonghaotong.activity.accountactivity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.TLog;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ibBack;
    private EditText etCardName;
    private EditText etBankCard;
    private Button btAddCard;
    private AlertDialog loadingAlertDialog;
    /**
     * Hold the last parsed response; each request callback overwrites them.
     */
    private JSONObject jsonObject;
    private int retcode;
    private JSONObject data;
    /**
     * Set only by a successful lookup and sent unchanged in the bind request; it stays null until
     * then.
     */
    private String bank_name;
    private TextView tvBankName;
    private TextView tvBankNum;
    /**
     * The confirmation dialog, kept as a field so the tv_10w click handler can dismiss it before
     * uploading.
     */
    private AlertDialog alertDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_bank_card);

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        etCardName = (EditText) findViewById(R.id.et_card_name);
        etBankCard = (EditText) findViewById(R.id.et_bank_card);
        btAddCard = (Button) findViewById(R.id.bt_add_card);
        btAddCard.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_add_card:
                // The loading dialog shown here is dismissed in both callbacks of getBankName.
                showDialog();
                getBankName();
                break;
        }
    }

    private void getBankName() {
        // 获取输入框的值
        RequestParams params = new RequestParams();
        // The card number is sent as typed; there is no local format check before the lookup.
        params.addBodyParameter("card_num", etBankCard.getText().toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_BIND_BANKNAME_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        TLog.log("bankname", responseInfo.result);
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            // Only retcode 2000 is read as carrying a data object with bank_name;
                            // any other code shows the server's msg and leaves bank_name as it
                            // was.
                            if (retcode == 2000) {
                                data = jsonObject.getJSONObject("data");
                                bank_name = data.getString("bank_name");
                                showBankInfoDialog();
                            } else {
                                UiUtils.showToast(jsonObject.getString("msg"));
                            }

                        } catch (Exception e) {
                            // Reached when the body is not JSON or lacks retcode, data, bank_name
                            // or msg; the loading dialog was already dismissed, so only a toast is
                            // shown.
                            e.printStackTrace();
                            UiUtils.showToast("网络请求失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog();
                        UiUtils.showToast("网络请求失败，请稍后再试");
                    }
                });
    }

    private void showBankInfoDialog() {
        // The dialog uses the app theme, and an outside tap does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);

        // show() comes before setContentView on the window because showing an AlertDialog installs
        // its own content, which would replace a layout set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_bank_info);
        doBankInfoDialogClickEvent(window);

        // Size and dimming are applied to the live window after show; a dimAmount of 0.7 darkens
        // what is behind the dialog to 70% of full dim.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.7f; // 设置昏暗度
        window.setAttributes(lp);

        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void doBankInfoDialogClickEvent(Window window) {
        tvBankName = (TextView) window.findViewById(R.id.tv_bank_name);
        tvBankNum = (TextView) window.findViewById(R.id.tv_bank_num);

        tvBankName.setText(bank_name);
        // The number shown is read from the input field at this moment, the same source
        // uploadBankInfo reads.
        tvBankNum.setText(etBankCard.getText().toString());

        TextView tv10W = (TextView) window.findViewById(R.id.tv_10w);
        tv10W.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog closes first and the loading dialog opens; both upload
                // callbacks dismiss it.
                alertDialog.dismiss();

                showDialog();
                uploadBankInfo();
            }
        });

    }

    private void uploadBankInfo() {
        RequestParams params = new RequestParams();
        // uid comes from preferences, with an empty string as the default when none is saved.
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        params.addBodyParameter("name", etCardName.getText().toString());
        params.addBodyParameter("bank_name", bank_name);
        params.addBodyParameter("card_num", etBankCard.getText().toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.UPDATE_BIND_CARD_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            // Result code 1 is what the caller's onActivityResult checks before
                            // reloading its card list; the server's msg is toasted whether or not
                            // the bind succeeded.
                            if (retcode == 2000) {
                                setResult(1);
                                finish();
                            }

                            UiUtils.showToast(jsonObject.getString("msg"));

                            dismissDialog();
                        } catch (Exception e) {
                            // A body that is not JSON or lacks retcode or msg ends here with no
                            // toast.
                            dismissDialog();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure only closes the loading dialog and leaves the form
                        // filled, so the user can retry.
                        dismissDialog();


                    }
                });

    }
}
