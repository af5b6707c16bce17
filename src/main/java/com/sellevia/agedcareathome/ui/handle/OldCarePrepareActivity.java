/*
 * Collects a category choice and a set of images, then uploads the images one by one and submits
 * the category, the Intent's "code" and the returned upload strings to the API. Tapping the add
 * tile leads through showPickSourceDialog and the permission callbacks to an image picker, and
 * onActivityResult merges the picked images into selectedImages. Confirming a submit runs
 * uploadAllImages, then the uploadImage chain, and finally submitAssessment, which finishes with
 * RESULT_OK on success. The handlers share category, selectedImages, uploadedUrls and
 * pickSourceChoice. initViews must run before initData() and that before bindListeners, since each
 * uses fields the one before it sets.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.imagepicker.ImageGridAdapter;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DensityUtil;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class OldCarePrepareActivity extends BaseActivity {

    /**
     * Holds the entry chosen in the source dialog (0 camera, 1 gallery) across the asynchronous
     * permission request; while it is still -1, a storage grant opens no picker.
     */
    private int pickSourceChoice = -1;

    private RecyclerView recyclerView;
    private CardView buttonOne;
    private CardView buttonTwo;
    private CardView buttonThree;
    /**
     * Set to "30", "20" or "10" by the three cards; it stays null until a card is tapped, and
     * submit refuses to go on while it is null.
     */
    private String category;
    private TextView submitButton;

    private ImageGridAdapter imageAdapter;
    /**
     * The same list instance is handed to the adapter; onActivityResult changes it in place and
     * then passes it back through setImages.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    private String code;

    /**
     * Filled in upload order by uploadImage with the data string of each successful upload, so
     * entry i belongs to selectedImages entry i; cleared at the start of each upload run.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();

    private static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The field initializer captures the activity itself, used as the Context for intents, dialogs
     * and dp conversion.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when the launching Intent has no "code" extra; it is passed to addYlfwbtType
        // unchanged.
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {

        // All three cards start in the unselected look, 12dp margin and no elevation; a selected
        // card gets 4dp and elevation 20.
        setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonOne);
        setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonTwo);
        setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonThree);
        buttonOne.setCardElevation(0);
        buttonTwo.setCardElevation(0);
        buttonThree.setCardElevation(0);


        // The grid shows selectedImages in three columns; changes to the list reach it when
        // setImages is called.
        imageAdapter = new ImageGridAdapter(context, selectedImages, 9);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        submitButton = findViewById(R.id.submit);

        buttonOne = findViewById(R.id.button_one);
        buttonTwo = findViewById(R.id.button_two);
        buttonThree = findViewById(R.id.button_three);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_oldcare_prepare);
    }



    @Override
    protected void bindListeners() {

        // Position -1 stands for the add tile and opens the source dialog; any other position
        // opens the preview screen with the whole list under request code 201. The keyboard is
        // hidden first so it does not cover the dialog or the next screen.
        imageAdapter.setOnItemClickListener((view, position) -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (position == -1) {
                showPickSourceDialog();
            } else {
                Intent intent = new Intent(context, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getImages());
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivityForResult(intent, 201);
            }
        });

        submitButton.setOnClickListener(view -> {
            // Taps for which ClickUtils.isFastClick returns true are ignored, so a quick double
            // tap does not open two confirm dialogs.
            if (!ClickUtils.isFastClick()){
                if (category == null) {
                    showToast("请选择补贴类型");
                } else {
                    OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(OldCarePrepareActivity.this);
                    builder.setTitle("提交评估");
                    builder.setMessage("您是否确认提交评估材料?");
                    // Confirm starts the upload chain; uploadAllImages itself stops on an empty
                    // list, so nothing is submitted without at least one image.
                    builder.setConfirmButton("确认", (dialog, which) -> {
                        uploadAllImages();
                        dialog.dismiss();
                    });
                    builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                }
            }
        });
        // Each card handler sets its category and redraws all three cards, so only one looks
        // raised; tapping buttonTwo, for example, gives margins 12/4/12 dp and elevations 0/20/0.
        buttonOne.setOnClickListener(view -> {
            category = "30";
            setCardMargin(DensityUtil.dp2px(context, 4.0F), buttonOne);
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonTwo);
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonThree);
            buttonOne.setCardElevation(20);
            buttonTwo.setCardElevation(0);
            buttonThree.setCardElevation(0);
        });
        buttonTwo.setOnClickListener(view -> {
            category = "20";
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonOne);
            setCardMargin(DensityUtil.dp2px(context, 4.0F), buttonTwo);
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonThree);
            buttonOne.setCardElevation(0);
            buttonTwo.setCardElevation(20);
            buttonThree.setCardElevation(0);
        });
        buttonThree.setOnClickListener(view -> {
            category = "10";
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonOne);
            setCardMargin(DensityUtil.dp2px(context, 12.0F), buttonTwo);
            setCardMargin(DensityUtil.dp2px(context, 4.0F), buttonThree);
            buttonOne.setCardElevation(0);
            buttonTwo.setCardElevation(0);
            buttonThree.setCardElevation(20);
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * The choice is stored before any permission request, because the answer arrives later in
     * onRequestPermissionsResult, which reads pickSourceChoice to pick camera or gallery.
     */
    private void showPickSourceDialog() {
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, which) -> {

            pickSourceChoice = which;
            if (which == 0) {

                requestCameraPermission();

            } else if (which == 1) {

                requestStoragePermission();
            }
        });
        builder.show();
    }

    /**
     * Needs each card's parent to be a LinearLayout, or the cast throws ClassCastException; the
     * same value goes on all four sides, and setLayoutParams applies the change.
     */
    private void setCardMargin(int dpToPx, CardView cardView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        layoutParams.setMargins(dpToPx, dpToPx, dpToPx, dpToPx);
        cardView.setLayoutParams(layoutParams);
    }

    /**
     * Asks for both storage permissions under request code 100 every time; the outcome is handled
     * in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 100);
    }

    /**
     * A two-step check: without CAMERA it asks for that under code 101, and when that is granted
     * the 101 branch calls this again, which then asks for storage under 100, whose grant opens
     * the camera picker.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CAMERA}, 101);
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 for request 200 comes from the picker and appends the picked images; result
        // 1005 for request 201 comes from preview and replaces the list. Deleting one of three
        // images in preview, for example, leaves a list of two.
        if (resultCode == 1004) {
            if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    selectedImages.addAll(images);
                    imageAdapter.setImages(selectedImages);
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 201) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selectedImages.clear();
                    selectedImages.addAll(images);
                    imageAdapter.setImages(selectedImages);
                }
            }
        }
    }

    /**
     * Camera and gallery both start ImageGridActivity with request 200; the camera path only adds
     * the extra "TAKE" set to true.
     */
    private void openGallery() {

        Intent intent = new Intent(context, ImageGridActivity.class);
        startActivityForResult(intent, 200);
    }

    private void launchCamera() {
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, 200);
    }



    /**
     * Runs only after every image has uploaded. The uploads are joined into one field, so
     * ["a","b"] becomes "a,b". On status true it sets result -1 (RESULT_OK) and finishes;
     * otherwise it shows a toast and stays open.
     */
    private void submitAssessment() {

        LoadingDialog loadingDialog = LoadingDialog.make(context);
        loadingDialog.setMessage("正在提交类型..");
        loadingDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.TOKEN);

        String photos = "";
        if (uploadedUrls.size() > 0) {
            photos = joinWithComma(uploadedUrls);
        }
        MyApplication.apiService.addYlfwbtType(token, code, category, photos) //提交评估
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        LoadingDialog.cancel();
                        try {
                            String string = s.string();
                            // Only the status and message are read here; a failed body read or
                            // malformed JSON lands in the catch and shows a toast instead of
                            // closing.
                            ResponseBean responseBean = new Gson().fromJson(string, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                setResult(-1);
                                finish();
                            } else {
                                showToast("选择类型失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("选择类型失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or server error closes the loading dialog and shows the
                        // message; the activity stays open so the user can submit again.
                        LoadingDialog.cancel();
                        Logger2.debug("==onError==" + e.getMessage());
                        showMessage("选择类型失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        // For code 100, read is checked before write, in the order of STORAGE_PERMISSIONS; only
        // when both are granted does pickSourceChoice choose the picker.
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读取权限，无法使用该功能，请开启权限");
            } else {
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showToast("未授予写入权限，无法使用该功能，请开启权限");
                } else {
                    //用户同意权限,执行我们的操作
                    switch (pickSourceChoice) {
                        case 0:
                            launchCamera();
                            break;
                        case 1:
                            openGallery();
                            break;
                    }
                }
            }
        } else if (requestCode == 101) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                //用户同意权限,执行我们的操作
                requestCameraPermission();
            }
        }
    }

    /**
     * The loading dialog stays up until the last upload ends or any step fails. Clearing
     * uploadedUrls means a retry after a failure starts again from index 0 and uploads every image
     * again.
     */
    private void uploadAllImages() {
        if (selectedImages.size() > 0) {

            LoadingDialog loadingDialog = LoadingDialog.make(context);
            loadingDialog.setMessage("正在上传图片。。");
            loadingDialog.show();

            uploadedUrls.clear();
            uploadImage(0);
        } else {
            showToast("请上传评估材料！");
        }
    }

    /**
     * Uploads the image at index, and its onNext starts index + 1, so uploads run strictly one
     * after another. With three images it runs 0, 1, 2, then calls submitAssessment; a failure at
     * any step stops the chain and the later images are not sent.
     */
    private void uploadImage(final int index) {

        String path = selectedImages.get(index).path;
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The request sends the file path that ImageCompressUtils returns, which is given the
        // screen width and height, rather than the picked file itself.
        File file = new File(ImageCompressUtils.compressImage(path, 30, screenWidth, screenHeight));
        RequestBody photo = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Each part gets a random UUID file name with a .jpg ending, and the "type" field is
        // "ylfwbt".
        UUID uuid = UUID.randomUUID();
        builder.addFormDataPart("type", "ylfwbt");
        builder.addFormDataPart("file", uuid.toString() + ".jpg", photo);
        MultipartBody multipartBody = builder.build();
        List<MultipartBody.Part> parts = multipartBody.parts();

        MyApplication.apiService.uploadFiles(token, parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        try {
                            String string = s.string();
                            // The body is parsed twice: once as a raw ResponseBean for the status
                            // and message, and once with a TypeToken so that getData comes back as
                            // a String.
                            ResponseBean responseBean = new Gson().fromJson(string, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                String data;
                                Gson gson = new Gson();
                                ResponseBean<String> resp = gson.fromJson(string, new TypeToken<ResponseBean<String>>() {
                                }.getType());
                                data = resp.getData();

                                uploadedUrls.add(data);
                                if (index + 1 < selectedImages.size()) {
                                    uploadImage(index + 1);
                                } else {
                                    LoadingDialog.cancel();
                                    showToast("上传成功");
                                    submitAssessment(); //提交评估
                                }
                            } else {

                                LoadingDialog.cancel();
                                showToast("上传图片失败," + responseBean.getMsg());
                            }
                        } catch (Exception e) {

                            LoadingDialog.cancel();
                            e.printStackTrace();
                            showToast("上传图片失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("===onError====" + e.getMessage());
                        LoadingDialog.cancel();
                        showToast("上传图片失败：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Appends a comma after every item and then cuts off the last one, so ["a","b","c"] gives
     * "a,b,c"; an empty list gives "".
     */
    private String joinWithComma(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s).append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }
}
