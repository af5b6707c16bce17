/*
 * Robolectric tests of service addresses against the local back end. They cover adding, editing,
 * setting a default and deleting from the Me tab's list, picking an address for an order on the
 * Service tab, the map pick, a failing delete and an expired token. Setup rows are written
 * straight to the back end with saveAddress, and the UI's effect is checked both through list rows
 * and through the back end's own list. Tests hand results between screens with open and returnTo,
 * whose last request is kept in AccountSteps.last. The API swap in one test is restored in a
 * finally block, so later tests see the real service.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.AccountSteps.call;
import static com.sellevia.agedcareathome.AccountSteps.confirm;
import static com.sellevia.agedcareathome.AccountSteps.loggedIn;
import static com.sellevia.agedcareathome.AccountSteps.newAccount;
import static com.sellevia.agedcareathome.AccountSteps.open;
import static com.sellevia.agedcareathome.AccountSteps.pick;
import static com.sellevia.agedcareathome.AccountSteps.returnTo;
import static com.sellevia.agedcareathome.AccountSteps.text;
import static com.sellevia.agedcareathome.AccountSteps.toast;
import static com.sellevia.agedcareathome.AccountSteps.toastIs;
import static com.sellevia.agedcareathome.AccountSteps.type;
import static com.sellevia.agedcareathome.ProfileJobsTest.row;
import static com.sellevia.agedcareathome.ProfileJobsTest.rows;
import static com.sellevia.agedcareathome.ProfileJobsTest.token;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.ui.address.AddressListActivity;
import com.sellevia.agedcareathome.ui.address.SetAddressActivity;
import com.sellevia.agedcareathome.ui.map.SelectAddressByMapActivity;
import com.sellevia.agedcareathome.ui.service.MakeOrderFragment;
import com.sellevia.agedcareathome.util.AppConstants;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Service addresses: manage them from the Me tab, pick one for an order, and the map pick. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    @BeforeClass
    public static void server() {
        // One back end per class serves every screen and direct call in these tests.
        TestSupport.startServer();
    }

    @After
    public void settle() {
        // Lets replies and dialogs finish, so no toast or dialog carries into the next test.
        AccountSteps.settle();
    }

    static JsonArray addresses() {
        // The back end's address list for the current token, read without the UI.
        return call("zhyl-old/address/findListBy", token(), "").getAsJsonArray("data");
    }

    /**
     * Saves an address straight to the back end with fixed contact and place fields, and returns
     * the new id from the reply's data. isDefault is the string "1" or "0".
     */
    static int saveAddress(String detail, String isDefault) {
        JsonObject a = com.google.gson.JsonParser.parseString("{contactName:'王阿姨',contactPhone:'13805740123',address:'余姚市新建路8号',"
                + "street:'阳明街道',community:'新建社区',addressLat:'30.04',addressLon:'121.15'}").getAsJsonObject();
        a.addProperty("addressDet", detail);
        a.addProperty("isDefault", isDefault);
        return call("zhyl-old/address/save", token(), a).getAsJsonObject("data").get("id").getAsInt();
    }

    @Test
    public void addWithMapPickThenEditSetDefaultAndDelete() {
        MainActivity main = loggedIn(newAccount());
        AddressListActivity list = open(main, main.findViewById(R.id.address), AddressListActivity.class);
        waitFor(() -> "服务地址".equals(text(list, R.id.tv_title)));
        SetAddressActivity add = open(list, list.findViewById(R.id.tv_add), SetAddressActivity.class);
        // The list opens the add screen with request 100.
        assertEquals(100, AccountSteps.last.requestCode);
        tap(add.findViewById(R.id.save_address));
        // An empty form is refused with the name message first.
        assertEquals("请输入姓名", toast());
        type(add, R.id.et_contact, "李大爷");
        // A phone that is too short is entered on purpose, so the later save fails on the phone
        // only after the map and zone are filled.
        type(add, R.id.et_phone, "1380574");

        // The map pick: permissions granted, GPS on, the device knows where it is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) add.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0372);
        here.setLongitude(121.1546);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // The map screen is started from the add screen with request 999.
        SelectAddressByMapActivity map = open(add, add.findViewById(R.id.tv_address), SelectAddressByMapActivity.class);
        assertEquals(999, AccountSteps.last.requestCode);
        ListView places = map.findViewById(R.id.listView_result);
        // Places arrive asynchronously, so the list is polled until it has a row.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        places.performItemClick(null, 0, 0);
        assertTrue(map.isFinishing());
        returnTo(add, map);
        // The address field shows the picked place's coordinates with six decimals; 30.0372
        // becomes 30.037200.
        assertEquals("30.037200, 121.154600", text(add, R.id.tv_address));

        // The zone picker needs areaList, which is filled on a loader thread.
        AccountSteps.awaitList(add, "areaList");
        tap(add.findViewById(R.id.tv_zone));
        // First wheel at 0 and second at 1 select the street and community shown below.
        pick(0, 1);
        assertEquals("阳明街道 / 新建社区", text(add, R.id.tv_zone));
        type(add, R.id.et_detail, "2幢101室");
        tap(add.findViewById(R.id.save_address));
        assertEquals("您输入的手机号码有误", toast());
        type(add, R.id.et_phone, "13805740456");
        tap(add.findViewById(R.id.save_address));
        // Saving goes through the back end, so the screen finishes later.
        waitFor(add::isFinishing);
        returnTo(list, add);
        waitFor(() -> rows(list, R.id.ad_detail).contains("2幢101室"));
        // The fresh account has only this address, so index 0 is it. Its stored latitude is the
        // simulated fix.
        JsonObject saved = addresses().get(0).getAsJsonObject();
        assertEquals("30.0372", saved.get("addressLat").getAsString());
        assertEquals("新建社区", saved.get("community").getAsString());

        // A second, non-default address added behind the UI, so the reopened list must fetch two
        // rows.
        int second = saveAddress("5幢", "0");
        AddressListActivity again = open(main, main.findViewById(R.id.address), AddressListActivity.class);
        waitFor(() -> rows(again, R.id.ad_detail).size() == 2);
        tap(row(again, 1).findViewById(R.id.text_default));
        // The default switch is confirmed by the row's icon, which is created from the checked
        // drawable.
        waitFor(() -> shadowOf(((ImageView) row(again, 1).findViewById(R.id.icon_default)).getDrawable()).getCreatedFromResId() == R.mipmap.checked);
        assertEquals("1", defaultFlag(second));

        SetAddressActivity edit = open(again, row(again, 0).findViewById(R.id.text_edit), SetAddressActivity.class);
        // The same screen opened from a row's edit link shows the edit title.
        assertEquals("修改地址", text(edit, R.id.tv_title));
        type(edit, R.id.et_detail, "2幢102室");
        tap(edit.findViewById(R.id.save_address));
        waitFor(edit::isFinishing);
        returnTo(again, edit);
        waitFor(() -> rows(again, R.id.ad_detail).contains("2幢102室"));
        // Editing the first row leaves the default on the second address.
        assertEquals("1", defaultFlag(second));

        tap(row(again, 1).findViewById(R.id.text_delete));
        confirm();
        waitFor(() -> rows(again, R.id.ad_detail).size() == 1);
        assertEquals(1, addresses().size());
        // Going back with the back key reports a cancelled result. The result intent lists the
        // deleted ids, here the second address.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(second, (int) shadowOf(again).getResultIntent().getIntegerArrayListExtra("id").get(0));
    }

    /**
     * Scans the back end's list for the id and returns its isDefault string, or null if no entry
     * has that id.
     */
    static String defaultFlag(int id) {
        for (JsonElement e : addresses()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().get("isDefault").getAsString();
        }
        return null;
    }

    @Test
    public void pickAddressForOrderAndDropItWhenDeleted() {
        MainActivity main = loggedIn(newAccount());
        saveAddress("1室", "1");
        saveAddress("7室", "0");
        main.selectTab(R.id.menu_service);
        waitFor(() -> fragment(main) != null && fragment(main).getView() != null);
        View order = fragment(main).getView();
        AddressListActivity list = open(main, order.findViewById(R.id.address), AddressListActivity.class);
        // Opened from the order form, the list gets the address extra set to true, and a tap on a
        // row then returns that address.
        assertTrue(AccountSteps.last.intent.getBooleanExtra("address", false));
        waitFor(() -> rows(list, R.id.ad_detail).size() == 2);
        tap(row(list, 1));
        // The tapped row comes back as RESULT_OK with the AddressModel under "model".
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("7室", ((AddressModel) shadowOf(list).getResultIntent().getSerializableExtra("model")).getAddressDet());
        returnTo(main, list);
        // The order shows the address followed directly by the detail: "余姚市新建路8号" plus "7室".
        waitFor(() -> ((android.widget.TextView) order.findViewById(R.id.text_address)).getText().toString().equals("余姚市新建路8号7室"));

        AddressListActivity again = open(main, order.findViewById(R.id.address), AddressListActivity.class);
        waitFor(() -> rows(again, R.id.ad_detail).size() == 2);
        tap(row(again, 1).findViewById(R.id.text_delete));
        confirm();
        waitFor(() -> rows(again, R.id.ad_detail).size() == 1);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The result lists the deleted address, which the order had picked, so the order's address
        // is cleared.
        returnTo(main, again);
        assertEquals("", ((android.widget.TextView) order.findViewById(R.id.text_address)).getText().toString());
    }

    @Test
    public void deleteThatFailsKeepsTheRows() {
        MainActivity main = loggedIn(newAccount());
        saveAddress("1室", "1");
        saveAddress("7室", "0");
        AddressListActivity list = open(main, main.findViewById(R.id.address), AddressListActivity.class);
        waitFor(() -> rows(list, R.id.ad_detail).size() == 2);
        AgedCareApi real = MyApplication.apiService;
        // A dynamic proxy fails only deleteAddress with an IOException and forwards every other
        // call to the real service.
        MyApplication.apiService = (AgedCareApi) java.lang.reflect.Proxy.newProxyInstance(AgedCareApi.class.getClassLoader(),
                new Class<?>[]{AgedCareApi.class}, (p, m, a) -> m.getName().equals("deleteAddress")
                        ? io.reactivex.Observable.error(new java.io.IOException("网络不可用")) : m.invoke(real, a));
        try {
            tap(row(list, 1).findViewById(R.id.text_delete));
            confirm();
            // The failure toast ends with the exception's message.
            toastIs("删除地址失败,网络不可用");
            // The failed delete leaves both rows in place.
            assertEquals(2, rows(list, R.id.ad_detail).size());
        } finally {
            // Restored even when an assertion fails, so later tests use the real service.
            MyApplication.apiService = real;
        }
    }

    static Fragment fragment(MainActivity main) {
        // Returns the Service tab's order fragment, or null while it has not been added yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MakeOrderFragment) return f;
        return null;
    }

    @Test
    public void expiredTokenOpensLoginThenListLoads() {
        String account = newAccount();
        MainActivity main = loggedIn(account);
        saveAddress("3室", "1");
        // Replaces the stored token with one the back end refuses.
        MyApplication.preferences.putString(AppConstants.TOKEN, "expired");
        AddressListActivity list = open(main, main.findViewById(R.id.address), AddressListActivity.class);
        toastIs("登录过期，请重新登录");
        // The list itself starts the login page with request 250. After the login result arrives,
        // the list loads with the new token.
        AccountSteps.logInOn(list, 250, account, "123456");
        waitFor(() -> !rows(list, R.id.ad_detail).isEmpty());
    }
}
