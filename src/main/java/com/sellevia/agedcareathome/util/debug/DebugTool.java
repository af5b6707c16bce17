/*
 * A lazily created singleton. Its init turns on every StrictMode check, both for the calling
 * thread and for the whole process, and each violation only writes to logcat.
 */
package com.sellevia.agedcareathome.util.debug;

import android.content.Context;
import android.os.StrictMode;

import com.sellevia.agedcareathome.util.Logger2;

/**
 * Debug-build helper: logs StrictMode violations (disk and network on the main thread, leaks).
 */
public class DebugTool {

    private static DebugTool instance;

    public static synchronized DebugTool getInstance() {
        if (instance == null) {
            instance = new DebugTool();
        }
        return instance;
    }

    public void init(Context context) {
        // A thread policy covers only the thread that calls init, so init must run on the main
        // thread to catch its disk and network use.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        Logger2.debug("DebugTool on for " + context.getPackageName());
    }
}
