/*
 * Shows one order fetched from the server by its order number, and offers actions that depend on
 * the order's status: cancel, track, call, view service progress, and order again. loadOrderDetail
 * fetches the order, stores it in orderInfo, and passes it to showOrderInfo. showOrderInfo first
 * calls resetViews and then turns on only the views that the status code allows, and only when
 * canOperate is true. Cancelling is a three-step chain: a confirm dialog, then a server query for
 * today's cancel count, then a second confirm before cancelOrder runs. On exit, finishWithResult
 * reports RESULT_OK to the caller only if orderChanged was set. A result code of 1 tells the
 * caller to reorder, using the service code, type and name extras.
 */
package com.sellevia.agedcareathome.ui.order;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.OrderDetailBean;
import com.sellevia.agedcareathome.bean.OrderInfoBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PhoneCallUtil;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.MessageFormat;

public class OrderDetailActivity extends BaseActivity {
    /**
     * Kept as a field so that lambdas and anonymous observers can pass the activity as a Context
     * without qualifying this.
     */
    private Context context = this;
    private String orderNo;
    /**
     * Set true when the cancel succeeds, or when a reload finds a different status from the first
     * load. finishWithResult turns it into RESULT_OK.
     */
    private boolean orderChanged;
    /**
     * True until the first successful load. That load records initialStatus instead of comparing
     * against it.
     */
    private boolean firstLoad = true;
    /**
     * Read from the launching intent and defaults to true. When false, resetViews hides the whole
     * operation bar and showOrderInfo reveals no buttons and no service-info block.
     */
    private boolean canOperate = true;
    /**
     * Status code of the first successful load. Later loads compare against it to decide
     * orderChanged.
     */
    private String initialStatus = "";
    private TextView addressText;
    private TextView usernameText;
    private TextView cellphoneText;
    private TextView streetText;
    private TextView communityText;
    private TextView restartButton;
    private TextView traceButton;
    private TextView dialButton;
    private TextView detailButton;
    private TextView againButton;
    private TextView cancelButton;
    private TextView estimateButton;
    private ImageView statusBarImage;
    private LinearLayout operationBarLayout;
    private LinearLayout companyInfoLayout;
    private RelativeLayout personInfoLayout;
    private TextView serviceTypeTag;
    private ImageView companyImage;
    private ImageView headImage;
    private LinearLayout serviceInfoLayout;
    private LinearLayout estimateInfoLayout;
    private TextView totalPriceText;
    private TextView deductPriceText;
    private TextView actualPriceText;
    private TextView companyNameText;
    private TextView serviceTitleText;
    private TextView serviceNameText;
    private TextView personNameText;
    private TextView staffPhoneText;
    private TextView genderText;
    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView serviceTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView durationText;
    private TextView statusText;
    private ImageView phoneImage;
    private TextView realNameText;
    private TextView remarkText;
    private TextView orderTypeText;
    private TextView staffTypeText;
    private TextView commentText;
    private RatingBar starBar3;
    private RatingBar starBar2;
    private RatingBar starBar1;
    /**
     * Null until loadOrderDetail first succeeds. It is replaced on every reload, and the click
     * handlers read from it.
     */
    private OrderInfoBean orderInfo;
    /**
     * Built once in initData() and shared by all three avatar and company-image loads in
     * showOrderInfo.
     */
    private DisplayImageOptions imageOptions;

    /**
     * 重新下单
     */
    private void onRestartClick(View v) {
        // Guards against a double tap sending two results back.
        if (ClickUtils.isFastClick()) {
            //双击造成多次触发
            return;
        }
        //服务代码
        Intent intent = new Intent();
        // These three extras let the caller open a new order for the same service. onAgainClick
        // sends the same payload.
        intent.putExtra("code", orderInfo.getServiceTypeCode())
                .putExtra("type", orderInfo.getOrderType())
                .putExtra("name", orderInfo.getServiceName());
        // Result code 1 is a separate signal from RESULT_OK. onActivityResult here also forwards a
        // 1 that comes back from child screens.
        this.setResult(1, intent);
        finish();
    }

