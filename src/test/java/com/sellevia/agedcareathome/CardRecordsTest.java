/*
 * Drives the application-record screens end to end under Robolectric, against the back-end
 * replacement that starts once for the class. Each test files its applications straight through
 * CardSteps and moves them on with BackendServer. It then builds the list or detail activity and
 * follows the screens that activity starts. Screens are chained through the intent the previous
 * activity started, so extras such as the form code reach the next screen. Checks first wait for
 * the server's answer to appear in a view, because the screens fill their views only after that
 * answer arrives.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.CardSteps.text;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevia.agedcareathome.imagepicker.ShowImagePreview;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.card.GovernmentCardActivity;
import com.sellevia.agedcareathome.ui.handle.OldAgeApplyActivity;
import com.sellevia.agedcareathome.ui.handle.OldCarePrepareActivity;
import com.sellevia.agedcareathome.ui.vocation.PhotoViewActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationEstimateActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationGovernmentActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationOldAgeActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationOldCareActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My applications, each application's detail, its photos, and the assessment upload. */
@RunWith(RobolectricTestRunner.class)
public class CardRecordsTest {
    /**
     * Proof body shared by the gljt and ylfwbt applications; its bank card number comes back later
     * as the prefilled value on the reapply screen, and hjzmPath names a file the back-end
     * replacement serves.
     */
    static final String PROOF = "{\"hjzmPath\":\"" + BackendServer.BASE + "files/seed/card1.png\",\"bankCardType\":\"中国银行\","
            + "\"bankCardNo\":\"6217000011112222\",\"bankUser\":\"测试\",\"street\":\"阳明街道\",\"community\":\"舜水社区\","
            + "\"householdAddress\":\"余姚市阳明街道\",\"residentialAddress\":\"舜水南路1号\"}";

