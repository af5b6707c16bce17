/*
 * Shows one service order, named by the orderNo intent extra, and redraws it from the server's
 * reply according to its status. loadOrderDetail runs on open and again whenever a child screen
 * returns RESULT_OK. Each successful reply replaces orderInfo and calls refreshView, which hides
 * every card and then shows those that match the staff type and order status. While the order is
 * in status 1007, a one-second TimerTask posts ticks to TimerHandler, which advances the
 * elapsed-time fields seeded from the server and writes them to the timer card. The status from
 * the first load is kept, so leaving returns RESULT_OK only if a later reload saw a different
 * status.
 */
package com.sellevia.agedcareathome.ui.order;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.OrderDetailBean;
import com.sellevia.agedcareathome.bean.OrderInfoBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.ServiceTypeModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.person.MyQrCodeActivity;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 服务订单详情
 */
public class OrderServiceActivity extends BaseActivity {
    private LinearLayout operationBar;
    private RelativeLayout goQrCode;
    private TextView tvEstimate;
    /**
     * 订单信息
     */
    private OrderInfoBean orderInfo;
    private String orderNo;

    // 具体信息布局
    private CardView cardStartTime; // 开始时间卡片
    private CardView cardDuringTime; // 服务中卡片
    private CardView cardEndTime; // 结束时间卡片
    // 具体信息数据
    private TextView tvStartTime; // 开始时间
    private TextView tvDuringTime; // 计时
    private TextView tvEndTime; // 结束时间

    private TextView tvCompanyName; // 公司名称
    private TextView tvServiceTitle; // 计价方式
    private TextView tvServiceName; // 服务名称
    private TextView tvPersonName; // 员工姓名
    private TextView tvStaffPhone; // 员工电话
    private TextView tvGender; // 性别
    private ImageView ivCompanyImage; // 公司logo
    private ImageView ivHeadImage; // 员工头像

    private LinearLayout infoPerson;
    private LinearLayout infoCompany;
    /**
     * Once set to true it is never reset, so a single differing reload is enough to make
     * finishWithResult report RESULT_OK.
     */
    private boolean statusChanged; //订单状态是否有变化

    /**
     * Lets the first successful reply record the baseline status; later replies are compared
     * against it.
     */
    private boolean firstLoad = true;
    /**
     * Holds the order status from the first successful load; stays empty until then.
     */
    private String initialStatus = "";

    /**
     * Set only by refreshView, for statuses 1007, 1008, 1009 and 1010; any other status leaves it
     * unchanged.
     */
    private boolean timerEnabled; // 计时器状态

