/*
 * Exercises the app's push paths under Robolectric against the local test backend. One test logs
 * in, takes the WebSocket service start the app queued, starts that service by hand, and checks
 * three things: a backend staff push becomes a map marker, a pushed message is rebroadcast inside
 * the app's package, and two back presses stop the service. The other tests send broadcasts shaped
 * like JPush intents. They check that an opened notification launches the message screen, that a
 * second notification during a held load ends with two rows, and that a registration id received
 * before login is sent with the login.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.service.WebSocketService;
import com.sellevia.agedcareathome.ui.person.MessageActivity;
import com.sellevia.agedcareathome.ui.service.MakeOrderFragment;
import com.sellevia.agedcareathome.util.AppConstants;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Live staff positions over the WebSocket service, and the JPush broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * The category and target package are both the app's own package. Only this app's receivers
     * whose filter carries that category can take the broadcast.
     */
    private static Intent jpush(String action) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return new Intent("cn.jpush.android.intent." + action).addCategory(pkg).setPackage(pkg);
    }

    @Test
    public void staffPushedAfterLoginIsDrawnOnServiceMap_exitStopsSocket() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.login("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service page may not be attached right after setup, so the test polls the fragment
        // manager before reading its map.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MakeOrderFragment));
        MakeOrderFragment page = (MakeOrderFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MakeOrderFragment).findFirst().get();
        BaiduMap map = ((MapView) page.getView().findViewById(R.id.mapView)).getMap();

        // Login and MainActivity each went through MyApplication.startSocketService; Android runs the last start.
        Intent start = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) start = i;
        assertEquals(WebSocketService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records startService calls, so the service is built from the recorded
        // intent and given one start command with flags 0 and start id 1.
        ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class, start).create().startCommand(0, 1);

        waitFor(() -> !map.getOverlays().isEmpty());
        // The page may draw a marker of its own, so the map is cleared first; any marker seen
        // after this comes from the staff push.
        map.clear();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        BackendServer.pushStaff(token);
        waitFor(() -> !map.getOverlays().isEmpty());
        MarkerOptions marker = (MarkerOptions) map.getOverlays().get(0);
        // A tolerance of 0.02 accepts any latitude from 30.0165 to 30.0565.
        assertEquals(30.0365, marker.getPosition().latitude, 0.02);

        BackendServer.pushMessage(token, "护理员已出发");
        // The pushed text must return as a broadcast with action WEBSOCKET_ACTION, limited to the
        // app's package, in the "message" extra.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "WEBSOCKET_ACTION".equals(i.getAction())
                && app.getPackageName().equals(i.getPackage()) && "护理员已出发".equals(i.getStringExtra("message"))));

        // Back twice exits the app: the socket service is stopped and its socket closed.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only arms the exit and the second leaves. The stop is recorded, not
        // carried out.
        assertEquals(WebSocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Destroying the controller runs the service's onDestroy, which the recorded stop alone
        // never does.
        service.destroy();
        // The test polls until the backend answers the staff push with "0", the result expected
        // once no socket is open for this token.
        waitFor(() -> "0".equals(BackendServer.pushStaff(token)));
    }

    @Test
    public void openedNotificationShowsMessageScreenWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(jpush("NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "服务提醒")
                .putExtra("cn.jpush.android.ALERT", "您的订单已派单"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        // Starting an activity from a receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK, so its absence would fail outside tests.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.message_list);
        // The first list item joins the notification title and alert with a newline.
        assertEquals("服务提醒\n您的订单已派单", list.getAdapter().getItem(0));
    }

    @Test
    public void secondNotificationWhileNoticeLoadsListsNoticeOnce() {
        TestSupport.login("zhangsan", "123456");
        TestScheduler held = new TestScheduler();
        // Every Schedulers.io() request now gets this TestScheduler, so the screen's network loads
        // stay queued until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(standard -> held);
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("cn.jpush.android.ALERT", "第一条")).setup();
        // The second notification arrives while the first load is still queued.
        screen.newIntent(new Intent().putExtra("cn.jpush.android.ALERT", "第二条"));
        // Both loads have started; the held io scheduler now runs them and the normal one comes back.
        TestSupport.startServer();
        // The two queued loads run only here, one after the other.
        held.triggerActions();
        OrderJobsTest.settle();
        ListView list = screen.get().findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        // There are two rows, and the later alert is at position 0.
        assertEquals("第二条", list.getAdapter().getItem(0));
    }

    @Test
    public void registrationIdIsSentAtLogin() {
        // The nanoTime suffix gives a fresh id each run, so an id stored by an earlier login
        // cannot pass the assertion.
        String id = "reg" + System.nanoTime();
        RuntimeEnvironment.getApplication().sendBroadcast(jpush("REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", id));
        // The condition is already true; the call is made for the pending work it processes, so
        // the registration broadcast is handled before login.
        waitFor(() -> true);
        TestSupport.login("lisi", "123456");
        assertEquals(id, BackendServer.registrationId("lisi"));
    }
}
