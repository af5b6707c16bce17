/*
 * Robolectric tests of the order screens, which place orders with OrderJobsTest helpers and move
 * them through statuses on the BackendServer. The tests cover tracking, the my-orders tabs and the
 * buttons shown for each status, cancelling, the detail and service progress screens, and rating.
 * A tall screen qualifier lets more list rows be laid out at once, since rows are counted from
 * laid-out children. Polling timers are driven by a TestScheduler in place of RxJava's computation
 * scheduler, which the @After method restores; one test also swaps the io scheduler and restores
 * it in its own finally block.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.OrderJobsTest.confirmOf;
import static com.sellevia.agedcareathome.OrderJobsTest.dialogOf;
import static com.sellevia.agedcareathome.OrderJobsTest.holding;
import static com.sellevia.agedcareathome.OrderJobsTest.hint;
import static com.sellevia.agedcareathome.OrderJobsTest.newElder;
import static com.sellevia.agedcareathome.OrderJobsTest.order;
import static com.sellevia.agedcareathome.OrderJobsTest.serviceTab;
import static com.sellevia.agedcareathome.OrderJobsTest.settle;
import static com.sellevia.agedcareathome.OrderJobsTest.text;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.ui.order.MyOrderActivity;
import com.sellevia.agedcareathome.ui.order.OrderDetailActivity;
import com.sellevia.agedcareathome.ui.order.OrderEstimateActivity;
import com.sellevia.agedcareathome.ui.order.OrderServiceActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Tracking, my orders and their status buttons, cancel, detail and service progress, rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyOrderJobsTest {

    /**
     * Starts the shared server once for the class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Clears the computation scheduler handler after every test, so a TestScheduler set by one
     * test does not freeze the timers of the next.
     */
    @After
    public void realClock() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /**
     * Builds and runs the activity through resume and makes it visible, so its views can be
     * tapped.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The status view marks an order row, so n counts orders.
     */
    static RecyclerView rows(FragmentActivity host, int page, int n) {
        return rows(host, page, n, R.id.status);
    }

    /** The rows of a tab page once n rows show the view id (not the empty view or the load-more footer). */
    static RecyclerView rows(FragmentActivity host, int page, int n, int id) {
        // The fragment's view may not exist yet after the activity opens, so the code waits for it
        // before looking up the list.
        waitFor(() -> host.getSupportFragmentManager().getFragments().get(page).getView() != null);
        RecyclerView rows = host.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.recyclerView);
        // Only children that hold the id count, which leaves out the empty view and the load-more
        // footer, for example two orders plus a footer still count as 2.
        waitFor(() -> count(rows, id) == n);
        return rows;
    }

    static int count(RecyclerView rows, int id) {
        int n = 0;
        // Only laid-out children are counted.
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i).findViewById(id) != null) n++;
        return n;
    }

    /**
     * Each child checked before a match must have a status view; no match ends in an
     * AssertionError that names the status.
     */
    static View row(RecyclerView rows, String status) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (status.equals(((TextView) rows.getChildAt(i).findViewById(R.id.status)).getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + status);
    }

    /**
     * Both INVISIBLE and GONE count as not shown.
     */
    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void trackingFollowsTheOrderUntilTheServiceStarts() {
        newElder();
        String no = order("101", "1");
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now move only when the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        SearchStoreActivity track = open(SearchStoreActivity.class, new Intent().putExtra("orderNo", no));
        waitFor(() -> "助餐服务".equals(text(track, R.id.realName).getText().toString()));
        assertEquals(View.VISIBLE, track.findViewById(R.id.card_waiting).getVisibility());
        MyLocationData at = ((MapView) track.findViewById(R.id.mapView)).getMap().getLocationData();
        // The map's location data holds the same fix that the picker test uses.
        assertEquals("30.0365 121.1545", at.latitude + " " + at.longitude);
        waitFor(() -> text(track, R.id.tv_during_time).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        settle();
        // Ten seconds on the test clock trigger a poll, after which the store card shows and the
        // waiting card is hidden.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(() -> track.findViewById(R.id.card_store_info).getVisibility() == View.VISIBLE);
        assertTrue(text(track, R.id.company_name).length() > 0);
        assertEquals(View.GONE, track.findViewById(R.id.card_waiting).getVisibility());

        // Moving the order to 1007 makes the next poll finish tracking with RESULT_OK and show the
        // service-started hint.
        BackendServer.advanceOrder(no, "1007");
        settle();
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        waitFor(track::isFinishing);
        assertEquals("订单服务已开始", hint());
        assertEquals(Activity.RESULT_OK, shadowOf(track).getResultCode());
    }

    @Test
    public void cancelledOrderCannotBeTracked() {
        newElder();
        String no = order("101", "1");
        // The order is moved to 2020, the status the next test lists as cancelled, so tracking
        // closes at once.
        BackendServer.advanceOrder(no, "2020");
        SearchStoreActivity track = open(SearchStoreActivity.class, new Intent().putExtra("orderNo", no));
        waitFor(track::isFinishing);
        assertEquals("订单无法追踪", hint());
    }

    @Test
    public void myOrdersShowTheButtonsOfEachStatus_orderAgainReturnsToTheServiceTab() {
        newElder();
        order("101", "1");
        // Four orders in four states: placed and 1008 show on the current tab, while 1009
        // (settled) and 2020 (cancelled) show on the history tab.
        BackendServer.advanceOrder(order("201", "1"), "1008");
        BackendServer.advanceOrder(order("301", "1"), "1009");
        BackendServer.advanceOrder(order("102", "1"), "2020");
        MainActivity main = serviceTab();
        main.selectTab(R.id.menu_me);
        waitFor(() -> main.findViewById(R.id.order) != null);
        tap(main.findViewById(R.id.order));
        Intent request = started(main, MyOrderActivity.class);
        MyOrderActivity orders = open(MyOrderActivity.class, request);

        RecyclerView current = rows(orders, 0, 2);
        View placed = row(current, "已下单"), ended = row(current, "服务结束");
        assertTrue(shown(placed, R.id.trace) && shown(placed, R.id.cancel) && !shown(placed, R.id.detail));
        assertTrue(shown(ended, R.id.detail) && !shown(ended, R.id.trace) && !shown(ended, R.id.cancel));
        // Denying coarse location makes the trace button ask for it, and the OrderJobsTest helpers
        // grant it and then follow tracking.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap(placed.findViewById(R.id.trace));
        OrderJobsTest.allowLocationWhenAsked(orders);
        OrderJobsTest.tracking(orders);

        ((SlidingTabLayout) orders.findViewById(R.id.stl_list)).setCurrentTab(1);
        RecyclerView history = rows(orders, 1, 2);
        View settled = row(history, "已结算"), cancelled = row(history, "已取消");
        assertTrue(shown(settled, R.id.again) && shown(settled, R.id.detail) && !shown(settled, R.id.restart));
        assertTrue(shown(cancelled, R.id.restart) && !shown(cancelled, R.id.again));

        tap(settled.findViewById(R.id.again));
        assertTrue(orders.isFinishing());
        // Robolectric does not route results between activities, so the result of the orders
        // screen is handed to main by hand.
        shadowOf(main).receiveResult(request, shadowOf(orders).getResultCode(), shadowOf(orders).getResultIntent());
        // Ordering again puts that order's service into the choice field of the service tab.
        waitFor(() -> "陪伴聊天".equals(text(main, R.id.tp_choice).getText().toString()));
    }

    @Test
    public void cancelFromMyOrders_tellsTodaysCountThenRemovesTheRow() {
        newElder();
        String no = order("101", "1");
        MyOrderActivity orders = open(MyOrderActivity.class, new Intent());
        RecyclerView current = rows(orders, 0, 1);
        // The first tap opens a confirm dialog, and confirming opens a second dialog that reports
        // today's cancel count.
        Dialog ask = dialogOf(row(current, "已下单").findViewById(R.id.cancel), holding(R.id.tv_btn_sure));
        Dialog count = dialogOf(ask.findViewById(R.id.tv_btn_sure), holding(R.id.tv_content));
        assertTrue(((TextView) count.findViewById(R.id.tv_content)).getText().toString().startsWith("今日取消订单次数为:0,"));
        tap(count.findViewById(R.id.tv_btn_sure));
        // After the cancel, the only status row leaves the current list.
        waitFor(() -> count(current, R.id.status) == 0);
        // Passing null reads the order's status without changing it, and cancelling must have set
        // it to 2020.
        assertEquals("2020", BackendServer.advanceOrder(no, null));
    }

    @Test
    public void serviceProgress_thenSettledOrderDetail_thenRating() {
        newElder();
        String no = order("101", "1");
        BackendServer.advanceOrder(no, "1007");
        OrderServiceActivity running = open(OrderServiceActivity.class, new Intent().putExtra("orderNo", no));
        // At status 1007 the service is running, so the timer ticks and the end time stays hidden.
        waitFor(() -> text(running, R.id.tv_during_time).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, running.findViewById(R.id.card_end_time).getVisibility());

        BackendServer.advanceOrder(no, "1009");
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
        waitFor(() -> "已结算".equals(text(detail, R.id.status).getText().toString()));
        // The settled order shows its deducted time as "1.00小时".
        assertEquals("1.00小时", text(detail, R.id.tv_deduct_price).getText().toString());
        assertTrue(text(detail, R.id.tv_during_time).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(detail, R.id.company_name).length() > 0 && shown(detail.getWindow().getDecorView(), R.id.again));

        tap(text(detail, R.id.detail));
        OrderServiceActivity progress = open(OrderServiceActivity.class, started(detail, OrderServiceActivity.class));
        waitFor(() -> progress.findViewById(R.id.operation_bar).getVisibility() == View.VISIBLE);
        // The end time begins with the year's first two digits.
        assertTrue(text(progress, R.id.tv_end_time).getText().toString().startsWith("20"));

        tap(text(progress, R.id.estimate));
        Intent rate = started(progress, OrderEstimateActivity.class);
        OrderEstimateActivity estimate = open(OrderEstimateActivity.class, rate);
        tap(text(estimate, R.id.submit_estimate));
        // Submitting with an empty comment shows this hint and keeps the screen open.
        assertEquals("请填写评论", hint());
        ((EditText) estimate.findViewById(R.id.edit_comment)).setText("准时上门，服务周到");
        ((RatingBar) estimate.findViewById(R.id.star_bar3)).setRating(4);
        // confirmOf taps the button and accepts the confirm dialog.
        confirmOf(text(estimate, R.id.submit_estimate));
        waitFor(estimate::isFinishing);
        // Only the result code is handed back, and the progress screen then hides its operation
        // bar.
        shadowOf(progress).receiveResult(rate, shadowOf(estimate).getResultCode(), null);
        waitFor(() -> progress.findViewById(R.id.operation_bar).getVisibility() == View.GONE);

        OrderDetailActivity rated = open(OrderDetailActivity.class, new Intent().putExtra("orderNo", no));
        waitFor(() -> "已评价".equals(text(rated, R.id.status).getText().toString()));
        assertEquals("准时上门，服务周到", text(rated, R.id.comment).getText().toString());
        // The rating was set to 4 stars before submitting.
        assertEquals(4f, ((RatingBar) rated.findViewById(R.id.star_bar3)).getRating(), 0.01);
    }

    @Test
    public void leavingServiceProgressBeforeItLoads_ignoresTheLateReply() {
        newElder();
        String no = order("101", "1");
        BackendServer.advanceOrder(no, "1007");
        TestScheduler io = new TestScheduler();
        // Io work now queues until triggerActions, so the reply can be held back until the screen
        // is destroyed.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);   // a crash would hang in the app's crash catcher
        try {
            ActivityController<OrderServiceActivity> screen = Robolectric.buildActivity(OrderServiceActivity.class,
                    new Intent().putExtra("orderNo", no)).setup();
            // The screen is destroyed while its request is still queued.
            screen.pause().stop().destroy();
            // Releases the held reply, and idling the main looper delivers it to the destroyed
            // screen.
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[]", crashes.toString());
            // The reply must not fill the views or raise an error.
            assertEquals("", text(screen.get(), R.id.service_name).getText().toString());
        } finally {
            // Clears the error handler so later tests see errors as usual.
            RxJavaPlugins.setErrorHandler(null);
            LoadingDialog.cancel();      // its dialog was never closed; settle() of later tests waits on it
            TestSupport.startServer();   // puts the shared io scheduler back
        }
    }
}
