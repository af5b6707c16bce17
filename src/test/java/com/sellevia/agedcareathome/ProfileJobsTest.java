/*
 * Robolectric tests for the Me tab's screens, run against the local back end: profile editing with
 * pickers and a camera avatar, an expired token, adding and switching to a family member, the QR
 * code, the balance and the bill list. AccountSteps provides the accounts, opens the screens and
 * reads the server's stored profile, so tests check both what a screen shows and what the server
 * kept. rows lays the list out at a fixed large size before reading texts, and atEnd and row build
 * on it. After each test AccountSteps.settle runs and the spinner property one test sets is
 * cleared.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.AccountSteps.call;
import static com.sellevia.agedcareathome.AccountSteps.confirm;
import static com.sellevia.agedcareathome.AccountSteps.loggedIn;
import static com.sellevia.agedcareathome.AccountSteps.newAccount;
import static com.sellevia.agedcareathome.AccountSteps.newPhone;
import static com.sellevia.agedcareathome.AccountSteps.open;
import static com.sellevia.agedcareathome.AccountSteps.pick;
import static com.sellevia.agedcareathome.AccountSteps.profile;
import static com.sellevia.agedcareathome.AccountSteps.returnTo;
import static com.sellevia.agedcareathome.AccountSteps.text;
import static com.sellevia.agedcareathome.AccountSteps.toast;
import static com.sellevia.agedcareathome.AccountSteps.toastIs;
import static com.sellevia.agedcareathome.AccountSteps.type;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.bill.BillActivity;
import com.sellevia.agedcareathome.ui.bill.BillDetailActivity;
import com.sellevia.agedcareathome.ui.person.FamilyListActivity;
import com.sellevia.agedcareathome.ui.person.MyQrCodeActivity;
import com.sellevia.agedcareathome.ui.person.NewFamilyActivity;
import com.sellevia.agedcareathome.ui.person.PersonDataActivity;
import com.sellevia.agedcareathome.ui.remain.RemainAmountActivity;
import com.sellevia.agedcareathome.util.AppConstants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Profile jobs from the Me tab: the elder's data, family and switch, QR code, balance and bills. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void settle() {
        // Settling runs after each test, so one test's pending work does not run into the next.
        AccountSteps.settle();
        // The balance test sets this property. Clearing it keeps the real spinner selection from
        // carrying into other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static String token() {
        // The token that login stored; route calls pass it so the server acts for the logged-in
        // account.
        return MyApplication.preferences.getString(AppConstants.TOKEN);
    }

    /** The texts of the given view in each row the list shows. */
    static List<String> rows(Activity page, int id) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The list is measured at exactly 1080 by 20000 and laid out. This binds as many rows as
        // fit that height, since the list may have no laid-out children otherwise.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // Rows without the view, such as a footer, are skipped.
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Waits until the list shows its end (no more pages) and no page load is pending, as for a user who has scrolled down. */
    static void atEnd(Activity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> {
            // Called only to lay the list out again; the texts it returns are discarded.
            rows(page, 0);
            View last = list.getChildAt(list.getChildCount() - 1);
            // The end is shown by a last child that is a plain TextView reading 没有更多数据.
            return last instanceof TextView && "没有更多数据".contentEquals(((TextView) last).getText());
        });
    }

    static View row(Activity page, int position) {
        rows(page, 0);
        // The layout comes first because findViewHolderForAdapterPosition finds only bound rows.
        return ((RecyclerView) page.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ticks these rows of the open choice dialog and confirms it. */
    static void check(int... positions) {
        // The choice dialog is taken to be the latest dialog and a platform AlertDialog.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<View> all = new ArrayList<>();
        AccountSteps.collect(dialog.getWindow().getDecorView(), all);
        // Each position is clicked, with no view passed and the position as id, on every ListView
        // in the dialog.
        for (View v : all) if (v instanceof android.widget.ListView) for (int p : positions) ((android.widget.ListView) v).performItemClick(null, p, p);
        tap(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        // The positive button's effect is awaited by waiting for the dialog to close.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void editProfileWithPickersAndNewAvatar() throws Exception {
        MainActivity main = loggedIn(newAccount());
        PersonDataActivity page = open(main, main.findViewById(R.id.improve), PersonDataActivity.class);
        // New accounts are named starting with 测试, so this waits until the profile has loaded.
        waitFor(() -> text(page, R.id.realName).startsWith("测试"));
        assertEquals("阳明街道 / 舜水社区", text(page, R.id.homezone));
        tap(page.findViewById(R.id.homezone));
        // The home zone cannot be edited here; tapping it only shows this toast.
        assertEquals("抱歉，如需修改请您前往当前所填的社区", toast());

        type(page, R.id.phone, "0574-62001234");
        tap(page.findViewById(R.id.marrStatus));
        CardApplyTest.chooseRow("丧偶");
        tap(page.findViewById(R.id.national));
        pick(2);
        AccountSteps.awaitList(page, "cityNames");
        tap(page.findViewById(R.id.livezone));
        pick(2, 1);
        assertEquals("梨洲街道 / 梨洲社区", text(page, R.id.livezone));
        type(page, R.id.liveAddress, "梨洲路9号");
        tap(page.findViewById(R.id.monthInComes));
        // Position 2 of the income choices is saved as 1000~1999.
        check(2);
        tap(page.findViewById(R.id.diseaseType));
        check(0, 2);
        // Positions 0 and 2 are joined with a comma in list order, giving 高血压,癌症.
        assertEquals("高血压,癌症", text(page, R.id.diseaseType));

        // Avatar from the camera: the permissions are granted, the camera app writes the photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A made-up activity is registered for ACTION_IMAGE_CAPTURE, so the package manager finds
        // an app for the camera intent.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        TestSupport.freshFileProvider();
        tap(page.findViewById(R.id.householdImg));
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first item of the avatar choice is taken as the camera, per the comment above.
        choice.getListView().performItemClick(null, 0, 0);
        // The permission result is delivered directly with request code 100 and two grants. The
        // permission names are left null.
        page.onRequestPermissionsResult(100, new String[2], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent shot = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The page's private photoFile is read, and a 64 by 64 JPEG is written there as the camera
        // app would.
        File photo = (File) org.robolectric.util.ReflectionHelpers.getField(page, "photoFile");
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the photo is read from the file written above.
        shadowOf(page).receiveResult(shot, Activity.RESULT_OK, null);

        tap(page.findViewById(R.id.save));
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        JsonObject saved = profile(token());
        assertEquals("0574-62001234", saved.get("oldPhone").getAsString());
        assertEquals("丧偶", saved.get("marriage").getAsString());
        assertEquals("回族", saved.get("nation").getAsString());
        assertEquals("1000~1999", saved.get("monthIncome").getAsString());
        assertEquals("梨洲社区", saved.get("community").getAsString());
        assertEquals("余姚市梨洲街道梨洲社区梨洲路9号", saved.get("oldJzAddress").getAsString());
        // The avatar was uploaded; its stored path is a URL under the local server's files/avatar.
        assertTrue(saved.get("oldPinPath").getAsString().startsWith("http://127.0.0.1:8866/files/avatar/"));
        returnTo(main, page);
    }

    @Test
    public void profileWithExpiredTokenOpensLoginThenLoads() {
        String account = newAccount();
        MainActivity main = loggedIn(account);
        // A token the server does not accept, so the page's first request fails and asks for a new
        // login.
        MyApplication.preferences.putString(AppConstants.TOKEN, "expired");
        PersonDataActivity page = open(main, main.findViewById(R.id.improve), PersonDataActivity.class);
        toastIs("登录过期，请重新登录");
        AccountSteps.logInOn(page, 250, account, "123456");
        // After logging in again, the page loads the account's data.
        waitFor(() -> account.equals(text(page, R.id.userName)));
    }

    @Test
    public void addFamilyMemberWithCode() {
        String member = newAccount();
        MainActivity main = loggedIn(newAccount());
        FamilyListActivity list = open(main, main.findViewById(R.id.family), FamilyListActivity.class);
        waitFor(() -> "家庭成员".equals(text(list, R.id.tv_title)));
        NewFamilyActivity page = open(list, list.findViewById(R.id.tv_add), NewFamilyActivity.class);
        type(page, R.id.et_account, member);
        // An 8-digit number is refused before any code is sent.
        type(page, R.id.et_phone, "13805741");
        tap(page.findViewById(R.id.verify));
        assertEquals("您输入的手机号码有误", toast());
        String phone = newPhone();
        type(page, R.id.et_phone, phone);
        tap(page.findViewById(R.id.verify));
        toastIs("验证码已发送至" + phone);
        type(page, R.id.code, "123456");
        tap(page.findViewById(R.id.save_family));
        // Saving needs a relation even with the code typed.
        assertEquals("请选择关系", toast());
        tap(page.findViewById(R.id.tv_relation));
        CardApplyTest.chooseRow("父母");
        tap(page.findViewById(R.id.save_family));
        waitFor(page::isFinishing);
        returnTo(list, page);
        waitFor(() -> rows(list, R.id.tv_relation).contains("(父母)"));
        // The row of the new member shows the switch icon.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_change).getVisibility());
    }

    @Test
    public void switchToParentThenLogOutBackToOriginal() {
        String parent = newAccount();
        String self = newAccount();
        MainActivity main = loggedIn(self);
        // The family link is made through the routes directly, with the fixed phone 13800000000
        // and code 123456.
        call("zhyl-old/code/addFamilySendSms", null, "phone=13800000000");
        JsonObject add = com.google.gson.JsonParser.parseString("{relation:'父母',verCode:'123456',phone:'13800000000'}").getAsJsonObject();
        add.addProperty("familyAccount", parent);
        assertTrue(call("zhyl-old/family/addFamilyAccount", token(), add).get("status").getAsBoolean());

        FamilyListActivity list = open(main, main.findViewById(R.id.family), FamilyListActivity.class);
        waitFor(() -> rows(list, R.id.tv_account).size() == 1);
        tap(row(list, 0).findViewById(R.id.iv_change));
        confirm();
        // Switching logs in as the parent.
        toastIs("登录成功");
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(parent, MyApplication.preferences.getString(AppConstants.LOGIN_ACCOUNT));
        // After switching, LOGIN_ACCOUNT holds the parent and PRE_ACCOUNT the original account.
        assertEquals(self, MyApplication.preferences.getString(AppConstants.PRE_ACCOUNT));
        returnTo(main, list);
        // MainActivity returns to its service tab after the switch.
        assertEquals(R.id.menu_service, ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).getSelectedItemId());

        main.selectTab(R.id.menu_me);
        waitFor(() -> text(main, R.id.realName).startsWith("测试"));
        // Logging out while switched goes back to the original account instead of the login
        // screen.
        tap(main.findViewById(R.id.logout));
        confirm();
        toastIs("成功返回原始账号");
        assertEquals(self, MyApplication.preferences.getString(AppConstants.LOGIN_ACCOUNT));
        // The original-account key is cleared to an empty string once the switch ends.
        assertEquals("", MyApplication.preferences.getString(AppConstants.ORIGINAL_ACCOUNT));
        assertEquals(self, profile(token()).get("loginAccount").getAsString());
    }

    @Test
    public void myQrCodeDrawsStoredStid() throws Exception {
        MainActivity main = loggedIn(newAccount());
        tap(main.findViewById(R.id.qrcode));
        Intent intent = TestSupport.started(main, MyQrCodeActivity.class);
        assertNotNull(intent);
        MyQrCodeActivity page = Robolectric.buildActivity(MyQrCodeActivity.class, intent).setup().get();
        assertEquals(MyApplication.preferences.getString(AppConstants.USER_NAME), text(page, R.id.username));
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The shown bitmap is decoded with ZXing, and its text must match the stid on the server
        // and in preferences.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(profile(token()).get("stid").getAsString(), content);
        assertEquals(MyApplication.preferences.getString(AppConstants.STID), content);
    }

    @Test
    public void balanceAndBillsWithFiltersPagingAndDetail() {
        MainActivity main = loggedIn(newAccount());
        int id = AddressJobsTest.saveAddress("1室", "1");
        // Eleven orders at 0.5 each are placed on a new account.
        for (int i = 0; i < 11; i++) {
            JsonObject order = com.google.gson.JsonParser.parseString("{serviceTypeCode:101,orderType:'101',staffType:'1',servicePrice:'0.5'}").getAsJsonObject();
            order.addProperty("messageId", id);
            assertTrue(call("zhyl-old/order/sendOrder", token(), order).get("status").getAsBoolean());
        }

        RemainAmountActivity remain = open(main, main.findViewById(R.id.account), RemainAmountActivity.class);
        toastIs("刷新成功！");
        // The new account starts with a 10.0-hour grant, so 10.0 − 11 × 0.5 = 4.5 remains.
        assertEquals("4.5", text(remain, R.id.remain_amount));
        assertEquals("4.5 h", text(remain, R.id.from_gov));
        assertEquals("0.0 h", text(remain, R.id.from_gift));

        tap(remain.findViewById(R.id.bill));
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, TestSupport.started(remain, BillActivity.class)).setup().get();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = bills.findViewById(R.id.refresh);
        // The first page holds 10 of the 12 bills: 11 expenses and 1 grant. Refresh stays disabled
        // while it loads.
        waitFor(() -> rows(bills, R.id.tv_remark).size() == 10 && !refresh.isEnabled());
        // 700 ms of main-looper time pass, and refresh is still off while the second page is
        // pending.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertFalse(refresh.isEnabled());
        waitFor(() -> rows(bills, R.id.tv_remark).size() == 12);
        atEnd(bills);
        assertTrue(refresh.isEnabled());
        assertEquals("支出", rows(bills, R.id.tv_remark).get(0));
        assertEquals("-0.5", rows(bills, R.id.tv_amount).get(0));
        // The newest bills come first, so the grant is the last row, at index 11.
        assertEquals("收入", rows(bills, R.id.tv_remark).get(11));

        tap(bills.findViewById(R.id.during));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The start year is set to last year. The end year is then moved to this year and back to
        // last year, giving a range that holds none of this year's bills.
        AccountSteps.turn(picker.findViewById(R.id.year), year - 1);
        tap(picker.findViewById(R.id.endTime));
        AccountSteps.turn(picker.findViewById(R.id.year), year);
        AccountSteps.turn(picker.findViewById(R.id.year), year - 1);
        tap(picker.findViewById(R.id.okBt));
        waitFor(() -> rows(bills, R.id.tv_remark).isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        // The range label starts with the year picked.
        assertTrue(text(bills, R.id.during).startsWith(String.valueOf(year - 1)));

        tap(bills.findViewById(R.id.during));
        picker = ShadowDialog.getLatestDialog();
        tap(picker.findViewById(R.id.one_week));
        tap(picker.findViewById(R.id.okBt));
        // The one-week range brings back all 12 bills.
        waitFor(() -> rows(bills, R.id.tv_remark).size() == 12);
        atEnd(bills);

        // Set so the selection call below also reaches the spinner's listener. It is cleared again
        // after the test.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((android.widget.Spinner) bills.findViewById(R.id.type)).setSelection(0);
        // Type 0 leaves a single row, the grant, which opens the detail checked below.
        waitFor(() -> rows(bills, R.id.tv_remark).size() == 1);
        tap(row(bills, 0));
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, TestSupport.started(bills, BillDetailActivity.class)).setup().get();
        assertEquals("政府补贴发放", text(detail, R.id.title_bill));
        assertEquals("发放者", text(detail, R.id.second_title));
        assertEquals("10.0小时", text(detail, R.id.tv_amount));
    }
}
