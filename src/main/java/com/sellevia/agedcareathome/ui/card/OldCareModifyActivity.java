/*
 * Edits the bank card on the form whose code arrives in the "code" extra; OldCareCardActivity
 * opens it with request 222. The user picks a bank from a fixed single-column picker and types the
 * account number and holder name. The three non-blank rules added in initData must pass before
 * updateYlfwbtBankCard is called. The picker writes selectedBank and selectedIndex, which
 * submitForm sends and which the next picker opening starts from. On success it returns RESULT_OK,
 * which makes the card screen reload, and then closes.
 */
package com.sellevia.agedcareathome.ui.card;

import android.app.Activity;
import android.graphics.Color;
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
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * description：老年补贴重新修改提交界面
 */
public class OldCareModifyActivity extends BaseActivity {
    private TextView mCardTypeView;
    private TextView mCardNameView;
    private EditText mBankOwnerEdit;
    private EditText mCardAccountEdit;
    private TextView mSubmitButton;
    /**
     * The non-blank rules are added in initData, so validation only works once that step has run.
     */
    private FormValidator validator = new FormValidator(this);

    /**
     * Starts at zero, so the first picker shows the first bank; later openings return to the last
     * confirmed entry.
     */
    private int selectedIndex;
    /**
     * Sent as the bank name; null until the picker confirms, independent of the text shown in the
     * card type view.
     */
    private String selectedBank;
    /**
     * Read from the "code" extra that OldCareCardActivity fills from careInfo's form code.
     */
    private String formCode;

    public void back(View view) {
        this.finish();
    }

    private void onSubmitClick(View view) {
        // The && chain checks card type, account and holder in that order and stops at the first
        // failing rule.
        if (validator.validateById(R.id.card_type) && validator.validateById(R.id.card_account) && validator.validateById(R.id.et_bank_owner)) {
            // A false isFastClick is required, so a rapid double tap does not send two update
            // requests.
            if (!ClickUtils.isFastClick())
                submitForm();
        }
    }

    private void onBankSelected(ArrayList options1Items, TextView button, int options1, int options2, int option3, View v) {
        //返回的分别是三个级别的选中位置
        selectedBank = (String) options1Items.get(options1);
        // Remembered for the next picker opening; the second and third positions are unused with a
        // single column.
        selectedIndex = options1;
        button.setText(selectedBank);
    }

    private void showBankPicker(ArrayList<String> options1Items, TextView button) {
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this,
                (option1, option2, option3, v) -> onBankSelected(options1Items, button, option1, option2, option3, v));

        pvOptions.setDividerColor(Color.BLACK);
        pvOptions.setTextColorCenter(Color.BLACK);
        pvOptions.setContentTextSize(20);
        // No wrapping, so the wheel stops at both ends of the list.
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(selectedIndex, 0, 0);
        // The picker ignores outside touches, leaving only confirm or cancel.
        pvOptions.setOutSideCancelable(false);
        pvOptions.setSubmitText("确定");
        pvOptions.setCancelText("取消");

        com.bigkoo.pickerview.view.OptionsPickerView pickerView = pvOptions.build();
        pickerView.setPicker(options1Items);
        pickerView.show();
    }

    public void type(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The soft keyboard is dismissed before the wheel appears; requireNonNull throws if the
        // service is missing.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        showBankPicker(bankNames, mCardTypeView);
    }

    /**
     * Nineteen bank names; the confirmed index selects the entry sent, so index 0 sends the first
     * name.
     */
    private static final ArrayList<String> bankNames = new ArrayList<>(Arrays.asList("余姚市农村商业银行", "兴业银行", "中信银行", "招商银行", "中国光大银行",
            "平安银行", "宁波银行", "上海浦东发展银行", "交通银行", "中国民生银行", "上海银行", "广发银行", "浙江泰隆商业银行", "中国农业发展银行",
            "中国邮政储蓄银行", "中国工商银行", "中国农业银行", "中国银行", "中国建设银行"));

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_bank_card_modify);
    }

    @Override
    protected void initData(Bundle mBundle) {
        formCode = getIntent().getStringExtra("code");
    }

    @Override
    protected void initViews() {
        mCardTypeView = findViewById(R.id.card_type);
        mCardNameView = findViewById(R.id.card_name);
        mBankOwnerEdit = findViewById(R.id.et_bank_owner);
        mCardAccountEdit = findViewById(R.id.card_account);
        mSubmitButton = findViewById(R.id.submit_handle);
    }

    @Override
    protected void initData() {
        mCardNameView.setText("养老服务补贴证");
        // Each field gets nonBlankPattern(1) and its own message for when it is left empty.
        validator.addRule(new FormValidator.FieldRule(mCardTypeView, RegexUtils.nonBlankPattern(1), "请选择银行卡类型"));
        validator.addRule(new FormValidator.FieldRule(mCardAccountEdit, RegexUtils.nonBlankPattern(1), "请输入银行卡号"));
        validator.addRule(new FormValidator.FieldRule(mBankOwnerEdit, RegexUtils.nonBlankPattern(1), "请输入开户人姓名"));

    }

    @Override
    protected void bindListeners() {
        mSubmitButton.setOnClickListener(this::onSubmitClick);
    }

    private void submitForm() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDailog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDailog.setMessage("正在提交中..");
        loadingDailog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);

        // The call runs on the io scheduler and returns to the main thread, where the observer
        // updates the UI and may finish the screen.
        MyApplication.apiService.updateYlfwbtBankCard(token, formCode, selectedBank, mCardAccountEdit.getText().toString(), mBankOwnerEdit.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The dialog is closed first, so it goes away on both success and failure
                        // replies.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            // Only status and message are needed, so no typed parse is done.
                            ResponseBean responseBean = new Gson().fromJson(result, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // OldCareCardActivity treats this RESULT_OK as a signal to reload
                                // the card details.
                                setResult(Activity.RESULT_OK);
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
                        // Network errors close the dialog, log the message and show it, leaving
                        // the entered values in place for a retry.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("提交失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
