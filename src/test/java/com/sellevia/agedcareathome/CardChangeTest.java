/*
 * Tests the screens that show an approved card and the screens they open for changes. Each test
 * makes a fresh elder and gets a card approved on the server, through CardSteps.approved or
 * through apply followed by BackendServer advance and decide steps. It opens the card activity and
 * waits for the card number with its prefix. A change follows one pattern: a tap on the card
 * starts an intent, the test builds the child activity from it and drives it to finish. The
 * child's result code is then handed back with receiveResult, and the test checks the server
 * record or the card screen's reaction.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.CardRecordsTest.PROOF;
import static com.sellevia.agedcareathome.CardRecordsTest.open;
import static com.sellevia.agedcareathome.CardSteps.pick;
import static com.sellevia.agedcareathome.CardSteps.takePhoto;
import static com.sellevia.agedcareathome.CardSteps.text;
import static com.sellevia.agedcareathome.CardSteps.type;
import static com.sellevia.agedcareathome.OrderJobsTest.dialogOf;
import static com.sellevia.agedcareathome.OrderJobsTest.holding;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellevia.agedcareathome.ui.card.EstimateCardActivity;
import com.sellevia.agedcareathome.ui.card.GovernmentCardActivity;
import com.sellevia.agedcareathome.ui.card.GovernmentMaintainActivity;
import com.sellevia.agedcareathome.ui.card.OldAgeCardActivity;
import com.sellevia.agedcareathome.ui.card.OldAgeMaintainActivity;
import com.sellevia.agedcareathome.ui.card.OldAgeModifyActivity;
import com.sellevia.agedcareathome.ui.card.OldCareCardActivity;
import com.sellevia.agedcareathome.ui.card.OldCareModifyActivity;
import com.sellevia.agedcareathome.ui.handle.EstimateApplyActivity;
import com.sellevia.agedcareathome.ui.handle.OldCareApplyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The four card screens, the bank-card change, the care-type change and re-application from a card. */
@RunWith(RobolectricTestRunner.class)
public class CardChangeTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void oldAgeCard_bankCardChangeNeedsBankThenShowsNewCard() {
        CardSteps.newElder("19400101");
        OldAgeCardActivity early = Robolectric.buildActivity(OldAgeCardActivity.class).setup().get();
        tap(early.findViewById(R.id.modify_handle));   // before the card has loaded: nothing opens
        assertNull(started(early, OldAgeModifyActivity.class));
        OrderJobsTest.settle();
        // Files an old-age allowance with the shared PROOF fields and approves it, so a new card
        // screen finds a "GL" card number.
        CardSteps.approved("gljt", "addGljt", PROOF);
        OldAgeCardActivity card = Robolectric.buildActivity(OldAgeCardActivity.class).setup().get();
        waitFor(() -> text(card, R.id.tv_card_no).startsWith("GL"));
        // Type, monthly amount and bank are what the card screen shows from the approved record
        // the server returns.
        assertEquals("80-89周岁", text(card, R.id.tv_type));
        assertEquals("50元", text(card, R.id.tv_amount_sum));
        assertEquals("中国银行", text(card, R.id.tv_card_type));

