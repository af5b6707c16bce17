/*
 * Loads the current record from findYlfwbtInUse as soon as the screen initialises, fills seven
 * text views from it and keeps it in careInfo. The modify button needs that loaded record and
 * passes its form code to OldCareModifyActivity. The maintain button first asks
 * findYlfwbtAuditStatus whether a review is pending and only then opens OldCareApplyActivity.
 * onActivityResult closes the loop: any child that returns RESULT_OK, such as a successful bank
 * card edit, triggers a fresh load. Result 1 from the apply screen is passed back to this screen's
 * own caller. One specific error code sends the user to LoginActivity instead of showing the
 * failure toast.
 */
package com.sellevia.agedcareathome.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CardStatusBean;
import com.sellevia.agedcareathome.bean.OldCareBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.handle.OldCareApplyActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description：老年补贴卡界面
 */
public class OldCareCardActivity extends BaseActivity {
    /**
     * The activity itself, kept for building intents inside the anonymous observers, where this
     * would mean the observer.
     */
    private Context context = OldCareCardActivity.this;

    private TextView mModifyButton;
    private TextView mMaintainButton;
    private TextView mTypeView;
    private TextView mNameView;
    private TextView mCardNoView;
    private TextView mCardTypeView;
    private TextView mCardAccountView;
    private TextView mAmountView;
    private TextView mStartTimeView;
    /**
     * Null until the first successful load with data; onModifyClick does nothing while it is null.
     */
    private OldCareBean careInfo;

    @Override
    protected void setLayout() {
        setContentView(R.layout.card_oldcare);
    }

    @Override
    protected void initData(Bundle mBundle) {

    }

    @Override
    protected void initViews() {
        mMaintainButton = findViewById(R.id.maintain_handle);
        mModifyButton = findViewById(R.id.modify_handle);
        mTypeView = findViewById(R.id.tv_type);
        mNameView = findViewById(R.id.realName);
        mCardNoView = findViewById(R.id.tv_card_no);
        mCardTypeView = findViewById(R.id.tv_card_type);
        mCardAccountView = findViewById(R.id.tv_card_account);
        mAmountView = findViewById(R.id.tv_amount_sum);
        mStartTimeView = findViewById(R.id.tv_start_time);
    }

    @Override
    protected void initData() {
        // Loading starts here, so it relies on initViews having already found the views that
        // onNext fills.
        loadCareInfo();
    }

    private void loadCareInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDailog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDailog.setMessage("信息获取中..");
        loadingDailog.show();
        // The token saved in preferences authenticates every request on this screen.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);

        MyApplication.apiService.findYlfwbtInUse(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String result = responseBody.string();
                            // The first, untyped parse only checks status and code; the typed
                            // parse below runs only on success.
                            ResponseBean response = new Gson().fromJson(result, ResponseBean.class);
                            if (response.isStatus()) {
                                // The TypeToken keeps the generic argument so Gson builds an
                                // OldCareBean for data rather than a plain map.
                                Type type = new TypeToken<ResponseBean<OldCareBean>>() {
                                }.getType();
                                ResponseBean<OldCareBean> responseBean = new Gson().fromJson(result, type);
                                careInfo = responseBean.getData();
                                // When data is null the views keep what they showed before, such
                                // as values from an earlier load.
                                if (careInfo != null) {
                                    mNameView.setText(careInfo.getName());
                                    mCardNoView.setText(careInfo.getYlfwbtCardNo());
                                    // A null amount shows as 0; MessageFormat groups digits by
                                    // locale, so 1234.5 becomes "1,234.5" before the unit in an
                                    // English or Chinese locale.
                                    mAmountView.setText(MessageFormat.format("{0}元", careInfo.getGiveMoney() == null ? 0.0 : careInfo.getGiveMoney().doubleValue()));
                                    // A null entry time falls back to the current time inside
                                    // formatTime.
                                    mStartTimeView.setText(formatTime(careInfo.getEntryTime()));
                                    mTypeView.setText(CardTypeUtils.getTypeName(careInfo.getYlfwbtCardType()));
                                    mCardTypeView.setText(careInfo.getBankCardType());
                                    mCardAccountView.setText(careInfo.getBankCardNo());
                                }
                            } else if ("10009".equals(response.getCode())) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取证件详情失败," + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取证件详情失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取证件详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void bindListeners() {
        mModifyButton.setOnClickListener(this::onModifyClick);
        mMaintainButton.setOnClickListener(this::onMaintainClick);
    }

    public void back(View view) {
        this.finish();
    }

    private void onModifyClick(View view) {
        if (!ClickUtils.isFastClick() && careInfo != null) {
            // Request 222 matters only through its result: RESULT_OK from the edit screen makes
            // onActivityResult reload the card.
            startActivityForResult(new Intent(context, OldCareModifyActivity.class).putExtra("code", careInfo.getFormCode()), 222);
        }
    }

    private void onMaintainClick(View view) {
        // The apply form is never opened directly; the audit check decides whether it may be.
        checkReissueEligibility();
    }

    private String formatTime(Long time) {
        // A null timestamp shows the current moment; otherwise the value is read as epoch
        // milliseconds, so 0 gives 1970-01-01 00:00:00 in a UTC time zone.
        Date date = time == null ? new Date() : new Date(time);
        // A new formatter is built on each call, using the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    private void checkReissueEligibility() {
        // Unlike loadCareInfo, this check shows no loading dialog, so the callbacks have nothing
        // to cancel.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);

        MyApplication.apiService.findYlfwbtAuditStatus(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            ResponseBean response = new Gson().fromJson(result, ResponseBean.class);
                            if (response.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                ResponseBean<CardStatusBean> responseBean = new Gson().fromJson(result, type);
                                CardStatusBean bean = responseBean.getData();
                                // There are three outcomes: no data gives a failure toast, isSh
                                // true gives a pending-review toast and no form, and anything else
                                // opens the apply screen.
                                if (bean == null) {
                                    showToast("获取养老服务补贴许可失败！");
                                } else if (bean.isSh()) {
                                    showToast("养老服务补贴正在办理中，等待审核！");
                                } else {
                                    // Extra "type" 2 goes to OldCareApplyActivity; request 111 is
                                    // the one matched in onActivityResult.
                                    startActivityForResult(new Intent(context, OldCareApplyActivity.class)
                                            .putExtra("type", 2), 111);
                                }
                            } else {
                                showToast("获取养老服务补贴许可失败！" + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            // Read and parse failures use the long toast, while a false status
                            // uses the short one.
                            showLongToast("获取养老服务补贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showLongToast("获取养老服务补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is tested first and for every request code, so 222, 111 or 250 with that
        // result all reload the card.
        if (resultCode == Activity.RESULT_OK) {
            loadCareInfo();
        } else if (resultCode == 1 && requestCode == 111) {
            setResult(1);
            finish();
        }
    }
}
