/*
 * Collects an assessment application for an older person on one Android screen. It pre-fills
 * identity and address fields from the personal-info API and sends the finished form as JSON to
 * the addStpg API. At start-up the nation list is read synchronously from a bundled asset, the
 * city list is parsed on a worker thread started through AddressHandler, and after a 500 ms delay
 * the profile request runs behind a loading dialog. Ten certificate rows each open
 * UploadPhotoActivity and get back an image list and a path list in onActivityResult, while
 * checkbox listeners keep subsidyCodes, selfCareCode and careLevelCode in step with the boxes.
 * onSubmitClick runs every check in a fixed order and only then calls submitEstimate, which reads
 * all of that shared state into one EstimateBean.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.EstimateBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.person.NationalEntity;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.data.model.OldInfoModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.InterViewEditText;
import com.sellevia.agedcareathome.view.MyEditText;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

import com.lzy.imagepicker.bean.ImageItem;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the BaseActivity hooks setLayout, initViews, initData and bindListeners. Every view field
 * is assigned in initViews, so the other hooks and all listeners depend on that having run first.
 */
public class EstimateApplyActivity extends BaseActivity {

    /**
     * Built with this activity when the object is created. Its rules are added in initData, and
     * onSubmitClick checks them one at a time through validateById, passing the id of each view.
     */
    private FormValidator formValidator = new FormValidator(this);

    private TextView nameView;

    private TextView idCardView;

    private TextView ageView;

    private TextView sexView;

    private TextView handleAddressView;

    private TextView nationView;

    /**
     * Held to at most five lines by the TextWatcher attached in bindListeners.
     */
    private MyEditText reasonEdit;

    private InterViewEditText phoneEdit;

    private InterViewEditText liveAddressEdit;

    private InterViewEditText homeAddressEdit;

    private TextView cultureView;

    /**
     * Bottom sheet that lists educationLevels. A choice made there reaches cultureView through
     * showCulture.
     */
    private SimpleBottomFragment cultureDialog;

    private InterViewEditText nativeEdit;

    private InterViewEditText otherAddressEdit;

    private InterViewEditText otherNameEdit;

    private InterViewEditText otherPhoneEdit;

    private InterViewEditText relationEdit;

    private TextView submitView;

    private NestedScrollView scrollView;

    /**
     * The ten choice layouts are the certificate rows. A click on row one through ten opens the
     * upload screen with request code 150 through 159, and the matching onActivityResult branch
     * restyles that same row.
     */
    private LinearLayout oneChoiceLayout;

    private LinearLayout twoChoiceLayout;

    private LinearLayout threeChoiceLayout;

    private LinearLayout fourChoiceLayout;

    private LinearLayout fiveChoiceLayout;

    private LinearLayout sixChoiceLayout;

    private LinearLayout sevenChoiceLayout;

    private LinearLayout eightChoiceLayout;

    private LinearLayout nineChoiceLayout;

    private LinearLayout tenChoiceLayout;

    /**
     * The six numbered assistance boxes put the codes "1" to "6" into subsidyCodes. otherAssistBox
     * adds "7" and also shows otherEdit.
     */
    private CheckBox assistOneBox;

    private CheckBox assistTwoBox;

    private CheckBox assistThreeBox;

    private CheckBox assistFourBox;

    private CheckBox assistFiveBox;

    private CheckBox assistSixBox;

    private CheckBox otherAssistBox;

    private InterViewEditText otherEdit;

    /**
     * Level one clears all six other level boxes. Levels two to four set selfCareCode and levels
     * five to seven set careLevelCode, so one box from each of those groups can be checked at the
     * same time.
     */
    private CheckBox levelOneBox;

    private CheckBox levelTwoBox;

    private CheckBox levelThreeBox;

    private CheckBox levelFourBox;

    private CheckBox levelFiveBox;

    private CheckBox levelSixBox;

    private CheckBox levelSevenBox;

    /**
     * Filled once in initData from national.json. The picker reports a position in this list, and
     * that position is what selectedNationIndex keeps.
     */
    private ArrayList<String> nationNames = new ArrayList<>();

    /**
     * Image lists exchanged with UploadPhotoActivity, one per certificate row. hasCertificates
     * passes as soon as any one of them is non-empty.
     */
    private List<ImageItem> photosOne = new ArrayList<>();

    private List<ImageItem> photosTwo = new ArrayList<>();

    private List<ImageItem> photosThree = new ArrayList<>();

    private List<ImageItem> photosFour = new ArrayList<>();

    private List<ImageItem> photosFive = new ArrayList<>();

    private List<ImageItem> photosSix = new ArrayList<>();

    private List<ImageItem> photosSeven = new ArrayList<>();

    private List<ImageItem> photosEight = new ArrayList<>();

    private List<ImageItem> photosNine = new ArrayList<>();

    private List<ImageItem> photosTen = new ArrayList<>();

    /**
     * Path lists returned under the "list" extra. onActivityResult pairs them with request codes:
     * 150 fxyd, 151 jhsy, 152 dbz, 153 jyyw, 154 sfz, 155 jwbs, 156 jbzl, 157 zlzq, 158 kfz, 159
     * zkzd.
     */
    private ArrayList<String> dbzPaths = new ArrayList<>();

    private ArrayList<String> fxydPaths = new ArrayList<>();

