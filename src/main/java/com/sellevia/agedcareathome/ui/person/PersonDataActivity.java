/*
 * Shows a personal record fetched from the server, lets the user edit it through text fields,
 * pickers and choice dialogs, and sends it back, uploading a new avatar image first when one was
 * chosen. The hooks must run in the order initViews, initData, bindListeners: initData configures
 * views that initViews looks up and creates the two bottom dialogs that bindListeners attaches to.
 * initData loads the nation and organization lists from assets and starts a background thread that
 * builds the two-level area lists. It then calls loadOldInfo, whose success fills the form. Photo
 * picking runs through a chain of permission requests that ends by resuming the choice stored in
 * pendingPermissionAction.
 */
package com.sellevia.agedcareathome.ui.person;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.person.NationalEntity;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.data.model.OldInfoModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DateUtils;
import com.sellevia.agedcareathome.util.FileUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is shared between the main thread and one loader thread: cityBeans and cityNames are
 * written by loadCityData off the main thread and read by the area picker on it.
 */
public class PersonDataActivity extends BaseActivity {

    /**
     * Requested together under request code 100, and onRequestPermissionsResult reads
     * grantResults[0] as the read result and grantResults[1] as the write result, so this array's
     * order matters.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final ArrayList<String> GENDER_OPTIONS = new ArrayList<String>(
            Arrays.asList("男", "女"));
    /**
     * Feeds marriageDialog; the chosen text is shown in marriageView and saved as the marriage
     * field as-is.
     */
    private static final List<String> MARRIAGE_OPTIONS = new ArrayList<String>(
            Arrays.asList("未婚", "已婚", "离异", "丧偶"));
    /**
     * Feeds oldDialog; the chosen text goes to oldTypeView and is saved as the oldType field.
     */
    private static final List<String> RETIRE_OPTIONS = new ArrayList<String>(
            Arrays.asList("退休干部", "退休工人"));
    /**
     * Shown by showMultiChoice; the picks are saved comma-joined as the cdNames field.
     */
    private static final ArrayList<String> DISEASE_OPTIONS = new ArrayList<String>(
            Arrays.asList("高血压", "糖尿病", "癌症", "肿瘤", "慢性呼吸性疾病", "其他慢性病"));
    /**
     * Shown by showMultiChoice; the picks are saved comma-joined as the economicSources field.
     */
    private static final ArrayList<String> INCOME_SOURCE_OPTIONS = new ArrayList<String>(
            Arrays.asList("子女供养", "家庭存款", "救助金", "退休金", "无固定来源"));
    /**
     * Shown by showSingleChoice; the one range picked is saved verbatim as the monthIncome field.
     */
    private static final ArrayList<String> INCOME_RANGE_OPTIONS = new ArrayList<String>(
            Arrays.asList("0~499", "500~999", "1000~1999", "2000~2999", "3000~3999", "4000以上"));

    /**
     * Holds the rules added in initData; onSaveClick only proceeds when validateAll passes.
     */
    private FormValidator formValidator = new FormValidator(this);
    private SimpleBottomFragment marriageDialog;
    private SimpleBottomFragment oldDialog;
    /**
     * Index the user picked in the photo dialog: 0 for camera, 1 for gallery, -1 before any pick.
     * It is read only after storage permission is granted, so the chosen action can resume after
     * the permission prompts.
     */
    private int pendingPermissionAction = -1;
    /**
     * Filled from assets in initData before the record is fetched, so list positions here match
     * the picker rows and fillForm's indexOf lookups.
     */
    private ArrayList<String> nationList = new ArrayList<>();
    private ArrayList<String> organizationList = new ArrayList<>();
    /**
     * Output file for the camera app; it is kept in the saved instance state so the camera result
     * can still find it if the activity is recreated meanwhile.
     */
    private File photoFile;
    /**
     * Set once by the handler's message 0; the null check there keeps a second message from
     * starting another loader.
     */
    private Thread loadThread;
    private LoadHandler loadHandler;
    private Calendar birthCalendar = Calendar.getInstance();
    /**
     * Household street and community come from the homezone picker or from the loaded record.
     */
    private String hjStreet;
    private String hjCommunity;
    /**
     * Street and community of the live zone; saveInfo sends these fields rather than the text of
     * liveZoneView.
     */
    private String street;
    private String community;
    /**
     * Two-level area data: cityNames.get(i) holds the child names of cityBeans.get(i), so both
     * lists must stay the same length and order for the picker.
     */
    private ArrayList<TextBean> cityBeans = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    /**
     * Picker positions remembered so each picker reopens on the last choice; fillForm sets the
     * nation and organization ones with indexOf, which gives -1 when the stored text is not in the
     * asset list.
     */
    private int nationIndex;
    private int organizationIndex;
    private int liveAreaIndex;
    private int liveAreaSubIndex;
    private int homeAreaIndex;
    private int homeAreaSubIndex;