    // 计时器相关参数
    private TimerTask timerTask; // 计时器任务
    private TimerHandler timerHandler; // 计时器消息
    /**
     * Elapsed service time. refreshView seeds it from the server's "H:M:S" string and each tick
     * advances it by one second.
     */
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Guards the single TimerTask instance. A TimerTask can be scheduled only once, and a second
     * schedule call on it would throw IllegalStateException.
     */
    private boolean timerStarted = false;
    /**
     * Holds the subscription of each detail request so onDestroy can dispose all of them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;

    @Override
    protected void initData(Bundle bundle) {
        // Only the order number is read here; every other field is filled from the server reply.
        if (null != getIntent()) {
            // 获取订单编号
            orderNo = getIntent().getStringExtra("orderNo");
        }
    }

    @Override
    protected void initData() {
        // 图片加载显示配置
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder imageOption = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // Memory and disk caching let repeated refreshes reuse the same staff and company images
        // without refetching them.
        imageOption.cacheInMemory(true);
        imageOption.cacheOnDisk(true);
        imageOption.showImageOnFail(R.mipmap.no_resource);
        imageOption.showImageOnLoading(R.mipmap.head_image);
        imageOption.considerExifParams(true);
        imageOption.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);
        // RGB_565 stores two bytes per pixel instead of four and drops alpha, which keeps the
        // loaded images smaller in memory.
        imageOption.bitmapConfig(Bitmap.Config.RGB_565);
        // Clears the previous image from the view before each load, so a redraw never briefly
        // shows an old logo or avatar.
        imageOption.resetViewBeforeLoading(true);
        imageOption.displayer(new RoundedFadeInDisplayer(20));
        imageOptions = imageOption.build();

        // The handler must exist before the task below runs, because the task posts to it from the
        // Timer's background thread.
        this.timerHandler = new TimerHandler(this);

        // The task only posts message code 17, the value the handler's tick branch checks. All
        // view updates therefore happen on the handler's side instead of on the Timer thread.
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(Message.obtain(timerHandler, 17));
            }
        };

        // Starts from a blank screen, so no card shows before the first reply arrives. It
        // dereferences the view fields, so initViews must already have run.
        hideAllCards();
        loadOrderDetail();
    }

    @Override
    protected void initViews() {
        operationBar = findViewById(R.id.operation_bar);
        goQrCode = findViewById(R.id.go_qrcode);

        ivCompanyImage = findViewById(R.id.company_image);
        ivHeadImage = findViewById(R.id.head_image);
        tvCompanyName = findViewById(R.id.company_name);
        tvServiceTitle = findViewById(R.id.service_title);
        tvServiceName = findViewById(R.id.service_name);
        tvPersonName = findViewById(R.id.person_name);
        tvStaffPhone = findViewById(R.id.staff_phone);
        tvGender = findViewById(R.id.gender);
        tvEstimate = findViewById(R.id.estimate);

        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        tvDuringTime = findViewById(R.id.tv_during_time);

        cardDuringTime = findViewById(R.id.card_during_time);
        cardStartTime = findViewById(R.id.card_start_time);
        cardEndTime = findViewById(R.id.card_end_time);

        infoPerson = findViewById(R.id.info_person);
        infoCompany = findViewById(R.id.info_company);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_order_service);
    }

    @Override
    protected void bindListeners() {
        // Clicks are forwarded to private methods that filter out rapid repeat taps.
        goQrCode.setOnClickListener(v -> {
            openQrCode(v);
        });

        tvEstimate.setOnClickListener(v -> {
            openEstimate(v);
        });
    }

    public void back(View view) {
        finishWithResult();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK triggers a reload: the login screen, the QR code
        // page and the estimate page all count. A reload may then set statusChanged.
        if (resultCode == RESULT_OK) {
            loadOrderDetail();
        }
    }

    /**
     * Dispose the pending detail request first, so a late reply cannot reschedule the cancelled
     * task; then cancel the task so no new ticks are posted, and drop any already queued, so no
     * tick runs against destroyed views.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        this.timerTask.cancel();
        this.timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses go through finishWithResult so the caller learns whether the status
        // changed. Returning true consumes the key, so the default finish never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishWithResult() {
        // Example: first load gives 1007 and a reload after returning from another screen gives
        // 1009, so statusChanged is true and the caller gets RESULT_OK.
        if (statusChanged) { //订单状态变化
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }


    /**
     * 获取订单详情
     */
    private void loadOrderDetail() {
        // A fresh dialog is shown on every call; every reply path, success or error, closes it
        // through the static cancel.
        com.dyhdyh.widget.loading.dialog.LoadingDialog mLoadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        mLoadingDialog.setMessage("信息获取中..");
        mLoadingDialog.show();

        // The saved login token goes with every request; when it has expired the server answers
        // with code 10009, handled below.
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService.findOrderByNo(token, orderNo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable e) {
                        disposables.add(e);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel(); //关闭弹出框
                        try {
                            // The body is read once into a string because it can be consumed only
                            // once, and it is parsed twice below.
                            String s = body.string();

                            Gson gson = new Gson();
                            // The first, untyped parse only checks the status flag. The payload is
                            // then parsed again with a TypeToken so that Gson builds an
                            // OrderDetailBean rather than a generic map.
                            ResponseBean resultInfo = gson.fromJson(s, ResponseBean.class);
                            if (resultInfo.isStatus()) {
                                Type objectType = new com.google.gson.reflect.TypeToken<ResponseBean<OrderDetailBean>>() {
                                }.getType();
                                ResponseBean<OrderDetailBean> resultInfo2 = gson.fromJson(s, objectType);
                                OrderDetailBean orderDetailBean = resultInfo2.getData();
                                orderInfo = orderDetailBean.getOrder();

                                // The first successful reply stores the baseline; each later one
                                // only compares against it, so the baseline never moves.
                                if (firstLoad) { //初始化订单状态标志
                                    firstLoad = false;
                                    initialStatus = orderInfo.getOrderStatus();
                                } else {
                                    String monitorStatus = orderInfo.getOrderStatus();
                                    if (!monitorStatus.equals(initialStatus)) {
                                        statusChanged = true;
                                    }
                                }

                                refreshView(); //刷新视图
                            } else {
                                // An expired login opens the login screen with request code 250.
                                // If that screen returns RESULT_OK, onActivityResult reloads this
                                // order.
                                if ("10009".equals(resultInfo.getCode())) {
                                    //token过期
                                    Intent intent = new Intent(OrderServiceActivity.this, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取订单详情失败," + resultInfo.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取订单详情失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network and HTTP failures land here. The dialog is closed and the
                        // message is both logged and shown.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + t.getMessage());
                        showToast("获取订单详情失败," + t.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 隐藏所有卡片
    private void hideAllCards() {
        // Resets every state-dependent section to GONE, so refreshView only needs to turn on what
        // the current status needs.
        cardStartTime.setVisibility(View.GONE);
        cardDuringTime.setVisibility(View.GONE);
        cardEndTime.setVisibility(View.GONE);
        operationBar.setVisibility(View.GONE);
        infoPerson.setVisibility(View.GONE);
        infoCompany.setVisibility(View.GONE);
    }

    // 跳转二维码页面
    private void openQrCode(View view) {
        // Ignores a tap that follows the previous one too quickly, so two QR screens cannot open
        // at once.
        if (ClickUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MyQrCodeActivity.class);
        startActivityForResult(intent, 250);
    }

    // 跳转服务评价
    private void openEstimate(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        // Passes the current orderInfo as the "data" extra; it is still null until the first
        // successful load. A RESULT_OK from request 520 reloads the order.
        intent.setClass(this, OrderEstimateActivity.class).putExtra("data", this.orderInfo);
        startActivityForResult(intent, 520);
    }

    // 根据订单状态刷新视图
    private void refreshView() {
        // Hiding first makes each refresh independent of the previous one; a card shown for an
        // older status does not stay visible.
        hideAllCards();

        if (orderInfo == null) {
            return;
        }

        // 服务名称
        tvServiceName.setText(orderInfo.getServiceName());

        // 员工类型，显示公司或者人员
        String staffType = orderInfo.getStaffType();
        if (staffType != null) {
            switch (orderInfo.getStaffType()) {
                // Types 1 and 2 reuse the company row to show the staff member's name and head
                // image, and the person row stays hidden. Type 3 shows the company in that row and
                // the staff member in the person row. Any other value shows neither row.
                case "1":
                case "2": // 个人
                    if (orderInfo.getZhylServiceStaff() != null) {
                        infoCompany.setVisibility(View.VISIBLE);
                        tvCompanyName.setText(orderInfo.getZhylServiceStaff().getUserName());
                        ImageLoader.getInstance().displayImage(orderInfo.getZhylServiceStaff().getHeadImgPath(), ivCompanyImage, imageOptions);
                    } else {
                        infoCompany.setVisibility(View.GONE);
                    }
                    break;
                case "3": // 公司
                    if (orderInfo.getZhylCompanyInfo() != null) {
                        infoCompany.setVisibility(View.VISIBLE);
                        tvCompanyName.setText(orderInfo.getZhylCompanyInfo().getCompanyName());
                        ImageLoader.getInstance().displayImage(orderInfo.getZhylCompanyInfo().getBusinessImage(), ivCompanyImage, imageOptions);
                    } else {
                        infoCompany.setVisibility(View.GONE);
                    }
                    if (orderInfo.getZhylServiceStaff() != null) {
                        infoPerson.setVisibility(View.VISIBLE);
                        tvPersonName.setText(orderInfo.getZhylServiceStaff().getUserName());
                        ImageLoader.getInstance().displayImage(orderInfo.getZhylServiceStaff().getHeadImgPath(), ivHeadImage, imageOptions);

                        tvGender.setText(orderInfo.getZhylServiceStaff().getSex());
                        tvStaffPhone.setText(orderInfo.getZhylServiceStaff().getPhoneNumber());
                    } else {
                        infoPerson.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

        // 计价方式
        ServiceTypeModel serviceType = orderInfo.getServiceType();
        if (null != serviceType) {
            // A missing service type or billing text leaves the title empty instead of keeping
            // stale text.
            tvServiceTitle.setText(orderInfo.getServiceType().getPriceBilling() != null ? orderInfo.getServiceType().getPriceBilling() : "");
        } else {
            tvServiceTitle.setText("");
        }
        // 订单状态
        if (orderInfo.getOrderStatus() != null) {
            switch (orderInfo.getOrderStatus()) {
                // 1007 is the only status that shows the running-timer card and enables the timer.
                case "1007":
                    timerEnabled = true; //打开计时器
                    cardStartTime.setVisibility(View.VISIBLE);
                    cardDuringTime.setVisibility(View.VISIBLE);
                    cardEndTime.setVisibility(View.GONE);
                    operationBar.setVisibility(View.GONE);
                    break;
                // 1008 and 1010 show start and end times but no operation bar. Only 1009 also
                // shows the bar, which holds the QR code and estimate actions.
                case "1008":
                case "1010":
                    timerEnabled = false; //关闭计时器
                    cardStartTime.setVisibility(View.VISIBLE);
                    cardDuringTime.setVisibility(View.GONE);
                    cardEndTime.setVisibility(View.VISIBLE);
                    operationBar.setVisibility(View.GONE);
                    break;
                case "1009":
                    timerEnabled = false; //关闭计时器
                    cardStartTime.setVisibility(View.VISIBLE);
                    cardDuringTime.setVisibility(View.GONE);
                    cardEndTime.setVisibility(View.VISIBLE);

                    operationBar.setVisibility(View.VISIBLE);
                    break;
                // For an unknown status every card stays hidden, and timerEnabled keeps its
                // previous value.
                default:
                    break;
            }
        }

        // 开始时间
        tvStartTime.setText(orderInfo.getActualServiceTime() != null ? orderInfo.getActualServiceTime() : "--");
        // 结束时间
        tvEndTime.setText(orderInfo.getServiceEndTime() != null ? orderInfo.getServiceEndTime() : "--");

        // The timer starts at most once. Example: serviceTimes "01:59:58" gives hours 1, minutes
        // 59 and seconds 58. A daemon Timer then runs the task right away with no delay and every
        // 1000 ms after that, so the first tick already shows 01:59:59.
        if (timerEnabled && !timerStarted) { //开启计时器
            String strClock = orderInfo.getServiceTimes();
            String[] ary = strClock.split(":");
            this.hours = Integer.parseInt(ary[0]);
            this.minutes = Integer.parseInt(ary[1]);
            this.seconds = Integer.parseInt(ary[2]);
            new Timer(true).schedule(this.timerTask, 0L, 1000L);

            timerStarted = true;
        }
    }

    /**
     * 计时器消息处理
     */
    private class TimerHandler extends ActivityHandler {

        public TimerHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message message, int status) {
            // A status of -1 cancels the task, so the Timer posts no further ticks.
            if (status == -1) {
                OrderServiceActivity.this.timerTask.cancel();
            } else if (status == 17) {
                // The post-increment compares the old value. Example: at 01:59:59, seconds was 59,
                // so it resets to 0. Minutes was also 59, so it resets too and hours becomes 2,
                // giving "02:00:00".
                if (OrderServiceActivity.this.seconds++ >= 59) {
                    OrderServiceActivity.this.seconds = 0;
                    if (OrderServiceActivity.this.minutes++ >= 59) {
                        OrderServiceActivity.this.minutes = 0;
                        OrderServiceActivity.this.hours++;
                    }
                }
                // Each part is padded by hand to two digits and passed as a String, so
                // MessageFormat inserts it as-is with no locale number formatting. Hours above 99
                // print in full.
                OrderServiceActivity.this.tvDuringTime.setText(MessageFormat.format("{0}:{1}:{2}", new Object[]{
                        OrderServiceActivity.this.hours > 9 ? "" + OrderServiceActivity.this.hours : "0" + OrderServiceActivity.this.hours,
                        OrderServiceActivity.this.minutes > 9 ? "" + OrderServiceActivity.this.minutes : "0" + OrderServiceActivity.this.minutes,
                        OrderServiceActivity.this.seconds > 9 ? "" + OrderServiceActivity.this.seconds : "0" + OrderServiceActivity.this.seconds}));
            }
        }
    }

}
