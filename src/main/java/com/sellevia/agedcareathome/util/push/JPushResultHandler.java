package com.sellevia.agedcareathome.util.push;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.sellevia.agedcareathome.util.Logger2;

/**
 * Receives the results of JPush tag, alias and mobile-number operations. The app starts none of
 * these operations, so the results are only logged.
 */
public class JPushResultHandler {

    private static JPushResultHandler instance;

    public static synchronized JPushResultHandler getInstance() {
        if (instance == null) {
            instance = new JPushResultHandler();
        }
        return instance;
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.info("JPush alias result: " + jPushMessage);
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.info("JPush check tag result: " + jPushMessage);
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.info("JPush mobile number result: " + jPushMessage);
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.info("JPush tag result: " + jPushMessage);
    }
}
