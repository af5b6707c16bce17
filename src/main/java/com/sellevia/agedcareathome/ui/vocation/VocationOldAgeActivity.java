/*
 * Loads one old-age allowance application, identified by the "code" intent extra, and shows its
 * fields and audit state. initData(Bundle) stores the code, and initData() builds the image
 * options and then calls loadApplyDetail. That method parses the response into oldAge and passes
 * it to showOldAgeDetail, which maps the audit status to a label, a colour, the visible buttons
 * and the shared cardStatusCode field. Both buttons fetch a CardStatusBean through loadCardStatus,
 * and handleCardStatus combines it with cardStatusCode to open the apply or card screen or to show
 * a toast. A child screen returning RESULT_OK triggers a reload, while result code 1 is passed up
 * as RESULT_OK and closes this screen.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CardStatusBean;
import com.sellevia.agedcareathome.bean.OldAgeBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.card.OldAgeCardActivity;
import com.sellevia.agedcareathome.ui.handle.OldAgeApplyActivity;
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
import java.lang.reflect.Type;
import java.text.MessageFormat;

public class VocationOldAgeActivity extends BaseActivity {
    //信息展示
    private TextView liveAddressView;
    private TextView relationView;
    private TextView registerAddressView;
    private TextView bankTypeView;
    private TextView bankAccountView;
    private TextView contactPhoneView;
    private TextView sexView;
    private TextView idCardView;
    private TextView startTimeView;
    private TextView otherNameView;
    private TextView otherPhoneView;
    private TextView otherRelationView;
    private TextView vocationStatusView;
    private TextView vocationTypeView;
    private TextView realNameView;
    private TextView reasonView;
    private TextView againHandleView;
    private TextView lookCardView;
    private ImageView homeImageView;
    private LinearLayout reasonLayout;


    /**
     * Application detail from the last successful load, null until then. showOldAgeDetail is only
     * called when it is non-null.
     */
    private OldAgeBean oldAge;
    /**
     * Application key taken from the launching intent's "code" extra and sent with every detail
     * request; it is null if the extra is absent.
     */
    private String code;
    /**
     * Set by showOldAgeDetail from the audit status: "1" pending, "2" rejected, "3" approved,
     * while an unrecognised status does not change it. handleCardStatus acts only on "2" and "3",
     * so with "1" or null a button press fetches the status and then does nothing.
     */
    private String cardStatusCode;
    /**
     * Built once in initData() and reused by the image load in showOldAgeDetail.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Holds the activity itself so the Intents built in handleCardStatus, which runs from an
     * anonymous observer callback, have a Context.
     */
    private Context context = this;

    /**
     * Fetches the card status with the stored token on an IO thread and delivers it on the main
     * thread. The body is parsed twice: first as a raw ResponseBean to read the status flag and
     * message, then with a TypeToken so the data is typed as CardStatusBean. Only a successful
     * status with non-null data reaches handleCardStatus, and every other outcome ends in a toast
     * or message. Unlike loadApplyDetail, it shows no loading dialog and does not redirect to
     * login.
     */
    private void loadCardStatus() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findGljtByUse(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String responseStr = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(responseStr, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                ResponseBean data = new Gson().fromJson(responseStr, type);
                                if (data.getData() != null) {
                                    handleCardStatus((CardStatusBean) data.getData());
                                } else {
                                    showToast("获取高龄津贴许可失败！");
                                }
                            } else {
                                showToast("获取高龄津贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取高龄津贴许可失败！" + e.getMessage());
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        // Transport failures go through showMessage, while server and parse
                        // failures in onNext go through showToast.
                        showMessage("获取高龄津贴许可失败,"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        code = getIntent().getStringExtra("code");
    }


    @Override
    protected void initData() {
        // Buttons and the reason row start hidden until a status is known; this needs the views
        // found by initViews to be set already.
        hideStatusViews();
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.cacheInMemory(true);
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder.showImageOnFail(R.mipmap.no_resource);
        imageOptionsBuilder.showImageOnLoading(R.mipmap.upload_photo);
        imageOptionsBuilder.considerExifParams(true);
        imageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, which
        // halves bitmap memory.
        imageOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        // Clears the view before each load so a reload does not show the old image while the new
        // one is fetched.
        imageOptionsBuilder.resetViewBeforeLoading(true);

        imageOptionsBuilder.displayer(new RoundedFadeInDisplayer(20));

        imageOptions = imageOptionsBuilder.build();

        // Runs last so imageOptions exists before showOldAgeDetail uses it.
        loadApplyDetail();
    }

    /**
     * Shows a loading dialog, then requests the application for code with the stored token. The
     * dialog is cancelled in both onNext and onError, so it closes whichever of them is delivered.
     * Server code "10009" opens the login screen with request code 250, and if login returns
     * RESULT_OK, onActivityResult fetches the detail again.
     */
    private void loadApplyDetail() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findGljtByForm(token, code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                        try {
                            String responseStr = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(responseStr, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<OldAgeBean>>() {
                                }.getType();
                                ResponseBean data = new Gson().fromJson(responseStr, type);
                                // Overwritten on every successful response, even with null; in
                                // that case the views keep their previous contents.
                                oldAge = (OldAgeBean) data.getData();
                                if (oldAge != null)
                                    showOldAgeDetail();
                            } else if ("10009".equals(responseBean.getCode())) {
                                Intent i = new Intent(VocationOldAgeActivity.this, LoginActivity.class);
                                startActivityForResult(i, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取申办详情失败," + responseBean.getMsg());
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
                });
    }

    /**
     * Resets the status-dependent widgets. showOldAgeDetail calls it first so that, after a reload
     * with a different status, no button from the earlier status stays visible.
     */
    private void hideStatusViews() {
        reasonLayout.setVisibility(View.GONE);
        againHandleView.setVisibility(View.GONE);
        lookCardView.setVisibility(View.GONE);
    }

    /**
     * Requires oldAge to be non-null. The switch sets the status text, the colour and
     * cardStatusCode together. Rejected states 11, 21 and 31 show the resubmit button and reason
     * row, approved state 40 shows the view-card button, and pending states 10, 20 and 30 show
     * neither. For example, "21" gives cardStatusCode "2" and red text "街道审核驳回", and getAuditIdea
     * returns the street audit idea for the reason row.
     */
    private void showOldAgeDetail() {
        hideStatusViews();
        // This red stays as the colour for a missing or unknown status, which displays "未找到".
        int color = Color.parseColor("#DB3427");
        String status;
        againHandleView.setText("重新申办");
        if (oldAge.getAuditStatus() != null) {
            switch (oldAge.getAuditStatus()) {
                case "10":
                    cardStatusCode = "1";
                    color = Color.parseColor("#FD9614");
                    status = "待社区审核";
                    break;

                case "11":
                    cardStatusCode = "2";
                    color = Color.parseColor("#DB3427");
                    status = "社区审核驳回";
                    againHandleView.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;

                case "20":
                    cardStatusCode = "1";
                    color = Color.parseColor("#FD9614");
                    status = "待街道审核";
                    break;
                case "21":
                    cardStatusCode = "2";
                    color = Color.parseColor("#DB3427");
                    status = "街道审核驳回";
                    againHandleView.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;

                case "30":
                    cardStatusCode = "1";
                    color = Color.parseColor("#FD9614");
                    status = "待民政局审核";
                    break;
                case "31":
                    cardStatusCode = "2";
                    color = Color.parseColor("#DB3427");
                    status = "民政局审核驳回";
                    againHandleView.setVisibility(View.VISIBLE);
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;

                case "40":
                    cardStatusCode = "3";
                    color = Color.parseColor("#00BA9C");
                    status = "审核通过";
                    lookCardView.setVisibility(View.VISIBLE);
                    break;
                default:
                    status = "未找到";
            }
        } else {
            status = "未找到";
        }
        vocationStatusView.setText(status);
        vocationStatusView.setTextColor(color);

        idCardView.setText(oldAge.getIdCard());
        startTimeView.setText(oldAge.getGljtStartDate());
        // CardTypeUtils turns the raw card type into a display name.
        vocationTypeView.setText(CardTypeUtils.getCardTypeName(oldAge.getGljtCardType()));
        bankTypeView.setText(oldAge.getBankCardType());
        bankAccountView.setText(oldAge.getBankCardNo());
        realNameView.setText(oldAge.getName());
        contactPhoneView.setText(oldAge.getContactPhone());
        registerAddressView.setText(oldAge.getHouseholdAddress());
        liveAddressView.setText(oldAge.getResidentialAddress());
        sexView.setText(oldAge.getSex());
        // Non-empty only for the rejected statuses, the same ones that make the reason row
        // visible.
        reasonView.setText(getAuditIdea(oldAge));
        // A missing related-person name, phone or relationship shows "--" instead of the raw
        // value.
        otherNameView.setText(oldAge.getRelevantPeopleName() == null ? "--" : oldAge.getRelevantPeopleName());
        otherPhoneView.setText(oldAge.getRelevantPeoplePhone() == null ? "--" : oldAge.getRelevantPeoplePhone());
        otherRelationView.setText(oldAge.getRelevantPeopleRelationship() == null ? "--" : oldAge.getRelevantPeopleRelationship());

        // Both street and community are needed. If either is empty the row shows "--"; otherwise
        // street A and community B give "A / B".
        if (StringUtils.isEmpty(oldAge.getStreet()) || StringUtils.isEmpty(oldAge.getCommunity())) {
            relationView.setText("--");
        } else {
            relationView.setText(MessageFormat.format("{0} / {1}", oldAge.getStreet(), oldAge.getCommunity()));
        }

        // Loads asynchronously through the shared ImageLoader with the options from initData().
        // The upload_photo image shows while loading and the no_resource image shows on failure.
        ImageLoader.getInstance().displayImage(oldAge.getHjzmPath(), homeImageView, imageOptions);
    }

    /**
     * Picks the reviewer comment for the level that rejected: getCommunityAuditIdea for "11",
     * getStreetAuditIdea for "21" and getMzjAuditIdea for "31". Any other status, including null,
     * yields an empty string.
     */
    private String getAuditIdea(OldAgeBean application) {
        if (application.getAuditStatus() != null) {
            switch (application.getAuditStatus()) {
                case "11":
                    return application.getCommunityAuditIdea();
                case "21":
                    return application.getStreetAuditIdea();
                case "31":
                    return application.getMzjAuditIdea();
                default:
                    return "";
            }
        }
        return "";
    }


    @Override
    protected void initViews() {
        // These lookups must run before hideStatusViews and bindListeners, which dereference these
        // fields.
        homeImageView = findViewById(R.id.home_image);
        reasonLayout = findViewById(R.id.reason_layout);
        liveAddressView = findViewById(R.id.tv_live_address);
        relationView = findViewById(R.id.tv_relation);
        registerAddressView = findViewById(R.id.tv_register_address);
        bankTypeView = findViewById(R.id.tv_bank_type);
        bankAccountView = findViewById(R.id.tv_bank_account);
        contactPhoneView = findViewById(R.id.tv_contact_phone);
        sexView = findViewById(R.id.tv_sex);
        idCardView = findViewById(R.id.tv_id_card);
        startTimeView = findViewById(R.id.tv_start_time);
        otherNameView = findViewById(R.id.tv_other_name);
        otherPhoneView = findViewById(R.id.tv_other_phone);
        otherRelationView = findViewById(R.id.tv_other_relation);
        vocationStatusView = findViewById(R.id.vocation_status);
        vocationTypeView = findViewById(R.id.tv_vocation_type);
        realNameView = findViewById(R.id.realName);
        reasonView = findViewById(R.id.tv_reason);
        againHandleView = findViewById(R.id.again_handle);
        lookCardView = findViewById(R.id.look_card);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_vocation_oldage);
    }

    @Override
    protected void bindListeners() {
        // Both buttons run the same status fetch; which screen opens is decided later by
        // cardStatusCode, not by the button pressed.
        lookCardView.setOnClickListener(this::onLookCardClick);
        againHandleView.setOnClickListener(this::onAgainHandleClick);
    }

    private void onLookCardClick(View view) {
        // Returns early when ClickUtils reports a repeated click, so rapid taps do not each send a
        // status request.
        if (ClickUtils.isFastClick())
            return;
        loadCardStatus();
    }

    private void onAgainHandleClick(View view) {
        if (ClickUtils.isFastClick())
            return;
        loadCardStatus();
    }

    /**
     * For a rejected application ("2") it shows an in-progress toast if isSh is true, or a success
     * toast if isSy is true; otherwise it opens the apply screen with request code 100. For an
     * approved one ("3") it opens the card screen with request code 200 only when isSy is true,
     * and otherwise shows an expired toast. Other codes are ignored.
     */
    private void handleCardStatus(CardStatusBean statusBean) {
        if (cardStatusCode != null) {
            switch (cardStatusCode) {
                case "2"://申请
                    if (statusBean.isSh()) {
                        showToast("高龄津贴正在办理中，等待审核！");
                    } else if (statusBean.isSy()) {
                        showToast("高龄津贴已办理成功");
                    } else {
                        startActivityForResult(new Intent(context, OldAgeApplyActivity.class), 100);
                    }

                    break;

                case "3": //有效切打开卡
                    if (statusBean.isSy()) {
                        startActivityForResult(new Intent(context, OldAgeCardActivity.class), 200);
                    } else {
                        showToast("高龄津贴已失效！");
                    }
                    break;

            }

        }

    }

    /**
     * Closes the screen without setting a result; it takes a View so it can serve as a click
     * handler.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Request codes are not checked, so any child returning RESULT_OK (apply 100, card 200 or
     * login 250) triggers a detail reload that shows the latest status. Result code 1 instead
     * marks this screen RESULT_OK and finishes it, passing the outcome to its own caller.
     * RESULT_OK is -1, so the two branches never both run.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadApplyDetail();
        }
        if (resultCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
