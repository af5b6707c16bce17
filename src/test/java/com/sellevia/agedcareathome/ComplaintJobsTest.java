/*
 * Follows a complaint from a settled order to the complaint list and its detail, through the real
 * activities and the back-end replacement. The test creates an elder and an order with helpers
 * shared from the order tests, then opens the complaint screen from the Me tab. The photo comes
 * from the image picker's own camera path: a JPEG is written where the camera intent points, and
 * each activity result is handed back by hand up the chain of screens. The detail screen's photo
 * URL is then fetched from the server to prove that the upload landed there.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.MyOrderJobsTest.open;
import static com.sellevia.agedcareathome.MyOrderJobsTest.rows;
import static com.sellevia.agedcareathome.OrderJobsTest.confirmOf;
import static com.sellevia.agedcareathome.OrderJobsTest.dialogOf;
import static com.sellevia.agedcareathome.OrderJobsTest.hint;
import static com.sellevia.agedcareathome.OrderJobsTest.newElder;
import static com.sellevia.agedcareathome.OrderJobsTest.order;
import static com.sellevia.agedcareathome.OrderJobsTest.serviceTab;
import static com.sellevia.agedcareathome.OrderJobsTest.text;
import static com.sellevia.agedcareathome.TestSupport.started;
import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.sellevia.agedcareathome.imagepicker.ShowImagePreview;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.complain.ComplainDetailActivity;
import com.sellevia.agedcareathome.ui.complain.FeedBackActivity;
import com.sellevia.agedcareathome.ui.complain.MyComplaintActivity;
import com.sellevia.agedcareathome.ui.order.OrderDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** A complaint on a finished order, with a photo from the image picker, then the complaint list and its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ComplaintJobsTest {

    /**
     * Starts the shared back-end replacement once for every test in the class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void complainWithPhoto_thenSeeItInTheComplaintList() throws IOException {
        newElder();
        String no = order("101", "1");
        // Moves the order on at the server, so the app then shows it as settled ("已结算").
        BackendServer.advanceOrder(no, "1009");
        MainActivity main = serviceTab();
        main.selectTab(R.id.menu_me);
        waitFor(() -> main.findViewById(R.id.feedback) != null);
        tap(main.findViewById(R.id.feedback));
        // MyComplaintActivity is built from the intent the Me tab started, so it gets whatever
        // extras that tab passed.
        MyComplaintActivity complaints = open(MyComplaintActivity.class, started(main, MyComplaintActivity.class));

        RecyclerView orders = rows(complaints, 0, 1);
        tap(orders.getChildAt(0));
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(complaints, OrderDetailActivity.class));
        waitFor(() -> "已结算".equals(text(detail, R.id.status).getText().toString()));
        // A settled order offers no operation bar on its detail screen.
        assertEquals(View.GONE, detail.findViewById(R.id.operation_bar).getVisibility());

        tap(orders.getChildAt(0).findViewById(R.id.feedback));
        FeedBackActivity feedback = open(FeedBackActivity.class, started(complaints, FeedBackActivity.class));
        // Submitting with empty content shows a hint and nothing is sent.
        tap(text(feedback, R.id.submit_estimate));
        assertEquals("请填写投诉内容", hint());

        RecyclerView images = feedback.findViewById(R.id.add_image_RecyclerView);
        // Camera permission is granted up front, but storage is left to the screen's own request,
        // which must carry code 100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AlertDialog pick = (AlertDialog) dialogOf(images.getChildAt(0), d -> d instanceof AlertDialog);
        pick.getListView().performItemClick(null, 0, 0);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(100, shadowOf(feedback).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Robolectric does not answer permission requests, so the granted result is delivered to
        // the screen directly.
        feedback.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent take = started(feedback, ImageGridActivity.class);
        // A fresh FileProvider is needed before the picker builds the camera's output uri.
        TestSupport.freshFileProvider();
        // Only create() is run on the picker, which is enough for it to start the camera for a
        // result.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, take).create().get();
        Intent shot = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera output uri ends in a file name under the picker's cache dir, so a small real
        // JPEG is written there.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(picker.getCacheDir(), output.getLastPathSegment()));
        shadowOf(picker).receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(ImagePicker.RESULT_CODE_ITEMS, shadowOf(picker).getResultCode());
        // The picker's item result is passed on to the feedback screen, as the framework would do
        // when the picker closed.
        shadowOf(feedback).receiveResult(take, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The photo list grows from the single tile that was tapped to two items once the picked
        // image arrives.
        waitFor(() -> images.getAdapter().getItemCount() == 2);

        ((EditText) feedback.findViewById(R.id.edit_comment)).setText("服务人员迟到半小时");
        // Submitting with text opens a confirmation, and the screen finishes only after the
        // confirm button is pressed.
        confirmOf(text(feedback, R.id.submit_estimate));
        waitFor(feedback::isFinishing);

        ((SlidingTabLayout) complaints.findViewById(R.id.stl_list)).setCurrentTab(1);
        // Tab 1 of the complaint screen lists the complaints that were filed.
        RecyclerView list = rows(complaints, 1, 1, R.id.order_num);
        assertEquals(no, ((TextView) list.getChildAt(0).findViewById(R.id.order_num)).getText().toString());
        assertEquals("已投诉", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        // The service person shown must equal the staff userName in the order data the server
        // holds.
        assertEquals(OrderJobsTest.sent(no).getAsJsonObject("zhylServiceStaff").get("userName").getAsString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.service_person)).getText().toString());
        tap(list.getChildAt(0));
        ComplainDetailActivity shown = open(ComplainDetailActivity.class, started(complaints, ComplainDetailActivity.class));
        assertEquals("服务人员迟到半小时", text(shown, R.id.complain_content).getText().toString());
        ViewGroup photos = shown.findViewById(R.id.flowLayout);
        assertEquals(1, photos.getChildCount());

        tap(photos.getChildAt(0));
        Intent preview = started(shown, ShowImagePreview.class);
        String url = preview.getStringArrayListExtra("imageList").get(0);
        // Opening the preview's first URL proves that the uploaded photo can be fetched from the
        // server.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals("1/1", text(open(ShowImagePreview.class, preview), R.id.tv_pager_number).getText().toString());
    }
}
