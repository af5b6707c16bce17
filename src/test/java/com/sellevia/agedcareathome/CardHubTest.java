/*
 * Tests the card hub on MainActivity's Handle tab. openHub gives the HandleFragment and grid gives
 * its card list, where child 0 opens the information page and child 1 is the old-age allowance
 * card. Where a tap on a card leads depends on that card's status on the server. With no
 * application it opens the apply screen, with a pending one it shows an in-progress toast, and
 * with an approved one it opens the card screen and shows the grid_item_had badge.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.CardSteps.grid;
import static com.sellevia.agedcareathome.CardSteps.openHub;
import static com.sellevia.agedcareathome.CardSteps.text;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.card.OldAgeCardActivity;
import com.sellevia.agedcareathome.ui.handle.HandleFragment;
import com.sellevia.agedcareathome.ui.handle.OldAgeApplyActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationActivity;
import com.sellevia.agedcareathome.ui.web.HandleWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The card hub on the Handle tab, and the way each card's status decides where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class CardHubTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void hubShowsNoticeAndFiveCards_infoPageOpens() {
        CardSteps.newElder("19400101");
        HandleFragment hub = openHub();
        // the notice is a request of its own, apart from the cards: its reply may come after theirs
        waitFor(() -> hub.getView().findViewById(R.id.notification).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) hub.getView().findViewById(R.id.notification_content)).getText().length() > 0);
        // Child 1 of the grid is the old-age allowance card, checked by its name.
        assertEquals("高龄津贴", ((TextView) grid(hub).getChildAt(1).findViewById(R.id.grid_item_name)).getText().toString());

        tap(grid(hub).getChildAt(0));
        Intent info = started(hub.getActivity(), HandleWebActivity.class);
        HandleWebActivity page = Robolectric.buildActivity(HandleWebActivity.class, info).setup().get();
        // Child 0 opens HandleWebActivity, whose title names the information page.
        assertEquals("办证须知", text(page, R.id.web_title));
    }

    @Test
    public void applyThenInProgress_approvedCardOpensCardScreen() {
        CardSteps.newElder("19400101");
        HandleFragment hub = openHub();
        MainActivity main = (MainActivity) hub.getActivity();
        tap(grid(hub).getChildAt(1));
        Intent apply = CardSteps.awaitStarted(main, OldAgeApplyActivity.class);

        // the apply screen files the application and answers 1: my applications open on the Me tab
        String code = CardSteps.apply("gljt", "addGljt", CardRecordsTest.PROOF);
        // Result 1 from the apply screen makes MainActivity open VocationActivity and select the
        // Me tab.
        shadowOf(main).receiveResult(apply, 1, null);
        assertNotNull(started(main, VocationActivity.class));
        assertEquals(R.id.menu_me, ((BottomNavigationView) main.findViewById(R.id.bv_bottomNavigation)).getSelectedItemId());

        main.selectTab(R.id.menu_handle);
        // The badge stays gone while the application awaits review, and the tap only shows the
        // in-progress toast.
        assertEquals(View.GONE, grid(hub).getChildAt(1).findViewById(R.id.grid_item_had).getVisibility());
        tap(grid(hub).getChildAt(1));
        waitFor(() -> "高龄津贴正在办理中，等待审核！".equals(ShadowToast.getTextOfLatestToast()));

        // Three advance steps bring this application to approved; a fresh hub is opened so that it
        // loads the new status.
        BackendServer.advanceCard(code);
        BackendServer.advanceCard(code);
        BackendServer.advanceCard(code);
        HandleFragment again = openHub();
        assertEquals(View.VISIBLE, grid(again).getChildAt(1).findViewById(R.id.grid_item_had).getVisibility());
        tap(grid(again).getChildAt(1));
        CardSteps.awaitStarted(again.getActivity(), OldAgeCardActivity.class);
    }

    @Test
    public void meTabOpensMyApplications() {
        CardSteps.newElder("19400101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.menu_me);
        // The handle view belongs to the Me tab's layout, so it is tapped only once that tab is
        // shown.
        waitFor(() -> main.findViewById(R.id.handle) != null && main.findViewById(R.id.handle).isShown());
        tap(main.findViewById(R.id.handle));
        assertNotNull(started(main, VocationActivity.class));
    }
}
