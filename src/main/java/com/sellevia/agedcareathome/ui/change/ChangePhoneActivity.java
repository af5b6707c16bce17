/*
 * Shows a form for changing the account's phone number, which requires an SMS code and the account
 * password. The send-code button checks that the phone field is filled and matches
 * RegexUtils.isPhoneNumber. It then moves focus to the code field, asks the server to send a code
 * and starts a countdown on the button. Submit validates all three fields, drops repeated taps,
 * re-checks the phone format and sends the request with a loading dialog. Both requests run on an
 * IO thread and handle their replies on the main thread; a true status on submit sets RESULT_OK
 * and closes the screen.
 */
package com.sellevia.agedcareathome.ui.change;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PasteBlocker;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.SmsCodeTimer;
import com.sellevia.agedcareathome.view.CanNotPasteEditView;
import com.sellevia.agedcareathome.widget.button.FlatButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Objects;

public class ChangePhoneActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private CanNotPasteEditView passwordInput;
    private TextView sendCodeButton;
    private FlatButton submitButton;
    /**
     * Rules are added in initData(), one each for phone, code and password, and looked up later by
     * view id in both click handlers.
     */
    private FormValidator formValidator = new FormValidator(this);

    @Override
    protected void initData(Bundle args) {
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_change_phone);
    }

    @Override
    protected void initViews() {
        phoneInput = findViewById(R.id.phoneNumber);
        codeInput = findViewById(R.id.code);
        passwordInput = findViewById(R.id.password);
        sendCodeButton = findViewById(R.id.sendMsg);
        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void bindListeners() {
        sendCodeButton.setOnClickListener(this::onSendCodeClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    protected void initData() {
        // The rules reference the views bound in initViews(), so this method depends on that
        // having run first.
        formValidator.addRule(new FormValidator.FieldRule(phoneInput, RegexUtils.nonBlankPattern(1), "请输入手机号码"));
        formValidator.addRule(new FormValidator.FieldRule(codeInput, RegexUtils.nonBlankPattern(1), "请输入验证码"));
        formValidator.addRule(new FormValidator.FieldRule(passwordInput, RegexUtils.nonBlankPattern(1), "请输入密码"));

        // Only the password field blocks pasting; the phone number and SMS code can still be
        // pasted.
        PasteBlocker.block(passwordInput);
    }

    public void back(View view) {
        finish();
    }

    private void onSendCodeClicked(View view) {
        // Only the phone field is validated here, because the code and password are not needed to
        // request a code.
        if (formValidator.validateById(R.id.phoneNumber)) {
            // A non-empty value can still fail here, which shows the wrong-number toast and sends
            // no request.
            if (RegexUtils.isPhoneNumber(phoneInput.getText().toString())) {
                // Focus is made possible and then requested on the code field, so the user can
                // type the code that is about to arrive.
                codeInput.setFocusable(true);
                codeInput.setFocusableInTouchMode(true);
                codeInput.requestFocus();
                codeInput.findFocus();
                // Returns at once because the request is asynchronous; the countdown on the next
                // line starts whether or not the request later succeeds.
                sendVerifyCode();
                // The timer is given the send button itself, so the countdown runs on that
                // button's view.
                new SmsCodeTimer(sendCodeButton, 10000L, 1000L).start();
            } else {
                showToast("您输入的手机号码有误");
            }
        }
    }

    private void onSubmitClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The && chain checks phone, code and password in that order and stops at the first
        // failure.
        if (formValidator.validateById(R.id.phoneNumber) &&
                formValidator.validateById(R.id.code) &&
                formValidator.validateById(R.id.password)) {
            // A tap flagged by ClickUtils.isFastClick() is ignored after validation, so one tap
            // sends at most one change request.
            if (!ClickUtils.isFastClick()) {
                // The format is checked again because the phone field can be edited after the code
                // was sent.
                if (RegexUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    changePhone();
                } else {
                    showToast("您输入的手机号码有误");
                }
            }
        }
    }

    /**
     * 变更手机号
     */
    private void changePhone() {
        // Declared final but never used in a callback; the callbacks close it through the static
        // LoadingDialog.cancel().
        final com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        dialog.setMessage("正在变更手机号..");
        dialog.show();
        final String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Phone and password have all whitespace removed, so "12 34" is sent as "1234", while the
        // SMS code below is sent exactly as typed.
        String phone = removeWhitespace(phoneInput.getText().toString());
        String password = removeWhitespace(passwordInput.getText().toString());
        String sms_code = codeInput.getText().toString();
        // The token comes from shared preferences on each submit; no identity value is sent,
        // unlike the password change.
        MyApplication.apiService.changePhone(token, phone, password, sms_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // The dialog is closed on both the success path and the error path. A
                        // failed body read shows a failure toast.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        final String responData;
                        try {
                            responData = response.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(responData, ResponseBean.class);
                            // Only a true status sets RESULT_OK and closes the screen; otherwise
                            // the form keeps its values and the server's message is shown.
                            if (responseBean.isStatus()) {
                                showToast("变更手机号成功！");
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                showToast("变更失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("变更失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes the dialog because onNext never runs when the request fails.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("变更失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 去除字符串中的空格、回车、换行符、制表符
     */
    private String removeWhitespace(String input) {
        // Removes every whitespace character, so "1 2\t3" becomes "123".
        return input.replaceAll("\\s*", "");
    }

    /**
     * 获取短信验证码
     */
    private void sendVerifyCode() {
        // The phone is sent as typed, without removeWhitespace, so a number with spaces is sent
        // here with them and at submit without them.
        final String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        String phone = phoneInput.getText().toString();
        MyApplication.apiService.sendChangePhoneMessage(token, phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final ResponseBody response) {
                        final String responData;
                        try {
                            responData = response.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(responData, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                showToast("获取验证码成功！");
                            } else {
                                showToast("获取验证码失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取验证码失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure here only shows a toast; the countdown started in
                        // onSendCodeClicked keeps running.
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取验证码失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
