/*
 * A registration screen that collects account, identity, phone, password and address fields,
 * checks them, asks for confirmation, then posts them as JSON to the register API. A separate
 * button requests an SMS code for the typed phone number and starts a 60-second countdown on the
 * button text. Street and community choices come from the asset city.json, parsed on a background
 * thread that AddressHandler starts with message 0. The pickers write cityName, street and
 * community and their selected indexes into fields. submitRegister later reads those address
 * fields, and each picker reads its indexes back to reopen on the last choice.
 */
package com.sellevia.agedcareathome.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.bean.RegisterBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.message.MessageBean;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.util.PasteBlocker;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.IdCardValidator;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.SmsCodeTimer;
import com.sellevia.agedcareathome.view.CanNotPasteEditView;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.sellevia.agedcareathome.widget.button.FlatButton;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;

/**
 * initViews must run before initData and bindListeners, because both dereference the view fields
 * that initViews assigns.
 */
public class RegisterActivity extends BaseActivity {
    private EditText userNameInput;
    private EditText realNameInput;
    private EditText idCardInput;
    private EditText phoneInput;
    private EditText codeInput;
    private CanNotPasteEditView passwordInput;
    private CanNotPasteEditView confirmPasswordInput;
    private TextView verifyText;
    private TextView cityText;
    private TextView zoneText;
    private EditText addressInput;
    /**
     * Set only by onCitySelected; stays null until the user confirms a city, and is sent as-is in
     * the register body.
     */
    private String cityName;
    /**
     * Street name and community name, set together by onZoneSelected from the parallel provinces
     * and cities lists.
     */
    private String street;
    private String community;
    private FlatButton submitButton;
    /**
     * Built at construction with this activity; its rules are registered in initData, and
     * validateById looks them up by the view id.
     */
    private FormValidator formValidator = new FormValidator(this);

    private AddressHandler handler;
    /**
     * Non-null once the loader has been started; AddressHandler checks it so city.json is parsed
     * at most once per activity instance, which keeps cities from gaining duplicate rows.
     */
    private Thread loadThread;
    // 城市拾取设置
    private int selectedZoneIndex;
    /**
     * Together with selectedZoneIndex, reopens the zone picker on the last confirmed pair instead
     * of the first row.
     */
    private int selectedSubZoneIndex;
    private int selectedCityIndex;

