/*
 * Loads and shows the caller's government-subsidy card. loadGovernment fetches findZfgmfwInUse
 * with the stored token and writes five text views, the type name coming from CardTypeUtils. The
 * maintain button calls findZfgmfwByUse and shows a toast when the returned status reports isSh;
 * otherwise it opens GovernmentMaintainActivity under request 333. onActivityResult ties the flows
 * together by request code: RESULT_OK from login (250) reloads, and RESULT_OK from maintenance
 * (333) passes result 1 to the caller and closes. Callbacks are observed on the main thread, so
 * views are updated directly.
 */
package com.sellevia.agedcareathome.ui.card;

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
import com.sellevia.agedcareathome.bean.GovernmentBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GovernmentCardActivity extends BaseActivity {

    private TextView cardNoView, typeView, nameView, amountView, startTimeView, maintainButton;
    /**
     * Replaced by each load whose status is true, including with null when such a response carries
     * no data.
     */
    private GovernmentBean government;
    /**
     * Needed because this inside the anonymous Observer is the observer, not the activity that
     * Intents must start from.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        loadGovernment();
    }

    @Override
    protected void initViews() {
        maintainButton = findViewById(R.id.maintain_handle);
        typeView = findViewById(R.id.tv_type);
        nameView = findViewById(R.id.realName);
        cardNoView = findViewById(R.id.tv_card_no);
        amountView = findViewById(R.id.tv_amount_sum);
        startTimeView = findViewById(R.id.tv_start_time);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.card_government);
    }

    @Override
    protected void bindListeners() {
        // Requires initViews to have assigned maintainButton first, or this line throws a
        // NullPointerException.
        maintainButton.setOnClickListener(this::onApplyClick);
    }

    public void back(View view) {
        finish();
    }

    private void onApplyClick(View view) {
        // A quick repeated tap is ignored, so a burst of taps does not open
        // GovernmentMaintainActivity twice.
        if (!ClickUtils.isFastClick()) {
            checkApplyStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK is looked at; any other result code, and any request code other than
            // 250 or 333, is ignored.
            switch (requestCode) {
                case 250:
                    loadGovernment();
                    break;
                // After a maintenance submission this screen does not reload; it reports 1 to its
                // caller and closes.
                case 333:
                    setResult(1);
                    finish();
                    break;
            }

        }
    }

    /**
     * check current apply status
     */
    private void checkApplyStatus() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findZfgmfwByUse(token)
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
                            // The raw-class parse reads only status, code and msg; the typed
                            // second parse below is what yields a CardStatusBean.
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(response, type);
                                CardStatusBean status = (CardStatusBean) responseBean.getData();

                                // A null status counts as not pending, so the maintenance screen
                                // still opens; only isSh true blocks it.
                                if (status != null && status.isSh()) {
                                    showToast("政府补贴正在办理中，等待审核！");
                                } else {
                                    Intent e = new Intent(context, GovernmentMaintainActivity.class);
                                    startActivityForResult(e, 333);
                                }
                            } else {
                                showToast("获取政府补贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取政府补贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取政府补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                });

    }

    /**
     * load government card info
     */
    private void loadGovernment() {
        // The dialog is closed through the static LoadingDialog.cancel() in onNext and onError,
        // not through this local reference.
        com.dyhdyh.widget.loading.dialog.LoadingDialog e = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        e.setMessage("信息获取中..");
        e.show();

        // The token is read on every load, so the reload after a successful login uses the
        // refreshed value.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findZfgmfwInUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // onNext and onError each call LoadingDialog.cancel() first. Keep that pairing if another
                        // exit path is added.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            // string() is declared to throw IOException. That case shows the same
                            // failure message as onError.
                            String response = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                            if (responseBean.isStatus()) {
                                // The anonymous TypeToken subclass keeps the GovernmentBean
                                // argument, so the second parse gives a typed data object instead
                                // of a generic map.
                                Type type = new TypeToken<ResponseBean<GovernmentBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(response, type);
                                government = (GovernmentBean) responseBean.getData();
                                // When status is true but data is missing, the views keep whatever
                                // a previous load wrote.
                                if (government != null) {
                                    nameView.setText(government.getOldName());
                                    cardNoView.setText(government.getZfgmfwCardNo());
                                    amountView.setText(government.getGiveTime());
                                    startTimeView.setText(formatTime(government.getEntryTime()));
                                    // The view shows the name that CardTypeUtils maps from the
                                    // card type, not the raw value.
                                    typeView.setText(CardTypeUtils.getTypeName(government.getZfgmfwCardType()));
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                Intent e = new Intent(context, LoginActivity.class);
                                startActivityForResult(e, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取证件详情失败,"+responseBean.getMsg());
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
     * format time
     */
    private String formatTime(Long time) {
        // A null time shows the current moment. The pattern uses the device time zone, so 0L shows
        // 1970-01-01 08:00:00 in UTC+8.
        Date date = new Date();
        if (time != null) {
            date = new Date(time);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return format.format(date);
    }

}
