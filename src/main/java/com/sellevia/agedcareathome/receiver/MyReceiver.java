/*
 * Listens for JPush broadcasts and logs each action with a readable dump of its extras. It acts on
 * two actions: a registration broadcast stores the registration id in
 * MyApplication.registrationId, and an opened notification starts MessageActivity carrying the
 * notification's extras. Received messages, received notifications, rich-push callbacks,
 * connection changes and all other actions are only logged.
 */
package com.sellevia.agedcareathome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.person.MessageActivity;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "JIGUANG-Example";

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle){
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key != null){
                switch (key) {
                    case "cn.jpush.android.NOTIFICATION_ID":
                        sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                        break;
                    case "cn.jpush.android.CONNECTION_CHANGE":
                        sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                        break;
                    case "cn.jpush.android.EXTRA":
                        // An empty or absent EXTRA string logs a note and continues the for loop,
                        // so nothing is appended for that key.
                        if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                            Logger.i(TAG, "This message has no Extra data");
                            continue;
                        }

                        try {
                            JSONObject json = new JSONObject(Objects.requireNonNull(bundle.getString("cn.jpush.android.EXTRA")));
                            Iterator<String> it =  json.keys();

                            while (it.hasNext()) {
                                String myKey = it.next();
                                // Each JSON field becomes its own line: {"type":"1"} gives
                                // "key:cn.jpush.android.EXTRA, value: [type - 1]". If the string
                                // is not valid JSON, only an error is logged and no line is added.
                                sb.append("\nkey:").append(key).append(", value: [")
                                        .append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                            }
                        } catch (JSONException e) {
                            Logger.e(TAG, "Get message extra JSON error!");
                        }

                        break;
                    default:
                        // Any other key prints the string form of whatever Bundle.get returns.
                        sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
                        break;
                }

            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                //保存 Registration Id
                MyApplication.registrationId = regId;
            }else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知");

                //打开自定义的Activity
                Intent i = new Intent(context, MessageActivity.class);
                i.putExtras(bundle);
                // A broadcast receiver's context has no activity task, so NEW_TASK is needed to
                // start an activity from it. SINGLE_TOP reuses a MessageActivity already on top
                // instead of stacking another.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


                context.startActivity(i);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection flag is read from the intent itself and defaults to false when
                // absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[" + MyReceiver.class.getSimpleName() + "]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){

        }

    }

}