    // 定义条件选择器的数据
    private ArrayList<TextBean> provinces = new ArrayList<>();
    /**
     * Second picker column, filled by loadCityData with one list per entry of provinces in the
     * same order, so index i in both lists refers to the same street.
     */
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    /**
     * Single-entry list used by the city picker, so selectedCityIndex can only ever be 0.
     */
    private ArrayList<String> defaultCities = new ArrayList<>(Arrays.asList("余姚市"));

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_register);
    }

    /**
     * 执行注册
     */
    private void submitRegister() {
        // The dialog is closed through the static LoadingDialog.cancel() in both onNext and
        // onError, so it disappears whichever way the request ends.
        final com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在注册中..");
        loadingDialog.show();
        Gson g = new Gson();
        RegisterBean registerBean = new RegisterBean();
        registerBean.setOldName(realNameInput.getText().toString());
        registerBean.setIdCard(removeWhitespace(idCardInput.getText().toString()));
        registerBean.setLoginAccount(removeWhitespace(userNameInput.getText().toString()));
        registerBean.setOldHandset(removeWhitespace(phoneInput.getText().toString()));
        registerBean.setPassword(removeWhitespace(passwordInput.getText().toString()));
        registerBean.setVerCode(codeInput.getText().toString());
        registerBean.setCity(cityName);
        registerBean.setHjstreet(street);
        registerBean.setHjcommunity(community);
        registerBean.setRoad(addressInput.getText().toString());

        // Whitespace is stripped from the ID card, account, phone and password only; name, code
        // and road are sent exactly as typed.
        String bodyString = g.toJson(registerBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString);
        // The request runs on the io scheduler and its callbacks are delivered on the main thread,
        // so showMessage and finish can touch the UI directly.
        MyApplication.apiService.registerOld(body).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The body is read and parsed only after the dialog is cancelled, so a parse
                // failure still leaves the screen usable.
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    String str = responseBody.string();
                    // A JSON status of true closes the screen; otherwise the server's msg is
                    // appended to the failure text.
                    ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                    if (responseBean.isStatus()) {
                        showMessage("账号注册成功！");
                        finish();
                    } else {
                        showMessage("注册失败," + responseBean.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showMessage("注册失败," + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                Logger2.log("==onError==" + e.getMessage());
                showMessage("注册失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 去除所有空白字符串
     *
     * @param str 去除前
     * @return 去除后
     */
    private String removeWhitespace(String str) {
        // The pattern also matches empty strings, but replacing those with nothing has no effect,
        // so every whitespace run is removed; for example "a b\tc" becomes "abc".
        return str.replaceAll("\\s*", "");
    }

    /**
     * 发送短信验证码请求
     */
    private void requestVerifyCode() {
        // Uses the phone text unstripped, whereas submitRegister strips whitespace from the same
        // field.
        MyApplication.apiService.sendRegisterSms(phoneInput.getText().toString()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    String str = responseBody.string();
                    ResponseBean response = new Gson().fromJson(str, ResponseBean.class);
                    if (response.isStatus()) {
                        // On success the same body string is parsed a second time as MessageBean
                        // just to show its msg text.
                        MessageBean msgBean = new Gson().fromJson(str, MessageBean.class);
                        showMessage(msgBean.getMsg());
                    } else {
                        showMessage("获取验证码失败," + response.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showMessage("获取验证码失败," + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.log("==onError==" + e.getMessage());
                showMessage("获取验证码失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 加载街道社区二级联动数据
     */
    private void loadCityData() {
        // If parsing fails partway, parseProvinces returns the entries read so far and posts
        // message 2; execution still continues to message 1 below.
        provinces = parseProvinces(new AssetReader().readFile(this, "city.json"));

        // Flattens each street's city bean list into a list of names, giving the nested list shape
        // the two-column picker needs.
        for (int i = 0; i < provinces.size(); i++) {// 遍历街道
            ArrayList<String> CityList = new ArrayList<>(); // 该街道的社区列表（第二级）
            for (int c = 0; c < provinces.get(i).getCityBeanList().size(); c++) {// 遍历该街道的所有社区
                String CityName = provinces.get(i).getCityBeanList().get(c).getName();
                CityList.add(CityName);// 添加社区
            }
            cities.add(CityList);
        }
        // Posted from the loader thread; AddressHandler only logs it, and nothing else waits for
        // it.
        handler.sendEmptyMessage(1);
    }

    /**
     * 注册提交弹窗-确认按钮
     *
     * @param dialog 弹窗
     * @param which  无用
     */
    private void onConfirmRegister(DialogInterface dialog, int which) {
        // Registration starts before the dialog is dismissed; the loading dialog then takes over
        // the screen.
        submitRegister();
        dialog.dismiss();
    }

    /**
     * 获取验证码-按钮点击回调
     *
     * @param v 验证码文字
     */
    private void onVerifyClick(View v) {
        // Only the non-blank rule runs first; the phone format check follows only when the field
        // is filled.
        if (formValidator.validateById(R.id.phoneNumber)) {
            if (!RegexUtils.isPhoneNumber(phoneInput.getText().toString())) {
                showMessage("您输入的手机号码有误");
            } else {
                // Focus moves to the code box so the user can type the SMS code right away.
                codeInput.setFocusable(true);
                codeInput.setFocusableInTouchMode(true);
                codeInput.requestFocus();
                codeInput.findFocus();
                requestVerifyCode();
                // The countdown starts as soon as the request is sent, without waiting for the
                // server's reply.
                new SmsCodeTimer(verifyText, 60000L, 1000L).start();
            }
        }
    }

    /**
     * 注册提交按钮-点击回调
     *
     * @param view 提交按钮
     */
    private void onSubmitClick(View view) {
        // The keyboard is hidden first so messages and the confirm dialog are not covered by it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The checks short-circuit in this order, so only the first empty field reports its
        // message. ClickUtils.isFastClick is evaluated only once every field passes.
        if (!formValidator.validateById(R.id.realName) || !formValidator.validateById(R.id.idCard) ||
                !formValidator.validateById(R.id.userName) || !formValidator.validateById(R.id.phoneNumber) ||
                !formValidator.validateById(R.id.code) || !formValidator.validateById(R.id.city) ||
                !formValidator.validateById(R.id.zone) || !formValidator.validateById(R.id.address) ||
                !formValidator.validateById(R.id.password) || !formValidator.validateById(R.id.password2)
                || ClickUtils.isFastClick()
        ) {
            return;
        }
        // These format checks also stop at the first failure: phone, then ID card, then password
        // match. The confirm dialog opens only when all three pass.
        if (!RegexUtils.isPhoneNumber(phoneInput.getText().toString())) {
            showMessage("您输入的手机号码有误");
        } else if (!IdCardValidator.isValid(idCardInput.getText().toString())) {
            showMessage("您输入的身份证号有误");
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            showMessage("两次密码输入不一致");
        } else {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(this);
            builder.setTitle("确认注册");
            builder.setMessage("您是否确认所填写的信息?");
            // Confirming calls onConfirmRegister, which submits and dismisses; cancel only
            // dismisses, leaving the form as it is.
            builder.setConfirmButton("确认", this::onConfirmRegister);
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * 街道社区二级联动-确认按钮
     *
     * @param options1      一级索引
     * @param options2      二级索引
     * @param options3      三级索引
     * @param selectedView  无用
     */
    private void onZoneSelected(int options1, int options2, int options3, View selectedView) {
        // options1 indexes provinces and cities alike because loadCityData builds them in the same
        // order; options3 is ignored since the picker has two columns.
        street = provinces.get(options1).getName();
        community = cities.get(options1).get(options2);
        selectedZoneIndex = options1;
        selectedSubZoneIndex = options2;
        zoneText.setText(MessageFormat.format("{0} / {1}", street, community));
    }

    /**
     * 城市选择-确认按钮
     *
     * @param cities        城市列表
     * @param options1      一级索引
     * @param options2      二级索引
     * @param options3      三级索引
     * @param selectedView  无用
     */
    private void onCitySelected(ArrayList cities, int options1, int options2, int options3, View selectedView) {
        // The raw list holds Strings, since showCityPicker passes an ArrayList<String>, so the
        // cast holds for the list given here.
        String city = (String) cities.get(options1);//城市
        cityName = city;
        selectedCityIndex = options1;
        cityText.setText(city);
    }

    private void showZonePicker() {
        // Confirming calls onZoneSelected, which stores the chosen indexes that setSelectOptions
        // reads back on the next opening.
        com.bigkoo.pickerview.builder.OptionsPickerBuilder builder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, this::onZoneSelected);
        // Opaque black, used for both the divider and the selected-row text.
        int color = 0xFF000000;
        builder.setDividerColor(color);//标题文字颜色
        builder.setTextColorCenter(color);//确定按钮文字颜色
        builder.setContentTextSize(20);   //确定取消按钮大小
        builder.setCyclic(false, false, false);// 是否循环
        builder.setSelectOptions(selectedZoneIndex, selectedSubZoneIndex, 0);//设置默认选中项
        builder.setOutSideCancelable(false);
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = builder.build();
        // Reads the lists filled by the loader thread; if loading has not finished, the picker
        // shows whatever rows exist so far.
        pvOptions.setPicker(provinces, cities);
        pvOptions.show();
    }

    private void showCityPicker(final ArrayList<String> cities) {
        com.bigkoo.pickerview.builder.OptionsPickerBuilder builder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (options1, options2, options3, v) ->
                onCitySelected(cities, options1, options2, options3, v));
        int color = 0xFF000000;
        builder.setDividerColor(color);//标题文字颜色
        builder.setTextColorCenter(color);//确定按钮文字颜色
        builder.setContentTextSize(20);   //确定取消按钮大小
        builder.setCyclic(false, false, false);// 是否循环
        // Reopens on the last confirmed city; only the first column is used.
        builder.setSelectOptions(selectedCityIndex, 0, 0);   //设置默认选中项
        builder.setOutSideCancelable(false);
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = builder.build();
        // The lambda above captures the same list that is given to setPicker here, so
        // onCitySelected indexes exactly the rows shown.
        pvOptions.setPicker(cities);
        pvOptions.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The overload with a Bundle is empty; all setup happens in this no-argument version.
     */
    @Override
    protected void initData() {
        handler = new AddressHandler(this);//获取地址信息
        // Message 0 makes AddressHandler start the city.json loader thread.
        handler.sendEmptyMessage(0);
        userNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);//仅输入数字，无符号
        // The key listener accepts only ASCII digits and letters, which also blocks spaces and
        // symbols while typing.
        userNameInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        idCardInput.setInputType(InputType.TYPE_CLASS_NUMBER);//仅输入数字，无符号
        idCardInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        // nonBlankPattern(1) is applied to every field, so these rules check presence only; phone,
        // ID and password checks happen in onSubmitClick.
        formValidator.addRule(new FormValidator.FieldRule(realNameInput, RegexUtils.nonBlankPattern(1), "请输入姓名"));
        formValidator.addRule(new FormValidator.FieldRule(userNameInput, RegexUtils.nonBlankPattern(1), "请输入用户名"));
        formValidator.addRule(new FormValidator.FieldRule(idCardInput, RegexUtils.nonBlankPattern(1), "请输入身份证号码"));
        formValidator.addRule(new FormValidator.FieldRule(phoneInput, RegexUtils.nonBlankPattern(1), "请输入手机号码"));
        formValidator.addRule(new FormValidator.FieldRule(codeInput, RegexUtils.nonBlankPattern(1), "请输入验证码"));
        formValidator.addRule(new FormValidator.FieldRule(passwordInput, RegexUtils.nonBlankPattern(1), "请输入密码"));
        formValidator.addRule(new FormValidator.FieldRule(confirmPasswordInput, RegexUtils.nonBlankPattern(1), "请再次确认密码"));
        formValidator.addRule(new FormValidator.FieldRule(addressInput, RegexUtils.nonBlankPattern(1), "请输入详细地址"));
        formValidator.addRule(new FormValidator.FieldRule(cityText, RegexUtils.nonBlankPattern(1), "请选择所属城市"));
        formValidator.addRule(new FormValidator.FieldRule(zoneText, RegexUtils.nonBlankPattern(1), "请选择所在街道社区"));
        // Pasting is blocked in both password boxes, so the match check compares two typed
        // entries.
        PasteBlocker.disablePaste(confirmPasswordInput);
        PasteBlocker.disablePaste(passwordInput);
    }

    @Override
    protected void initViews() {
        verifyText = findViewById(R.id.verify);
        submitButton = findViewById(R.id.submit);
        userNameInput = findViewById(R.id.userName);
        realNameInput = findViewById(R.id.realName);
        idCardInput = findViewById(R.id.idCard);
        phoneInput = findViewById(R.id.phoneNumber);
        codeInput = findViewById(R.id.code);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.password2);
        cityText = findViewById(R.id.city);
        zoneText = findViewById(R.id.zone);
        addressInput = findViewById(R.id.address);
    }

    @Override
    protected void bindListeners() {
        verifyText.setOnClickListener(this::onVerifyClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * An inner class, so it can read loadThread and call loadCityData on the enclosing activity.
     * The what codes are 0 to start loading, 1 for loaded and 2 for a parse failure.
     */
    private class AddressHandler extends ActivityHandler {

        /**
         * 将Activity关联起来
         *
         * @param activity 所属Activity
         */
        public AddressHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int status) {
            // The status argument is not used here; only msg.what picks the branch, and unknown
            // codes are ignored.
            switch (msg.what) {
                case 0:
                    if (loadThread == null) {
                        // The loader runs off the main thread so reading and parsing the asset
                        // does not block the UI.
                        loadThread = new Thread(RegisterActivity.this::loadCityData);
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

    public void back(View view){
        finish();
    }
    public void city(View view){
        // Hides the keyboard using the tapped view's window token before opening the fixed city
        // list.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        showCityPicker(defaultCities);
    }
    /**
     * Expects a top-level JSON array and maps each object to a TextBean with Gson.
     */
    public ArrayList<TextBean> parseProvinces(String CityJsonData) {
        ArrayList<TextBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(CityJsonData);
            Gson g = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for a non-object element, so toString throws; the
                // catch then keeps only the entries before it.
                TextBean entity = g.fromJson(data.optJSONObject(i).toString(), TextBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Sends failure code 2 but still returns the partial list to loadCityData.
            handler.sendEmptyMessage(2);
        }
        return detail;
    }
    public void zone(View view){
        // Hides the keyboard first, then opens the two-column street and community picker.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        showZonePicker();
    }
}
