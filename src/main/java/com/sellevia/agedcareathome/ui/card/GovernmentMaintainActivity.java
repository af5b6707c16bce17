/*
 * Edits the user's current government allowance card record through a form. After a short delay it
 * loads the card in use, then the nearby record, and fills phone, address, allowance type, zone
 * and the care-person choices from it. On submit it validates the form and blocks an unchanged
 * type. When proof is needed it first uploads the image and takes the returned path, then posts
 * the whole GovernmentBean as JSON and finishes with RESULT_OK. A background thread parses the
 * bundled city JSON and reports through MessageHandler. The form flags, carePersons, imagePath and
 * tsclPath are shared between the listeners and the network callbacks.
 */
package com.sellevia.agedcareathome.ui.card;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.GovernmentBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.FileUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.ImageCompressUtils;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.AlertDialog;
import com.sellevia.agedcareathome.view.InterViewEditText;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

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

import org.json.JSONArray;

public class GovernmentMaintainActivity extends BaseActivity {
    /**
     * Built at field init; initData adds one rule each for phone, address and allowance type, and
     * onSubmitClick checks them one at a time by view id.
     */
    private FormValidator formValidator = new FormValidator(this);

    private EditText phoneEdit;
    private TextView zoneView;
    private TextView ageTypeView;
    private EditText addressEdit;
    private TextView submitView;
    private ImageView devotionImg;
    private LinearLayout devotionLayout;
    private View devotionView;
    private NestedScrollView scrollView;
    private RadioGroup helpGroup;
    private LinearLayout careWhoLayout;
    private CheckBox carePerson1Box;
    private CheckBox carePerson2Box;
    private CheckBox carePerson3Box;
    private CheckBox carePerson4Box;
    private CheckBox carePersonOtherBox;
    private InterViewEditText otherPersonEdit;

    /**
     * Target file that openCamera hands to the camera app; read back when request code 1 returns
     * RESULT_OK.
     */
    private File photoFile;
    /**
     * Alias of the activity, used where a Context is needed inside anonymous observers and dialog
     * builders.
     */
    private Context context = this;
    /**
     * Guard for message 0 in MessageHandler: a parse thread is started only while this is null.
     */
    private Thread loadThread;//解析城镇json字符串线程
    /**
     * Starts empty and is replaced by the data of the fetchBasicInfo response; submitInfo writes
     * the form back into whichever object it then holds and serialises it.
     */
    private GovernmentBean governmentBean = new GovernmentBean();
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    /**
     * Index picked in the photo dialog (0 camera, 1 gallery), or -1 before any pick; read after
     * the storage permission result to decide which picker to open.
     */
    private int photoSourceIndex = -1;

    /**
     * street and community are set only by fillForm, and only when both are non-empty; submitInfo
     * sends them unchanged, so they stay null when the record has none.
     */
    private String street;
    private String community;
    private SimpleBottomFragment ageTypeFragment;
    /**
     * Labels shown in the allowance bottom sheet; onAgeTypeSelected compares the chosen label with
     * the third entry by exact string, so that text and the literal there must stay identical.
     */
    private final static List<String> ageTypeOptions = new ArrayList<>(Arrays.asList(new String[]{
            "60周岁（含）以上中度失能失智",
            "60周岁（含）以上重度失能失智",
            "70周岁以上（提交特殊贡献证明材料）",
            "80周岁以上需要照顾的老人"
    }));
    /**
     * Code of the record's allowance type, set first by fetchCardInfo and then by fillForm;
     * checkCardTypeUnchanged compares the chosen label's code against it.
     */
    private String cardType = "";
    private boolean needsHelp, needsDevotionProof;//是否需要赡养 - 是否需要特殊贡献证明
    /**
     * Codes "1" to "5" in the order the boxes were checked; each box adds its code when it becomes
     * checked and removes it when unchecked. joinCarePersons turns the list into the submitted
     * string.
     */
    private List<String> carePersons = new ArrayList<>();
    /**
     * cityBeans and cityNames are filled on loadThread by loadCityData; cityNames.get(i) holds the
     * child names of cityBeans.get(i).
     */
    private ArrayList<TextBean> cityBeans = new ArrayList<>();//城市地址数据集合
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();//城市名称
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the read grant and
     * grantResults[1] as the write grant.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Local file path of the picked or captured proof image; required before submit when
     * needsDevotionProof is set.
     */
    private String imagePath;
    /**
     * Server path returned by uploadImage; submitInfo clears it when proof is not needed so an
     * earlier upload is not sent.
     */
    private String tsclPath;//特殊贡献凭证路径