    /**
     * Runs once for the class, so every test shares one server, and each test registers its own
     * fresh elder to keep the records apart.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * Fails with the screen's simple name when the activity never started that screen. Otherwise
     * it builds the screen from the very intent that was started, so its extras arrive intact.
     */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = started(from, screen);
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads by laid-out child index, not adapter position, so it only works while the wanted row
     * is among the views the RecyclerView has attached.
     */
    static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Files gljt first and rejects it, then files ylfwbt, which is left pending. The list then
     * shows the later-filed subsidy in row 0, under review, and the rejected one in row 1.
     */
    @Test
    public void applicationsListStatuses_rejectedDetailShowsReason_reapplyIsPrefilled() {
        CardSteps.newElder("19400101");
        String gljt = CardSteps.apply("gljt", "addGljt", PROOF);
        BackendServer.decideCard(gljt, false, "户籍证明不清晰");
        CardSteps.apply("ylfwbt", "addYlfwbt", PROOF);

        VocationActivity list = Robolectric.buildActivity(VocationActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list loads from the server after setup, so the rows are counted only once both have
        // been bound.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("养老服务补贴", row(rows, 0, R.id.vocation_name));
        assertEquals("审核中", row(rows, 0, R.id.vocation_status));
        assertEquals("审核失败", row(rows, 1, R.id.vocation_status));

        // Row 1 is the rejected gljt application, and tapping it opens the old-age detail screen.
        tap(rows.getChildAt(1));
        VocationOldAgeActivity detail = open(list, VocationOldAgeActivity.class);
        waitFor(() -> text(detail, R.id.vocation_status).equals("社区审核驳回"));
        assertEquals("户籍证明不清晰", text(detail, R.id.tv_reason));
        tap(detail.findViewById(R.id.again_handle));
        // The reapply screen starts only after the detail screen gets a server answer, so its
        // intent is awaited rather than read at once.
        OldAgeApplyActivity reapply = Robolectric.buildActivity(OldAgeApplyActivity.class,
                CardSteps.awaitStarted(detail, OldAgeApplyActivity.class)).setup().get();
        // The bank card number from PROOF proves that the form was prefilled from the rejected
        // application.
        waitFor(() -> text(reapply, R.id.card_account).equals("6217000011112222"));
        tap(reapply.findViewById(R.id.submit_handle));
        waitFor(reapply::isFinishing);
        // The reapply screen reports success with result code 1, not RESULT_OK.
        assertEquals(1, shadowOf(reapply).getResultCode());
        // The resubmitted application (the latest) stores no "--" placeholder as the related person.
        String sent = CardSteps.call("zhyl-old/oldCard/gljt/findByNearGljt");
        assertFalse(sent, sent.contains(":\"--\""));
    }

    /**
     * Files an assessment whose two jyywPath entries point at the same seeded image. The stzp
     * value "3" and the zlzp value "1" are joined as "3、1" in the level field.
     */
    @Test
    public void estimateDetail_certificateOpensPhotosAndPreview() {
        CardSteps.newElder("19500101");
        String url = BackendServer.BASE + "files/seed/card2.png";
        String code = CardSteps.apply("stpg", "addStpg", "{\"type\":1,\"isSubsidy\":\"2\",\"stzp\":\"3\",\"zlzp\":\"1\",\"nation\":\"汉族\","
                + "\"jyywPath\":[\"" + url + "\",\"" + url + "\"]}");
        VocationEstimateActivity detail = Robolectric.buildActivity(VocationEstimateActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        waitFor(() -> text(detail, R.id.vocation_status).equals("待社区审核"));
        assertEquals("3、1", text(detail, R.id.tv_level));
        tap(detail.findViewById(R.id.four_choice));
        PhotoViewActivity photos = open(detail, PhotoViewActivity.class);
        ViewGroup grid = photos.findViewById(R.id.flowLayout);
        // One grid cell for each of the two jyywPath URLs.
        assertEquals(2, grid.getChildCount());
        // Tapping the second cell opens the pager at its position, so the counter reads "2/2".
        tap(grid.getChildAt(1));
        ShowImagePreview preview = open(photos, ShowImagePreview.class);
        assertEquals("2/2", text(preview, R.id.tv_pager_number));
    }

    @Test
    public void governmentDetail_approvedOpensCard() {
        CardSteps.newElder("19500101");
        // approved() both files and approves the application, so the detail screen shows the card
        // button.
        String code = CardSteps.approved("zfgmfw", "addZfgmfw", "{\"zfgmfwCardType\":\"61\",\"canCare\":true,\"haveChild\":true,"
                + "\"carePerson\":\"2,5\",\"otherPerson\":\"邻居\"}");
        VocationGovernmentActivity detail = Robolectric.buildActivity(VocationGovernmentActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        waitFor(() -> text(detail, R.id.vocation_status).equals("审核通过"));
        assertEquals("60周岁（含）以上中度失能失智", text(detail, R.id.tv_vocation_type));
        assertEquals("有", text(detail, R.id.has_child));
        // The carePerson codes and otherPerson are shown together as one comma-joined text.
        assertEquals("子女,邻居", text(detail, R.id.care_people));
        tap(detail.findViewById(R.id.look_card));
        CardSteps.awaitStarted(detail, GovernmentCardActivity.class);
    }

    @Test
    public void oldCareAwaitingAssessment_uploadNeedsTypeAndPhotos_thenMovesOn() {
        CardSteps.newElder("19500101");
        String code = CardSteps.apply("ylfwbt", "addYlfwbt", PROOF);
        // Moves the subsidy past community review to the step that waits for a body assessment.
        BackendServer.advanceCard(code);
        VocationOldCareActivity detail = Robolectric.buildActivity(VocationOldCareActivity.class,
                new Intent().putExtra("code", code)).setup().get();
        waitFor(() -> text(detail, R.id.vocation_status).equals("待上传身体评估"));
        tap(detail.findViewById(R.id.upload_handle));
        Intent prepareIntent = started(detail, OldCarePrepareActivity.class);
        OldCarePrepareActivity prepare = Robolectric.buildActivity(OldCarePrepareActivity.class, prepareIntent).setup().get();

        // The first submit has no subsidy type, which raises a toast. After button_two is chosen,
        // the confirm dialog is accepted and the missing-materials toast follows, so each check is
        // reached only in this order.
        tap(prepare.findViewById(R.id.submit));
        assertEquals("请选择补贴类型", ShadowToast.getTextOfLatestToast());
        tap(prepare.findViewById(R.id.button_two));
        tap(prepare.findViewById(R.id.submit));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_sure).performClick();
        assertEquals("请上传评估材料！", ShadowToast.getTextOfLatestToast());

        // Adds one album photo through the grid's add tile, which the final submit needs.
        CardSteps.pickPhoto(prepare, prepare.findViewById(R.id.recyclerView));
        tap(prepare.findViewById(R.id.submit));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_sure).performClick();
        waitFor(prepare::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(prepare).getResultCode());

        // Robolectric does not hand a finished activity's result back to its caller, so it is
        // delivered here with the same intent. This makes the detail screen reload and show the
        // street-review status.
        shadowOf(detail).receiveResult(prepareIntent, Activity.RESULT_OK, null);
        waitFor(() -> text(detail, R.id.vocation_status).equals("待街道审核"));
        // The type text comes from the button_two choice made on the prepare screen.
        assertEquals("中度失能", text(detail, R.id.tv_vocation_type));
        tap(detail.findViewById(R.id.estimate_material));
        // The one photo picked above is the only assessment material shown.
        assertEquals(1, ((ViewGroup) open(detail, PhotoViewActivity.class).findViewById(R.id.flowLayout)).getChildCount());
    }
}
