/*
 * Shows one paged list of the user's orders, current or past depending on the type argument, and
 * handles the actions on each row. The first page loads after a delay when the fragment is lazily
 * shown, more pages load through the adapter's load-more callback, and pull-to-refresh goes
 * through refresh(). Every server call reads the token from preferences, runs on an IO thread,
 * parses the body with Gson into ResponseBean on the main thread, and treats code 10009 as an
 * expired login. orderList is the one list shared by the fragment and the adapter, so loads and
 * cancellations edit it in place and then notify the adapter. Cancelling first fetches today's
 * cancel count, shows it in a confirm dialog, and only then sends the cancel request.
 */
package com.sellevia.agedcareathome.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad2Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.BaseListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.OrderModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be hosted by MyOrderActivity: onAttach casts the context to it, and the reorder buttons and
 * result code 1 hand Intents back through its finishWithResult.
 */
public class OrderListFragment extends LazyLoad2Fragment {
    private String type; //订单类型 now/history
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    private List<OrderModel> orderList = new ArrayList<>();
    /**
     * Next page number to request. A full reload resets it to 1 and each successful page response
     * increments it, so after the first page it is 2 and the next load-more asks for page 2.
     */
    private int pageNo = 1;
    /**
     * Set in onAttach and cleared in onDetach; the login redirects check it for null because a
     * server reply can arrive after the fragment has detached.
     */
    private MyOrderActivity activity;
    /**
     * Holds the order chosen by the trace button across the permission requests, which may finish
     * later in onRequestPermissionsResult before openSearchStore reads it.
     */
    private String selectedOrderNo;

    /**
     * Request codes for screens opened from the current and history lists; onActivityResult does
     * not check them, so any opened screen returning RESULT_OK or 1 causes a refresh.
     */
    private static int nowRequestCode = 110, historyRequestCode = 120;
    /**
     * Taken from the first page's count only and decremented when a cancel succeeds; doLoadMore
     * compares the adapter's item count with it to decide whether more pages exist.
     */
    private int totalCount;//订单总计数

