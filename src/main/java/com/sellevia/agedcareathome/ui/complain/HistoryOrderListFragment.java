/*
 * Shows the user's past orders as a list that is filled from the server six records per page. The
 * overridden setup hooks find the views, build the row adapter and wire the listeners. lazyLoad
 * shows a loading dialog and asks for the first page, and reaching the list end asks for the next
 * page. requestOrders fetches on the io scheduler and handles the reply on the main thread, where
 * it either replaces or appends to the orders list that the adapter also holds. Tapping a row
 * opens the order's details, and the feedback button opens FeedBackActivity for that order; either
 * child finishing with RESULT_OK reloads the list.
 */
package com.sellevia.agedcareathome.ui.complain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
import com.sellevia.agedcareathome.ui.order.OrderDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryOrderListFragment extends LazyLoad2Fragment {

    /**
     * Set in onAttach and cleared in onDetach; it is the context for the layout manager, the
     * loading dialog and every intent this fragment starts.
     */
    protected MyComplaintActivity activity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;
    /**
     * The same list object is passed to the adapter's constructor and to setNewData, so adding to
     * it changes what the adapter shows, and each change is followed by a notify or setNewData
     * call.
     */
    private List<OrderModel> orders = new ArrayList<>();
    /**
     * One-based number of the next page to request; a fresh load resets it to 1, and only a
     * response with a true status advances it.
     */
    private int page = 1;
    /**
     * Total record count reported with the first page, compared against the adapter size to decide
     * when paging is finished.
     */
    private int totalCount;
    /**
     * Built once in initData and reused for every row image.
     */
    private DisplayImageOptions imageOptions;
    /**
     * onActivityResult does not check which of these two codes returned.
     */
    private static int ORDER_DETAIL_REQUEST_CODE = 120;
    private static int FEEDBACK_REQUEST_CODE = 150;

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refresh);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, which halves the
        // memory each cached thumbnail takes.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();


        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BaseQuickAdapter<OrderModel, BaseViewHolder>(R.layout.layout_item_order, orders) {
            @Override
            protected void convert(BaseViewHolder helper, OrderModel item) {
                //服务名称
                helper.setText(R.id.service_name, item.getServiceName())
                        .setText(R.id.created_time, item.getOrderCreateTime())
                        .setText(R.id.service_title, MessageFormat.format("{0}元/{1}", item.getServicePrice(), item.getServiceUnit()))
                        .setGone(R.id.service_title, false)
                        .addOnClickListener(R.id.feedback);
                // The feedback button is always shown, while service_title was hidden by
                // setGone(false) in the chain above.
                helper.setGone(R.id.feedback, true);

                String status;

                // Codes that the switch does not match, and null status, keep this starting
                // colour; only 1009 picks a different one.
                int statusColor = 0xFFDB3427;
                // The null check is needed because a switch on a null String throws
                // NullPointerException.
                if (item.getOrderStatus() != null) {
                    switch (item.getOrderStatus()) {

                        case "1010"://已评价
                            status = "已评价";
                            statusColor = 0xFFDB3427;
                            break;
                        case "1009"://已结算
                            status = "已结算";
                            statusColor = 0xFFFD9401;
                            break;
                        case "2020":
                        case "2021":
                        case "2022":
                            status = "已取消";
                            statusColor = 0xFFDB3427;
                            break;
                        case "2023"://已超时
                            status = "已超时";
                            statusColor = 0xFFDB3427;
                            break;
                        case "2024"://表示下单失败
                            status = "订单失败";
                            statusColor = 0xFFDB3427;
                            break;
                        default:
                            status = "未找到";
                            break;

                    }
                } else {
                    status = "未找到";

                }
                helper.setText(R.id.status, status)
                        .setTextColor(R.id.status, statusColor);

                //订单类型（101-政府补贴服务，102-社会化服务）
                helper.setGone(R.id.ad_detail, true);
                // The tag gets its own text, colour and background for 101 and 102, and is hidden
                // for any other value or null.
                if (item.getOrderType() != null) {
                    if (item.getOrderType().equals("101")) {
                        //政府补贴服务
                        helper.setText(R.id.ad_detail, "政府补贴服务");
                        helper.setTextColor(R.id.ad_detail, Color.parseColor("#00BA9C"));
                        helper.setBackgroundRes(R.id.ad_detail, R.drawable.tag_green);

                    } else if (item.getOrderType().equals("102")) {
                        //社会化服务
                        helper.setText(R.id.ad_detail, "社会化服务");
                        helper.setTextColor(R.id.ad_detail, Color.parseColor("#FD9401"));
                        helper.setBackgroundRes(R.id.ad_detail, R.drawable.tag_orange);
                    } else {
                        helper.setGone(R.id.ad_detail, false);
                    }
                } else {
                    helper.setGone(R.id.ad_detail, false);
                }

                String imgUrl = item.getImgUrl();
                // Loads in the background, showing the loading placeholder first and the fallback
                // image on failure, with both kept in memory and disk caches.
                ImageLoader.getInstance().displayImage(imgUrl, (ImageView) helper.getView(R.id.head_image), imageOptions);

                String staffType;
                // Same null guard as the status switch, for the same reason.
                if (item.getStaffType() != null) {//单位类型(1: 志愿者, 2: 邻里帮, 3: 服务商)
                    switch (item.getStaffType()) {
                        case "1":
                            staffType = "志愿者服务";
                            break;
                        case "2":
                            staffType = "邻里帮服务";
                            break;
                        case "3":
                            staffType = "服务商服务";
                            break;
                        default:
                            staffType = "未知服务类型";
                    }
                } else {
                    staffType = "未知服务类型";
                }
                helper.setText(R.id.type, staffType);
            }
        };

        recyclerView.setAdapter(adapter);
        adapter.openLoadAnimation();
        // The empty view appears whenever the adapter has no data, for example after
        // setNewData(null) on a failed or empty first page.
        setEmptyView();

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void setListeners() {

        // A pull goes through reloadOrders, which resets the base class's load state before
        // reloading.
        refreshLayout.setOnRefreshListener(this::reloadOrders);

        // Fires when the list is scrolled to its end; see onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this::onLoadMoreRequested, recyclerView);
        adapter.setOnItemClickListener(this::onItemClicked);
        adapter.setOnItemChildClickListener(this::onItemChildClicked);

    }

    @Override
    protected void lazyLoad() {
        LoadingDialog dialog = LoadingDialog.make(activity);
        dialog.setMessage("订单获取中..");
        dialog.show();
        // requestOrders runs on the main thread 700 ms later. Results arrive there through
        // observeOn.
        recyclerView.postDelayed(() -> requestOrders(false), 700);
    }

    public static HistoryOrderListFragment newInstance() {
        return new HistoryOrderListFragment();
    }

    private void requestOrders(boolean isLoadMore) {
        // The token is read on every request so a newly stored one is picked up.
        final String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // A fresh load empties the list and notifies at once, so old rows disappear before the
        // reply arrives.
        if (!isLoadMore) {
            orders.clear();
            adapter.notifyDataSetChanged();
            page = 1;
        }
        // Passes the token, two fixed filter values, the page number and a page size of 6.
        MyApplication.apiService.findOrdersPage(token, "2", "", page, 6)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The spinner, dialog or refresh lock is released before parsing, so the UI is
                // unlocked even when parsing throws.
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    LoadingDialog.cancel();
                } else {
                    refreshLayout.setEnabled(true);
                }

                try {
                    String string = responseBody.string();
                    // Parsed once untyped to read status, code and message, and a second time with
                    // the full generic type only when status is true.
                    ResponseBean r = new Gson().fromJson(string, ResponseBean.class);
                    if (r.isStatus()) {
                        ResponseBean<BaseListBean<OrderModel>> end =
                                new Gson().fromJson(string, new TypeToken<ResponseBean<BaseListBean<OrderModel>>>() {
                                }.getType());
                        // This local name shadows the field, which is why the field is reached
                        // through HistoryOrderListFragment.this below.
                        BaseListBean<OrderModel> orders = end.getData();

                        // Advancing only here means a failed page is asked for again on the next
                        // attempt.
                        page++;
                        // Size taken before addAll is where the new rows start: with 6 rows and 6
                        // more arriving, rows 6 to 11 are reported as inserted.
                        int nowSize = HistoryOrderListFragment.this.orders.size();
                        HistoryOrderListFragment.this.orders.addAll(orders.getData());
                        if (!isLoadMore) {
                            // Only the first page sets totalCount; later pages leave it as it is.
                            totalCount = orders.getCount();
                            if (HistoryOrderListFragment.this.orders.size() > 0) {
                                adapter.setNewData(HistoryOrderListFragment.this.orders);
                            } else {
                                // An empty first page is passed as null so the empty view shows.
                                adapter.setNewData(null);
                            }
                        } else {
                            adapter.notifyItemRangeInserted(nowSize, orders.getData().size());
                            adapter.loadMoreComplete();
                        }
                    } else {
                        // A failed later page marks the load-more as failed and keeps the rows
                        // already shown, while a failed first page empties the list.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        } else {
                            adapter.setNewData(null);
                        }
                        // Code 10009 opens LoginActivity when the fragment is still attached; the
                        // toast shows either way.
                        if ("10009".equals(r.getCode())) {
                            if (activity != null) {
                                Intent intent = new Intent(activity, LoginActivity.class);
                                startActivity(intent);
                            }
                            showToast("登录过期，请重新登录");
                        } else {
                            showToast("获取订单失败," + r.getMsg());
                        }

                    }
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    if (isLoadMore) {
                        adapter.loadMoreFail();
                    } else {
                        adapter.setNewData(null);
                    }
                    showToast("获取订单失败," + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.log("==onError==" + e.getMessage());
                // Releases the same dialog, spinner or refresh lock as onNext, because onNext is
                // not called on error.
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    LoadingDialog.cancel();
                    adapter.setNewData(null);
                } else {
                    refreshLayout.setEnabled(true);
                    adapter.loadMoreFail();
                }
                showToast("获取订单失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void reloadOrders() {
        // Also called from onActivityResult, so returning from a child screen resets paging the
        // same way a pull does.
        super.resetLoadState();
        super.reloadOrders();
    }

    private void setEmptyView() {
        // The list is given as parent only for layout parameters; false keeps the view detached
        // until the adapter places it.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.none)).setText(R.string.no_order);
        adapter.setEmptyView(emptyView);
    }

    private void onLoadMoreRequested() {
        // Pull-to-refresh stays disabled until the load-more ends, so a refresh cannot reset page
        // while a load-more is pending.
        refreshLayout.setEnabled(false);
        recyclerView.postDelayed(this::loadMoreOrders, 700);

    }

    private void loadMoreOrders() {

        // With totalCount 14, pages bring 6, 12, then 14 rows, and the next check sees 14 ≥ 14 and
        // ends paging; a totalCount of 0 ends it at once.
        if (adapter.getData().size() >= totalCount) {
            adapter.loadMoreEnd();
            // Refresh is re-enabled here when nothing is requested, otherwise when the request finishes.
            refreshLayout.setEnabled(true);
        } else {
            requestOrders(true);
        }
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {

        // Proceeds only when isFastClick returns false.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            // The detail screen gets canOperate false and the number of the tapped order, taken
            // from the same list the adapter shows.
            intent.setClass(activity, OrderDetailActivity.class).putExtra("canOperate", false).putExtra("orderNo", orders.get(position).getOrderNo());
            startActivityForResult(intent, ORDER_DETAIL_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either child screen returning RESULT_OK reloads the list from page 1.
        if (resultCode == Activity.RESULT_OK) {
            reloadOrders();
        }

    }

    private void onItemChildClicked(BaseQuickAdapter adapter, View view, int position) {
        if (!ClickUtils.isFastClick()) {

            // Only feedback was registered with addOnClickListener in convert, so it is the only
            // child id that reaches here.
            switch (view.getId()) {
                case R.id.feedback:
                    Intent intent = new Intent();
                    intent.setClass(activity, FeedBackActivity.class)
                            .putExtra("no", orders.get(position).getOrderNo());
                    startActivityForResult(intent, FEEDBACK_REQUEST_CODE);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        activity = (MyComplaintActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, requestOrders's null check stops it from starting LoginActivity.
        activity = null;
    }

}
