/*
 * Robolectric tests that drive the information screens through their views against a test server
 * started once for the class. They cover the map address picker, fed by a granted location fix or
 * by a suggestion result passed straight to its listener, and the home news tabs with their paged
 * list. They also cover the discover weather card with the activity list's search and banner, and
 * the about, policy and handle pages. Helpers read titles either from laid-out RecyclerView
 * children or from the BaseQuickAdapter data, and scroll until the footer reports no more data.
 * Each new screen is found through the Intent that started() records and is then built with
 * open(), so a flow moves from one activity to the next.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sellevia.agedcareathome.data.model.InformationModel;
import com.sellevia.agedcareathome.ui.discover.OldActActivity;
import com.sellevia.agedcareathome.ui.home.HomeNewsListActivity;
import com.sellevia.agedcareathome.ui.map.SelectAddressByMapActivity;
import com.sellevia.agedcareathome.ui.person.AboutActivity;
import com.sellevia.agedcareathome.ui.person.PolicyActivity;
import com.sellevia.agedcareathome.ui.person.PrivateActivity;
import com.sellevia.agedcareathome.ui.web.HandleWebActivity;
import com.sellevia.agedcareathome.ui.web.WebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Information jobs: map address pick, news and activities with the weather, static pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * Runs once before any test, so the screens that load data find the server running.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if no view
     * has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the activity's whole decor view, so ids inside fragments are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Titles of the rows on screen; the load-more footer shows as its text. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only children that are laid out are read, not every adapter item, so the result depends
        // on screen height and scroll position.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.news_title);
            // A row without a news title is the footer when it is itself a TextView, otherwise an
            // empty string, so list index i always matches child i.
            rows.add(title != null ? title.getText().toString() : row instanceof TextView ? ((TextView) row).getText().toString() : "");
        }
        return rows;
    }

    /** All titles the list holds, scrolled through by the user. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's data, which also holds items scrolled out of view; the cast assumes
        // the list uses a BaseQuickAdapter.
        for (InformationModel item : ((BaseQuickAdapter<InformationModel, ?>) list.getAdapter()).getData()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /** Scrolls to the end until the footer reads "没有更多数据" (pages are fetched on the way). */
    private static void scrollToEnd(RecyclerView list) {
        // Each pass of waitFor jumps to the last adapter position, where the footer sits, which
        // brings up the next page if there is one; it stops only once that footer reads no more
        // data.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            List<String> rows = rows(list);
            // The empty check guards get() before any row is laid out.
            return !rows.isEmpty() && rows.get(rows.size() - 1).equals("没有更多数据");
        });
    }

    private static RecyclerView page(FragmentActivity activity, int index) {
        // The index follows the order the fragment manager holds the fragments, which these tests
        // take as the tab order; a page whose view is not yet created throws here.
        return activity.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.recyclerView);
    }

    private static void clickTab(View tabStrip, int index) {
        // The tab strip's first child is the ViewGroup that holds the tabs, so index picks the
        // tab.
        tap(((ViewGroup) ((ViewGroup) tabStrip).getChildAt(0)).getChildAt(index));
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so views can be tapped
        // at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void mapPick_nearbyPlaceReturnsAddressAndCoordinates_emptySearchShowsNoSuggestions() {
        // The permission and the last known fix must be in place before the activity starts,
        // because it reads the fix when created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.0365);
        here.setLongitude(121.1545);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SelectAddressByMapActivity map = Robolectric.setupActivity(SelectAddressByMapActivity.class);
        ListView places = map.findViewById(R.id.listView_result);
        // The nearby list comes from the fix; the test needs at least one entry to pick later.
        waitFor(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);

        EditText search = map.findViewById(R.id.et_address);
        // A query with no match switches to the search list and hides the map, even with zero
        // suggestions.
        search.setText("无此地点");
        waitFor(() -> true);
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_searchList).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.ll_map).getVisibility());
        assertEquals(0, ((ListView) map.findViewById(R.id.listView_search)).getAdapter().getCount());
        // Clearing the text brings the map back.
        search.setText("");
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_map).getVisibility());

        // performItemClick needs a row view, so one is built from the adapter for position 0.
        View first = places.getAdapter().getView(0, null, places);
        places.performItemClick(first, 0, 0);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        // The address is the fix written as latitude and longitude to six decimals, for example
        // 30.0365 as "30.036500"; the -1 defaults make a missing extra fail.
        assertEquals("30.036500, 121.154500", result.getStringExtra("address"));
        assertEquals(30.0365, result.getDoubleExtra("lat", -1), 1e-9);
        assertEquals(121.1545, result.getDoubleExtra("lon", -1), 1e-9);
    }

    /**
     * The district is fixed, and the point may be null to test filtering.
     */
    private static SuggestionResult.SuggestionInfo suggestion(String key, LatLng point) {
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        info.district = "余姚市";
        info.key = key;
        info.pt = point;
        return info;
    }

    @Test
    public void mapSuggestions_onlyThoseWithAPointAreListed_pickReturnsIt() {
        SelectAddressByMapActivity map = Robolectric.setupActivity(SelectAddressByMapActivity.class);
        ((EditText) map.findViewById(R.id.et_address)).setText("舜水");
        // The stand-in location has no city, so typing asks for nothing: the answer is handed in
        // as the map SDK gives it.
        SuggestionResult answer = new SuggestionResult();
        // This suggestion has no point, so it must be left out of the list, which leaves a count
        // of 1.
        answer.getAllSuggestions().add(suggestion("舜水南路", null));
        answer.getAllSuggestions().add(suggestion("舜水广场", new LatLng(30.04, 121.15)));
        // Reads the field suggestionSearch, then its listener field, to call the callback
        // directly.
        OnGetSuggestionResultListener sdk = ReflectionHelpers.getField(ReflectionHelpers.getField(map, "suggestionSearch"), "listener");
        sdk.onGetSuggestionResult(answer);
        ListView suggested = map.findViewById(R.id.listView_search);
        assertEquals(1, suggested.getAdapter().getCount());
        // The listed text joins district and key, but the picked result below returns only the key
        // as address.
        assertEquals("余姚市舜水广场", suggested.getAdapter().getItem(0));

        suggested.performItemClick(suggested.getAdapter().getView(0, null, suggested), 0, 0);
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("舜水广场", result.getStringExtra("address"));
        assertEquals(30.04, result.getDoubleExtra("lat", -1), 1e-9);
        assertEquals(121.15, result.getDoubleExtra("lon", -1), 1e-9);
    }

    @Test
    public void homeNews_tabsShowThreeRows_rowOpensWebPage_moreListsPagesToTheEnd() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Switching tabs builds the home fragment, so its list is looked up only after it exists.
        main.selectTab(R.id.menu_home);
        waitFor(() -> main.findViewById(R.id.recyclerView) != null);
        RecyclerView news = main.findViewById(R.id.recyclerView);
        // The first tab shows three rows, the policy news.
        waitFor(() -> rows(news).size() == 3);
        assertEquals("关于做好2024年度高龄津贴发放工作的通知", rows(news).get(0));

        // Taps the second tab; the same RecyclerView is reused, so waiting on its rows sees the
        // new content.
        clickTab(main.findViewById(R.id.stl_list), 1);
        waitFor(() -> rows(news).contains("阳明街道居家养老服务中心正式启用"));
        assertEquals(3, rows(news).size());
        // Child 1 is the second row; tapping it records a WebActivity start carrying the row's
        // title.
        tap(news.getChildAt(1));
        Intent web = started(main, WebActivity.class);
        assertEquals("智慧养老平台上线一键下单功能", web.getStringExtra("title"));
        WebActivity page = open(WebActivity.class, web);
        assertEquals("智慧养老平台上线一键下单功能", text(page, R.id.web_title));
        // The web view loads the page of that news item from the test server.
        assertEquals("http://127.0.0.1:8866/page/n5", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        tap(main.findViewById(R.id.news_more));
        // The more button opens the full list, and page 0 holds the same three policy items once
        // every page is fetched.
        HomeNewsListActivity more = open(HomeNewsListActivity.class, started(main, HomeNewsListActivity.class));
        RecyclerView policies = page(more, 0);
        scrollToEnd(policies);
        assertEquals(List.of("关于做好2024年度高龄津贴发放工作的通知", "政府购买居家养老服务补贴办法", "养老服务补贴申领指南"), titles(policies));
    }

    @Test
    public void discover_weatherFromServer_activitiesPageWithoutSlides_searchAndBanner() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.selectTab(R.id.menu_discover);
        // The city text is filled only after the weather reply arrives.
        waitFor(() -> text(main, R.id.city_child).equals("余姚,宁波,浙江,中国"));
        // The low temperature is an integer with an optional minus sign and a degree suffix, for
        // example "-3℃" or "12℃", and the date is four-digit year, month and day.
        assertTrue(text(main, R.id.temperature_low).matches("-?\\d+℃"));
        assertTrue(text(main, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d"));

        tap(main.findViewById(R.id.card_old));
        OldActActivity acts = open(OldActActivity.class, started(main, OldActActivity.class));
        RecyclerView all = page(acts, 0);
        scrollToEnd(all);
        // The full activity list holds five items once scrolled to the end.
        assertEquals(List.of("舜水社区老年书法班开课", "重阳登山健步走报名中", "智能手机使用培训", "春节社区百家宴", "冬至包饺子活动"), titles(all));

        View banner = acts.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.convenientBanner);
        // The banner's first child is a RecyclerView of slides.
        RecyclerView slides = (RecyclerView) ((ViewGroup) banner).getChildAt(0);
        waitFor(() -> slides.getChildCount() > 0);
        tap(slides.getChildAt(0));
        // The slide laid out at child 0 may be adapter position 0 or another position, so the
        // expected title is chosen from the actual position.
        String slide = slides.getChildAdapterPosition(slides.getChildAt(0)) == 0 ? "乐龄生活 多彩晚年" : "邻里互助 温暖同行";
        assertEquals(slide, started(acts, WebActivity.class).getStringExtra("title"));

        EditText keyword = acts.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.edit_key);
        keyword.setText("饺子");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait needs both the adapter data and a laid-out row, so it passes only after the
        // list is redrawn.
        waitFor(() -> titles(all).equals(List.of("冬至包饺子活动")) && rows(all).get(0).equals("冬至包饺子活动"));
        keyword.setText("没有这个活动");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No match leaves the data empty and one child, the empty view, whose text is checked
        // next.
        waitFor(() -> titles(all).isEmpty() && all.getChildCount() == 1);
        assertEquals("暂无资讯", text(all.getChildAt(0), R.id.none));
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A blank keyword brings back the unfiltered list, and four titles are expected here, not
        // the five seen after scrolling to the end.
        waitFor(() -> titles(all).size() == 4);
        assertEquals("舜水社区老年书法班开课", rows(all).get(0));

        // Tab 2 holds past activities, two of them.
        clickTab(acts.findViewById(R.id.stl_list), 2);
        RecyclerView past = page(acts, 2);
        scrollToEnd(past);
        assertEquals(List.of("春节社区百家宴", "冬至包饺子活动"), titles(past));
    }

    @Test
    public void staticPages_policyTextsAboutVersionAndHandleWebPage() {
        // Logging in first keeps the Me tab from sending the user to login.
        TestSupport.login("lisi", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.selectTab(R.id.menu_me);
        waitFor(() -> main.findViewById(R.id.about) != null);
        tap(main.findViewById(R.id.about));
        AboutActivity about = open(AboutActivity.class, started(main, AboutActivity.class));
        assertEquals("版本号： 1.0.0", text(about, R.id.version));

        tap(main.findViewById(R.id.policy));
        PolicyActivity policy = open(PolicyActivity.class, started(main, PolicyActivity.class));
        tap(policy.findViewById(R.id.card_privacy));
        PrivateActivity privacy = open(PrivateActivity.class, started(policy, PrivateActivity.class));
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        // The page shows the whole string resource as its content.
        assertEquals(privacy.getString(R.string.privacy_policy), text(privacy, R.id.tv_content));
        tap(policy.findViewById(R.id.card_treaty));
        // The same activity class serves both cards and shows a different title and text for each.
        PrivateActivity treaty = open(PrivateActivity.class, started(policy, PrivateActivity.class));
        assertEquals("用户协议", text(treaty, R.id.tv_title));
        assertEquals(treaty.getString(R.string.user_treaty), text(treaty, R.id.tv_content));

        main.selectTab(R.id.menu_home);
        waitFor(() -> main.findViewById(R.id.dutton_one) != null);
        // Button one opens the handle web page on an external service.
        tap(main.findViewById(R.id.dutton_one));
        HandleWebActivity handle = open(HandleWebActivity.class, started(main, HandleWebActivity.class));
        assertEquals("优待证办理", text(handle, R.id.web_title));
        assertTrue(shadowOf((WebView) handle.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith("http://www.zjzwfw.gov.cn/zjservice/item/detail/index.do?impleCode="));
        // Button two does not start a screen; it switches the bottom bar to the handle tab.
        tap(main.findViewById(R.id.dutton_two));
        assertEquals(R.id.menu_handle, ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).getSelectedItemId());
    }
}
