/*
 * Counts down a payment deadline, writing the time left as hours, minutes and seconds into the
 * given TextView on each tick and replacing it with the expired text at the end.
 */
package com.obtaria.gonghaotong.tools;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * 订单支付倒计时，结束时显示"订单已失效！"
 */
public class MyTime extends CountDownTimer {

    private TextView tvTime;

    public MyTime(TextView tvTime, Button btPay, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tvTime = tvTime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, shown zero-padded as
        // 01:02:05; hours are not capped at 24.
        long second = millisUntilFinished / 1000;
        long hour = second / 3600;
        long minute = second % 3600 / 60;
        second = second % 60;
        tvTime.setText(String.format("剩余 %02d:%02d:%02d", hour, minute, second));
    }

    @Override
    public void onFinish() {
        //按钮不能禁用，点击时由页面提示订单失效
        tvTime.setText("订单已失效！");
    }
}
