package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the account, profile and address job tests. */
final class AccountSteps {
    private static int counter;

    private AccountSteps() {
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is the given text. */
    static void toastIs(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** A valid 18-digit ID number of someone born on the given day (yyyyMMdd). */
    static String idNumber(String birthday, int serial) {
        String body = "330281" + birthday + String.format("%03d", serial);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }

    static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++counter) % 100000000);
    }

    /** Registers a fresh elder account (password 123456) straight at the back end, for tests that change it. */
    static String newAccount() {
        String account = "u" + Long.toString(System.nanoTime(), 36) + ++counter;
        String phone = newPhone();
        call("zhyl-old/code/registeredSendSms", null, "phone=" + phone);
        JsonObject bean = JsonParser.parseString("{password:'123456',verCode:'123456',city:'余姚市',hjstreet:'阳明街道',hjcommunity:'舜水社区',"
                + "road:'测试路1号'}").getAsJsonObject();
        bean.addProperty("oldName", "测试" + counter);
        bean.addProperty("idCard", idNumber("19450101", counter % 1000));
        bean.addProperty("loginAccount", account);
        bean.addProperty("oldHandset", phone);
        call("zhyl-old/old/registeredOld", null, bean);
        return account;
    }

    /** One request to the back-end replacement (form text or a JSON object); answers the envelope. */
    static JsonObject call(String path, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.BASE + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (token != null) c.setRequestProperty("TOKEN", token);
            c.setRequestProperty("Content-Type", body instanceof JsonObject ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(String.valueOf(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The profile the back end keeps for the token (findPersonalInfo). */
    static JsonObject profile(String token) {
        return call("zhyl-old/old/findPersonalInfo", token, "").getAsJsonObject("data");
    }

    /** Starts the app logged out, taps the Me tab and logs in on the login page it opens (request 150). */
    static MainActivity meTab(String account, String password) {
        MyApplication.preferences.putString(AppConstants.TOKEN, "");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        main.selectTab(R.id.menu_me);
        logInOn(main, 150, account, password);
        return main;
    }

    /** Logs in on the login page the screen opened for this request, and hands the page's result back. */
    static void logInOn(Activity opener, int request, String account, String password) {
        ShadowActivity.IntentForResult login = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(request, login.requestCode);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        type(page, R.id.userName, account);
        type(page, R.id.password, password);
        ShadowToast.reset();
        tap(page.findViewById(R.id.user_login_row));
        waitFor(() -> page.isFinishing() || toast() != null);
        shadowOf(opener).receiveResult(login.intent, shadowOf(page).getResultCode(), null);
    }

    /** The Me tab of a logged-in MainActivity with the profile loaded. */
    static MainActivity loggedIn(String account) {
        MainActivity main = meTab(account, "123456");
        waitFor(() -> !text(main, R.id.realName).isEmpty());
        return main;
    }

    /** Taps the view and opens the screen it started, as the system would (the request is kept in last). */
    static <T extends Activity> T open(Activity from, View row, Class<T> screen) {
        tap(row);
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        last = next;
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    static ShadowActivity.IntentForResult last;

    /** Hands the finished screen's result back to the one that opened it with {@link #open}. */
    static void returnTo(Activity from, Activity finished) {
        shadowOf(from).receiveResult(last.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps the confirm button of the latest OrderDialog. */
    static void confirm() {
        ShadowToast.reset();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_sure));
    }

    /** Turns the wheels of the open picker to the given positions, as a finger would, and submits. */
    static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), all);
        int i = 0;
        for (View v : all) {
            if (v instanceof NumberPicker && v.getVisibility() == View.VISIBLE && i < values.length) turn(v, values[i++]);
        }
        for (View v : all) {
            if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) tap(v);
        }
    }

    /** Lets replies still in flight arrive and the views settle, so no test leaves work for the next. */
    static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Waits until the screen's list field (filled from an asset on a loader thread) has entries. */
    static void awaitList(Activity page, String field) {
        waitFor(() -> !((java.util.List<?>) ReflectionHelpers.getField(page, field)).isEmpty());
    }

    /** Turns a picker wheel as a finger would, so its change listener runs. */
    static void turn(View wheel, int value) {
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
