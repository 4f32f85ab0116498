/*
 * Withdrawal screen: shows the balance passed in the "money" extra, lets the user type an amount
 * or take the whole balance, pick a card through ChooseBankCardActivity, and post the withdrawal.
 * The chosen card returns through onActivityResult into bank_name, card_num and name, which
 * startCashMoney sends with the amount. The card row and the cash button have their click
 * listeners removed when tapped. baseOnResume or the request callbacks put the listeners back, so
 * each control starts one action at a time.
 */
package com.obtaria.gonghaotong.activity.accountactivity;

import android.content.Intent;
import android.view.View;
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
import com.obtaria.gonghaotong.activity.PersonalInformationActivity;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import org.json.JSONObject;

/**
 * 提现界面
 *
 */
public class CashActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private TextView tvAccountPrice;
    /**
     * Balance text from the launching intent; initView reads it through getExtras(), so the intent
     * must carry extras.
     */
    private String money;
    private TextView tvAllGet;
    private EditText etGetPrice;
    private TextView tvBankCard;
    private Button btCash;
    private JSONObject jsonObject;
    private int retcode;
    private Intent intent;

    /**
     * Filled only by a result with code 1 from the chooser; until then they stay null.
     */
    private String bank_name;
    private String card_num;
    private String name;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cash);

        money = getIntent().getExtras().getString("money");

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        tvAccountPrice = (TextView) findViewById(R.id.tv_account_price);
        tvAllGet = (TextView) findViewById(R.id.tv_all_get);
        tvAllGet.setOnClickListener(this);
        etGetPrice = (EditText) findViewById(R.id.et_get_price);
        tvBankCard = (TextView) findViewById(R.id.tv_bank_card);
        btCash = (Button) findViewById(R.id.bt_cash);
    }

    @Override
    protected void initData() {
        tvAccountPrice.setText(money);
    }

    @Override
    protected void baseOnResume() {
        // These listeners are set here rather than in initView, so tv_bank_card, which is cleared
        // on click, works again when the chooser returns and this activity resumes.
        tvBankCard.setOnClickListener(this);
        btCash.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_all_get:
                // Copies the full balance string into the amount field unchanged.
                etGetPrice.setText(money);
                break;
            case R.id.tv_bank_card:
                // Removing the listener stops a second tap from opening another chooser before
                // this one returns.
                v.setOnClickListener(null);
                Intent intent = new Intent(this, ChooseBankCardActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.bt_cash:
                showDialog();
                // The button stays detached until a callback of startCashMoney reattaches it,
                // which blocks a duplicate withdrawal while one is in flight.
                v.setOnClickListener(null);
                startCashMoney();
                break;
        }
    }

    private void startCashMoney() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));
        // The amount is sent as typed; it is not compared with money here.
        params.addBodyParameter("money", etGetPrice.getText().toString());
        params.addBodyParameter("bank_name", bank_name);
        params.addBodyParameter("card_num", card_num);
        params.addBodyParameter("name", name);


        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.CASH_MONEY_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            // On retcode 2000 PersonalInformationActivity is started without
                            // finishing this screen; the msg toast and the listener reset run for
                            // every parsed response.
                            if (retcode == 2000) {
                                intent = new Intent(CashActivity.this, PersonalInformationActivity.class);
                                startActivity(intent);
                            }

                            UiUtils.showToast(jsonObject.getString("msg"));

                            btCash.setOnClickListener(CashActivity.this);
                            dismissDialog();
                        } catch (Exception e) {
                            // A parse failure restores the button and closes the dialog without a
                            // toast.
                            e.printStackTrace();

                            btCash.setOnClickListener(CashActivity.this);
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        btCash.setOnClickListener(CashActivity.this);
                        dismissDialog();
                        UiUtils.showToast("网络请求失败，请稍后再试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 is read as carrying card extras; any other code resets the label and
        // keeps the earlier card fields.
        if (resultCode == 1) {
            // The label shows the bank name and the last four characters of card_num; for example,
            // bank X with 6222001234 shows "X(1234)". card_num needs at least four characters.
            bank_name = data.getExtras().getString("bank_name");
            card_num = data.getExtras().getString("card_num");
            name = data.getExtras().getString("name");
            // 显示选择结果
            tvBankCard.setText(bank_name + "(" + card_num.substring(card_num.length() - 4) + ")");
        } else {
            tvBankCard.setText("请选择银行卡");
        }
    }
}
