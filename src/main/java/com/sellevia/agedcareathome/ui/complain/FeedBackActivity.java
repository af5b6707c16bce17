/*
 * Collects a complaint for one order: the order number from the launching intent, the typed text,
 * and any images picked into a three-column grid. On submit, the text must be non-empty and the
 * user must confirm; then each selected image is compressed and uploaded one at a time, and the
 * returned URLs go into uploadedUrls. Only after the last upload succeeds is the complaint posted,
 * with those URLs joined by commas. Images reach selectedImages through a camera/album choice,
 * which first passes a chain of permission requests that pickChoice later routes; picker and
 * preview results then update the shared list and the adapter. A successful post sets RESULT_OK
 * and finishes.
 */
package com.sellevia.agedcareathome.ui.complain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * 投诉
 */
public class FeedBackActivity extends BaseActivity {
    /**
     * onRequestPermissionsResult reads grantResults[0] as the read result and grantResults[1] as
     * the write result, so the order of this array matters.
     */
    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private RecyclerView recyclerView;
    private ImageGridAdapter imageAdapter;
    /**
     * One list shared by the adapter, by onActivityResult (which appends to it or replaces it) and
     * by uploadImage (which indexes into it).
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Filled by uploadImage in the order images were selected; emptied at the start of every
     * upload run, so a retry does not carry over URLs from a run that failed partway.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    private Context context = this;
    private TextView submitButton;
    private EditText commentEdit;
    /**
     * Stays -1 until the user picks; 0 means camera and 1 means album. It is kept because the
     * permission callback arrives later and must know which picker to open.
     */
    private int pickChoice = -1;
    /**
     * content is captured at submit time and read later by submitFeedback; orderNo comes from the
     * "no" extra and is sent unchanged.
     */
    private String orderNo, content = "";//订单号

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Null if the extra is missing; that value is passed as-is to addComplain.
        orderNo = intent.getStringExtra("no");
    }

    @Override
    protected void initData() {
        // The adapter is built on selectedImages itself, so list changes made elsewhere show once
        // setImages is called; recyclerView must already have been found by initViews.
        imageAdapter = new ImageGridAdapter(this, selectedImages, 9);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.add_image_RecyclerView);
        submitButton = findViewById(R.id.submit_estimate);
        commentEdit = findViewById(R.id.edit_comment);
    }


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_feed_back);
    }

    @Override
    protected void bindListeners() {
        // Needs imageAdapter from initData and submitButton from initViews to exist already.
        imageAdapter.setOnItemClickListener((view, position) -> onImageItemClick(view, position));

        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onSubmitClick(View v) {
        // Ignores repeated taps so one complaint does not start two upload chains.
        if (ClickUtils.isFastClick()) {
            return;
        }
        content = commentEdit.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input is rejected here too.
        if (StringUtils.isEmpty(content)) {
            showTip("请填写投诉内容");
            return;
        }
        OrderDialog.OrderDialogBuilder rpDialog = new OrderDialog.OrderDialogBuilder(this);
        rpDialog.setTitle("提交投诉");
        rpDialog.setMessage("您是否确认提交此投诉?");
        // Confirm starts the upload chain; cancel only closes the dialog and leaves the form as it
        // is.
        rpDialog.setConfirmButton("确认", (dialog, button) -> onConfirmSubmit(dialog, button));
        rpDialog.setCancelButton("取消", (dialog, button) -> dialog.dismiss());
        rpDialog.create().show();
    }

    private void onConfirmSubmit(DialogInterface dialog, int button) {
        // The upload runs asynchronously, so dismissing afterwards does not wait for it.
        uploadImagesThenSubmit();
        dialog.dismiss();
    }

    private void onImageItemClick(View view, int position) {
        //点击"添加"时的动作
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Closes the keyboard opened by the comment box before a dialog or preview screen opens.
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The adapter reports -1 for the add cell; any other value is an index into the current
        // images.
        if (position == -1) {
            showPickDialog();
        } else {
            // 点击图片，预览
            Intent intent2 = new Intent(context, ImagePreviewDelActivity.class);
            // The preview gets the full current list and returns the edited list under the same
            // key, which onActivityResult handles under request 201.
            intent2.putExtra("extra_image_items",
                    (ArrayList<ImageItem>) imageAdapter.getImages());
            intent2.putExtra("selected_image_position", position);
            intent2.putExtra("extra_from_items", true);
            startActivityForResult(intent2, 201);
        }
    }

    private void showPickDialog() {
        String[] items = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, i) -> onPickChoice(dialog, i));
        builder.show();
    }

    private void onPickChoice(DialogInterface dialog, int i) {
        // The picker opens only after an asynchronous permission result, so the choice is stored
        // for that callback.
        pickChoice = i;
        if (i == 0) {
            requestCameraPermission();
        } else if (i == 1) {
            requestStoragePermission();
        }
    }

    //获得读取权限
    private void requestStoragePermission() {
        // Requests without checking first; if both are already granted, the callback still arrives
        // with grants and opens the picker.
        ActivityCompat.requestPermissions(this, storagePermissions, 100);
    }

    //获得相机权限
    private void requestCameraPermission() {
        // Camera flow is two steps: request CAMERA (101) if missing, and when granted, re-enter
        // here to request storage (100), whose callback opens the camera because pickChoice is 0.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {//没有权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            // 获取存放照片的文件夹的读取权限
            ActivityCompat.requestPermissions(this, storagePermissions, 100);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1004 on request 200 appends the picked items to the existing selection; result
        // 1005 on request 201 replaces the selection with the list returned by the preview.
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
                    // Cleared first because the preview returns the complete list, deletions
                    // included; appending would duplicate the kept images.
                    selectedImages.clear();
                    selectedImages.addAll(images);
                    imageAdapter.setImages(selectedImages);
                }
            }
        }
    }

    private void openGallery() {
        Intent intent = new Intent(context, ImageGridActivity.class);
        startActivityForResult(intent, 200);
    }

    private void openCamera() {
        // Same activity and request code as openGallery, differing only by the "TAKE" extra, so
        // both results arrive in the same onActivityResult branch.
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays can be empty when the request is interrupted; nothing is opened then.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读取权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予写入权限，无法使用该功能，请开启权限");
            } else if (pickChoice == 0) {
                openCamera();
            } else if (pickChoice == 1) {
                openGallery();
            }
        } else if (requestCode == 101) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                // Calling this again finds CAMERA granted and moves on to the storage request.
                requestCameraPermission();
            }
        }
    }

    private void uploadImagesThenSubmit() {
        // With no images, the upload step is skipped and the complaint is posted directly.
        if (selectedImages.size() > 0) {
            LoadingDialog loadingDialog = LoadingDialog.make(context);
            loadingDialog.setMessage("正在上传图片。。");
            loadingDialog.show();
            // uploadImage(0) starts the chain at the first image; each success advances by one.
            uploadedUrls.clear();
            uploadImage(0);
        } else {
            submitFeedback();
        }
    }

    //提交反馈
    private void submitFeedback() {
        LoadingDialog loadingDialog = LoadingDialog.make(context);
        loadingDialog.setMessage("正在提交反馈..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        // An empty string is sent as the image paths when nothing was uploaded.
        String paths = "";
        if (uploadedUrls.size() > 0) {
            paths = joinPaths(uploadedUrls);
        }
        //提交投诉信息
        MyApplication.apiService.addComplain(token, orderNo, content, paths)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // LoadingDialog.cancel() is called first on both the success and the error path.
                        LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean bean = gson.fromJson(result, ResponseBean.class);
                            // RESULT_OK tells the caller the complaint was accepted; on a false
                            // status the screen stays open, so the user can retry.
                            if (bean.isStatus()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                showToast("提交反馈失败," + bean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交反馈失败," + e.getMessage());
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            showToast("提交反馈失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.debug("==onError==" + e.getMessage());
                        showToast("提交反馈失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 逐张压缩并上传图片，全部上传完成后提交反馈
    private void uploadImage(final int index) {
        // Index is always in range: the chain starts at 0 only when the list is non-empty, and it
        // advances only while index + 1 < size.
        String filePath = selectedImages.get(index).path;
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The upload uses the compressed output file, scaled against the screen's pixel size, not
        // the original at filePath.
        String outputPath = ImageCompressUtils.compress(filePath, 30,
                dm.widthPixels, dm.heightPixels);
        File f1 = new File(outputPath);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), f1);
        // Each upload gets a fresh random .jpg name, whatever the local file was called.
        UUID uuid = UUID.randomUUID();
        builder.addFormDataPart("type", "complain");
        builder.addFormDataPart("file", uuid.toString() + ".jpg", fileBody);
        // Only the built parts are passed; the form type and file go as two separate parts.
        List<MultipartBody.Part> parts = builder.build().parts();
        MyApplication.apiService.uploadFiles(token, parts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean bean = gson.fromJson(result, ResponseBean.class);
                            if (bean.isStatus()) {
                                // Parsed again with a typed token so getData() yields the String
                                // URL; the first parse only checks status.
                                Type type = new TypeToken<ResponseBean<String>>() {
                                }.getType();
                                ResponseBean<String> baseMode = new Gson().fromJson(result, type);
                                uploadedUrls.add(baseMode.getData());
                                // Recursion drives the sequence: three images mean calls for 0, 1
                                // and 2, and only the call for 2 reaches submitFeedback. A failure
                                // at any step stops the chain, and nothing is posted.
                                if (index + 1 < selectedImages.size()) {
                                    uploadImage(index + 1);
                                } else {
                                    // This dialog is closed before submitFeedback opens its own.
                                    LoadingDialog.cancel();
                                    showToast("上传成功");
                                    submitFeedback();
                                }
                            } else {
                                LoadingDialog.cancel();
                                showToast("上传图片失败," + bean.getMsg());
                            }
                        } catch (Exception e) {
                            LoadingDialog.cancel();
                            e.printStackTrace();
                            showToast("上传图片失败");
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
     * Comma-joins and strips the trailing comma: ["a","b"] builds "a,b," and returns "a,b"; an
     * empty list returns "".
     */
    private String joinPaths(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        for (String string : paths) {
            sb.append(string).append(",");
        }
        String result = "";
        if (sb.length() > 0) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }
}
