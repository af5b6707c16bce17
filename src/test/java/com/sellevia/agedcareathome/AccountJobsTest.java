/*
 * Robolectric tests that drive the account screens against a local back end, started once per
 * class. Each test runs real activities and taps their views through the AccountSteps helpers.
 * Results are checked through toasts, the token in MyApplication.preferences, the selected bottom
 * tab, and profile data fetched straight from the back end. Tests that change a password or phone
 * register a fresh account with newAccount, so seeded accounts keep their password 123456 for
 * other tests. Every test ends with a settle step, so replies still in flight cannot leak toasts
 * or dialogs into the next test.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.AccountSteps.confirm;
import static com.sellevia.agedcareathome.AccountSteps.loggedIn;
import static com.sellevia.agedcareathome.AccountSteps.meTab;
import static com.sellevia.agedcareathome.AccountSteps.newAccount;
import static com.sellevia.agedcareathome.AccountSteps.newPhone;
import static com.sellevia.agedcareathome.AccountSteps.open;
import static com.sellevia.agedcareathome.AccountSteps.pick;
import static com.sellevia.agedcareathome.AccountSteps.returnTo;
import static com.sellevia.agedcareathome.AccountSteps.text;
import static com.sellevia.agedcareathome.AccountSteps.toast;
import static com.sellevia.agedcareathome.AccountSteps.toastIs;
import static com.sellevia.agedcareathome.AccountSteps.type;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.change.ChangePasswordActivity;
import com.sellevia.agedcareathome.ui.change.ChangePhoneActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.login.RegisterActivity;
import com.sellevia.agedcareathome.ui.login.ResetPasswordActivity;
import com.sellevia.agedcareathome.util.AppConstants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account jobs from the Me tab: log in, register, reset, change password and phone, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class, because every login and registration goes
        // through this server.
        TestSupport.startServer();
    }

    @After
    public void settle() {
        // Waits out pending replies and open dialogs, so the latest toast and dialog seen by the
        // next test are its own.
        AccountSteps.settle();
    }

    private static int tab(MainActivity main) {
        // Reads the selected bottom navigation item; tests compare it with the menu ids.
        return ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).getSelectedItemId();
    }

    @Test
    public void logInFromMeTabShowsProfile() {
        // meTab clears the token first, so this login starts from the logged-out Me tab and its
        // login request.
        MainActivity main = meTab("zhangsan", "123456");
        assertEquals("登录成功", toast());
        assertFalse(MyApplication.preferences.getString(AppConstants.TOKEN).isEmpty());
        // The stored password must differ from the plain text that was typed.
        assertNotEquals("123456", MyApplication.preferences.getString(AppConstants.PASSWORD));
        // The profile loads after login returns, so the name is polled rather than read at once.
        waitFor(() -> "张三".equals(text(main, R.id.realName)));
        assertEquals(R.id.menu_me, tab(main));
    }

    @Test
    public void logInRefusesWrongPasswordAndEmptyField() {
        MainActivity main = meTab("zhangsan", "654321");
        assertEquals("登录失败,用户名或密码错误", toast());
        // A refused login leaves the token empty, and the tab is not switched to Me.
        assertEquals("", MyApplication.preferences.getString(AppConstants.TOKEN));
        assertTrue(tab(main) != R.id.menu_me);

        // The second half uses a bare login page with the password left empty. It is refused
        // before any request, so the toast is already there and the page stays open.
        LoginActivity page = Robolectric.setupActivity(LoginActivity.class);
        type(page, R.id.userName, "zhangsan");
        tap(page.findViewById(R.id.user_login_row));
        assertEquals(page.getString(R.string.inputPassword), toast());
        assertFalse(page.isFinishing());
    }

    /**
     * Fills the whole registration form but does not submit, so callers can pass a bad phone, ID
     * or second password. The user name comes from System.nanoTime in base 36, so repeated runs do
     * not clash on the server.
     */
    private static RegisterActivity registerPage(String phone, String id, String password2) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        RegisterActivity page = open(login, login.findViewById(R.id.regist), RegisterActivity.class);
        type(page, R.id.realName, "赵六");
        type(page, R.id.idCard, id);
        type(page, R.id.userName, "zl" + Long.toString(System.nanoTime(), 36));
        type(page, R.id.phoneNumber, phone);
        tap(page.findViewById(R.id.verify));
        // Accepts either the code-sent toast, which ends with the phone, or the bad-phone message,
        // because registerChecksPhoneIdAndPasswords passes an invalid number.
        waitFor(() -> toast() != null && (toast().endsWith(phone) || toast().equals("您输入的手机号码有误")));
        type(page, R.id.code, "123456");
        tap(page.findViewById(R.id.city));
        pick(0);
        // The zone picker's data is loaded on a loader thread, so the zone row is tapped only
        // after the cities list has entries.
        AccountSteps.awaitList(page, "cities");
        tap(page.findViewById(R.id.zone));
        // Turns the first zone wheel to position 1 and the second to 2; the test checks the
        // resulting text against the zone row.
        pick(1, 2);
        type(page, R.id.address, "南雷南路1号");
        type(page, R.id.password, "abc123");
        type(page, R.id.password2, password2);
        return page;
    }

    @Test
    public void registerFromLoginPageThenLogIn() {
        String phone = newPhone();
        RegisterActivity page = registerPage(phone, AccountSteps.idNumber("19480302", 41), "abc123");
        assertEquals("余姚市", text(page, R.id.city));
        assertEquals("凤山街道 / 城南社区", text(page, R.id.zone));
        tap(page.findViewById(R.id.submit));
        // Submitting shows a confirm dialog, and registration only goes out once its button is
        // tapped.
        confirm();
        toastIs("账号注册成功！");
        assertTrue(page.isFinishing());

        // The user name was generated inside registerPage, so it is read back from the form.
        String account = text(page, R.id.userName);
        MainActivity main = meTab(account, "abc123");
        waitFor(() -> "赵六".equals(text(main, R.id.realName)));
        // Checks that the community picked on the second wheel reached the back end.
        assertEquals("城南社区", AccountSteps.profile(MyApplication.preferences.getString(AppConstants.TOKEN)).get("hjcommunity").getAsString());
    }

    @Test
    public void registerChecksPhoneIdAndPasswords() {
        // An 11-digit number the screen rejects; the same message comes back on submit while it
        // stays in the field.
        RegisterActivity page = registerPage("12345678901", AccountSteps.idNumber("19480302", 42), "abc123");
        assertEquals("您输入的手机号码有误", toast());
        tap(page.findViewById(R.id.submit));
        assertEquals("您输入的手机号码有误", toast());
        type(page, R.id.phoneNumber, newPhone());
        String id = AccountSteps.idNumber("19480302", 42);
        // Swaps the last character of a valid ID for another one, so its check character no longer
        // matches. A '1' becomes '2'; anything else becomes '1'.
        type(page, R.id.idCard, id.substring(0, 17) + (id.charAt(17) == '1' ? '2' : '1'));
        tap(page.findViewById(R.id.submit));
        assertEquals("您输入的身份证号有误", toast());
        // Each fault is corrected before the next submit, so only one invalid field is present at
        // a time.
        type(page, R.id.idCard, id);
        type(page, R.id.password2, "abc124");
        tap(page.findViewById(R.id.submit));
        assertEquals("两次密码输入不一致", toast());
        type(page, R.id.realName, "");
        tap(page.findViewById(R.id.submit));
        assertEquals("请输入姓名", toast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        String account = newAccount();
        MainActivity main = loggedIn(account);
        // The fresh account's phone is read from its profile, because newAccount does not return
        // it.
        String phone = AccountSteps.profile(MyApplication.preferences.getString(AppConstants.TOKEN)).get("oldHandset").getAsString();

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ResetPasswordActivity page = open(login, login.findViewById(R.id.changePassword), ResetPasswordActivity.class);
        type(page, R.id.reset_phone, phone);
        tap(page.findViewById(R.id.reset_verify));
        toastIs("验证码已发送至" + phone);
        // The back end is given the same code that every test in these files types.
        type(page, R.id.reset_code, "123456");
        type(page, R.id.reset_password, "new789");
        type(page, R.id.reset_password2, "new789");
        tap(page.findViewById(R.id.reset_submit));
        toastIs("密码重置成功，请重新登录");
        assertTrue(page.isFinishing());

        // Logging in with the new password proves the reset was stored.
        meTab(account, "new789");
        assertEquals("登录成功", toast());
    }

    @Test
    public void changePasswordFromMeTab() {
        String account = newAccount();
        MainActivity main = loggedIn(account);
        ChangePasswordActivity page = open(main, main.findViewById(R.id.password), ChangePasswordActivity.class);
        type(page, R.id.old_password, "123456");
        type(page, R.id.new_password, "pw7788");
        // A confirmation that differs from the new password is refused on the screen.
        type(page, R.id.confirm_password, "pw7789");
        tap(page.findViewById(R.id.submit));
        assertEquals("两次密码输入不一致", toast());
        // Matching passwords but a wrong old one, so the request goes out and the back end refuses
        // it.
        type(page, R.id.old_password, "000000");
        type(page, R.id.confirm_password, "pw7788");
        tap(page.findViewById(R.id.submit));
        toastIs("修改失败,原密码错误");
        type(page, R.id.old_password, "123456");
        tap(page.findViewById(R.id.submit));
        toastIs("修改密码成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Passes the page's result back to MainActivity, as the system would after the page
        // finishes.
        returnTo(main, page);

        meTab(account, "pw7788");
        assertEquals("登录成功", toast());
    }

    @Test
    public void changePasswordRefusesOldPasswordWithSpaces() {
        MainActivity main = loggedIn(newAccount());
        ChangePasswordActivity page = open(main, main.findViewById(R.id.password), ChangePasswordActivity.class);
        type(page, R.id.old_password, "123456");
        // The new password differs from the old one only by a space, and the screen still reports
        // it as the same as the old one.
        type(page, R.id.new_password, "123 456");
        type(page, R.id.confirm_password, "123 456");
        tap(page.findViewById(R.id.submit));
        assertEquals("新密码与旧密码一致", toast());
        // No request went out, so no reply replaces the message or closes the screen.
        AccountSteps.settle();
        assertEquals("新密码与旧密码一致", toast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void changePhoneFromMeTab() {
        MainActivity main = loggedIn(newAccount());
        ChangePhoneActivity page = open(main, main.findViewById(R.id.phone), ChangePhoneActivity.class);
        // Ten digits, one short of a phone number, so the code request is refused before any
        // request.
        type(page, R.id.phoneNumber, "1380574000");
        tap(page.findViewById(R.id.sendMsg));
        assertEquals("您输入的手机号码有误", toast());
        String phone = newPhone();
        type(page, R.id.phoneNumber, phone);
        tap(page.findViewById(R.id.sendMsg));
        toastIs("获取验证码成功！");
        type(page, R.id.code, "123456");
        // The account password newAccount sets, needed to confirm the change.
        type(page, R.id.password, "123456");
        tap(page.findViewById(R.id.submit));
        toastIs("变更手机号成功！");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The back end now lists the new number as the account's phone.
        assertEquals(phone, AccountSteps.profile(MyApplication.preferences.getString(AppConstants.TOKEN)).get("oldHandset").getAsString());
    }

    @Test
    public void logOutClearsTokenAndShowsHome() {
        // A seeded account with password 123456.
        MainActivity main = loggedIn("lisi");
        tap(main.findViewById(R.id.logout));
        // Logout asks first, and the token is cleared only after its confirm button is tapped.
        confirm();
        assertEquals("", MyApplication.preferences.getString(AppConstants.TOKEN));
        assertEquals(R.id.menu_home, tab(main));
        main.selectTab(R.id.menu_me);
        // With no token, choosing Me starts the login page for a result again, with the same
        // request code 150 that meTab answers.
        assertEquals(150, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }
}