        tap(card.findViewById(R.id.modify_handle));
        Intent modifyIntent = started(card, OldAgeModifyActivity.class);
        OldAgeModifyActivity modify = Robolectric.buildActivity(OldAgeModifyActivity.class, modifyIntent).setup().get();
        type(modify, R.id.card_account, "6222111122223333");
        type(modify, R.id.et_bank_owner, "测试");
        tap(modify.findViewById(R.id.submit_handle));
        // Account and owner are already typed, so the missing bank type is the one remaining
        // toast.
        assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());
        tap(modify.findViewById(R.id.card_type));
        // Row 6 of the bank picker; that bank's name appearing on the card later proves the change
        // reached the server and was reloaded.
        pick(6);
        tap(modify.findViewById(R.id.submit_handle));
        waitFor(modify::isFinishing);
        // The returned result makes the card screen load again, so the test waits for the new bank
        // name instead of asserting at once.
        shadowOf(card).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), null);
        waitFor(() -> text(card, R.id.tv_card_type).equals("宁波银行"));
        assertEquals("6222111122223333", text(card, R.id.tv_card_account));
    }

    @Test
    public void oldAgeCard_typeChangeRefusedWhenUnchanged_changedTypeClosesCard() {
        CardSteps.newElder("19400101");
        CardSteps.approved("gljt", "addGljt", PROOF);
        OldAgeCardActivity card = Robolectric.buildActivity(OldAgeCardActivity.class).setup().get();
        waitFor(() -> text(card, R.id.tv_card_no).startsWith("GL"));
        tap(card.findViewById(R.id.maintain_handle));
        Intent maintainIntent = started(card, OldAgeMaintainActivity.class);
        OldAgeMaintainActivity maintain = Robolectric.buildActivity(OldAgeMaintainActivity.class, maintainIntent).setup().get();
        waitFor(() -> text(maintain, R.id.age_type).equals("80-89周岁"));

        // Submitting with the type unchanged raises a dialog holding tv_content; dialogOf taps
        // submit and returns it, and dismissing it lets the test go on.
        dialogOf(maintain.findViewById(R.id.submit_handle), holding(R.id.tv_content)).dismiss();
        tap(maintain.findViewById(R.id.age_type));
        CardApplyTest.chooseRow("90-99周岁");
        tap(maintain.findViewById(R.id.submit_handle));
        waitFor(maintain::isFinishing);
        shadowOf(card).receiveResult(maintainIntent, shadowOf(maintain).getResultCode(), null);
        // After a type change, the card screen finishes itself once the maintain result arrives.
        assertTrue(card.isFinishing());
        String change = CardSteps.call("zhyl-old/oldCard/gljt/findByNearGljt");
        // The stored change carries type code "2" for the 90-99 row and is marked as a change.
        assertTrue(change, change.contains("\"gljtCardType\":\"2\"") && change.contains("变更"));
    }

    @Test
    public void governmentCard_changeOfTypeRefusedWhenUnchanged_submittedWhenChanged() {
        CardSteps.newElder("19400101");
        // Type code 61 is shown in the maintain screen as the moderate-disability row awaited
        // below.
        CardSteps.approved("zfgmfw", "addZfgmfw", "{\"zfgmfwCardType\":\"61\",\"canCare\":false,\"haveChild\":false,"
                + "\"street\":\"阳明街道\",\"community\":\"舜水社区\",\"oldJzAddress\":\"舜水南路1号\"}");
        GovernmentCardActivity card = Robolectric.buildActivity(GovernmentCardActivity.class).setup().get();
        waitFor(() -> text(card, R.id.tv_card_no).startsWith("ZF"));
        assertEquals("每月20小时", text(card, R.id.tv_amount_sum));
        tap(card.findViewById(R.id.maintain_handle));
        Intent maintainIntent = CardSteps.awaitStarted(card, GovernmentMaintainActivity.class);
        GovernmentMaintainActivity maintain = Robolectric.buildActivity(GovernmentMaintainActivity.class, maintainIntent).setup().get();
        waitFor(() -> text(maintain, R.id.age_type).equals("60周岁（含）以上中度失能失智"));

        Dialog refused = dialogOf(maintain.findViewById(R.id.submit_handle), holding(R.id.tv_content));
        // A submit with the unchanged type is refused with this exact message.
        assertEquals("申请类型未修改，请检查您的填写内容", ((TextView) refused.findViewById(R.id.tv_content)).getText().toString());
        refused.dismiss();

        tap(maintain.findViewById(R.id.age_type));
        CardApplyTest.chooseRow("70周岁以上（提交特殊贡献证明材料）");
        tap(maintain.findViewById(R.id.submit_handle));
        // The 70-plus type adds the household proof, and submit asks for it first.
        assertEquals("请上传本市户籍证明", ShadowToast.getTextOfLatestToast());
        CardSteps.allowAll();
        tap(maintain.findViewById(R.id.devotionImg));
        CardSteps.chooseItem(1);
        CardSteps.grant(maintain);
        Intent gallery = null, next;
        // Every started intent is drained and the last ACTION_PICK is kept, since the gallery
        // choice may start more than one activity.
        while ((next = shadowOf(maintain).getNextStartedActivity()) != null) {
            if (Intent.ACTION_PICK.equals(next.getAction())) {
                gallery = next;
            }
        }
        shadowOf(maintain).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(maintain.getCacheDir(), "picked.jpg"))));
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());
        takePhoto(maintain, maintain.findViewById(R.id.devotionImg));
        tap(maintain.findViewById(R.id.submit_handle));
        waitFor(maintain::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(maintain).getResultCode());
        String change = CardSteps.call("zhyl-old/oldCard/zfgmfw/findByNearZfgmfw");
        // Status ZFGM_UP with type 70 and a tsclPath URL show that the type change was filed and
        // its photo uploaded.
        assertTrue(change, change.contains("\"zfgmfwCardStatus\":\"ZFGM_UP\"") && change.contains("\"zfgmfwCardType\":\"70\"")
                && change.contains("\"tsclPath\":\"http"));

        // The card screen answers RESULT_OK from maintain by setting its own result 1; a further
        // maintain tap then gets the toast saying the change awaits review.
        shadowOf(card).receiveResult(maintainIntent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(card).getResultCode());
        tap(card.findViewById(R.id.maintain_handle));
        waitFor(() -> "政府补贴正在办理中，等待审核！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void oldCareCard_bankChangeAndUpdateApplication() {
        CardSteps.newElder("19500101");
        String code = CardSteps.apply("ylfwbt", "addYlfwbt", PROOF);
        com.sellevia.agedcareathome.server.BackendServer.advanceCard(code);
        // Sets the care type of the filed form to 30 between the advance and the approval; the
        // card then shows severe disability and 600 a month.
        CardSteps.call("zhyl-old/oldCard/ylfwbt/addType", "formCode", code, "ylfwbtCardType", "30", "nlpgPath", "x");
        com.sellevia.agedcareathome.server.BackendServer.decideCard(code, true, null);
        OldCareCardActivity card = Robolectric.buildActivity(OldCareCardActivity.class).setup().get();
        waitFor(() -> text(card, R.id.tv_card_no).startsWith("YL"));
        assertEquals("重度失能", text(card, R.id.tv_type));
        assertEquals("600元", text(card, R.id.tv_amount_sum));

        tap(card.findViewById(R.id.modify_handle));
        // open, from CardRecordsTest, builds the activity the tap started.
        OldCareModifyActivity modify = open(card, OldCareModifyActivity.class);
        tap(modify.findViewById(R.id.card_type));
        pick(1);
        type(modify, R.id.card_account, "6229000011112222");
        type(modify, R.id.et_bank_owner, "测试");
        tap(modify.findViewById(R.id.submit_handle));
        waitFor(modify::isFinishing);
        // The bank change answers RESULT_OK, while the re-application below answers 1.
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        tap(card.findViewById(R.id.maintain_handle));
        Intent updateIntent = CardSteps.awaitStarted(card, OldCareApplyActivity.class);
        // Maintain on this card opens the apply screen with type 2, the update mode, which again
        // needs the bank details and all three photos.
        assertEquals(2, updateIntent.getIntExtra("type", 0));
        OldCareApplyActivity update = Robolectric.buildActivity(OldCareApplyActivity.class, updateIntent).setup().get();
        waitFor(() -> text(update, R.id.zone).contains("舜水社区"));
        type(update, R.id.register_address, "余姚市阳明街道");
        tap(update.findViewById(R.id.card_type));
        pick(0);
        type(update, R.id.card_account, "6229000011113333");
        type(update, R.id.et_bank_owner, "测试");
        takePhoto(update, update.findViewById(R.id.localImg));
        takePhoto(update, update.findViewById(R.id.homeImg));
        takePhoto(update, update.findViewById(R.id.financialImg));
        tap(update.findViewById(R.id.submit_handle));
        waitFor(update::isFinishing);
        assertEquals(1, shadowOf(update).getResultCode());
        // Handing result 1 back makes the card screen set result 1 as well.
        shadowOf(card).receiveResult(updateIntent, 1, null);
        assertEquals(1, shadowOf(card).getResultCode());
        String history = CardSteps.call("zhyl-old/oldCard/findOldCardHis");
        // The history holds a record whose createType marks it as a change.
        assertTrue(history, history.contains("\"createType\":\"变更\""));
    }

    @Test
    public void estimateCard_showsCertificatesAndObjects_maintainOpensReapplication() {
        CardSteps.newElder("19500101");
        // A seed file on the test server, used as the single ID photo of the form below.
        String url = com.sellevia.agedcareathome.server.BackendServer.BASE + "files/seed/card2.png";
        // isSubsidy lists codes 2 and 7; the card shows code 2 as the low-income object and, in
        // the second row, the otherSubsidy text. stzp and zlzp become the level "2、3".
        CardSteps.approved("stpg", "addStpg", "{\"type\":1,\"isSubsidy\":\"2,7\",\"otherSubsidy\":\"独居\",\"stzp\":\"2\",\"zlzp\":\"3\","
                + "\"sfzPath\":[\"" + url + "\"]}");
        EstimateCardActivity card = Robolectric.buildActivity(EstimateCardActivity.class).setup().get();
        waitFor(() -> text(card, R.id.tv_card_no).startsWith("ST"));
        assertEquals("2、3", text(card, R.id.tv_level));
        // One URL in sfzPath gives exactly one certificate view.
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.list_certificate_layout)).getChildCount());
        ViewGroup objects = card.findViewById(R.id.list_object_layout);
        assertEquals("低保对象", ((TextView) objects.getChildAt(0)).getText().toString());
        assertEquals("独居", ((TextView) objects.getChildAt(1)).getText().toString());
        tap(card.findViewById(R.id.maintain_handle));
        // Maintain on this card opens the estimate apply screen with type 2 for a re-application.
        assertEquals(2, CardSteps.awaitStarted(card, EstimateApplyActivity.class).getIntExtra("type", 0));
    }
}
