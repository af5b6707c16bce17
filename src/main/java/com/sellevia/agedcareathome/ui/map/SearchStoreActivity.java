/*
 * Shows a tracking screen for the order named by the "orderNo" intent extra. The screen is a Baidu
 * map placed on the order's address, plus cards for the service, the staff member or the company.
 * initData() requests the order detail, which fills the cards, places the map and starts a
 * 10-second RxJava poll of the order status. When a polled status differs from the stored one, the
 * poll is disposed and the detail is fetched again, which starts a new poll. Some statuses close
 * the screen through finishWithResult(), which reports RESULT_OK only after a status change or a
 * successful cancel. While the status is 1001 or 1002, a java.util.Timer counts elapsed time
 * upward from the server's consTime and shows it once a second.
 */
package com.sellevia.agedcareathome.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.OrderDetailBean;
import com.sellevia.agedcareathome.bean.OrderInfoBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.person.MyQrCodeActivity;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PhoneCallUtil;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The screen's behaviour is driven by orderStatus. The detail endpoint sets it; the poll and
 * showCardsForStatus read it to choose cards, the timer and whether to finish.
 */
public class SearchStoreActivity extends BaseActivity {
    /**
     * Set to this activity in the constructor. It serves as the Context for dialogs, intents and
     * phone calls.
     */
    private Context context;
    /**
     * Stays true until the first detail response is handled. That first response only records
     * orderStatus; each later response compares its status against the stored one to decide
     * orderChanged.
     */
    private boolean firstLoad = true;
    // UI引用
    private ImageView qrCodeImage;
    /**
     * Both cancel buttons open the same confirm dialog, and both confirmations lead to
     * loadCancelCount(). They differ only in which helper method they call.
     */
    private TextView cancelButton1;
    private TextView cancelButton2;
    private CardView duringCard;
    private CardView waitingCard;
    private CardView storeInfoCard;
    private CardView orderInfoCard;
    private TextView timeText;
    private TextView realNameText;
    private TextView priceText;
    private TextView descText;
    private TextView durationText;
    private ImageView locationButton;
    private RelativeLayout personInfoLayout;
    private LinearLayout storeInfoLayout;
    /**
     * phoneButton dials staffPhone, while onePhoneButton dials leaderPhone, each after a confirm
     * dialog.
     */
    private ImageView phoneButton;
    private ImageView onePhoneButton;
    private TextView companyNameText;
    private TextView personNameText;
    private TextView staffPhoneText;
    private TextView genderText;
    private ImageView businessImage;
    private ImageView personImage;
    private TextView starScoreText;
    private RelativeLayout companyScoreLayout;
    private TextView serviceNumText;
    private String userCode;
    /**
     * Phone number of the assigned service staff. A detail response only overwrites it when it
     * carries staff, so an earlier value survives a later response that has none.
     */
    private String staffPhone;
    /**
     * For staff types 1 and 2 this holds the staff member's own phone; for type 3 it holds the
     * company's leader phone. It stays null until a detail response supplies one.
     */
    private String leaderPhone;
    // 数据状态
    private String orderNo;
    /**
     * Status from the most recent detail response. Each poll tick compares the polled status with
     * this value, and showCardsForStatus chooses which cards to show from it.
     */
    private String orderStatus;
    /**
     * Parsed from the order's address strings in each detail response. Both stay at the default
     * 0.0 until the first response arrives.
     */
    private double longitude, latitude;
    /**
     * Toggled by tapping the map's location marker: true after showCardsForStatus runs, false
     * after hideAllCards runs.
     */
    private boolean panelVisible;
    /**
     * Set by showCardsForStatus, and true only for statuses 1001 and 1002. showOrderInfo reads it
     * to decide whether to start the elapsed-time timer.
     */
    private boolean timerEnabled;
    /**
     * Chooses the result code in finishWithResult. It becomes true when a reloaded detail shows a
     * new status, or when the cancel request succeeds.
     */
    private boolean orderChanged;
    /**
     * Makes sure countdownTask is scheduled at most once. java.util.Timer throws
     * IllegalStateException if a TimerTask that was already scheduled is scheduled again.
     */
    private boolean timerStarted;
    // 定时器与轮询任务
    private TimerTask countdownTask;
    private CountdownHandler countdownHandler;
    /**
     * Handle of the current status poll. Every startPolling call replaces it, and it is disposed
     * when the order leaves the tracked statuses or when a status request fails.
     */
    private io.reactivex.disposables.Disposable pollDisposable;
    /**
     * Collects the subscriptions of the detail and status requests, so disposing it in onDestroy
     * stops their callbacks. The cancel-count and cancel requests do not register here.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private DisplayImageOptions imageOptions;

    private BaiduMap baiduMap;
    private MapView mapView;
    /**
     * Elapsed time shown in durationText. It is seeded from consTime when the timer starts and
     * then advanced one second per tick by CountdownHandler.
     */
    private int hours;
    private int minutes;
    private int seconds;