    private ArrayList<String> jbzlPaths = new ArrayList<>();

    private ArrayList<String> jhsyPaths = new ArrayList<>();

    private ArrayList<String> jwbsPaths = new ArrayList<>();

    private ArrayList<String> jyywPaths = new ArrayList<>();

    private ArrayList<String> kfzPaths = new ArrayList<>();

    private ArrayList<String> sfzPaths = new ArrayList<>();

    private ArrayList<String> zkzdPaths = new ArrayList<>();

    private ArrayList<String> zlzqPaths = new ArrayList<>();

    /**
     * Set from the profile response only when both the household street and community are
     * non-blank. Otherwise it stays null when the bean is built.
     */
    private String street;

    private String community;

    /**
     * Options for cultureDialog. The chosen label itself, not its index, is what gets submitted as
     * the culture field.
     */
    private static final List<String> educationLevels = new ArrayList<>(Arrays.asList("研究生、博士", "本科", "专科", "中专或中技", "技工学校", "高中", "初中", "小学", "其他"));

    /**
     * Starting position of the nation picker. It is 0 at first and changes only when the user
     * confirms a pick, not when the profile fills nationView.
     */
    private int selectedNationIndex;

    private String selectedNation;

    /**
     * Read from the launching intent's "type" extra, 0 when the extra is absent, and copied
     * unchanged into the submitted bean.
     */
    private int type;

    /**
     * Created in initData. It receives 0 to start the city load, and 1 or 2 from the worker thread
     * to log how the load went.
     */
    private AddressHandler handler;

    /**
     * Message 0 starts a loader only while this is null, so a repeated 0 does not start a second
     * thread.
     */
    private Thread loadThread;

    /**
     * Reassigned by loadCities on the worker thread, not on the UI thread.
     */
    private ArrayList<TextBean> cityBeans = new ArrayList<>();

    /**
     * One list of city names per entry of cityBeans, in the same order, appended by loadCities.
     */
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();

    private static final String CITY_FILE_NAME = "city.json";

    /**
     * Submitted as stzp, with careLevelCode submitted as zlzp. "1" is both the default and the
     * value restored whenever a level box in the matching group is unchecked.
     */
    private String selfCareCode = "1";

    private String careLevelCode = "1";

    /**
     * Codes of the checked assistance boxes, kept in the order they were checked. joinSubsidies
     * turns them into one comma-separated string at submit time.
     */
    private List<String> subsidyCodes = new ArrayList<>();

