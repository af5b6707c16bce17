/*
 * Shows an application form for an elder's bank payout, prefilled from the server, and submits it
 * as JSON together with a proof image. After a 500 ms delay, initData asks findNearbyGljt for a
 * saved application; if that returns no data, loadIdentityInfo fills only the identity fields from
 * findPersonalInfo. Picking an image goes through a chain: the source dialog, then permission
 * requests, then the camera or the gallery, then onActivityResult. On submit, a newly picked image
 * is uploaded through uploadCardFiles first, and the returned path feeds submitForm. Separately, a
 * handler starts a background thread that parses city.json into cityList and districtNames.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.OldAgeBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.data.model.OldInfoModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.FileUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The Activity's lifecycle hooks initViews, initData and bindListeners fill the view fields that
 * every other method reads, so those methods rely on the views having been found first.
 */
public class OldAgeApplyActivity extends BaseActivity {
    private TextView realNameView;
    private EditText otherNameView;
    private TextView idCardView;
    private EditText phoneView;
    private EditText otherPhoneView;
    private TextView sexView;
    private TextView zoneView;
    private EditText bankOwnerView;
    private EditText registerAddressView;
    private EditText liveAddressView;

    private TextView cardTypeView;
    private EditText cardAccountView;
    private TextView relationView;
    private TextView submitView;
    /**
     * Remembers the last position picked in the bank list, so showOptionPicker reopens the picker
     * on that row.
     */
    private int cardTypeIndex;
    /**
     * Remembers the last position picked in the relation list, used the same way as cardTypeIndex.
     */
    private int relationIndex;
    private DisplayImageOptions displayOptions;
    /**
     * The file the camera app writes into. openCamera sets it and onActivityResult reads it, and
     * it is saved in the instance state because the Activity may be recreated while the camera app
     * is in front.
     */
    private File photoFile;
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    public static final int GALLERY_REQUEST = 0;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    public static final int IMAGE_REQUEST = 1;
    /**
     * Request code for LoginActivity; a RESULT_OK reply makes onActivityResult reload the form.
     */
    private static final int LOGIN_REQUEST = 250;
    /**
     * Becomes true once an image has been picked or taken; submitApply then uploads it before
     * submitting. Nothing here sets it back to false, so each later submit uploads the image
     * again.
     */
    private boolean hasLocalImage;
    /**
     * Local file path of the picked or captured image, handed to uploadImage.
     */
    private String localImagePath;
    private ImageView financialImage;
    /**
     * The index chosen in the image source dialog: -1 before any choice, 0 for the camera and 1
     * for the gallery. It is read again in onRequestPermissionsResult to decide what to open once
     * permission is granted.
     */
    private int pickerChoice = -1;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] as the read permission
     * and grantResults[1] as the write permission.
     */
    private static final String[] storagePermissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"

    };
    /**
     * Street and community are always set as a pair, and only when both are non-blank, by
     * loadIdentityInfo or fillForm. submitForm sends them as they stand.
     */
    private String street;
    private String community;
    /**
     * The rules added in initData keep references to the view fields, so initViews must have run
     * before initData adds them.
     */
    private FormValidator formValidator = new FormValidator(this);
    /**
     * The position of each name in this list is what cardTypeIndex stores.
     */
    private ArrayList<String> bankNames = new ArrayList<>(Arrays.asList("余姚市农村商业银行", "中国工商银行",
            "中国农业银行", "中国银行", "中国建设银行", "中国邮政储蓄银行"));
    /**
     * Choosing the first entry clears the relation text instead of showing it (see
     * onOptionSelected).
     */
    private ArrayList<String> relationNames = new ArrayList<>(Arrays.asList("无", "父母", "配偶", "子女", "朋友", "兄弟", "姐妹", "其他亲属"));
    private static ArrayList<String> ageList = new ArrayList<>(Arrays.asList("80-89周岁", "90-99周岁", "100周岁及以上"));
    /**
     * Filled on cityLoadThread by loadCityData.
     */
    private ArrayList<TextBean> cityList = new ArrayList<>();
    /**
     * A list of district names for each city: entry i holds the names of the children of cityList
     * entry i.
     */
    private ArrayList<ArrayList<String>> districtNames = new ArrayList<>();
    /**
     * Only one loader thread is started, because message 0 creates a thread only while this field
     * is null.
     */
    private Thread cityLoadThread;
    private CityDataHandler cityHandler;
    /**
     * The server-side path of the proof image, taken from fillForm or from the upload response.
     * submitApply needs either this or localImagePath to be non-blank.
     */
    private String registerProofPath;

    /**
     * Message codes: 0 starts the city loader thread, 1 means the data loaded and 2 means parsing
     * failed; the last two are only logged.
     */
    private class CityDataHandler extends ActivityHandler {

        public CityDataHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int what) {
            switch (msg.what) {
                case 0:
                    if (cityLoadThread == null) {
                        cityLoadThread = new Thread(() -> loadCityData());
                        cityLoadThread.start();
                    }
                    break;
                case 1:
                    //地址数据成功
                    Logger2.logInfo("地址数据获取成功");

                    break;
                case 2:
                    Logger2.logInfo("地址数据获取失败");
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        cityHandler = new CityDataHandler(this);
        // Message 0 starts loadCityData on its own thread, so reading and parsing the asset file
        // stays off the main thread.
        cityHandler.sendEmptyMessage(0);
        // The six rules are checked one at a time by view id in submitApply, which fixes the order
        // in which missing fields are reported.
        formValidator.addRule(new FormValidator.FieldRule(phoneView, RegexUtils.nonBlankPattern(1), "请输入电话号码"));
        formValidator.addRule(new FormValidator.FieldRule(liveAddressView, RegexUtils.nonBlankPattern(1), "请输入现居住地址"));
        formValidator.addRule(new FormValidator.FieldRule(registerAddressView, RegexUtils.nonBlankPattern(1), "请输入户籍地址"));
        formValidator.addRule(new FormValidator.FieldRule(cardTypeView, RegexUtils.nonBlankPattern(1), "请选择开户银行"));
        formValidator.addRule(new FormValidator.FieldRule(bankOwnerView, RegexUtils.nonBlankPattern(1), "请输入开户人姓名"));
        formValidator.addRule(new FormValidator.FieldRule(cardAccountView, RegexUtils.nonBlankPattern(1), "请输入银行卡号"));

        // Image display options: the upload placeholder shows while loading, no_resource shows on
        // failure, and images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel
        // instead of 4, and corners are rounded with a radius of 100.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.upload);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100));
        displayOptions = builder.build();
        // This dialog stays open until loadApplyInfo or loadIdentityInfo calls
        // LoadingDialog.cancel.
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();

        // loadApplyInfo runs once on the Timer's own thread after 500 ms. Its request then runs on
        // the io scheduler and delivers results on the main thread. Cancelling the timer inside
        // run lets its thread end after that single task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadApplyInfo();
                timer.cancel();
            }
        }, 500);


    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        realNameView = findViewById(R.id.realName);
        otherNameView = findViewById(R.id.other_name);
        idCardView = findViewById(R.id.idCard);
        phoneView = findViewById(R.id.phone);
        otherPhoneView = findViewById(R.id.other_phone);
        sexView = findViewById(R.id.sex);
        zoneView = findViewById(R.id.zone);
        bankOwnerView = findViewById(R.id.et_bank_owner);
        registerAddressView = findViewById(R.id.register_address);
        liveAddressView = findViewById(R.id.live_address);
        cardTypeView = findViewById(R.id.card_type);
        cardAccountView = findViewById(R.id.card_account);
        relationView = findViewById(R.id.relation);
        submitView = findViewById(R.id.submit_handle);

        financialImage = findViewById(R.id.financialImg);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_oldage_apply);
    }

    @Override
    protected void bindListeners() {
        // Tapping the image opens the camera or gallery chooser.
        financialImage.setOnClickListener(v -> onImageClick(v));
        submitView.setOnClickListener(v -> submitApply(v));
    }

    public void back(View v) {
        finish();
    }

    /**
     * Handles three results: a gallery pick, a camera capture, and a return from login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GALLERY_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // Null means the URI could not be turned into a file path, for example a plain
                    // file URI or a row without a data column; the user is asked to pick again.
                    String pickedPath = getImagePathFromIntent(data);
                    if (pickedPath == null) {
                        showToast("无法读取所选图片，请重新选择");
                        break;
                    }
                    localImagePath = pickedPath;
                    // The file URI string lets ImageLoader read straight from local storage. The
                    // image is shown only; it is not uploaded until submit.
                    Uri fileUri = Uri.fromFile(new File(localImagePath));
                    ImageLoader.getInstance().displayImage(fileUri.toString(), financialImage, displayOptions);
                    hasLocalImage = true;
                } else {
                    Logger2.logInfo("放弃打开图库");
                }
                break;
            case IMAGE_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Uses photoFile, which openCamera set before launching or which
                    // onRestoreInstanceState brought back after the Activity was recreated.
                    localImagePath = photoFile.getAbsolutePath();
                    Uri fileUri = Uri.fromFile(new File(localImagePath));
                    ImageLoader.getInstance().displayImage(fileUri.toString(), financialImage, displayOptions);
                    hasLocalImage = true;
                } else {
                    Logger2.logInfo("放弃拍照");
                }
                break;
            case LOGIN_REQUEST:
                if (resultCode == RESULT_OK) {
                    // After a successful login, the whole prefill starts again with the new token.
                    loadApplyInfo();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cityLoadThread != null) {
            cityLoadThread = null;
        }
        // Clears any messages still queued on the handler.
        cityHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the capture target can be put in the Bundle directly.
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }

    /**
     * Code 101 follows the camera request and code 100 follows the storage request. Only when
     * storage access is granted does the choice saved in pickerChoice open anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Android delivers empty result arrays when a permission request is interrupted, so there
        // is nothing to check.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读取权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予写入权限，无法使用该功能，请开启权限");
            } else {
                // A choice of 0 leads to the camera and 1 to the gallery; any other value opens
                // nothing.
                switch (pickerChoice) {
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
            }

        } else if (requestCode == 101) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                // Calling this again after the camera is granted now takes its storage branch, so
                // the camera path always asks for the camera, then storage, and only then calls
                // openCamera.
                requestCameraPermission();
            }
        }
    }

    /**
     * Hides the keyboard so it does not cover the bottom picker, then offers the relation list.
     */
    public void relation(View v) {
        ((InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        showOptionPicker(relationNames, relationView);
    }

    /**
     * Hides the keyboard in the same way, then offers the bank list.
     */
    public void type(View v) {
        ((InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        showOptionPicker(bankNames, cardTypeView);
    }

    /**
     * The zone field cannot be edited here; it only shows the street and community from the
     * server.
     */
    public void zone(View v) {
        ((InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }

    private void onImageClick(View v) {
        showImageSourceDialog();
    }

    /**
     * Only the first column index p1 is used, because the picker has a single list; p2 and p3 are
     * ignored. The index is saved in the field that matches the target view.
     */
    private void onOptionSelected(ArrayList<String> names, TextView textView, int p1, int p2, int p3, View v) {
        String option = names.get(p1);
        switch (textView.getId()) {
            case R.id.card_type:
                cardTypeIndex = p1;
                break;
            case R.id.relation:
                relationIndex = p1;
                break;
        }
        // For example, choosing index 0 of relationNames stores relationIndex = 0 and empties the
        // text, so submitForm, which skips a blank relation, sends no relationship.
        textView.setText("无".equals(option) ? "" : option);
    }

    /**
     * The value of which follows the order of the dialog items: 0 is the first item (camera) and 1
     * the second (gallery).
     */
    private void onImageSourceChosen(DialogInterface dialog, int which) {
        pickerChoice = which;
        if (which == 0) {
            requestCameraPermission();
        } else if (which == 1) {
            requestStoragePermission();
        }
    }

    /**
     * Validation stops at the first failing field, in the order phone, live address, registered
     * address, bank, card number and account holder.
     */
    private void submitApply(View v) {
        if (!formValidator.validateById(R.id.phone)) {
            return;
        }
        if (!formValidator.validateById(R.id.live_address)) {
            return;
        }
        if (!formValidator.validateById(R.id.register_address)) {
            return;
        }
        if (!formValidator.validateById(R.id.card_type)) {
            return;
        }
        if (!formValidator.validateById(R.id.card_account)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_bank_owner)) {
            return;
        }


        // The fast-click check comes after validation, so a tap that fails validation still shows
        // its message.
        if (ClickUtils.isFastClick()) {
            return;
        }

        // A proof image must exist either on the server (a saved path) or on the device (a newly
        // picked file).
        if (StringUtils.isBlank(registerProofPath) && StringUtils.isBlank(localImagePath)) {
            showToast("请上传本市户籍证明");
            return;
        }

        // A newly picked image is uploaded first; the form is submitted after the upload succeeds
        if (hasLocalImage) {
            uploadImage(localImagePath);
        } else {
            submitForm();
        }

    }


    /**
     * Builds the request from the current view text plus street, community and registerProofPath,
     * then posts it as JSON with the stored token. On success it returns result code 1 and
     * finishes.
     */
    private void submitForm() {
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        OldAgeBean oldAgeBean = new OldAgeBean();
        Gson gson = new Gson();

        oldAgeBean.setName(realNameView.getText().toString());
        oldAgeBean.setContactPhone(phoneView.getText().toString());
        oldAgeBean.setIdCard(idCardView.getText().toString());
        oldAgeBean.setBankCardType(cardTypeView.getText().toString());
        oldAgeBean.setBankCardNo(cardAccountView.getText().toString());
        oldAgeBean.setBankUser(bankOwnerView.getText().toString());
        oldAgeBean.setSex(sexView.getText().toString());
        // When an image was uploaded, this is the path uploadImage just stored; otherwise it is
        // the path fillForm loaded.
        oldAgeBean.setHjzmPath(registerProofPath);

        oldAgeBean.setHouseholdAddress(registerAddressView.getText().toString());
        oldAgeBean.setResidentialAddress(liveAddressView.getText().toString());

        oldAgeBean.setStreet(street);
        oldAgeBean.setCommunity(community);


        // Optional related-person fields are set only when non-blank and not the "--" placeholder.
        // Left unset they stay null, and Gson leaves null fields out of the JSON by default.
        if (!StringUtils.isBlank(otherNameView.getText().toString()) && !"--".equals(otherNameView.getText().toString())) {
            oldAgeBean.setRelevantPeopleName(otherNameView.getText().toString());
        }
        if (!StringUtils.isBlank(otherPhoneView.getText().toString()) && !"--".equals(otherPhoneView.getText().toString())) {
            oldAgeBean.setRelevantPeoplePhone(otherPhoneView.getText().toString());
        }
        if (!StringUtils.isBlank(relationView.getText().toString()) && !"--".equals(relationView.getText().toString())) {
            oldAgeBean.setRelevantPeopleRelationship(relationView.getText().toString());
        }

        String body = gson.toJson(oldAgeBean);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);

        MyApplication.apiService.addGljt(token, requestBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog closes before the body is read, so every branch below leaves
                        // it closed.
                        LoadingDialog.cancel();

                        try {
                            String str = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            // Only the status flag is read from this untyped parse; the message is
                            // shown when the status is false.
                            if (responseBean.isStatus()) {
                                setResult(1);
                                finish();
                            } else {
                                showToast("提交失败," + responseBean.getMsg());

                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交结果读取失败," + e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showToast("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Sends a compressed copy of the image as a multipart form and, on success, calls submitForm
     * with the returned server path. The copy is made by ImageCompressUtils using the screen's
     * pixel width and height.
     */
    private void uploadImage(String localPath) {
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("正在上传材料..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String compressFilePath = ImageCompressUtils.compressImage(localPath, 30, dm.widthPixels, dm.heightPixels);
        File file = new File(compressFilePath);

        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // A random UUID gives each upload its own file name, such as "<uuid>.jpg", whatever the
        // local file is called.
        UUID uuid = UUID.randomUUID();
        builder.addFormDataPart("type", "gljt");
        builder.addFormDataPart("file", uuid.toString() + ".jpg", requestBody);
        List<MultipartBody.Part> parts = builder.build().parts();
        MyApplication.apiService.uploadCardFiles(token, parts).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String str = responseBody.string();
                    ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                    // Closed here because submitForm opens its own loading dialog right after.
                    LoadingDialog.cancel();
                    if (responseBean.isStatus()) {
                        // The body is parsed a second time with a TypeToken so that data comes
                        // back as a String, which is the stored proof path.
                        ResponseBean<String> responseBean1 = new Gson().fromJson(str, new TypeToken<ResponseBean<String>>() {
                        }.getType());
                        registerProofPath = responseBean1.getData();
                        submitForm();
                    } else {
                        showToast("上传图片失败," + responseBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadingDialog.cancel();
                    showToast("上传图片失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                Logger2.logInfo("===onError====" + e.getMessage());

                LoadingDialog.cancel();
                showToast("上传图片失败：" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Does nothing unless some app can handle image capture. The new file is named after the
     * current time in milliseconds inside the app's image directory.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            photoFile = new File(FileUtils.getImageDirectory(this) + "/" +
                    System.currentTimeMillis() + ".jpg");
            FileUtils.prepareFile(photoFile);
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(this,
                        "com.sellevia.agedcareathome.fileProvider", photoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, IMAGE_REQUEST);
        }
    }

    /**
     * ACTION_PICK on the external images collection; the chosen URI comes back under
     * GALLERY_REQUEST.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    /**
     * Fetches the saved application. If it has data the form is filled; if the data is empty,
     * loadIdentityInfo runs next and closes the dialog itself. Any other outcome closes the dialog
     * here.
     */
    private void loadApplyInfo() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findNearbyGljt(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String str = responseBody.string();
                            // This first, untyped parse only reads status and code; the second
                            // parse with a TypeToken turns data into an OldAgeBean.
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                ResponseBean<OldAgeBean> bean = new Gson().fromJson(str,
                                        new TypeToken<ResponseBean<OldAgeBean>>() {
                                        }.getType());
                                // No saved application yet: fall back to the elder's basic info
                                if (bean.getData() != null) {
                                    LoadingDialog.cancel();
                                    fillForm(bean.getData());
                                } else {
                                    loadIdentityInfo();
                                }
                            } else {
                                LoadingDialog.cancel();
                                // A response with code "10009" opens LoginActivity for a result.
                                // When login returns RESULT_OK, onActivityResult calls this method
                                // again.
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(OldAgeApplyActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, LOGIN_REQUEST);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取信息失败！" + responseBean.getMsg());
                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            LoadingDialog.cancel();
                            showToast("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showErrorToast("获取信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fills only the identity fields and the live address from the personal info record. Bank,
     * registered address and related-person fields stay as they are.
     */
    private void loadIdentityInfo() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findPersonalInfo(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog opened in initData closes here, before the outcome is known.
                        LoadingDialog.cancel();
                        try {
                            String str = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                ResponseBean<OldInfoModel> bean = new Gson().fromJson(str,
                                        new TypeToken<ResponseBean<OldInfoModel>>() {
                                        }.getType());
                                OldInfoModel infoModel = bean.getData();
                                realNameView.setText(infoModel.getOldName());
                                idCardView.setText(infoModel.getTestIdCard());
                                sexView.setText(infoModel.getOldSex());
                                phoneView.setText(infoModel.getOldHandset());
                                // The live address is prefilled from the record's road value.
                                liveAddressView.setText(infoModel.getRoad());
                                if (!StringUtils.isBlank(infoModel.getHjstreet()) && !StringUtils.isBlank(infoModel.getHjcommunity())) {
                                    street = infoModel.getHjstreet();
                                    community = infoModel.getHjcommunity();
                                    // For example, street "A" and community "B" show as "A / B".
                                    zoneView.setText(MessageFormat.format("{0} / {1}", street, community));
                                }
                            } else {
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(OldAgeApplyActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, LOGIN_REQUEST);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取信息失败！" + responseBean.getMsg());
                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showErrorToast("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showErrorToast("获取信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Copies a saved application into the form. An empty related-person field shows "--". With a
     * non-blank stored proof path, the user can submit again without picking a new image.
     */
    private void fillForm(OldAgeBean oldAgeBean) {

        realNameView.setText(oldAgeBean.getName());
        idCardView.setText(oldAgeBean.getIdCard());
        sexView.setText(oldAgeBean.getSex());
        phoneView.setText(oldAgeBean.getContactPhone());
        registerAddressView.setText(oldAgeBean.getHouseholdAddress());
        liveAddressView.setText(oldAgeBean.getResidentialAddress());
        cardTypeView.setText(oldAgeBean.getBankCardType());
        cardAccountView.setText(oldAgeBean.getBankCardNo());
        bankOwnerView.setText(oldAgeBean.getBankUser());
        // The "--" placeholder is skipped by submitForm, so it is never sent as the value.
        otherNameView.setText(StringUtils.isBlank(oldAgeBean.getRelevantPeopleName()) ? "--" : oldAgeBean.getRelevantPeopleName());
        otherPhoneView.setText(StringUtils.isBlank(oldAgeBean.getRelevantPeoplePhone()) ? "--" : oldAgeBean.getRelevantPeoplePhone());
        relationView.setText(!StringUtils.isBlank(oldAgeBean.getRelevantPeopleRelationship()) ?
                oldAgeBean.getRelevantPeopleRelationship() : "--");
        if (!StringUtils.isBlank(oldAgeBean.getStreet()) && !StringUtils.isBlank(oldAgeBean.getCommunity())) {
            street = oldAgeBean.getStreet();
            community = oldAgeBean.getCommunity();
            zoneView.setText(MessageFormat.format("{0} / {1}", street, community));
        }
        registerProofPath = oldAgeBean.getHjzmPath();
        // The stored proof path is passed to ImageLoader as the image source, and it shows with
        // the same rounded options as a local pick.
        ImageLoader.getInstance().displayImage(registerProofPath, financialImage, displayOptions);
    }


    /**
     * Returns the DATA column of the first row that matches the query. It returns null when there
     * is no cursor, no row, or no such column, and the cursor is always closed once it has been
     * obtained.
     */
    private String queryImagePath(Uri fileUri, String where, String[] whereArgs) {
        String path = null;
        Cursor cursor = getContentResolver().query(fileUri, null, where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex >= 0) {
                    path = cursor.getString(dataIndex);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Asks for the camera first (code 101). Once the camera is granted it always goes through a
     * storage request (code 100), even when storage is already allowed, so the result arrives in
     * onRequestPermissionsResult either way.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            ActivityCompat.requestPermissions(this, storagePermissions, 100);
        }
    }

    /**
     * Used for the gallery path; the result comes back under code 100, and pickerChoice decides
     * what opens next.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, 100);
    }

    /**
     * A two-item list; the position of the tapped item becomes which in onImageSourceChosen.
     */
    private void showImageSourceDialog() {
        String[] items = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, which) -> onImageSourceChosen(dialog, which));
        builder.show();
    }

    /**
     * Opens a single-column picker starting on the row saved for the target view; any other view
     * starts at row 0. Non-cyclic wheels and a picker that does not close on an outside tap mean a
     * choice is made only through the confirm button.
     */
    private void showOptionPicker(ArrayList<String> names, TextView textView) {
        int initialIndex = 0;
        switch (textView.getId()) {
            case R.id.card_type:
                initialIndex = cardTypeIndex;
                break;
            case R.id.relation:
                initialIndex = relationIndex;
                break;
        }
        OptionsPickerBuilder b = new OptionsPickerBuilder(this, (p1, p2, p3, v) -> onOptionSelected(names, textView, p1, p2, p3, v));
        b.setDividerColor(Color.BLACK);
        b.setTextColorCenter(Color.BLACK);
        b.setContentTextSize(20);
        b.setCyclic(false, false, false);
        b.setSelectOptions(initialIndex, 0, 0);
        b.setOutSideCancelable(false);
        b.setSubmitText("确定");
        b.setCancelText("取消");
        OptionsPickerView picker = b.build();
        picker.setPicker(names);
        picker.show();
    }

    // Resolves a file system path for an image picked from the gallery
    private String getImagePathFromIntent(Intent data) {
        String path = null;
        Uri fileUri = data.getData();
        // A media document id looks like "image:42". Splitting on ':' gives "42", which is used to
        // query the images collection by _ID.
        if (DocumentsContract.isDocumentUri(this, fileUri)) {
            String docId = DocumentsContract.getDocumentId(fileUri);
            if ("com.android.providers.media.documents".equals(fileUri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                path = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{id});

            } else if ("com.android.providers.downloads.documents".equals(fileUri.getAuthority())) {
                // A download document id is parsed as a long and appended to the public downloads
                // URI, so an id that is not numeric throws NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                path = queryImagePath(contentUri, null, null);
            }
        } else if ("content".equals(fileUri.getScheme())) {
            path = queryImagePath(fileUri, null, null);
        }
        return path;
    }


    /**
     * Runs on cityLoadThread. Because each district list is added right after its city's names are
     * collected, districtNames stays index-aligned with cityList.
     */
    private void loadCityData() {
        AssetReader reader = new AssetReader();
        String json = reader.readAsset(this, "city.json");
        cityList = parseCityList(json);

        for (int i = 0; i < cityList.size(); i++) {
            ArrayList<String> districtList = new ArrayList<>();
            for (int j = 0; j < cityList.get(i).getCityBeanList().size(); j++) {
                districtList.add(cityList.get(i).getCityBeanList().get(j).getName());
            }
            districtNames.add(districtList);
        }

        cityHandler.sendEmptyMessage(1);

    }

    /**
     * Parses each array element separately into a TextBean. On any exception, such as invalid JSON
     * or an element that is not an object, it sends message 2 and returns the cities parsed up to
     * that point, which is an empty list when the whole text fails.
     */
    public ArrayList<TextBean> parseCityList(String json) {
        ArrayList<TextBean> cityList = new ArrayList<>();
        try {
            JSONArray cityArray = new JSONArray(json);
            Gson gson = new Gson();

            for (int i = 0; i < cityArray.length(); i++) {
                String cityJson = cityArray.optJSONObject(i).toString();
                cityList.add(gson.fromJson(cityJson, TextBean.class));
            }

        } catch (Exception e) {
            e.printStackTrace();
            cityHandler.sendEmptyMessage(2);
        }

        return cityList;
    }

}
