/*
 * Runs a resend countdown on a TextView used as the SMS code button: each tick disables it, shows
 * the remaining seconds and greys it, and finishing re-enables it with the retry text and a green
 * background. The caller sets the total time and tick interval, and the countdown runs once
 * start() is called on it.
 */
package com.sellevia.agedcareathome.util.text;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SmsCodeTimer extends CountDownTimer {

    private TextView mBtnColorResultTv;

    public SmsCodeTimer(TextView btnColorResultTv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mBtnColorResultTv = btnColorResultTv;
    }

    @Override
    public void onFinish() {
        mBtnColorResultTv.setText("重新获取验证码");
        // The button is clickable again only here, after the full countdown ends.
        mBtnColorResultTv.setClickable(true);
        mBtnColorResultTv.setBackgroundColor(Color.parseColor("#00BA9C"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mBtnColorResultTv.setClickable(false);
        // Integer division truncates, so 59999 ms shows 59 and the last partial second shows 0.
        mBtnColorResultTv.setText(millisUntilFinished / 1000 + "秒后可重新获取");
        mBtnColorResultTv.setBackgroundColor(Color.parseColor("#999999"));
        //按钮里的文字修改颜色
        SpannableString spannableString = new SpannableString(mBtnColorResultTv.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
        // The white span covers only the first two characters, which are the digits for two-digit
        // counts; at 5 seconds it covers "5" and the character after it.
        spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mBtnColorResultTv.setText(spannableString);

    }
}
