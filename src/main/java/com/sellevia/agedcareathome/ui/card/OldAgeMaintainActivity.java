/*
 * Loads, shows and resubmits one allowance record through a form. initData shows a loading dialog
 * and calls loadCardType 500 ms later; that request reads the record's card type code and, if it
 * is present, loadOldAgeInfo fetches the full record and fillForm copies it into the views. On
 * submit the form is validated, rejected if the allowance type still maps to the loaded code, and
 * otherwise submitForm copies the views back into ageInfo and posts it as JSON. A server code of
 * 10009 opens LoginActivity, and a RESULT_OK return repeats the load. Separately, AddressHandler
 * starts one background thread that parses the city.json asset into cityBeans and cityNames.
 */
package com.sellevia.agedcareathome.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.AlertDialog;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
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

public class OldAgeMaintainActivity extends BaseActivity {
    private TextView cardTypeView;
    private EditText phoneInput;
    private EditText otherNameInput;
    private EditText otherPhoneInput;
    private TextView zoneView;
    private TextView ageTypeView;
    private EditText liveAddressInput;
    private EditText cardAccountInput;
    private EditText bankOwnerInput;
    private EditText relationInput;
    private TextView submitButton;
    private SimpleBottomFragment ageFragment;
    /**
     * Labels offered in the bottom sheet; the chosen label becomes ageTypeView's text, which
     * CardTypeUtils.toCode turns into the code compared in isCardTypeUnchanged and sent in
     * submitForm.
     */
    private static final List<String> ageGroups = new ArrayList<>(Arrays
            .asList("80-89周岁", "90-99周岁", "100周岁以上"));

