/*
 * Loads and shows the caller's old-age allowance card. loadOldAge fetches findGljtInUse with the
 * stored token and fills seven text views, including bank card details and an amount with a 元
 * suffix. The maintain button opens OldAgeMaintainActivity under request 111. The modify button
 * opens OldAgeModifyActivity with the loaded form code under request 222. RESULT_OK from any
 * request reloads the card; result 1 only from request 111 is forwarded to the caller before
 * closing.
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
import com.sellevia.agedcareathome.bean.OldAgeBean;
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
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OldAgeCardActivity extends BaseActivity {

    private TextView cardNoView, typeView, cardTypeView, accountView, nameView, amountView, modifyButton, startTimeView;
    /**
     * Set from each load whose status is true; onModifyClick reads its form code, so it stays null
     * until such a load delivers data.
     */
    private OldAgeBean oldAge;
    /**
     * Needed because this inside the anonymous Observer and lambda bodies would not give the
     * activity reference that Intents expect.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        loadOldAge();
    }

    @Override
    protected void initViews() {
        TextView maintainButton = findViewById(R.id.maintain_handle);
        // The maintain button is wired here through a local variable and is never kept as a field;
        // it starts OldAgeMaintainActivity with no status check first.
        maintainButton.setOnClickListener(v -> startActivityForResult(new Intent(context, OldAgeMaintainActivity.class), 111));
        modifyButton = findViewById(R.id.modify_handle);
        typeView = findViewById(R.id.tv_type);
        nameView = findViewById(R.id.realName);
        cardNoView = findViewById(R.id.tv_card_no);
        cardTypeView = findViewById(R.id.tv_card_type);
        accountView = findViewById(R.id.tv_card_account);
        amountView = findViewById(R.id.tv_amount_sum);
        startTimeView = findViewById(R.id.tv_start_time);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.card_oldage);
    }

    @Override
    protected void bindListeners() {
        modifyButton.setOnClickListener(this::onModifyClick);
    }

    public void back(View view) {
        finish();
    }

    /**
     * The form code comes from the last loaded oldAge; a tap before a load has filled it does
     * nothing. Request 222 is used.
     */
    private void onModifyClick(View view) {
        if (!ClickUtils.isFastClick() && oldAge != null) {
            Intent e = new Intent(context, OldAgeModifyActivity.class);
            startActivityForResult(e.putExtra("code", oldAge.getFormCode()), 222);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from login (250), maintain (111) or modify
        // (222) reloads the card.
        if (resultCode == RESULT_OK) {
            loadOldAge();
        } else if (resultCode == 1 && requestCode == 111) {
            setResult(1);
            finish();
        }
    }

    /**
     * load oldage detail
     */
    private void loadOldAge() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog e = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        e.setMessage("信息获取中..");
        e.show();

        // The token is read on each load, so a reload after re-login sends the new token.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findGljtInUse(token)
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
                            String response = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);

                            if (responseBean.isStatus()) {
                                // Parsed a second time with the generic type kept, so data
                                // deserializes as an OldAgeBean rather than an untyped map.
                                Type type = new TypeToken<ResponseBean<OldAgeBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(response, type);
                                oldAge = (OldAgeBean) responseBean.getData();
                                if (oldAge != null) {
                                    nameView.setText(oldAge.getName());
                                    cardNoView.setText(oldAge.getGljtCardNo());
                                    // A null giveMoney shows as 0元. MessageFormat formats the
                                    // Double with default-locale grouping, so 1200.5 becomes
                                    // 1,200.5元 and 0.0 becomes 0元.
                                    amountView.setText(MessageFormat.format("{0}元", Double.valueOf(oldAge.getGiveMoney() == null ? 0.0 : oldAge.getGiveMoney().doubleValue())));
                                    startTimeView.setText(formatTime(oldAge.getEntryTime()));

                                    typeView.setText(CardTypeUtils.getTypeName(oldAge.getGljtCardType()));
                                    cardTypeView.setText(oldAge.getBankCardType());
                                    accountView.setText(oldAge.getBankCardNo());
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
     * format time
     */
    private String formatTime(Long time) {
        // A null entry time shows the current moment in the device time zone instead of an empty
        // field.
        Date date = new Date();
        if (time != null) {
            date = new Date(time);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        return format.format(date);
    }
}
