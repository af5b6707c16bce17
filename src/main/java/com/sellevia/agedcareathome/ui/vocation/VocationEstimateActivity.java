/*
 * Shows the details of one application, fetched with the code passed in the "code" extra.
 * loadEstimate sends that code with the stored token, parses the reply into estimate, and
 * bindEstimateView fills the text fields, the status label and colour, the ten photo rows and the
 * subsidy list. hideOptionalViews touches the views found in initViews, so initViews must run
 * before initData(). Tapping a shown photo row opens PhotoViewActivity with that row's paths. The
 * card link first checks the card status on the server. Results from the login and card screens
 * reload or close this screen, and disposables holds every subscription until onDestroy.
 */
package com.sellevia.agedcareathome.ui.vocation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.card.EstimateCardActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请详情
 */
public class VocationEstimateActivity extends BaseActivity {
    /**
     * Same object as this, kept so the anonymous Observer in requestCardStatus can build its
     * Intent without the outer-class qualifier.
     */
    private Context activityContext = this;
    /**
     * Read from the launching Intent in initData(Bundle) and sent with every detail request; it is
     * null when the extra is absent.
     */
    private String applyCode;
    /**
     * Last successfully parsed detail; null until the first reply with data arrives, and replaced
     * on each reload. The photo click handlers read their lists from it.
     */
    private EstimateBean estimate;
    /**
     * Each request adds its Disposable here in onSubscribe, so onDestroy can stop every pending
     * callback at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView reasonText, contactPhoneText, realNameText, sexText, educationText, nationText, vocationStatusText, nativePlaceText, reasonVocationText,
            registerAddressText, liveAddressText, ageText, idCardText, relationText, levelText, lookCardText,
            otherNameText, otherPhoneText, otherAddressText, otherRelationText;

    /**
     * Ten photo rows plus the reason row; each starts hidden and is shown only by
     * bindEstimateView.
     */
    private LinearLayout reasonLayout, oneChoiceLayout, twoChoiceLayout, threeChoiceLayout, fourChoiceLayout, fiveChoiceLayout, sixChoiceLayout,
            sevenChoiceLayout, eightChoiceLayout, nineChoiceLayout, tenChoiceLayout, subsidyLayout;

    @Override
    protected void initData(Bundle extras) {
        // Runs before views exist, so it only stores the code; the request itself is started in
        // initData().
        applyCode = getIntent().getStringExtra("code");
    }

    @Override
    protected void initData() {
        // Hides the conditional views before the request so nothing from the layout's defaults
        // shows while the dialog is up.
        hideOptionalViews();
        loadEstimate();
    }

