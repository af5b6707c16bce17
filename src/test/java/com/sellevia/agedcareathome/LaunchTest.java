/*
 * Robolectric tests of start-up: the consent dialog of StartActivity stores the user's choice and
 * either starts MainActivity or finishes without it, and a second start skips the dialog once
 * consent is stored. A last test shows MainActivity sending a user with no token to login and
 * needing two back presses to finish.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch job: privacy consent at first start, then MainActivity with its gated tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Starts the test server once before the tests run.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Waits until Robolectric has recorded a dialog and returns the latest one, which is the
     * consent dialog.
     */
    private static Dialog consentDialog(StartActivity start) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingStoresConsentAndOpensMain_secondStartSkipsDialog() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        Dialog dialog = consentDialog(start);
        dialog.findViewById(R.id.tv_btn_sure).performClick();
        waitFor(start::isFinishing);
        // Consent is stored as "OK" under the PRIVACY_AGREED key, and the second start depends on
        // that stored value.
        assertEquals("OK", MyApplication.preferences.getString(AppConstants.PRIVACY_AGREED));
        assertNotNull(started(start, MainActivity.class));

        // No dialog is clicked here; the stored consent alone must lead straight to MainActivity.
        StartActivity again = Robolectric.setupActivity(StartActivity.class);
        waitFor(again::isFinishing);
        assertNotNull(started(again, MainActivity.class));
    }

    @Test
    public void refusingFinishesWithoutMain() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        consentDialog(start).findViewById(R.id.tv_btn_cancel).performClick();
        waitFor(start::isFinishing);
        // No MainActivity start may be recorded when the user refuses.
        assertNull(started(start, MainActivity.class));
    }

    @Test
    public void gatedTabOpensLoginWithoutToken_backTwiceExits() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no stored token, MainActivity starts LoginActivity as soon as it opens.
        assertNotNull(started(main, LoginActivity.class));

        // The first back press only shows a toast; the second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
