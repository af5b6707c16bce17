/*
 * Shows a settled order and submits the user's written review with three star ratings. The order
 * arrives as the serializable "data" extra read in initData(Bundle). initData() then builds
 * rounded image options and fills the order views, hiding the provider block and submit button
 * when the extra is missing. Each rating bar stores its value as a string field. A submit click
 * rejects fast repeats and empty text and asks for confirmation. It then posts the comment and
 * ratings as JSON with the stored token, and returns RESULT_OK when the server reports success.
 */
package com.sellevia.agedcareathome.ui.order;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.MakeCommentBean;
import com.sellevia.agedcareathome.bean.OrderInfoBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Des:评价页面
 */

public class OrderEstimateActivity extends BaseActivity implements View.OnTouchListener {

    private OrderInfoBean orderInfo;

    /**
     * starBar1 feeds punctualityLevel, starBar2 attitudeLevel and starBar3 serviceQualityLevel;
     * the wiring is in bindListeners.
     */
    private RatingBar starBar3, starBar2, starBar1;
    private TextView statusView, servicePriceView, serviceNameView, serviceTimeView,
            companyNameView, submitView;
    private LinearLayout companyInfoLayout;
    private EditText commentEdit;
    private ImageView companyImage;

    private DisplayImageOptions imageOptions;

