/*
 * Shows a change-password form and submits the old and new passwords to the server. The three
 * fields get non-blank rules and paste blocking once the views are bound. A submit click hides the
 * keyboard, checks each field, rejects repeated taps, and compares the new password with its
 * confirmation and with the old one. Only then does changePassword send the whitespace-stripped
 * values on an IO thread, with the reply handled on the main thread. A true status in the reply
 * sets RESULT_OK and closes the screen; any other outcome shows a toast and leaves it open.
 */
package com.sellevia.agedcareathome.ui.change;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
import com.sellevia.agedcareathome.view.CanNotPasteEditView;
import com.sellevia.agedcareathome.widget.button.FlatButton;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Objects;

public class ChangePasswordActivity extends BaseActivity {

    private CanNotPasteEditView newPasswordInput;
    private CanNotPasteEditView oldPasswordInput;
    private CanNotPasteEditView confirmPasswordInput;
    private FlatButton submitButton;
    /**
     * Created with the activity at field initialisation but holds no rules until initData() adds
     * one per password field, so calling validateById before then cannot use those rules.
     */
    private FormValidator formValidator = new FormValidator(this);

    @Override
    protected void initData(Bundle args) {
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initViews() {
        newPasswordInput = findViewById(R.id.new_password);
        oldPasswordInput = findViewById(R.id.old_password);
        confirmPasswordInput = findViewById(R.id.confirm_password);
        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void bindListeners() {
        // The method reference sends every submit tap to onSubmitClicked, so the button needs no
        // listener class of its own.
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    @Override
    protected void initData() {
        // These rules wrap the view objects assigned in initViews(), so this method must run after
        // initViews() or the rules would hold null fields.
        formValidator.addRule(new FormValidator.FieldRule(oldPasswordInput, RegexUtils.nonBlankPattern(1), "请输入旧密码"));
        formValidator.addRule(new FormValidator.FieldRule(newPasswordInput, RegexUtils.nonBlankPattern(1), "请输入新密码"));
        formValidator.addRule(new FormValidator.FieldRule(confirmPasswordInput, RegexUtils.nonBlankPattern(1), "请再次确认新密码"));

        // All three password fields are passed to PasteBlocker, so each password has to be typed
        // rather than pasted.
        PasteBlocker.block(oldPasswordInput);
        PasteBlocker.block(newPasswordInput);
        PasteBlocker.block(confirmPasswordInput);
    }

    /**
     * Takes a View so it fits a click-handler signature; it only closes the screen and sets no
     * result.
     */
    public void back(View view) {
        finish();
    }

    private void onSubmitClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // requireNonNull throws at once if the input-method service is unavailable, rather than
        // failing later with a less clear error.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The && chain stops at the first failing field, checking the new password, then the old,
        // then the confirmation, so at most one of these checks fails per tap.
        if (formValidator.validateById(R.id.new_password) &&
                formValidator.validateById(R.id.old_password) &&
                formValidator.validateById(R.id.confirm_password)) {
            // A tap that ClickUtils.isFastClick() flags is dropped silently after validation,
            // which keeps a quick double tap from sending two requests.
            if (!ClickUtils.isFastClick()) {
                // The confirm comparison uses the raw text, while the values sent have their
                // whitespace removed. The old-password comparison uses the values as they are sent.
                if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    // Both sides are stripped before comparing, so an old password "ab c" and a
                    // new one "abc" count as the same and show the same-password toast.
                    if (!removeWhitespace(newPasswordInput.getText().toString()).equals(removeWhitespace(oldPasswordInput.getText().toString()))) {
                        changePassword();
                    } else {
                        showToast("新密码与旧密码一致");
                    }
                } else {
                    showToast("两次密码输入不一致");
                }
            }
        }
    }

    /**
     * 密码修改
     */
    private void changePassword() {
        // The dialog is closed through the static LoadingDialog.cancel() in onNext and onError,
        // not through this local reference.
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        dialog.setMessage("正在修改密码..");
        dialog.show();
        // Token and identity are read from the shared preferences on each submit and passed to the
        // API unchanged.
        final String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        final String identityId = MyApplication.preferences.getString(AppConstants.IDENTITY);
        String password = removeWhitespace(newPasswordInput.getText().toString());
        String oldPassword = removeWhitespace(oldPasswordInput.getText().toString());
        // The request runs on the IO scheduler and its callbacks on the main thread, so the toasts
        // and finish() below touch the UI from the correct thread.
        MyApplication.apiService.changeLoginPassword(token, identityId, password, oldPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        // Cancelled before the body is read, so a parse failure below still leaves
                        // no dialog on screen.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            // An IOException here prints a stack trace and shows a failure toast,
                            // leaving the screen open.
                            final String responData = response.string();
                            Gson gson = new Gson();
                            ResponseBean responseBean = gson.fromJson(responData, ResponseBean.class);
                            // Only a true status leads to RESULT_OK and finish(); a false status
                            // keeps the form filled so the user can retry.
                            if (responseBean.isStatus()) {
                                showToast("修改密码成功！");
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                // The server's own message is appended after the comma, so the
                                // toast shows why the server refused.
                                showToast("修改失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("修改失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or HTTP errors reach this method instead of onNext, so the
                        // dialog must be closed here too.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("修改失败," + e.getMessage());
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
        // For example, "a b\tc\n" becomes "abc"; a null input throws, which the callers avoid by
        // passing EditText text.
        return input.replaceAll("\\s*", "");
    }
}
