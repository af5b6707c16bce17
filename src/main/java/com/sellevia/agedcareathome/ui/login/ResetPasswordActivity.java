/*
 * Runs the forgotten-password flow in two steps, each guarded by FormValidator rules and a
 * phone-number regex. First an SMS code is requested for the phone number; then the phone, code
 * and new password are submitted. Both requests run on the RxJava io scheduler and report on the
 * main thread. Each reply is read as a ResponseBean to check its status before it is shown as a
 * message. Whitespace is stripped from the phone and password before they are sent, but not from
 * the code.
 */
package com.sellevia.agedcareathome.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.message.MessageBean;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PasteBlocker;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.util.text.SmsCodeTimer;
import com.sellevia.agedcareathome.view.CanNotPasteEditView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Objects;

/**
 * Forgotten password: the phone number gets an SMS code (sendLoginMessage, sent as
 * loginAccount), then the code and the new password go to resetPassword. No extras.
 */
public class ResetPasswordActivity extends BaseActivity {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView verifyText;
    private CanNotPasteEditView passwordInput;
    private CanNotPasteEditView confirmPasswordInput;
    private TextView submitButton;
    /**
     * The rules added below hold the view references, so they can only be added after initViews
     * has found the views.
     */
    private FormValidator formValidator = new FormValidator(this);

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_reset_password);
    }

    /**
     * Left empty: this screen has no extras, and setup happens in the no-argument initData.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        phoneInput = findViewById(R.id.reset_phone);
        codeInput = findViewById(R.id.reset_code);
        verifyText = findViewById(R.id.reset_verify);
        passwordInput = findViewById(R.id.reset_password);
        confirmPasswordInput = findViewById(R.id.reset_password2);
        submitButton = findViewById(R.id.reset_submit);
    }

    @Override
    protected void initData() {
        // Each rule pairs a field with the message for it; validateById below picks rules by these
        // views' ids.
        formValidator.addRule(new FormValidator.FieldRule(phoneInput, RegexUtils.nonBlankPattern(1), "请输入手机号码"));
        formValidator.addRule(new FormValidator.FieldRule(codeInput, RegexUtils.nonBlankPattern(1), "请输入验证码"));
        formValidator.addRule(new FormValidator.FieldRule(passwordInput, RegexUtils.nonBlankPattern(1), "请输入新密码"));
        formValidator.addRule(new FormValidator.FieldRule(confirmPasswordInput, RegexUtils.nonBlankPattern(1), "请再次确认密码"));
        // Pasting is blocked in both password fields, so the confirmation has to be typed.
        PasteBlocker.disablePaste(passwordInput);
        PasteBlocker.disablePaste(confirmPasswordInput);
    }

    @Override
    protected void bindListeners() {
        verifyText.setOnClickListener(this::onVerifyClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private String removeWhitespace(String str) {
        // The "\\s*" pattern removes every whitespace character, so "138 0013 8000" becomes
        // "13800138000".
        return str.replaceAll("\\s*", "");
    }

    /**
     * The 60 s timer starts whether or not the request succeeds, as on the register screen.
     */
    private void onVerifyClick(View v) {
        // Only the phone rule is checked here, because the code field is still empty at this step.
        if (formValidator.validateById(R.id.reset_phone)) {
            if (!RegexUtils.isPhoneNumber(removeWhitespace(phoneInput.getText().toString()))) {
                showMessage("您输入的手机号码有误");
            } else {
                codeInput.requestFocus();
                requestVerifyCode();
                new SmsCodeTimer(verifyText, 60000L, 1000L).start();
            }
        }
    }

    private void onSubmitClick(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // requireNonNull throws at once if the system returns no input method service.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The checks run in order and stop at the first that fails. isFastClick is called last, so
        // a tap rejected for an empty field does not start the 500 ms window. A second valid tap
        // within 500 ms of the first is ignored.
        if (!formValidator.validateById(R.id.reset_phone) || !formValidator.validateById(R.id.reset_code)
                || !formValidator.validateById(R.id.reset_password) || !formValidator.validateById(R.id.reset_password2)
                || ClickUtils.isFastClick()) {
            return;
        }
        // The phone is checked again because it can be edited after the code was requested.
        if (!RegexUtils.isPhoneNumber(removeWhitespace(phoneInput.getText().toString()))) {
            showMessage("您输入的手机号码有误");
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            showMessage("两次密码输入不一致");
        } else {
            submitReset();
        }
    }

    private void requestVerifyCode() {
        MyApplication.apiService.sendLoginMessage(removeWhitespace(phoneInput.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // The body can be read only once, so the string is kept and parsed
                            // twice: first for the status, then as MessageBean for the success
                            // text.
                            String str = responseBody.string();
                            ResponseBean response = new Gson().fromJson(str, ResponseBean.class);
                            if (response.isStatus()) {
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
     * On success the screen closes; on failure the form stays filled for another try.
     */
    private void submitReset() {
        // The dialog is closed through the static LoadingDialog.cancel in both onNext and onError,
        // so it closes on every outcome that reaches those callbacks.
        final LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交..");
        loadingDialog.show();
        // Phone and password are sent without whitespace; the code is sent exactly as typed.
        MyApplication.apiService.resetPassword(removeWhitespace(phoneInput.getText().toString()),
                removeWhitespace(passwordInput.getText().toString()), codeInput.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog closes before parsing, so it is gone whether the reply turns
                        // out good or bad.
                        LoadingDialog.cancel();
                        try {
                            String str = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                showMessage("密码重置成功，请重新登录");
                                // Closing returns the user to the screen that opened this one.
                                finish();
                            } else {
                                showMessage("重置密码失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("重置密码失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("重置密码失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Public, with a single View parameter: the signature an android:onClick layout attribute
     * needs.
     */
    public void back(View view) {
        finish();
    }
}
