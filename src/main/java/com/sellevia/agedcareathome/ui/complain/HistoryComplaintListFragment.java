/*
 * Shows the user's complaint history as a paged list inside MyComplaintActivity. lazyLoad shows a
 * loading dialog and, after 700 ms, loads page 1. Scrolling to the end waits 700 ms, then fetches
 * the next page of 6 until the adapter holds totalCount items. pageNum, totalCount and the
 * complaints list are shared by refresh and load-more, so swipe refresh is disabled while a
 * load-more is pending. Rows colour their status by delFlag, and an expired-login response opens
 * the login screen.
 */
package com.sellevia.agedcareathome.ui.complain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sellevia.agedcareathome.data.model.ComplaintModel;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 历史投诉
 */
public class HistoryComplaintListFragment extends LazyLoad2Fragment {
    /**
     * Used for the detail screen; onActivityResult checks only the result code, so any RESULT_OK
     * reply triggers a refresh.
     */
    private static int detailRequestCode = 150;
    /**
     * Set in onAttach by casting the context, so the host must be a MyComplaintActivity; it is
     * null after detach.
     */
    protected MyComplaintActivity complainActivity;
    private List<ComplaintModel> complaints = new ArrayList<>();
    /**
     * pageNum is the next page to request; totalCount is set only by refresh responses and bounds
     * load-more.
     */
    private int pageNum = 1, totalCount;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;

    public static HistoryComplaintListFragment newInstance() {
        return new HistoryComplaintListFragment();
    }