    /**
     * 获取当日取消订单数
     *
     * @param code 订单号
     * @param i    订单位置
     */
    private void fetchCancelCount(String code, final int i) {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // The body is parsed twice: first as an untyped ResponseBean to read status and code, then
        // with a TypeToken so getData returns the Integer count.
        MyApplication.apiService.findTodayCancelCount(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String s = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(s, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                ResponseBean<Integer> cancelList = new Gson().fromJson(s,
                                        new TypeToken<ResponseBean<Integer>>() {
                                        }.getType());
                                Integer data = cancelList.getData();
                                // A null count is passed on as well; showCancelDialog then shows a
                                // dialog with no confirm button, so no cancel request can follow.
                                showCancelDialog(data, code, i);
                            } else {
                                // Code 10009 means the login has expired; the login screen is
                                // opened for result code 250, and a RESULT_OK from it reaches
                                // onActivityResult and refreshes the list.
                                if ("10009".equals(responseBean.getCode())) {
                                    if (activity != null) {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivityForResult(intent, 250);
                                    }
                                    OrderListFragment.this.showToast("登录过期，请重新登录");
                                } else {
                                    OrderListFragment.this.showToast("获取取消订单数失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            OrderListFragment.this.showToast("获取取消订单数失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger2.log("==onError==" + throwable.getMessage());
                        OrderListFragment.this.showToast("获取取消订单数失败," + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 加载订单
     *
     * @param status      订单状态
     * @param isloadmore  是否为加载更多
     */
    private void loadOrders(String status, boolean isloadmore) {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // A full load empties the shared list and notifies the adapter before the request, so
        // stale rows vanish at once, and restarts paging at page 1.
        if (!isloadmore) {
            orderList.clear();
            orderAdapter.notifyDataSetChanged();
            pageNo = 1;
        }
        // Requests six orders per page for the given status, with an empty string as the third
        // argument.
        MyApplication.apiService.findOrdersPage(token, status, "", pageNo, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Done before parsing so that, whatever the parse outcome, a full load
                        // stops the spinner and closes the loading dialog from lazyLoad, and a
                        // load-more re-enables pull-to-refresh.
                        if (!isloadmore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                        try {
                            String s = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(s, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // The local name orderList shadows the field, which is why the
                                // shared list is reached through OrderListFragment.this below.
                                ResponseBean<BaseListBean<OrderModel>> orderList = new Gson().fromJson(s,
                                        new TypeToken<ResponseBean<BaseListBean<OrderModel>>>() {
                                        }.getType());
                                BaseListBean<OrderModel> data = orderList.getData();
                                pageNo++;
                                // Size before appending, used as the insert start: with 6 rows
                                // shown and 6 new ones, notifyItemRangeInserted(6, 6) runs.
                                int position = OrderListFragment.this.orderList.size();
                                OrderListFragment.this.orderList.addAll(data.getData());
                                if (!isloadmore) {
                                    // Only the first page sets totalCount; later pages rely on it
                                    // together with the decrements made by cancellations.
                                    totalCount = data.getCount();
                                    if (OrderListFragment.this.orderList.size() > 0) {
                                        orderAdapter.setNewData(OrderListFragment.this.orderList);
                                    } else {
                                        // Passing null clears the adapter so the empty view built
                                        // in setEmptyView is shown.
                                        orderAdapter.setNewData(null);
                                    }
                                } else {
                                    orderAdapter.notifyItemRangeInserted(position, data.getData().size());
                                    orderAdapter.loadMoreComplete();
                                }
                            } else {
                                // A status failure marks load-more as failed while keeping rows
                                // already shown, or for a full load clears the list to the empty
                                // view.
                                if (isloadmore) {
                                    orderAdapter.loadMoreFail();
                                } else {
                                    orderAdapter.setNewData(null);
                                }
                                if ("10009".equals(responseBean.getCode())) {
                                    if (activity != null) {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                    OrderListFragment.this.showToast("登录过期，请重新登录");
                                } else {
                                    OrderListFragment.this.showToast("获取订单失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            // A body that cannot be read or parsed only reports load-more failure;
                            // on a full load the list stays empty and no toast is shown.
                            e.printStackTrace();
                            if (isloadmore) {
                                orderAdapter.loadMoreFail();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger2.log("==onError==" + throwable.getMessage());
                        // onNext is not called on error, so its cleanup is repeated here: a full
                        // load stops the spinner and dialog and shows the empty view, a load-more
                        // re-enables refresh and marks failure.
                        if (!isloadmore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                            orderAdapter.setNewData(null);
                        } else {
                            refreshLayout.setEnabled(true);
                            orderAdapter.loadMoreFail();
                        }
                        OrderListFragment.this.showToast("获取订单失败," + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 检查权限
     */
    private void checkPermissions() {
        // Permissions are requested one at a time, storage first, then coarse location. Each grant
        // re-enters this method from onRequestPermissionsResult, so with both granted the flow
        // reaches openSearchStore; a denial stops it with a toast.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            return;
        }

        openSearchStore();
    }

    /**
     * GPS已开启时打开门店搜索
     */
    private void openSearchStore() {
        // The store search opens only when GPS is on; it receives the order chosen by the trace
        // button and uses nowRequestCode, so a RESULT_OK return refreshes this list.
        if (isGpsEnabled()) {
            Intent intent = new Intent();
            intent.setClass(activity, SearchStoreActivity.class)
                    .putExtra("orderNo", selectedOrderNo);
            startActivityForResult(intent, nowRequestCode);
        } else {
            showToast("请打开GPS定位");
        }
    }

    private void setEmptyView() {
        // Inflated against recyclerView without attaching so it gets the list's layout params; the
        // adapter shows it whenever its data is empty.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView noneTV = emptyView.findViewById(R.id.none);
        noneTV.setText(R.string.no_order);
        orderAdapter.setEmptyView(emptyView);
    }

    /**
     * With no LocationManager available the result is false, treated the same as GPS being off.
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    //加载更多
    private void doLoadMore() {
        // Paging stops once the adapter holds as many orders as the server reported. For
        // totalCount 14 with pages of 6 the list grows to 6, 12, then 14, and the next callback
        // ends load-more. Refresh is re-enabled here because no response will do it.
        if (orderAdapter.getData().size() >= totalCount) {
            orderAdapter.loadMoreEnd();
            refreshLayout.setEnabled(true);
        } else {
            // The type picks the status sent to the server, now as 1 and history as 2; any other
            // type matches no case, so no request is sent.
            switch (type) {
                case "now":
                    loadOrders("1", true);
                    break;
                case "history":
                    loadOrders("2", true);
                    break;
            }
        }
    }

    //加载更多控制
    private void startLoadMore() {
        // Pull-to-refresh is blocked until the load-more ends, so a refresh cannot reset pageNo
        // while a load-more is pending.
        refreshLayout.setEnabled(false);
        // The delayed call runs doLoadMore on the main thread through the RecyclerView's handler
        // after 700 ms.
        recyclerView.postDelayed(this::doLoadMore, 700);
    }

    private void onItemClick(@NonNull BaseQuickAdapter adapter, View view, int position) {
        // Ignored when ClickUtils.isFastClick() returns true; otherwise the order detail opens
        // with a request code chosen by type.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(activity, OrderDetailActivity.class)
                    .putExtra("orderNo", orderList.get(position).getOrderNo());
            switch (type) {
                case "now":
                    startActivityForResult(intent, nowRequestCode);
                    break;
                case "history":
                    startActivityForResult(intent, historyRequestCode);
                    break;
            }
        }
    }

    private void onItemChildClick(@NonNull BaseQuickAdapter adapter, View view, final int position) {
        if (!ClickUtils.isFastClick()) {
            // Row buttons are told apart by view id; ids not listed here do nothing.
            switch (view.getId()) {
                case R.id.detail:
                    Intent intent = new Intent();
                    intent.setClass(activity, OrderServiceActivity.class)
                            .putExtra("orderNo", orderList.get(position).getOrderNo());
                    switch (type) {
                        case "now":
                            startActivityForResult(intent, nowRequestCode);
                            break;
                        case "history":
                            startActivityForResult(intent, historyRequestCode);
                            break;
                    }
                    break;
                case R.id.cancel:
                    // This first dialog only asks whether to cancel; its confirm step fetches
                    // today's cancel count before any cancel request is sent.
                    OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(activity);
                    builder.setTitle("取消订单");
                    builder.setMessage("是否取消订单?");
                    builder.setConfirmButton("是", (dialog, which) -> confirmCancel(position, dialog, which));
                    builder.setCancelButton("否", (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                    break;
                case R.id.trace:
                    selectedOrderNo = orderList.get(position).getOrderNo();
                    checkPermissions();
                    break;
                case R.id.again:
                case R.id.restart:
                    Intent intent1 = new Intent();
                    // Reorder sends the service code, order type and service name back through
                    // MyOrderActivity's finishWithResult; the service code must be a decimal
                    // integer string, as Integer.parseInt throws otherwise.
                    intent1.putExtra("code", Integer.parseInt(orderList.get(position).getServiceCode()))
                            .putExtra("type", orderList.get(position).getOrderType())
                            .putExtra("name", orderList.get(position).getServiceName());
                    activity.finishWithResult(intent1);
                    break;
            }
        }
    }

    private void confirmCancel(int position, DialogInterface dialog, int which) {
        // The dialog is dismissed at once while the count request runs; its reply opens a second
        // dialog in showCancelDialog.
        fetchCancelCount(orderList.get(position).getOrderNo(), position);
        dialog.dismiss();
    }

    private void onCancelConfirmed(String code, int position, DialogInterface dialog, int which) {
        // Second confirmation: sends the cancel request with the order number and list position
        // captured when the row's cancel button was tapped.
        cancelOrder(code, position);
        dialog.dismiss();
    }

    /**
     * type must be "now" or "history". Keeping it in arguments lets it survive
     * fragment recreation.
     */
    public static OrderListFragment newInstance(String type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private void showCancelDialog(Integer data, String code, int i) {
        OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(activity);
        // The count is only displayed; for any non-null value the confirm button is offered, and
        // no limit is enforced in this fragment.
        if (data == null) {
            builder.setTitle("取消订单");
            builder.setMessage("订单有误，未能获取您当天取消订单数量！");
            builder.setCancelButton("确定", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            builder.setTitle("取消订单");
            builder.setMessage("今日取消订单次数为:" + data + ",取消3次后将无法进行下单\n您是否确认取消本订单?");
            builder.setConfirmButton("确认", (dialog, which) -> onCancelConfirmed(code, i, dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * 取消订单
     *
     * @param code 订单号
     * @param i    订单位置
     */
    private void cancelOrder(String code, final int i) {
        LoadingDialog loadingDialog = LoadingDialog.make(activity);
        loadingDialog.setMessage("正在取消订单..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.cancelOrder(token, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The loading dialog is closed before parsing so it goes away on success,
                        // status failure and parse failure alike.
                        LoadingDialog.cancel();
                        try {
                            String s = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(s, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // On success the row is removed from the shared list and
                                // totalCount shrinks by one, keeping the doLoadMore comparison in
                                // step. If the list becomes empty, setNewData(null) shows the
                                // empty view instead of animating a removal.
                                totalCount--;
                                OrderListFragment.this.orderList.remove(i);
                                if (OrderListFragment.this.orderList.size() > 0) {
                                    orderAdapter.notifyItemRemoved(i);
                                } else {
                                    orderAdapter.setNewData(null);
                                }
                            } else {
                                OrderListFragment.this.showToast("取消订单失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            OrderListFragment.this.showToast("取消订单失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + throwable.getMessage());
                        OrderListFragment.this.showToast("取消订单失败," + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Starts with no refresh spinner and sets its colours; data loading begins later in
        // lazyLoad.
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built on orderList itself, so later edits to that list show up once the
        // adapter is notified.
        orderAdapter = new OrderAdapter(R.layout.layout_item_order, orderList);
        orderAdapter.openLoadAnimation();
        recyclerView.setAdapter(orderAdapter);

        // Set after the adapter exists, since setEmptyView hands the view to it.
        setEmptyView();
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
    }

    @Override
    protected void setListeners() {
        // Pull-to-refresh goes through this fragment's refresh(); load-more is raised by the
        // adapter for recyclerView and starts with startLoadMore.
        refreshLayout.setOnRefreshListener(this::refresh);
        orderAdapter.setOnLoadMoreListener(this::startLoadMore, recyclerView);
        orderAdapter.setOnItemClickListener(this::onItemClick);
        orderAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    @Override
    protected void lazyLoad() {
        LoadingDialog loadingDialog = LoadingDialog.make(activity);
        loadingDialog.setMessage("订单获取中..");
        loadingDialog.show();
        // The first page is requested 700 ms after the LoadingDialog calls above. The first-page callbacks
        // in loadOrders make the matching LoadingDialog.cancel() call.
        recyclerView.postDelayed(() -> {
            switch (type) {
                case "now":
                    loadOrders("1", false);
                    break;
                case "history":
                    loadOrders("2", false);
                    break;
            }
        }, 700);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any opened screen reloads the list. Result code 1 also reloads, then
        // forwards the returned Intent to MyOrderActivity's finishWithResult, as the reorder
        // buttons do.
        if (resultCode == Activity.RESULT_OK) {
            refresh();
        } else if (resultCode == 1) {
            refresh();
            activity.finishWithResult(data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host other than MyOrderActivity makes this cast throw ClassCastException.
        activity = (MyOrderActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the type is ready before lazyLoad, load-more or any click uses
            // it; it stays null when no arguments were set.
            type = getArguments().getString("type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        activity = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // An empty result array means the request was interrupted, and it is treated as a
            // denial.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
            } else {
                checkPermissions();
            }
        } else if (requestCode == 101) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予定位权限，无法使用该功能，请开启权限");
            } else {
                checkPermissions();
            }
        }
    }

    @Override
    public void refresh() {
        // Called by pull-to-refresh and after returning screens; the work is done by the base
        // class's prepareRefresh and refresh, in that order.
        super.prepareRefresh();
        super.refresh();
    }
}
