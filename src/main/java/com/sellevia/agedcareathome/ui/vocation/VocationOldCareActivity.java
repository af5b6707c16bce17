/*
 * Shows one subsidy application, identified by the "code" intent extra, and lets the user act on
 * it according to its audit status. initData() builds the shared image options and calls
 * loadDetail(), which fetches the record on an io thread. On the main thread, loadDetail() stores
 * it in oldCareBean and calls bindDetail(), which fills the text fields, loads three images and
 * reveals only the views that status allows. The click handlers read code and oldCareBean, either
 * opening the card after a separate permission check or launching other screens.
 * onActivityResult() reloads the record when one of those screens reports success.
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
import com.sellevia.agedcareathome.bean.OldCareBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.CardTypeUtils;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.card.OldCareCardActivity;
import com.sellevia.agedcareathome.ui.handle.OldCarePrepareActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Views are looked up in initViews() and must exist before initData() runs, because initData()
 * hides several of them at once.
 */
public class VocationOldCareActivity extends BaseActivity {
    private TextView relation;
    private TextView realName;
    private TextView contactPhone;
    private TextView liveAddress;
    private TextView registerAddress;
    private TextView vocationStatus;
    private TextView bankAccount;
    private TextView bankType;
    private TextView sex;
    private TextView reason;
    private TextView otherPhone;
    private TextView otherRelation;
    private TextView otherName;
    private TextView idCard;
    private TextView lookCard;
    private TextView vocationType;
    private LinearLayout reasonLayout;
    private ImageView devotionImage;
    private ImageView financialImage;
    private ImageView homeImage;
    private DisplayImageOptions displayOptions;
    private RelativeLayout lookViewLayout;
    private TextView uploadHint;
    private TextView estimateMaterial;
    private TextView uploadHandle;
    /**
     * Application key read from the launching intent. It is null if the extra is absent, and it is
     * sent unchanged to the detail request and to OldCarePrepareActivity.
     */
    private String code;
    /**
     * Stays null until a successful detail response arrives, which is why the estimate-material
     * click checks it.
     */
    private OldCareBean oldCareBean;
    /**
     * Lets the anonymous observer in loadCardStatus() reach the activity, since this inside the
     * observer is the observer itself.
     */
    private Context context = this;

    /**
     * Turns a comma-separated path string into a list for the photo viewer. An empty input, as
     * judged by StringUtils.isEmpty, gives an empty list rather than one blank entry.
     */
    private ArrayList<String> splitToList(String str) {
        ArrayList<String> list;
        if (StringUtils.isEmpty(str)) {
            list = new ArrayList<>();
        } else {
            // String.split drops trailing empty parts, so "a,b," gives [a, b], but "a,,b" keeps an
            // empty middle entry.
            String[] array = str.split("\\,");
            // Copies into a real ArrayList because Arrays.asList is fixed-size and
            // putStringArrayListExtra needs an ArrayList.
            list = new ArrayList<>(Arrays.asList(array));
        }
        return list;
    }

