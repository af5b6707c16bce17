/*
 * Drives a form screen where a logged-in user fills in or reviews a care application, attaches up
 * to three proof photos and submits it to the server. Setup reads city data from an asset on a
 * worker thread. After a half-second delay it asks the server for a saved application, filling the
 * form from it or, if there is none, from the person's profile. Photos come from the camera or the
 * gallery after permission checks and are held as local paths with pending flags. On submit,
 * checkAndUpload uploads pending photos one at a time and posts the JSON application once none is
 * left.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.sellevia.agedcareathome.data.model.OldInfoModel;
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
import com.sellevia.agedcareathome.view.InterViewEditText;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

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

public class GovernmentApplyActivity extends BaseActivity {

    /**
     * Holds the rules added in initData; onSubmitClicked calls validateAll and stops before any
     * photo check or upload when it fails.
     */
    private FormValidator validator = new FormValidator(this);
    /**
     * The four application types listed in the bottom sheet; onCareTypeSelected matches only the
     * third one by exact text to show and require the special-contribution photo.
     */
    private static final List<String> careOptions = new ArrayList<>(
            Arrays.asList("60周岁（含）以上中度失能失智", "60周岁（含）以上重度失能失智", "70周岁以上（提交特殊贡献证明材料）", "80周岁以上需要照顾的老人"));

    // 相机/相册请求码
    private static final int CAMERA_REQUEST_CODE_HOUSEHOLD = 1;
    /**
     * Each camera code is its gallery code plus one.
     */
    private static final int IMAGE_REQUEST_CODE_HOUSEHOLD = 0;
    /**
     * The financial and devotion pairs use the same camera/gallery layout as household, so
     * onActivityResult can tell both the photo slot and the source from one request code.
     */
    private static final int CAMERA_REQUEST_CODE_FINANCIAL = 3;
    private static final int IMAGE_REQUEST_CODE_FINANCIAL = 2;
    private static final int CAMERA_REQUEST_CODE_DEVOTION = 5;
    private static final int IMAGE_REQUEST_CODE_DEVOTION = 4;

    // 权限请求码
    private static final int REQUEST_PERMISSION_STORAGE_AND_CAMERA_HOUSEHOLD = 101;
    /**
     * Permission codes are the image type (1 household, 2 financial, 3 devotion) plus 100 for
     * camera-with-storage or plus 200 for storage only, as built in onImageSourceChosen; e.g.
     * choosing the gallery for the financial photo gives 2 + 200 = 202.
     */
    private static final int REQUEST_PERMISSION_STORAGE_ONLY_HOUSEHOLD = 201;
    private static final int REQUEST_PERMISSION_STORAGE_AND_CAMERA_FINANCIAL = 102;
    private static final int REQUEST_PERMISSION_STORAGE_ONLY_FINANCIAL = 202;
    private static final int REQUEST_PERMISSION_STORAGE_AND_CAMERA_DEVOTION = 103;
    private static final int REQUEST_PERMISSION_STORAGE_ONLY_DEVOTION = 203;

    // 临时文件（拍照中间态）
    private File householdTempFile, financialTempFile, devotionTempFile;

    // 图片路径
    private String housePath, moneyPath, devotionPath;
    /**
     * Local file paths of photos picked on this device, set in onActivityResult; the fields above
     * hold server paths, either returned by an upload or restored from a saved application.
     */
    private String housePathLocal, moneyPathLocal, devotionPathLocal;
    /**
     * True while the matching local photo still has to be uploaded; set when a photo is picked and
     * cleared only by a successful upload, so a failed upload is tried again on the next submit.
     */
    private boolean householdPending, financialPending, devotionPending;

    // 位置
    private String street, community;

    // 开关
    private boolean canCare, haveChild, devotionRequired;

    /**
     * Province entries parsed from the city asset by loadCityData on its worker thread;
     * options2Items gets one list of city names per province at the same index.
     */
    private ArrayList<TextBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private AddressHandler handler;
    /**
     * Started at most once by AddressHandler message 0 while this is null; onDestroy drops the
     * reference.
     */
    private Thread loadThread;

    // 控件
    private ImageView householdImg, financialImg, devotionImg;
    private TextView submitText, nameText, idCardText, zoneText, careTypeText;
    private EditText addressEdit, phoneEdit;
    private NestedScrollView scrollView;
    private LinearLayout careWhoLayout, devotionLayout;
    private View devotionView;
    /**
     * Bottom sheet listing careOptions; a selection reaches onCareTypeSelected through the
     * listener set in bindListeners.
     */
    private SimpleBottomFragment bottomFragment;
    private DisplayImageOptions imageOptions;
    private RadioButton childYesBtn, helpYesBtn;
    private CheckBox cbCareOne, cbCareTwo, cbCareThree, cbCareFour, cbCareOther;

    private InterViewEditText otherCareEdit;
    /**
     * Codes "1" to "5" of the ticked care-who boxes, kept by the checkbox listeners and joined by
     * joinCareWho for submission; code "5" is the other box, whose text is in otherCareEdit.
     */
    private List<String> careWhoList = new ArrayList<>();

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {
        bottomFragment = new SimpleBottomFragment(careOptions, this);
        handler = new AddressHandler(this);
        // Message 0 makes AddressHandler start the city-data worker thread; its outcome comes back
        // as message 1 or 2, both of which are only logged.
        handler.sendEmptyMessage(0);

        // Address, application type and phone must each match RegexUtils.nonBlankPattern(1); the
        // message given with a rule is what the user sees when that rule fails at submit.
        validator.addRule(new FormValidator.FieldRule(addressEdit,
                RegexUtils.nonBlankPattern(1), "请选择联系地址"));
        validator.addRule(new FormValidator.FieldRule(careTypeText,
                RegexUtils.nonBlankPattern(1), "请选择申请类型"));
        validator.addRule(new FormValidator.FieldRule(phoneEdit,
                RegexUtils.nonBlankPattern(1), "请输入电话号码"));

        // Preview options shared by all three photo slots: upload icon while loading, fallback
        // icon on failure, memory and disk caching, RGB_565 for two bytes per pixel instead of
        // four, and corners rounded with a radius of 100 pixels.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.mipmap.upload);
        optionsBuilder.showImageOnFail(R.mipmap.no_resource);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100));
        imageOptions = optionsBuilder.build();

        // The dialog stays up until loadApplyData or fetchOldInfoAndFill calls the static
        // LoadingDialog.cancel in one of their result branches.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        //定时0.5秒
        Timer timer = new Timer();
        // The task runs loadApplyData on the Timer's own background thread after 500 ms, then
        // cancels the timer so that thread ends. The request observes on the main thread, so the
        // view updates in its callbacks run on the UI thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                loadApplyData();
                timer.cancel();
            }
        };
        timer.schedule(task, 500);
    }

    @Override
    protected void initViews() {
        nameText = findViewById(R.id.realName);
        idCardText = findViewById(R.id.idCard);
        phoneEdit = findViewById(R.id.phone);
        careTypeText = findViewById(R.id.type);
        zoneText = findViewById(R.id.zone);
        addressEdit = findViewById(R.id.address);
        householdImg = findViewById(R.id.householdImg);
        financialImg = findViewById(R.id.financialImg);
        devotionImg = findViewById(R.id.devotionImg);
        devotionLayout = findViewById(R.id.ll_devotion);
        devotionView = findViewById(R.id.view_devotion);
        submitText = findViewById(R.id.submit_handle);
        scrollView = findViewById(R.id.scrollView);
        careWhoLayout = findViewById(R.id.ll_who_care);
        // Only the yes buttons get change listeners; canCare and haveChild follow the checked
        // state of helpYesBtn and childYesBtn.
        childYesBtn = findViewById(R.id.child_yes);
        RadioButton childNoBtn = findViewById(R.id.child_no);
        helpYesBtn = findViewById(R.id.help_yes);
        RadioButton helpNoBtn = findViewById(R.id.help_no);

        cbCareOne = findViewById(R.id.cb_one);
        cbCareTwo = findViewById(R.id.cb_two);
        cbCareThree = findViewById(R.id.cb_three);
        cbCareFour = findViewById(R.id.cb_four);
        cbCareOther = findViewById(R.id.cb_other);
        otherCareEdit = findViewById(R.id.et_other);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_government_apply);
    }

    /**
     * Wires the click and change listeners to the private handlers below; each photo view opens
     * the camera-or-gallery dialog with its own image type.
     */
    @Override
    protected void bindListeners() {
        //户籍证明
        householdImg.setOnClickListener((view) -> pickHouseholdImage(view));
        financialImg.setOnClickListener((view) -> pickFinancialImage(view));
        //贡献证明
        devotionImg.setOnClickListener((view) -> pickDevotionImage(view));
        //提交监听
        submitText.setOnClickListener((view) -> onSubmitClicked(view));

        //申请类型
        bottomFragment.setOnChoiceSelectedListener((age) -> onCareTypeSelected(age));
        //照护对象
        cbCareOne.setOnCheckedChangeListener((buttonView, isChecked) -> onCareOneChanged(buttonView, isChecked));
        cbCareTwo.setOnCheckedChangeListener((buttonView, isChecked) -> onCareTwoChanged(buttonView, isChecked));
        cbCareThree.setOnCheckedChangeListener((buttonView, isChecked) -> onCareThreeChanged(buttonView, isChecked));
        cbCareFour.setOnCheckedChangeListener((buttonView, isChecked) -> onCareFourChanged(buttonView, isChecked));
        cbCareOther.setOnCheckedChangeListener((buttonView, isChecked) -> onOtherCareChanged(buttonView, isChecked));
        helpYesBtn.setOnCheckedChangeListener((buttonView, isChecked) -> onHelpChanged(buttonView, isChecked));
        childYesBtn.setOnCheckedChangeListener((buttonView, isChecked) -> onChildChanged(buttonView, isChecked));
    }

    /**
     * Hides the keyboard and shows the application-type bottom sheet, doing nothing when
     * ClickUtils.isFastClick reports a rapid repeat tap.
     */
    public void age(View view) {
        if (!ClickUtils.isFastClick()) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (null != bottomFragment)
                bottomFragment.show(getSupportFragmentManager(), "age");
        }
    }

    public void back(View view) {
        GovernmentApplyActivity.this.finish();
    }

    /**
     * The street/community line cannot be edited here: tapping it only hides the keyboard and
     * shows a toast telling the user to change it at the community.
     */
    public void zone(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }

    //  Json转换集合
    public ArrayList<TextBean> parseCityJson(String result) {
        // Gson maps each element of the JSON array, serialized back to text, to a TextBean. On a
        // parse failure the entries read so far are still returned and message 2 is posted, so the
        // caller gets a partial or empty list and no exception.
        ArrayList<TextBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                TextBean cityEntity = gson.fromJson(data.optJSONObject(i).toString(), TextBean.class);
                detail.add(cityEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
        return detail;
    }

    /**
     * 拍照/相册选择结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery cases resolve the picked file's path once; a path that cannot be resolved
        // counts as giving up the pick.
        String pickedPath;
        // Camera codes take the photo from the temp file openCamera stored for that slot, and
        // gallery codes resolve a file path from the returned URI. A success sets the slot's Local
        // path, shows a rounded preview and sets the pending flag so checkAndUpload uploads it. A
        // cancel leaves the previous photo and flags unchanged.
        switch (requestCode) {
            case CAMERA_REQUEST_CODE_HOUSEHOLD: // 相机选择
                if (resultCode == RESULT_OK) {
                    housePathLocal = householdTempFile.getAbsolutePath();
                    // A file URI built from the local path is what ImageLoader is given to read
                    // the new photo for the preview.
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(housePathLocal)).toString(), householdImg, imageOptions);
                    householdPending = true;
                } else {
                    Logger2.w("放弃拍照");
                }
                break;
            case IMAGE_REQUEST_CODE_HOUSEHOLD: // 相册选择
                // The assignment inside the condition runs getPathFromIntent only for an OK result
                // with data; a null path, e.g. from a file URI that getPathFromIntent does not
                // handle, falls through to the give-up branch.
                if (resultCode == RESULT_OK && data != null && (pickedPath = getPathFromIntent(data)) != null) {
                    housePathLocal = pickedPath;
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(housePathLocal)).toString(), householdImg, imageOptions);
                    householdPending = true;
                } else {
                    Logger2.w("放弃打开图库");
                }
                break;
            case CAMERA_REQUEST_CODE_FINANCIAL: // 相机选择
                if (resultCode == RESULT_OK) {
                    moneyPathLocal = financialTempFile.getAbsolutePath();
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(moneyPathLocal)).toString(), financialImg, imageOptions);
                    financialPending = true;
                } else {
                    Logger2.w("放弃拍照");
                }
                break;
            case IMAGE_REQUEST_CODE_FINANCIAL: // 相册选择
                if (resultCode == RESULT_OK && data != null && (pickedPath = getPathFromIntent(data)) != null) {
                    moneyPathLocal = pickedPath;
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(moneyPathLocal)).toString(), financialImg, imageOptions);
                    financialPending = true;
                } else {
                    Logger2.w("放弃打开图库");
                }
                break;
            case CAMERA_REQUEST_CODE_DEVOTION: // 相机选择
                if (resultCode == RESULT_OK) {
                    devotionPathLocal = devotionTempFile.getAbsolutePath();
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(devotionPathLocal)).toString(), devotionImg, imageOptions);
                    devotionPending = true;
                } else {
                    Logger2.w("放弃拍照");
                }
                break;
            case IMAGE_REQUEST_CODE_DEVOTION: // 相册选择
                if (resultCode == RESULT_OK && data != null && (pickedPath = getPathFromIntent(data)) != null) {
                    devotionPathLocal = pickedPath;
                    ImageLoader.getInstance().displayImage(Uri.fromFile(new File(devotionPathLocal)).toString(), devotionImg, imageOptions);
                    devotionPending = true;
                } else {
                    Logger2.w("放弃打开图库");
                }
                break;
            // 250 is the request code the load callbacks use when code 10009 sends the user to
            // LoginActivity; the form is then loaded again, whatever the login result code was.
            case 250: // 登录返回
                loadApplyData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) loadThread = null;
        // Removing queued messages keeps AddressHandler from handling them after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera temp-file paths so that, if the activity is recreated while the camera
        // app is open, onActivityResult can still find the photo the camera wrote.
        if (householdTempFile != null) outState.putString("householdTempFile", householdTempFile.getAbsolutePath());
        if (financialTempFile != null) outState.putString("financialTempFile", financialTempFile.getAbsolutePath());
        if (devotionTempFile != null) outState.putString("devotionTempFile", devotionTempFile.getAbsolutePath());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the temp-file references from the saved paths; a slot with no saved path keeps
        // its current value.
        String household = savedInstanceState.getString("householdTempFile");
        if (household != null) householdTempFile = new File(household);
        String financial = savedInstanceState.getString("financialTempFile");
        if (financial != null) financialTempFile = new File(financial);
        String devotion = savedInstanceState.getString("devotionTempFile");
        if (devotion != null) devotionTempFile = new File(devotion);
    }

    /**
     * 权限检查.
     *
     * @param requestCode  权限请求码
     * @param permissions  请求权限集合
     * @param grantResults 权限请求结果集合
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array returns without any toast or further action.
        if (grantResults.length == 0) {
            return;
        }
        // Camera codes check index 0 (storage) and then index 1 (camera), the order of the perms
        // array in requestStorageAndCameraPermission. The storage-only codes check just index 0
        // before opening the gallery.
        if (requestCode == REQUEST_PERMISSION_STORAGE_AND_CAMERA_HOUSEHOLD) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
                return;
            }
            openCamera(CAMERA_REQUEST_CODE_HOUSEHOLD);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_AND_CAMERA_FINANCIAL) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
                return;
            }
            openCamera(CAMERA_REQUEST_CODE_FINANCIAL);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_AND_CAMERA_DEVOTION) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予拍照权限，无法使用该功能，请开启权限");
                return;
            }
            openCamera(CAMERA_REQUEST_CODE_DEVOTION);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_ONLY_HOUSEHOLD) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            }
            openGallery(IMAGE_REQUEST_CODE_HOUSEHOLD);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_ONLY_FINANCIAL) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            }
            openGallery(IMAGE_REQUEST_CODE_FINANCIAL);
        } else if (requestCode == REQUEST_PERMISSION_STORAGE_ONLY_DEVOTION) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                return;
            }
            openGallery(IMAGE_REQUEST_CODE_DEVOTION);
        }
    }

    /**
     * Dispatches on msg.what and not on the what parameter: 0 starts the city loader thread if
     * none exists yet, and 1 and 2 only log the load outcome.
     */
    private class AddressHandler extends ActivityHandler {

        public AddressHandler(Activity activity) {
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
                    Logger2.w("地址数据获取成功");
                    break;
                case 2:
                    Logger2.w("地址数据获取失败");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on loadThread. It reads city.json from assets, parses the provinces, appends one list
     * of city names per province to options2Items in the same index order, and then posts message
     * 1. If parsing failed, message 2 has already been posted and message 1 still follows with
     * whatever was parsed.
     */
    private void loadCityData() {
        AssetReader reader = new AssetReader();
        String json = reader.read(this, "city.json");
        //解析源数据
        options1Items = parseCityJson(json);
        for (int i = 0; i < options1Items.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            for (int c = 0; c < options1Items.get(i).getCityBeanList().size(); c++) {//遍历该省份的所有城市
                String CityName = ((TextBean.CityBeanListBean) options1Items.get(i).getCityBeanList().get(c)).getName();
                CityList.add(CityName);//添加城市
            }
            options2Items.add(CityList);
        }
        handler.sendEmptyMessage(1);
    }

    private void scrollDownForCare() {
        // fullScroll takes a direction, and 130 is the value of View.FOCUS_DOWN, so this scrolls
        // to the bottom to bring the newly shown care-who section into view; onHelpChanged posts
        // it so it runs after the visibility change.
        int bottomHeight = 130;
        scrollView.fullScroll(bottomHeight);
    }

    private void scrollDownForOther() {
        // Same scroll to the bottom as scrollDownForCare, posted from onOtherCareChanged after the
        // other-person field is made visible.
        int bottomHeight = 130;
        scrollView.fullScroll(bottomHeight);
    }


    //  主要是返回照片路径
    private String getPathFromIntent(Intent data) {
        // Turns a picked image URI into a file path through the DATA column. Media document IDs
        // have the form type:number, so "image:42" gives the selection _id=42 against external
        // images. Download document IDs are parsed as a long and appended to the public downloads
        // URI, and plain content URIs are queried as they are. Any other URI, such as a file URI,
        // yields null.
        String imagePath = null;
        Uri intentUri = data.getData();
        if (DocumentsContract.isDocumentUri(this, intentUri)) {
    /*如果是document类型的Uri,则通过document id 处理*/
            String docId = DocumentsContract.getDocumentId(intentUri);
            if ("com.android.providers.media.documents".equals(intentUri.getAuthority())) {
                String id = docId.split(":")[1]; //解析出数字格式的Id
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(intentUri.getAuthority())) {
                Uri contentUrl = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryDataColumn(contentUrl, null);
            }
        } else if ("content".equals(intentUri.getScheme())) {
            imagePath = queryDataColumn(intentUri, null);
        }
        return imagePath;
    }
    //  返回数据查询

    private String queryDataColumn(Uri uri, String selection) {
        // Reads the MediaStore DATA column of the first row only. No rows, a missing column or a
        // null cursor give null, and an opened cursor is always closed.
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (null != cursor) {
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

    // ==============================================================
    //                      回调 / 辅助方法
    // ==============================================================

    private void fetchOldInfoAndFill() {
        // Fallback when there is no saved application: fills name, ID card, phone and address from
        // the personal-info endpoint and hides the special-contribution section. Street and
        // community are set only when both are non-empty. This path cancels the loading dialog
        // started in initData.
        String token = MyApplication.preferences.getString(AppConstants.tokenKey);
        MyApplication.apiService.findPersonalInfo(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() { }

                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = responseBody.string();
                            ResponseBean resObj = new Gson().fromJson(res, ResponseBean.class);
                            // The body is parsed twice: once raw to read status and code, then
                            // with a TypeToken so that data becomes an OldInfoModel. The anonymous
                            // TypeToken subclass keeps the generic type, which erasure would
                            // otherwise hide at runtime.
                            if (resObj.isStatus()) {
                                Type type = new TypeToken<ResponseBean<OldInfoModel>>() {
                                }.getType();
                                ResponseBean<OldInfoModel> response = new Gson().fromJson(res, type);
                                OldInfoModel oldInfoModel = response.getData();
                                // 老人信息
                                nameText.setText(oldInfoModel.getOldName());
                                idCardText.setText(oldInfoModel.getTestIdCard());
                                phoneEdit.setText(oldInfoModel.getOldHandset());
                                addressEdit.setText(oldInfoModel.getRoad());

                                // A new application starts with no type chosen, so the
                                // special-contribution section starts hidden.
                                devotionView.setVisibility(View.GONE);
                                devotionLayout.setVisibility(View.GONE);
                                if (!StringUtils.isEmpty(oldInfoModel.getHjstreet()) && !StringUtils.isEmpty(oldInfoModel.getHjcommunity())) {
                                    street = oldInfoModel.getHjstreet();
                                    community = oldInfoModel.getHjcommunity();
                                    zoneText.setText(MessageFormat.format("{0} / {1}", street, community));
                                }
                            } else if ("10009".equals(resObj.getCode())) {
                                Intent intent = new Intent(GovernmentApplyActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取信息失败！" + resObj.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showLongToast("获取信息失败," + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showLongToast("获取信息失败," + e.getMessage());
                    }
                });
    }

    /**
     * Storage alone is enough for the gallery. The camera path asks for storage and camera, and
     * onRequestPermissionsResult reads the results by index in the order of this array.
     */
    private void requestStoragePermission(int request) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(this, perms, request);
    }

    private void requestStorageAndCameraPermission(int request) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, perms, request);
    }

    /**
     * Image types 1, 2 and 3 passed from here become request codes in onImageSourceChosen.
     */
    private void pickHouseholdImage(View view) {
        showImageSourceDialog(1);
    }

    private void pickFinancialImage(View view) {
        showImageSourceDialog(2);
    }

    private void pickDevotionImage(View view) {
        showImageSourceDialog(3);
    }

    /**
     * Validation runs before the fast-click check, so invalid input shows its message even on
     * rapid taps; a valid tap goes on to the upload-then-submit chain.
     */
    private void onSubmitClicked(View view) {
        if (!validator.validateAll()) return;
        if (ClickUtils.isFastClick()) return;
        checkAndUpload();
    }

    /**
     * Only the third careOptions string shows and requires the special-contribution photo. Any
     * other choice hides the section and clears devotionRequired, after which submitApplication
     * drops devotionPath.
     */
    private void onCareTypeSelected(String age) {
        bottomFragment.dismiss();
        if ("70周岁以上（提交特殊贡献证明材料）".equals(age)) {
            devotionView.setVisibility(View.VISIBLE);
            devotionLayout.setVisibility(View.VISIBLE);
            devotionRequired = true;
        } else {
            devotionView.setVisibility(View.GONE);
            devotionLayout.setVisibility(View.GONE);
            devotionRequired = false;
        }
        careTypeText.setText(age);
    }

    /**
     * Each numbered box keeps careWhoList in step with its state. List.remove(Object) drops the
     * first matching code, so a code appears once as long as check and uncheck events alternate.
     */
    private void onCareOneChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) careWhoList.add("1");
        else careWhoList.remove("1");
    }

    private void onCareTwoChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) careWhoList.add("2");
        else careWhoList.remove("2");
    }

    private void onCareThreeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) careWhoList.add("3");
        else careWhoList.remove("3");
    }

    private void onCareFourChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) careWhoList.add("4");
        else careWhoList.remove("4");
    }

    /**
     * The other box also shows its text field and scrolls to it. Unchecking hides the field and
     * clears its text, so an old other-person value is not left behind.
     */
    private void onOtherCareChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            otherCareEdit.setVisibility(View.VISIBLE);
            scrollView.post(this::scrollDownForOther);
            careWhoList.add("5");
        } else {
            otherCareEdit.setVisibility(View.GONE);
            otherCareEdit.setText("");
            careWhoList.remove("5");
        }
    }

    /**
     * canCare mirrors the yes button. Turning it off unchecks all five boxes, whose listeners then
     * remove every code from careWhoList and hide the other field, so the care-who check in
     * checkAndUpload only applies while help is on.
     */
    private void onHelpChanged(CompoundButton buttonView, boolean isChecked) {
        canCare = isChecked;
        if (isChecked) {
            careWhoLayout.setVisibility(View.VISIBLE);
            scrollView.post(this::scrollDownForCare);
        } else {
            careWhoLayout.setVisibility(View.GONE);
            cbCareOne.setChecked(false);
            cbCareTwo.setChecked(false);
            cbCareThree.setChecked(false);
            cbCareFour.setChecked(false);
            cbCareOther.setChecked(false);
        }
    }

    private void onChildChanged(CompoundButton buttonView, boolean isChecked) {
        // haveChild mirrors the yes button and is read only when submitApplication builds the
        // request.
        haveChild = isChecked;
    }

    /**
     * Maps the dialog row to a permission request: row 0 (camera) adds 100 and row 1 (gallery)
     * adds 200 to the image type, e.g. camera for the household photo gives 101. The permission
     * result then opens the camera or the gallery.
     */
    private void onImageSourceChosen(int requestCode, DialogInterface dialog, int which) {
        if (which == 0) requestStorageAndCameraPermission(requestCode + 100);
        else if (which == 1) requestStoragePermission(requestCode + 200);
    }

    /**
     * Joins the codes with commas and drops the last comma, e.g. ["1", "3"] builds "1,3," and
     * returns "1,3"; a null or empty list returns null, so no care-who value is sent.
     */
    private String joinCareWho(List<String> careWhoList) {
        StringBuilder sb = new StringBuilder();
        if (careWhoList == null || careWhoList.isEmpty()) return null;
        for (String who : careWhoList) {
            sb.append(who).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Restores a saved application into the form. Card type "70" is the only one that shows the
     * special-contribution section, and only then is its saved path loaded. Setting the radio
     * buttons and checkboxes fires their listeners, so canCare, haveChild and careWhoList are
     * rebuilt through the same handlers a tap would use.
     */
    private void fillForm(GovernmentBean governmentBean) {
        nameText.setText(governmentBean.getOldName());
        idCardText.setText(governmentBean.getIdCard());
        phoneEdit.setText(governmentBean.getOldPhone());
        addressEdit.setText(governmentBean.getOldJzAddress());
        careTypeText.setText(CardTypeUtils.codeToName(governmentBean.getZfgmfwCardType()));
        if ("70".equals(governmentBean.getZfgmfwCardType())) {
            devotionView.setVisibility(View.VISIBLE);
            devotionLayout.setVisibility(View.VISIBLE);
            devotionRequired = true;
        } else {
            devotionView.setVisibility(View.GONE);
            devotionLayout.setVisibility(View.GONE);
            devotionRequired = false;
        }

        helpYesBtn.setChecked(governmentBean.getCanCare());
        childYesBtn.setChecked(governmentBean.getHaveChild());
        if (!StringUtils.isEmpty(governmentBean.getStreet()) && !StringUtils.isEmpty(governmentBean.getCommunity())) {
            street = governmentBean.getStreet();
            community = governmentBean.getCommunity();
            zoneText.setText(MessageFormat.format("{0} / {1}", street, community));
        }

        // Saved server paths count as already uploaded: the pending flags stay false, so
        // resubmitting without new photos sends these paths unchanged.
        housePath = governmentBean.getHjzmPath();
        moneyPath = governmentBean.getJjknPath();
        ImageLoader.getInstance().displayImage(governmentBean.getHjzmPath(), householdImg, imageOptions);
        if (!StringUtils.isEmpty(moneyPath)) {
            ImageLoader.getInstance().displayImage(moneyPath, financialImg, imageOptions);
        }
        if (devotionRequired) {
            devotionPath = governmentBean.getTsclPath();
            ImageLoader.getInstance().displayImage(devotionPath, devotionImg, imageOptions);
        }

        // Care codes are found with contains on the comma-joined string, e.g. "1,5" ticks box one
        // and the other box and restores the other-person text.
        String carePerson = governmentBean.getCarePerson() == null ? "" : governmentBean.getCarePerson();
        if (carePerson.contains("1")) cbCareOne.setChecked(true);
        if (carePerson.contains("2")) cbCareTwo.setChecked(true);
        if (carePerson.contains("3")) cbCareThree.setChecked(true);
        if (carePerson.contains("4")) cbCareFour.setChecked(true);
        if (carePerson.contains("5")) {
            cbCareOther.setChecked(true);
            otherCareEdit.setText(governmentBean.getOtherPerson());
        }
    }

    // imageType: 1 户籍证明, 2 经济材料, 3 特殊贡献材料
    private void showImageSourceDialog(int imageType) {
        // Row order matters, because onImageSourceChosen treats index 0 as the camera and index 1
        // as the gallery.
        String[] arrayItems = new String[]{"拍照", "相册"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arrayItems, (dialog, which) ->
                onImageSourceChosen(imageType, dialog, which));
        builder.show();
    }

    private void submitApplication() {
        // Final step of the chain, reached from checkAndUpload once no photo is pending. It builds
        // a GovernmentBean from the form, the stored street and community, the switches and the
        // server photo paths, and posts it as JSON. On success it sets result code 1 for the
        // caller and closes the screen; a failure keeps the form open and shows a toast.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.tokenKey);
        GovernmentBean governmentBean = new GovernmentBean();
        Gson gson = new Gson();
        governmentBean.setOldName(nameText.getText().toString());
        governmentBean.setOldPhone(phoneEdit.getText().toString());
        governmentBean.setIdCard(idCardText.getText().toString());
        // The displayed type text is turned back into a code through CardTypeUtils, the reverse of
        // the lookup fillForm does.
        governmentBean.setZfgmfwCardType(CardTypeUtils.nameToCode(careTypeText.getText().toString()));
        governmentBean.setOldJzAddress(addressEdit.getText().toString());
        governmentBean.setStreet(street);
        governmentBean.setCommunity(community);
        governmentBean.setHaveChild(haveChild);
        governmentBean.setCanCare(canCare);
        governmentBean.setHjzmPath(housePath);
        governmentBean.setJjknPath(moneyPath);
        // Clearing devotionPath when the type does not need it keeps an earlier uploaded or
        // restored path out of the request.
        if (!devotionRequired) devotionPath = null;
        governmentBean.setTsclPath(devotionPath);
        governmentBean.setCarePerson(joinCareWho(careWhoList));
        // The other-person text is sent only while the other box is ticked; onOtherCareChanged
        // empties it when the box is unticked.
        if (cbCareOther.isChecked()) governmentBean.setOtherPerson(Objects.requireNonNull(otherCareEdit.getText()).toString());
        String jsonString = gson.toJson(governmentBean);
        RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        MyApplication.apiService.addZfgmfw(token, jsonBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = responseBody.string();
                            ResponseBean resObj = new Gson().fromJson(res, ResponseBean.class);
                            if (resObj.isStatus()) {
                                setResult(1);
                                finish();
                            } else showToast("提交失败," + resObj.getMsg());
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交失败," + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showToast("提交失败," + e.getMessage());
                    }
                    @Override
                    public void onComplete() { }
                    @Override
                    public void onSubscribe(Disposable d) { }
                });
    }

    private void checkAndUpload() {
        // Requires a household photo, uploaded or local, a devotion photo when the type needs one,
        // and at least one care-who code when help is on. It then uploads at most one pending
        // photo per call, in household, financial, devotion order, and each successful upload
        // calls back here. With household and devotion pending, it uploads household, then
        // devotion, then submits. The financial photo is optional.
        if ((StringUtils.isEmpty(housePath)) && (StringUtils.isEmpty(housePathLocal))) {
            showToast("请上传本市户籍证明");
            return;
        }
        if (devotionRequired && ((StringUtils.isEmpty(devotionPath)) && (StringUtils.isEmpty(devotionPathLocal)))) {
            showToast("请上传特殊贡献材料");
            return;
        }
        if (canCare && careWhoList.isEmpty()) {
            showToast("请选择帮助照顾对象");
            return;
        }
        if (householdPending) {
            uploadImage(housePathLocal, 1);
        } else if (financialPending) {
            uploadImage(moneyPathLocal, 2);
        } else if (devotionRequired && devotionPending) {
            uploadImage(devotionPathLocal, 3);
        } else {
            submitApplication();
        }
    }

    private void uploadImage(String path, int scene) {
        // Uploads the photo for one slot (scene 1 household, 2 financial, 3 devotion) and hands
        // control back to checkAndUpload on success.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在上传材料..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.tokenKey);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The photo first goes through ImageCompressUtils with 30 and the screen size, and the
        // file at the returned path is what gets sent.
        File file = new File(ImageCompressUtils.compress(path, 30, metrics.widthPixels, metrics.heightPixels));
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // A random UUID file name is sent in place of the local name, and the form part "type" is
        // always zfgmfw.
        UUID uuid = UUID.randomUUID();
        String fileName = uuid.toString() + ".jpg";
        builder.addFormDataPart("type", "zfgmfw");
        builder.addFormDataPart("file", fileName, requestBody);
        MultipartBody multipartBody = builder.build();
        List<MultipartBody.Part> parts = multipartBody.parts();
        MyApplication.apiService.uploadFiles(token, parts)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String res = responseBody.string();
                            ResponseBean resObj = new Gson().fromJson(res, ResponseBean.class);
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            // On status true, the data string is the stored path for the slot.
                            // Saving it and clearing the pending flag before calling
                            // checkAndUpload again moves the chain to the next photo or to
                            // submission.
                            if (resObj.isStatus()) {
                                Type type = new TypeToken<ResponseBean<String>>() {
                                }.getType();
                                ResponseBean<String> stringResponse = new Gson().fromJson(res, type);
                                switch (scene) {
                                    case 1:
                                        housePath = stringResponse.getData();
                                        householdPending = false;
                                        break;
                                    case 2:
                                        moneyPath = stringResponse.getData();
                                        financialPending = false;
                                        break;
                                    case 3:
                                        devotionPath = stringResponse.getData();
                                        devotionPending = false;
                                        break;
                                }
                                checkAndUpload();
                            } else
                                showToast("上传图片失败," + resObj.getMsg());
                        } catch (Exception e) {
                            // Any exception here, a parse failure included, stops the chain with
                            // the slot's pending flag still set.
                            e.printStackTrace();
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            showToast("上传图片失败," + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger2.w("===onError====" + e.getMessage());
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        showToast("上传图片失败：" + e.getMessage());
                    }
                    @Override
                    public void onComplete() { }
                    @Override
                    public void onSubscribe(Disposable d) { }
                });
    }

    private void openCamera(int requestCode) {
        // Starts the camera only if some app can handle the capture intent; otherwise nothing
        // happens. The photo target is a new file in the app cache directory, named by the current
        // time.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File tmpFile = new File(FileUtils.getCacheDir(this) + "/" + System.currentTimeMillis() + ".jpg");
            FileUtils.createFile(tmpFile);
            Uri photoUri;
            // From API 24 a file URI cannot be handed to another app, so a FileProvider content
            // URI with a read grant is used; older versions pass the file URI directly.
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(
                        this, "com.sellevia.agedcareathome.fileProvider", tmpFile);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                photoUri = Uri.fromFile(tmpFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The temp file is recorded per slot so that onActivityResult, and onSaveInstanceState
            // across recreation, know where the camera wrote the photo.
            switch (requestCode) {
                case CAMERA_REQUEST_CODE_HOUSEHOLD:
                    householdTempFile = tmpFile;
                    break;
                case CAMERA_REQUEST_CODE_FINANCIAL:
                    financialTempFile = tmpFile;
                    break;
                case CAMERA_REQUEST_CODE_DEVOTION:
                    devotionTempFile = tmpFile;
                    break;
            }
            startActivityForResult(takePictureIntent, requestCode);
        }
    }

    private void openGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCode);
    }

    private void loadApplyData() {
        // Loads the user's saved application. With data it cancels the loading dialog and fills
        // the form. With none it hands off to fetchOldInfoAndFill, which cancels the dialog
        // itself. Code 10009 sends the user to log in with request code 250, after which
        // onActivityResult calls this again.
        String token = MyApplication.preferences.getString(AppConstants.tokenKey);
        MyApplication.apiService.findNearbyZfgmfw(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() { }
                    @Override
                    public void onSubscribe(Disposable d) { }
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String res = responseBody.string();
                            ResponseBean resObj = new Gson().fromJson(res, ResponseBean.class);
                            if (resObj.isStatus()) {
                                Type type = new TypeToken<ResponseBean<GovernmentBean>>() {
                                }.getType();
                                ResponseBean<GovernmentBean> response = new Gson().fromJson(res, type);
                                if (response.getData() != null) {
                                    com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                                    GovernmentBean governmentBean = response.getData();
                                    fillForm(governmentBean);
                                } else { // 数据为空则调接口查询老人信息
                                    fetchOldInfoAndFill();
                                }
                            } else if ("10009".equals(resObj.getCode())) {
                                Intent intent = new Intent(GovernmentApplyActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                                showToast("获取信息失败！" + resObj.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showLongToast("获取信息失败," + e.getMessage());
                    }
                });
    }
}
