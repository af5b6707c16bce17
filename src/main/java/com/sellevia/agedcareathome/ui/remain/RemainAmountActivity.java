/*
 * Shows the account balance for the stored login token and lets the user open the bill screen.
 * initData and the refresh handler both call loadRemain, which fetches the account on an IO thread
 * and handles the reply on the main thread. A successful reply goes to showRemain, which fills
 * three text views. initViews must run before bindListeners and showRemain, because both use the
 * view fields it assigns.
 */
package com.sellevia.agedcareathome.ui.remain;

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
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.RemainModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.bill.BillActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;

public class RemainAmountActivity extends BaseActivity {
    private TextView remainAmountView;
    private TextView fromGovView;
    private TextView fromGiftView;
    private TextView billButton;

    /**
     * Fetches the balance for the stored token. The dialog is shown first and closed in both
     * onNext and onError, so every finished request hides it.
     */
    private void loadRemain() {
        final LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("正在刷新余额..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findAccountByCode(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            // string() reads the whole body, and its IOException falls into the
                            // catch below along with Gson parse errors.
                            String response = responseBody.string();
                            // The first parse is untyped and only reads status and msg. Only on
                            // success is the text parsed again with a TypeToken, so data comes out
                            // as a RemainModel instead of Gson's generic map form, which the cast
                            // below needs.
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                responseBean = new Gson().fromJson(response, new TypeToken<ResponseBean<RemainModel>>() {
                                }.getType());
                                showRemain((RemainModel) responseBean.getData());
                                showToast("刷新成功！");
                                // Reports a successful refresh to whichever screen started this
                                // one for a result. Failed refreshes leave the result unchanged.
                                setResult(RESULT_OK);
                            } else {
                                showToast("刷新失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("刷新失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("刷新失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void onBillClick(View view) {
        // Opens the bill screen only when ClickUtils does not report a fast repeat click, so a
        // double tap does not stack two bill screens.
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, BillActivity.class));
        }
    }

    private void showRemain(RemainModel remainModel) {
        if (remainModel != null) {
            // A null total is shown as "0.0" instead of "null". The same rule applies to the two
            // hour figures below.
            remainAmountView.setText(remainModel.getTotalAmount() == null ? "0.0" : String.valueOf(remainModel.getTotalAmount()));

            // The argument is already a String, so MessageFormat inserts it unchanged. For
            // example, an account value of 12.5 shows as "12.5 h".
            fromGovView.setText(MessageFormat.format("{0} h", remainModel.getAccout() == null ? "0.0" : String.valueOf(remainModel.getAccout())));
            fromGiftView.setText(MessageFormat.format("{0} h", remainModel.getGift() == null ? "0.0" : String.valueOf(remainModel.getGift())));
        } else {
            showToast("余额信息为空!");
        }
    }

    /**
     * This Bundle overload is left empty. The no-argument initData below is the one that starts
     * loading.
     */
    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initViews() {
        remainAmountView = this.findViewById(R.id.remain_amount);
        fromGovView = this.findViewById(R.id.from_gov);
        fromGiftView = this.findViewById(R.id.from_gift);
        billButton = this.findViewById(R.id.bill);
    }

    @Override
    protected void setLayout() {
        this.setContentView(R.layout.activity_remain_amount);
    }

    @Override
    protected void bindListeners() {
        billButton.setOnClickListener(view -> onBillClick(view));
    }

    @Override
    protected void initData() {
        loadRemain();
    }

    /**
     * Takes a View so it fits the click-handler signature, and simply closes the screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Runs the same fetch as the first load, with its own loading dialog and toasts.
     */
    public void refresh(View view) {
        loadRemain();
    }

}
