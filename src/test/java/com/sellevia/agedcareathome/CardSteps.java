package com.sellevia.agedcareathome;

import static com.sellevia.agedcareathome.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.server.BackendServer;
import com.sellevia.agedcareathome.ui.handle.HandleFragment;
import com.sellevia.agedcareathome.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Steps shared by the card tests: a fresh elder, the hub, pickers, photos, and direct calls to the back-end replacement. */
final class CardSteps {
    private static int counter;

    private CardSteps() {
    }

    /** Registers a fresh elder born on the given day (yyyyMMdd) and logs in as it through LoginActivity. */
    static String newElder(String birth) {
        String n = String.format("%08d", (System.nanoTime() / 1000 + ++counter) % 100000000);
        String account = "card" + n, phone = "139" + n;
        call("zhyl-old/code/registeredSendSms", "phone", phone);
        call("zhyl-old/old/registeredOld", "{\"oldName\":\"测试" + n.substring(4) + "\",\"idCard\":\"330281" + birth + "0017\","
                + "\"loginAccount\":\"" + account + "\",\"oldHandset\":\"" + phone + "\",\"password\":\"123456\",\"verCode\":\"123456\","
                + "\"city\":\"余姚市\",\"hjstreet\":\"阳明街道\",\"hjcommunity\":\"舜水社区\",\"road\":\"舜水南路1号\"}");
        TestSupport.login(account, "123456");
        return account;
    }

    /** A POST to the back-end replacement with the logged-in token: a JSON body, or form pairs; the reply's text. */
    static String call(String path, String... body) {
        RequestBody rb;
        if (body.length == 1) {
            rb = RequestBody.create(MediaType.parse("application/json"), body[0]);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i + 1 < body.length; i += 2) form.add(body[i], body[i + 1]);
            rb = form.build();
        }
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Request.Builder request = new Request.Builder().url(BackendServer.BASE + path).post(rb);
        if (token != null && !token.isEmpty()) request.header("TOKEN", token);
        try (Response r = new OkHttpClient().newCall(request.build()).execute()) {
            String text = r.body().string();
            assertTrue(text, text.contains("\"status\":true"));
            return text;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Files an application straight with the back end (kind gljt, stpg, zfgmfw, ylfwbt; add = its add path); its formCode. */
    static String apply(String kind, String add, String json) {
        return call("zhyl-old/oldCard/" + kind + "/" + add, json).replaceAll(".*\"data\":\"([^\"]+)\".*", "$1");
    }

    /** A card in use for the logged-in elder: the application is filed and approved. */
    static String approved(String kind, String add, String json) {
        String code = apply(kind, add, json);
        BackendServer.decideCard(code, true, null);
        return code;
    }

    /** MainActivity on the Handle tab, once its grid shows the five cards. */
    static HandleFragment openHub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(R.id.menu_handle);
        HandleFragment[] hub = new HandleFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HandleFragment && f.getView() != null) hub[0] = (HandleFragment) f;
            }
            return hub[0] != null && grid(hub[0]).getChildCount() == 5;
        });
        return hub[0];
    }

    static RecyclerView grid(HandleFragment hub) {
        return hub.getView().findViewById(R.id.recyclerView);
    }

    /** Waits until the activity has started the screen (after a server answer); that intent. */
    static Intent awaitStarted(Activity a, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = TestSupport.started(a, screen)) != null);
        return found[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Chooses the option at index in the open option picker and confirms it. */
    static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView wheel = find(picker.getWindow().getDecorView(), WheelView.class);
        wheel.setValue(index);
        Button submit = null;
        for (View v : all(picker.getWindow().getDecorView())) if (v instanceof Button) submit = (Button) v;
        submit.performClick();
    }

    /** Taps the item at index of the open list dialog (拍照 0, 相册 1). */
    static void chooseItem(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, index, index);
    }

    /** Grants the camera and storage permissions, as a user does when asked. */
    static void allowAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the screen's last permission request as granted, the way the framework delivers it. */
    static void grant(Activity a) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        int[] granted = new int[request.requestedPermissions.length];
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Taps the photo view, chooses the camera, and answers the camera with a small real JPEG where it asked. */
    static void takePhoto(Activity a, View photo) {
        shadowOf(a).receiveResult(shoot(a, photo), Activity.RESULT_OK, null);
    }

    /** As takePhoto, up to the camera having written the JPEG; the camera intent, not yet answered. */
    static Intent shoot(Activity a, View photo) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        allowAll();
        TestSupport.freshFileProvider();
        TestSupport.tap(photo);
        chooseItem(0);
        grant(a);
        Intent shot = null;
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) shot = next;
        }
        // the FileProvider uri names its root (cache-path "cache", files-path "files") and the path under it
        List<String> segments = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        File root = segments.get(0).equals("cache") ? a.getCacheDir() : a.getFilesDir();
        jpeg(new File(root, String.join("/", segments.subList(1, segments.size()))));
        return shot;
    }

    /** A small real JPEG file, as the image picker hands it. */
    static String jpeg(File file) {
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
            return file.getPath();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the add tile of a photo grid, chooses the album, and answers the image picker stand-in with one image. */
    static void pickPhoto(Activity a, RecyclerView tiles) {
        waitFor(() -> tiles.getChildCount() > 0);
        allowAll();
        TestSupport.tap(tiles.getChildAt(tiles.getChildCount() - 1));
        chooseItem(1);
        grant(a);
        ImageItem item = new ImageItem();
        item.path = jpeg(new File(a.getCacheDir(), "pick" + (++counter) + ".jpg"));
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(a).receiveResult(awaitStarted(a, com.lzy.imagepicker.ui.ImageGridActivity.class), ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
    }

    static <T extends View> T find(View root, Class<T> type) {
        for (View v : all(root)) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    static ArrayList<View> all(View root) {
        ArrayList<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int j = 0; j < g.getChildCount(); j++) views.add(g.getChildAt(j));
            }
        }
        return views;
    }
}
