/*
 * Runs the screen for adding a family member. On start it fetches the allowed relation names into
 * a bottom picker, lets the user ask for an SMS verification code for the entered phone number,
 * and posts account, phone, relation and code as JSON. On success it returns RESULT_OK to the
 * caller and closes. The click handlers read the field rules that initData registers in the
 * validator. The relation list is filled by loadRelations and shown by relationDialog. The views
 * from initViews must exist before initData uses them, and relationDialog must be built before
 * bindListeners attaches its listener.
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.message.MessageBean;
import com.sellevia.agedcareathome.data.model.FamilyModel;
import com.sellevia.agedcareathome.data.model.RelationModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.SmsCodeTimer;
import com.sellevia.agedcareathome.view.CanNotPasteEditView;
import com.sellevia.agedcareathome.view.SimpleBottomFragment;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NewFamilyActivity extends BaseActivity {

    /**
     * Holds the activity itself; it is used to build the loading dialogs and the relation picker.
     */
    private Context context = this;// 上下文
    private TextView saveButton,relationText,verifyButton;
    private EditText codeEdit;
    /**
     * Shared with relationDialog. It stays empty until the relation request succeeds, so the
     * picker has no items before then.
     */
    private List<String> relationNames = new ArrayList<>();
    private CanNotPasteEditView accountEdit;
    private EditText phoneEdit;
    private SimpleBottomFragment relationDialog;
    /**
     * Rules are added in initData; each click handler then checks single fields by their view id.
     */
    private FormValidator validator = new FormValidator(this);

    @Override
    protected void setLayout() { setContentView(R.layout.activity_new_family);}

    @Override
    protected void initViews() {
        verifyButton = findViewById(R.id.verify);
        accountEdit = findViewById(R.id.et_account);
        phoneEdit = findViewById(R.id.et_phone);
        relationText = findViewById(R.id.tv_relation);
        codeEdit = findViewById(R.id.code);
        saveButton = findViewById(R.id.save_family);

    }

    @Override
    protected void initData() {
        // Built over the still-empty relationNames list, which loadRelations fills later through
        // setItems.
        relationDialog = new SimpleBottomFragment(relationNames, context);
        // 限制该输入类型为数字、小写、大写字母类型
        accountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The key listener accepts only these 62 ASCII digits and letters, so spaces, punctuation
        // and other characters typed into the account field are rejected.
        accountEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        // Each rule pairs a field with a non-blank pattern and the message shown when that field
        // is empty.
        validator.addRule(new FormValidator.FieldRule(accountEdit, RegexUtils.nonBlankPattern(1), "请输入账号"));
        validator.addRule(new FormValidator.FieldRule(phoneEdit, RegexUtils.nonBlankPattern(1), "请输入手机号码"));
        validator.addRule(new FormValidator.FieldRule(relationText, RegexUtils.nonBlankPattern(1), "请选择关系"));
        validator.addRule(new FormValidator.FieldRule(codeEdit, RegexUtils.nonBlankPattern(1), "请输入验证码"));
        // Called last so that relationDialog already exists when the response arrives and refills
        // its items.
        loadRelations();
    }

    @Override
    protected void bindListeners() {
        verifyButton.setOnClickListener(this::onVerifyClick);
        saveButton.setOnClickListener(this::onSaveClick);
        relationDialog.setOnChoiceSelectedListener(this::onRelationSelected);
    }

    // 获取验证码
    private void onVerifyClick(View v) {
        // Only the phone field must be non-blank here; its format is checked separately by
        // isPhoneNumber.
        if (validator.validateById(R.id.et_phone)) {
            String phone = phoneEdit.getText().toString();
            if (RegexUtils.isPhoneNumber(phone)) {
                // Moves focus to the code field so the user can type the code as soon as it
                // arrives.
                codeEdit.setFocusable(true);
                codeEdit.setFocusableInTouchMode(true);
                codeEdit.requestFocus();
                codeEdit.findFocus();
                requestVerifyCode();
                // Runs 60000 ms in 1000 ms steps, giving 60 ticks, and is driven on verifyButton.
                SmsCodeTimer timer = new SmsCodeTimer(verifyButton, 60 * 1000, 1000);
                timer.start();
            } else {
                showToast("您输入的手机号码有误");
            }
        }
    }

    // 保存按钮点击事件
    private void onSaveClick(View v) {
        // 点击保存按钮，提交添加的家庭成员，成功后跳转回家庭列表页面
        InputMethodManager intput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // requireNonNull throws if the input service is unavailable rather than skipping the
        // keyboard hide.
        Objects.requireNonNull(intput).hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        /* 判断输入框是否不为空，才能发送保存提交请求 */
        if (validator.validateById(R.id.et_account) &&
                validator.validateById(R.id.et_phone) &&
                validator.validateById(R.id.code) &&
                validator.validateById(R.id.tv_relation)) {
            // 防止重复点击
            if (!ClickUtils.isFastClick()) {
                // Fields are checked in the order account, phone, code, relation; && stops at the
                // first failure, so only one message shows. isFastClick then suppresses rapid
                // repeat taps so the form is not submitted twice.
                if (RegexUtils.isPhoneNumber(phoneEdit.getText().toString()))  //判断手机号码
                    submitNewFamily();
                else
                    showToast("您输入的手机号码有误");
            }
        }
    }

    /**
     * The picked string goes into relationText, which is the value the validator checks and
     * submitNewFamily sends.
     */
    private void onRelationSelected(String choice) {
        relationDialog.dismiss();
        relationText.setText(choice);
    }

    @Override
    protected void initData(Bundle savedInstanceState) { }

    /**
     * RESULT_CANCELED lets the caller tell that no member was added.
     */
    public void back(View v) { // 返回按钮点击事件
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The null check covers a tap that arrives before initData has created the picker.
     */
    public void relation(View v) { // 关系选择
        if (!ClickUtils.isFastClick() && relationDialog != null) {
            relationDialog.show(getSupportFragmentManager(), "relation");
        }
    }

    private void submitNewFamily() { // 提交添加新成员请求
        // 先获取accessToken，再请求添加新成员业务
        LoadingDialog loadingDailog = LoadingDialog.make(context);
        loadingDailog.setMessage("正在上传信息..");
        loadingDailog.show();
        // The stored token is passed as the first argument of the add request.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Gson gson = new Gson();
        FamilyModel familyModel = new FamilyModel();
        familyModel.setRelation(relationText.getText().toString());
        familyModel.setVerCode(codeEdit.getText().toString());
        // Account and phone have all whitespace removed, so "138 0013 8000" is sent as
        // "13800138000"; relation and code are sent as shown.
        familyModel.setFamilyAccount(removeWhitespace(accountEdit.getText().toString()));
        familyModel.setPhone(removeWhitespace(phoneEdit.getText().toString()));
        String json = gson.toJson(familyModel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
                , json);
        // The request runs on the io scheduler, and the callbacks run on the Android main thread
        // so the toasts, setResult and finish touch the UI safely.
        MyApplication.apiService.addFamilyAccount(token, body).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
            @Override
            public void onNext(ResponseBody o) {
                // The static cancel closes the loading dialog before the body is parsed, so it is
                // gone on both success and failure.
                LoadingDialog.cancel();
                // 成功后返回家庭管理页面
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // The body is read once into a string so it can be parsed more than once.
                    String content = o.string();
                    Gson gson = new Gson();
                    ResponseBean responseBean = gson.fromJson(content, ResponseBean.class);
                    // A true status ends the screen with RESULT_OK; otherwise the server's msg is
                    // appended to the failure toast and the form stays open.
                    if (responseBean.isStatus()) {
                        setResult(RESULT_OK);
                        finish();
                    } else
                        showToast("添加新成员失败," + responseBean.getMsg());
                } catch (IOException | JsonParseException e) {
                    // Covers a body that cannot be read and JSON that does not match ResponseBean;
                    // the user stays on the form to retry.
                    e.printStackTrace();
                    showToast("添加新成员失败," + e.getMessage());
                }
            }
            @Override
            public void onError(Throwable e) {
                // Network or HTTP-level failures end here, with the dialog closed and the error
                // message shown.
                LoadingDialog.cancel();
                Logger2.log("==onError==" + e.getMessage());
                showToast("添加新成员失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private String removeWhitespace(String text) { // 去除空格
        // The pattern \s* matches runs of spaces, tabs and newlines; replacing them with ""
        // removes every whitespace character, e.g. " a b\t" becomes "ab".
        return text.replaceAll("\\s*", "");
    }

    /**
     * Sends the phone text exactly as typed, with no token and no loading dialog; the countdown
     * starts whatever the outcome.
     */
    private void requestVerifyCode() { // 请求获取验证码
        MyApplication.apiService.sendFamilySms(phoneEdit.getText()
                .toString()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) { }

                    @Override
                    public void onNext(ResponseBody o) {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            String content = o.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(content, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // On success the same content is parsed again as MessageBean so
                                // its msg can be shown to the user.
                                MessageBean messageBean = gson.fromJson(content, MessageBean.class);
                                showToast(messageBean.getMsg());
                            } else
                                showToast("获取验证码失败,"
                                        + responseBean.getMsg());
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取验证码失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取验证码失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    /**
     * Fetches the relation dictionary with the stored token and rebuilds the picker items from it.
     */
    private void loadRelations() {
        // 动态获取家庭成员关系
        LoadingDialog loadingDailog = LoadingDialog.make(context);
        loadingDailog.setMessage("正在获取信息..");
        loadingDailog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.getRelationDict(token).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) { }

                    @Override
                    public void onNext(ResponseBody o) {
                        LoadingDialog.cancel();
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            String content = o.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(content, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // A TypeToken keeps the generic List<RelationModel> type, so the
                                // second parse yields typed data instead of generic maps.
                                java.lang.reflect.Type type = new TypeToken<ResponseBean<List<RelationModel>>>() {
                                }.getType();
                                Gson newGson = new Gson();
                                responseBean = newGson.fromJson(content, type);
                                List<RelationModel> relations = (List<RelationModel>) responseBean.getData();
                                // Cleared first so that a repeated load replaces the entries
                                // rather than appending duplicates.
                                relationNames.clear();
                                for (RelationModel relation : relations) {
                                    // Only each model's key is kept; that string is what the
                                    // picker shows and what is later sent as the relation.
                                    relationNames.add(relation.getKey());
                                }
                                // Pushes the rebuilt list into the picker. On failure the list
                                // stays as it was and only a toast is shown.
                                relationDialog.setItems(relationNames);
                            } else
                                showToast("获取关系失败,"
                                        + responseBean.getMsg());
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取关系失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is closed here too, so a failed request does not leave the
                        // loading dialog up.
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取关系失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() { }
                });
    }
}
