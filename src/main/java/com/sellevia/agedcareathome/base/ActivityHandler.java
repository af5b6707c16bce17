package com.sellevia.agedcareathome.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import org.xutils.common.util.LogUtil;

/**
 * Holds only weak references, so queued messages do not keep a closed screen alive.
 */
public abstract class ActivityHandler extends Handler {

    protected WeakReference<Activity> activityRef;
    protected WeakReference<Fragment> fragmentRef;
    private boolean checkFragment = false;

    public abstract void handleMessage(Message msg, int status);

    public ActivityHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
        checkFragment = false;
    }

    /**
     * handleMessage(msg, status) gets -1 when the activity is gone or finishing, -2 when the fragment check
     * applies and fails, and msg.what otherwise, so -1 and -2 should not be used as what codes.
     */
    @Override
    public void handleMessage(Message msg) {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            LogUtil.i("Activity is gone");
            handleMessage(msg, -1);
            return;
        }
        if (checkFragment && (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isRemoving())) {
            LogUtil.i("Fragment is gone");
            handleMessage(msg, -2);
            return;
        }
        handleMessage(msg, msg.what);
    }
}
