/*
 * Checks jobs that go out to the device: dialling, camera and gallery capture with upload
 * compression, the photo pager, and the toast shown for a crash on a background thread. Each test
 * sets up its own screen under Robolectric and stands in for the device side. That means granting
 * permissions, registering a camera to resolve the capture intent, serving a gallery row through
 * the Gallery provider and writing JPEG files where the app expects them. Results that the
 * framework would deliver are passed back to the activities by hand.
 */
package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.tap;
import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.imagepicker.ShowImagePreview;
import com.sellevia.agedcareathome.ui.home.HomeFragment;
import com.sellevia.agedcareathome.ui.person.AboutActivity;
import com.sellevia.agedcareathome.ui.person.PersonDataActivity;
import com.sellevia.agedcareathome.ui.store.StoreDetailActivity;
import com.sellevia.agedcareathome.ui.vocation.PhotoViewActivity;
import com.sellevia.agedcareathome.util.AppConstants;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

/** Device jobs: phone calls, camera, gallery, compression and preview, the crash toast. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * Starts the shared back-end replacement once for all tests in the class.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps 拨打 in the latest confirm dialog after checking its number, and answers the intent it started. */
    private static Intent dial(Activity activity, String number) {
        // Checks that the confirm dialog shows the expected number before pressing its confirm
        // button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(number, text(confirm, R.id.tv_content));
        tap(confirm.findViewById(R.id.tv_btn_sure));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Other started intents are skipped until one with the tel scheme appears. The result is
        // null when no such intent was started.
        while (intent != null && !"tel".equals(intent.getScheme())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void phoneCalls_hotlineOpensDiallerWithoutPermission_emergencySheetCallsWithIt() {
        // The hotline is dialled while CALL_PHONE is still denied, so it must open the dialler
        // with ACTION_DIAL.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.selectTab(R.id.menu_home);
        waitFor(() -> main.findViewById(R.id.call_ke) != null);

        tap(main.findViewById(R.id.call_ke));
        Intent hotline = dial(main, "96345");
        assertEquals(Intent.ACTION_DIAL, hotline.getAction());
        assertEquals("tel:96345", hotline.getDataString());

        // With CALL_PHONE granted, the emergency sheet places the call itself with ACTION_CALL.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(main.findViewById(R.id.call_po));
        waitFor(() -> true);
        // The sheet is found by its "phone" tag in the home fragment's child fragment manager,
        // taking HomeFragment as the main screen's first fragment.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        DialogFragment sheet = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("phone");
        // The three emergency numbers sit at the sheet's even child indexes 0, 2 and 4.
        ViewGroup rows = (ViewGroup) ((ViewGroup) sheet.getView()).getChildAt(0);
        assertEquals("110（匪警）", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("120（急救）", ((TextView) rows.getChildAt(2)).getText().toString());
        assertEquals("119（火警）", ((TextView) rows.getChildAt(4)).getText().toString());
        tap(rows.getChildAt(2));
        Intent emergency = dial(main, "120");
        assertEquals(Intent.ACTION_CALL, emergency.getAction());
        assertEquals("tel:120", emergency.getDataString());
    }

    @Test
    public void leaderNumber_fromStoreDetail_callsDirectlyWhenPermitted() {
        // Uses a seeded account, and since CALL_PHONE is granted, the leader's number is called
        // directly.
        TestSupport.login("lisi", "123456");
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent open = new Intent(app(), StoreDetailActivity.class).putExtra("longitude", "121.1545")
                .putExtra("latitude", "30.0365").putExtra("code", "P001");
        StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class, open).setup().get();
        // The store's details arrive from the server after setup, so the phone button is tapped
        // only once the company name is filled.
        waitFor(() -> ((TextView) store.findViewById(R.id.company_name)).getText().length() > 0);
        tap(store.findViewById(R.id.phone_call));
        Intent call = dial(store, "13905740101");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13905740101", call.getDataString());
        // the services tab asks for its list 500 ms after it opens (a timer): its reply must not land in the next test
        RecyclerView services = store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        waitFor(() -> !((BaseQuickAdapter<?, ?>) services.getAdapter()).getData().isEmpty());
    }

    /** The system gallery's stand-in: every picture row holds {@link #path} in its _data column. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection and selection alike, and answers with a single row, so
            // any image uri resolves to the one file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Closes the given stream through try-with-resources once the blank RGB image is written as
     * JPEG.
     */
    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        try (OutputStream o = out) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", o);
        }
    }

    /** Picks the avatar through the photo dialog (0 拍照, 1 相册), as the system grants storage access. */
    private static Intent choosePhoto(PersonDataActivity person, int item) {
        // Needs a fresh FileProvider before the tap, so that the camera output uri is built
        // against it.
        TestSupport.freshFileProvider();
        tap(person.findViewById(R.id.householdImg));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passes the real item view to the click, as a user's tap would.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Delivers the storage grant under request code 100, after which the screen starts either
        // the camera or the picker for a result.
        person.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return shadowOf(person).getNextStartedActivityForResult().intent;
    }

    /** Saves the profile and answers the avatar picture the server then holds. */
    private static BufferedImage saveAndFetchAvatar(PersonDataActivity person) throws Exception {
        // The profile upload happens on save, and the screen finishes once the server has
        // answered.
        tap(person.findViewById(R.id.save));
        waitFor(person::isFinishing);
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Reads the profile back through the app's own API service with the stored token, to see
        // what the server now holds as the avatar.
        JsonObject info = JsonParser.parseString(MyApplication.apiService.findPersonalInfo(token).blockingFirst().string())
                .getAsJsonObject().getAsJsonObject("data");
        String avatar = info.get("oldPinPath").getAsString();
        // The stored avatar must be a served JPEG named by digits, an underscore and a
        // 36-character UUID.
        assertTrue(avatar, avatar.matches("http://127\\.0\\.0\\.1:8866/files/avatar/\\d+_[0-9a-f-]{36}\\.jpg"));
        try (InputStream in = new URL(avatar).openStream()) {
            return ImageIO.read(in);
        }
    }

    @Test
    public void avatar_cameraPictureThroughFileProvider_galleryPicture_uploadedCompressed() throws Exception {
        TestSupport.login("zhangsan", "123456");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        PersonDataActivity person = Robolectric.setupActivity(PersonDataActivity.class);
        waitFor(() -> ((TextView) person.findViewById(R.id.realName)).getText().toString().equals("张三"));
        Intent capture = choosePhoto(person, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must come from the app's own FileProvider authority.
        assertEquals("com.sellevia.agedcareathome.fileProvider", output.getAuthority());
        // The camera writes where the provider's "cache" path maps the uri: the app's cache dir.
        writeJpeg(new FileOutputStream(new File(app().getCacheDir(), output.getPath().replaceFirst("^/cache/", ""))), 1200, 900);
        shadowOf(person).receiveResult(capture, Activity.RESULT_OK, null);
        BufferedImage taken = saveAndFetchAvatar(person);
        // Halved until it fits the 320x470 screen: 1200x900 -> 300x225.
        assertEquals(Arrays.asList(300, 225), Arrays.asList(taken.getWidth(), taken.getHeight()));

        // A tall 600x1800 gallery picture is halved twice, to 300x900 and then 150x450, the first
        // size that fits the 320x470 screen.
        File picture = new File(app().getCacheDir(), "gallery.jpg");
        writeJpeg(new FileOutputStream(picture), 600, 1800);
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        PersonDataActivity again = Robolectric.setupActivity(PersonDataActivity.class);
        waitFor(() -> ((TextView) again.findViewById(R.id.realName)).getText().toString().equals("张三"));
        Intent pick = choosePhoto(again, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The row id 7 in the uri is ignored, because Gallery answers every query with the same
        // path.
        shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        BufferedImage picked = saveAndFetchAvatar(again);
        assertEquals(Arrays.asList(150, 450), Arrays.asList(picked.getWidth(), picked.getHeight()));
    }

    @Test
    public void preview_tappedPhotoOpensPagerAtIt_tapCloses() {
        // Three seeded images; tapping the second must open the pager at index 1.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList("http://127.0.0.1:8866/files/seed/a.png",
                "http://127.0.0.1:8866/files/seed/b.png", "http://127.0.0.1:8866/files/seed/c.png"));
        Intent open = new Intent(app(), PhotoViewActivity.class).putStringArrayListExtra("img", photos).putExtra("title", "户籍证明");
        PhotoViewActivity grid = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        ViewGroup flow = grid.findViewById(R.id.flowLayout);
        assertEquals(3, flow.getChildCount());
        tap(flow.getChildAt(1));
        Intent shown = TestSupport.started(grid, ShowImagePreview.class);
        assertEquals(photos, shown.getStringArrayListExtra("imageList"));

        ShowImagePreview preview = Robolectric.buildActivity(ShowImagePreview.class, shown).setup().get();
        // The counter is one-based, so index 1 of 3 reads "2/3".
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.tv_pager_number)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.show_preview_viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.tv_pager_number)).getText().toString());
        // Takes the pager's first attached child, whose tap listener closes the preview just as
        // the current page's would.
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void crashOnBackgroundThread_showsToast_evenAfterAnotherScreenClosed() throws Exception {
        // The crash toast must still appear after another screen has gone through its whole
        // lifecycle.
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.buildActivity(AboutActivity.class).setup().pause().stop().destroy();
        // The exception is left uncaught on a thread named "worker", so it reaches the app's
        // default handler.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("后台任务失败");
        }, "worker");
        worker.start();
        worker.join();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text starts with the thread's description and ends with the exception's type
        // and message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception Happend\nThread[worker,"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("java.lang.IllegalStateException: 后台任务失败"));
    }
}