    /**
     * Server record; null until loadOldInfo succeeds, and saveInfo refuses to send when it is
     * still null.
     */
    private OldInfoModel oldInfo;
    private TextView saveButton;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageDisplayOptions;
    /**
     * Path of the newly picked or captured image. avatarChanged makes save upload it first, and
     * avatarUrl receives the address returned by that upload.
     */
    private String localPhotoPath;
    private boolean avatarChanged;
    private String avatarUrl;

    private TextView realNameView;
    private TextView idCardView;
    private TextView phoneNumberView;
    private EditText phoneInput;
    private TextView ageView;
    private EditText registAddressInput;
    private EditText liveAddressInput;
    private TextView sexView;
    private TextView nationView;
    private TextView marriageView;
    private TextView oldTypeView;
    private TextView birthView;
    private EditText liveStatusInput;
    private TextView liveZoneView;
    private TextView homeZoneView;
    private TextView organizationView;
    private TextView  monthIncomeView;
    private TextView  diseaseView;
    private TextView incomeSourceView;
    private EditText urgentPhoneInput;
    private EditText urgentNameInput;
    private EditText urgentRelationInput;
    private TextView userNameView;
    private ImageView householdImageView;

    /**
     * Runs on the main looper and dispatches on msg.what: 0 starts the city loader thread, 1 and 2
     * only log the loader's success or failure.
     */
    private class LoadHandler extends ActivityHandler {
        public LoadHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int activityState) {
            switch (msg.what) {
                case 0:
                    if (loadThread == null) {
                        // Parsing the city asset is done off the main thread; the result reaches
                        // the UI only through the shared fields the area picker reads.
                        loadThread = new Thread(PersonDataActivity.this::loadCityData);
                        loadThread.start();
                    }
                    break;
                case 1:
                    Log.i("addr", "地址数据获取成功");
                    break;
                case 2:
                    Log.i("addr", "地址数据获取失败");
                    break;
            }
        }
    }

    @Override
    protected void initData(Bundle extras) {

    }

    @Override
    protected void initData() {
        nationList.addAll(loadNationList("national.json"));
        organizationList.addAll(loadNationList("orgData.json"));
        marriageDialog = new SimpleBottomFragment(MARRIAGE_OPTIONS, this);
        oldDialog = new SimpleBottomFragment(RETIRE_OPTIONS, this);
        loadHandler = new LoadHandler(this);
        // The loader thread is started by the handler, not directly here.
        loadHandler.sendEmptyMessage(0);
        // Asks for a number keyboard, while the key listener below limits accepted characters to
        // ASCII digits and letters.
        liveStatusInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 设置允许输入的字符范围
        String digits = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        liveStatusInput.setKeyListener(DigitsKeyListener.getInstance(digits));
        // 检查并设置跑马灯效果
        if (organizationView != null) {
            organizationView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            organizationView.setSingleLine(true);
            organizationView.setSelected(true);
            organizationView.setFocusable(true);
            organizationView.setFocusableInTouchMode(true);
        }
        if (diseaseView != null) {
            diseaseView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            diseaseView.setSingleLine(true);
            diseaseView.setSelected(true);
            diseaseView.setFocusable(true);
            diseaseView.setFocusableInTouchMode(true);
        }
        if (incomeSourceView != null) {
            incomeSourceView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            incomeSourceView.setSingleLine(true);
            incomeSourceView.setSelected(true);
            incomeSourceView.setFocusable(true);
            incomeSourceView.setFocusableInTouchMode(true);
        }
        // Only the live address and the live zone are checked before saving; the other fields may
        // be left blank.
        formValidator.addRule(new FormValidator.FieldRule(
                liveAddressInput, RegexUtils.nonBlankPattern(1),
                "请选择详细地址"));
        formValidator.addRule(new FormValidator.FieldRule(
                liveZoneView, RegexUtils.nonBlankPattern(1),
                "请选择所在街道社区"));

        // Avatar display options: a placeholder while loading, another image on failure, memory
        // and disk caching, RGB_565 for two bytes per pixel, and corners rounded with radius 200
        // so the picture looks round.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder configBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        configBuilder.showImageOnLoading(R.mipmap.head_image);
        configBuilder.showImageOnFail(R.mipmap.no_resource);
        configBuilder.cacheInMemory(true);
        configBuilder.cacheOnDisk(true);
        configBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        configBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200));
        imageDisplayOptions = configBuilder.build();
        // Runs last so the asset lists and display options it depends on already exist when
        // fillForm runs.
        loadOldInfo();
    }

    @Override
    protected void initViews() {
        realNameView = findViewById(R.id.realName);
        idCardView = findViewById(R.id.idCard);
        phoneNumberView = findViewById(R.id.phoneNumber);
        phoneInput = findViewById(R.id.phone);
        ageView = findViewById(R.id.age);
        registAddressInput = findViewById(R.id.registAddress);
        liveAddressInput = findViewById(R.id.liveAddress);
        sexView = findViewById(R.id.sex);
        nationView = findViewById(R.id.national);
        marriageView = findViewById(R.id.marrStatus);
        oldTypeView = findViewById(R.id.oldType);
        birthView = findViewById(R.id.dateBirth);
        liveStatusInput = findViewById(R.id.liveStatus);
        liveZoneView = findViewById(R.id.livezone);
        homeZoneView = findViewById(R.id.homezone);
        organizationView = findViewById(R.id.organiztion);
        monthIncomeView = findViewById(R.id.monthInComes);
        incomeSourceView = findViewById(R.id.incomeSource);
        diseaseView = findViewById(R.id.diseaseType);
        urgentPhoneInput = findViewById(R.id.urgentPhone);
        urgentNameInput = findViewById(R.id.urgentName);
        urgentRelationInput = findViewById(R.id.urgentRelation);
        userNameView = findViewById(R.id.userName);
        householdImageView = findViewById(R.id.householdImg);
        ImageView backButton = findViewById(R.id.iv_back);
        saveButton = findViewById(R.id.save);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_person_data);
    }

    @Override
    protected void bindListeners() {
        householdImageView.setOnClickListener(this::onAvatarClick);
        saveButton.setOnClickListener(this::onSaveClick);
        marriageDialog.setOnChoiceSelectedListener(this::onMarriageSelected);
        oldDialog.setOnChoiceSelectedListener(this::onOldTypeSelected);
    }

    /**
     * 按钮的响应
     *
     * @param v 控件
     */
    public void back(View v) {
        finish();
    }

    /**
     * Hides the soft keyboard first so it doesn't cover the dialog; then the multi-choice result
     * replaces diseaseView's text.
     */
    public void disease(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showMultiChoice(DISEASE_OPTIONS, "请选择慢性病类型", diseaseView);
    }

    /**
     * The household zone can't be edited here: the tap only hides the keyboard and shows a notice.
     */
    public void home(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }

    /**
     * The single-choice dialog writes the range picked into monthIncomeView, or an empty string if
     * none is picked.
     */
    public void income(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showSingleChoice(INCOME_RANGE_OPTIONS, "请选择月收入范围", monthIncomeView);
    }

    /**
     * Joins the asset's lines without separators, which keeps JSON valid. On an IOException it
     * returns whatever was read so far, possibly an empty string; the reader is closed by
     * try-with-resources.
     */
    public String readAssetJson(String fileName) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        try {
            //获取assets资源管理器
            AssetManager assetManager = getAssets();
            //通过管理器打开文件并读取
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Skipped when ClickUtils.isFastClick reports a rapid repeat, so a double tap does not try to
     * show the same dialog fragment twice.
     */
    public void marriage(View v) {
        if (!ClickUtils.isFastClick()) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (marriageDialog != null) {
                marriageDialog.show(getSupportFragmentManager(), "marriage");
            }
        }
    }

    /**
     * Opens the one-level picker over nationList, starting on nationIndex.
     */
    public void nation(View v) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showNationOrgPicker(nationList, nationView);//选择民族的弹窗
    }

    /**
     * Same debounce as marriage, for the retirement-type dialog.
     */
    public void old(View v) {
        if (!ClickUtils.isFastClick()) {
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (oldDialog != null) {
                oldDialog.show(getSupportFragmentManager(), "old");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            loadThread = null;
        }
        loadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photoFile", photoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        photoFile = (File) savedInstanceState.getSerializable("photoFile");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:// 图库 回调中处理数据
                if (resultCode == RESULT_OK && data != null) {
                    // Null when the URI's provider or scheme is not one getPathFromIntent handles,
                    // or when the query finds no path.
                    String imagePath = getPathFromIntent(data);
                    if (imagePath == null) {
                        showToast("无法读取所选图片，请重新选择");
                        break;
                    }
                    localPhotoPath = imagePath;
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(localPhotoPath)).toString(),
                            householdImageView, imageDisplayOptions);
                    avatarChanged = true;
                } else {
                    Logger2.info("放弃打开图库");
                }
                break;
            case 1://拍照
                if (resultCode == RESULT_OK) {
                    // Depends on photoFile set by takePhoto, or restored after recreation, since
                    // the camera writes to that file and returns no path.
                    localPhotoPath = photoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(localPhotoPath)).toString(),
                            householdImageView, imageDisplayOptions);
                    avatarChanged = true;
                } else {
                    Logger2.info("放弃拍照");
                }
                break;
            case 3://截图
                if (resultCode != RESULT_OK) {
                    Logger2.info("放弃截图");
                }
                break;
            case 250:
                // -1 equals RESULT_OK; after a successful login the record fetch is retried.
                if (resultCode == -1) {
                    loadOldInfo();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求被取消时结果为空
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 100) {
            // Index 0 is the read permission and 1 the write permission, following the order in
            // STORAGE_PERMISSIONS.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读取权限，无法使用该功能，请开启权限");
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予写入权限，无法使用该功能，请开启权限");
            } else {
                switch (pendingPermissionAction) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                }
            }
        } else if (requestCode == 101) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
            } else {
                requestCameraPermission();
            }
        }
    }

    /**
     * Same picker as nation, over organizationList with organizationIndex.
     */
    public void org(View v) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showNationOrgPicker(organizationList, organizationView);// 选择机构的弹窗
    }

    /**
     * The comma-joined income sources replace incomeSourceView's text.
     */
    public void source(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showMultiChoice(INCOME_SOURCE_OPTIONS, "请选择收入来源", incomeSourceView);
    }

    /**
     * Opens the two-level area picker for the live zone only.
     */
    public void zone(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
        showAreaPicker(liveZoneView);//所在社区的选择
    }

    private void onAvatarClick(View v) {
        showPhotoChoice();
    }

    /**
     * Validation comes first, then the debounce. A changed avatar is uploaded first and saveInfo
     * runs from the upload callback, so avatarUrl is set before the model is written.
     */
    private void onSaveClick(View v) {
        if (formValidator.validateAll()) {
            if (!ClickUtils.isFastClick()) {
                if (avatarChanged) {
                    uploadAvatar(localPhotoPath);
                } else {
                    saveInfo();
                }
            }
        }

    }

    /**
     * Dismisses the bottom dialog, then shows the choice; saveInfo later reads it back from the
     * view.
     */
    private void onMarriageSelected(String selectedValue) {
        marriageDialog.dismiss();
        marriageView.setText(selectedValue);
    }

    private void onOldTypeSelected(String selectedValue) {
        oldDialog.dismiss();
        oldTypeView.setText(selectedValue);
    }

    /**
     * which follows the dialog's item order: 0 starts the camera chain, 1 the storage request for
     * the gallery. It is stored so the permission result can resume the right action.
     */
    private void onPhotoChoice(DialogInterface dialog, int which) {
        pendingPermissionAction = which;
        if (which == 0) {
            requestCameraPermission();
        } else if (which == 1) {
            requestStoragePermission();
        }
    }

    /**
     * option1 indexes cityBeans and option2 indexes cityNames.get(option1); option3 is unused
     * because the picker has two levels. Both names and indices are kept, and the view shows them
     * as "street / community", for example positions 2 and 0 give the third entry's name and its
     * first child's name.
     */
    private void onAreaPicked(TextView view, int option1, int option2, int option3, View v) {
        switch (view.getId()) {
            case R.id.homezone:
                hjStreet = cityBeans.get(option1).getName();
                hjCommunity = cityNames.get(option1).get(option2);
                homeAreaIndex = option1;
                homeAreaSubIndex = option2;
                break;
            case R.id.livezone:
                street = cityBeans.get(option1).getName();
                community = cityNames.get(option1).get(option2);
                liveAreaIndex = option1;
                liveAreaSubIndex = option2;
                break;
        }
        view.setText(MessageFormat.format("{0} / {1}", cityBeans.get(option1).getName(),
                cityNames.get(option1).get(option2)));
    }

    /**
     * Picking "无" shows an empty text, which is what saveInfo then reads, while the index is still
     * recorded so the picker reopens on that row.
     */
    private void onNationOrgPicked(ArrayList<String> list, TextView textView,
                                   int option1, int option2, int option3, View v) {
        String pickedText = list.get(option1);
        switch (textView.getId()) {
            case R.id.national:
                nationIndex = option1;
                break;
            case R.id.organiztion:
                organizationIndex = option1;
                break;
        }
        textView.setText("无".equals(pickedText) ? "" : pickedText);
    }

    private void fillForm() {
        if (oldInfo != null) {
            realNameView.setText(oldInfo.getOldName());
            userNameView.setText(oldInfo.getLoginAccount());
            idCardView.setText(oldInfo.getTestIdCard());
            phoneInput.setText(oldInfo.getOldPhone());
            sexView.setText(oldInfo.getOldSex());
            phoneNumberView.setText(oldInfo.getOldHandset());
            ageView.setText(oldInfo.getOldAge());
            if (!StringUtils.isEmpty(oldInfo.getBirthday())) {
                birthView.setText(oldInfo.getBirthday());
                birthCalendar.setTime(DateUtils.parseDate(oldInfo.getBirthday(), "yyyy-MM-dd"));
            }
            registAddressInput.setText(oldInfo.getOldHjAddress());
            liveAddressInput.setText(oldInfo.getRoad());
            oldTypeView.setText(oldInfo.getOldType());
            marriageView.setText(oldInfo.getMarriage());
            // The liveStatus input holds the record's socialNo field, and saveInfo writes it back
            // there.
            liveStatusInput.setText(oldInfo.getSocialNo());
            incomeSourceView.setText(oldInfo.getEconomicSources());
            diseaseView.setText(oldInfo.getCdNames());
            monthIncomeView.setText(oldInfo.getMonthIncome());
            urgentRelationInput.setText(oldInfo.getUrgentRelation());
            urgentNameInput.setText(oldInfo.getUrgentName());
            urgentPhoneInput.setText(oldInfo.getUrgentPhone());
            if (!StringUtils.isEmpty(oldInfo.getNation())) {
                nationView.setText(oldInfo.getNation());
                // indexOf gives -1 when the stored nation is not one of the asset names.
                nationIndex = nationList.indexOf(oldInfo.getNation());
            }
            if (!StringUtils.isEmpty(oldInfo.getSsMechanism())) {
                organizationView.setText(oldInfo.getSsMechanism());
                organizationIndex = organizationList.indexOf(oldInfo.getSsMechanism());
            }
            if (!StringUtils.isEmpty(oldInfo.getStreet()) && !StringUtils.isEmpty(oldInfo.getCommunity())) {
                street = oldInfo.getStreet();
                community = oldInfo.getCommunity();
                liveZoneView.setText(MessageFormat.format("{0} / {1}", street, community));
            }
            if (!StringUtils.isEmpty(oldInfo.getHjstreet()) && !StringUtils.isEmpty(oldInfo.getHjcommunity())) {
                hjStreet = oldInfo.getHjstreet();
                hjCommunity = oldInfo.getHjcommunity();
                homeZoneView.setText(MessageFormat.format("{0} / {1}", hjStreet, hjCommunity));
            }
            if (!StringUtils.isEmpty(oldInfo.getOldPinPath())) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldInfo.getOldPinPath(), householdImageView, imageDisplayOptions);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.old_photo_default, householdImageView, imageDisplayOptions);
            }
        }
    }

    /**
     * Item order decides the which values handled in onPhotoChoice: 0 camera, 1 gallery.
     */
    private void showPhotoChoice() {
        String[] items = {"拍照", "相册",};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setItems(items, this::onPhotoChoice);
        builder.show();
    }

    /**
     * Preselects the remembered index for the nation or organization view and 0 for any other
     * view. The picker can't be closed by tapping outside, and its result goes to
     * onNationOrgPicked.
     */
    private void showNationOrgPicker(ArrayList<String> list, TextView textView) {
        int index = 0;
        switch (textView.getId()) {
            case R.id.national:
                index = nationIndex;
                break;
            case R.id.organiztion:
                index = organizationIndex;
                break;
        }
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this,
                (option1, option2, option3, v) -> this.onNationOrgPicked(list, textView, option1, option2, option3, v))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setCyclic(false, false, false)
                .setSelectOptions(index, 0, 0)
                .setOutSideCancelable(false)
                .setSubmitText("确定")
                .setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView socialCardPicker = pickerBuilder.build();
        socialCardPicker.setPicker(list);
        socialCardPicker.show();
    }

    /**
     * Starts with nothing selected (-1), and the item callback returns true so taps are accepted.
     * On confirm, index 2 of the income list writes "1000~1999"; with no selection an empty string
     * is written.
     */
    private void showSingleChoice(ArrayList<String> list, String message, TextView textView) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("单选");
        builder.content(message);
        builder.items(list);
        builder.positiveText("确定");
        builder.widgetColor(-16776961);
        builder.itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> true);
        builder.onPositive((dialog, which) -> {
            int selectedIndex = dialog.getSelectedIndex();
            String selectedValue = selectedIndex >= 0 ? list.get(selectedIndex) : "";
            textView.setText(selectedValue);
        });
        builder.show();
    }

    /**
     * Starts with no preselection. On confirm the picked items are joined with commas and the
     * trailing comma is cut off, so indices 0 and 2 give "高血压,癌症". No picks give an empty string,
     * and null indices leave the text unchanged.
     */
    private void showMultiChoice(ArrayList<String> list, String message, TextView textView) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("多选");
        builder.content(message);
        builder.items(list);
        builder.positiveText("确定");
        builder.widgetColor(-16776961);
        builder.itemsCallbackMultiChoice(null, (dialog, which, text) -> true);
        builder.onPositive((dialog, which) -> {
            Integer[] selectedIndexes = dialog.getSelectedIndices();
            StringBuilder selected = new StringBuilder();
            if (selectedIndexes != null) {
                for (int index : selectedIndexes) {
                    if (index >= 0) {
                        selected.append(list.get(index)).append(",");
                    }
                }
                textView.setText(selected.length() > 0 ? selected.substring(0, selected.length() - 1) : "");
            }
        });
        builder.show();
    }

    /**
     * Preselects the remembered pair for the live or home zone, otherwise 0,0. The lists come from
     * the loader thread, so the picker shows whatever they hold when it is opened.
     */
    private void showAreaPicker(TextView textView) {
        int option1 = 0;
        int option2 = 0;
        int option3 = 0;
        switch (textView.getId()) {
            case R.id.livezone:
                option1 = liveAreaIndex;
                option2 = liveAreaSubIndex;
                break;
            case R.id.homezone:
                option1 = homeAreaIndex;
                option2 = homeAreaSubIndex;
                break;
        }
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this,
                (pickerOption1, pickerOption2, pickerOption3, v)
                        -> this.onAreaPicked(textView, pickerOption1, pickerOption2, pickerOption3, v));
        pickerBuilder.setDividerColor(Color.BLACK);
        pickerBuilder.setTextColorCenter(Color.BLACK);
        pickerBuilder.setContentTextSize(20);
        pickerBuilder.setCyclic(false, false, false);
        pickerBuilder.setSelectOptions(option1, option2, option3);
        pickerBuilder.setOutSideCancelable(false);
        pickerBuilder.setSubmitText("确定").setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView areaPicker = pickerBuilder.build();
        areaPicker.setPicker(cityBeans, cityNames);
        areaPicker.show();//显示所在社区的选择器
    }

    /**
     * Compresses the image into a new file, passing 30 and the screen size, and posts it as
     * multipart form data with type=avatar and a random UUID file name ending in .jpg. The request
     * runs on the io scheduler and the callbacks run on the main thread.
     */
    private void uploadAvatar(String photoPath) {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在修改头像..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN_KEY);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        String fileName = ImageCompressUtils.compress(photoPath, 30, dm.widthPixels, dm.heightPixels);
        File file = new File(fileName);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        UUID uuid = UUID.randomUUID();
        multipartBuilder.addFormDataPart("type", "avatar");
        multipartBuilder.addFormDataPart("file", uuid.toString() + ".jpg", fileBody);
        List<MultipartBody.Part> images = multipartBuilder.build().parts();
        MyApplication.apiService.uploadFiles(token, images)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody value) {
                        try {
                            String json = value.string();
                            // The first parse only reads status and message; on success the body
                            // is parsed again with a TypeToken so the data is typed as the
                            // uploaded image's String address.
                            ResponseBean<String> responseBean = new Gson()
                                    .fromJson(json, ResponseBean.class);
                            // Cancelled before saveInfo, which opens its own loading dialog.
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            if (responseBean.isStatus()) {
                                responseBean = new Gson().fromJson(json,
                                        new TypeToken<ResponseBean<String>>() {
                                        }.getType());
                                avatarUrl = responseBean.getData();
                                saveInfo();
                            } else {
                                showToast("上传图片失败," + responseBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger2.info("===onError====" + e.getMessage());
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        showToast("上传图片失败：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Works only when oldInfo is loaded. Form values are copied into the model, which is posted as
     * JSON via updateOld; on success it returns RESULT_OK and finishes.
     */
    private void saveInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在保存中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN_KEY);
        if (oldInfo != null) {
            Gson gson = new Gson();
            if (avatarChanged) {
                // The avatar address is overwritten only after an upload; otherwise the record
                // keeps its old one.
                oldInfo.setOldPinPath(avatarUrl);
            }
            oldInfo.setOldPhone(phoneInput.getText().toString());
            oldInfo.setMarriage(marriageView.getText().toString());
            oldInfo.setNation(nationView.getText().toString());
            oldInfo.setOldType(oldTypeView.getText().toString());
            oldInfo.setOldSex(sexView.getText().toString());
            oldInfo.setRoad(liveAddressInput.getText().toString());
            // The household address from the form is used only when the record has none.
            if (StringUtils.isEmpty(oldInfo.getOldHjAddress())) {
                oldInfo.setOldHjAddress(registAddressInput.getText().toString());
            }
            oldInfo.setSocialNo(liveStatusInput.getText().toString());
            oldInfo.setEconomicSources(incomeSourceView.getText().toString());
            oldInfo.setCdNames(diseaseView.getText().toString());
            oldInfo.setMonthIncome(monthIncomeView.getText().toString());
            oldInfo.setUrgentName(urgentNameInput.getText().toString());
            oldInfo.setUrgentPhone(urgentPhoneInput.getText().toString());
            oldInfo.setUrgentRelation(urgentRelationInput.getText().toString());
            // Taken from the fields set by the live-zone picker or fillForm, not parsed from the
            // zone view's text.
            oldInfo.setStreet(street);
            oldInfo.setCommunity(community);
            oldInfo.setSsMechanism(organizationView.getText().toString());
            // Plain concatenation with no separators: city "A", street "B", community "C" and road
            // "D" give "ABCD".
            oldInfo.setOldJzAddress(
                    oldInfo.getCity() + street + community + liveAddressInput.getText().toString());
            String userJson = gson.toJson(oldInfo);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    userJson);
            MyApplication.apiService.updateOld(token, requestBody)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseBody value) {
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            try {
                                String responseString = value.string();
                                ResponseBean<Object> responseBean = new Gson().fromJson(responseString,
                                        ResponseBean.class);
                                if (responseBean.isStatus()) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showToast("更新失败," + responseBean.getMsg());
                                }
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                                showToast("更新失败," + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            Logger2.error("==onError==" + e.getMessage());
                            showToast("更新失败," + e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
            showLongToast("未获取模型！");
        }
    }

    /**
     * Does nothing unless some app handles the capture intent. The output file is named by the
     * current milliseconds in the photo directory and created before the camera app gets it.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            photoFile = new File(FileUtils.getPhotoDir(this) + "/"
                    + System.currentTimeMillis() + ".jpg");

            FileUtils.createFile(photoFile);

            Uri photoUri;
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(this,
                        "com.sellevia.agedcareathome.fileProvider",
                        photoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * ACTION_PICK on the external images collection; the result arrives as request 0.
     */
    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the _data column of the first row, or null when the cursor is null, empty or lacks
     * that column; the cursor is closed in every non-null case.
     */
    private String queryImagePath(Uri uri, String selection) {
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        String imagePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex >= 0) {
                    imagePath = cursor.getString(dataIndex);
                }
            }
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Called from initData and again after a login result. On success the body is parsed a second
     * time with a TypeToken so the data becomes an OldInfoModel, which fillForm shows.
     */
    private void loadOldInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN_KEY);
        MyApplication.apiService.findPersonalInfo(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onNext(@NonNull ResponseBody value) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String responseString = value.string();
                            ResponseBean<Object> responseBean = new Gson().fromJson(responseString,
                                    ResponseBean.class);
                            if (responseBean.isStatus()) {
                                responseBean = new Gson().fromJson(responseString,
                                        new TypeToken<ResponseBean<OldInfoModel>>() {
                                        }.getType());
                                oldInfo = (OldInfoModel) responseBean.getData();
                                fillForm();
                            } else {
                                // Response code "10009" opens LoginActivity for result 250;
                                // onActivityResult then calls this method again.
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent login = new Intent(PersonDataActivity.this,
                                            LoginActivity.class);
                                    startActivityForResult(login, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取用户信息失败！" + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showLongToast("获取用户信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showLongToast("获取用户信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });

    }

    /**
     * Asks for both storage entries under code 100; the result handler resumes the pending action.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                STORAGE_PERMISSIONS,
                100);
    }

    /**
     * Both branches end at request 100: if camera is missing it is asked under 101, whose grant
     * calls this again and then reaches the storage request.
     */
    private void requestCameraPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    101);
        } else {
            ActivityCompat.requestPermissions(this,
                    STORAGE_PERMISSIONS,
                    100);
        }
    }

    /**
     * Used for both national.json and orgData.json, which are read with the same shape: a data
     * array whose entries each contribute their name, in file order.
     */
    private ArrayList<String> loadNationList(String fileName) {
        ArrayList<String> nationList = new ArrayList<>();
        String jsonString = readAssetJson(fileName);
        NationalEntity nationalEntity;
        Gson gson = new Gson();
        nationalEntity = gson.fromJson(jsonString, NationalEntity.class);
        for (NationalEntity.DataBean dataBean : nationalEntity.getData()) {
            nationList.add(dataBean.getName());
        }
        return nationList;
    }

    /**
     * Handles three URI shapes. A media document id such as "image:42" gives the selection
     * "_id=42" on the external images collection. A downloads document id is parsed as a long and
     * appended to the public downloads URI. A plain content URI is queried directly. Anything else
     * returns null.
     */
    private String getPathFromIntent(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            }
        } else if ("content".equals(uri.getScheme())) {
            imagePath = queryImagePath(uri, null);
        }
        return imagePath;
    }

    /**
     * Runs on the loader thread. Each parsed entry adds one list of its children's names to
     * cityNames at the same index, so an entry with children X and Y gives cityNames.get(0) = [X,
     * Y]. Message 1 is posted at the end.
     */
    private void loadCityData() {
        String city = new AssetReader().readAsset(this, "city.json");
        cityBeans = parseCityList(city);

        for (int i = 0; i < cityBeans.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            for (int j = 0; j < cityBeans.get(i).getCityBeanList().size(); j++) {
                cityList.add(((TextBean.CityBeanListBean) cityBeans.get(i).getCityBeanList().get(j)).getName());
            }
            cityNames.add(cityList);
        }
        loadHandler.sendEmptyMessage(1);
    }

    /**
     * Expects a top-level JSON array and converts each element back to text for Gson to read as a
     * TextBean. A non-object element makes optJSONObject return null, which ends the loop through
     * the catch. Entries parsed before an error are kept, and message 2 is posted.
     */
    public ArrayList<TextBean> parseCityList(String jsonStr) {
        JSONArray jsonBeans;
        ArrayList<TextBean> cityList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            jsonBeans = jsonArray;
            Gson gson = new Gson();
            for (int i = 0; i < jsonBeans.length(); i++) {
                JSONObject provinceObj = jsonBeans.optJSONObject(i);
                TextBean provinceBean = gson.fromJson(provinceObj.toString(), TextBean.class);
                cityList.add(provinceBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadHandler.sendEmptyMessage(2);
        }
        return cityList;
    }
}
