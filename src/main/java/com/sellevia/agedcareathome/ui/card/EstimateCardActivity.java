/*
 * Loads and shows the caller's body-assessment card. loadEstimate fetches findStpgInUse with the
 * stored token and hands a non-null result to bindEstimate, which fills the text views and builds
 * one row per non-empty path list and per subsidy string. The maintain button first asks
 * findStpgByUse whether an application is pending, and opens EstimateApplyActivity only when none
 * is. onActivityResult links the two flows: RESULT_OK reloads the card, and result 1 is passed up
 * before closing. Both requests subscribe on the io scheduler and observe on the main thread, so
 * every callback may touch views directly.
 */
package com.sellevia.agedcareathome.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CardStatusBean;
import com.sellevia.agedcareathome.bean.EstimateBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.handle.EstimateApplyActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EstimateCardActivity extends BaseActivity {

    private LinearLayout certificateLayout;
    private LinearLayout objectLayout;
    private TextView cardNoView, nameView, startTimeView, durationView, levelView, maintainButton;
    /**
     * Set by each load whose status is true, so it becomes null when such a response has no data;
     * bindEstimate reads it and runs only after a non-null check.
     */
    private EstimateBean estimate;
    /**
     * Held as a field because inside the anonymous Observer callbacks this is the observer, so
     * Intents are built from this activity reference instead.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        loadEstimate();
    }

    @Override
    protected void initViews() {
        maintainButton = findViewById(R.id.maintain_handle);
        nameView = findViewById(R.id.realName);
        cardNoView = findViewById(R.id.tv_card_no);
        levelView = findViewById(R.id.tv_level);
        certificateLayout = findViewById(R.id.list_certificate_layout);
        objectLayout = findViewById(R.id.list_object_layout);
        startTimeView = findViewById(R.id.tv_start_time);
        durationView = findViewById(R.id.tv_during_time);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.card_estimate);
    }

    @Override
    protected void bindListeners() {
        // Relies on initViews having already assigned maintainButton; if it had not, this line
        // would throw a NullPointerException.
        maintainButton.setOnClickListener(this::onApplyClick);
    }

    /**
     * Has the public void (View) signature that an XML onClick handler needs, and only closes the
     * screen without setting a result.
     */
    public void back(View view) {
        finish();
    }

    private void onApplyClick(View view) {
        // isFastClick filters a quick second tap, so one burst of taps does not start two status
        // checks and two EstimateApplyActivity launches.
        if (!ClickUtils.isFastClick()) {
            checkApplyStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from the login screen (250) or the apply screen
        // (255) reloads the card. Result 1 from any request is forwarded to this activity's caller
        // before closing.
        if (resultCode == RESULT_OK) {
            loadEstimate();
        } else if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * add view
     */
    private void addCertificateView(String content, ViewGroup viewGroup) {
        // Inflating with attachToRoot false lets the row take its layout params from viewGroup,
        // and addView then attaches it exactly once.
        View addView = getLayoutInflater().inflate(R.layout.add_view, viewGroup, false);
        TextView textView = addView.findViewById(R.id.title);

        textView.setText(content);
        viewGroup.addView(addView);
    }

    /**
     * request estimate info
     */
    private void loadEstimate() {
        // LoadingDialog.cancel() in the callbacks is called on the class, not on e, so this local
        // reference is never needed after show().
        com.dyhdyh.widget.loading.dialog.LoadingDialog e = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        e.setMessage("信息获取中..");
        e.show();

        // The token is read again on every load, so a reload after a fresh login (request 250)
        // sends the new token.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findStpgInUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // onNext and onError each call LoadingDialog.cancel() before anything else. Keep that
                        // pairing if another exit path is added.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            // string() is declared to throw IOException. That case shows the same
                            // failure message as onError.
                            String response = responseBody.string();
                            // This first parse uses the raw class only to read status, code and
                            // msg; with no type argument Gson cannot build data as EstimateBean.
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                            if (responseBean.isStatus()) {
                                // The anonymous TypeToken subclass keeps the generic argument, so
                                // this second parse of the same text gives data as an
                                // EstimateBean.
                                Type type = new TypeToken<ResponseBean<EstimateBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(response, type);
                                estimate = (EstimateBean) responseBean.getData();
                                // A successful response without data leaves the views showing the
                                // previous values, even though estimate is now null.
                                if (estimate != null) {
                                    bindEstimate();
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                Intent e = new Intent(context, LoginActivity.class);
                                startActivityForResult(e, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取证件详情失败," + responseBean.getMsg());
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

    /**
     * check current apply status
     */
    private void checkApplyStatus() {
        // No loading dialog is shown for this check, so neither callback has one to cancel.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findStpgByUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(response, type);
                                CardStatusBean status = (CardStatusBean) responseBean.getData();

                                // A null status counts the same as isSh being false: the apply
                                // form opens with extra type 2 under request 255. Only isSh true
                                // stops it with a toast.
                                if (status != null && status.isSh()) {
                                    showToast("身体评估正在办理中，等待审核！");
                                } else {
                                    Intent e = new Intent(context, EstimateApplyActivity.class);
                                    startActivityForResult(e.putExtra("type", 2), 255);
                                }
                            } else {
                                showToast("获取身体评估许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取身体评估许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取身体评估许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                });

    }

    /**
     * bind estimate info
     */
    private void bindEstimate() {
        // Precondition: estimate is non-null; the only caller checks this before calling.
        nameView.setText(estimate.getOldName());
        cardNoView.setText(estimate.getStpgCardNo());
        startTimeView.setText(formatTime(estimate.getEntryTime()));
        durationView.setText(estimate.getDuringTime());
        // Joins the two values with the separator, so values A and B give A、B; MessageFormat
        // prints a null argument as the text null.
        levelView.setText(MessageFormat.format("{0}、{1}", estimate.getStzp(), estimate.getZlzp()));

        // Both containers are cleared before rebuilding; without this, every reload from
        // onActivityResult would append a duplicate set of rows.
        certificateLayout.removeAllViews();
        objectLayout.removeAllViews();

        // Each path list only decides whether its fixed string-resource label is shown; the paths
        // are never displayed. Labels follow this fixed order, one per non-empty list, ten at
        // most.
        if (hasItems(estimate.getFxydPath())) {
            addCertificateView(getString(R.string.certificate_one), certificateLayout);
        }
        if (hasItems(estimate.getJhsyPath())) {
            addCertificateView(getString(R.string.certificate_two), certificateLayout);
        }
        if (hasItems(estimate.getDbzPath())) {
            addCertificateView(getString(R.string.certificate_three), certificateLayout);
        }
        if (hasItems(estimate.getJyywPath())) {
            addCertificateView(getString(R.string.certificate_four), certificateLayout);
        }
        if (hasItems(estimate.getSfzPath())) {
            addCertificateView(getString(R.string.certificate_five), certificateLayout);
        }
        if (hasItems(estimate.getJwbsPath())) {
            addCertificateView(getString(R.string.certificate_six), certificateLayout);
        }
        if (hasItems(estimate.getJbzlPath())) {
            addCertificateView(getString(R.string.certificate_seven), certificateLayout);
        }
        if (hasItems(estimate.getZlzqPath())) {
            addCertificateView(getString(R.string.certificate_eight), certificateLayout);
        }
        if (hasItems(estimate.getKfzPath())) {
            addCertificateView(getString(R.string.certificate_nine), certificateLayout);
        }
        if (hasItems(estimate.getZkzdPath())) {
            addCertificateView(getString(R.string.certificate_ten), certificateLayout);
        }

        // Subsidy strings are shown as they are, one row each, so a duplicate string gives a
        // duplicate row.
        if (estimate.getListSubsidy() != null) {
            for (String subsidy : estimate.getListSubsidy()) {
                addCertificateView(subsidy, objectLayout);
            }
        }
    }

    /**
     * format time
     */
    private String formatTime(Long time) {
        // A null time falls back to the current moment, so a missing entry time shows as now
        // rather than blank.
        Date date = new Date();
        if (time != null) {
            date = new Date(time);
        }
        // Built fresh on each call with the device locale and time zone; for example 0L renders as
        // 1970-01-01 00:00:00 in UTC and as 1970-01-01 08:00:00 in UTC+8.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return format.format(date);
    }


    /**
     * Takes a raw List so any of the path getters can be passed; null and empty both count as
     * having no items.
     */
    private boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }
}
