/*
 * Stand-in for the Ping++ Android SDK's Pingpp, and a billing stand-in: no payment channel is
 * reached and no payment is ever made. createPayment starts PaymentActivity for a result with
 * REQUEST_CODE_PAYMENT, handing it the charge as the SDK does; that activity answers at once with
 * pay_result "cancel" (unpaid).
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1200;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