    /**
     * Holds the record loaded from the server and is the object serialised on submit, so record
     * fields the form never shows are sent back exactly as they were received.
     */
    private OldAgeBean ageInfo = new OldAgeBean();
    /**
     * Its rules hold references to the view fields, so initViews must have assigned those views
     * before initData adds the rules.
     */
    private FormValidator validator = new FormValidator(this);
    /**
     * Kept so the anonymous Observer classes below can reach the activity, since this inside them
     * would refer to the observer.
     */
    private Context context = this;
    /**
     * These fields start empty rather than null. A null cardTypeCode (no type on record) counts as
     * changed in isCardTypeUnchanged.
     */
    private String hjzmPath = "";
    private String cardTypeCode = "";
    /**
     * Each request adds its Disposable in onSubscribe; onDestroy disposes them all so no response
     * callback touches the views after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows no dialog of its own: it cancels the one opened by initData or onActivityResult. On
     * success it sets cardTypeCode and chains into loadOldAgeInfo, so the full record is fetched
     * only when a type code exists.
     */
    private void loadCardType() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findGljtInUse(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String jsonResult = responseBody.string();
                            // Parsed first as a raw ResponseBean to read status and code, then
                            // parsed again below with a TypeToken so the generic data field
                            // becomes an OldAgeBean.
                            ResponseBean baseResponseBean = new Gson().fromJson(jsonResult, ResponseBean.class);
                            if (baseResponseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<OldAgeBean>>() {
                                }.getType();
                                ResponseBean<OldAgeBean> cardResponseBean = new Gson().fromJson(jsonResult, type);
                                // Null when the response has no data or the data has no card type;
                                // either case ends in the failure message rather than a second
                                // request.
                                cardTypeCode = cardResponseBean.getData() != null ? cardResponseBean.getData().getGljtCardType() : null;
                                if (cardTypeCode != null) {
                                    loadOldAgeInfo();
                                } else {
                                    showMessage("获取证件信息失败!");
                                }
                            } else if ("10009".equals(baseResponseBean.getCode())) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                // Request code 250; onActivityResult does not check the code and
                                // reloads on any RESULT_OK.
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取证件详情失败," + baseResponseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取证件信息失败!");
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        LoadingDialog.cancel();
                        Logger2.error("==onError==" + th.getMessage());
                        showToast("获取证件详情失败," + th.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Opens its own loading dialog, which the static LoadingDialog.cancel() in the callbacks
     * closes.
     */
    private void loadOldAgeInfo() {
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findNearbyGljt(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String jsonResult = responseBody.string();
                            ResponseBean baseResponseBean = new Gson().fromJson(jsonResult, ResponseBean.class);
                            if (baseResponseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<OldAgeBean>>() {
                                }.getType();
                                ResponseBean<OldAgeBean> cardResponseBean = new Gson().fromJson(jsonResult, type);
                                // ageInfo is replaced by the server's bean. When data is null the
                                // form and ageInfo are left as they were.
                                OldAgeBean data = cardResponseBean.getData();
                                if (data != null) {
                                    ageInfo = data;
                                    fillForm();
                                }
                            } else if ("10009".equals(baseResponseBean.getCode())) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取信息失败！" + baseResponseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        LoadingDialog.cancel();
                        Logger2.error("==onError==" + th.getMessage());
                        showMessage("获取信息失败," + th.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Row last chosen in the picker, passed to setSelectOptions so the picker reopens on it;
     * starts at 0, the first bank.
     */
    private int pickerIndex;

    /**
     * The && chain stops at the first failing rule, so fields are checked in this order and later
     * fields are not checked once one fails.
     */
    private void onSubmitClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (!(validator.validateById(R.id.age_type)
                && validator.validateById(R.id.phone)
                && validator.validateById(R.id.live_address)
                && validator.validateById(R.id.card_type)
                && validator.validateById(R.id.card_account)
                && validator.validateById(R.id.et_bank_owner))) {
            return;
        }
        // When it returns true it has already shown the error dialog, so nothing more is done
        // here.
        boolean isUnchanged = isCardTypeUnchanged();
        if (isUnchanged) return;
        submitForm();
    }

    private void onAgeSelected(String label) {
        ageFragment.dismiss();
        ageTypeView.setText(label);
    }

    /**
     * The picker has a single column, so options2 and options3 are ignored and only options1
     * indexes sources.
     */
    private void onPickerSelected(ArrayList<String> sources, TextView view, int options1, int options2, int options3, View v) {
        String tx = sources.get(options1);
        pickerIndex = options1;
        view.setText(tx);
    }

    /**
     * Set only when the loaded record has both a street and a community; otherwise they stay null
     * and submitForm copies those nulls into ageInfo.
     */
    private String street, community;

    /**
     * Besides filling the views, it overwrites cardTypeCode and hjzmPath with the record's values,
     * so both reflect the loaded record rather than anything the user picks.
     */
    private void fillForm() {
        phoneInput.setText(ageInfo.getContactPhone());
        liveAddressInput.setText(ageInfo.getResidentialAddress());
        cardTypeView.setText(ageInfo.getBankCardType());
        cardAccountInput.setText(ageInfo.getBankCardNo());
        bankOwnerInput.setText(ageInfo.getBankUser());
        cardTypeCode = ageInfo.getGljtCardType();
        ageTypeView.setText(CardTypeUtils.toLabel(cardTypeCode));
        // Empty optional contact fields are shown as "" instead of being passed to setText as
        // returned.
        otherNameInput.setText(StringUtils.isEmpty(ageInfo.getRelevantPeopleName()) ? "" : ageInfo.getRelevantPeopleName());
        otherPhoneInput.setText(StringUtils.isEmpty(ageInfo.getRelevantPeoplePhone()) ? "" : ageInfo.getRelevantPeoplePhone());
        relationInput.setText(StringUtils.isEmpty(ageInfo.getRelevantPeopleRelationship()) ? "" : ageInfo.getRelevantPeopleRelationship());
        // The zone text is written only when both parts exist; if either is empty the view keeps
        // its previous text and street and community are not updated.
        if (!(StringUtils.isEmpty(ageInfo.getStreet()) || StringUtils.isEmpty(ageInfo.getCommunity()))) {
            street = ageInfo.getStreet();
            community = ageInfo.getCommunity();
            zoneView.setText(MessageFormat.format("{0} / {1}", street, community));
        }
        hjzmPath = ageInfo.getHjzmPath();
    }

    /**
     * Compares the code loaded from the server with the code of the label now shown. For example,
     * if the user never reopens the age sheet, the label is the one fillForm set from
     * cardTypeCode, and the submit is blocked only when toCode maps that label back to the same
     * code.
     */
    private boolean isCardTypeUnchanged() {
        if (cardTypeCode != null && cardTypeCode.equals(CardTypeUtils.toCode(ageTypeView.getText().toString()))) {
            AlertDialog.AlertDialogBuilder alertDialogBuilder = new AlertDialog.AlertDialogBuilder(context);
            alertDialogBuilder.setTitle("提交失败");
            alertDialogBuilder.setMessage("津贴类型未修改，请检查您的填写内容");
            alertDialogBuilder.setPositiveButton("返回填写", (dialog, which) -> dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }
        return false;
    }

    /**
     * One picker is built per call; its listener writes the chosen entry into tv and records the
     * row in pickerIndex.
     */
    private void showPicker(ArrayList<String> sources, TextView tv) {
        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> onPickerSelected(sources, tv, options1, options2, options3, v));
        builder.setDividerColor(0xFF000000);
        builder.setTextColorCenter(0xFF000000);
        builder.setContentTextSize(20);
        builder.setCyclic(false, false, false);
        builder.setSelectOptions(pickerIndex, 0, 0);
        builder.setOutSideCancelable(false);
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        OptionsPickerView pickerView = builder.build();
        pickerView.setPicker(sources);
        pickerView.show();
    }

    /**
     * Copies the form into ageInfo and posts the whole bean; the request runs on the io scheduler
     * and its result is handled on the main thread.
     */
    private void submitForm() {
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("正在提交中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Gson gson = new Gson();

        ageInfo.setContactPhone(phoneInput.getText().toString());
        ageInfo.setBankCardType(cardTypeView.getText().toString());
        ageInfo.setBankCardNo(cardAccountInput.getText().toString());
        ageInfo.setBankUser(bankOwnerInput.getText().toString());
        ageInfo.setGljtCardType(CardTypeUtils.toCode(ageTypeView.getText().toString()));
        ageInfo.setResidentialAddress(liveAddressInput.getText().toString());
        ageInfo.setStreet(street);
        ageInfo.setCommunity(community);
        // The optional values below overwrite ageInfo only when non-empty. Clearing an input
        // therefore keeps the loaded value: a record with a relationship already set still sends
        // that relationship if the user empties the field.
        if (!StringUtils.isEmpty(hjzmPath)) {
            ageInfo.setHjzmPath(hjzmPath);
        }
        if (!StringUtils.isEmpty(otherNameInput.getText().toString())) {
            ageInfo.setRelevantPeopleName(otherNameInput.getText().toString());
        }
        if (!StringUtils.isEmpty(otherPhoneInput.getText().toString())) {
            ageInfo.setRelevantPeoplePhone(otherPhoneInput.getText().toString());
        }
        if (!StringUtils.isEmpty(relationInput.getText().toString())) {
            ageInfo.setRelevantPeopleRelationship(relationInput.getText().toString());
        }

        String body = gson.toJson(ageInfo);
        // Uses OkHttp's create(MediaType, String) overload, which encodes the JSON text as UTF-8
        // per the charset in the media type.
        RequestBody regBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        MyApplication.apiService.updateGljt(token, regBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String resultJson = responseBody.string();
                            ResponseBean baseResponseBean = new Gson().fromJson(resultJson, ResponseBean.class);
                            if (baseResponseBean.isStatus()) {
                                // The caller receives result code 1, which is RESULT_FIRST_USER
                                // and not RESULT_OK.
                                setResult(1);
                                finish();
                            } else {
                                showToast("提交失败," + baseResponseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        LoadingDialog.cancel();
                        Logger2.error("==onError==" + th.getMessage());
                        showToast("提交失败," + th.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    private AddressHandler addressHandler;
    /**
     * Entries for the bank picker opened by type; the chosen name is stored as bankCardType on
     * submit.
     */
    private static final ArrayList<String> bankNames = new ArrayList<>(Arrays.asList("余姚市农村商业银行",
            "兴业银行", "中信银行", "招商银行", "中国光大银行", "平安银行", "宁波银行", "上海浦东发展银行", "交通银行",
            "中国民生银行", "上海银行", "广发银行", "浙江泰隆商业银行", "中国农业发展银行", "中国邮政储蓄银行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行"));

    /**
     * Filled on the address thread; cityNames.get(i) holds the city names of cityBeans.get(i), so
     * the two lists stay index-aligned.
     */
    private ArrayList<TextBean> cityBeans = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();

    /**
     * Each array element is turned back into a string and mapped to a TextBean with Gson. On any
     * exception it sends message 2 and returns the entries parsed before the failure; a non-object
     * element gives a null from optJSONObject, whose toString call then throws and is caught here.
     */
    public ArrayList<TextBean> parseCityJson(String jsonData) {
        ArrayList<TextBean> detail = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonData);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                TextBean entity = gson.fromJson(object.toString(), TextBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addressHandler.sendEmptyMessage(2);
        }
        return detail;
    }

    /**
     * Message 0 starts the city loader, 1 logs success and 2 logs failure; the null check on
     * addressThread keeps repeated 0 messages from starting a second thread and appending
     * cityNames twice.
     */
    private class AddressHandler extends ActivityHandler {
        public AddressHandler(Activity activityContext) {
            super(activityContext);
        }

        @Override
        public void handleMessage(Message msg, int status) {
            switch (msg.what) {
                case 0:
                    if (addressThread == null) {
                        addressThread = new Thread(() -> loadCityData());
                        addressThread.start();
                    }
                    break;
                case 1:
                    Logger2.info("地址数据获取成功");
                    break;
                case 2:
                    Logger2.info("地址数据获取失败");
                    break;
            }
        }
    }

    /**
     * Runs on addressThread, off the main thread. Message 1 is sent whenever the loop finishes,
     * including after parseCityJson has already sent 2 for a parse error.
     */
    private void loadCityData() {
        String JsonData = new AssetReader().readAsset(this, "city.json");
        cityBeans = parseCityJson(JsonData);//用Gson 转成实体
        for (int i = 0; i < cityBeans.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            for (int c = 0; c < cityBeans.get(i).getCityBeanList().size(); c++) {
                cityList.add(cityBeans.get(i).getCityBeanList().get(c).getName());
            }
            cityNames.add(cityList);
        }
        addressHandler.sendEmptyMessage(1);
    }

    /**
     * Creates ageFragment, which bindListeners needs, and queues message 0 to start the city
     * loader.
     */
    @Override
    protected void initData() {
        ageFragment = new SimpleBottomFragment(ageGroups, this);
        addressHandler = new AddressHandler(this);
        addressHandler.sendEmptyMessage(0);

        validator.addRule(new FormValidator.FieldRule(phoneInput, RegexUtils.nonBlankPattern(1), "请输入电话号码"));
        validator.addRule(new FormValidator.FieldRule(liveAddressInput, RegexUtils.nonBlankPattern(1), "请输入现居住地址"));
        validator.addRule(new FormValidator.FieldRule(cardTypeView, RegexUtils.nonBlankPattern(1), "请选择开户银行"));
        validator.addRule(new FormValidator.FieldRule(bankOwnerInput, RegexUtils.nonBlankPattern(1), "请输入开户人姓名"));
        validator.addRule(new FormValidator.FieldRule(cardAccountInput, RegexUtils.nonBlankPattern(1), "请输入银行卡号"));
        validator.addRule(new FormValidator.FieldRule(ageTypeView, RegexUtils.nonBlankPattern(1), "请选择变更津贴类型"));

        // This dialog stays up until a loadCardType callback cancels it.
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("请稍后..");
        dialog.show();
        // loadCardType runs on the Timer's thread after 500 ms; the subscription moves the work to
        // the io scheduler and the callbacks to the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadCardType();
            }
        }, 500);
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initViews() {
        otherNameInput = findViewById(R.id.other_name);
        phoneInput = findViewById(R.id.phone);
        otherPhoneInput = findViewById(R.id.other_phone);
        zoneView = findViewById(R.id.zone);
        ageTypeView = findViewById(R.id.age_type);
        liveAddressInput = findViewById(R.id.live_address);
        cardTypeView = findViewById(R.id.card_type);
        cardAccountInput = findViewById(R.id.card_account);
        bankOwnerInput = findViewById(R.id.et_bank_owner);
        relationInput = findViewById(R.id.relation);
        submitButton = findViewById(R.id.submit_handle);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_oldage_maintain);
    }

    @Override
    protected void bindListeners() {
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        ageFragment.setOnChoiceSelectedListener(label -> onAgeSelected(label));
    }

    /**
     * Hides the keyboard from the tapped view's window before showing the sheet; the fast-click
     * check drops repeated taps, and requireNonNull throws if the input service is unavailable.
     */
    public void age(View v) {
        if (ClickUtils.isFastClick()) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (ageFragment != null) ageFragment.show(getSupportFragmentManager(), "age");
    }

    public void back(View v) {
        finish();
    }

    private Thread addressThread;

    /**
     * Any child activity returning RESULT_OK triggers a fresh loadCardType after 500 ms, with a
     * new dialog that its callbacks cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            LoadingDialog dialog = LoadingDialog.make(this);
            dialog.setMessage("请稍后..");
            dialog.show();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadCardType();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first ensures no pending request delivers a result to the destroyed activity.
        disposables.dispose();
        if (addressThread != null) addressThread = null;
        // Removes queued messages, so a message 0 still in the queue cannot start the city loader
        // after destroy.
        addressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the keyboard, then opens the bank picker, whose choice is written into cardTypeView.
     */
    public void type(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        showPicker(bankNames, cardTypeView);
    }

    /**
     * Only shows a notice; street and community cannot be changed here and are submitted as
     * loaded.
     */
    public void zone(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        showToast("抱歉，如需修改请您前往当前所填的社区");
    }
}
