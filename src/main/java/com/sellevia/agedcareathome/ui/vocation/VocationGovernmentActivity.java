/*
 * Shows the details and audit progress of one government-subsidy application and lets the user act
 * on it. The application code arrives in the launching intent, then initData builds the image
 * options and calls requestGovernmentInfo, whose response fills governmentBean and drives
 * showGovernmentInfo. That method sets the shared statusCode and actionType fields, which the two
 * button handlers read later through requestCardStatus and handleCardStatus to pick either a toast
 * or the next screen. Results from those screens either reload the details or close this screen
 * with RESULT_OK.
 */
package com.sellevia.agedcareathome.ui.vocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.card.GovernmentCardActivity;
import com.sellevia.agedcareathome.ui.card.GovernmentMaintainActivity;
import com.sellevia.agedcareathome.ui.handle.GovernmentApplyActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

public class VocationGovernmentActivity extends BaseActivity {

    private LinearLayout reasonLayout;
    /**
     * Set from each response whose status flag is true; showGovernmentInfo runs only when the
     * parsed data is non-null.
     */
    private GovernmentBean governmentBean;

    private TextView careListText;
    /**
     * Application code from the intent extra "code", sent with every details request; null if the
     * extra is absent.
     */
    private String applyCode;
    private TextView reasonText;
    private TextView statusText;
    /**
     * Groups audit codes: "1" for every waiting state, "2" for the three rejections (11, 31, 51),
     * "3" for 60. Stays null until a listed audit status arrives, and handleCardStatus does
     * nothing while it is null or "1".
     */
    private String statusCode;
    private DisplayImageOptions imageOptions;
    /**
     * Either "new" (card status ZFGM_ADD) or "update" (ZFGM_UP); decides which form
     * handleCardStatus opens for a rejected application.
     */
    private String actionType;
    private TextView liveAddressText;
    private ImageView homeImage;
    private TextView idCardText;
    private ImageView tsclImage;
    private TextView relationText;
    private RelativeLayout financialLayout;
    private ImageView financialImage;
    private RelativeLayout devotionLayout;
    private TextView contactPhoneText;
    private TextView vocationTypeText;
    private TextView hasCareText;
    private TextView hasChildText;
    private TextView realNameText;
    private TextView lookCardText;
    private TextView againHandleText;
    /**
     * This activity, used as the intent context inside handleCardStatus.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Runs from the Bundle overload, so applyCode comes from the intent and not from
        // savedInstanceState.
        applyCode = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {
        // Status-dependent views start hidden and showGovernmentInfo reveals the ones matching the
        // audit state. initViews must already have bound these views, or these calls throw
        // NullPointerException.
        hideStatusViews();
        // display options for the attached document images
        DisplayImageOptions.Builder builder =new DisplayImageOptions.Builder();
        builder.cacheInMemory( true ) ;
        builder.cacheOnDisk( true ) ;
        builder.showImageOnFail( R.mipmap.no_resource ) ;
        builder.showImageOnLoading( R.mipmap.head_image ) ;
        builder.considerExifParams( true ) ;
        // Images are stretched to fill their views exactly and decoded as RGB_565, which takes two
        // bytes per pixel instead of the four of ARGB_8888.
        builder.imageScaleType( ImageScaleType.EXACTLY_STRETCHED );
        builder.bitmapConfig( Bitmap.Config.RGB_565 ) ;
        // Resetting the view means a reused ImageView shows the loading image rather than the
        // previous document while the new one loads.
        builder.resetViewBeforeLoading( true ) ;
        builder.displayer( new RoundedFadeInDisplayer( 20 ) ) ;
        imageOptions = builder.build() ;
        // The request is sent only after imageOptions is built, because showGovernmentInfo passes
        // it to every displayImage call.
        requestGovernmentInfo();
    }

    @Override
    protected void initViews() {
        homeImage = findViewById(R.id.home_image);
        financialImage = findViewById(R.id.financial_image);
        tsclImage = findViewById(R.id.devotion_image);
        reasonLayout = findViewById(R.id.reason_layout);
        liveAddressText = findViewById(R.id.tv_live_address);
        relationText = findViewById(R.id.tv_relation);
        contactPhoneText = findViewById(R.id.tv_contact_phone);
        idCardText = findViewById(R.id.tv_id_card);
        hasChildText = findViewById(R.id.has_child);
        hasCareText = findViewById(R.id.has_care);
        careListText = findViewById(R.id.care_people);
        statusText = findViewById(R.id.vocation_status);
        vocationTypeText = findViewById(R.id.tv_vocation_type);
        realNameText = findViewById(R.id.realName);
        reasonText = findViewById(R.id.tv_reason);
        againHandleText = findViewById(R.id.again_handle);
        lookCardText = findViewById(R.id.look_card);
        financialLayout = findViewById(R.id.rl_financial);
        devotionLayout = findViewById(R.id.rl_devotion);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_vocation_government);
    }

    /**
     * Both buttons run the same card-status request; the screen that follows is chosen from
     * statusCode and actionType, not from which button was pressed.
     */
    @Override
    protected void bindListeners() {
        lookCardText.setOnClickListener(view -> {
            onLookCardClick(view);
        });
        againHandleText.setOnClickListener(view -> {
            onAgainHandleClick(view);
        });
    }

