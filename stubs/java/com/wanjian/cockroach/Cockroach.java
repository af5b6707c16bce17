// Stand-in for Cockroach (com.wanjian.cockroach.Cockroach), written from this app's calls. While
// installed, an exception no code catches is handed to the ExceptionHandler instead of ending the app:
// a background thread ends after the handler ran; on the main thread the handler runs and the main
// looper is started again, so the app keeps going. After uninstall() such exceptions go to the
// handler that was set before install().
package com.wanjian.cockroach;

import android.os.Looper;

public final class Cockroach {

    public interface ExceptionHandler {
        void handlerException(Thread thread, Throwable throwable);
    }

    private static ExceptionHandler exceptionHandler;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean installed;

    private Cockroach() {
    }

    public static synchronized void install(ExceptionHandler handler) {
        exceptionHandler = handler;
        if (installed) {
            return;
        }
        installed = true;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            ExceptionHandler current = exceptionHandler;
            if (current == null) {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, e);
                }
                return;
            }
            current.handlerException(thread, e);
            if (thread == Looper.getMainLooper().getThread()) {
                loopMainThread(thread);
            }
        });
    }

    public static synchronized void uninstall() {
        if (!installed) {
            return;
        }
        installed = false;
        exceptionHandler = null;
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
    }

    /** Runs the main looper again; each exception that escapes a message goes to the handler. */
    private static void loopMainThread(Thread main) {
        while (true) {
            try {
                Looper.loop();
                return;
            } catch (Throwable e) {
                ExceptionHandler current = exceptionHandler;
                if (current == null) {
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(main, e);
                    }
                    return;
                }
                current.handlerException(main, e);
            }
        }
    }
}