    /**
     * Handler tied to this activity through ActivityHandler. It is the only place that starts the
     * city-loading thread.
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
                        loadThread = new Thread(() -> loadCities());
                        loadThread.start();
                    }
                    break;

                // 1 and 2 can both arrive for one load: parseCities sends 2 when parsing fails,
                // and loadCities still sends 1 afterwards.
                case 1:
                    Logger2.i("地址数据获取成功");
                    break;

                case 2:
                    Logger2.i("地址数据获取失败");
                    break;
            }
        }

    }

    /**
     * Closes the screen without setting a result, so the caller never sees the result code 1 that
     * a successful submit sets.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extra gives 0, which is then sent as the bean's type.
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * Reads cultureView, phoneEdit and the other views when building rules, so it relies on
     * initViews having already assigned them. The nation asset is read and parsed on the calling
     * thread before the handler starts the city load.
     */
    @Override
    protected void initData() {
        cultureDialog = new SimpleBottomFragment(educationLevels, this);
        nationNames.addAll(loadNationList("national.json"));
        handler = new AddressHandler(this);
        handler.sendEmptyMessage(0);
        // The order in which checks run is set by the sequence of validateById calls in
        // onSubmitClick, not by this list. The otherEdit rule is checked only when otherAssistBox
        // is ticked.
        formValidator.addRule(new FormValidator.FieldRule(cultureView, RegexUtils.nonBlankPattern(1), "请选择文化程度"));
        formValidator.addRule(new FormValidator.FieldRule(phoneEdit, RegexUtils.nonBlankPattern(1), "请输入联系电话"));
        formValidator.addRule(new FormValidator.FieldRule(nationView, RegexUtils.nonBlankPattern(1), "请选择民族"));
        formValidator.addRule(new FormValidator.FieldRule(homeAddressEdit, RegexUtils.nonBlankPattern(1), "请输入户籍地址"));
        formValidator.addRule(new FormValidator.FieldRule(liveAddressEdit, RegexUtils.nonBlankPattern(1), "请输入居住地址"));
        formValidator.addRule(new FormValidator.FieldRule(nativeEdit, RegexUtils.nonBlankPattern(1), "请输入户籍"));
        formValidator.addRule(new FormValidator.FieldRule(reasonEdit, RegexUtils.nonBlankPattern(1), "请输入申请理由"));
        formValidator.addRule(new FormValidator.FieldRule(otherEdit, RegexUtils.nonBlankPattern(1), "请输入其他对象"));
        // LoadingDialog.cancel() in loadOldInfo's callbacks closes this dialog once the profile
        // request has an outcome.
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("请稍后..");
        dialog.show();
        // Delays the profile request by 500 ms. The task cancels its own Timer so the timer thread
        // ends after one run. loadOldInfo runs on that timer thread, but its callbacks are
        // observed on the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadOldInfo();
                timer.cancel();
            }
        }, 500);
    }

    /**
     * Every view used by the validators, listeners and network callbacks is bound here. A field
     * not found in the layout would stay null and fail later.
     */
    @Override
    protected void initViews() {
        nameView = findViewById(R.id.realName);
        idCardView = findViewById(R.id.tv_id_card);
        ageView = findViewById(R.id.tv_age);
        sexView = findViewById(R.id.tv_sex);
        handleAddressView = findViewById(R.id.tv_handle_address);
        nationView = findViewById(R.id.tv_national);
        reasonEdit = findViewById(R.id.et_reason);
        phoneEdit = findViewById(R.id.et_phone);
        liveAddressEdit = findViewById(R.id.et_live_address);
        homeAddressEdit = findViewById(R.id.et_home_address);
        cultureView = findViewById(R.id.tv_educational);
        nativeEdit = findViewById(R.id.et_native);
        otherAddressEdit = findViewById(R.id.et_other_address);
        otherNameEdit = findViewById(R.id.et_other_name);
        otherPhoneEdit = findViewById(R.id.et_other_phone);
        relationEdit = findViewById(R.id.et_relation);
        submitView = findViewById(R.id.submit_handle);
        scrollView = findViewById(R.id.scrollView);
        oneChoiceLayout = findViewById(R.id.one_choice);
        twoChoiceLayout = findViewById(R.id.two_choice);
        threeChoiceLayout = findViewById(R.id.three_choice);
        fourChoiceLayout = findViewById(R.id.four_choice);
        fiveChoiceLayout = findViewById(R.id.five_choice);
        sixChoiceLayout = findViewById(R.id.six_choice);
        sevenChoiceLayout = findViewById(R.id.seven_choice);
        eightChoiceLayout = findViewById(R.id.eight_choice);
        nineChoiceLayout = findViewById(R.id.nine_choice);
        tenChoiceLayout = findViewById(R.id.ten_choice);
        assistOneBox = findViewById(R.id.cb_one);
        assistTwoBox = findViewById(R.id.cb_two);
        assistThreeBox = findViewById(R.id.cb_three);
        assistFourBox = findViewById(R.id.cb_four);
        assistFiveBox = findViewById(R.id.cb_five);
        assistSixBox = findViewById(R.id.cb_six);
        otherAssistBox = findViewById(R.id.cb_other);
        otherEdit = findViewById(R.id.et_other);
        levelOneBox = findViewById(R.id.level_one);
        levelTwoBox = findViewById(R.id.level_two);
        levelThreeBox = findViewById(R.id.level_three);
        levelFourBox = findViewById(R.id.level_four);
        levelFiveBox = findViewById(R.id.level_five);
        levelSixBox = findViewById(R.id.level_six);
        levelSevenBox = findViewById(R.id.level_seven);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_estimate_apply);
    }

    @Override
    protected void bindListeners() {
        // Attaches all listeners. cultureDialog must already exist, so initData has to run before
        // this.
        cultureDialog.setOnChoiceSelectedListener(value -> showCulture(value));
        submitView.setOnClickListener(view -> onSubmitClick(view));
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. When the text wraps past five lines, one character is
                // removed.
                if (reasonEdit.getLineCount() > 5) {
                    String editStr = s.toString();
                    int selectionStartPos = reasonEdit.getSelectionStart();
                    int selectionEndPos = reasonEdit.getSelectionEnd();
                    // 光标未选中文本且不在首尾时，删除光标前的字符
                    if (selectionStartPos == selectionEndPos && selectionStartPos < editStr.length() && selectionStartPos >= 1) {
                        // 截取
                        editStr = editStr.substring(0, selectionStartPos - 1) + editStr.substring(selectionStartPos);
                        reasonEdit.setText(editStr);
                    } else{
                        // Covers a selection, a cursor at position 0 or a cursor at the end: the
                        // last character is dropped.
                        editStr = editStr.substring(0,editStr.length()-1);
                        // setText fires afterTextChanged again, so trimming repeats one character
                        // at a time until the line count is five or less.
                        reasonEdit.setText(editStr);
                    }
                    //光标置于最后
                    reasonEdit.setSelection(reasonEdit.length());
                }
            }
        });
        // Each assistance box only edits subsidyCodes through its handler. The boxes themselves
        // are read again by hasAssistance and at submit time.
        assistOneBox.setOnCheckedChangeListener((button, checked) -> onAssistOneChecked(button, checked));
        assistTwoBox.setOnCheckedChangeListener((button, checked) -> onAssistTwoChecked(button, checked));
        assistThreeBox.setOnCheckedChangeListener((button, checked) -> onAssistThreeChecked(button, checked));
        assistFourBox.setOnCheckedChangeListener((button, checked) -> onAssistFourChecked(button, checked));
        assistFiveBox.setOnCheckedChangeListener((button, checked) -> onAssistFiveChecked(button, checked));
        assistSixBox.setOnCheckedChangeListener((button, checked) -> onAssistSixChecked(button, checked));
        otherAssistBox.setOnCheckedChangeListener((button, checked) -> onOtherChecked(button, checked));
        // Level handlers uncheck other boxes from inside a listener, which fires those boxes'
        // listeners in turn and can reset a code to "1" before the caller sets its own.
        levelOneBox.setOnCheckedChangeListener((button, checked) -> onLevelOneChecked(button, checked));
        levelTwoBox.setOnCheckedChangeListener((button, checked) -> onLevelTwoChecked(button, checked));
        levelThreeBox.setOnCheckedChangeListener((button, checked) -> onLevelThreeChecked(button, checked));
        levelFourBox.setOnCheckedChangeListener((button, checked) -> onLevelFourChecked(button, checked));
        levelFiveBox.setOnCheckedChangeListener((button, checked) -> onLevelFiveChecked(button, checked));
        levelSixBox.setOnCheckedChangeListener((button, checked) -> onLevelSixChecked(button, checked));
        levelSevenBox.setOnCheckedChangeListener((button, checked) -> onLevelSevenChecked(button, checked));
        // Each row passes its own current image list out and receives a replacement back under its
        // own request code.
        oneChoiceLayout.setOnClickListener(view -> onCertificateOneClick(view));
        twoChoiceLayout.setOnClickListener(view -> onCertificateTwoClick(view));
        threeChoiceLayout.setOnClickListener(view -> onCertificateThreeClick(view));
        fourChoiceLayout.setOnClickListener(view -> onCertificateFourClick(view));
        fiveChoiceLayout.setOnClickListener(view -> onCertificateFiveClick(view));
        sixChoiceLayout.setOnClickListener(view -> onCertificateSixClick(view));
        sevenChoiceLayout.setOnClickListener(view -> onCertificateSevenClick(view));
        eightChoiceLayout.setOnClickListener(view -> onCertificateEightClick(view));
        nineChoiceLayout.setOnClickListener(view -> onCertificateNineClick(view));
        tenChoiceLayout.setOnClickListener(view -> onCertificateTenClick(view));
    }

    /**
     * Sends photosOne so the upload screen opens with the images chosen earlier. The result
     * returns as request 150 and fills photosOne and fxydPaths. Taps that ClickUtils.isFastClick()
     * reports as rapid repeats are ignored.
     */
    private void onCertificateOneClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosOne)
                    .putExtra("title", getString(R.string.certificate_one)), 150);
        }
    }

    /**
     * Same flow as row one, using photosTwo and request 151, which fills jhsyPaths.
     */
    private void onCertificateTwoClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosTwo)
                    .putExtra("title", getString(R.string.certificate_two)), 151);
        }
    }

    /**
     * Uses photosThree and request 152, which fills dbzPaths.
     */
    private void onCertificateThreeClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosThree)
                    .putExtra("title", getString(R.string.certificate_three)), 152);
        }
    }

    /**
     * Uses photosFour and request 153, which fills jyywPaths.
     */
    private void onCertificateFourClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosFour)
                    .putExtra("title", getString(R.string.certificate_four)), 153);
        }
    }

    /**
     * Uses photosFive and request 154, which fills sfzPaths.
     */
    private void onCertificateFiveClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosFive)
                    .putExtra("title", getString(R.string.certificate_five)), 154);
        }
    }

    /**
     * Uses photosSix and request 155, which fills jwbsPaths.
     */
    private void onCertificateSixClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosSix)
                    .putExtra("title", getString(R.string.certificate_six)), 155);
        }
    }

    /**
     * Uses photosSeven and request 156, which fills jbzlPaths.
     */
    private void onCertificateSevenClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosSeven)
                    .putExtra("title", getString(R.string.certificate_seven)), 156);
        }
    }

    /**
     * Uses photosEight and request 157, which fills zlzqPaths.
     */
    private void onCertificateEightClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosEight)
                    .putExtra("title", getString(R.string.certificate_eight)), 157);
        }
    }

    /**
     * Uses photosNine and request 158, which fills kfzPaths.
     */
    private void onCertificateNineClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosNine)
                    .putExtra("title", getString(R.string.certificate_nine)), 158);
        }
    }

    /**
     * Uses photosTen and request 159, which fills zkzdPaths.
     */
    private void onCertificateTenClick(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivityForResult(new Intent(this, UploadPhotoActivity.class)
                    .putExtra("url", (Serializable) photosTen)
                    .putExtra("title", getString(R.string.certificate_ten)), 159);
        }
    }

    /**
     * Hides the soft keyboard before showing the education sheet so the sheet is not covered. The
     * null check covers a call made before initData has built the dialog.
     */
    public void educational(View view) {
        if (!ClickUtils.isFastClick()) {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (cultureDialog != null) {
                cultureDialog.show(getSupportFragmentManager(), "culture");
            }
        }
    }

    /**
     * Hides the keyboard and opens the nation picker over nationNames. A confirmed choice goes
     * into nationView.
     */
    public void nation(View view) {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showNationPicker(nationNames, nationView);
    }

    /**
     * Builds a new single-column picker on every call. Only the first index reported by the
     * library is used, because only one column is given.
     */
    private void showNationPicker(ArrayList<String> options1Items, TextView target) {
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            // Confirming stores both the name and its position, so the next picker opens on the
            // same entry.
            selectedNation = options1Items.get(options1);
            selectedNationIndex = options1;
            target.setText(selectedNation);
        });
        pickerBuilder.setDividerColor(Color.BLACK);
        pickerBuilder.setTextColorCenter(Color.BLACK);
        pickerBuilder.setContentTextSize(20);
        pickerBuilder.setCyclic(false, false, false);
        //位置
        pickerBuilder.setSelectOptions(selectedNationIndex, 0, 0);
        // A tap outside the picker does not close it. Only the confirm or cancel button does.
        pickerBuilder.setOutSideCancelable(false);
        pickerBuilder.setSubmitText("确定");
        pickerBuilder.setCancelText("取消");
        OptionsPickerView<String> optionPicker = pickerBuilder.build();
        optionPicker.setPicker(options1Items);
        optionPicker.show();
    }

    /**
     * Closes the sheet first and then shows the chosen label, which the education rule later
     * checks for being non-blank.
     */
    private void showCulture(String text) {
        cultureDialog.dismiss();
        cultureView.setText(text);
    }

    /**
     * Stops at the first failed check. The order is nation, education, native place, phone,
     * household address, living address, reason, then assistance, certificates, self-assessed
     * level, and finally otherEdit when "other" is ticked.
     */
    private void onSubmitClick(View view) {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The keyboard is hidden even for a tap rejected as too fast, because hiding happens
        // before this guard.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (!formValidator.validateById(R.id.tv_national)) {
            return;
        }
        if (!formValidator.validateById(R.id.tv_educational)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_native)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_phone)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_home_address)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_live_address)) {
            return;
        }
        if (!formValidator.validateById(R.id.et_reason)) {
            return;
        }
        // At least one of the seven assistance boxes, including "other", must be checked.
        if (!hasAssistance()) {
            showToast("请至少选择一种补助对象");
            return;
        }
        // At least one of the ten image lists must be non-empty. The path lists are not checked
        // here.
        if (!hasCertificates()) {
            showToast("请至少上传一种证明材料");
            return;
        }
        // Any one of the seven level boxes is enough. Which group it belongs to only affects the
        // two code fields.
        if (!hasLevelChecked()) {
            showToast("请选择您的自评等级");
            return;
        }
        // otherEdit is validated only when its box is ticked. Unticking the box already clears and
        // hides the field, so an empty hidden field never blocks a submit.
        if (otherAssistBox.isChecked()) {
            if (formValidator.validateById(R.id.et_other)) {
                submitEstimate();
            }
        } else {
            submitEstimate();
        }
    }

    //提交评估
    private void submitEstimate() {
        // Reads all form state at this moment into an EstimateBean and posts it. The dialog is
        // closed through LoadingDialog.cancel() in both result callbacks.
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("正在提交中..");
        dialog.show();
        // The stored login token goes with the request as the first API argument.
        String token = MyApplication.preferences.get(AppConstants.TOKEN_KEY);
        EstimateBean bean = new EstimateBean();
        Gson gson = new Gson();
        bean.setOldAge(ageView.getText().toString());
        bean.setOldName(nameView.getText().toString());
        bean.setIdCard(idCardView.getText().toString());
        bean.setOldSex(sexView.getText().toString());
        bean.setStreet(street);
        bean.setCommunity(community);
        bean.setNation(nationView.getText().toString());
        bean.setOldPhone(phoneEdit.getText().toString());
        bean.setCulture(cultureView.getText().toString());
        bean.setOldHjAddress(homeAddressEdit.getText().toString());
        bean.setOldJzAddress(liveAddressEdit.getText().toString());
        bean.setReasonApplication(reasonEdit.getText().toString());
        bean.setNativePlace(nativeEdit.getText().toString());
        // The four related-person fields are set only when non-blank, so blank inputs leave those
        // bean fields unset instead of sending empty strings.
        if (!StringUtils.isBlank(otherPhoneEdit.getText().toString())) {
            bean.setRelevantPeoplePhone(otherPhoneEdit.getText().toString());
        }
        if (!StringUtils.isBlank(relationEdit.getText().toString())) {
            bean.setRelevantPeopleRelationship(relationEdit.getText().toString());
        }
        if (!StringUtils.isBlank(otherNameEdit.getText().toString())) {
            bean.setRelevantPeopleName(otherNameEdit.getText().toString());
        }
        if (!StringUtils.isBlank(otherAddressEdit.getText().toString())) {
            bean.setRelevantPeopleAddress(otherAddressEdit.getText().toString());
        }
        // Codes default to "1" and are changed only by the level handlers, so submitting with only
        // level one ticked sends "1" for both.
        bean.setZlzp(careLevelCode); bean.setStzp(selfCareCode);
        bean.setDbzPath(dbzPaths); bean.setFxydPath(fxydPaths); bean.setSfzPath(sfzPaths); bean.setJbzlPath(jbzlPaths);
        bean.setJwbsPath(jwbsPaths); bean.setJyywPath(jyywPaths); bean.setZkzdPath(zkzdPaths); bean.setZlzqPath(zlzqPaths);
        bean.setKfzPath(kfzPaths); bean.setJhsyPath(jhsyPaths);
        bean.setType(type);
        // Example: boxes one, three and "other" ticked in that order give "1,3,7". No ticked box
        // gives null, though hasAssistance has already ruled that case out.
        bean.setIsSubsidy(joinSubsidies(subsidyCodes));
        // The free-text "other" value is attached only while its box is ticked, matching code "7"
        // in the subsidy list.
        if (otherAssistBox.isChecked()) {
            bean.setOtherSubsidy(otherEdit.getText().toString());
        }
        // Gson leaves out null fields by default, so unset optional fields and a null subsidy
        // string are absent from the JSON rather than sent as null.
        String jsonStr = gson.toJson(bean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        // The request runs on the io scheduler and its result is observed on the main thread, so
        // toasts, setResult and finish all run on the UI thread.
        MyApplication.apiService.addStpg(token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        LoadingDialog.cancel();
                        try {
                            String result = body.string();
                            Gson gson = new Gson();
                            // Parsed with the raw ResponseBean class. Only the status flag and
                            // message are read, so the data field's type does not matter here.
                            ResponseBean<String> responseBean = gson.fromJson(result, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // Result code 1 tells the launching screen that the application
                                // was accepted, and then this screen closes.
                                setResult(1);
                                finish();
                            } else {
                                showToast("提交失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or HTTP failures close the dialog, log the message and show it
                        // in a toast. The form stays as it was so the user can resubmit.
                        LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showToast("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Fetches the logged-in person's profile and writes it into the read-only identity fields and
     * some editable ones. It is called from a timer thread, and its callbacks switch to the main
     * thread.
     */
    private void loadOldInfo() {
        String token = MyApplication.preferences.get(AppConstants.TOKEN_KEY);
        MyApplication.apiService.findPersonalInfo(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        LoadingDialog.cancel();
                        try {
                            String result = body.string();
                            Gson gson = new Gson();
                            // The first parse is untyped and is used only to read the status flag
                            // and code.
                            ResponseBean<OldInfoModel> responseBean = gson.fromJson(result, ResponseBean.class);
                            if (responseBean.isStatus()) {

                                // The second parse uses a TypeToken so Gson builds data as an
                                // OldInfoModel. Parsing with the raw class would leave data as a
                                // generic map.
                                Type objType = new TypeToken<ResponseBean<OldInfoModel>>() {}.getType();
                                ResponseBean<OldInfoModel> bean = gson.fromJson(result, objType);
                                OldInfoModel model = bean.getData();
                                nameView.setText(model.getOldName());
                                idCardView.setText(model.getTestIdCard());
                                sexView.setText(model.getOldSex());
                                ageView.setText(model.getOldAge());
                                nationView.setText(model.getNation());
                                // Phone and living address are overwritten even when the profile
                                // value is blank, unlike the household address below.
                                phoneEdit.setText(model.getOldHandset());
                                liveAddressEdit.setText(model.getOldJzAddress());
                                // A blank household address in the profile keeps whatever the user
                                // has already typed.
                                if (!StringUtils.isBlank(model.getOldHjAddress())) {
                                    homeAddressEdit.setText(model.getOldHjAddress());
                                }
                                // Both parts must be non-blank. For example, street "A" and
                                // community "B" display as "A / B" and are sent with the form.
                                // Otherwise the handling address stays empty.
                                if (!StringUtils.isBlank(model.getHjstreet()) && !StringUtils.isBlank(model.getHjcommunity())) {
                                    street = model.getHjstreet();
                                    community = model.getHjcommunity();
                                    handleAddressView.setText(MessageFormat.format("{0} / {1}", street, community));
                                }
                            } else {
                                // Response code "10009" opens the login screen with request 250. A
                                // successful login then reloads the profile through
                                // onActivityResult.
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(EstimateApplyActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取信息失败！" + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            // Read and parse failures use showError, while status failures above
                            // use showToast.
                            showError("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showError("获取信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Handles two kinds of return: login (250) reloads the profile, and the upload screen (150 to
     * 159) replaces one row's images and paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens or results without data are ignored, so the row keeps its earlier
        // images and paths.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                //登录
                case 250:
                    // Repeats the start-up sequence: a dialog, a 500 ms delay, then loadOldInfo,
                    // with the Timer cancelling itself after one run.
                    LoadingDialog dialog = LoadingDialog.make(this);
                    dialog.setMessage("请稍后..");
                    dialog.show();
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            loadOldInfo();
                            timer.cancel();
                        }
                    }, 500);
                    break;
                // Both the image list and the path list are replaced wholesale by what the upload
                // screen returns.
                case 150:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataOne = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosOne = dataOne;
                    fxydPaths = data.getStringArrayListExtra("list");
                    // hasItems treats a null extra like an empty list, so the row goes back to the
                    // not-uploaded look.
                    if (hasItems(photosOne)) {
                        setUploadState(oneChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(oneChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 151:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataTwo = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosTwo = dataTwo;
                    jhsyPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosTwo)) {
                        setUploadState(twoChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(twoChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 152:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataThree = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosThree = dataThree;
                    dbzPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosThree)) {
                        setUploadState(threeChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(threeChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 153:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataFour = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosFour = dataFour;
                    jyywPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosFour)) {
                        setUploadState(fourChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(fourChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 154:
                    // Paths are read before images in this branch. The two reads are independent,
                    // so the order has no effect.
                    sfzPaths = data.getStringArrayListExtra("list");
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataFive = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosFive = dataFive;
                    if (hasItems(photosFive)) {
                        setUploadState(fiveChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(fiveChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 155:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataSix = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosSix = dataSix;
                    jwbsPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosSix)) {
                        setUploadState(sixChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(sixChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 156:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataSeven = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosSeven = dataSeven;
                    jbzlPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosSeven)) {
                        setUploadState(sevenChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(sevenChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 157:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataEight = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosEight = dataEight;
                    zlzqPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosEight)) {
                        setUploadState(eightChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(eightChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 158:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataNine = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosNine = dataNine;
                    kfzPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosNine)) {
                        setUploadState(nineChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(nineChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;

                case 159:
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> dataTen = (ArrayList<ImageItem>) data.getSerializableExtra("data");
                    photosTen = dataTen;
                    zkzdPaths = data.getStringArrayListExtra("list");
                    if (hasItems(photosTen)) {
                        setUploadState(tenChoiceLayout, R.drawable.button_white_green, R.mipmap.view_look, R.string.has_upload);
                    } else {
                        setUploadState(tenChoiceLayout, R.drawable.button_grey, R.mipmap.upload_photo, R.string.no_upload);
                    }
                    break;
            }
        }
    }

    /**
     * Drops the thread reference and pending handler messages. Clearing the field does not stop a
     * load that is already running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            loadThread = null;
        }
        // Removes only the messages queued at this point. A message the worker sends later is
        // queued again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the asset as a string, maps it with Gson to NationalEntity, and keeps each entry's
     * name in file order.
     */
    private ArrayList<String> loadNationList(String fileName) {
        ArrayList<String> options = new ArrayList<>();
        String json = readAssetFile(fileName);
        Gson gson = new Gson();
        NationalEntity entity = gson.fromJson(json, NationalEntity.class);
        List<NationalEntity.DataBean> list = entity.getData();
        for (NationalEntity.DataBean bean : list) {
            options.add(bean.getName());
        }
        return options;
    }

    /**
     * Returns the asset's text, or whatever was read before an IOException, possibly an empty
     * string. The try-with-resources closes both the reader and the stream.
     */
    public String readAssetFile(String fileName) {
        StringBuilder builder = new StringBuilder();

        try {
            // 获取AssetManager
            AssetManager assetManager = getAssets();
            // 打开资产中的文件
            try (InputStream inputStream = assetManager.open(fileName);
                 // 读取文件内容
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped while joining. For JSON this is harmless, because
                    // breaks between tokens are only whitespace.
                    builder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    /**
     * Runs on the thread started by message 0. It reads city.json, parses it, builds one name list
     * per top-level entry, and then reports through the handler.
     */
    private void loadCities() {
        AssetReader reader = new AssetReader();
        String cityStr = reader.read(this, CITY_FILE_NAME);
        cityBeans = parseCities(cityStr);
        for (int i = 0; i < cityBeans.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            // Each element is cast to TextBean.CityBeanListBean before its name is read. The inner
            // lists line up index for index with cityBeans.
            for (int j = 0; j < cityBeans.get(i).getCityBeanList().size(); j++) {
                cityList.add(((TextBean.CityBeanListBean) cityBeans.get(i).getCityBeanList().get(j)).getName());
            }
            cityNames.add(cityList);
        }
        // Sent even when parseCities has already reported failure with message 2.
        handler.sendEmptyMessage(1);
    }

    /**
     * Parses the JSON array one element at a time with Gson and returns the beans parsed before
     * any error.
     */
    public ArrayList<TextBean> parseCities(String json) {
        ArrayList<TextBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object. The following
                // toString then throws, which lands in the catch below and ends the loop.
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                TextBean bean = gson.fromJson(jsonObj.toString(), TextBean.class);
                list.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
        return list;
    }


    /**
     * The handling address comes only from the profile and cannot be changed here. The toast tells
     * the user to go to the community they filled in.
     */
    public void zone(View view) {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }

    /**
     * 判断是否有可选项目被选中.
     */
    private boolean hasAssistance() {
        // Reads the boxes directly rather than subsidyCodes, so "other" counts even before its
        // text is filled in.
        return assistOneBox.isChecked() || assistTwoBox.isChecked() || assistThreeBox.isChecked()
                || assistFourBox.isChecked() || assistFiveBox.isChecked() || assistSixBox.isChecked() || otherAssistBox.isChecked();
    }

    /**
     * 判断是否已上传证明材料.
     */
    private boolean hasCertificates() {
        // Short-circuits at the first non-empty list. The order in which the lists are tested does
        // not change the result.
        return hasItems(photosOne) || hasItems(photosTwo) || hasItems(photosThree)
                || hasItems(photosFour) || hasItems(photosSix) || hasItems(photosFive)
                || hasItems(photosNine) || hasItems(photosSeven) || hasItems(photosTen) || hasItems(photosEight);
    }

    /**
     * Null-safe, because the upload screen's "data" extra may come back missing.
     */
    private boolean hasItems(List<ImageItem> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * True when any level box is checked, in either group.
     */
    private boolean hasLevelChecked() {
        return levelOneBox.isChecked() || levelTwoBox.isChecked() || levelThreeBox.isChecked()
                || levelFourBox.isChecked() || levelFiveBox.isChecked() || levelSixBox.isChecked()
                || levelSevenBox.isChecked();
    }

    /**
     * The row must contain children tagged "image" and "text". findViewWithTag returns null
     * otherwise, and setting the image or text would then fail.
     */
    private void setUploadState(View layout, int bgResId, int iconResId, int textResId) {
        layout.setBackgroundResource(bgResId);
        ImageView iconView = layout.findViewWithTag("image");
        iconView.setImageResource(iconResId);
        TextView textView = layout.findViewWithTag("text");
        textView.setText(textResId);
    }

    /**
     * A checkbox listener fires only when the state actually changes, so each code is added at
     * most once. remove("1") deletes that one entry.
     */
    private void onAssistOneChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("1");
        } else {
            subsidyCodes.remove("1");
        }
    }

    /**
     * Adds or removes code "2", following the same pattern as box one.
     */
    private void onAssistTwoChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("2");
        } else {
            subsidyCodes.remove("2");
        }
    }

    /**
     * Adds or removes code "3".
     */
    private void onAssistThreeChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("3");
        } else {
            subsidyCodes.remove("3");
        }
    }

    /**
     * Adds or removes code "4".
     */
    private void onAssistFourChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("4");
        } else {
            subsidyCodes.remove("4");
        }
    }

    /**
     * Adds or removes code "5".
     */
    private void onAssistFiveChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("5");
        } else {
            subsidyCodes.remove("5");
        }
    }

    /**
     * Adds or removes code "6".
     */
    private void onAssistSixChecked(CompoundButton button, boolean checked) {
        if (checked) {
            subsidyCodes.add("6");
        } else {
            subsidyCodes.remove("6");
        }
    }

    /**
     * Besides code "7", this shows or hides otherEdit. Unticking also clears its text, so no stale
     * value is submitted later.
     */
    private void onOtherChecked(CompoundButton button, boolean checked) {
        if (checked) {
            otherEdit.setVisibility(View.VISIBLE);
            // Posted so that the scroll runs after the layout pass that makes otherEdit visible
            // and gives it a position.
            scrollView.post(()-> scrollToOther());
            subsidyCodes.add("7");
        } else {
            otherEdit.setVisibility(View.GONE);
            otherEdit.setText("");
            subsidyCodes.remove("7");
        }
    }

    /**
     * Example: otherEdit at screen y 1800 in a scroll view 1200 px tall scrolls to 600. Any
     * negative result is clamped to 0.
     */
    private void scrollToOther() {
        int[] loc = new int[2];
        otherEdit.getLocationOnScreen(loc);
        int locationOffsetY = loc[1];
        int offsetY = locationOffsetY - scrollView.getMeasuredHeight();
        if (offsetY < 0) offsetY = 0;
        scrollView.smoothScrollTo(0, offsetY);
    }

    /**
     * Unchecking the other six boxes fires their listeners, which set both selfCareCode and
     * careLevelCode back to "1".
     */
    private void onLevelOneChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelTwoBox.setChecked(false);
            levelThreeBox.setChecked(false);
            levelFourBox.setChecked(false);
            levelFiveBox.setChecked(false);
            levelSixBox.setChecked(false);
            levelSevenBox.setChecked(false);
        }
    }

    /**
     * Clears levels one, three and four only, so a box from five to seven stays checked. Trace:
     * with three checked, ticking two unchecks three (its handler sets "1") and then sets "2".
     */
    private void onLevelTwoChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelThreeBox.setChecked(false);
            levelFourBox.setChecked(false);
            
            selfCareCode = "2";
        } else {
            selfCareCode = "1";
        }
    }

    /**
     * Clears levels one, two and four, then sets selfCareCode to "3". Unchecking this box resets
     * the code to "1".
     */
    private void onLevelThreeChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelTwoBox.setChecked(false);
            levelFourBox.setChecked(false);

            selfCareCode = "3";
        } else {
            selfCareCode = "1";
        }
    }

    /**
     * Clears levels one, two and three, then sets selfCareCode to "4". Unchecking resets it to
     * "1".
     */
    private void onLevelFourChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelThreeBox.setChecked(false);
            levelTwoBox.setChecked(false);

            selfCareCode = "4";
        } else {
            selfCareCode = "1";
        }
    }

    /**
     * Clears levels one, six and seven and sets careLevelCode to "2". Levels two to four are left
     * as they are.
     */
    private void onLevelFiveChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelSevenBox.setChecked(false);
            levelSixBox.setChecked(false);

            careLevelCode = "2";
        } else {
            careLevelCode = "1";
        }
    }

    /**
     * Clears levels one, five and seven and sets careLevelCode to "3". Unchecking resets it to
     * "1".
     */
    private void onLevelSixChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelSevenBox.setChecked(false);
            levelFiveBox.setChecked(false);

            careLevelCode = "3";
        } else {
            careLevelCode = "1";
        }
    }

    /**
     * Clears levels one, five and six and sets careLevelCode to "4". Unchecking resets it to "1".
     */
    private void onLevelSevenChecked(CompoundButton button, boolean checked) {
        if (checked) {
            levelOneBox.setChecked(false);
            levelFiveBox.setChecked(false);
            levelSixBox.setChecked(false);

            careLevelCode = "4";
        } else {
            careLevelCode = "1";
        }
    }

    /**
     * Joins the codes with commas in list order, so the string follows the order the boxes were
     * ticked.
     */
    private String joinSubsidies(List<String> subsidyCodes) {
        StringBuilder builder = new StringBuilder();
        // Returns null rather than an empty string for a null or empty list, so Gson leaves the
        // field out of the JSON.
        if (subsidyCodes == null || subsidyCodes.isEmpty()) return null;
        for (String code : subsidyCodes) {
            builder.append(code).append(",");
        }
        // Removes the trailing comma. Example: "1,3,7," becomes "1,3,7", and a single code "2"
        // gives "2".
        return builder.substring(0, builder.length() - 1);
    }
}