    /**
     * 订单跟踪
     */
    private void onTraceClick(View v) {
        // Tracking does not open the map directly. It first goes through the storage-then-location
        // permission chain, which ends in openSearchStore.
        checkLocationPermission();
    }

    /**
     * 取消订单
     */
    private void onCancelClick(View v) {
        if (ClickUtils.isFastClick()) {
            //双击造成多次触发
            return;
        }
        OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
        builder.setTitle("取消订单");
        builder.setMessage("是否取消订单?");
        // The "yes" button does not cancel yet. It fetches today's cancel count, and a second
        // dialog asks for the real confirmation.
        builder.setConfirmButton("是", (dialog, which) -> onCancelCountConfirmed(dialog, which));
        builder.setCancelButton("否", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * 电话
     */
    private void onDialClick(View v) {
        // This handler is bound to phoneImage. It always dials the service staff's number,
        // whatever the staff type.
        if (orderInfo.getZhylServiceStaff() != null) {
            if (ClickUtils.isFastClick()) {
                //双击造成多次触发
                return;
            }
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            builder.setTitle("拨打电话");
            builder.setMessage(orderInfo.getZhylServiceStaff().getPhoneNumber());
            builder.setConfirmButton("拨打", (dialog, which) -> onCallStaffConfirmed(dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            showToast("抱歉，未找到联系电话");
        }
    }

    /**
     * 电话
     */
    private void onStaffDialClick(View v) {
        String dialNum = "";
        // Staff types 1 and 2 use the staff member's phone. Type 3 uses the company leader's
        // phone. Any other type, or a missing staff or company object, leaves dialNum empty and
        // shows the not-found toast.
        switch (orderInfo.getStaffType()) {
            case "1":
            case "2":
                if (orderInfo.getZhylServiceStaff() != null) {
                    dialNum = orderInfo.getZhylServiceStaff().getPhoneNumber();
                }
                break;
            case "3":
                if (orderInfo.getZhylCompanyInfo() != null) {
                    dialNum = orderInfo.getZhylCompanyInfo().getLeaderPhone();
                }
                break;
        }
        // The fast-click check only applies once a number exists, so repeated taps with no number
        // each show the toast.
        if (!StringUtils.isEmpty(dialNum)) {
            if (ClickUtils.isFastClick()) {
                //双击造成多次触发
                return;
            }
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            final String phoneNum = !StringUtils.isEmpty(dialNum) ? dialNum : "";
            builder.setTitle("拨打电话");
            builder.setMessage(dialNum);
            builder.setConfirmButton("拨打", (dialog, which) -> onCallPhoneConfirmed(phoneNum, dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            showToast("抱歉，未找到联系电话");
        }
    }

    /**
     * 服务过程
     */
    private void onDetailClick(View v) {
        if (ClickUtils.isFastClick()) {
            //双击造成多次触发
            return;
        }
        Intent intent = new Intent();
        // Request code 102. If the service-process screen returns RESULT_OK, onActivityResult
        // reloads the order.
        intent.setClass(context, OrderServiceActivity.class).putExtra("orderNo", orderNo);
        startActivityForResult(intent, 102);
    }

    /**
     * 再次下单点击事件
     */
    private void onAgainClick(View v) {
        if (ClickUtils.isFastClick()) {
            //双击造成多次触发
            return;
        }
        Intent intent = new Intent();
        //服务代码
        intent.putExtra("code", orderInfo.getServiceTypeCode())
                .putExtra("type", orderInfo.getOrderType())
                .putExtra("name", orderInfo.getServiceName());
        // The same reorder payload and result code as onRestartClick.
        this.setResult(1, intent);
        finish();
    }

    /**
     * 取消订单
     */
    private void onCancelOrderConfirmed(DialogInterface dialog, int which) {
        // Final step of the cancel chain. It is reached only from the count dialog shown by
        // showCancelCountDialog.
        cancelOrder();
        dialog.dismiss();
    }

    /**
     * 显示
     */
    private void showOrderInfo(OrderInfoBean orderInfoBean) {
        // Resetting first matters on reloads. Without it, buttons and layouts made visible for an
        // earlier status would stay visible after the status changes.
        resetViews();
        addressText.setText(orderInfoBean.getContactAddress());
        usernameText.setText(orderInfoBean.getContactName());
        cellphoneText.setText(orderInfoBean.getContactPhone());
        streetText.setText(orderInfoBean.getContactStreet());
        communityText.setText(orderInfoBean.getContactCommunity());
        // Starting colour. It survives only into the default branch, which sets no colour of its
        // own.
        int textColor = Color.parseColor("#DB3427");
        String status = "";
        // Each case sets the label, the label colour, the progress image and the allowed buttons.
        // For example, "1005" shows "已接单" in #00BA9C with the trace, dial and cancel buttons and
        // logbar2, when canOperate is true.
        switch (orderInfoBean.getOrderStatus()) {
            case "1001"://已下单
            case "1002"://已下单
                status = "已下单";
                textColor = Color.parseColor("#A7A7A7");
                // Buttons are revealed only when canOperate is true. The status text and the
                // progress image are set either way.
                if (canOperate) {
                    traceButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar1);
                break;
            case "1003":
            case "1004":
                status = "派单中";
                textColor = Color.parseColor("#00BA9C");
                if (canOperate) {
                    traceButton.setVisibility(View.VISIBLE);
                    dialButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar2);
                break;
            case "1005":
            case "1006":
                status = "已接单";
                textColor = Color.parseColor("#00BA9C");
                if (canOperate) {
                    traceButton.setVisibility(View.VISIBLE);
                    dialButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar2);
                break;
            case "1007":
                status = "服务中";
                textColor = Color.parseColor("#00BA9C");
                if (canOperate) {
                    dialButton.setVisibility(View.VISIBLE);
                    serviceInfoLayout.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar3);
                break;
            case "1008":
                status = "服务结束";
                textColor = Color.parseColor("#00BA9C");
                if (canOperate) {
                    dialButton.setVisibility(View.VISIBLE);
                    serviceInfoLayout.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar3);
                break;
            case "1009"://已结算
                status = "已结算";
                textColor = Color.parseColor("#FD9401");
                if (canOperate) {
                    dialButton.setVisibility(View.VISIBLE);
                    againButton.setVisibility(View.VISIBLE);
                    serviceInfoLayout.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar4);
                break;
            case "1010"://已评价
                status = "已评价";
                textColor = Color.parseColor("#DB3427");
                if (canOperate) {
                    dialButton.setVisibility(View.VISIBLE);
                    againButton.setVisibility(View.VISIBLE);
                    serviceInfoLayout.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar5);
                // Outside the canOperate check, so the review block shows for a reviewed order
                // even in read-only mode.
                estimateInfoLayout.setVisibility(View.VISIBLE);
                break;
            case "2020":
            case "2021":
            case "2022":
                status = "已取消";
                textColor = Color.parseColor("#DB3427");
                if (canOperate) {
                    restartButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar6);
                break;
            case "2023"://已超时
                status = "已超时";
                textColor = Color.parseColor("#DB3427");
                if (canOperate) {
                    restartButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar6);
                break;
            case "2024"://订单失败
                status = "订单失败";
                textColor = Color.parseColor("#DB3427");
                if (canOperate) {
                    restartButton.setVisibility(View.VISIBLE);
                }
                statusBarImage.setImageResource(R.mipmap.logbar6);
                break;
            // An unknown code leaves the status image empty and every button hidden, as resetViews
            // left them.
            default:
                status = "未找到";
                break;
        }
        statusText.setText(status);
        statusText.setTextColor(textColor);
        orderIdText.setText(orderInfoBean.getOrderNo());
        orderTimeText.setText(orderInfoBean.getOrderCreateTime());
        serviceNameText.setText(orderInfoBean.getServiceName());
        realNameText.setText(orderInfoBean.getServiceName());
        serviceTimeText.setText(orderInfoBean.getServiceTime());
        remarkText.setText(orderInfoBean.getContactMark());
        // This must come after the status switch, because a quick order hides the restart and
        // again buttons that the switch may have just made visible.
        if (orderInfoBean.isQuick()) {
            restartButton.setVisibility(View.GONE);
            againButton.setVisibility(View.GONE);
        }
        // Only "101" and "102" reveal the coloured tag. Any other or null type leaves the tag
        // invisible from resetViews and shows "--".
        if (orderInfoBean.getOrderType() != null) {
            if ("101".equals(orderInfoBean.getOrderType())) {
                //政府补助
                serviceTypeTag.setText("政府补贴服务");
                orderTypeText.setText("政府补贴服务");
                serviceTypeTag.setTextColor(getResources().getColor(R.color.green));
                serviceTypeTag.setBackground(getResources().getDrawable(R.drawable.tag_green, null));
                serviceTypeTag.setVisibility(View.VISIBLE);
            } else if ("102".equals(orderInfoBean.getOrderType())) {
                //社会化
                serviceTypeTag.setText("社会化服务");
                orderTypeText.setText("社会化服务");
                serviceTypeTag.setTextColor(getResources().getColor(R.color.orange));
                serviceTypeTag.setBackground(getResources().getDrawable(R.drawable.tag_orange, null));
                serviceTypeTag.setVisibility(View.VISIBLE);
            } else {
                orderTypeText.setText("--");
            }
        } else {
            orderTypeText.setText("--");
        }
        // Types 1 and 2 fill the company row with the staff member's name and avatar. Type 3 fills
        // it with company data and also fills the separate person row. Any other type leaves both
        // rows hidden.
        switch (orderInfoBean.getStaffType()) {
            case "1":
                //志愿者
                staffTypeText.setText("志愿者");
                if (orderInfoBean.getZhylServiceStaff() != null) {
                    companyInfoLayout.setVisibility(View.VISIBLE);
                    companyNameText.setText(orderInfoBean.getZhylServiceStaff().getUserName());
                    ImageLoader.getInstance().displayImage(orderInfoBean.getZhylServiceStaff().getHeadImgPath(), companyImage, imageOptions);
                } else {
                    companyInfoLayout.setVisibility(View.GONE);
                }
                break;
            case "2":
                //邻里帮
                staffTypeText.setText("邻里帮");
                if (orderInfoBean.getZhylServiceStaff() != null) {
                    companyInfoLayout.setVisibility(View.VISIBLE);
                    companyNameText.setText(orderInfoBean.getZhylServiceStaff().getUserName());
                    ImageLoader.getInstance().displayImage(orderInfoBean.getZhylServiceStaff().getHeadImgPath(), companyImage, imageOptions);
                } else {
                    companyInfoLayout.setVisibility(View.GONE);
                }
                break;
            case "3":
                //专业服务人员
                staffTypeText.setText("专业服务人员");
                if (orderInfoBean.getZhylCompanyInfo() != null) {
                    companyInfoLayout.setVisibility(View.VISIBLE);
                    companyNameText.setText(orderInfoBean.getZhylCompanyInfo().getCompanyName());
                    ImageLoader.getInstance().displayImage(orderInfoBean.getZhylCompanyInfo().getBusinessImage(), companyImage, imageOptions);
                } else {
                    companyInfoLayout.setVisibility(View.GONE);
                }
                // Only type 3 shows the person row, with name, avatar, sex and phone.
                if (orderInfoBean.getZhylServiceStaff() != null) {
                    personInfoLayout.setVisibility(View.VISIBLE);
                    personNameText.setText(orderInfoBean.getZhylServiceStaff().getUserName());
                    ImageLoader.getInstance().displayImage(orderInfoBean.getZhylServiceStaff().getHeadImgPath(), headImage, imageOptions);
                    genderText.setText(orderInfoBean.getZhylServiceStaff().getSex());
                    staffPhoneText.setText(orderInfoBean.getZhylServiceStaff().getPhoneNumber());
                } else {
                    personInfoLayout.setVisibility(View.GONE);
                }
                break;
        }
        // The pricing string fills both the title and the total price. A null gives an empty title
        // and "--" as the total.
        if (orderInfoBean.getServiceType() != null) {
            serviceTitleText.setText(orderInfoBean.getServiceType().getPriceBilling() == null ? "" : orderInfoBean.getServiceType().getPriceBilling());
            totalPriceText.setText(orderInfoBean.getServiceType().getPriceBilling() == null ? "--" : orderInfoBean.getServiceType().getPriceBilling());
        } else {
            serviceTitleText.setText("");
            totalPriceText.setText("--");
        }
        // With no review object, the comment and the three rating bars keep whatever they showed
        // before; resetViews does not clear them.
        if (orderInfoBean.getZhylOrderReviewsVo() != null) {
            commentText.setText(orderInfoBean.getZhylOrderReviewsVo().getEvaComment() != null ? orderInfoBean.getZhylOrderReviewsVo().getEvaComment() : "");
            starBar3.setRating(parseRating(orderInfoBean.getZhylOrderReviewsVo().getEvaFwzlLevel()));
            starBar2.setRating(parseRating(orderInfoBean.getZhylOrderReviewsVo().getEvaFwtdLevel()));
            starBar1.setRating(parseRating(orderInfoBean.getZhylOrderReviewsVo().getEvaSmzsLevel()));
        }
        // The deducted amount is shown in hours and the paid amount in yuan, each through
        // formatMoney. For example, accountMoney "2" gives "2.00小时", and null gives "--".
        deductPriceText.setText(orderInfoBean.getAccountMoney() == null ? "--" : MessageFormat.format("{0}小时", formatMoney(orderInfoBean.getAccountMoney())));
        actualPriceText.setText(orderInfoBean.getCashMoney() == null ? "--" : MessageFormat.format("{0}元", formatMoney(orderInfoBean.getCashMoney())));
        startTimeText.setText(orderInfoBean.getActualServiceTime() == null ? "--" : orderInfoBean.getActualServiceTime());
        endTimeText.setText(orderInfoBean.getServiceEndTime() == null ? "--" : orderInfoBean.getServiceEndTime());
        // During service ("1007") the duration shows "--" even when a value is present.
        if (orderInfoBean.getServiceTimes() != null && !orderInfoBean.getOrderStatus().equals("1007")) {
            //1007：服务中 - 服务时长不显示
            durationText.setText(orderInfoBean.getServiceTimes());
        } else {
            durationText.setText("--");
        }
    }

    /**
     * A null count means the server gave no usable number, so the user gets only an
     * acknowledgement dialog and cannot cancel from it.
     */
    private void showCancelCountDialog(Integer count) {
        OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
        if (count == null) {
            builder.setTitle("取消订单");
            builder.setMessage("订单有误，未能获取您当天取消订单数量！");
            builder.setCancelButton("确定", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            builder.setTitle("取消订单");
            // For example, count 2 gives "今日取消订单次数为:2,…". Confirming leads to
            // onCancelOrderConfirmed and then cancelOrder.
            builder.setMessage("今日取消订单次数为:" + count + ",取消3次后将无法进行下单\n您是否确认取消本订单?");
            builder.setConfirmButton("确认", (dialog, which) -> onCancelOrderConfirmed(dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    private void cancelOrder() {
        // The loading dialog is closed through the static LoadingDialog.cancel() in onNext and
        // onError, not through this local reference.
        com.dyhdyh.widget.loading.dialog.LoadingDialog progressDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        progressDialog.setMessage("正在取消订单..");
        progressDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService
                .cancelOrder(token, orderNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // Closed before parsing, so the dialog does not stay open if parsing
                        // throws.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = value.string();
                            ResponseBean response = new Gson().fromJson(json, ResponseBean.class);
                            // On success the screen closes at once with RESULT_OK, because
                            // orderChanged is set before finishWithResult.
                            if (response.isStatus()) {
                                orderChanged = true;
                                finishWithResult();
                            } else {
                                showToast("取消订单失败," + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("取消订单失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or stream errors also close the dialog and show the message. The
                        // screen stays open.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("取消订单失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unlike the load and cancel calls, this request shows no loading dialog.
     */
    private void fetchCancelCount() {
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService
                .findTodayCancelCount(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String json = value.string();
                            ResponseBean response = new Gson().fromJson(json, ResponseBean.class);
                            // The first parse only reads status and code. The second parse, with a
                            // TypeToken, is needed so that data comes back as an Integer; a parse
                            // into the untyped class would not give one.
                            if (response.isStatus()) {
                                Type type = new TypeToken<ResponseBean<Integer>>() {
                                }.getType();
                                response = new Gson().fromJson(json, type);
                                Integer cancelOrderNum = (Integer) response.getData();
                                showCancelCountDialog(cancelOrderNum);
                            } else {
                                // Code "10009" means an expired login. LoginActivity is started
                                // with request 250, and if it returns RESULT_OK, onActivityResult
                                // reloads the order.
                                if ("10009".equals(response.getCode())) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取取消订单数失败," + response.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取取消订单数失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取取消订单数失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * A missing or non-numeric rating gives 0 stars and is logged. For example, "4.5" gives 4.5.
     */
    private float parseRating(String rating) {
        float r = 0.f;
        try {
            r = Float.parseFloat(rating);
        } catch (NumberFormatException | NullPointerException e) {
            Logger2.log(e.getMessage());
        }
        return r;
    }

    /**
     * Called from initData() and again whenever a child screen returns RESULT_OK. Each call
     * replaces orderInfo and redraws the whole screen.
     */
    private void loadOrderDetail() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog progressDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        progressDialog.setMessage("信息获取中..");
        progressDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService
                .findOrderByNo(token, orderNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // Closed before parsing, for the same reason as in cancelOrder.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = value.string();
                            ResponseBean response = new Gson().fromJson(json, ResponseBean.class);
                            if (response.isStatus()) {
                                Type type = new TypeToken<ResponseBean<OrderDetailBean>>() {
                                }.getType();
                                response = new Gson().fromJson(json, type);
                                // The typed second parse is needed for the same reason as in
                                // fetchCancelCount: data must come back as an OrderDetailBean.
                                OrderDetailBean bean = (OrderDetailBean) response.getData();
                                orderInfo = bean.getOrder();
                                // For example, the first load records "1001". A reload after
                                // returning from tracking that finds "1003" sets orderChanged, and
                                // a reload that finds "1001" again leaves it unchanged.
                                if (firstLoad) {
                                    firstLoad = false;
                                    initialStatus = orderInfo.getOrderStatus();
                                } else {
                                    if (!orderInfo.getOrderStatus().equals(initialStatus)) {
                                        orderChanged = true;
                                    }
                                }
                                showOrderInfo(orderInfo);
                            } else {
                                // The same expired-login handling as in fetchCancelCount.
                                if ("10009".equals(response.getCode())) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取订单详情失败," + response.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取订单详情失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取订单详情失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Re-entered from onRequestPermissionsResult after each grant, so the checks advance one
     * permission at a time. Storage comes first, then location, and only when both are granted
     * does openSearchStore run.
     */
    private void checkLocationPermission() {
        // Request code 100 is answered in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //申请写权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);//自定义的code
        } else {
            // Request code 101 is for the permission dialog. It is separate from the request code
            // 101 that openSearchStore uses for the activity result.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                //申请定位权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        101);//自定义的code
            } else {
                // Both permissions are granted, so the flow moves on to the GPS check.
                openSearchStore();
            }
        }
    }

    private void openSearchStore() {
        // Needs the GPS provider to be enabled, not just the location permission. Otherwise only a
        // toast is shown.
        if (isGpsEnabled()) {
            if (ClickUtils.isFastClick()) {
                //双击造成多次触发
                return;
            }
            Intent intent = new Intent(context, SearchStoreActivity.class);
            intent.putExtra("orderNo", orderNo);
            // A RESULT_OK from the tracking screen triggers a reload through onActivityResult.
            startActivityForResult(intent, 101);
        } else {
            showToast("请打开GPS定位");
        }
    }

    /**
     * Returns false if the location service is unavailable, rather than failing.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Confirm handler of the first cancel dialog. The count fetch it starts opens the second
     * dialog when it completes.
     */
    private void onCancelCountConfirmed(DialogInterface dialog, int which) {
        fetchCancelCount();
        dialog.dismiss();
    }

    /**
     * Reads the staff phone again at tap time. onDialClick shows this dialog only after checking
     * that the staff object is non-null.
     */
    private void onCallStaffConfirmed(DialogInterface dialog, int which) {
        PhoneCallUtil.call(orderInfo.getZhylServiceStaff().getPhoneNumber(), context);
        dialog.dismiss();
    }

    /**
     * The number is captured when the dialog is built, so it is the exact number that was shown in
     * the message.
     */
    private void onCallPhoneConfirmed(String phoneNum, DialogInterface dialog, int which) {
        PhoneCallUtil.call(phoneNum, context);
        dialog.dismiss();
    }

    /**
     * Reads the launch extras. canOperate must be set before resetViews or showOrderInfo run, or
     * the default of true applies.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        orderNo = getIntent().getStringExtra("orderNo");
        canOperate = getIntent().getBooleanExtra("canOperate", true);
    }

    /**
     * The setup order matters: views are reset, image options are built, the dial icon is sized,
     * and only then does the fetch start. showOrderInfo uses imageOptions.
     */
    @Override
    protected void initData() {
        // Hides everything until the first response arrives, so the layout's default visibility
        // never shows.
        resetViews();
        //头像与公司图片的显示选项
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.head_image);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        // Images are cached in memory and on disk and decoded as RGB_565. A placeholder is shown
        // while loading and a fallback on failure, each drawn rounded and faded in.
        imageOptions = builder.build();
        // setCompoundDrawables draws a drawable only with explicit bounds, hence the 35×35-pixel
        // setBounds.
        Drawable dialDraw = getResources().getDrawable(R.mipmap.phone);
        dialDraw.setBounds(0, 0, 35, 35);
        dialButton.setCompoundDrawables(dialDraw, null, null, null);
        loadOrderDetail();
    }

    @Override
    protected void initViews() {
        addressText = findViewById(R.id.text_address);
        usernameText = findViewById(R.id.username);
        cellphoneText = findViewById(R.id.cellphone);
        streetText = findViewById(R.id.street);
        communityText = findViewById(R.id.community);
        restartButton = findViewById(R.id.restart);
        traceButton = findViewById(R.id.trace);
        dialButton = findViewById(R.id.dial);
        detailButton = findViewById(R.id.detail);
        againButton = findViewById(R.id.again);
        cancelButton = findViewById(R.id.cancel);
        estimateButton = findViewById(R.id.estimate);
        statusBarImage = findViewById(R.id.bar);
        operationBarLayout = findViewById(R.id.operation_bar);
        companyInfoLayout = findViewById(R.id.info_company);
        personInfoLayout = findViewById(R.id.info_person);
        serviceTypeTag = findViewById(R.id.service_type);
        companyImage = findViewById(R.id.company_image);
        headImage = findViewById(R.id.head_image);
        serviceInfoLayout = findViewById(R.id.service_info);
        estimateInfoLayout = findViewById(R.id.estimate_info);
        RelativeLayout orderPriceLayout = findViewById(R.id.order_price);
        totalPriceText = findViewById(R.id.tv_total_price);
        deductPriceText = findViewById(R.id.tv_deduct_price);
        actualPriceText = findViewById(R.id.tv_true_price);
        companyNameText = findViewById(R.id.company_name);
        serviceTitleText = findViewById(R.id.service_title);
        serviceNameText = findViewById(R.id.service_name);
        personNameText = findViewById(R.id.person_name);
        staffPhoneText = findViewById(R.id.staff_phone);
        genderText = findViewById(R.id.gender);
        orderIdText = findViewById(R.id.tv_id);
        orderTimeText = findViewById(R.id.tv_order_time);
        serviceTimeText = findViewById(R.id.tv_service_time);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        durationText = findViewById(R.id.tv_during_time);
        statusText = findViewById(R.id.status);
        phoneImage = findViewById(R.id.phone);
        realNameText = findViewById(R.id.realName);
        remarkText = findViewById(R.id.tv_remark);
        orderTypeText = findViewById(R.id.tv_order_type);
        staffTypeText = findViewById(R.id.tv_staff_type);
        commentText = findViewById(R.id.comment);
        starBar3 = findViewById(R.id.star_bar3);
        starBar2 = findViewById(R.id.star_bar2);
        starBar1 = findViewById(R.id.star_bar1);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void bindListeners() {
        restartButton.setOnClickListener(this::onRestartClick);
        traceButton.setOnClickListener(this::onTraceClick);
        phoneImage.setOnClickListener(this::onDialClick);
        // The dial button uses the staff-type-aware handler, while phoneImage always uses the
        // staff phone.
        dialButton.setOnClickListener(this::onStaffDialClick);
        detailButton.setOnClickListener(this::onDetailClick);
        againButton.setOnClickListener(this::onAgainClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Goes through finishWithResult, so the caller still learns whether the order changed.
     */
    public void back(View v) {
        finishWithResult();
    }

    /**
     * Used by back, the back key and a successful cancel, so every normal exit reports the
     * orderChanged flag.
     */
    public void finishWithResult() {
        if (orderChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Parses with Double.valueOf, so a non-numeric string throws NumberFormatException. Always two
     * decimals, for example "12.5" gives "12.50" and "0" gives "0.00".
     */
    public String formatMoney(String m) {
        Double money = Double.valueOf(m);
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(money);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning RESULT_OK causes a refresh, which may then set orderChanged through
        // the status comparison.
        if (resultCode == RESULT_OK) {
            loadOrderDetail();
        }
        // Passes a reorder signal from a child screen up to this screen's caller. No intent extras
        // are attached here.
        if (resultCode == 1) {
            this.setResult(1);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
            } else {
                checkLocationPermission();
            }
        } else if (requestCode == 101) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予定位权限，无法使用该功能，请开启权限");
            } else {
                checkLocationPermission();
            }
        }
    }

    /**
     * Brings every status-dependent view back to its hidden state before showOrderInfo reveals the
     * subset it wants.
     */
    public void resetViews() {
        // In read-only mode the whole bar is hidden, so the individual buttons inside it need no
        // reset.
        if (canOperate) {
            operationBarLayout.setVisibility(View.VISIBLE);
            restartButton.setVisibility(View.GONE);
            traceButton.setVisibility(View.GONE);
            dialButton.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);
            againButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            estimateButton.setVisibility(View.GONE);
        } else {
            operationBarLayout.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE, so the tag keeps its space in the layout when it is not
        // shown.
        serviceTypeTag.setVisibility(View.INVISIBLE);
        serviceInfoLayout.setVisibility(View.GONE);
        companyInfoLayout.setVisibility(View.GONE);
        personInfoLayout.setVisibility(View.GONE);
        estimateInfoLayout.setVisibility(View.GONE);
        // Cleared, so an unknown status shows no progress image.
        statusBarImage.setImageDrawable(null);
    }
}
