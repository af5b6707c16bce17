/*
 * Base activity that fixes the setup order for subclasses, tints the status bar, adds itself to
 * MyApplication's activity list and installs a Cockroach handler that logs uncaught exceptions and
 * shows them in a long toast. Activities join the list in onCreate and leave it in onDestroy. When
 * the list becomes empty the handler is uninstalled, so it stays in place only while at least one
 * tracked activity is alive.
 */
package com.sellevia.agedcareathome.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.ToastUtils;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract void initData(
            Bundle savedInstanceState);
    protected abstract void setLayout();
    protected abstract void initViews();
    protected abstract void bindListeners();
    protected abstract void initData();

    /**
     * 注册异常捕获类
     */
    private void registerCrashHandler() {
        // The crash handler outlives any single activity, so it captures the application context
        // and the class name instead of this.
        final Context appContext = getApplicationContext();
        final String tag = getClass().getSimpleName();
        com.wanjian.cockroach.Cockroach.install((thread, e) -> {
            postCrashToMainThread(appContext, tag, thread, e);
        });
    }

    /**
     * 跳转主线程渲染UI
     */
    private static void postCrashToMainThread(Context context, String tag, Thread thread, Throwable e) {
        // The exception may arrive on a background thread, and a toast needs a looper thread, so
        // the work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            showCrashInfo(context, tag, thread, e);
        });
    }

    /**
     * 记录异常并用toast展示
     *
     * @param thread 出现异常的线程,可能是子线程
     * @param e      抛出的异常
     */
    private static void showCrashInfo(Context context, String tag, Thread thread, Throwable e) {
        // Any failure while logging or toasting is printed and swallowed, so the crash handler
        // itself does not throw.
        try {
            Log.e("logger", tag + "--->CockroachException:" + thread + "<---", e);
            ToastUtils.showLong(context, "Exception Happend\n" + thread + "\n" + e.toString());
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    public void toastShort(String msg) {
        ToastUtils.showShort(this, msg);
    }

    public void toastLong(String msg) {
        ToastUtils.showLong(this, msg);
    }

    /**
     * These are aliases: showLongToast goes to toastLong, and every other one goes to toastShort.
     */
    public void showToast(String msg) { toastShort(msg); }
    public void showMessage(String msg) { toastShort(msg); }
    public void showHint(String msg) { toastShort(msg); }
    public void showLongToast(String msg) { toastLong(msg); }
    public void showShortToast(String msg) { toastShort(msg); }
    public void showTip(String msg) { toastShort(msg); }
    public void showNotice(String msg) { toastShort(msg); }
    public void showErrorToast(String msg) { toastShort(msg); }
    public void showError(String msg) { toastShort(msg); }
    public void showErrorMessage(String msg) { toastShort(msg); }


    @Override
    public Resources getResources() {
        // Each call resets the shared Resources configuration to defaults, for example a font
        // scale of 1.0, so the system font-size setting does not change the app's text size.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.theme));

        getResources().getConfiguration().locale.getLanguage();
        MyApplication.addActivity(this);
        registerCrashHandler();

        // Order matters: the layout is set first, so views exist before data and listeners are bound,
        // and the listeners come last.
        setLayout();
        // Both initData overloads run: the Bundle one before initViews, and the no-argument one
        // after it.
        initData(savedInstanceState);
        initViews();
        initData();

        bindListeners();
    }

    @Override
    protected void onDestroy() {
        MyApplication.removeActivity(this);
        if (MyApplication.activities.isEmpty()) com.wanjian.cockroach.Cockroach.uninstall();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