    /**
     * Fetches the current subsidy-card state with the stored token and hands it to
     * handleCardStatus on the main thread. Every failure path ends in a toast, and nothing changes
     * on screen.
     */
    private void requestCardStatus() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findZfgmfwByUse(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String json =value.string();
                            // Parsed twice: first without a type, only to read the status flag and
                            // message, then with a TypeToken so that getData yields a
                            // CardStatusBean instead of Gson's generic map.
                            ResponseBean responseBean = new Gson().fromJson(json, ResponseBean.class);
                            if(responseBean.isStatus()) {
                                responseBean = new Gson().fromJson(json,new TypeToken<ResponseBean<CardStatusBean>>(){}.getType());
                                CardStatusBean cardStatusBean = (CardStatusBean) responseBean.getData();
                                if (cardStatusBean != null) {
                                    handleCardStatus(cardStatusBean);
                                } else {
                                    showToast("获取政府补贴许可失败！");
                                }
                            } else {
                                showToast("获取政府补贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showErrorToast("获取政府补贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showErrorToast("获取政府补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    private void onLookCardClick(View view) {
        // A tap that ClickUtils reports as fast is ignored, so repeated taps do not start
        // duplicate requests.
        if(!ClickUtils.isFastClick()){
            requestCardStatus();
        }
    }

    private void onAgainHandleClick(View view) {
        if(!ClickUtils.isFastClick()) {
            requestCardStatus();
        }
    }

    /**
     * Returns the reviewer's comment for the stage that rejected the application: 11 gives the
     * community field, 31 the street field, 51 getMzjAuditIdea. Any other or null status gives an
     * empty string. These are the same three codes for which showGovernmentInfo shows
     * reasonLayout.
     */
    private String getReasonText (GovernmentBean governmentBean) {
        if(governmentBean.getAuditStatus() != null) {
            switch (governmentBean.getAuditStatus()) {
                case "11":
                    return governmentBean.getCommunityAuditIdea();
                case "31":
                    return governmentBean.getStreetAuditIdea();
                case "51":
                    return governmentBean.getMzjAuditIdea();
            }
        }
        return "";
    }

    private void requestGovernmentInfo() {
        // The dialog is shown before the request and cancelled in both onNext and onError, so it
        // closes on either outcome.
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog=com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findZfgmfwByForm(token, applyCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json =value.string();
                            ResponseBean responseBean = new Gson().fromJson(json, ResponseBean.class);
                            if(responseBean.isStatus()) {
                                // Re-parsed with a TypeToken so that the cast to GovernmentBean
                                // works; the first parse only reads status, code and message.
                                responseBean = new Gson().fromJson(json,new TypeToken<ResponseBean<GovernmentBean>>(){}.getType());
                                governmentBean = (GovernmentBean) responseBean.getData();
                                // When the data is null, nothing is shown and no message appears.
                                if(governmentBean != null) {
                                    showGovernmentInfo();
                                }
                            } else {
                                // A response code of "10009" opens LoginActivity for a result with
                                // request 250; a RESULT_OK from it makes onActivityResult call
                                // requestGovernmentInfo again.
                                if("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(VocationGovernmentActivity.this, LoginActivity.class);
                                    VocationGovernmentActivity.this.startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取申办详情失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取申办详情失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取申办详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }

    /**
     * Called again at the start of showGovernmentInfo, so a reload after a state change does not
     * leave the previous state's buttons or reason visible.
     */
    private void hideStatusViews() {
        reasonLayout.setVisibility(View.GONE);
        againHandleText.setVisibility(View.GONE);
        lookCardText.setVisibility(View.GONE);
    }

    /**
     * Joins the names with commas by appending one after each item and then cutting the last
     * character, e.g. ["A","B"] builds "A,B," and returns "A,B". A null or empty list returns
     * null.
     */
    private String joinCareList(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if(list != null && list.isEmpty() == false) {
            for(String item : list) {
                builder.append(item);
                builder.append(",");
            }
            return builder.substring(0, builder.length() - 1);
        }
        return null;
    }

    /**
     * Decides the button action from statusCode and the freshly fetched card flags. For a
     * rejection ("2"), isSh alone gives a toast. Otherwise a "new" application shows a toast when
     * isSy is true and opens GovernmentApplyActivity (request 100) when it is false, while
     * "update" always opens GovernmentMaintainActivity (request 150). An approved application
     * ("3") opens GovernmentCardActivity (request 200) only when isSy is true.
     */
    private void handleCardStatus(CardStatusBean cardStatusBean) {
        if(statusCode != null) {
            switch (statusCode) {
                case "2":
                    if(cardStatusBean.isSh()){
                        showToast("政府补贴正在办理中，等待审核！");
                    } else {
                        // A null or unlisted actionType matches no case, so the tap then has no
                        // effect.
                        if(actionType != null) {
                            switch (actionType) {
                                case "new":
                                    if(cardStatusBean.isSy()) {
                                        showToast("政府补贴已办理成功");
                                    } else {
                                        Intent intent = new Intent(context, GovernmentApplyActivity.class);
                                        startActivityForResult(intent,100);
                                    }
                                    break;
                                case "update":
                                    Intent intent = new Intent(context, GovernmentMaintainActivity.class);
                                    startActivityForResult(intent,150);
                                    break;
                            }
                        }
                    }
                    break;
                case "3":
                    if(cardStatusBean.isSy()) {
                        Intent intent = new Intent(context, GovernmentCardActivity.class);
                        startActivityForResult(intent,200);
                    } else {
                        showToast("政府补贴已失效！");
                    }
                    break;
            }
        }
    }

    /**
     * Fills every field from governmentBean and derives statusCode, actionType, the status colour
     * and which action button is visible.
     */
    private void showGovernmentInfo() {
        hideStatusViews();
        // This colour and the default text remain when the audit status is null or unlisted;
        // statusCode then keeps whatever value it had before.
        int color = Color.parseColor("#DB3427");
        // actionType and the retry label depend only on the card status; any other value leaves
        // both as they were.
        if(governmentBean.getZfgmfwCardStatus() != null) {
            switch (governmentBean.getZfgmfwCardStatus()) {
                case "ZFGM_ADD":
                    actionType = "new";
                    againHandleText.setText("重新申办");
                    break;
                case "ZFGM_UP":
                    actionType = "update";
                    againHandleText.setText("重新变更");
                    break;
            }
        }
        String content = "未找到";
        if(governmentBean.getAuditStatus() != null) {
            // Waiting codes set statusCode "1" with one colour. Rejections 11, 31 and 51 set "2"
            // and reveal the retry button and the reason. Code 60 sets "3" and reveals the
            // view-card button.
            switch (governmentBean.getAuditStatus()) {
                case "10":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待社区审核";
                    break;
                case "11":
                    statusCode = "2";
                    color = Color.parseColor("#DB3427");
                    content = "社区审核驳回";
                    againHandleText.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "20":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待评估";
                    break;
                case "30":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待街道审核";
                    break;
                case "31":
                    statusCode = "2";
                    color = Color.parseColor("#DB3427");
                    content = "街道审核驳回";
                    againHandleText.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "40":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待街道公示";
                    break;
                case "41":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "街道公示中";
                    break;
                case "42":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待街道认定";
                    break;
                case "50":
                    statusCode = "1";
                    color = Color.parseColor("#FD9614");
                    content = "待民政局审核";
                    break;
                case "51":
                    statusCode = "2";
                    color = Color.parseColor("#DB3427");
                    content = "民政局审核驳回";
                    againHandleText.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "60":
                    statusCode = "3";
                    color = Color.parseColor("#00BA9C");
                    content = "审核通过";
                    lookCardText.setVisibility(View.VISIBLE);
                    break;
            }
        }
        statusText.setText(content);
        statusText.setTextColor(color);
        idCardText.setText(governmentBean.getIdCard());
        vocationTypeText.setText(CardTypeUtils.getCardTypeName(governmentBean.getZfgmfwCardType()));
        realNameText.setText(governmentBean.getOldName());
        contactPhoneText.setText(governmentBean.getOldPhone());
        liveAddressText.setText(governmentBean.getOldJzAddress());
        // Filled for every status, but only visible when one of the rejection cases above revealed
        // reasonLayout.
        reasonText.setText(getReasonText(governmentBean));
        // getCanCare and getHaveChild are used directly as conditions, and each picks one of two
        // fixed labels.
        if(governmentBean.getCanCare()) {
            hasCareText.setText("能");
        } else {
            hasCareText.setText("不能");
        }
        if(governmentBean.getHaveChild()) {
            hasChildText.setText("有");
        } else {
            hasChildText.setText("无");
        }
        careListText.setText(joinCareList(governmentBean.getCareList()));
        // Needs both street and community: if either is empty it shows "--", otherwise street A
        // and community B give "A / B".
        if(StringUtils.isEmpty(governmentBean.getStreet()) || StringUtils.isEmpty(governmentBean.getCommunity())) {
            relationText.setText("--");
        } else {
            relationText.setText(MessageFormat.format("{0} / {1}", governmentBean.getStreet(), governmentBean.getCommunity()));
        }
        // This image always loads; the financial image loads only when its path is non-empty, and
        // the third only for card type "70". Their layouts are made visible here, and
        // hideStatusViews does not touch them.
        ImageLoader.getInstance().displayImage(governmentBean.getHjzmPath(), homeImage ,imageOptions);
        if(StringUtils.isEmpty(governmentBean.getJjknPath()) == false) {
            financialLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(governmentBean.getJjknPath(), financialImage ,imageOptions);
        }
        if("70".equals(governmentBean.getZfgmfwCardType())) {
            devotionLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(governmentBean.getTsclPath(), tsclImage ,imageOptions);
        }
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute requires; it
     * just closes the screen.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Any child screen returning RESULT_OK (-1) reloads the details so that the status reflects
     * the change. A result code of 1 instead passes RESULT_OK on to this screen's caller and
     * closes it. The request code is not checked, so the login, apply, maintain and card screens
     * are all handled alike.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            requestGovernmentInfo();
        }
        if(resultCode == 1){
            setResult(RESULT_OK);
            finish();
        }
    }
}