    private String comment = "";//评论
    /**
     * Each level holds String.valueOf of the last rating its bar reported, so 4 stars becomes
     * "4.0" and three and a half becomes "3.5". A bar whose listener never fires is sent as "0.0".
     */
    private String serviceQualityLevel = "0.0";//服务质量星级
    private String attitudeLevel = "0.0";//服务态度星级
    private String punctualityLevel = "0.0";//准时上门星级

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Stays null when the intent carries no "data" extra, and bindOrderInfo treats that as a
        // failed load.
        orderInfo = (OrderInfoBean) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initData() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.head_image);
        builder.considerExifParams(true);
        // The picture is stretched to the view's exact size, and resetViewBeforeLoading clears the
        // previous picture before a new load starts.
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        imageOptions = builder.build();
        // Must follow the options build, because every image load in bindOrderInfo passes
        // imageOptions.
        bindOrderInfo();
    }

    @Override
    protected void initViews() {
        submitView = findViewById(R.id.submit_estimate);
        companyImage = findViewById(R.id.company_image);
        companyNameView = findViewById(R.id.company_name);
        companyInfoLayout = findViewById(R.id.info_company);
        statusView = findViewById(R.id.status);
        servicePriceView = findViewById(R.id.service_title);
        serviceNameView = findViewById(R.id.service_name);
        serviceTimeView = findViewById(R.id.service_time);
        commentEdit = findViewById(R.id.edit_comment);
        starBar3 = findViewById(R.id.star_bar3);
        starBar2 = findViewById(R.id.star_bar2);
        starBar1 = findViewById(R.id.star_bar1);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_order_estimate);
    }

    @Override
    protected void bindListeners() {
        submitView.setOnClickListener(view -> onSubmitClick(view));
        commentEdit.setOnTouchListener(this);
        //设置评分
        starBar2.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onAttitudeRatingChanged(ratingBar,rating,fromUser));
        starBar1.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onPunctualityRatingChanged(ratingBar,rating,fromUser));
        starBar3.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onServiceQualityRatingChanged(ratingBar,rating,fromUser));
    }

    public void back(View view) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }


    /**
     * 展示订单信息
     */
    private void bindOrderInfo() {
        // The header is fixed to the settled label in orange, whatever the order's actual status.
        statusView.setTextColor(getResources().getColor(R.color.orange));
        statusView.setText("已结算");

        if (orderInfo != null) {
            companyInfoLayout.setVisibility(View.VISIBLE);
            //1:志愿者 2：邻里帮 3：服务商
            if (orderInfo.getStaffType() != null) {
                // Types "1" and "2" show the staff member's name and head image, and "3" shows the
                // company's name and business image. A missing nested object or any other type
                // leaves both views untouched.
                switch (orderInfo.getStaffType()) {
                    case "1":
                    case "2":
                        if (orderInfo.getZhylServiceStaff() != null) {
                            companyNameView.setText(orderInfo.getZhylServiceStaff().getUserName());
                            ImageLoader.getInstance().displayImage(orderInfo.getZhylServiceStaff().getHeadImgPath(), companyImage, imageOptions);
                        }
                        break;
                    case "3":
                        if (orderInfo.getZhylCompanyInfo() != null) {
                            companyNameView.setText(orderInfo.getZhylCompanyInfo().getCompanyName());
                            ImageLoader.getInstance().displayImage(orderInfo.getZhylCompanyInfo().getBusinessImage(), companyImage, imageOptions);
                        }
                        break;
                    default:
                        break;
                }
            }

            serviceNameView.setText(orderInfo.getServiceName());
            serviceTimeView.setText(orderInfo.getServiceEndTime());

            // Type "101" shows the total followed by " h", and "102" shows it after a yuan sign. A
            // null total shows an empty string, and other types leave the view untouched.
            if (orderInfo.getOrderType() != null) {
                if ("101".equals(orderInfo.getOrderType())) {
                    servicePriceView.setText(orderInfo.getServiceTotalPrice() != null ? MessageFormat.format("{0} h", orderInfo.getServiceTotalPrice()) : "");
                } else if ("102".equals(orderInfo.getOrderType())) {
                    servicePriceView.setText(orderInfo.getServiceTotalPrice() != null ? MessageFormat.format("￥{0}", orderInfo.getServiceTotalPrice()) : "");
                }
            }
        } else {
            // With no order to review, the provider block and submit button are hidden. This also
            // keeps submitComment, which reads orderInfo.getOrderNo(), from being reached with a
            // null order.
            companyInfoLayout.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
            showMessage("获取信息失败");
        }
    }

    /**
     * 判断editText能否滑动
     */
    private boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        // maxScrollY is the text layout height minus the visible content height. For example, text
        // 600 px tall in a 300 px box with 20 px top and bottom padding gives 600 - 260 = 340.
        int maxScrollY = editText.getLayout().getHeight() - (editText.getHeight() -
                editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());

        // Zero means the text exactly fills the box. When the text is shorter, maxScrollY is
        // negative and both tests below fail, so a short comment also reports false.
        if (maxScrollY == 0) return false;

        // With maxScrollY 340, scrollY 0 passes the second test and any positive scrollY passes
        // the first. So a box with at least two pixels of overflow always counts as scrollable.
        return scrollY > 0 || scrollY < maxScrollY - 1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        if (id == R.id.edit_comment) {
            if (isEditTextScrollable(commentEdit)) {
                // While the comment box can scroll, its parent is told not to intercept, so drags
                // scroll the text instead of the page. The request is lifted on ACTION_UP so the
                // parent handles the next gesture normally.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        // Returning false leaves the event to the EditText's own handling, so focus, cursor
        // placement and scrolling still work.
        return false;
    }

    private void onSubmitClick(View view) {
        if (!ClickUtils.isFastClick()) {
            // The trimmed text is stored in the comment field that submitComment sends, so a
            // whitespace-only entry counts as empty.
            comment = commentEdit.getText().toString().trim();
            if (StringUtils.isEmpty(comment)) {
                showToast("请填写评论");
            } else {
                OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(this);
                builder.setTitle("提交评论");
                builder.setMessage("您是否确认提交此评论?");
                // Only the positive button leads to submitComment; the negative button just closes
                // the dialog and keeps the text for editing.
                builder.setPositiveButton("确认", (dialog, which) -> onConfirmSubmit(dialog, which));
                builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        }
    }

    private void onConfirmSubmit(DialogInterface dialog, int which) {
        // The request only starts here; its outcome arrives later through the observer in
        // submitComment.
        submitComment();
        dialog.dismiss();
    }

    /**
     * 评价后的服务态度星级评价
     */
    private void onAttitudeRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Logger2.debug("点击第" + rating + "颗星星");
        attitudeLevel = String.valueOf(rating);
    }

    /**
     * 评价后的服务准时上门星级评价
     */
    private void onPunctualityRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Logger2.debug("点击第" + rating + "颗星星");
        punctualityLevel = String.valueOf(rating);
    }

    /**
     * 评价后的服务质量星级评价
     */
    private void onServiceQualityRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        Logger2.debug("点击第" + rating + "颗星星");
        serviceQualityLevel = String.valueOf(rating);
    }

    /**
     * 新增评价接口
     */

    private void submitComment() {
        LoadingDialog loadingDialog = LoadingDialog.make(this);
        loadingDialog.setMessage("正在提交评论..");
        loadingDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Gson gson = new Gson();
        MakeCommentBean bean = new MakeCommentBean();
        bean.setEvaComment(comment);
        // setEvaFwtdLevel takes attitudeLevel, setEvaFwzlLevel serviceQualityLevel and
        // setEvaSmzsLevel punctualityLevel; swapping them would send ratings under the wrong keys.
        bean.setEvaFwtdLevel(attitudeLevel);
        bean.setOrderNo(orderInfo.getOrderNo());
        bean.setEvaFwzlLevel(serviceQualityLevel);
        bean.setEvaSmzsLevel(punctualityLevel);
        String jsonStr = gson.toJson(bean);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);

        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // may update views and finish the activity.
        MyApplication.apiService.addReviews(token,requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody body) {
                // The loading dialog is closed first in both onNext and onError, so it goes away
                // whether the server accepts the review, rejects it or the call fails.
                LoadingDialog.cancel();
                try {
                    // The body can be read only once; a read failure or malformed JSON lands in
                    // the catch and is shown as a failure message.
                    String json = body.string();
                    ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                    // On success the caller receives RESULT_OK and this screen closes; otherwise
                    // the server's msg is shown and the user can submit again.
                    if (bean.isStatus()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showMessage("提交评论失败," + bean.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showMessage("提交评论失败," + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.cancel();
                Logger2.error("==onError==" + e.getMessage());
                showMessage("提交评论失败," + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
