/*
 * Runs a form for applying for, or editing, an elderly care subsidy: it loads the applicant's
 * profile, collects contact, address and bank card details plus three proof photos, and sends them
 * as JSON. The intent extra "type" picks the endpoint (1 adds, 2 updates). Each photo slot (1 =
 * local proof, 2 = financial proof, 3 = home proof) goes from a source dialog, to a permission
 * request (codes 10x camera, 20x gallery), to a camera or gallery activity (codes 1/3/5 and
 * 0/2/4), to onActivityResult, which stores a path and marks it pending. On submit,
 * validateAndUpload uploads pending photos one at a time, each success calling it again, until
 * none is pending and submitForm posts the bean.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.Manifest;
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
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.OldCareBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.OldInfoModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.FileUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Elderly care application form.
 */
public class OldCareApplyActivity extends BaseActivity {

    /**
     * Six bank names offered by the card type picker; the chosen position is kept in cardTypeIndex
     * and the name itself is what gets submitted.
     */
    private static final String[] TYPE_NAMES = {"余姚市农村商业银行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "中国邮政储蓄银行"};
    /**
     * Relation choices for the optional related person; picking the first entry clears
     * relationText, so no relationship is sent.
     */
    private static final String[] RELATION_NAMES = {"无", "父母", "配偶", "子女", "朋友", "兄弟", "姐妹", "其他亲属"};
    private TextView submitButton;
    private ImageView localImageView;
    private ImageView financialImageView;
    private ImageView homeImageView;
    private TextView realNameText;
    private TextView idCardText;
    private TextView sexText;
    private TextView zoneText;
    private TextView cardTypeText;
    private TextView relationText;
    private EditText otherNameEdit;
    private EditText phoneEdit;
    private EditText otherPhoneEdit;
    private EditText registerAddressEdit;
    private EditText liveAddressEdit;
    private EditText bankOwnerEdit;
    private EditText cardAccountEdit;
    private ArrayList<String> bankNames = new ArrayList<>(Arrays.asList(TYPE_NAMES));
    private ArrayList<String> relationNames = new ArrayList<>(Arrays.asList(RELATION_NAMES));
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Local file paths of the chosen or captured photos, set only in onActivityResult;
     * validateAndUpload accepts a slot if it has either a path here or an uploaded URL.
     */
    private String localImagePath, financialImagePath, homeImagePath;
    /**
     * Server URLs returned by uploadImage: householdProofUrl pairs with the local slot,
     * lowIncomeProofUrl with the financial slot and hukouBookUrl with the home slot. They are
     * copied into the bean by submitForm.
     */
    private String householdProofUrl, lowIncomeProofUrl, hukouBookUrl;
    /**
     * Camera output files, assigned in openCamera before the camera starts and read back in
     * onActivityResult, because a capture result carries no path of its own.
     */
    private File localPhotoFile, financialPhotoFile, homePhotoFile;
    /**
     * True from the moment a new photo is picked for a slot until its upload succeeds; a failed
     * upload leaves it true so the next submit retries that photo.
     */
    private boolean localUploadPending, financialUploadPending, homeUploadPending;
    /**
     * Last picked positions, starting at 0, used to preselect the picker when it is reopened for
     * the same field.
     */
    private int cardTypeIndex, relationIndex;
    /**
     * Read from the intent extra "type" with default 0; submitForm only sends when it is 1 (add)
     * or 2 (update), so any other value submits nothing.
     */
    private int applyType;

    /**
     * Street and community from the profile, set only when both are non-empty; otherwise they stay
     * null and are sent that way.
     */
    private String streetName;
    private String communityName;

    /**
     * Holds the required field rules added in initData(); onSubmitClick checks them by view id.
     */
    private FormValidator formValidator = new FormValidator(this);

    /**
     * Explanation of help
     * @param view 点击view
     */
    public void explain(View view) {
        startActivity(new Intent(this, OldCareExplainActivity.class));
    }

    @Override
    protected void initData(Bundle bundle) {
        // Only records the apply type; the view-dependent setup happens in the other initData
        // overload.
        applyType = getIntent().getIntExtra("type", 0);
    }

    /**
     * The rules hold references to the view fields, so initViews must already have assigned them
     * when this runs, or the rules would hold nulls.
     */
    @Override
    protected void initData() {

        //电话号码
        formValidator.addRule(new FormValidator.FieldRule(phoneEdit, RegexUtils.nonBlankPattern(1), "请输入电话号码"));
        //现居住地址
        formValidator.addRule(new FormValidator.FieldRule(liveAddressEdit, RegexUtils.nonBlankPattern(1), "请输入现居住地址"));
        //户籍地址
        formValidator.addRule(new FormValidator.FieldRule(registerAddressEdit, RegexUtils.nonBlankPattern(1), "请输入户籍地址"));
        //开户人姓名
        formValidator.addRule(new FormValidator.FieldRule(bankOwnerEdit, RegexUtils.nonBlankPattern(1), "请输入开户人姓名"));
        //Bank card type
        formValidator.addRule(new FormValidator.FieldRule(cardTypeText, RegexUtils.nonBlankPattern(1), "请选择银行卡类型"));
        //Bank card account
        formValidator.addRule(new FormValidator.FieldRule(cardAccountEdit, RegexUtils.nonBlankPattern(1), "请输入银行卡号"));

        //Display options for the uploaded image previews
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Preview options: an upload icon while loading, a fallback image on failure, memory and
        // disk caching, RGB_565 to use 2 bytes per pixel instead of 4, and corners rounded with
        // radius 100.
        builder.showImageOnLoading(R.mipmap.upload);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100));
        imageOptions = builder.build();
        // This dialog is not kept; loadOldInfo's callbacks close it through the static
        // LoadingDialog.cancel.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog2 = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog2.setMessage("请稍后..");
        loadingDialog2.show();
        // A one-shot timer fires loadOldInfo after 500 ms on the timer's background thread; the
        // request itself runs on the io scheduler and delivers on the main thread, so the views
        // can be updated safely, and cancel ends the timer thread after the single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadOldInfo();
                timer.cancel();
            }
        }, 500);

    }

    @Override
    protected void initViews() {
        realNameText = findViewById(R.id.realName);
        otherNameEdit = findViewById(R.id.other_name);
        idCardText = findViewById(R.id.idCard);
        phoneEdit = findViewById(R.id.phone);
        otherPhoneEdit = findViewById(R.id.other_phone);
        sexText = findViewById(R.id.sex);
        zoneText = findViewById(R.id.zone);
        registerAddressEdit = findViewById(R.id.register_address);
        liveAddressEdit = findViewById(R.id.live_address);

        cardTypeText = findViewById(R.id.card_type);
        bankOwnerEdit = findViewById(R.id.et_bank_owner);
        cardAccountEdit = findViewById(R.id.card_account);

        relationText = findViewById(R.id.relation);
        submitButton = findViewById(R.id.submit_handle);

        localImageView = findViewById(R.id.localImg);
        financialImageView = findViewById(R.id.financialImg);
        homeImageView = findViewById(R.id.homeImg);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_oldcare_apply);
    }

    @Override
    protected void bindListeners() {
        // Each preview opens the same source dialog with its slot number 1, 2 or 3, which the
        // request codes further on are built from.
        localImageView.setOnClickListener(v -> onLocalImageClick(v));

        financialImageView.setOnClickListener(v -> onFinancialImageClick(v));

        homeImageView.setOnClickListener(v -> onHomeImageClick(v));

        submitButton.setOnClickListener(v -> onSubmitClick(v));
    }

    private void onLocalImageClick(View v) {
        showPhotoSourceDialog(1);
    }

    private void onFinancialImageClick(View v) {
        showPhotoSourceDialog(2);
    }

    private void onHomeImageClick(View v) {
        showPhotoSourceDialog(3);
    }

    private void onSubmitClick(View v) {
        // The && chain stops at the first failing field, so only one problem is reported per tap;
        // the check order here (phone, live address, register address, card type, card account,
        // bank owner) decides which one that is.
        boolean valid = formValidator.validateById(R.id.phone)
                && formValidator.validateById(R.id.live_address)
                && formValidator.validateById(R.id.register_address)
                && formValidator.validateById(R.id.card_type)
                && formValidator.validateById(R.id.card_account)
                && formValidator.validateById(R.id.et_bank_owner);
        // The fast-click guard keeps a double tap from starting two upload or submit chains at
        // once.
        if (valid && !ClickUtils.isFastClick()) {
            validateAndUpload();
        }
    }

    /**
     * When an option is selected
     *
     * @param options  Option value array
     * @param textView 要fill in的控件
     * @param options1 第几个
     * @param option2  一般为0
     * @param options3 一般为0
     * @param v        点击的view
     */
    private void onOptionSelected(ArrayList options, TextView textView, int options1, int option2, int options3, View v) {
        // options1 is the picked row; the index is saved per field so showOptionPicker can reopen
        // at the same row, and the other two levels are not used.
        String value = (String) options.get(options1);
        switch (textView.getId()) {
            case R.id.card_type:
                cardTypeIndex = options1;
                break;
            case R.id.relation:
                relationIndex = options1;
                break;
            default:
                break;
        }
        // Picking the relation entry that means none leaves the text empty, so submitForm skips
        // the relationship; no bank name equals it, so the card type is always filled.
        textView.setText("无".equals(value) ? "" : value);
    }


    /**
     * Posts a new application with the stored token; on a success status the activity ends with
     * result code 1, otherwise it stays open and shows the server message or the error.
     */
    private void submitNewOldCare(RequestBody body) {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);

        MyApplication.apiService.addYlfwbt(token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody mResponseBody) {
                        // The dialog is closed before parsing, so a parse failure in the catch
                        // below does not leave it on screen.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = mResponseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(res, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                setResult(1);
                                finish();
                            } else {
                                showMessage("提交失败," + responseBean.getMsg());
                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("提交失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showMessage("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Same flow as submitNewOldCare, but posts to the update endpoint for an existing application;
     * used when applyType is 2.
     */
    private void submitEditedOldCare(RequestBody body) {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService.updateYlfwbtInfo(token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody mResponseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = mResponseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(res, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                setResult(1);
                                finish();
                            } else {
                                showMessage("提交失败," + responseBean.getMsg());
                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("提交失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showMessage("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * ImagePick dialog box
     * To 1,2,3
     *
     * @param to 目标控件
     */
    private void showPhotoSourceDialog(int to) {
        // Two choices: position 0 is the camera and position 1 is the gallery, as
        // onPhotoSourceSelected expects.
        String[] strings = {"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(strings, (dialog, which) -> onPhotoSourceSelected(to, dialog, which));
        builder.show();
    }

    /**
     * Select camera or photo album
     *
     * @param to       目标
     * @param dialog   弹窗接口
     * @param position 选项位置
     */
    private void onPhotoSourceSelected(int to, DialogInterface dialog, int position) {
        if (position == 0) {
            // The slot is folded into the permission request code; for example, the financial slot
            // (2) with the camera gives 102, which onRequestPermissionsResult turns into
            // openCamera(3), and its result arrives as case 3.
            requestCameraPermission(100 + to);   //101,102,103
        } else if (position == 1) {
            requestStoragePermission(200 + to);  //201,202,203
        }
    }

    /**
     * Show an option picker that fills the given TextView
     *
     * @param optionValue 可选value
     * @param selectedTextView TextView to fill in
     */
    private void showOptionPicker(ArrayList<String> optionValue, TextView selectedTextView) {
        // Starts from the saved index for the card type or relation field; any other view starts
        // at row 0.
        int optionIndex = 0;
        switch (selectedTextView.getId()) {
            case R.id.card_type:
                optionIndex = cardTypeIndex;
                break;
            case R.id.relation:
                optionIndex = relationIndex;
                break;
            default:
                break;
        }
        com.bigkoo.pickerview.builder.OptionsPickerBuilder optionPickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (options1, option2, options3, v) ->
                onOptionSelected(optionValue, selectedTextView, options1, option2, options3, v));
        optionPickerBuilder.setDividerColor(Color.BLACK);
        optionPickerBuilder.setTextColorCenter(Color.BLACK);
        optionPickerBuilder.setContentTextSize(20);
        // A single non-cyclic level, preselected at the saved row; tapping outside does not
        // dismiss it, so only the confirm or cancel buttons close it.
        optionPickerBuilder.setCyclic(false, false, false);
        optionPickerBuilder.setSelectOptions(optionIndex, 0, 0);
        optionPickerBuilder.setOutSideCancelable(false);
        optionPickerBuilder.setSubmitText("确定");
        optionPickerBuilder.setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView optionPickerView = optionPickerBuilder.build();
        optionPickerView.setPicker(optionValue);
        optionPickerView.show();
    }

    /**
     * Builds the request bean from the current view texts and the uploaded URLs; validateAndUpload
     * calls this only after no upload is pending.
     */
    private void submitForm() {
        OldCareBean bean = new OldCareBean();
        Gson gson = new Gson();
        bean.setName(realNameText.getText().toString());
        bean.setContactPhone(phoneEdit.getText().toString());
        bean.setIdCard(idCardText.getText().toString());
        bean.setBankCardType(cardTypeText.getText().toString());
        bean.setBankCardNo(cardAccountEdit.getText().toString());
        bean.setBankUser(bankOwnerEdit.getText().toString());

        bean.setSex(sexText.getText().toString());
        bean.setHouseholdAddress(registerAddressEdit.getText().toString());
        bean.setResidentialAddress(liveAddressEdit.getText().toString());
        bean.setStreet(streetName);
        bean.setCommunity(communityName);
        // The related person's name, phone and relationship are optional and set only when
        // non-empty; otherwise they stay as the bean leaves them.
        if (!StringUtils.isEmpty(otherNameEdit.getText().toString())) {
            bean.setRelevantPeopleName(otherNameEdit.getText().toString());
        }
        if (!StringUtils.isEmpty(otherPhoneEdit.getText().toString())) {
            bean.setRelevantPeoplePhone(otherPhoneEdit.getText().toString());
        }
        if (!StringUtils.isEmpty(relationText.getText().toString())) {
            bean.setRelevantPeopleRelationship(relationText.getText().toString());
        }
        bean.setHjzmPath(householdProofUrl);
        bean.setDbzPath(lowIncomeProofUrl);
        bean.setHkbPath(hukouBookUrl);

        String s = gson.toJson(bean);
        // The bean is sent as a UTF-8 JSON body; the same body serves both endpoints.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        // 1 adds a new application and 2 updates one; there is no default branch.
        switch (applyType) {
            case 1:
                submitNewOldCare(body);
                break;
            case 2:
                submitEditedOldCare(body);
                break;
        }
    }

    /**
     * Check that all required images are present, upload pending ones one by one, then submit the form.
     */
    private void validateAndUpload() {
        // Each of the three proofs needs either an uploaded URL or a chosen local path; the first
        // missing one is reported and nothing is uploaded.
        if (StringUtils.isEmpty(householdProofUrl) && StringUtils.isEmpty(localImagePath)) {
            showMessage("请上传本市户籍证明");
            return;
        }
        if (StringUtils.isEmpty(hukouBookUrl) && StringUtils.isEmpty(homeImagePath)) {
            showMessage("请上传户口簿");
            return;
        }
        if (StringUtils.isEmpty(lowIncomeProofUrl) && StringUtils.isEmpty(financialImagePath)) {
            showMessage("请上传低保户证明材料");
            return;
        }
        // Uploads at most one photo per call and returns; the upload callback calls this again.
        // For example, with the local and home slots pending: upload 1, callback, upload 3,
        // callback, then submitForm.
        if (localUploadPending) {
            uploadImage(localImagePath, 1);
            return;
        }
        if (financialUploadPending) {
            uploadImage(financialImagePath, 2);
            return;
        }
        if (homeUploadPending) {
            uploadImage(homeImagePath, 3);
            return;
        }
        submitForm();
    }

    /**
     * Upload a single photo
     * To 1,2,3
     *
     * @param path Picture path
     * @param type 1,2,3
     */
    private void uploadImage(String path, final int type) {
        // Compresses the photo, sends it as multipart form data and, on success, stores the
        // returned URL for the slot, clears its pending flag and re-enters validateAndUpload to
        // continue the chain.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在上传材料..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The file is recompressed with 30 and the screen's pixel size, and the returned path is
        // uploaded, not the original photo.
        File file = new File(ImageCompressUtils.compressImage(path, 30, dm.widthPixels, dm.heightPixels));
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        UUID uuid = UUID.randomUUID();
        // A random UUID file name with a .jpg suffix is used, so repeated uploads of the same
        // photo get distinct names.
        builder.addFormDataPart("type", "ylfwbt");
        builder.addFormDataPart("file", uuid.toString() + ".jpg", requestBody);
        List<MultipartBody.Part> parts = builder.build().parts();
        MyApplication.apiService.uploadCardFiles(token, parts)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody mResponseBody) {
                        try {
                            String responseBody = mResponseBody.string();
                            // The body is parsed once loosely to read the status, then again with
                            // a String type token so getData yields the uploaded file's URL.
                            ResponseBean responseBean = new Gson().fromJson(responseBody, ResponseBean.class);
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            if (responseBean.isStatus()) {
                                //上传成功
                                Type parse = new TypeToken<ResponseBean<String>>() {
                                }.getType();
                                ResponseBean bean = new Gson().fromJson(responseBody, parse);
                                switch (type) {
                                    case 1:
                                        householdProofUrl = (String) bean.getData();
                                        localUploadPending = false;
                                        break;
                                    case 2:
                                        lowIncomeProofUrl = (String) bean.getData();
                                        financialUploadPending = false;
                                        break;
                                    case 3:
                                        hukouBookUrl = (String) bean.getData();
                                        homeUploadPending = false;
                                        break;
                                }
                                // Re-entering validateAndUpload moves on to the next pending slot
                                // or, once none remain, submits the form.
                                validateAndUpload();
                            } else {
                                // The pending flag stays true on failure, so the next submit
                                // retries this same photo.
                                showMessage("上传图片失败,"+responseBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            showMessage("上传图片失败：" + e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.info("===onError====" + e.getMessage());
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        showMessage("上传图片失败：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Request reading and writing permission
     *
     * @param requestCode 请求码
     */
    private void requestStoragePermission(int requestCode) {
        // Only storage access is requested for the gallery; the result is handled under codes 201
        // to 203.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, perms, requestCode);
    }

    /**
     * Request camera permission
     *
     * @param requestCode 请求码
     */
    private void requestCameraPermission(int requestCode) {
        // The order matters: onRequestPermissionsResult reads index 0 as storage and index 1 as
        // camera.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, perms, requestCode);
    }

    /**
     * get Intent File path
     *
     * @param data Intent
     * @return 文件路径
     */
    private String getImagePathFromIntent(Intent data) {
        // Resolves a gallery result to a file path; a URI that is neither a document nor a content
        // URI, such as a file URI, returns null, which onActivityResult reports to the user.
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的Uri，则通过documentId处理
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form type:number; for example "image:42" gives id
                // "42" and the selection "_id=42" against the external images table.
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is parsed as a long and appended to the public downloads
                // URI before its data column is read.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                path = queryDataColumn(contentUri, null);
            }
        } else if ("content".equals(uri.getScheme())) {
            // 如果是content类型的Uri
            path = queryDataColumn(uri, null);
        }
        return path;
    }

    /**
     * Query uri file data
     *
     * @param uri       Uri
     * @param selection 查询条件
     * @return 数据
     */
    private String queryDataColumn(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Reads only the first row's DATA column. With no rows or no DATA column the
                // result stays null.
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
     * Pull up the phone library
     */
    private void openGallery(int requestCode) {
        // requestCode is 0, 2 or 4 for the local, financial and home slots, matching the gallery
        // cases in onActivityResult.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setType("image/*");
        // 使用Intent.ACTION_PICK这个Action
        intent.setAction(Intent.ACTION_PICK);
        // 取得相片后返回本画面
        startActivityForResult(intent, requestCode);
    }

    /**
     * Pull up the camera to take a picture
     */
    private void openCamera(int requestCode) {
        // Does nothing when no app can handle the capture intent, so no result comes back for that
        // tap.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) != null) {
            // 拍照后照片的存放目录
            File file = new File(FileUtils.getImageDirPath(this)
                    + "/" + System.currentTimeMillis() + ".jpg");
            FileUtils.createFile(file);
            Uri fileUri;
            // 通过FileProvider创建一个content类型的Uri（android 7.0需要这样的方法跨应用访问）
            if (Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(this, "com.sellevia.agedcareathome.fileProvider", file);
                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }
            camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Remembers the output file for the slot whose result code is 1, 3 or 5 so
            // onActivityResult can read its path.
            switch (requestCode) {
                case 1:
                    localPhotoFile = file;
                    break;
                case 3:
                    financialPhotoFile = file;
                    break;
                case 5:
                    homePhotoFile = file;
                    break;
            }
            startActivityForResult(camera, requestCode);
        }
    }


    /**
     * Load the old man's basic information
     */
    private void loadOldInfo() {
        // Fills the read-only profile fields; this request never shows its own dialog and relies
        // on the one opened by its caller.
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService.findPersonalInfo(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody mResponseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String body = mResponseBody.string();
                            // Parsed loosely first to check the status, then again with an
                            // OldInfoModel type token to read the profile.
                            ResponseBean bean = new Gson().fromJson(body, ResponseBean.class);
                            if (bean.isStatus()) {
                                Type parse = new TypeToken<ResponseBean<OldInfoModel>>() {
                                }.getType();
                                bean = new Gson().fromJson(body, parse);
                                OldInfoModel oldInfoModel = (OldInfoModel) bean.getData();
                                realNameText.setText(oldInfoModel.getOldName());
                                idCardText.setText(oldInfoModel.getTestIdCard());
                                sexText.setText(oldInfoModel.getOldSex());
                                phoneEdit.setText(oldInfoModel.getOldHandset());
                                liveAddressEdit.setText(oldInfoModel.getRoad());
                                // The zone is shown as street / community only when both parts
                                // exist; otherwise the text and the fields stay unchanged.
                                if (!StringUtils.isEmpty(oldInfoModel.getHjstreet())
                                        && !StringUtils.isEmpty(oldInfoModel.getHjcommunity())) {
                                    streetName = oldInfoModel.getHjstreet();
                                    communityName = oldInfoModel.getHjcommunity();
                                    zoneText.setText(MessageFormat.format("{0} / {1}",streetName,communityName));
                                }
                            } else if("10009".equals(bean.getCode())) {
                                Intent intent = new Intent(OldCareApplyActivity.this, LoginActivity.class);
                                startActivityForResult(intent,250);
                                showMessage("登录过期，请重新登录");
                            } else {
                                showMessage("获取信息失败！"+bean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showErrorMessage("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showErrorMessage("获取信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Method callback
     *
     * @param requestCode  请求码
     * @param resultCode   结果码
     * @param data         数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results come in on 0, 2 and 4 and camera results on 1, 3 and 5 (local,
        // financial, home); 250 is the return from login.
        switch (requestCode) {
            case 0: //从相册选取
                // A gallery result with no data or no readable path changes nothing, so the
                // previous photo and pending flag are kept.
                if (resultCode == RESULT_OK && data != null) {
                    String pickedPath = getImagePathFromIntent(data);
                    if (pickedPath == null) {
                        showMessage("无法读取所选图片");
                        break;
                    }
                    localImagePath = pickedPath;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(localImagePath)).toString(), localImageView, imageOptions);
                    localUploadPending = true;
                } else {
                    Logger2.info("放弃打开图库");
                }
                break;
            case 1:  //拍摄
                // The data intent is not checked here, because the photo was written to the file
                // passed as EXTRA_OUTPUT and its path comes from the stored field.
                if (resultCode == RESULT_OK) {
                    localImagePath = localPhotoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(localImagePath)).toString(), localImageView, imageOptions);
                    localUploadPending = true;
                } else {
                    Logger2.info("放弃拍照");
                }
                break;
            case 2: //从相册选取
                if (resultCode == RESULT_OK && data != null) {
                    String pickedPath = getImagePathFromIntent(data);
                    if (pickedPath == null) {
                        showMessage("无法读取所选图片");
                        break;
                    }
                    financialImagePath = pickedPath;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(financialImagePath)).toString(), financialImageView, imageOptions);
                    financialUploadPending = true;
                } else {
                    Logger2.info("放弃打开图库");
                }
                break;
            case 3: //拍摄
                if (resultCode == RESULT_OK) {
                    financialImagePath = financialPhotoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(financialImagePath)).toString(), financialImageView, imageOptions);
                    financialUploadPending = true;
                } else {
                    Logger2.info("放弃拍照");
                }
                break;
            case 4://从相册选取
                if (resultCode == RESULT_OK && data != null) {
                    String pickedPath = getImagePathFromIntent(data);
                    if (pickedPath == null) {
                        showMessage("无法读取所选图片");
                        break;
                    }
                    homeImagePath = pickedPath;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(homeImagePath)).toString(), homeImageView, imageOptions);
                    homeUploadPending = true;
                } else {
                    Logger2.info("放弃打开图库");
                }
                break;
            case 5:  //拍摄
                if (resultCode == RESULT_OK) {
                    homeImagePath = homePhotoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(homeImagePath)).toString(), homeImageView, imageOptions);
                    homeUploadPending = true;
                } else {
                    Logger2.info("放弃拍照");
                }
                break;
            // Shows the waiting dialog again and reloads the profile after 500 ms, the same way
            // initData does on first load.
            case 250:
                com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog2 = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
                loadingDialog2.setMessage("请稍后..");
                loadingDialog2.show();
                //Back from login, reload the information
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        loadOldInfo();
                        timer.cancel();
                    }
                }, 500);
            default:
                break;
        }
    }

    /**
     * Method callback
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is opened.
        if (grantResults.length == 0) {
            return;
        }
        // Codes 101 to 103 open the camera for result codes 1, 3 and 5, and codes 201 to 203 open
        // the gallery for 0, 2 and 4, only when every requested permission was granted.
        if (requestCode == 101) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予读写权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                openCamera(1);
            }
        } else if (requestCode == 102) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予读写权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                openCamera(3);
            }
        } else if (requestCode == 103) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予读写权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                openCamera(5);
            }
        } else if (requestCode == 201) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                openGallery(0);
            }
        } else if (requestCode == 202) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                openGallery(2);
            }
        } else if (requestCode == 203) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showMessage("未授予读写权限，无法使用该功能，请开启权限");
            } else {
                openGallery(4);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output files when the activity is recreated while the camera is open.
        outState.putSerializable("localPhotoFile", localPhotoFile);
        outState.putSerializable("financialPhotoFile", financialPhotoFile);
        outState.putSerializable("homePhotoFile", homePhotoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera output files so a capture result that arrives after recreation can
        // still find its path.
        localPhotoFile = (File) savedInstanceState.getSerializable("localPhotoFile");
        financialPhotoFile = (File) savedInstanceState.getSerializable("financialPhotoFile");
        homePhotoFile = (File) savedInstanceState.getSerializable("homePhotoFile");
    }

    /**
     * Return to the previous level
     * @param view 点击view
     */
    public void back(View view) {
        finish();
    }

    /**
     * Select a relationship
     * @param V 点击view
     */
    public void relation(View V) {
        // Hides the soft keyboard first so it does not cover the picker.
        InputMethodManager inputMetthodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMetthodManager);
        inputMetthodManager.hideSoftInputFromWindow(V.getWindowToken(), 0);
        showOptionPicker(relationNames, relationText);
    }

    /**
     * Select a bank card type
     * @param V 点击view
     */
    public void type(View V) {
        InputMethodManager inputMetthodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMetthodManager);
        inputMetthodManager.hideSoftInputFromWindow(V.getWindowToken(), 0);
        showOptionPicker(bankNames, cardTypeText);
    }

    /**
     * Select a general area
     * @param V 点击view
     */
    public void zone(View V) {
        InputMethodManager inputMetthodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMetthodManager);
        inputMetthodManager.hideSoftInputFromWindow(V.getWindowToken(), 0);
        // The area is not editable here; the user only gets a message, and the street and
        // community from the profile are what get submitted.
        showMessage("抱歉，如需修改请您前往当前所填的社区");
    }

}
