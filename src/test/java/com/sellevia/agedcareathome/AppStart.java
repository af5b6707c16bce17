/*
 * Drives the app's start the way a user would, under Robolectric with native graphics. It starts
 * the test back end, opens StartActivity, confirms the latest dialog, and builds MainActivity from
 * the intent StartActivity launched. print and collect walk each view tree depth-first and write
 * the text of every visible, non-empty TextView to standard output, so the run shows what each
 * screen reads. The MainActivity window is then drawn into a bitmap and saved as
 * target/screen.png, which needs the target directory to exist.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (README): the host's part only. Starts the back-end replacement, launches
 * StartActivity as the launcher does, accepts the privacy dialog, opens MainActivity and prints
 * what the screen shows; writes target/screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        // The consent dialog is looked up only once one exists, because StartActivity may show it
        // after setup returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        print("StartActivity dialog", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_btn_sure).performClick();
        // StartActivity finishing shows that the confirmation went through, so started can then
        // find the intent it launched.
        waitFor(start::isFinishing);
        Intent intent = started(start, MainActivity.class);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> true);
        View screen = main.getWindow().getDecorView();
        print("MainActivity", screen);
        // Reports whether MainActivity opened LoginActivity over itself, or prints "nothing" when
        // no such intent was started.
        Intent next = started(main, com.sellevia.agedcareathome.ui.login.LoginActivity.class);
        System.out.println("opened over it: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void print(String title, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + title + " ==" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible cuts off its whole subtree, so text inside a hidden container
        // is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