    private MessageHandler handler;
    /**
     * Every network subscription is added here in onSubscribe and disposed in onDestroy, so no
     * callback touches views of a destroyed activity.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    protected void initData(Bundle params) {
    }

    @Override
    protected void initData() {
        // Created here because bindListeners attaches its selection listener, so initData has to
        // run before bindListeners.
        ageTypeFragment = new SimpleBottomFragment(ageTypeOptions, this);
        handler = new MessageHandler(this);
        // Message 0 makes MessageHandler start the city parsing thread.
        handler.sendEmptyMessage(0);
        // 校验器
        formValidator.addRule(new FormValidator.FieldRule(phoneEdit, RegexUtils.nonBlankPattern(1), "请输入电话号码"));
        formValidator.addRule(new FormValidator.FieldRule(addressEdit, RegexUtils.nonBlankPattern(1), "请输入现居住地址"));
        formValidator.addRule(new FormValidator.FieldRule(ageTypeView, RegexUtils.nonBlankPattern(1), "请选择变更津贴类型"));

        // Options for the proof thumbnail: placeholder while loading, fallback image on failure,
        // memory and disk caching, and rounded corners.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOptionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        imageOptionsBuilder.showImageOnLoading(R.mipmap.upload);
        imageOptionsBuilder.showImageOnFail(R.mipmap.no_resource);
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory at
        // the cost of alpha.
        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100));
        imageOptions = imageOptionsBuilder.build();

        // Closed by the static LoadingDialog.cancel() in the fetchCardInfo callbacks, not through
        // this local reference.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("请稍后..");
        loadingDialog.show();

        // fetchCardInfo runs on the Timer thread after 500 ms; its callbacks come back on the main
        // thread through observeOn.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchCardInfo();
            }
        }, 500);
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.phone);
        zoneView = findViewById(R.id.zone);
        ageTypeView = findViewById(R.id.age_type);
        addressEdit = findViewById(R.id.live_address);
        submitView = findViewById(R.id.submit_handle);
        scrollView = findViewById(R.id.scrollView);
        devotionImg = findViewById(R.id.devotionImg);
        devotionLayout = findViewById(R.id.ll_devotion);
        devotionView = findViewById(R.id.view_devotion);

        helpGroup = findViewById(R.id.rg_help);
        careWhoLayout = findViewById(R.id.ll_who_care);
        carePerson1Box = findViewById(R.id.cb_one);
        carePerson2Box = findViewById(R.id.cb_two);
        carePerson3Box = findViewById(R.id.cb_three);
        carePerson4Box = findViewById(R.id.cb_four);
        carePersonOtherBox = findViewById(R.id.cb_other);
        otherPersonEdit = findViewById(R.id.et_other);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_government_maintain);
    }

    /**
     * Zone is display-only: the click hides the keyboard and explains by toast that changes must
     * be made at the community.
     */
    public void zone(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }

