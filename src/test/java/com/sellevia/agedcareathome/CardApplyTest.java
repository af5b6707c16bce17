/*
 * Tests the four apply screens under Robolectric against the shared test server. Each test creates
 * a fresh elder and opens one screen. It waits for the reply that fills the community address,
 * then taps submit again and again, checking the toast that names the next missing item before
 * supplying it. A successful submit finishes the activity with result code 1, and several tests
 * then query the server to check the stored form. uploadCertificate and chooseRow are shared
 * helpers that CardChangeTest also uses; typing, picking and photo steps come from CardSteps.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.CardSteps.pick;
import static com.sellevia.agedcareathome.CardSteps.takePhoto;
import static com.sellevia.agedcareathome.CardSteps.text;
import static com.sellevia.agedcareathome.CardSteps.type;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellevia.agedcareathome.ui.handle.EstimateApplyActivity;
import com.sellevia.agedcareathome.ui.handle.GovernmentApplyActivity;
import com.sellevia.agedcareathome.ui.handle.OldAgeApplyActivity;
import com.sellevia.agedcareathome.ui.handle.OldCareApplyActivity;
import com.sellevia.agedcareathome.ui.handle.OldCareExplainActivity;
import com.sellevia.agedcareathome.ui.handle.UploadPhotoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The four apply screens, their required fields and photos. */
@RunWith(RobolectricTestRunner.class)
public class CardApplyTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; every test needs it to answer the screens' requests and the
        // CardSteps.call queries.
        TestSupport.startServer();
    }

    /** Opens the upload screen of a certificate group, picks one photo there, uploads it and hands its result back. */
    static void uploadCertificate(Activity a, View group) {
        // The tap on the group must start UploadPhotoActivity; started returns that intent so the
        // upload screen is built with the same extras.
        tap(group);
        Intent open = started(a, UploadPhotoActivity.class);
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, open).setup().get();
        CardSteps.pickPhoto(upload, upload.findViewById(R.id.recyclerView));
        tap(upload.findViewById(R.id.upload_handle));
        // The upload screen finishing means its upload has been answered, so its result code and
        // intent are final from here on.
        waitFor(upload::isFinishing);
        // Delivers the upload screen's result to the apply screen as the system would, which is
        // how the certificate reaches the form.
        shadowOf(a).receiveResult(open, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
    }

    @Test
    public void estimateApply_requiresSubsidyObjectCertificateAndLevel_submits() {
        CardSteps.newElder("19500101");
        EstimateApplyActivity a = Robolectric.buildActivity(EstimateApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EstimateApplyActivity.class).putExtra("type", 1)).setup().get();
        // The address arrives in a server reply after setup, so the form is touched only once the
        // community name shows.
        waitFor(() -> text(a, R.id.tv_handle_address).contains("舜水社区"));
        tap(a.findViewById(R.id.tv_national));
        // Chooses the first row of the picker that the nationality field opened.
        pick(0);
        tap(a.findViewById(R.id.tv_educational));
        chooseRow("小学");
        assertEquals("小学", text(a, R.id.tv_educational));
        type(a, R.id.et_native, "浙江余姚");
        type(a, R.id.et_reason, "行动不便");
        tap(a.findViewById(R.id.submit_handle));
        // The assertions pin the order in which submit checks the form: subsidy object, then
        // certificate, then self-assessed level, with one toast per missing item and the screen
        // left open.
        assertEquals("请至少选择一种补助对象", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_two)).setChecked(true);
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请至少上传一种证明材料", ShadowToast.getTextOfLatestToast());
        // A single photo in the third certificate group is enough to pass the certificate check.
        uploadCertificate(a, a.findViewById(R.id.three_choice));
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请选择您的自评等级", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.level_three)).setChecked(true);
        tap(a.findViewById(R.id.submit_handle));
        waitFor(a::isFinishing);
        // Result code 1 is what the apply screens return on success; CardHubTest relies on it to
        // switch MainActivity to the Me tab.
        assertEquals(1, shadowOf(a).getResultCode());
        String app = CardSteps.call("zhyl-old/oldCard/stpg/findByStpgIsUse");
        // The test only asserts that the stored assessment's reply contains "sh":true.
        assertTrue(app, app.contains("\"sh\":true"));
    }

    @Test
    public void oldAgeApply_prefilled_requiresFieldsAndProof_uploadsAndSubmits() {
        CardSteps.newElder("19400101");
        OldAgeApplyActivity a = Robolectric.buildActivity(OldAgeApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldAgeApplyActivity.class)).setup().get();
        waitFor(() -> text(a, R.id.zone).contains("舜水社区"));
        // The live address is prefilled from the elder's record, but the household address is not,
        // so the first submit asks for it.
        assertEquals("舜水南路1号", text(a, R.id.live_address));

        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请输入户籍地址", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_address, "余姚市阳明街道舜水社区");
        tap(a.findViewById(R.id.card_type));
        // Row 1 of the bank picker; the card type field then shows that bank's name.
        pick(1);
        assertEquals("中国工商银行", text(a, R.id.card_type));
        type(a, R.id.card_account, "6222000011112222");
        type(a, R.id.et_bank_owner, "测试");
        tap(a.findViewById(R.id.submit_handle));
        // With the bank details complete, the only check left is the proof photo on financialImg.
        assertEquals("请上传本市户籍证明", ShadowToast.getTextOfLatestToast());

        takePhoto(a, a.findViewById(R.id.financialImg));
        tap(a.findViewById(R.id.submit_handle));
        waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
    }

    @Test
    public void oldAgeApply_galleryPickWithoutFilePath_asksToChooseAgain() {
        CardSteps.newElder("19400101");
        OldAgeApplyActivity a = Robolectric.buildActivity(OldAgeApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OldAgeApplyActivity.class)).setup().get();
        waitFor(() -> text(a, R.id.zone).contains("舜水社区"));
        tap(a.findViewById(R.id.financialImg));
        // Item 1 of the photo menu is the gallery; the permission is granted so the gallery pick
        // can start.
        CardSteps.chooseItem(1);
        CardSteps.grant(a);
        Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
        // The returned Uri names a file that was never created, so the screen cannot read it and
        // asks the user to pick again.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "x.jpg"))));
        assertEquals("无法读取所选图片，请重新选择", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the row with this text in the open bottom list (SimpleBottomFragment), once it shows (its rows may come from a reply). */
    static void chooseRow(String text) {
        // The list is emptied on every check, so a repeated check never keeps rows found on an
        // earlier pass.
        List<View> rows = new ArrayList<>();
        waitFor(() -> {
            rows.clear();
            // Searches the decor views of all dialogs that OrderJobsTest.showing reports,
            // collecting every row whose text matches exactly.
            for (Dialog d : OrderJobsTest.showing()) for (View row : CardSteps.all(d.getWindow().getDecorView())) {
                if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) rows.add(row);
            }
            return !rows.isEmpty();
        });
        // Every matching row is tapped; with a single match that is one tap.
        rows.forEach(TestSupport::tap);
    }

    @Test
    public void governmentApply_70PlusNeedsProofAndCarePersons_submitsTypeCode() {
        CardSteps.newElder("19500101");
        GovernmentApplyActivity a = Robolectric.buildActivity(GovernmentApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GovernmentApplyActivity.class)).setup().get();
        waitFor(() -> text(a, R.id.zone).contains("舜水社区"));
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请选择申请类型", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.type));
        chooseRow("70周岁以上（提交特殊贡献证明材料）");
        // Choosing the 70-plus row shows the devotion block, which adds the special-contribution
        // proof to what submit requires.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_devotion).getVisibility());
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请上传本市户籍证明", ShadowToast.getTextOfLatestToast());
        takePhoto(a, a.findViewById(R.id.householdImg));
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请上传特殊贡献材料", ShadowToast.getTextOfLatestToast());
        takePhoto(a, a.findViewById(R.id.devotionImg));
        ((RadioButton) a.findViewById(R.id.help_yes)).setChecked(true);
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请选择帮助照顾对象", ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_two)).setChecked(true);
        tap(a.findViewById(R.id.submit_handle));
        waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        String app = CardSteps.call("zhyl-old/oldCard/zfgmfw/findByNearZfgmfw");
        // Checks the stored form: type code "70" for the 70-plus row, care person "2" from cb_two,
        // and both photo paths stored as uploaded http URLs.
        assertTrue(app, app.contains("\"zfgmfwCardType\":\"70\"") && app.contains("\"carePerson\":\"2\"")
                && app.contains("\"tsclPath\":\"http") && app.contains("\"hjzmPath\":\"http"));
    }

    @Test
    public void governmentApply_cameraReturnsAfterRecreation_keepsPhoto() {
        CardSteps.newElder("19500101");
        ActivityController<GovernmentApplyActivity> c = Robolectric.buildActivity(GovernmentApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GovernmentApplyActivity.class)).setup();
        waitFor(() -> text(c.get(), R.id.zone).contains("舜水社区"));
        // shoot starts the camera from householdImg and returns the camera intent without
        // answering it yet.
        Intent shot = CardSteps.shoot(c.get(), c.get().findViewById(R.id.householdImg));
        // The activity is destroyed and rebuilt before the camera answers; the submit below passes
        // only if the photo taken before the rebuild is kept.
        GovernmentApplyActivity a = c.recreate().get();
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        waitFor(() -> text(a, R.id.zone).contains("舜水社区"));
        tap(a.findViewById(R.id.type));
        // This type needs no devotion proof, so the household photo is the only upload and the
        // submit goes straight through.
        chooseRow("60周岁（含）以上中度失能失智");
        tap(a.findViewById(R.id.submit_handle));
        waitFor(a::isFinishing);
        // The stored hjzmPath URL shows that the photo survived the rebuild and was uploaded.
        assertTrue(CardSteps.call("zhyl-old/oldCard/zfgmfw/findByNearZfgmfw").contains("\"hjzmPath\":\"http"));
    }

    @Test
    public void oldCareApply_explainTable_threeProofPhotosRequired_submits() {
        CardSteps.newElder("19500101");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OldCareApplyActivity.class).putExtra("type", 1);
        OldCareApplyActivity a = Robolectric.buildActivity(OldCareApplyActivity.class, open).setup().get();
        waitFor(() -> text(a, R.id.zone).contains("舜水社区"));
        // explain is called directly with a null view to start OldCareExplainActivity, which is
        // made visible so its table is laid out.
        a.explain(null);
        OldCareExplainActivity explain = Robolectric.buildActivity(OldCareExplainActivity.class,
                started(a, OldCareExplainActivity.class)).setup().visible().get();
        // A height over 100 pixels shows that the explain table has been laid out with content.
        waitFor(() -> explain.findViewById(R.id.work_table_view).getHeight() > 100);

        type(a, R.id.register_address, "余姚市阳明街道舜水社区");
        tap(a.findViewById(R.id.card_type));
        pick(2);
        type(a, R.id.card_account, "6228000011112222");
        type(a, R.id.et_bank_owner, "测试");
        // The three photos are checked in turn: with localImg given, submit asks next for the
        // household register and then for the low-income proof.
        takePhoto(a, a.findViewById(R.id.localImg));
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请上传户口簿", ShadowToast.getTextOfLatestToast());
        takePhoto(a, a.findViewById(R.id.homeImg));
        tap(a.findViewById(R.id.submit_handle));
        assertEquals("请上传低保户证明材料", ShadowToast.getTextOfLatestToast());
        takePhoto(a, a.findViewById(R.id.financialImg));
        tap(a.findViewById(R.id.submit_handle));
        waitFor(a::isFinishing);
        assertEquals(1, shadowOf(a).getResultCode());
        String app = CardSteps.call("zhyl-old/oldCard/findOldCardHis");
        // The history reply must contain the subsidy's title, showing the application was stored.
        assertTrue(app, app.contains("养老服务补贴"));
    }
}
