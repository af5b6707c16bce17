/*
 * Drives the order form's provider and staff pickers against the local backend. The tall screen
 * qualifier makes the RecyclerView lay out more rows, because getChildAt only sees rows that are
 * laid out. storeList fills the form, taps the picker row and builds the list activity from the
 * intent the form started. Tests then open provider or staff details, return a choice to the form,
 * and check that the submitted order names it. answer swaps MyApplication.apiService for a proxy
 * that replaces one endpoint's reply. restore puts back the real service and the default Rx error
 * handler after each test, so altered replies reach only the test that set them.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.MyOrderJobsTest.count;
import static com.sellevia.agedcareathome.MyOrderJobsTest.rows;
import static com.sellevia.agedcareathome.OrderJobsTest.chooseService;
import static com.sellevia.agedcareathome.OrderJobsTest.chooseStaff;
import static com.sellevia.agedcareathome.OrderJobsTest.newElder;
import static com.sellevia.agedcareathome.OrderJobsTest.sent;
import static com.sellevia.agedcareathome.OrderJobsTest.serviceTab;
import static com.sellevia.agedcareathome.OrderJobsTest.submitSingleVisit;
import static com.sellevia.agedcareathome.OrderJobsTest.text;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.ui.store.StaffDetailActivity;
import com.sellevia.agedcareathome.ui.store.StoreDetailActivity;
import com.sellevia.agedcareathome.ui.store.StoreListActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** The providers and staff an order may name, from the order form's "指定对象" row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class StoreJobsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * This holds the service that answer replaced; null means no proxy is installed.
     */
    private static AgedCareApi real;
    /**
     * Rx errors caught during the current test are collected here instead of going to the app's
     * crash catcher.
     */
    private final List<Throwable> crashes = new ArrayList<>();

    @After
    public void restore() {
        // Passing null restores RxJava's default handling of undeliverable errors.
        RxJavaPlugins.setErrorHandler(null);
        // This runs only if answer was used, and clearing real lets the next test capture afresh.
        if (real != null) MyApplication.apiService = real;
        real = null;
    }

    /** From now on the named call answers with reply(the server's own call); the other calls go to the server. */
    @SuppressWarnings("unchecked")
    static void answer(String method, UnaryOperator<Observable<ResponseBody>> reply) {
        // The real service is captured only on the first call, so a second answer wraps the real
        // service rather than the earlier proxy. The second answer replaces the first instead of
        // stacking on it.
        if (real == null) real = MyApplication.apiService;
        AgedCareApi api = real;
        // The named method's real Observable is built and handed to reply, which may transform it
        // or ignore it. Every other method is forwarded unchanged.
        MyApplication.apiService = (AgedCareApi) Proxy.newProxyInstance(AgedCareApi.class.getClassLoader(), new Class<?>[]{AgedCareApi.class},
                (p, m, a) -> m.getName().equals(method) ? reply.apply((Observable<ResponseBody>) m.invoke(api, a)) : m.invoke(api, a));
    }

    static Observable<ResponseBody> envelope(String json) {
        // Wraps fixed JSON as a one-item Observable of a JSON body, in the form the real service
        // returns.
        return Observable.just(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    /** The order form with a service and the staff type chosen, then the list it opens. */
    static StoreListActivity storeList(MainActivity main, String staffType) {
        // Choosing a service before the address is filled would act on an incomplete form, so the
        // test waits for the address first.
        waitFor(() -> text(main, R.id.text_address).length() > 0);
        chooseService(main);
        chooseStaff(main, staffType);
        tap(text(main, R.id.supporter));
        Intent request = started(main, StoreListActivity.class);
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, request).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The first child may be a loading view, so the wait lasts until it is a real row with a
        // company name.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.company_name) != null);
        return list;
    }

    static String rowText(RecyclerView rows, int index, int id) {
        // Only laid-out children can be read; an index past them gives null and a
        // NullPointerException.
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void providerDetailWithServicesAndReviews_thenChosenForTheOrder() {
        newElder();
        MainActivity main = serviceTab();
        StoreListActivity list = storeList(main, "专业服务人员");
        assertEquals("附近商家", text(list, R.id.tv_title).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        String provider = rowText(rows, 0, R.id.company_name);

        tap(rows.getChildAt(0));
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, started(list, StoreDetailActivity.class)).setup().get();
        waitFor(() -> provider.equals(text(detail, R.id.company_name).getText().toString()));
        // The distance must be whole metres after the fixed prefix.
        assertTrue(text(detail, R.id.tv_distance).getText().toString().matches("距服务地址\\d+米"));
        assertEquals("助餐服务", rowText(rows(detail, 0, 6, R.id.grid_item_name), 0, R.id.grid_item_name));
        ((SlidingTabLayout) detail.findViewById(R.id.stl_store)).setCurrentTab(1);
        RecyclerView reviews = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        waitFor(() -> count(reviews, R.id.comment) > 0 && rowText(reviews, 0, R.id.comment).length() > 0);

        // Tapping the row's icon marks it chosen; tv_add then finishes the list with that choice.
        tap(rows.getChildAt(0).findViewById(R.id.icon_default));
        tap(list.findViewById(R.id.tv_add));
        assertTrue(list.isFinishing());
        // Robolectric does not route results between activities, so the list's result is handed to
        // the form by hand, with the intent that started the list.
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(provider, text(main, R.id.st_choice).getText().toString());
        String no = submitSingleVisit(main).getStringExtra("orderNo");
        // The chosen provider must reach the submitted order's company info.
        assertEquals(provider, sent(no).getAsJsonObject("zhylCompanyInfo").get("companyName").getAsString());
    }

    @Test
    public void staffRowOpensStaffDetail() {
        MainActivity main = serviceTab("zhangsan");
        StoreListActivity list = storeList(main, "志愿者");
        // Picking volunteers gives the list a different title from professional staff.
        assertEquals("附近人员", text(list, R.id.tv_title).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        String name = rowText(rows, 0, R.id.company_name);
        tap(rows.getChildAt(0));
        StaffDetailActivity staff = Robolectric.buildActivity(StaffDetailActivity.class, started(list, StaffDetailActivity.class)).setup().get();
        assertEquals(name, text(staff, R.id.tv_staff_name).getText().toString());
        // The staff screen's phone field shows the same text as the row's description field.
        assertEquals(rowText(rows, 0, R.id.service_desc), text(staff, R.id.tv_phone_number).getText().toString());
    }

    @Test
    public void loadMoreRefusedByTheServer_offersRetry() {
        TestSupport.login("zhangsan", "123456");
        int[] calls = {0};
        // The first reply claims 9 items where 2 came back, so the list asks for another page.
        // Every later call gets a failed envelope.
        answer("findProviders", call -> ++calls[0] == 1
                ? call.map(body -> ResponseBody.create(body.contentType(), body.string().replace("\"count\":2", "\"count\":9")))
                : envelope("{\"status\":false,\"code\":\"500\",\"msg\":\"服务繁忙\"}"));
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, new Intent().putExtra("person", "3").putExtra("code", "101")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // There are two loaded rows plus a footer, which makes three children; the footer's text
        // offers a retry after the refused second call.
        waitFor(() -> calls[0] == 2 && rows.getChildCount() == 3
                && "加载失败，请点我重试".equals(((TextView) rows.getChildAt(2)).getText().toString()));
    }

    @Test
    public void passedPositionPastTheLoadedRows_submitsNoChoice() {
        TestSupport.login("zhangsan", "123456");
        // Position 5 lies past the two rows that load.
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class,
                new Intent().putExtra("person", "3").putExtra("code", "101").putExtra("position", 5)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> count(rows, R.id.company_name) == 2);
        tap(list.findViewById(R.id.tv_add));
        // The result carries select -1 and no model, so the form gets no choice.
        assertEquals(-1, shadowOf(list).getResultIntent().getIntExtra("select", 0));
        assertFalse(shadowOf(list).getResultIntent().hasExtra("model"));
    }

    @Test
    public void providerServicesWithNoList_showsEmpty_andExpiredReplyAfterLeavingIsDropped() {
        TestSupport.login("zhangsan", "123456");
        RxJavaPlugins.setErrorHandler(crashes::add);   // a crash would hang in the app's crash catcher
        boolean[] replied = {false, false};
        // The reply succeeds but has no data, so the services tab must show its empty placeholder.
        answer("findServiceInfoByCode", call -> envelope("{\"status\":true,\"code\":\"200\",\"msg\":\"操作成功\"}")
                .doOnTerminate(() -> replied[0] = true));
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("code", "P001")).setup().get();
        waitFor(() -> replied[0]);
        // Idling the main looper lets replies delivered to the main thread be handled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", crashes.toString());
        // Exactly one empty-placeholder view appears, and nothing crashed.
        assertEquals(1, count(detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView), R.id.none));

        // The second answer replaces the first and returns an expired-login code.
        answer("findServiceInfoByCode", call -> envelope("{\"status\":false,\"code\":\"10009\",\"msg\":\"登录已过期，请重新登录\"}")
                .doOnTerminate(() -> replied[1] = true));
        // The screen is destroyed right after setup, so this reply arrives after it is gone.
        Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("code", "P001")).setup().destroy();
        waitFor(() -> replied[1]);
        shadowOf(Looper.getMainLooper()).idle();
        // The late expired reply is dropped without reaching the Rx error handler.
        assertEquals("[]", crashes.toString());
    }
}