    @Override
    protected void initViews() {
        reasonLayout = findViewById(R.id.reason_layout);
        liveAddressText = findViewById(R.id.tv_live_address);
        ageText = findViewById(R.id.tv_age);
        nationText = findViewById(R.id.tv_nation);
        relationText = findViewById(R.id.tv_relation);
        registerAddressText = findViewById(R.id.tv_register_address);
        levelText = findViewById(R.id.tv_level);

        contactPhoneText = findViewById(R.id.tv_contact_phone);
        sexText = findViewById(R.id.tv_sex);
        idCardText = findViewById(R.id.tv_id_card);
        otherAddressText = findViewById(R.id.tv_other_address);
        subsidyLayout = findViewById(R.id.list_layout);

        nativePlaceText = findViewById(R.id.tv_native_place);
        otherNameText = findViewById(R.id.tv_other_name);
        otherPhoneText = findViewById(R.id.tv_other_phone);
        otherRelationText = findViewById(R.id.tv_other_relation);
        vocationStatusText = findViewById(R.id.vocation_status);
        educationText = findViewById(R.id.tv_education);
        realNameText = findViewById(R.id.realName);
        reasonText = findViewById(R.id.tv_reason);

        reasonVocationText = findViewById(R.id.reason_vocation);
        lookCardText = findViewById(R.id.look_card);

        oneChoiceLayout = findViewById(R.id.one_choice);
        twoChoiceLayout = findViewById(R.id.two_choice);
        threeChoiceLayout = findViewById(R.id.three_choice);
        fourChoiceLayout = findViewById(R.id.four_choice);
        fiveChoiceLayout = findViewById(R.id.five_choice);
        sixChoiceLayout = findViewById(R.id.six_choice);
        sevenChoiceLayout = findViewById(R.id.seven_choice);
        eightChoiceLayout = findViewById(R.id.eight_choice);
        nineChoiceLayout = findViewById(R.id.nine_choice);
        tenChoiceLayout = findViewById(R.id.ten_choice);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_vocation_estimate);
    }

    @Override
    protected void bindListeners() {
        // Every click target shown here stays hidden until bindEstimateView makes it visible, so
        // these handlers only fire once estimate holds data.
        lookCardText.setOnClickListener(this::onLookCardClick);
        oneChoiceLayout.setOnClickListener(this::showFxydPhotos);
        twoChoiceLayout.setOnClickListener(this::showJhsyPhotos);
        threeChoiceLayout.setOnClickListener(this::showDbzPhotos);
        fourChoiceLayout.setOnClickListener(this::showJyywPhotos);
        fiveChoiceLayout.setOnClickListener(this::showSfzPhotos);
        sixChoiceLayout.setOnClickListener(this::showJwbsPhotos);
        sevenChoiceLayout.setOnClickListener(this::showJbzlPhotos);
        eightChoiceLayout.setOnClickListener(this::showZlzqPhotos);
        nineChoiceLayout.setOnClickListener(this::showKfzPhotos);
        tenChoiceLayout.setOnClickListener(this::showZkzdPhotos);
    }

    public void back(View view) {
        finish();
    }

    private void onLookCardClick(View view) {
        // The card-status request is skipped when ClickUtils.isFastClick() returns true.
        if (!ClickUtils.isFastClick()) {
            requestCardStatus();
        }
    }

    /**
     * 申请详情
     */
    private void loadEstimate() {
        // The dialog is closed through the static LoadingDialog.cancel() in both onNext and
        // onError, so it goes away whichever way the request ends.
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findStpgByForm(token, applyCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String responseString = responseBody.string();
                            // The first parse uses the raw ResponseBean class only to read status,
                            // code and msg; data is not read from it because its generic type is
                            // lost.
                            ResponseBean<EstimateBean> response = new Gson().fromJson(responseString, ResponseBean.class);
                            if (response.isStatus()) {
                                // Second parse of the same string with a TypeToken so that data
                                // becomes an EstimateBean; a null data leaves the views unchanged.
                                ResponseBean<EstimateBean> estimateResponse = new Gson().fromJson(responseString, new TypeToken<ResponseBean<EstimateBean>>() {
                                }.getType());
                                estimate = estimateResponse.getData();
                                if (estimate!= null)
                                    bindEstimateView();
                            } else {
                                // Server code "10009" opens LoginActivity with request code 250;
                                // when it returns RESULT_OK, onActivityResult calls loadEstimate
                                // again.
                                if ("10009".equals(response.getCode())) {
                                    Intent intent = new Intent(VocationEstimateActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取申办详情失败," + response.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            // An IOException while reading the body shows the failure message,
                            // and the views stay as they were.
                            e.printStackTrace();
                            showMessage("获取申办详情失败," + e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取申办详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered so onDestroy can dispose it; a disposed subscription delivers
                        // no more onNext or onError calls to this destroyed screen.
                        disposables.add(d);
                    }
                });
    }

    /**
     * 不用状态下要布局去掉
     */
    private void hideOptionalViews() {
        reasonLayout.setVisibility(View.GONE);
        lookCardText.setVisibility(View.GONE);
        oneChoiceLayout.setVisibility(View.GONE);
        twoChoiceLayout.setVisibility(View.GONE);
        threeChoiceLayout.setVisibility(View.GONE);
        fourChoiceLayout.setVisibility(View.GONE);
        fiveChoiceLayout.setVisibility(View.GONE);
        sixChoiceLayout.setVisibility(View.GONE);
        sevenChoiceLayout.setVisibility(View.GONE);
        eightChoiceLayout.setVisibility(View.GONE);
        nineChoiceLayout.setVisibility(View.GONE);
        tenChoiceLayout.setVisibility(View.GONE);
    }

    private void bindEstimateView() {
        // Hides everything again so a reload cannot keep rows from an earlier state; for example,
        // after a change from "11" to "80" the reason row goes away and only the card link is
        // shown.
        hideOptionalViews();
        // Red is the fallback colour, kept for the three rejection codes, for unknown codes and
        // for a null status.
        int color = Color.parseColor("#DB3427");
        String vocationStatus;
        if (estimate.getAuditStatus() != null) {
            // Each code sets the label and may change the colour: the waiting codes use orange,
            // "80" uses green and also shows the card link, and "11", "21" and "71" keep red and
            // show the reason row.
            switch (estimate.getAuditStatus()) {
                case "10":    //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待社区审核";
                    break;
                case "11":     //failed
                    reasonLayout.setVisibility(View.VISIBLE);
                    vocationStatus = "社区审核驳回";
                    break;
                case "20":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待街道审核";
                    break;
                case "21":      //failed
                    reasonLayout.setVisibility(View.VISIBLE);
                    vocationStatus = "街道审核驳回";
                    break;
                case "30":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待医疗机构上报";
                    break;
                case "40":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待民政局公示";
                    break;
                case "50":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "民政局公示中";
                    break;
                case "60":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待街道认定(无异议情况下)";
                    break;
                case "61":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待街道上报(有异议情况下)";
                    break;
                case "62":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待专家复评(有异议情况下)";
                    break;
                case "70":      //Warning
                    color = Color.parseColor("#FD9614");
                    vocationStatus = "待民政局审核";
                    break;
                case "71":      //failed
                    reasonLayout.setVisibility(View.VISIBLE);
                    vocationStatus = "民政局审核驳回";
                    break;
                case "80":
                    color = Color.parseColor("#00BA9C");
                    lookCardText.setVisibility(View.VISIBLE);
                    vocationStatus = "审核通过";
                    break;
                default:
                    vocationStatus = "未找到";
                    break;
            }
        } else vocationStatus = "未找到";

        vocationStatusText.setText(vocationStatus);
        vocationStatusText.setTextColor(color);
        idCardText.setText(estimate.getIdCard());
        ageText.setText(estimate.getOldAge());
        nationText.setText(estimate.getNation());
        realNameText.setText(estimate.getOldName());
        contactPhoneText.setText(estimate.getOldPhone());
        registerAddressText.setText(estimate.getOldHjAddress());
        liveAddressText.setText(estimate.getOldJzAddress());
        sexText.setText(estimate.getOldSex());
        educationText.setText(estimate.getCulture());
        nativePlaceText.setText(estimate.getNativePlace());
        // getAuditIdea returns "" for any status other than the three rejection codes, so the
        // reason text is cleared whenever the reason row is hidden.
        reasonText.setText(getAuditIdea(estimate));
        reasonVocationText.setText(estimate.getReasonApplication());
        // Joins the two values with the 、 separator, e.g. "A" and "B" give "A、B".
        levelText.setText(MessageFormat.format("{0}、{1}", estimate.getStzp(), estimate.getZlzp()));
        // Each of the four related-person fields falls back to "--" only when it is null; an empty
        // string is shown as is.
        otherNameText.setText(estimate.getRelevantPeopleName() == null ? "--" : estimate.getRelevantPeopleName());
        otherPhoneText.setText(estimate.getRelevantPeoplePhone() == null ? "--" : estimate.getRelevantPeoplePhone());
        otherAddressText.setText(estimate.getRelevantPeopleAddress() == null ? "--" : estimate.getRelevantPeopleAddress());
        otherRelationText.setText(estimate.getRelevantPeopleRelationship() == null ? "--" : estimate.getRelevantPeopleRelationship());
        // Both parts must be non-empty: street "X" with community "Y" gives "X / Y", while an
        // empty community alone gives "--".
        if (StringUtils.isEmpty(estimate.getStreet()) || StringUtils.isEmpty(estimate.getCommunity()))
            relationText.setText("--");
        else relationText.setText(MessageFormat.format("{0} / {1}", estimate.getStreet(), estimate.getCommunity()));
        // A row is shown only when its path list has at least one entry, which also keeps its
        // click handler from running on a null list.
        if (hasItems(estimate.getFxydPath())) oneChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getJhsyPath())) twoChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getDbzPath())) threeChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getJyywPath())) fourChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getSfzPath())) fiveChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getJwbsPath())) sixChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getJbzlPath())) sevenChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getZlzqPath())) eightChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getKfzPath())) nineChoiceLayout.setVisibility(View.VISIBLE);
        if (hasItems(estimate.getZkzdPath())) tenChoiceLayout.setVisibility(View.VISIBLE);

        // Clearing first keeps a reload from adding the subsidy rows a second time.
        subsidyLayout.removeAllViews();
        if (estimate.getListSubsidy() != null) {
            for (String subsidy : estimate.getListSubsidy()) {
                addSubsidyItem(subsidy, subsidyLayout);
            }
        }
    }

    private void addSubsidyItem(String subsidy, ViewGroup parent) {
        // Inflated with attachToRoot false so the row takes the parent's layout params, then added
        // by hand on the next lines.
        View view = getLayoutInflater().inflate(R.layout.add_view, parent, false);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(subsidy);
        parent.addView(view);
    }

    private void requestCardStatus() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Unlike loadEstimate, this request shows no loading dialog and has no login-expired
        // branch.
        MyApplication.apiService.findStpgByUse(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String responseString = responseBody.string();
                            ResponseBean response = new Gson().fromJson(responseString, ResponseBean.class);
                            if (response.isStatus()) {
                                // Same two-step parse as loadEstimate: the status is checked on
                                // the raw bean, then the data is read as a CardStatusBean.
                                ResponseBean<CardStatusBean> cardResponse = new Gson().fromJson(responseString, new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType());
                                CardStatusBean cardStatus = cardResponse.getData();
                                if (cardStatus == null) {
                                    showMessage("获取身体评估许可失败！");
                                } else if (cardStatus.isSy()) {
                                    Intent intent = new Intent(activityContext, EstimateCardActivity.class);
                                    startActivityForResult(intent, 200);
                                } else {
                                    showMessage("身体评估已失效！");
                                }
                            } else {
                                showMessage("获取身体评估许可失败！" + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取身体评估许可失败！" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showNotice("获取身体评估许可失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Raw List so any of the ten path lists can be passed; null and empty both count as nothing to
     * show.
     */
    private boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Chooses the audit opinion of the level that rejected the application: community for "11",
     * street for "21", city for "71". Other codes return "", and a rejection with no opinion
     * returns null.
     */
    private String getAuditIdea(EstimateBean estimate) {
        String reason = "";
        if (estimate.getAuditStatus() != null) {
            switch (estimate.getAuditStatus()) {
                case "11":
                    reason = estimate.getCommunityAuditIdea();
                    break;
                case "21":
                    reason = estimate.getStreetAuditIdea();
                    break;
                case "71":
                    reason = estimate.getCityAuditIdea();
                    break;
                default:
                    break;
            }
        }
        return reason;
    }

    private void showFxydPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            // Passes the row's path list as the "img" extra and a fixed string resource as
            // "title"; the nine handlers below follow the same pattern, each with its own list and
            // title.
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getFxydPath()).putExtra("title", getString(R.string.certificate_one)));
        }
    }

    private void showJhsyPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getJhsyPath()).putExtra("title", getString(R.string.certificate_two)));
        }
    }

    private void showDbzPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getDbzPath()).putExtra("title", getString(R.string.certificate_three)));
        }
    }

    private void showJyywPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getJyywPath()).putExtra("title", getString(R.string.certificate_four)));
        }
    }

    private void showSfzPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getSfzPath()).putExtra("title", getString(R.string.certificate_five)));
        }
    }

    private void showJwbsPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getJwbsPath()).putExtra("title", getString(R.string.certificate_six)));
        }
    }

    private void showJbzlPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getJbzlPath()).putExtra("title", getString(R.string.certificate_seven)));
        }
    }

    private void showZlzqPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getZlzqPath()).putExtra("title", getString(R.string.certificate_eight)));
        }
    }

    private void showKfzPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getKfzPath()).putExtra("title", getString(R.string.certificate_nine)));
        }
    }

    private void showZkzdPhotos(View view) {
        if (!ClickUtils.isFastClick()) {
            startActivity(new Intent(this, PhotoViewActivity.class).putStringArrayListExtra("img", (ArrayList<String>) estimate.getZkzdPath()).putExtra("title", getString(R.string.certificate_ten)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // RESULT_OK (-1) from the login or card screen refetches the details; the branch below
       // handles the separate code 1.
       if (resultCode == Activity.RESULT_OK)
           loadEstimate();
        // A result code of 1 closes this screen and returns RESULT_OK to the screen that opened
        // it.
        if (resultCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy() so no request can call back into the views once
        // teardown starts.
        disposables.dispose();
        super.onDestroy();
    }
}
