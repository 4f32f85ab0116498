/*
 * Stand-in for the Ping++ SDK's payment screen, part of the billing stand-in: it pays nothing. It
 * finishes at once with RESULT_OK and the extras the caller reads: pay_result "cancel" (the order
 * stays unpaid), error_msg and extra_msg saying that payment is not available here. The charge it
 * was given (EXTRA_CHARGE) is not used.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("error_msg", "支付服务在此不可用");
        data.putExtra("extra_msg", "此版本未接入支付渠道，订单未支付");
        setResult(RESULT_OK, data);
        finish();
    }
}
