/*
 * Robolectric tests that drive MainActivity's order form against the local back end: they pick a
 * service, staff type, address, note and time through the real screens and dialogs, then read the
 * placed order back from the server. The helpers come in two groups. Screen steps such as
 * serviceTab, chooseService, chooseStaff, pickFirstSlot and confirmSubmit tap views and wait.
 * Back-end steps such as call, json, newElder, order and sent set up accounts, addresses and
 * orders directly over HTTP. newElder leaves its address id in a static field that order reads, so
 * order needs a newElder before it. dialogOf settles pending requests before each tap so a late
 * reply cannot close or hide the dialog a step waits for.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.service.WebSocketService;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.address.AddressListActivity;
import com.sellevia.agedcareathome.ui.order.MyOrderActivity;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.ui.service.ServiceSelectActivity;
import com.sellevia.agedcareathome.view.BottomDialogFragment;
import com.sellevia.agedcareathome.view.TimeDialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.util.AppConstants;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Ordering from the Home and Service tabs, with the checks the order form makes. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    @BeforeClass
    public static void server() {
        // The back end is started once for the whole class, before any test, since every helper
        // and screen here calls it.
        TestSupport.startServer();
    }

    static TextView text(Activity a, int id) {
        // The view may be inflated only after a fragment or a reply arrives, so lookup waits for
        // it instead of returning null.
        waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    /**
     * Waits until no request of the screen is pending: its loading dialog is closed, no call of the app's client and no
     * task of Rx's io scheduler is running, and no reply waits on the main looper. The dialog alone does not tell, as
     * LoadingDialog.cancel() closes whichever one shows: a late reply of another tab may close it before this screen's.
     */
    static void settle() {
        // This is the dispatcher of the app's Retrofit client, so only screen requests are
        // counted; call() below uses its own OkHttpClient and never holds this wait.
        okhttp3.Dispatcher calls = ((OkHttpClient) MyApplication.retrofit.callFactory()).dispatcher();
        // All four conditions must hold on the same poll. The open loading dialog is read from
        // LoadingDialog's static field "current" by reflection.
        waitFor(() -> ReflectionHelpers.getStaticField(LoadingDialog.class, "current") == null && TestSupport.ioTasks.get() == 0
                && calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Taps the view and answers the wanted dialog once it shows (not another, such as a loading dialog). */
    static Dialog dialogOf(View view, Predicate<Dialog> wanted) {
        // Settling first keeps a loading dialog of an earlier request out of the snapshot and out
        // of the match.
        settle();
        // Only dialogs that open after the tap count, so anything already showing is remembered
        // and excluded.
        List<Dialog> before = showing();
        tap(view);
        Dialog[] opened = new Dialog[1];
        try {
            // The one-slot array lets the lambda hand the match out, since a captured local must
            // stay effectively final.
            waitFor(() -> (opened[0] = showing().stream().filter(d -> !before.contains(d) && wanted.test(d)).findFirst().orElse(null)) != null);
        } catch (AssertionError e) {
            // The form reports a refused step with a toast, such as 请选择服务地址, so the latest toast
            // text is put in the failure.
            throw new AssertionError("no dialog; last toast: " + hint());
        }
        return opened[0];
    }

    /** Taps the view and the sure button of the dialog that it opens. */
    static void confirmOf(View view) {
        // The wanted dialog is the one holding tv_btn_sure, and that button is tapped.
        tap(dialogOf(view, holding(R.id.tv_btn_sure)).findViewById(R.id.tv_btn_sure));
    }

    static List<Dialog> showing() {
        // Dialogs that have since been dismissed are dropped by the isShowing filter.
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).collect(Collectors.toList());
    }

    static Predicate<Dialog> holding(int id) {
        return d -> d.findViewById(id) != null;
    }

    static Predicate<Dialog> holding(Class<?> type) {
        return d -> {
            List<View> views = new ArrayList<>();
            // The whole decor view tree is searched depth-first, so a view of that type at any
            // depth matches.
            collect(d.getWindow().getDecorView(), type, views);
            return !views.isEmpty();
        };
    }

    /** The dialog of a DialogFragment of that type that the activity's fragments (or theirs) show. */
    static Predicate<Dialog> shownBy(FragmentActivity activity, Class<? extends DialogFragment> type) {
        // The fragment tree is searched again each time the predicate runs, so a DialogFragment
        // added after the tap is found. The match is by identity.
        return d -> d == shownBy(activity.getSupportFragmentManager(), type);
    }

    static Dialog shownBy(FragmentManager fragments, Class<? extends DialogFragment> type) {
        for (Fragment f : fragments.getFragments()) {
            // Search is depth-first. A fragment of the type answers its own dialog, and any other
            // fragment is searched through its child fragments. If a matching fragment has no
            // dialog yet, the search moves on without looking under it.
            Dialog d = type.isInstance(f) ? ((DialogFragment) f).getDialog() : shownBy(f.getChildFragmentManager(), type);
            if (d != null) return d;
        }
        return null;
    }

    /** Opens MainActivity (on its service tab) for the account logged in last, GPS and permissions granted. */
    static MainActivity serviceTab() {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and coarse location are granted and GPS is enabled before the activity is
        // created, so the checks it makes on start already see them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // setupActivity takes the activity through create, start and resume before returning.
        return Robolectric.setupActivity(MainActivity.class);
    }

    static MainActivity serviceTab(String account) {
        // Every test account here uses the password 123456.
        TestSupport.login(account, "123456");
        return serviceTab();
    }

    static String chooseService(MainActivity main) {
        return chooseService(main, null);
    }

    /** Chooses the service (null: the first one) in ServiceSelectActivity as the user does, handing its result back. */
    static String chooseService(MainActivity main, String wanted) {
        // Tapping the service field starts ServiceSelectActivity for a result. started() then
        // returns that request intent, which is reused to build the screen and to hand its result
        // back.
        tap(text(main, R.id.tp_choice));
        Intent request = started(main, ServiceSelectActivity.class);
        ServiceSelectActivity select = Robolectric.buildActivity(ServiceSelectActivity.class, request).setup().get();
        RecyclerView categories = select.findViewById(R.id.rv_left);
        RecyclerView grid = select.findViewById(R.id.rv_right);
        // The grid is filled from the server, so the scan waits for its first rows.
        waitFor(() -> grid.getChildCount() > 0);
        // Categories are tapped in order and each grid is scanned until a tapped item finishes the
        // select screen. With wanted null the first item of the first category matches.
        for (int c = 0; !select.isFinishing(); c++) {
            tap(categories.getChildAt(c));
            waitFor(() -> grid.getChildCount() > 0);
            for (int i = 0; i < grid.getChildCount() && !select.isFinishing(); i++) {
                String name = ((TextView) grid.getChildAt(i).findViewById(R.id.realName)).getText().toString();
                if (wanted == null || wanted.equals(name)) {
                    tap(grid.getChildAt(i));
                    // The tapped item's name replaces wanted, so the null case returns the name
                    // that was really chosen.
                    wanted = name;
                }
            }
        }
        // The select screen's result code and intent are delivered to MainActivity as the system
        // would on return.
        shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        String name = wanted;
        // The form shows the choice only after handling the result. The settle after it waits out
        // any request the choice started.
        waitFor(() -> name.equals(text(main, R.id.tp_choice).getText().toString()));
        settle();
        return name;
    }

    // ---- the back-end's own routes, for what a test needs in place before the screens it drives

    static JsonObject call(String path, RequestBody body) {
        // These calls post straight to the back end and skip the screens, to put data in place or
        // read it back.
        Request.Builder request = new Request.Builder().url(BackendServer.BASE + path).post(body);
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // The TOKEN header goes only when a login has stored one, so the registration routes
        // called before login go without it.
        if (token != null && !token.isEmpty()) request.header("TOKEN", token);
        // The call runs synchronously on a fresh client. The response is closed by
        // try-with-resources.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Every route used here must answer status true; otherwise the test fails with the
            // whole reply as its message.
            assertTrue(reply.toString(), reply.get("status").getAsBoolean());
            return reply;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * kv alternates key and value. Each value goes through Gson, so ("serviceQuantity", "1",
     * "serviceTypeCode", 301) becomes {"serviceQuantity":"1","serviceTypeCode":301}, with the
     * number kept unquoted.
     */
    static JsonObject json(String path, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return call(path, RequestBody.create(MediaType.parse("application/json"), o.toString()));
    }

    /**
     * Bumped on each use so two elders made in the same microsecond still get different numbers.
     */
    static int serial = 0;
    /**
     * Written by newElder and read by order as the order's messageId.
     */
    static int addressId;

    /** Registers a new elder (10 hours of balance), logs in through LoginActivity and adds a default address. */
    static String newElder() {
        // Microseconds plus serial, taken mod 10^8 and zero-padded to 8 digits. For example,
        // 1234567 gives "01234567", so the account is t13_01234567 and the phone is the 11-digit
        // 13701234567.
        String n = String.format("%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
        String account = "t13_" + n, phone = "137" + n;
        // The registration code is requested for the phone before registeredOld sends it back as
        // verCode.
        call("zhyl-old/code/registeredSendSms", new FormBody.Builder().add("phone", phone).build());
        json("zhyl-old/old/registeredOld", "oldName", "测试" + n, "idCard", "330281194003150017", "loginAccount", account,
                "oldHandset", phone, "password", "123456", "verCode", "123456", "city", "余姚市", "hjstreet", "阳明街道",
                "hjcommunity", "舜水社区", "road", "舜水南路1号");
        TestSupport.login(account, "123456");
        // The address is saved as the default (isDefault "1"), and its id is read from data.id for
        // later orders.
        addressId = json("zhyl-old/address/save", "contactName", "测试" + n, "contactPhone", phone, "address", "余姚市舜水南路1号",
                "addressDet", "1室", "street", "阳明街道", "community", "舜水社区", "addressLat", "30.0365", "addressLon", "121.1545",
                "isDefault", "1").getAsJsonObject("data").get("id").getAsInt();
        return account;
    }

    /** An order of the last new elder, placed on the server as the order form sends it; answers its number. */
    static String order(String serviceCode, String price) {
        // serviceCode is parsed to an int so it is sent as a JSON number, as the form sends it.
        // All other fields stay strings.
        return json("zhyl-old/order/sendOrder", "messageId", addressId, "orderType", "101", "serviceTypeCode", Integer.parseInt(serviceCode),
                "serviceQuantity", "1", "staffType", "3", "servicePrice", price, "serviceTime", "2030-01-01 09:00",
                "contactName", "测试", "contactPhone", "13700000000", "contactAddress", "余姚市舜水南路1号1室",
                "contactStreet", "阳明街道", "contactCommunity", "舜水社区").getAsJsonObject("data").get("orderNo").getAsString();
    }

    /** The order as the server keeps it. */
    static JsonObject sent(String orderNo) {
        return call("zhyl-old/order/selectOrderByNo", new FormBody.Builder().add("orderNo", orderNo).build())
                .getAsJsonObject("data").getAsJsonObject("order");
    }

    /** Picks the staff type whose row starts with the label in the staff sheet (MakeOrderFragment's BottomDialogFragment). */
    static void chooseStaff(MainActivity main, String label) {
        // Only the BottomDialogFragment's own dialog is accepted, not a loading dialog that opens
        // with it.
        Dialog sheet = dialogOf(text(main, R.id.sp_choice), shownBy(main, BottomDialogFragment.class));
        List<View> rows = new ArrayList<>();
        collect(sheet.getWindow().getDecorView(), TextView.class, rows);
        for (View row : rows) {
            // Disabled rows are skipped, and the label only needs to start the row's text.
            if (row.isEnabled() && ((TextView) row).getText().toString().startsWith(label)) {
                tap(row);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Picks the first time slot, submits and confirms; answers the tracking screen's intent. */
    static Intent submitSingleVisit(MainActivity main) {
        pickFirstSlot(main);
        return confirmSubmit(main);
    }

    static void pickFirstSlot(MainActivity main) {
        // The time dialog is the one shown by the form's TimeDialogFragment.
        Dialog times = dialogOf(text(main, R.id.ti_choice), shownBy(main, TimeDialogFragment.class));
        List<View> lists = new ArrayList<>();
        collect(times.getWindow().getDecorView(), ListView.class, lists);
        ((ListView) lists.get(1)).performItemClick(null, 0, 0);
        // The time field fills only once the pick is handled.
        waitFor(() -> text(main, R.id.ti_choice).length() > 0);
    }

    static Intent confirmSubmit(MainActivity main) {
        confirmOf(text(main, R.id.submit_order));
        return tracking(main);
    }

    static Intent tracking(Activity main) {
        Intent[] track = new Intent[1];
        // A placed order leads the form to start SearchStoreActivity. Its intent carries the new
        // order's orderNo extra.
        waitFor(() -> (track[0] = started(main, SearchStoreActivity.class)) != null);
        return track[0];
    }

    static String hint() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void homeServiceSlotOpensServiceTabWithThatService() {
        MainActivity main = serviceTab("zhangsan");
        main.selectTab(R.id.menu_home);
        TextView name = text(main, R.id.name_one);
        // the slot's layout text is a placeholder: wait for the second of the services the server names for the home tab
        String slot = call("zhyl-old/code/getServiceItems", new FormBody.Builder().build()).getAsJsonArray("data")
                .get(1).getAsJsonObject().get("serviceName").getAsString();
        // The form is driven only after the slot shows the real service name.
        waitFor(() -> slot.equals(name.getText().toString()));
        // Tapping the slot switches MainActivity to its service tab with that service filled in.
        tap(main.findViewById(R.id.button_one));
        TextView service = text(main, R.id.tp_choice);
        waitFor(() -> service.length() > 0);
        assertEquals(name.getText().toString(), service.getText().toString());
        settle();
        chooseStaff(main, "专业服务人员");
        assertEquals(" 1 小时/次", text(main, R.id.tv_price).getText().toString());
    }

    @Test
    public void singleVisitOrderAtAPickedAddress_thenTheListOpens_andOrderAgainRefillsTheForm() {
        // The new elder already has a default address. The second, non-default address saved next
        // is the one the test picks from the list.
        newElder();
        json("zhyl-old/address/save", "contactName", "女儿", "contactPhone", "13700000001", "address", "余姚市新建路9号",
                "addressDet", "2室", "street", "阳明街道", "community", "舜水社区", "addressLat", "30.0390", "addressLon", "121.1510",
                "isDefault", "0");
        BackendServer.advanceOrder(order("301", "1"), "1009");
        MainActivity main = serviceTab();
        // The default address fills in from the server first.
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        tap(text(main, R.id.address));
        Intent pick = started(main, AddressListActivity.class);
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class, pick).setup().get();
        RecyclerView rows = addresses.findViewById(R.id.recyclerView);
        // Row 1 must be bound (its ad_detail present) before it is tapped. It is expected to hold
        // the address saved above, as the assertion after the pick checks.
        waitFor(() -> rows.getChildCount() > 1 && rows.getChildAt(1).findViewById(R.id.ad_detail) != null);
        tap(rows.getChildAt(1));
        shadowOf(main).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("余姚市新建路9号2室", text(main, R.id.text_address).getText().toString());

        chooseService(main, "助餐服务");
        chooseStaff(main, "志愿者");
        assertEquals(" 0 小时/次", text(main, R.id.tv_price).getText().toString());
        Intent track = submitSingleVisit(main);
        String no = track.getStringExtra("orderNo");
        JsonObject sent = sent(no);
        // The three fields are joined so one assertion shows them all. The 志愿者 staff row is sent
        // as staffType 1.
        assertEquals("余姚市新建路9号2室 女儿 1", sent.get("contactAddress").getAsString() + " " + sent.get("contactName").getAsString()
                + " " + sent.get("staffType").getAsString());

        // A cancelled return from the tracking screen leads MainActivity to start the order list,
        // as the next line expects.
        shadowOf(main).receiveResult(track, Activity.RESULT_CANCELED, null);
        Intent list = started(main, MyOrderActivity.class);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, list).setup().get();
        ((SlidingTabLayout) orders.findViewById(R.id.stl_list)).setCurrentTab(1);
        tap(MyOrderJobsTest.rows(orders, 1, 1).getChildAt(0).findViewById(R.id.again));
        // The order list's result, from tapping the order-again button, goes back to MainActivity,
        // which refills the form from it.
        shadowOf(main).receiveResult(list, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        settle();
        assertEquals("陪伴聊天", text(main, R.id.tp_choice).getText().toString());
    }

    /** Waits until the screen asks for coarse location, then the user allows it. */
    static void allowLocationWhenAsked(Activity screen) {
        // The wait ends once the last permission request the screen made includes coarse location.
        waitFor(() -> java.util.Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CardSteps.grant(screen);
    }

    @Test
    public void orderWithNote_locationAskedAfterSubmitting_thenTrackingOpens_andTheDetailShowsTheNote() {
        newElder();
        MainActivity main = serviceTab();
        CardSteps.grant(main);
        // Coarse location is denied before submitting, so the form has to ask for it after the
        // order is confirmed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        chooseService(main, "助餐服务");
        chooseStaff(main, "志愿者");
        // The note dialog is the one holding the et_content field.
        Dialog note = dialogOf(text(main, R.id.nt_choice), holding(R.id.et_content));
        ((android.widget.EditText) note.findViewById(R.id.et_content)).setText("请带上血压计");
        tap(note.findViewById(R.id.tv_btn_confirm));
        pickFirstSlot(main);
        // confirmOf is used instead of confirmSubmit, since the location request comes between
        // confirming and the tracking screen.
        confirmOf(text(main, R.id.submit_order));
        allowLocationWhenAsked(main);
        String no = tracking(main).getStringExtra("orderNo");
        // The detail screen is opened with only the orderNo extra. The remark then loads from the
        // server.
        Activity detail = Robolectric.buildActivity(com.sellevia.agedcareathome.ui.order.OrderDetailActivity.class,
                new Intent().putExtra("orderNo", no)).setup().get();
        waitFor(() -> "请带上血压计".equals(text(detail, R.id.tv_remark).getText().toString()));
    }

    @Test
    public void everydayOrder_datesPickedInReverseAreSwapped() {
        newElder();
        MainActivity main = serviceTab();
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        tap(text(main, R.id.soc));
        chooseService(main);
        chooseStaff(main, "邻里帮");
        assertTrue(text(main, R.id.tv_price).getText().toString().endsWith("元/次"));
        View everyday = main.findViewById(R.id.button_default);
        // The everyday button gets a down event and an up event 50 ms apart at point (5, 5), not a
        // click.
        everyday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        everyday.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // The picker's submit button is tapped without turning its wheels.
        submitPicker(dialogOf(text(main, R.id.et_choice), holding(android.widget.NumberPicker.class)));
        waitFor(() -> text(main, R.id.et_choice).length() > 0);
        Calendar day = Calendar.getInstance();
        // The start date is set 6 days ahead and the end date 2 days ahead, in reverse. For
        // example, from day 10 the start is picked as day 16 and the end as day 12, so the form
        // must swap them for start to come before end.
        day.add(Calendar.DAY_OF_YEAR, 6);
        pickDate(main, R.id.starTime, day);
        day.add(Calendar.DAY_OF_YEAR, -4);
        pickDate(main, R.id.endTime, day);
        String start = text(main, R.id.starTime).getText().toString(), end = text(main, R.id.endTime).getText().toString();
        assertTrue(start + " " + end, start.compareTo(end) < 0);
        String no = confirmSubmit(main).getStringExtra("orderNo");
        JsonObject sent = sent(no);
        // The server must keep the dates as the form shows them after the swap.
        assertEquals(start + " " + end, sent.get("dateSection1").getAsString() + " " + sent.get("dateSection2").getAsString());
    }

    /** Sets the date picker's year, month and day wheels (as a user turns them) and submits. */
    static void pickDate(MainActivity main, int field, Calendar day) {
        Dialog picker = dialogOf(text(main, field), holding(android.widget.NumberPicker.class));
        List<View> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), android.widget.NumberPicker.class, wheels);
        // Calendar months run from 0, so for example March (2) is sent to the month wheel as 3.
        // The first three NumberPickers in tree order are taken as year, month and day.
        int[] values = {day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)};
        for (int i = 0; i < 3; i++) {
            // NumberPicker's private setValueInternal is called with notify true, so value
            // listeners fire as they would for a user's turn.
            ReflectionHelpers.callInstanceMethod(android.widget.NumberPicker.class, wheels.get(i), "setValueInternal",
                    ReflectionHelpers.ClassParameter.from(int.class, values[i]), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        submitPicker(picker);
    }

    /** Taps the picker's submit button (the last of its buttons). */
    static void submitPicker(Dialog picker) {
        List<View> buttons = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), android.widget.Button.class, buttons);
        // The last Button in tree order is taken as submit.
        tap(buttons.get(buttons.size() - 1));
    }

    static void collect(View root, Class<?> type, List<View> out) {
        // Pre-order, depth-first: a view comes before its children, which keeps the list order
        // that pickFirstSlot and pickDate index into.
        if (type.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, out);
    }

    @Test
    public void orderMapShowsTheStaffTheSocketPushes() {
        MainActivity main = serviceTab("zhangsan");
        Intent socket = null;
        // The queue of started services is drained, and the last intent taken is used to start
        // WebSocketService.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) socket = i;
        // The service is created and given onStartCommand with flags 0 and start id 1.
        WebSocketService service = Robolectric.buildService(WebSocketService.class, socket).create().startCommand(0, 1).get();
        BaiduMap map = ((MapView) main.findViewById(R.id.mapView)).getMap();
        try {
            waitFor(() -> !map.getOverlays().isEmpty());
        } finally {
            // The service is destroyed in finally, so its socket is stopped even when the overlay
            // wait fails.
            service.onDestroy();
        }
    }

    @Test
    public void formChecks_serviceThenAddressThenStaff() {
        MainActivity main = serviceTab("lisi");
        settle();
        // With an empty form the service check comes first.
        tap(text(main, R.id.submit_order));
        assertEquals("请选择服务项目", hint());
        chooseService(main);
        // Once a service is chosen, opening the staff sheet already requires an address.
        tap(text(main, R.id.sp_choice));
        assertEquals("请选择服务地址", hint());
        tap(text(main, R.id.submit_order));
        assertEquals("请选择服务地址", hint());
    }

    @Test
    public void serviceWithoutProviders_hasNoStaffToChoose() {
        MainActivity main = serviceTab("zhangsan");
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        // This service is expected to have no providers for the account.
        chooseService(main, "心理疏导");
        tap(text(main, R.id.sp_choice));
        assertEquals("无人员可选！", hint());
    }

    @Test
    public void balanceTooLow_tellsTheCashStillToPay() {
        newElder();
        // A first order priced 10 uses up the new elder's 10-hour balance before the form's order.
        order("101", "10");
        MainActivity main = serviceTab();
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        chooseService(main, "助餐服务");
        chooseStaff(main, "专业服务人员");
        // Submitting still reaches the tracking screen; the low balance only shows a toast.
        assertNotNull(submitSingleVisit(main));
        assertTrue(ShadowToast.showedToast("您的账号余额已不足，本次服务需要另外支付30.00元。"));
    }
}