    /**
     * Runs on loadThread. Parses the JSON array and maps each element to a TextBean with Gson. On
     * any exception it posts message 2 and returns the elements parsed so far, possibly none.
     */
    public ArrayList<TextBean> parseCityList(String cityData) {
        ArrayList<TextBean> cityBeanList = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(cityData);
            Gson gson = new Gson();
            TextBean cityBean;
            for (int i = 0; i < data.length(); i++) {//遍历JSONArray
                // optJSONObject returns null for a non-object element, so toString throws and the
                // loop ends in the catch with the earlier items kept.
                cityBean = gson.fromJson(data.optJSONObject(i).toString(), TextBean.class);
                cityBeanList.add(cityBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
        return cityBeanList;
    }

    @Override
    protected void bindListeners() {
        /**
         * 上传特殊历程证明
         */
        devotionImg.setOnClickListener(v -> onDevotionClick(v));

        /**
         * 提交办理
         */
        submitView.setOnClickListener(v -> onSubmitClick(v));

        // Bottom sheet choice updates the label, the proof section and needsDevotionProof.
        ageTypeFragment.setOnChoiceSelectedListener(ageType -> onAgeTypeSelected(ageType));
        carePerson1Box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCarePerson1Checked(buttonView, isChecked);
        });
        carePerson2Box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCarePerson2Checked(buttonView, isChecked);
        });
        carePerson3Box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCarePerson3Checked(buttonView, isChecked);
        });
        carePerson4Box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCarePerson4Checked(buttonView, isChecked);
        });
        carePersonOtherBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCarePersonOtherChecked(buttonView, isChecked);
        });
        // Drives needsHelp and the care-person section; also fired when fillForm calls
        // helpGroup.check.
        helpGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onHelpChanged(group, checkedId);
        });
    }

    /**
     * Opens the allowance bottom sheet under tag "age", ignoring rapid repeat taps and hiding the
     * keyboard first.
     */
    public void age(View view) {
        if (!ClickUtils.isFastClick()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (ageTypeFragment != null) {
                ageTypeFragment.show(getSupportFragmentManager(), "age");
            }
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Runs messages on the activity's handler: 0 starts the city parse thread once, 1 and 2 only
     * log the outcome of that parse.
     */
    private class MessageHandler extends ActivityHandler {
        public MessageHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int what) {
            switch (msg.what) {
                case 0:
                    if (loadThread == null) {
                        loadThread = new Thread(() -> loadCityData());
                        loadThread.start();
                    }
                    break;
                case 1:
                    Logger2.logInfo("地址数据获取成功");
                    break;
                case 2:
                    Logger2.logInfo("地址数据获取失败");
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    // A null path, such as a file-scheme Uri or a failed query, leaves any earlier
                    // imagePath in place and only shows a toast.
                    String pickedPath = getImagePathFromIntent(data);
                    if (pickedPath != null) {
                        imagePath = pickedPath;
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(),
                                devotionImg, imageOptions);
                    } else {
                        showToast("无法读取所选图片");
                    }
                } else {
                    Logger2.logInfo("放弃打开图库");
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into photoFile through EXTRA_OUTPUT, so the result intent
                    // is not read here.
                    imagePath = photoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(imagePath)).toString(),
                            devotionImg, imageOptions);
                } else {
                    Logger2.logInfo("放弃拍照");
                }
                break;
            // After a successful login the start-up load is repeated: loading dialog, then
            // fetchCardInfo after 500 ms.
            case 250:
                if (resultCode == RESULT_OK) {
                    com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
                    loadingDialog.setMessage("请稍后..");
                    loadingDialog.show();

                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            fetchCardInfo();
                        }
                    }, 500);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) loadThread = null;
        // Drops pending handler messages so no 0, 1 or 2 is handled after destroy.
        handler.removeCallbacksAndMessages(null);
        // Disposing the subscriptions stops their onNext and onError from running against the
        // finished activity.
        disposables.dispose();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Storage result: fewer than two entries, as from a dismissed dialog, counts as a
            // denied read. With both granted it opens the picker chosen in photoSourceIndex.
            case 100:
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("未授予读取权限，无法使用该功能，请开启权限");
                } else {
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        showToast("未授予写入权限，无法使用该功能，请开启权限");
                    } else {
                        switch (photoSourceIndex) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                }
                break;
            // Camera granted leads back into requestCameraPermission, which now sees the grant and
            // asks for storage, so the camera path runs camera, then storage (100), then
            // openCamera.
            case 101:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("未授予拍照权限，无法使用该功能，请开启权限");
                } else requestCameraPermission();
                break;
        }
    }

    /**
     * Checks run in this order and stop at the first failure: allowance type, phone, address,
     * fast-click guard, unchanged type, care persons when help is chosen, then proof image.
     */
    private void onSubmitClick(View v) {
        if (!formValidator.validateById(R.id.age_type)) {
            return;
        }
        if (!formValidator.validateById(R.id.phone)) return;
        if (!formValidator.validateById(R.id.live_address)) return;

        if (!ClickUtils.isFastClick()) {
            if (checkCardTypeUnchanged()) return;
            if (needsHelp && carePersons.isEmpty()) {
                showToast("请选择帮助照顾对象");
                return;
            }

            // With proof required, submission is chained: uploadImage stores tsclPath and calls
            // submitInfo only on a successful upload, so this path returns without submitting
            // here.
            if (needsDevotionProof) {
                if (StringUtils.isEmpty(imagePath)) {
                    showToast("请上传本市户籍证明");
                } else {
                    // 校验通过，开始上传图片，上传成功后再提交
                    uploadImage(imagePath);
                }
                return;
            }
            submitInfo();
        }
    }

    private void onHelpChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            // The scroll is posted so it runs after the newly visible section has been laid out.
            case R.id.help_yes:
                needsHelp = true;
                careWhoLayout.setVisibility(View.VISIBLE);
                scrollView.post(() -> scrollToCareWho());
                break;
            // Unchecking each box fires its listener, which removes its code, so carePersons ends
            // empty and the other-person text is cleared.
            case R.id.help_no:
                needsHelp = false;
                careWhoLayout.setVisibility(View.GONE);
                carePerson1Box.setChecked(false);
                carePerson2Box.setChecked(false);
                carePerson3Box.setChecked(false);
                carePerson4Box.setChecked(false);
                carePersonOtherBox.setChecked(false);
                break;
            default:
                break;
        }
    }

    private void onAgeTypeSelected(String ageType) {
        ageTypeFragment.dismiss();
        // Exact match against the third ageTypeOptions label decides whether the proof section
        // shows and proof is required.
        if ("70周岁以上（提交特殊贡献证明材料）".equals(ageType)) {
            devotionView.setVisibility(View.VISIBLE);
            devotionLayout.setVisibility(View.VISIBLE);
            needsDevotionProof = true;
        } else {
            devotionView.setVisibility(View.GONE);
            devotionLayout.setVisibility(View.GONE);
            needsDevotionProof = false;
        }
        ageTypeView.setText(ageType);
    }

    /**
     * The four box handlers differ only in the code "1" to "4" they add or remove.
     */
    private void onCarePerson1Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            carePersons.add("1");
        } else {
            carePersons.remove("1");
        }
    }

    private void onCarePerson2Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            carePersons.add("2");
        } else {
            carePersons.remove("2");
        }
    }

    private void onCarePerson3Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            carePersons.add("3");
        } else {
            carePersons.remove("3");
        }
    }

    private void onCarePerson4Checked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            carePersons.add("4");
        } else {
            carePersons.remove("4");
        }
    }

    /**
     * Code "5" marks another person; unchecking also hides and clears the free-text field so no
     * stale name is submitted.
     */
    private void onCarePersonOtherChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            otherPersonEdit.setVisibility(View.VISIBLE);
            scrollView.post(() -> scrollToOtherInput());
            carePersons.add("5");
        } else {
            otherPersonEdit.setVisibility(View.GONE);
            otherPersonEdit.setText("");
            carePersons.remove("5");
        }
    }

    /**
     * which is the item index from showPhotoDialog (0 camera, 1 gallery); it is stored first
     * because the permission result comes back later and needs it.
     */
    private void onPhotoSourceChosen(DialogInterface dialog, int which) {
        photoSourceIndex = which;
        switch (which) {
            case 0:
                // 点击拍照
                requestCameraPermission();
                break;
            case 1:
                // 点击相册
                requestStoragePermission();
                break;
        }
    }

    /**
     * Returns null for a null or empty list; otherwise joins with commas and drops the last one,
     * e.g. ["1","5"] gives "1,5," and then "1,5".
     */
    private String joinCarePersons(List<String> persons) {
        StringBuilder builder = new StringBuilder();
        if (persons == null || persons.isEmpty()) {
            return null;
        }
        for (String person : persons) {
            builder.append(person);
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * 表单自动填充
     */
    private void fillForm() {
        // Called only with a non-null governmentBean from fetchBasicInfo.
        phoneEdit.setText(governmentBean.getOldPhone());
        addressEdit.setText(governmentBean.getOldJzAddress());
        // Replaces the code set by fetchCardInfo, so the unchanged check compares against this
        // record's type.
        cardType = governmentBean.getZfgmfwCardType();
        ageTypeView.setText(CardTypeUtils.toCardTypeName(cardType));
        // The proof section starts hidden, while needsDevotionProof follows whether the stored
        // code equals "70".
        devotionView.setVisibility(View.GONE);
        devotionLayout.setVisibility(View.GONE);
        needsDevotionProof = "70".equals(cardType);
        // Checking the radio fires onHelpChanged; it runs before the boxes are set because
        // choosing help_no unchecks every box.
        if (governmentBean.getCanCare()) helpGroup.check(R.id.help_yes);
        else helpGroup.check(R.id.help_no);

        if (!StringUtils.isEmpty(governmentBean.getStreet()) &&
                !StringUtils.isEmpty(governmentBean.getCommunity())) {
            street = governmentBean.getStreet();
            community = governmentBean.getCommunity();
            zoneView.setText(MessageFormat.format("{0} / {1}", street, community));
        }

        // Each code is matched as a substring of the stored string, e.g. "1,3" checks boxes 1 and
        // 3; each setChecked fires its listener, which rebuilds carePersons.
        String carePersonStr = governmentBean.getCarePerson();
        if (carePersonStr == null) carePersonStr = "";
        if (carePersonStr.contains("1")) carePerson1Box.setChecked(true);
        if (carePersonStr.contains("2")) carePerson2Box.setChecked(true);
        if (carePersonStr.contains("3")) carePerson3Box.setChecked(true);
        if (carePersonStr.contains("4")) carePerson4Box.setChecked(true);
        if (carePersonStr.contains("5")) {
            // Checking the other box first makes the text field visible, then the saved name is
            // filled in.
            carePersonOtherBox.setChecked(true);
            otherPersonEdit.setText(governmentBean.getOtherPerson());
        }
    }

    /**
     * Item order sets the which index read by onPhotoSourceChosen: 0 camera, 1 gallery.
     */
    private void showPhotoDialog() {
        final String[] items = new String[]{"拍照", "相册"};
        androidx.appcompat.app.AlertDialog.Builder customizeDialog = new androidx.appcompat.app.AlertDialog.Builder(GovernmentMaintainActivity.this);
        customizeDialog.setItems(items, (dialog, which) -> onPhotoSourceChosen(dialog, which));
        customizeDialog.show();
    }

    /**
     * Maps the shown label back to a code and, when it equals cardType, shows a dialog and returns
     * true so submission stops. A null cardType never blocks.
     */
    private boolean checkCardTypeUnchanged() {
        if (cardType != null && cardType.equals(CardTypeUtils.toCardTypeCode(ageTypeView.getText().toString()))) {
            AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(context);
            builder.setTitle("提交失败");
            builder.setContent("申请类型未修改，请检查您的填写内容");
            builder.setButton("返回填写", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.create().show();
            return true;
        }
        return false;
    }

    /**
     * 提交变更信息
     */
    private void submitInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交中..");
        loadingDialog.show();

        // The saved user token is sent with every request of this screen.
        String token = MyApplication.preferences.getString(AppConstants.USER_TOKEN);
        Gson gson = new Gson();

        // 设置表单数据
        governmentBean.setOldPhone(phoneEdit.getText().toString());
        // The label is converted back to a code so the server receives the same form of value that
        // fillForm read.
        governmentBean.setZfgmfwCardType(CardTypeUtils.toCardTypeCode(ageTypeView.getText().toString()));
        governmentBean.setOldJzAddress(addressEdit.getText().toString());
        governmentBean.setStreet(street);
        governmentBean.setCommunity(community);
        governmentBean.setCanCare(needsHelp);
        // tsclPath may still hold an earlier upload when the type was switched away from the proof
        // option.
        if (!needsDevotionProof) {
            tsclPath = null;
        }// 如果不需要传就置空
        governmentBean.setTsclPath(tsclPath);
        governmentBean.setCarePerson(joinCarePersons(carePersons));
        if (carePersonOtherBox.isChecked()) {
            governmentBean.setOtherPerson(Objects.requireNonNull(otherPersonEdit.getText()).toString());
        } else {
            governmentBean.setOtherPerson(null);
        }

        String jsonString = gson.toJson(governmentBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

        // Work runs on the io scheduler and results are delivered on the main thread, so the
        // callbacks can update views and finish the activity.
        MyApplication.apiService.updateZfgmfw(token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog is closed before parsing so it goes away on both the success
                        // and the failure paths.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
                            // A false status shows the server message and keeps the user on the
                            // form.
                            if (!responseBean.isStatus()) {
                                showToast("提交失败," + responseBean.getMsg());
                                return;
                            }
                            // RESULT_OK tells the caller the record changed before this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showToast("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 上传特殊贡献凭证
     */
    private void uploadImage(String path) {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在上传材料..");
        loadingDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.USER_TOKEN);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // ImageCompressUtils is given the source path, 30 and the screen size; the file it returns
        // is what gets uploaded.
        File file = new File(ImageCompressUtils.compress(path, 30, width, height));
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        UUID uuid = UUID.randomUUID();
        builder.addFormDataPart("type", "zfgmfw");
        builder.addFormDataPart("file", uuid.toString() + ".jpg", body);

        List<MultipartBody.Part> parts = builder.build().parts();

        MyApplication.apiService.uploadCardFiles(token, parts)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String data = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean result = gson.fromJson(data, ResponseBean.class);
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            // The body is parsed a second time with a TypeToken because the raw
                            // ResponseBean cannot give the data as a String.
                            if (result.isStatus()) {
                                Type type = new TypeToken<ResponseBean<String>>() {
                                }.getType();
                                ResponseBean<String> responseBean = gson.fromJson(data, type);
                                tsclPath = responseBean.getData();
                                submitInfo();
                            } else {
                                showToast("上传图片失败," + result.getMsg());
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            showToast("上传图片失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.logInfo("===onError====" + e.getMessage());
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        showToast("上传图片失败：" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 打开相机拍照
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            String photoPath = FileUtils.getPhotoDir(this) + "/" + System.currentTimeMillis() + ".jpg";
            photoFile = new File(photoPath);
            FileUtils.createFile(photoFile);
            Uri photoUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 如果在Android7.0以上,使用FileProvider获取Uri
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoUri = FileProvider.getUriForFile(GovernmentMaintainActivity.this,
                        "com.sellevia.agedcareathome.fileProvider", photoFile);

            } else {
                photoUri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Asks for one image from the external image collection; the result comes back under request
     * code 0.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, 0);
    }

    /**
     * First step of loading: the record in use must have a card type before fetchBasicInfo runs.
     * Code "10009" opens the login screen with request 250, whose OK result starts this step
     * again.
     */
    private void fetchCardInfo() {
        String token = MyApplication.preferences.getString(AppConstants.USER_TOKEN);
        MyApplication.apiService.findZfgmfwInUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<GovernmentBean>>() {
                                }.getType();
                                ResponseBean<GovernmentBean> bean = gson.fromJson(result, type);
                                // A missing data object or type leaves cardType null, which stops
                                // the chain with an error.
                                cardType = bean.getData() != null ? bean.getData().getZfgmfwCardType() : null;
                                if (cardType != null) {
                                    // 获取证件信息成功，才能去接着获取基本信息
                                    fetchBasicInfo();
                                } else showError("获取证件信息失败!");
                            } else if ("10009".equals(responseBean.getCode())) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else showToast("获取证件详情失败," + responseBean.getMsg());
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取证件详情失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showToast("获取证件详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Second step of loading: replaces governmentBean with the returned record and fills the form
     * when it is non-null. On code "10009" it opens login the same way as fetchCardInfo.
     */
    private void fetchBasicInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.USER_TOKEN);
        MyApplication.apiService.findNearbyZfgmfw(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
                            if (!responseBean.isStatus()) {
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取信息失败！" + responseBean.getMsg());
                                }
                                return;
                            }
                            Type type = new TypeToken<ResponseBean<GovernmentBean>>() {
                            }.getType();
                            ResponseBean<GovernmentBean> bean = gson.fromJson(result, type);
                            // A null data object leaves governmentBean null and the form
                            // untouched.
                            governmentBean = bean.getData();
                            if (governmentBean != null) {
                                fillForm();
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showError("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.logError("==onError==" + e.getMessage());
                        showError("获取信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取图片路径
     */
    private String queryImagePath(Uri externalContentUri, String selection) {
        // Returns the _data column of the first matching row, or null when the cursor is null or
        // has no rows or no _data column. An opened cursor is always closed.
        String targetPath = null;
        // A null projection asks for all columns; the _data column is then looked up by name.
        Cursor cursor = getContentResolver().query(externalContentUri, null, selection, null, null);
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0 && cursor.moveToFirst())
                targetPath = cursor.getString(index);
            cursor.close();
        }
        return targetPath;
    }

    /**
     * Result arrives in onRequestPermissionsResult as 100, even when the permissions were already
     * granted.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, storagePermissions, 100);
    }

    /**
     * Camera must be granted before storage is requested; a missing camera grant goes through
     * request 101 first.
     */
    private void requestCameraPermission() {
        int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Turns a gallery result into a file path: media documents by their row id, download documents
     * by numeric id, other content Uris by a direct query. Any other case returns null.
     */
    private String getImagePathFromIntent(Intent data) {
        String targetPath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                //第一步：根据document id解析路径
                String id = documentId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                //第二步，查询数据，找到文件路径
                targetPath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are read as numeric row ids and appended to the public
                // downloads Uri; a non-numeric id (e.g. raw: or msf:) leaves the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    targetPath = queryImagePath(contentUri, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else if ("content".equals(uri.getScheme())) {
            targetPath = queryImagePath(uri, null);
        }
        return targetPath;
    }

    /**
     * Runs on loadThread: reads the bundled city JSON, parses it, then builds one list of child
     * names for each top-level entry before posting message 1.
     */
    private void loadCityData() {
        String cityData = new AssetReader().read(this, "city.json");
        cityBeans = parseCityList(cityData);
        for (int i = 0; i < cityBeans.size(); i++) {
            ArrayList<String> cityName = new ArrayList<>();
            for (int j = 0; j < cityBeans.get(i).getCityBeanList().size(); j++) {
                cityName.add(cityBeans.get(i).getCityBeanList().get(j).getName());
            }
            cityNames.add(cityName);
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * Posted from the other-person checkbox so the scroll runs after the field becomes visible;
     * both scroll helpers scroll to the bottom.
     */
    private void scrollToOtherInput() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToCareWho() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Tapping the proof image opens the camera-or-gallery choice.
     */
    private void onDevotionClick(View v) {
        showPhotoDialog();
    }
}
