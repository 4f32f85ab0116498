/*
 * Lists the user's bound bank cards, fetched from the server by uid, and links to
 * AddBankCardActivity. initData shows the loading dialog and calls loadDataFromServer. A retcode
 * of 2000 leads to parseJson with Gson and then initPageData, which keeps only cards that have a
 * number and hands them to BankListAdapter. When AddBankCardActivity returns result code 1,
 * initData runs again so the new card appears.
 */
package com.obtaria.gonghaotong.activity.accountactivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obtaria.gonghaotong.BaseActivity;
import com.obtaria.gonghaotong.R;
import com.obtaria.gonghaotong.adapter.BankListAdapter;
import com.obtaria.gonghaotong.global.GlobalConstants;
import com.obtaria.gonghaotong.model.BankCardListData;
import com.obtaria.gonghaotong.tools.PrefUtils;
import com.obtaria.gonghaotong.tools.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择银行卡界面
 *
 */
public class ChooseBankCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ibBack;
    private ListView lvBankCard;
    /**
     * Raw card list from the last successful response; it is null when the response has no data
     * field.
     */
    private List<BankCardListData.CardList> cardLists;
    /**
     * Rebuilt on every load, so a reload replaces the list rather than appending to it.
     */
    private List<BankCardListData.CardList> cardsWithNumber;
    private BankListAdapter bankListAdapter;
    private JSONObject jsonObject;
    private int retcode;
    private TextView tvAddBankCard;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_bank_card);

        ibBack = (ImageButton) findViewById(R.id.btn_back);
        ibBack.setOnClickListener(this);

        lvBankCard = (ListView) findViewById(R.id.lv_bank_card);
        tvAddBankCard = (TextView) findViewById(R.id.tv_add_bank_card);
        tvAddBankCard.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Every callback path of loadDataFromServer dismisses this dialog.
        showDialog();
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", PrefUtils.getString(this, "uid", ""));

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConstants.GET_BIND_CARD_URL,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            retcode = jsonObject.getInt("retcode");

                            if (retcode == 2000) {
                                // The whole body is parsed a second time with Gson; jsonObject
                                // only serves to read retcode and msg.
                                cardLists = parseJson(responseInfo.result);

                                initPageData();
                            } else {
                                UiUtils.showToast(jsonObject.getString("msg"));
                            }
                            // Runs after both the success branch and the error-message branch.
                            dismissDialog();
                        } catch (Exception e) {
                            dismissDialog();
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissDialog();
                    }
                });
    }

    private void initPageData() {
        // A null list leaves the list view with whatever adapter it already had.
        if (cardLists != null) {
            cardsWithNumber = new ArrayList<>();
            for (int i = 0; i < cardLists.size(); i++) {
                // Cards whose card_num is null or empty are skipped; for example, entries with
                // numbers "1234", "" and null give a one-item list.
                if (cardLists.get(i).getCard_num() == null || cardLists.get(i).getCard_num().equals("")) {

                } else {
                    cardsWithNumber.add(cardLists.get(i));
                }
            }
            // A new adapter is created on each load, so the list view shows the latest filtered
            // cards.
            bankListAdapter = new BankListAdapter(this, cardsWithNumber);
            lvBankCard.setAdapter(bankListAdapter);
        }
    }

    private List<BankCardListData.CardList> parseJson(String json) {
        Gson gson = new Gson();
        BankCardListData bankCardListData = gson.fromJson(json, BankCardListData.class);
        // Gson leaves the data field null when the JSON lacks it, and initPageData checks for
        // that.
        return bankCardListData.getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_add_bank_card:
                Intent intent = new Intent(this, AddBankCardActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code 1 triggers a reload, and the request code is not checked;
        // AddBankCardActivity sets code 1 after a successful bind.
        if (resultCode == 1) {
            initData();
        }
    }
}