    /**
     * 获取养老服务补贴许可
     */
    private void loadCardStatus() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Asks whether the user may view the subsidy card. A new card screen is opened only when
        // the server reports success, data is present and isSy() is true.
        MyApplication.apiService.findYlfwbtAuditStatus(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("==onError==" + e.getMessage());
                        showMessage("获取养老服务补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        try {

                            // ResponseBody.string() consumes the stream and can be read only once,
                            // so the text is kept and parsed twice.
                            String json = body.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            // A raw parse is enough to read the status and message. The same JSON
                            // is then reparsed with a TypeToken so getData() returns a typed
                            // CardStatusBean.
                            if (bean.isStatus()) {
                                ResponseBean<CardStatusBean> resultBean = new Gson().fromJson(json, new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType());
                                if (resultBean.getData() == null) {
                                    showToast("获取养老服务补贴许可失败！");
                                } else if (resultBean.getData().isSy()) {
                                    Intent intent = new Intent(context, OldCareCardActivity.class);
                                    // Any RESULT_OK from this screen makes onActivityResult()
                                    // reload the detail.
                                    startActivityForResult(intent, 200);
                                } else {
                                    showToast("养老服务补贴已失效！");
                                }
                            } else {
                                showToast("获取养老服务补贴许可失败！" + bean.getMsg());
                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取养老服务补贴许可失败," + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Picks the rejection reason for the three rejected statuses: "11" gives the community idea,
     * "21" the street idea and "31" getMzjAuditIdea(). Any other status, including null, gives an
     * empty string.
     */
    private String getAuditIdea(OldCareBean oldCareBean) {
        if (oldCareBean.getAuditStatus() != null) {
            switch (oldCareBean.getAuditStatus()) {
                case "11":
                    return oldCareBean.getCommunityAuditIdea();
                case "21":
                    return oldCareBean.getStreetAuditIdea();
                case "31":
                    return oldCareBean.getMzjAuditIdea();
            }
        }
        return "";
    }

    /**
     * Fetches the application for code and renders it. The loading dialog shown here is cancelled
     * first in both onNext and onError, so it closes before any parsing or error toast.
     */
    private void loadDetail() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // The token comes from preferences on every call, so a reload after logging in again uses
        // the new token.
        MyApplication.apiService.findYlfwbtByForm(token, code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showToast("获取申办详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {

                            String json = body.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                // The typed reparse fills oldCareBean, replacing the previous
                                // record. A null data field leaves the old record in place and
                                // skips rendering.
                                ResponseBean<OldCareBean> resultBean = new Gson().fromJson(json, new TypeToken<ResponseBean<OldCareBean>>() {
                                }.getType());
                                oldCareBean = resultBean.getData();
                                if (oldCareBean != null) {
                                    bindDetail();
                                }
                            } else if ("10009".equals(bean.getCode())) {
                                // A response code of "10009" is handled as an expired login.
                                // Returning from login with RESULT_OK reloads the detail through
                                // onActivityResult().
                                Intent intent = new Intent(VocationOldCareActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 250);
                                showToast("登录过期，请重新登录");
                            } else {
                                showToast("获取申办详情失败," + bean.getMsg());
                            }

                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取申办详情失败," + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Resets every status-dependent view to GONE, so bindDetail() can reveal just the ones the
     * current status needs.
     */
    private void hideStatusViews() {
        reasonLayout.setVisibility(View.GONE);
        lookCard.setVisibility(View.GONE);
        uploadHandle.setVisibility(View.GONE);
        uploadHint.setVisibility(View.GONE);
        lookViewLayout.setVisibility(View.GONE);
    }

    /**
     * Requires oldCareBean to be non-null and displayOptions to be built already. Hiding first
     * matters on reload: without it, views shown for an earlier status would stay visible.
     */
    private void bindDetail() {
        hideStatusViews();
        // Defaults cover a null or unlisted status. For example, "50" shows the "not found" label
        // in the default color, with all status views hidden.
        String auditStatus = "未找到";
        int textColor = Color.parseColor("#DB3427");
        if (oldCareBean.getAuditStatus() != null) {
            // Rejected statuses ("11", "21", "31") show the reason row. "15" shows the upload
            // action and hint. "20" and "30" show the review-material area. "40" shows both that
            // area and the view-card button, in its own color.
            switch (oldCareBean.getAuditStatus()) {
                case "10":
                    auditStatus = "待社区审核";
                    textColor = Color.parseColor("#FD9614");
                    break;
                case "11":
                    auditStatus = "社区审核驳回";
                    textColor = Color.parseColor("#DB3427");
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "15":
                    auditStatus = "待上传身体评估";
                    textColor = Color.parseColor("#FD9614");
                    uploadHandle.setVisibility(View.VISIBLE);
                    uploadHint.setVisibility(View.VISIBLE);
                    break;
                case "20":
                    auditStatus = "待街道审核";
                    textColor = Color.parseColor("#FD9614");
                    lookViewLayout.setVisibility(View.VISIBLE);
                    break;
                case "21":
                    auditStatus = "街道审核驳回";
                    textColor = Color.parseColor("#DB3427");
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "30":
                    auditStatus = "待民政局审核";
                    textColor = Color.parseColor("#FD9614");
                    lookViewLayout.setVisibility(View.VISIBLE);
                    break;
                case "31":
                    auditStatus = "民政局审核驳回";
                    textColor = Color.parseColor("#DB3427");
                    reasonLayout.setVisibility(View.VISIBLE);
                    break;
                case "40":
                    auditStatus = "审核通过";
                    textColor = Color.parseColor("#00BA9C");
                    lookCard.setVisibility(View.VISIBLE);
                    lookViewLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
        vocationStatus.setText(auditStatus);
        vocationStatus.setTextColor(textColor);
        idCard.setText(oldCareBean.getIdCard());
        vocationType.setText(CardTypeUtils.getCardTypeName(oldCareBean.getYlfwbtCardType()));
        bankType.setText(oldCareBean.getBankCardType());
        bankAccount.setText(oldCareBean.getBankCardNo());
        realName.setText(oldCareBean.getName());
        contactPhone.setText(oldCareBean.getContactPhone());
        registerAddress.setText(oldCareBean.getHouseholdAddress());
        liveAddress.setText(oldCareBean.getResidentialAddress());
        sex.setText(oldCareBean.getSex());
        // The reason text is set for every status, but its row is visible only for the three
        // rejected statuses.
        reason.setText(getAuditIdea(oldCareBean));
        // A null related-person field shows "--", while an empty string is shown as is.
        otherName.setText(oldCareBean.getRelevantPeopleName() == null ? "--" : oldCareBean.getRelevantPeopleName());
        otherPhone.setText(oldCareBean.getRelevantPeoplePhone() == null ? "--" : oldCareBean.getRelevantPeoplePhone());
        otherRelation.setText(oldCareBean.getRelevantPeopleRelationship() == null ? "--" : oldCareBean.getRelevantPeopleRelationship());

        // Both street and community must be non-empty. For example, street "A" and community "B"
        // give "A / B", and a missing one gives "--".
        if (StringUtils.isEmpty(oldCareBean.getStreet()) || StringUtils.isEmpty(oldCareBean.getCommunity()))
            relation.setText("--");
        else
            relation.setText(MessageFormat.format("{0} / {1}", oldCareBean.getStreet(), oldCareBean.getCommunity()));

        // All three loads share displayOptions, with its placeholders and caching. Each path goes
        // into its own image view.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldCareBean.getHjzmPath(), homeImage, displayOptions);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldCareBean.getDbzPath(), financialImage, displayOptions);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldCareBean.getHkbPath(), devotionImage, displayOptions);
    }

    @Override
    protected void initData(Bundle bundle) {
        // Runs with the bundle but ignores it, taking code only from the intent.
        code = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {
        // Status views start hidden, so nothing status-specific appears while the request is in
        // flight.
        hideStatusViews();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.considerExifParams(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);
        // RGB_565 uses two bytes per pixel instead of four, with no alpha channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        // Clears a reused view before loading, so a reload does not briefly show the previous
        // image.
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        displayOptions = builder.build();

        // Must come after displayOptions is built, because bindDetail() passes it to the image
        // loader.
        loadDetail();
    }

    @Override
    protected void initViews() {
        homeImage = findViewById(R.id.home_image);
        financialImage = findViewById(R.id.financial_image);
        devotionImage = findViewById(R.id.devotion_image);

        lookViewLayout = findViewById(R.id.rl_look_view);
        reasonLayout = findViewById(R.id.reason_layout);
        liveAddress = findViewById(R.id.tv_live_address);
        relation = findViewById(R.id.tv_relation);
        registerAddress = findViewById(R.id.tv_register_address);
        bankType = findViewById(R.id.tv_bank_type);
        bankAccount = findViewById(R.id.tv_bank_account);
        contactPhone = findViewById(R.id.tv_contact_phone);
        sex = findViewById(R.id.tv_sex);
        idCard = findViewById(R.id.tv_id_card);
        otherName = findViewById(R.id.tv_other_name);
        otherPhone = findViewById(R.id.tv_other_phone);
        otherRelation = findViewById(R.id.tv_other_relation);
        vocationStatus = findViewById(R.id.vocation_status);
        vocationType = findViewById(R.id.tv_vocation_type);
        realName = findViewById(R.id.realName);
        reason = findViewById(R.id.tv_reason);
        lookCard = findViewById(R.id.look_card);
        uploadHint = findViewById(R.id.upload_hint);
        uploadHandle = findViewById(R.id.upload_handle);
        estimateMaterial = findViewById(R.id.estimate_material);
    }

    @Override
    protected void setLayout() {
        this.setContentView(R.layout.activity_vocation_oldcare);
    }

    /**
     * Each handler runs only when ClickUtils.isFastClick() returns false.
     */
    @Override
    protected void bindListeners() {
        lookCard.setOnClickListener((View v) -> onLookCardClick(v));
        uploadHandle.setOnClickListener((View v) -> onUploadHandleClick(v));
        estimateMaterial.setOnClickListener((View v) -> onEstimateMaterialClick(v));
    }

    private void onLookCardClick(View v) {
        if (!ClickUtils.isFastClick()) {
            loadCardStatus();
        }
    }

    private void onUploadHandleClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // The prepare screen receives the same code, and it is launched with the same request
            // code as the card screen.
            startActivityForResult(new Intent(this, OldCarePrepareActivity.class)
                    .putExtra("code", code), 200);
        }
    }

    private void onEstimateMaterialClick(View v) {
        // details may not be loaded yet
        if (!ClickUtils.isFastClick() && oldCareBean != null) {
            // When getNlpgPath() is empty, the viewer is still opened, but with an empty list.
            startActivity(new Intent(this, PhotoViewActivity.class)
                    .putStringArrayListExtra("img", splitToList(oldCareBean.getNlpgPath()))
                    .putExtra("title", getString(R.string.estimate_photo)));
        }
    }

    /**
     * Public and taking a View, the signature a layout android:onClick handler needs.
     */
    public void back(View v) {
        finish();
    }

    /**
     * requestCode is not checked, so RESULT_OK from the card, prepare or login screen triggers a
     * fresh loadDetail().
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadDetail();
        }
        // A result of 1, which is RESULT_FIRST_USER, closes this screen and hands RESULT_OK to its
        // own caller.
        if (resultCode == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