    public SearchStoreActivity() {
        context = this;
    }


    /**
     * Fetches how many orders the user has cancelled today and passes that count to
     * showCancelCountDialog. This is the first step of every cancel flow; the order itself is
     * cancelled only after the dialog that follows is confirmed.
     */
    private void loadCancelCount() {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // The request runs on the io scheduler, and the callbacks are delivered on the main thread
        // so they can show toasts, dialogs and activities.
        MyApplication.apiService.findTodayCancelCount(token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                try {
                    // string() reads the entire body once and may throw IOException, which is
                    // caught below together with JSON errors.
                    String result = body.string();
                    // The body is parsed twice. The raw parse reads status and code; the TypeToken
                    // parse keeps the generic parameter, which erasure would otherwise lose, so
                    // getData() returns an Integer.
                    ResponseBean responseBean = new Gson().fromJson(result, ResponseBean.class);
                    if (responseBean.isStatus()) {
                        ResponseBean<Integer> bean = new Gson().fromJson(result, new TypeToken<ResponseBean<Integer>>() {
                        }.getType());
                        Integer cancelOrderNum = bean.getData();
                        // For example, data 2 produces a dialog reporting two cancellations today
                        // with a confirm button. A null data value produces an informational
                        // dialog with no cancel option.
                        showCancelCountDialog(cancelOrderNum);
                    } else if ("10009".equals(responseBean.getCode())) {
                        // Response code 10009 opens LoginActivity with request code 250 and shows
                        // a toast. onActivityResult here only calls through to the superclass.
                        Intent intent = new Intent(SearchStoreActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 250);
                        showToast("登录过期，请重新登录");
                    } else {
                        showToast("获取取消订单数失败," + responseBean.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showToast("获取取消订单数失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                Logger2.error("==onError==" + e.getMessage());
                showToast("获取取消订单数失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }


    /**
     * Fetches the full order by orderNo under a loading dialog. It records the phones, coordinates
     * and status, then either fills the screen and starts polling or closes the screen. It runs
     * from initData() and again from loadOrderStatus whenever the polled status differs.
     */
    private void loadOrderDetail() {
        // The dialog is dismissed through the static LoadingDialog.cancel() in both onNext and
        // onError.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        Logger2.info("调用detail接口");
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findOrderByNo(token, this.orderNo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                try {
                    String result = body.string();
                    ResponseBean responseBean = new Gson().fromJson(result, ResponseBean.class);
                    if (responseBean.isStatus()) {
                        ResponseBean<OrderDetailBean> bean = new Gson().fromJson(result, new TypeToken<ResponseBean<OrderDetailBean>>() {
                        }.getType());
                        OrderDetailBean detail = bean.getData();
                        // consTime is only used when showOrderInfo starts the timer. It is
                        // expected as three colon-separated integers such as "00:12:05".
                        String consTime = detail.getConsTime();
                        OrderInfoBean orderInfo = detail.getOrder();
                        // Staff types 1 and 2 take the leader phone from the service staff, and
                        // type 3 takes it from the company info. Other types, or a missing nested
                        // object, leave the previous value in place.
                        if (orderInfo.getStaffType() != null) {
                            switch (orderInfo.getStaffType()) {
                                case "1":
                                case "2":
                                    if (orderInfo.getZhylServiceStaff() != null) {
                                        leaderPhone = orderInfo.getZhylServiceStaff().getPhoneNumber();
                                    }
                                    break;
                                case "3":
                                    if (orderInfo.getZhylCompanyInfo() != null) {
                                        leaderPhone = orderInfo.getZhylCompanyInfo().getLeaderPhone();
                                    }

                                    break;
                            }
                        }

                        if (orderInfo.getZhylServiceStaff() != null) {
                            staffPhone = orderInfo.getZhylServiceStaff().getPhoneNumber();
                        }
                        // 坐标
                        latitude = Double.parseDouble(orderInfo.getAddressLatitude());
                        // The coordinates must be stored before showOrderInfo runs, because it
                        // calls locateMap with these fields rather than with the bean.
                        longitude = Double.parseDouble(orderInfo.getAddressLongitude());
                        // On reloads, a status that differs from the stored one marks
                        // orderChanged. For example, stored 1001 and new 1003 sets it to true;
                        // identical statuses leave it as it was.
                        if (firstLoad) {
                            firstLoad = false;
                        } else {
                            // 记录状态变化
                            String nowStatus = orderInfo.getOrderStatus();
                            // nowStatus must be non-null here, since equals is called on it.
                            if (nowStatus.equals(orderStatus)) {
                            } else {
                                orderChanged = true;
                            }
                        }
                        // 检查订单状态，若无法追踪则返回
                        orderStatus = orderInfo.getOrderStatus();
                        // A null status skips the switch entirely, so no cards, polling or finish
                        // follow.
                        if (orderStatus != null) {
                            switch (orderStatus) {
                                case "1002":
                                case "1001":
                                case "1003":
                                case "1004":
                                case "1006":
                                case "1005":
                                    // Statuses 1001–1006 are tracked. Each handled response starts
                                    // a new poll stored in pollDisposable; loadOrderStatus
                                    // disposes the running poll before it triggers this reload.
                                    userCode = orderInfo.getUserCode();
                                    showOrderInfo(orderInfo, consTime);
                                    //轮询订单状态
                                    startPolling(10, 10);
                                    break;
                                // Any other status shows a notice, stops the poll if one is
                                // running, and closes the screen.
                                default:
                                    showNotice("订单无法追踪");
                                    if (pollDisposable != null && !pollDisposable.isDisposed()) {
                                        pollDisposable.dispose();
                                    }
                                    finishWithResult();
                                    break;
                            }
                        }

                    } else if ("10009".equals(responseBean.getCode())) {
                        Intent intent = new Intent(SearchStoreActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 250);
                        showToast("登录过期，请重新登录");
                    } else {
                        showToast("获取订单详情失败," + responseBean.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showToast("获取订单详情失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                Logger2.error("==onError==" + e.getMessage());
                showToast("获取订单详情失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                // Adding d lets onDestroy cut off a response that arrives after the activity is
                // gone.
                disposables.add(d);
            }
        });
    }

    /**
     * Runs on each poll tick and fetches only the status string. A change within 1001–1006
     * triggers a full detail reload. Codes 1007–1010 and 2020–2024 close the screen, and unlisted
     * codes are ignored while polling continues.
     */
    private void loadOrderStatus() {

        Logger2.info("调用status接口");
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findOrderStatus(token, orderNo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                try {
                    String result = body.string();

                    ResponseBean bean = new Gson().fromJson(result, ResponseBean.class);
                    if (bean.isStatus()) {
                        ResponseBean<String> bean2 = new Gson().fromJson(result, new TypeToken<ResponseBean<String>>() {
                        }.getType());
                        String status = bean2.getData();
                        if (status != null) {
                            switch (status) {
                                case "1001":
                                case "1002":
                                case "1003":
                                case "1004":
                                case "1005":
                                case "1006":
                                    // For example, with stored status 1002 and polled 1004, the
                                    // poll is disposed and loadOrderDetail runs. Because firstLoad
                                    // is already false, that reload sets orderChanged, redraws the
                                    // cards and starts a new poll. If the polled value matches,
                                    // this tick does nothing.
                                    if (!status.equals(orderStatus)) {
                                        if (!pollDisposable.isDisposed()) {
                                            pollDisposable.dispose();
                                        }
                                        loadOrderDetail();
                                    }
                                    break;
                                // These statuses show a notice and finish. The result code still
                                // depends on orderChanged, so it is RESULT_OK only if an earlier
                                // reload saw a change.
                                case "1007":
                                case "1008":
                                case "1009":
                                case "1010":
                                    Logger2.info("订单服务已开始");
                                    showNotice("订单服务已开始");
                                    finishWithResult();
                                    break;
                                // Same outcome as the previous group, but with a different notice
                                // text.
                                case "2020":
                                case "2021":
                                case "2022":
                                case "2023":
                                case "2024":
                                    Logger2.info("订单无法追踪");
                                    showNotice("订单无法追踪");
                                    finishWithResult();
                                    break;
                                // Unlisted status strings leave the poll running, so the next tick
                                // asks again.
                                default:
                                    break;
                            }
                        }
                    } else {
                        // A failed response stops the poll whatever its code. The code then
                        // decides between the login redirect and a toast.
                        if (pollDisposable != null) {
                            pollDisposable.dispose();
                        }

                        if ("10009".equals(bean.getCode())) {
                            Intent intent = new Intent(SearchStoreActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 250);
                            showToast("登录过期，请重新登录");
                        } else {
                            showToast("获取订单状态失败," + bean.getMsg());
                        }
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    // Read and parse errors only show a notice. The poll is not disposed, so later
                    // ticks keep retrying.
                    showNotice("获取订单状态失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                Logger2.error("==onError==" + e.getMessage());
                // Network errors also leave the poll running, since each interval tick issues a
                // separate request.
                showNotice("获取订单状态失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                disposables.add(d);
            }
        });
    }


    // ================= 通用方法 =================

    public void finishWithResult() {
        // Callers include the back key, back(View), a successful cancel and the terminal statuses.
        // Both close the screen; only the result code differs.
        if (orderChanged) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // ================= UI对话框 =================

    private void retryCancelCount(DialogInterface dialogInterface, int i) {
        // Confirm handler of cancelButton2's dialog. It behaves the same as
        // retryCancelCountFromCancel.
        loadCancelCount();
        dialogInterface.dismiss();
    }

    private void callStaffPhone(DialogInterface dialogInterface, int i) {
        // staffPhone has already been checked non-empty by onCallStaffClick before this dialog
        // could appear.
        PhoneCallUtil.call(staffPhone, context);
        dialogInterface.dismiss();
    }

    private void callLeaderPhone(DialogInterface dialogInterface, int i) {
        PhoneCallUtil.call(leaderPhone, context);
        dialogInterface.dismiss();
    }

    /**
     * Confirm handler of cancelButton1's dialog. It starts the cancel-count request and then
     * closes the question dialog.
     */
    private void retryCancelCountFromCancel(DialogInterface dialogInterface, int i) {
        loadCancelCount();
        dialogInterface.dismiss();
    }

    private void onLocateClick(View v) {
        // Recenters the map on the stored order address. Before the first detail response arrives,
        // that address is still 0.0, 0.0.
        locateMap(latitude, longitude);
    }

    private void onQrCodeClick(View v) {
        // The click is ignored when ClickUtils.isFastClick() returns true, which keeps rapid taps
        // from opening several screens.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(context, MyQrCodeActivity.class);
            startActivity(intent);
        }
    }

    private void onCancelOrderClick1(View v) {
        if (!ClickUtils.isFastClick()) {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            builder.setTitle("取消订单");
            builder.setMessage("是否取消订单?");
            // Confirming here does not cancel anything yet. It only fetches today's cancel count,
            // and the real cancel waits for the second dialog.
            builder.setConfirmButton("是", (dialog, which) -> retryCancelCountFromCancel(dialog, which));
            builder.setCancelButton("否", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    private void onCancelOrderClick2(View v) {
        if (!ClickUtils.isFastClick()) {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            builder.setTitle("取消订单");
            builder.setMessage("是否取消订单?");
            builder.setConfirmButton("是", (dialog, which) -> retryCancelCount(dialog, which));
            builder.setCancelButton("否", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * Registered as the Baidu my-location click listener. The marker is drawn at the order
     * address, so tapping it hides or restores the cards.
     */
    private boolean onMyLocationClick() {
        if (panelVisible) {
            hideAllCards();
        } else {
            // Restoring the cards also recomputes timerEnabled from orderStatus. A timer that is
            // already running is unaffected.
            showCardsForStatus();
        }
        return false;
    }

    private void onCallStaffClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // staffPhone stays null until a detail response with staff arrives, so the toast shows
            // in that case too.
            if (!StringUtils.isEmpty(staffPhone)) {
                OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
                builder.setTitle("拨打电话");
                builder.setMessage(staffPhone);
                builder.setConfirmButton("拨打", (dialog, which) -> callStaffPhone(dialog, which));
                builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                showToast("抱歉，未找到联系电话");
            }
        }
    }

    private void onCallLeaderClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // Same guard as for the staff phone. leaderPhone depends on staff type and may come
            // from the company info.
            if (!StringUtils.isEmpty(leaderPhone)) {
                OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
                builder.setTitle("拨打电话");
                builder.setMessage(leaderPhone);
                builder.setConfirmButton("拨打", (dialog, which) -> callLeaderPhone(dialog, which));
                builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                builder.create().show();
            } else {
                showToast("抱歉，未找到联系电话");
            }
        }
    }

    /**
     * Reached only from showCancelCountDialog when the count was non-null.
     */
    private void onConfirmCancel(DialogInterface dialog, int id) {
        cancelOrder();
        dialog.dismiss();
    }

    // ================= 轮询与定时 =================


    private void onPollTick(Long aLong) {
        // aLong is the interval's tick index. It starts at 0 for the first tick, which arrives 10
        // seconds after the poll starts.
        Logger2.info("----------RxJava 定时轮询任务----------");
        Logger2.info("轮询" + aLong);
        loadOrderStatus();
    }

    // ================= 数据展示 =================

    private void showOrderInfo(OrderInfoBean orderInfo, String consTime) {
        // 服务信息
        realNameText.setText(orderInfo.getServiceName());
        // Both realNameText and descText show the service name.
        timeText.setText(orderInfo.getServiceTime());
        descText.setText(orderInfo.getServiceName());
        // Type 101 formats the price with "{0} h", so a price of 2 shows "2 h", while 102 formats
        // it as "￥{0}". A null price shows "--", and any other type leaves priceText as it was.
        if (orderInfo.getOrderType() != null) {
            if ("101".equals(orderInfo.getOrderType())) {
                priceText.setText(orderInfo.getServicePrice() != null ? MessageFormat.format("{0} h", orderInfo.getServicePrice()) : "--");
            } else if ("102".equals(orderInfo.getOrderType())) {
                priceText.setText(orderInfo.getServicePrice() != null ? MessageFormat.format("￥{0}", orderInfo.getServicePrice()) : "--");
            }

        }

        // Types 1 and 2 reuse the store layout for the individual staff member and hide the person
        // and score rows. Type 3 shows company and staff separately, and other types change no
        // visibility.
        if (orderInfo.getStaffType() != null) {
            switch (orderInfo.getStaffType()) {
                case "1":
                case "2":
                    if (orderInfo.getZhylServiceStaff() != null) {
                        storeInfoLayout.setVisibility(View.VISIBLE);
                        companyNameText.setText(orderInfo.getZhylServiceStaff().getUserName());
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(orderInfo.getZhylServiceStaff().getHeadImgPath(), businessImage, imageOptions);
                    } else {
                        storeInfoLayout.setVisibility(View.GONE);


                    }
                    personInfoLayout.setVisibility(View.GONE);
                    companyScoreLayout.setVisibility(View.GONE);
                    break;
                // For company orders the score row and the staff row are set independently, so
                // either one can be hidden while the other shows.
                case "3":
                    if (orderInfo.getZhylCompanyInfo() != null) {
                        storeInfoLayout.setVisibility(View.VISIBLE);
                        companyScoreLayout.setVisibility(View.VISIBLE);
                        companyNameText.setText(orderInfo.getZhylCompanyInfo().getCompanyName());
                        starScoreText.setText(orderInfo.getZhylCompanyInfo().getTotalScore());
                        serviceNumText.setText(orderInfo.getZhylCompanyInfo().getEndOrder());
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(orderInfo.getZhylCompanyInfo().getBusinessImage(), businessImage, imageOptions);
                    } else {
                        storeInfoLayout.setVisibility(View.GONE);
                    }
                    if (orderInfo.getZhylServiceStaff() != null) {
                        personInfoLayout.setVisibility(View.VISIBLE);
                        personNameText.setText(orderInfo.getZhylServiceStaff().getUserName());
                        genderText.setText(orderInfo.getZhylServiceStaff().getSex());
                        staffPhoneText.setText(orderInfo.getZhylServiceStaff().getPhoneNumber());
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(orderInfo.getZhylServiceStaff().getHeadImgPath(), personImage, imageOptions);
                    } else {
                        personInfoLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
        // 展示卡片并地图定位
        showCardsForStatus();
        // showCardsForStatus, just above, must run before the timer check, because it is what sets
        // timerEnabled from the current orderStatus.
        locateMap(latitude, longitude);
        // 根据状态启动服务时长计时
        if (timerEnabled && !timerStarted) {
            // consTime must have at least three colon-separated integer parts. For example,
            // "01:05:30" gives hours 1, minutes 5 and seconds 30.
            String[] timeArray = consTime.split(":");
            this.hours = Integer.parseInt(timeArray[0]);
            this.minutes = Integer.parseInt(timeArray[1]);
            this.seconds = Integer.parseInt(timeArray[2]);
            // The daemon Timer has a 0 delay and a 1000 ms period, so the first tick arrives at
            // once. The Timer object is not kept; ticks stop through countdownTask.cancel().
            Timer timer = new Timer(true);
            timer.schedule(countdownTask, 0, 1000);
            // Setting the flag stops later detail reloads from scheduling the same task again.
            timerStarted = true;
        }
    }

    /**
     * Hides all four cards and clears panelVisible. initData() calls it before anything is loaded,
     * so no card shows until the detail arrives.
     */
    private void hideAllCards() {
        panelVisible = false;
        duringCard.setVisibility(View.GONE);
        storeInfoCard.setVisibility(View.GONE);
        waitingCard.setVisibility(View.GONE);
        orderInfoCard.setVisibility(View.GONE);
    }

    /**
     * Chooses which cards show from orderStatus and sets timerEnabled along the way. A null status
     * leaves the cards and timerEnabled untouched but still marks panelVisible true.
     */
    private void showCardsForStatus() {
        panelVisible = true;
        if (orderStatus != null) {
            switch (orderStatus) {
                // These statuses show the order, elapsed-time and waiting cards, and enable the
                // timer.
                case "1001":
                case "1002":
                    timerEnabled = true;
                    orderInfoCard.setVisibility(View.VISIBLE);
                    duringCard.setVisibility(View.VISIBLE);
                    storeInfoCard.setVisibility(View.GONE);
                    waitingCard.setVisibility(View.VISIBLE);
                    break;
                // These statuses show the order and store cards instead, and disable the timer for
                // later checks.
                case "1003":
                case "1004":
                case "1005":
                case "1006":
                    timerEnabled = false;
                    orderInfoCard.setVisibility(View.VISIBLE);
                    duringCard.setVisibility(View.GONE);
                    storeInfoCard.setVisibility(View.VISIBLE);
                    waitingCard.setVisibility(View.GONE);
                    break;
                // Other statuses hide every card. The poll normally finishes the screen for them
                // anyway.
                default:
                    timerEnabled = false;
                    orderInfoCard.setVisibility(View.GONE);
                    duringCard.setVisibility(View.GONE);
                    storeInfoCard.setVisibility(View.GONE);
                    waitingCard.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Builds the second step of the cancel flow. A null count gives a dialog with only an OK
     * button; otherwise the count is shown and confirming calls cancelOrder. The limit mentioned
     * in the message is not enforced here.
     */
    private void showCancelCountDialog(Integer cancelOrderNum) {
        if (cancelOrderNum == null) {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            builder.setTitle("取消订单");
            builder.setMessage("订单有误，未能获取您当天取消订单数量！");
            builder.setCancelButton("确定", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {

            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
            builder.setTitle("取消订单");
            builder.setMessage("今日取消订单次数为:" + cancelOrderNum + ",取消3次后将无法进行下单\n您是否确认取消本订单?");
            builder.setConfirmButton("确认", (dialog, which) -> onConfirmCancel(dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }

    }

    /**
     * Observable.interval emits first after delay seconds and then every period seconds, delivered
     * on the main thread. Called with 10 and 10, ticks arrive at 10 s, 20 s, 30 s and so on, each
     * one calling loadOrderStatus.
     */
    private void startPolling(int delay, int period) {
        pollDisposable = Observable
                .interval(delay, period, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aLong -> onPollTick(aLong));
    }

    // ================= 订单操作 =================

    private void cancelOrder() {
        // Sends the cancel request under a loading dialog. On success it reports RESULT_OK; on
        // failure it stays on the screen with a toast.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在取消订单..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.cancelOrder(token, orderNo).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                try {
                    String result = body.string();
                    ResponseBean responseBean = new Gson().fromJson(result, ResponseBean.class);
                    if (responseBean.isStatus()) {
                        // Setting orderChanged first makes finishWithResult return RESULT_OK.
                        orderChanged = true;
                        finishWithResult();
                    } else {
                        showToast("取消订单失败," + responseBean.getMsg());
                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    showToast("取消订单失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                Logger2.error("==onError==" + e.getMessage());
                showToast("取消订单失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    // ================= 地图 =================

    private void locateMap(double latitude, double longitude) {
        // Uses the map's my-location layer to mark the order address rather than the device
        // position. The data is the coordinates passed in, and the marker is the custom drawable.
        baiduMap.setMyLocationEnabled(true);
        MyLocationData locationData = new MyLocationData.Builder().latitude(latitude).longitude(longitude).build();
        baiduMap.setMyLocationData(locationData);
        BitmapDescriptor customMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker);
        // FOLLOWING mode keeps the map centred on the location data. The true argument enables
        // direction display for the marker.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, customMarker);
        baiduMap.setMyLocationConfigeration(config);

    }

    // ================= 初始化流程 =================

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The MapView receives the saved state in its onCreate, matching the onSaveInstanceState
        // forwarding below.
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(context, savedInstanceState);
        if (getIntent() != null) {
            // orderNo stays null when the extra is absent; the detail, status and cancel requests
            // all send it.
            orderNo = getIntent().getStringExtra("orderNo");
        }
    }

    @Override
    protected void initData() {

        // Cards start hidden and appear only once the detail response sets orderStatus.
        hideAllCards();
        baiduMap = mapView.getMap();
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        // Rotation and overlook gestures are disabled, and the zoom is fixed at level 15.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0F));
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Options shared by all staff and company images. Images are cached in memory and on disk,
        // decoded as RGB_565 to halve pixel memory compared with ARGB_8888, and reset to the
        // loading image before each load.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.considerExifParams(true);
        builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(100));
        imageOptions = builder.build();
        // The handler and the timer task must exist before loadOrderDetail runs, because its
        // response may start the timer.
        countdownHandler = new CountdownHandler(this);
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Message code 34 is the value CountdownHandler treats as a one-second tick.
                countdownHandler.sendMessage(Message.obtain(countdownHandler, 34));
            }
        };
        // Runs last so the map, image options and timer task are all ready when the response
        // arrives.
        loadOrderDetail();
    }

    @Override
    protected void initViews() {
        // Looks up every view the listeners and the display methods use. bindListeners and
        // showOrderInfo depend on these fields being non-null.
        qrCodeImage = findViewById(R.id.iv_qrcode);
        businessImage = findViewById(R.id.business_image);
        personImage = findViewById(R.id.person_image);
        companyNameText = findViewById(R.id.company_name);
        priceText = findViewById(R.id.tv_price);
        descText = findViewById(R.id.desc);
        personNameText = findViewById(R.id.person_name);
        staffPhoneText = findViewById(R.id.staff_phone);
        phoneButton = findViewById(R.id.phone);
        genderText = findViewById(R.id.gender);
        cancelButton1 = findViewById(R.id.cancel1);
        cancelButton2 = findViewById(R.id.cancel2);
        timeText = findViewById(R.id.tv_time);
        realNameText = findViewById(R.id.realName);
        durationText = findViewById(R.id.tv_during_time);
        duringCard = findViewById(R.id.card_during);
        locationButton = findViewById(R.id.card_location);
        waitingCard = findViewById(R.id.card_waiting);
        orderInfoCard = findViewById(R.id.card_order_info);
        storeInfoCard = findViewById(R.id.card_store_info);
        personInfoLayout = findViewById(R.id.info_person);
        storeInfoLayout = findViewById(R.id.store_info);
        companyScoreLayout = findViewById(R.id.company_score);
        starScoreText = findViewById(R.id.star_store);
        serviceNumText = findViewById(R.id.service_num);
        onePhoneButton = findViewById(R.id.one_phone);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_search_store);
    }

    @Override
    protected void bindListeners() {

        // Each click handler is a method reference into this class, so the handlers read the
        // current field values at click time.
        locationButton.setOnClickListener(this::onLocateClick);
        qrCodeImage.setOnClickListener(this::onQrCodeClick);
        phoneButton.setOnClickListener(this::onCallStaffClick);
        onePhoneButton.setOnClickListener(this::onCallLeaderClick);
        cancelButton1.setOnClickListener(this::onCancelOrderClick1);
        cancelButton2.setOnClickListener(this::onCancelOrderClick2);
        // baiduMap must already be set by initData when this runs.
        baiduMap.setOnMyLocationClickListener(() -> onMyLocationClick());
    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute needs, and finishes
     * with the same result logic as the back key.
     */
    public void back(View v) {
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Teardown disposes the request subscriptions, disables the location layer, destroys the
        // map, stops the timer task and clears queued ticks, then stops the poll.
        super.onDestroy();
        disposables.dispose();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        countdownTask.cancel();
        // A null token removes every pending callback and message, so no queued tick can reach
        // durationText after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes it through finishWithResult, so the caller still receives
        // RESULT_OK or RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu's MapView requires the activity to forward its lifecycle calls; onPause, onResume,
        // onDestroy and onSaveInstanceState are each passed on here.
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Updates the elapsed-time display on the main thread. The timer task posts code 34 once a
     * second, and a code of -1 cancels that task.
     */
    private class CountdownHandler extends ActivityHandler {
        public CountdownHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message message, int code) {
            // Cancelling the task stops further runs; messages already queued can still arrive.
            if (code == -1) {
                countdownTask.cancel();
            } else if (code == 34) {
                // The post-increment compares the old value, so a tick at 59 seconds rolls over to
                // 0 and carries one minute. For example, 00:59:59 becomes 01:00:00, and hours have
                // no upper bound.
                if (seconds++ >= 59) {
                    seconds = 0;
                    if (minutes++ >= 59) {
                        minutes = 0;
                        hours++;
                    }
                }
                // Each part is zero-padded when it is at most 9, so 5 shows as "05" and 123 as
                // "123". Passing strings keeps MessageFormat from applying number grouping.
                durationText.setText(MessageFormat.format("{0}:{1}:{2}", (hours > 9 ? "" + hours : "0" + hours), (minutes > 9 ? "" + minutes : "0" + minutes), (seconds > 9 ? "" + seconds : "0" + seconds)));
            }
        }
    }
}
