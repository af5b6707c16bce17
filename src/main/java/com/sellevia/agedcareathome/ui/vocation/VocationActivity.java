/*
 * Lists the records returned by findOldCardHistory with their time, type, name and audit status,
 * and lets the user refresh the list by pulling down. initViews finds the views. initData styles
 * the refresh control and calls setupAdapter, which builds the adapter and starts the first load.
 * bindListeners then attaches the item and refresh listeners, so it needs the adapter to exist
 * already. Tapping a record opens the form screen for its card type. A RESULT_OK from that screen
 * reloads the list, and each request's subscription is kept until onDestroy.
 */
package com.sellevia.agedcareathome.ui.vocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.VocationModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VocationActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter starts with this list, and each successful load points the field at the parsed
     * list; onItemClick reads items by position from this field, so it must match what the adapter
     * shows.
     */
    private List<VocationModel> vocations = new ArrayList<>();
    private BaseQuickAdapter<VocationModel, BaseViewHolder> adapter;
    /**
     * Each request's subscription is added here in onSubscribe; clearing it in onDestroy disposes
     * them, so a late reply does not reach the handlers.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void loadVocations() {
        // Shown on every load, including a pull-to-refresh, and closed in onNext or onError.
        LoadingDialog dialog = LoadingDialog.make(this);
        dialog.setMessage("正在获取信息。。");
        dialog.show();
        String userToken = MyApplication.preferences.getString(AppConstants.USER_TOKEN);
        MyApplication.apiService.findOldCardHistory(userToken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        // Stops the pull-to-refresh spinner on every reply, whether or not the
                        // load started from a swipe.
                        refreshLayout.setRefreshing(false);
                        try {
                            String content = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(content, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // The body can be read only once, so the same content string is
                                // parsed again with a TypeToken to get a typed list in data.
                                ResponseBean handleResponse = new Gson().fromJson(content, new TypeToken<ResponseBean<List<VocationModel>>>() {
                                }.getType());
                                vocations = (List<VocationModel>) handleResponse.getData();
                                if (vocations.size() > 0) {
                                    adapter.setNewData(vocations);
                                } else {
                                    //显示无数据页面
                                    adapter.setNewData(null);
                                }
                            } else {
                                //加载无数据页面
                                adapter.setNewData(null);
                                // On any failure status the adapter's rows are cleared before the
                                // message is chosen, so the empty view is shown.
                                if ("10009".equals(responseBean.getCode())) {
                                    //登录过期，重新登录
                                    Intent intent = new Intent(VocationActivity.this, LoginActivity.class);
                                    // Started without a request code, so login returns no result
                                    // here and the list does not reload on its own.
                                    startActivity(intent);
                                    showShortToast("登录过期，请重新登录");
                                } else {
                                    showLongToast("获取订单列表失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            // A body read failure or malformed JSON also empties the list.
                            adapter.setNewData(null);
                            showShortToast("获取订单列表失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        refreshLayout.setRefreshing(false);
                        // Network and HTTP failures also clear the rows and stop the spinner, so
                        // the empty view replaces any stale rows.
                        adapter.setNewData(null);
                        showShortToast("获取订单列表失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showEmptyView() {
        View empty = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView none = empty.findViewById(R.id.none);
        none.setText(R.string.no_log);
        adapter.setEmptyView(empty);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_vocation);
    }

    @Override
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void initData() {
        refreshLayout.setRefreshing(false);
        // Sets the spinner colours; setRefreshing(false) first makes sure no spinner is showing
        // before any load.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        //设置圆形进度条背景色
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        setupAdapter();
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    protected void bindListeners() {
        // Needs the adapter created in setupAdapter, so initData must run before this.
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        // A pull reloads through the same path as the first load.
        refreshLayout.setOnRefreshListener(() -> loadVocations());
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are ignored while ClickUtils.isFastClick() returns true.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            // Card types "2" to "5" each open their own form screen, with the form code passed as
            // "code". Any other type, or none, returns without opening anything.
            String cardType = vocations.get(position).getCardType();
            if (cardType != null) {
                switch (cardType) {
                    case "2":
                        intent.setClass(VocationActivity.this, VocationOldAgeActivity.class).putExtra("code", vocations.get(position).getFormCode());
                        break;
                    case "3":
                        intent.setClass(VocationActivity.this, VocationEstimateActivity.class).putExtra("code", vocations.get(position).getFormCode());
                        break;
                    case "4":
                        intent.setClass(VocationActivity.this, VocationGovernmentActivity.class).putExtra("code", vocations.get(position).getFormCode());
                        break;
                    case "5":
                        intent.setClass(VocationActivity.this, VocationOldCareActivity.class).putExtra("code", vocations.get(position).getFormCode());
                        break;
                    default:
                        return;
                }
            } else {
                return;
            }
            // Request code 100; onActivityResult reloads on RESULT_OK whatever the request code
            // is.
            startActivityForResult(intent, 100);
        }
    }

    private void setupAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<VocationModel, BaseViewHolder>(R.layout.item_vocation, vocations) {
            @Override
            protected void convert(BaseViewHolder helper, VocationModel item) {
                // Runs for each row that is bound, including recycled rows.
                helper.setText(R.id.vocation_time, item.getCreateTime())
                        .setText(R.id.vocation_type, item.getCreateType())
                        .setText(R.id.vocation_name, item.getName());
                // Status "1" is pending, "2" is rejected and "3" is approved. Null or any other
                // value clears the status text and icon.
                helper.setText(R.id.vocation_status, "").setBackgroundRes(R.id.img_status, 0);
                if (item.getAuditStatus() != null) {
                    switch (item.getAuditStatus()) {
                        case "1":
                            helper.setTextColor(R.id.vocation_status, getResources().getColor(R.color.grey))
                                    .setBackgroundRes(R.id.img_status, R.mipmap.audit_wait)
                                    .setText(R.id.vocation_status, "审核中");
                            break;
                        case "2":
                            helper.setTextColor(R.id.vocation_status, getResources().getColor(R.color.red))
                                    .setBackgroundRes(R.id.img_status, R.mipmap.audit_fail)
                                    .setText(R.id.vocation_status, "审核失败");
                            break;
                        case "3":
                            helper.setTextColor(R.id.vocation_status, getResources().getColor(R.color.green))
                                    .setBackgroundRes(R.id.img_status, R.mipmap.audit_pass)
                                    .setText(R.id.vocation_status, "审核成功");
                            break;
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        showEmptyView();
        // The first load starts here, after the adapter and its empty view are in place.
        loadVocations();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that returns RESULT_OK triggers a fresh load, which also shows the loading
        // dialog.
        if (resultCode == RESULT_OK) {
            //刷新列表
            loadVocations();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing before super disposes any request that is still pending while the activity is
        // being torn down.
        disposables.clear();
        super.onDestroy();
    }
}