    @Override
    protected void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.refresh);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        // complainActivity serves as the context, so this must run while the fragment is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(complainActivity));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<ComplaintModel, BaseViewHolder>(R.layout.item_complaint, complaints) {
            @Override
            protected void convert(BaseViewHolder helper, ComplaintModel item) {
                helper.setText(R.id.order_num, item.getOrderNo())
                        .setText(R.id.service_name, item.getServiceName())
                        .setText(R.id.service_person, item.getContactName())
                        .setText(R.id.tv_time, item.getCreateTime());
                // Starts as the unknown-status label in red; delFlag "0", "1" and "2" select three
                // labels and colours, and any other value, or null, keeps the default. For
                // example, "1" gives the completed label in #00BA9C.
                String text = "未知状态";
                int color = Color.parseColor("#DB3427");
                if (item.getDelFlag() != null) {
                    String stateString = item.getDelFlag();
                    switch (stateString) {
                        case "0":
                            text = "已投诉";
                            color = Color.parseColor("#FD9401");
                            break;
                        case "1":
                            text = "处理完成";
                            color = Color.parseColor("#00BA9C");
                            break;
                        case "2":
                            text = "已移除";
                            color = Color.parseColor("#DB3427");
                            break;
                    }
                }
                helper.setText(R.id.tv_status, text).setTextColor(R.id.tv_status, color);
            }
        });
        adapter.openLoadAnimation();
        // Installs the view shown when the adapter has no rows.
        initEmptyView();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    protected void setListeners() {
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Load-more goes through a delayed check rather than loading at once.
        adapter.setOnLoadMoreListener(() -> onLoadMoreDelayed(), recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) ->
                onItemClick(adapter, view, position));
    }

    @Override
    protected void lazyLoad() {
        LoadingDialog loadingDialog = LoadingDialog.make(complainActivity);
        loadingDialog.setMessage("投诉获取中..");
        loadingDialog.show();
        // The task cancels its own timer, so the timer thread ends after this single run.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Runs on the timer's thread; the Rx chain moves the request to the io scheduler
                // and the callbacks to the main thread.
                loadComplaints(false);
            }
        };
        timer.schedule(task, 700);
    }

    private void loadComplaints(boolean isLoadMore) {
        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        // A refresh starts over: go back to page 1 before the request; the list is cleared on the
        // main thread when the response arrives.
        if (!isLoadMore) {
            pageNum = 1;
        }
        // Fixed page size of 6.
        MyApplication.apiService.getComplainList(token, pageNum, 6)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Only a refresh stops the spinner and calls LoadingDialog.cancel(); a load-more is
                        // closed through the adapter's load-more state instead.
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                        try {
                            String result = responseBody.string();
                            Gson gson = new Gson();
                            ResponseBean bean = gson.fromJson(result, ResponseBean.class);
                            if (bean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<BaseListBean<ComplaintModel>>>() {
                                }.getType();
                                ResponseBean<BaseListBean<ComplaintModel>> baseMode = new Gson().fromJson(result, type);
                                BaseListBean<ComplaintModel> complainList = baseMode.getData();
                                // pageNum advances only on a successful response, so a failed
                                // load-more retries the same page. After a refresh succeeds it is
                                // 2, and the next load-more asks for page 2.
                                pageNum++;
                                if (!isLoadMore) {
                                    complaints.clear();
                                }
                                // The size before appending is the start of the insert range: 6
                                // existing rows plus 6 new gives notifyItemRangeInserted(6, 6).
                                int current = complaints.size();
                                complaints.addAll(complainList.getData());
                                if (!isLoadMore) {
                                    totalCount = complainList.getCount();
                                    if (complaints.size() > 0) {
                                        adapter.setNewData(complaints);
                                    } else {
                                        // Clears the adapter so the empty view from initEmptyView
                                        // can show.
                                        adapter.setNewData(null);
                                    }
                                } else {
                                    adapter.notifyItemRangeInserted(current, complainList.getData().size());
                                    adapter.loadMoreComplete();
                                }
                            } else {
                                if (isLoadMore) {
                                    adapter.loadMoreFail();
                                } else {
                                    adapter.setNewData(null);
                                }
                                // Code "10009" means the login expired: the login screen opens if
                                // the fragment is still attached, and the toast is shown either
                                // way.
                                if ("10009".equals(bean.getCode())) {
                                    if (complainActivity != null) {
                                        Intent loginIntent = new Intent(complainActivity, LoginActivity.class);
                                        startActivity(loginIntent);
                                    }
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取投诉失败," + bean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            if (isLoadMore) {
                                adapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.debug("==onError==" + e.getMessage());
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                            adapter.setNewData(null);
                        } else {
                            adapter.loadMoreFail();
                            refreshLayout.setEnabled(true);
                        }
                        showToast("获取投诉失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets the base class's load state before handing over to its refresh.
        super.resetLoadState();
        super.onRefresh();
    }

    private void onLoadMoreDelayed() {
        // Swipe refresh is off while a load-more is pending, so a refresh cannot reset pageNum
        // underneath it; it is turned back on when the load-more ends.
        refreshLayout.setEnabled(false);
        // After 700 ms, tryLoadMore decides whether there is anything left to fetch.
        recyclerView.postDelayed(() -> tryLoadMore(), 700);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any successful return, such as a change made on the detail screen.
        if (resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    private void initEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView emptyText = emptyView.findViewById(R.id.none);
        emptyText.setText(R.string.no_order);
        adapter.setEmptyView(emptyView);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(complainActivity, ComplainDetailActivity.class)
                .putExtra("model", complaints.get(position));
        startActivityForResult(intent, detailRequestCode);
    }

    private void tryLoadMore() {
        // Stops when the adapter holds totalCount rows. With totalCount 14: at 12 rows page 3 is
        // requested; at 14, loadMoreEnd is called and refresh is enabled again.
        if (adapter.getData().size() >= totalCount) {
            adapter.loadMoreEnd();
            refreshLayout.setEnabled(true);
        } else {
            loadComplaints(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast so the fragment can use its host as the context for dialogs, layouts and intents.
        complainActivity = (MyComplaintActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so responses arriving after detach skip starting the login screen from a stale
        // activity.
        complainActivity = null;
    }

}
