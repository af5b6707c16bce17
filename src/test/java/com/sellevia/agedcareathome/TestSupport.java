package com.sellevia.agedcareathome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.ClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the Robolectric tests: the back-end replacement on loopback, and waiting for its
 * answers, which arrive on OkHttp threads and are then posted to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Tasks of Rx's io scheduler not yet run to their end (a request's reply is posted to the main looper before). */
    static final AtomicInteger ioTasks = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void startServer() {
        BackendServer.ensureStarted();
        Scheduler io = Schedulers.from(task -> {
            ioTasks.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    ioTasks.decrementAndGet();
                }
            });
        });
        RxJavaPlugins.setIoSchedulerHandler(standard -> io);
    }

    /** A user's tap: the debounce of ClickUtils is cleared first, as between two real taps. */
    public static void tap(View view) {
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        view.performClick();
    }

    /** FileProvider keeps the roots of the first test's data directory; each test has its own. */
    public static void freshFileProvider() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Logs in through LoginActivity as a user does, and waits until it closes with the token stored. */
    public static void login(String account, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.userName)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap(login.findViewById(R.id.user_login_row));
        waitFor(login::isFinishing);
    }

    /** The latest intent the activity started for the given screen, or null (earlier ones are consumed). */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
