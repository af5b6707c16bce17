/*
 * Each test starts MainActivity against the loopback BackendServer set to a chosen version, waits
 * until the server reports that the version was asked for, and then reads the shown dialogs
 * through ShadowDialog and the started intents through the activity's shadow. A newer major or
 * minor part forces an update: the dialog has no cancel button, and both confirming and closing
 * end with the process killed. A newer patch offers notes and a cancel that keeps the app. An
 * equal or older version shows nothing. The last test turns notifications off and expects a prompt
 * to open the app's settings.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.sellevia.agedcareathome.server.BackendServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The version check at start (installed versionName 1.0.0) and the notification prompt. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Runs once for the class: TestSupport.startServer starts the shared server if needed and
     * sends Rx io work to a counted thread pool.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Leaves the shared server at 1.0.0, which the no-prompt test shows triggers no dialog.
     */
    @After
    public void seedVersion() {
        BackendServer.setVersion("1.0.0");
    }

    /** Starts the app against this server version and waits until the check has been answered. */
    private static MainActivity startWith(String serverVersion) {
        // The number setVersion returns is kept so that the next line can tell when a later
        // request has arrived.
        int asked = BackendServer.setVersion(serverVersion);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Polls setVersion(null) until it returns more than `asked`, which is taken to mean the
        // app's check has reached the server; only then are the dialogs read.
        waitFor(() -> BackendServer.setVersion(null) > asked);
        OrderJobsTest.settle();
        return main;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Drains the activity's started intents until one has the given action, so earlier intents are
     * consumed. It returns null when none matches. Unlike TestSupport.started, it matches by
     * action rather than by component.
     */
    private static Intent startedWith(Activity activity, String action) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newerMajor_forcesUpdate_confirmOpensDownloadThenExits() throws Exception {
        MainActivity main = startWith("2.0.0");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(prompt, R.id.tv_title));
        assertEquals("您的版本过低，请下载新版本!", text(prompt, R.id.tv_content));
        // A forced update gives no way to dismiss the dialog except confirming or closing it.
        assertEquals(View.GONE, prompt.findViewById(R.id.tv_btn_cancel).getVisibility());
        tap(prompt.findViewById(R.id.tv_btn_sure));
        assertEquals("http://127.0.0.1:8866/newOld/apk/zhyl-old.apk", startedWith(main, Intent.ACTION_VIEW).getDataString());
        // The kill is awaited by running the looper, not asserted at once.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerInEveryPart_promptsOnce() throws Exception {
        // 2.1.1 is newer than 1.0.0 in every part, yet only one dialog may appear, not one per
        // part.
        startWith("2.1.1");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newerMinor_forcesUpdate_closingTheDialogExits() throws Exception {
        MainActivity main = startWith("1.1.0");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(prompt, R.id.tv_title));
        // Back press is the only way to close it, since cancel is hidden; that too must end in the
        // kill.
        prompt.onBackPressed();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerPatch_offersUpdateWithNotes_cancelKeepsTheApp() throws Exception {
        MainActivity main = startWith("1.0.1");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("发现更新内容", text(prompt, R.id.tv_title));
        assertEquals("修复已知问题\r\n优化下单流程", text(prompt, R.id.tv_content));
        tap(prompt.findViewById(R.id.tv_btn_cancel));
        // A condition that is already true still runs the main looper once for 100 ms, so the work
        // queued by the tap runs before the assertions.
        waitFor(() -> true);
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void equalOrOlderServerVersion_noPrompt() throws Exception {
        startWith("1.0.0");
        // ShadowDialog keeps the latest dialog for the whole test, so a null after the second
        // start shows that neither version prompted.
        assertNull(ShadowDialog.getLatestDialog());
        startWith("0.9.9");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationsOff_promptOpensTheAppSettings() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        // Server version 1.0.0 gives no update dialog, so the latest dialog here is the
        // notification prompt.
        MainActivity main = startWith("1.0.0");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("本应用可能使用通知栏，是否开启?", text(prompt, R.id.tv_content));
        tap(prompt.findViewById(R.id.tv_btn_sure));
        Intent settings = startedWith(main, "android.settings.APPLICATION_DETAILS_SETTINGS");
        assertEquals("package:com.sellevia.agedcareathome", settings.getDataString());
        assertFalse(prompt.isShowing());
    }
}
