/*
 * Shows an image grid preloaded from the Intent's "url" extra under a title from "title". The user
 * can add images by camera or gallery through the same two-step permission flow, or remove them in
 * preview. Upload sends each image in turn and then returns the images and the upload strings to
 * the caller; delete clears both and returns at once. Both exits go through returnResult, which
 * sets RESULT_OK with extras "data" and "list" and finishes. initViews must run before initData()
 * and that before bindListeners, since each uses fields set by the one before.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.imagepicker.ImageGridAdapter;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UploadPhotoActivity extends BaseActivity {

    /**
     * Holds the source dialog choice (0 camera, 1 gallery) until the storage permission answer
     * arrives; at -1 no picker opens.
     */
    private int pickSourceChoice = -1;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TextView uploadButton;
    private TextView deleteButton;

    private ImageGridAdapter imageAdapter;
    /**
     * The empty list is replaced in initData(Bundle) by the Intent's "url" extra, so the field is
     * null when that extra is absent.
     */
    private List<ImageItem> imageList = new ArrayList<>();

    private String title = "";

    private static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Filled in upload order with the data string of each successful upload and returned as
     * "list".
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();

    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the images and title the caller passed in; the title is shown and the images fill
        // the grid in initData().
        if (getIntent() != null) {
            imageList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("url");
            title = getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void initData() {
        titleView.setText(title);
        imageAdapter = new ImageGridAdapter(context, imageList, 9);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        uploadButton = findViewById(R.id.upload_handle);
        deleteButton = findViewById(R.id.delete_handle);
        titleView = findViewById(R.id.upload_title);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_upload_photo);
    }



    @Override
    protected void bindListeners() {

        // Position -1 is the add tile and opens the source dialog; any other position opens
        // preview with the whole list under request code 201.
        imageAdapter.setOnItemClickListener((view, position) -> {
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
        // Delete empties both lists before returning, so the caller gets an empty "data" and an
        // empty "list".
        deleteButton.setOnClickListener(view -> {
            imageList.clear();
            uploadedUrls.clear();
            returnResult();
        });
        // With no images, the current lists are returned without any upload; otherwise
        // uploadedUrls is cleared and the chain starts at index 0.
        uploadButton.setOnClickListener(view -> {
            if (imageList.size() == 0) {
                returnResult();
            } else {

                LoadingDialog loadingDialog = LoadingDialog.make(context);
                loadingDialog.setMessage("正在上传图片..");
                loadingDialog.show();

                uploadedUrls.clear();
                uploadPhoto(0);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * "data" carries the current image list and "list" the upload strings; after a full upload run
     * both have the same length and order.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("data", (Serializable) imageList);
        intent.putStringArrayListExtra("list", uploadedUrls);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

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
     * Without CAMERA it asks for that under code 101; once granted, the 101 branch calls this
     * again and it moves on to storage under code 100.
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

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 100);
    }

    /**
     * Result 1004 for request 200 appends picked images; result 1005 for request 201 replaces the
     * list with what is left after preview deletions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1004) {
            if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    imageList.addAll(images);
                    imageAdapter.setImages(imageList);
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == 201) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    imageList.clear();
                    imageList.addAll(images);
                    imageAdapter.setImages(imageList);
                }
            }
        }
    }

    private void openGallery() {

        Intent intent = new Intent(context, ImageGridActivity.class);
        startActivityForResult(intent, 200);
    }

    /**
     * Camera and gallery both use ImageGridActivity with request 200; only the camera path adds
     * "TAKE" set to true.
     */
    private void launchCamera() {
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, 200);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored; for code 100 both read and write must be granted
        // before pickSourceChoice opens a picker.
        if (grantResults.length == 0) {
            return;
        }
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
            // A granted camera permission goes back into requestCameraPermission to continue with
            // the storage step.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                //用户同意权限,执行我们的操作
                requestCameraPermission();
            }
        }
    }

    /**
     * Uploads the image at index and starts index + 1 from onNext, so uploads run one at a time.
     * The "type" field here is "stpg", and the last success returns the result instead of
     * submitting. Any failure stops the chain and keeps the activity open.
     */
    private void uploadPhoto(final int index) {

        String path = imageList.get(index).path;
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The request sends the file that ImageCompressUtils returns, given the screen width and
        // height, with a random UUID .jpg name.
        File file = new File(ImageCompressUtils.compressImage(path, 30, screenWidth, screenHeight));
        RequestBody photo = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        UUID uuid = UUID.randomUUID();
        builder.addFormDataPart("type", "stpg");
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
                            // The body is parsed first as a raw ResponseBean for the status and
                            // message, then with a TypeToken so that getData comes back as a
                            // String.
                            ResponseBean responseBean = new Gson().fromJson(string, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                String data;
                                Gson gson = new Gson();
                                ResponseBean<String> resp = gson.fromJson(string, new TypeToken<ResponseBean<String>>() {
                                }.getType());
                                data = resp.getData();

                                uploadedUrls.add(data);
                                if (index + 1 < imageList.size()) {
                                    uploadPhoto(index + 1);
                                } else {
                                    LoadingDialog.cancel();
                                    returnResult();
                                }
                            } else {
                                LoadingDialog.cancel();

                                showToast("上传图片失败," + responseBean.getMsg());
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
}
