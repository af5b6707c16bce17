/*
 * Activity base that forwards websocket messages, received as broadcasts with the action
 * WEBSOCKET_ACTION, to onSocketMessage while the activity is started. The receiver is registered
 * in onStart and unregistered in onStop or onDestroy, whichever comes first, and
 * receiverRegistered keeps the register and unregister calls paired.
 */
package com.sellevia.agedcareathome.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public abstract class BaseServiceActivity extends BaseActivity {

    protected abstract void onSocketMessage(String msg);

    /**
     * Guards against registering twice and against unregistering twice, which throws
     * IllegalArgumentException.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        /**
         * Forwards the message of a websocket broadcast to the activity.
         */
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("WEBSOCKET_ACTION".equals(action)){
                Bundle data = intent.getExtras();
                if(data !=null){
                    String msg = data.getString("message");
                    // A broadcast without extras, or with a null or empty message, is dropped.
                    if(!TextUtils.isEmpty(msg)){
                        onSocketMessage(msg);
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(socketReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiverRegistered) {
            unregisterReceiver(socketReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("WEBSOCKET_ACTION");
        if (!receiverRegistered) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            registerReceiver(socketReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }
}
