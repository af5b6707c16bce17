/*
 * StartActivity shows a splash layout and, after 1.5 s, either opens MainActivity and finishes if
 * PRIVACY_AGREED is already stored, or shows the agreement dialog. Agreeing stores "OK" and starts
 * MainActivity. Any dismissal of the dialog, whether by agree or refuse, finishes this activity,
 * so refusing closes the splash without opening the main screen. The back key is swallowed while
 * the splash is up.
 */
package com.sellevia.agedcareathome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.person.PolicyActivity;
import com.sellevia.agedcareathome.view.OrderDialog;

public class StartActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so posted callbacks run there and can show
     * dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * 显示隐私政策对话框，已同意过则直接进入主页
     */
    private void showPrivacyDialog() {
        // An empty stored value means the user has not yet agreed.
        if (StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.PRIVACY_AGREED))) {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(this);
            builder.setTitle("用户协议和隐私政策");
            builder.setMessageHtml("<p>" +
                    " 请您务必审慎阅读、充分理解“用户协议”和" +
                    "“隐私政策”各条款，并确定了解我们对您个人信息的处理规则和您所具有的权利和义务，" +
                    "包括但不限于：<br/> 为了向您提供数据、分享等服务所要获取的权限信息，我们会根据您使用具体功能的需要，" +
                    "收集必要的用户信息。<br/> 您可阅读<a href=\"javascript:;\" color=\"#20ca89\">《用户协议》" +
                    "</a>和<a href=\"javascript:;\" color=\"#20ca89\">《隐私政策》</a>了解详细信息，如您同意，请点击了“同意”开始接受我们的服务。 " +
                    "</p>");
            // The dismiss inside onAgreeClicked also fires onPrivacyDialogDismissed, which
            // finishes this activity after MainActivity is started.
            builder.setConfirmButton("同意", (dialog, which) -> onAgreeClicked(dialog, which));
            builder.setCancelButton("拒绝", (dialog, which) -> dialog.dismiss());
            // Tapping the message content opens the policy page without closing the dialog.
            builder.setContentClickListener(() -> openPolicy());
            Dialog dialog = builder.create();
            dialog.setOnDismissListener(dialog1 -> onPrivacyDialogDismissed(dialog1));
            dialog.show();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 用户点击同意按钮
     */
    private void onAgreeClicked(DialogInterface dialog, int which) {
        MyApplication.preferences.putString(AppConstants.PRIVACY_AGREED, "OK");
        dialog.dismiss();
        Intent intent = new Intent(StartActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * 打开隐私政策页面
     */
    private void openPolicy() {
        Intent intent = new Intent(this, PolicyActivity.class);
        startActivity(intent);
    }

    /**
     * 当隐私政策对话框被关闭时调用
     */
    private void onPrivacyDialogDismissed(DialogInterface dialog) {
        //结束该页面
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarMode(this, true);

        setContentView(R.layout.activity_start);
        // The delayed callback is removed in onDestroy, so leaving before 1.5 s shows no dialog.
        StartActivity activity = this;
        //延时 1.5 秒后显示隐私政策对话框
        handler.postDelayed(() -> activity.showPrivacyDialog(), 1500);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_BACK 表示返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming back keeps the splash from being left before the dialog decides where to
            // go.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
