/*
 * Lists nearby providers or service staff six per page, lets the user check one row, and returns
 * that row to the caller. The filters come from intent extras, and staffType "3" switches every
 * branch to store mode: title, messages, row content, empty text and detail target.
 * loadStoreList(false) resets to page 1 and replaces the list, while loadStoreList(true) appends
 * the next page. Both share pageNumber, totalCount and the items list, which the adapter also
 * holds. selectedPosition is shared by the row binder, the checkbox toggle and the submit button.
 * bindListeners uses the adapter created in the parameterless initData, so that method must run
 * first.
 */
package com.sellevia.agedcareathome.ui.store;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.BaseListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.StoreFilterBean;
import com.sellevia.agedcareathome.data.model.StoreModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StoreListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This is the same list object the adapter displays, so adding or clearing here only shows
     * after a notify or setNewData call.
     */
    private List<StoreModel> items = new ArrayList<>();
    /**
     * Set only from the first page's response, then compared with the loaded row count to decide
     * whether to load another page.
     */
    private int totalCount = 0;
    /**
     * The next page to request: reset to 1 on a full reload and incremented after each successful
     * page.
     */
    private int pageNumber = 1;
    private BaseQuickAdapter<StoreModel, BaseViewHolder> adapter;
    private String street;
    private String community;
    private String serviceCode;
    private String orderType;
    private String staffType;
    private String latitude;
    private String longitude;
    /**
     * Chosen in initData from staffType and reused by every loading dialog and error toast.
     */
    private String loadingMessage;
    private String errorPrefix;
    private DisplayImageOptions imageOptions;
    private TextView titleView;
    private TextView addView;
    /**
     * 当前选中item位置
     */
    private int selectedPosition = -1;

    @Override
    protected void initData(Bundle savedInstanceState) {
        street = getIntent().getStringExtra("street");
        community = getIntent().getStringExtra("community");
        serviceCode = getIntent().getStringExtra("code");
        orderType = getIntent().getStringExtra("type");
        staffType = getIntent().getStringExtra("person");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        selectedPosition = getIntent().getIntExtra("position", -1);
    }

    @Override
    protected void initData() {
        // "3" selects store mode; every other value, including null, is treated as staff.
        if ("3".equals(staffType)) {
            titleView.setText("附近商家");
            loadingMessage = "服务商获取中..";
            errorPrefix = "获取服务商失败,";
        } else {
            titleView.setText("附近人员");
            loadingMessage = "服务人员获取中..";
            errorPrefix = "获取服务人员失败,";
        }
        addView.setText("提交");
        // Clears any refresh spinner before the first load, which shows its own loading dialog
        // instead.
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.no_resource);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Built on the shared items list; bindListeners attaches its click and load-more listeners
        // to this adapter.
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<StoreModel, BaseViewHolder>(R.layout.layout_item_store, items) {
            @Override
            protected void convert(BaseViewHolder helper, StoreModel model) {
                // Registering icon_default sends checkbox taps to the child-click listener,
                // toggleSelection, instead of the row click that opens details.
                helper.setText(R.id.company_name, model.getProviderName())
                        .setText(R.id.service_num, model.getEndOrder())
                        .setText(R.id.star_store, model.getTotalScore())
                        .addOnClickListener(R.id.icon_default);
                ImageLoader.getInstance().displayImage(model.getBusinessImage(), (ImageView) helper.getView(R.id.company_image), imageOptions);
                if ("3".equals(staffType)) {
                    // In store mode the details view is shown and the description shows the intro;
                    // staff rows hide details and show the leader's phone in the same field.
                    helper.setGone(R.id.details, true)
                            .setText(R.id.service_desc, model.getIntro());
                } else {
                    helper.setGone(R.id.details, false)
                            .setText(R.id.service_desc, model.getLeaderPhone());
                }
                // 获取adapter实时的position, 而不是索引
                if (helper.getLayoutPosition() == selectedPosition) {
                    // The checked icon is drawn only on the row whose position equals
                    // selectedPosition, so at most one row looks checked.
                    helper.setImageResource(R.id.icon_default, R.mipmap.checked);
                } else {
                    helper.setImageResource(R.id.icon_default, R.mipmap.unchecked);
                }
            }
        });
        addView.setVisibility(View.VISIBLE);
        // The empty view appears when setNewData(null) or an empty list leaves the adapter with no
        // rows.
        setEmptyView();
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.show();
        // The first page is requested 500 ms after the loading dialog shows; it is a full reload,
        // so it starts at page 1.
        recyclerView.postDelayed(() -> loadStoreList(false), 500);
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
        addView = findViewById(R.id.tv_add);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void bindListeners() {

        refreshLayout.setOnRefreshListener(this::refreshData);
        addView.setOnClickListener(this::submitSelection);
        adapter.setOnItemClickListener(this::openDetail);
        adapter.setOnItemChildClickListener(this::toggleSelection);
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
    }

    public void back(View view) {
        // 0 equals RESULT_CANCELED, so the caller gets no selection on back.
        setResult(0);
        finish();
    }

    private void loadStoreList(final boolean isLoadMore) {
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // A full reload empties the shared list and tells the adapter before the request, so old
        // rows vanish at once and paging restarts at 1.
        if (!isLoadMore) {
            items.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
        }
        Gson gson = new Gson();
        StoreFilterBean filter = new StoreFilterBean();
        filter.setPage(pageNumber);
        // The page size is fixed at 6, and loadMoreOrEnd measures progress in these pages.
        filter.setLimit(6);
        filter.setCommunity(community);
        filter.setStreet(street);
        filter.setServiceCode(serviceCode);
        filter.setOrderType(orderType);
        filter.setStaffType(staffType);
        String message = gson.toJson(filter);
        // The filter is posted as a JSON body rather than as query parameters.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message);

        MyApplication.apiService.findProviders(token, requestBody).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                // The refresh spinner and loading dialog belong only to full reloads; load-more
                // uses the adapter's footer instead.
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                }
                try {
                    String json = body.string();
                    ResponseBean error = new Gson().fromJson(json, ResponseBean.class);
                    if (error.isStatus()) {
                        Type type = new TypeToken<ResponseBean<BaseListBean<StoreModel>>>() {
                        }.getType();
                        ResponseBean<BaseListBean<StoreModel>> responseBean = new Gson().fromJson(json, type);
                        BaseListBean<StoreModel> listBean = responseBean.getData();
                        // Advances only after a successful parse; for example, the first page
                        // moves pageNumber from 1 to 2.
                        pageNumber++;
                        // Size before appending gives the insert range. For example, with 6 rows
                        // loaded and 6 more arriving, this notifies positions 6 through 11.
                        int beforeSize = items.size();
                        items.addAll(listBean.getData());
                        if (!isLoadMore) {
                            // The total is taken only from a full reload, so later pages never
                            // change it.
                            totalCount = listBean.getCount();
                            if (items.size() > 0) {
                                // An empty first page is passed as null so the adapter shows the
                                // empty view.
                                adapter.setNewData(items);
                            } else {
                                adapter.setNewData(null);
                            }
                        } else {
                            adapter.notifyItemRangeInserted(beforeSize, listBean.getData().size());
                            adapter.loadMoreComplete();
                        }
                    } else if ("10009".equals(error.getCode())) {
                        // A failed load-more lets the footer offer a retry, while a full reload is
                        // cleared before sending the user to log in; onActivityResult reloads
                        // after a successful login.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        } else {
                            adapter.setNewData(null);
                        }
                        Intent intent = new Intent(StoreListActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 250);
                        showToast("登录过期，请重新登录");
                    } else {
                        // A load-more failure marks the footer failed; on a full reload the list
                        // stays empty, since it was cleared before the request.
                        if (isLoadMore) {
                            adapter.loadMoreFail();
                        }
                        showLongToast(errorPrefix + error.getMsg());
                    }

                } catch (IOException e1) {
                    e1.printStackTrace();
                    // An unreadable body ends a pending load-more as failed; on a full reload the
                    // list stays empty.
                    if (isLoadMore) {
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error("==onError==" + e.getMessage());
                // On a full reload the empty view replaces the list; on a load-more, the rows
                // already loaded are kept.
                if (!isLoadMore) {
                    refreshLayout.setRefreshing(false);
                    com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                    adapter.setNewData(null);
                } else {
                    adapter.loadMoreFail();
                }
                showToast(errorPrefix + e.getMessage());

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private void setEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView,
                false);
        TextView none = emptyView.findViewById(R.id.none);
        if ("3".equals(staffType)) {
            none.setText(R.string.no_store);

        } else {
            none.setText(R.string.no_people);
        }
        adapter.setEmptyView(emptyView);

    }

    private void loadMoreOrEnd() {
        // adapter.getData() is the items list. With totalCount 14, pages of 6 and 12 rows each
        // request another page; at 14 rows the footer shows the end.
        if ((adapter.getData().size()) >= totalCount) {
            adapter.loadMoreEnd();
        } else {
            loadStoreList(true);
        }
        // Pull-to-refresh is re-enabled after each load-more check.
        refreshLayout.setEnabled(true);
    }

    /**
     * Same full reload as the first load: the dialog, a 500 ms delay, then page 1.
     */
    private void refreshData() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage(loadingMessage);
        loadingDialog.show();
        recyclerView.postDelayed(() -> loadStoreList(false), 500);
    }

    private void submitSelection(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            // A passed position past the loaded rows was never shown as checked, so nothing is chosen.
            if (selectedPosition >= items.size()) {
                selectedPosition = -1;
            }
            if (selectedPosition > -1) {
                // The chosen StoreModel goes back under "model" only when a row is checked.
                intent.putExtra("model", items.get(selectedPosition));
            }
            // Always set, so a caller reading "select" gets -1 when nothing was chosen.
            intent.putExtra("select", selectedPosition);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void openDetail(BaseQuickAdapter adapter, View view, int position) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            if ("3".equals(staffType)) {
                //商家
                intent.setClass(StoreListActivity.this, StoreDetailActivity.class).putExtra("longitude", longitude).putExtra("latitude", latitude)
                        .putExtra("code", items.get(position).getProviderCode()
                        );
            } else {
                // Staff rows pass the whole model under "model" instead of a code.
                intent.setClass(StoreListActivity.this, StaffDetailActivity.class).putExtra("model", items.get(position));
            }
            startActivity(intent);

        }
    }

    /**
     * Tapping the checked row clears the choice, and tapping another row moves it.
     * notifyDataSetChanged rebinds every row, so the old check mark disappears as well.
     */
    private void toggleSelection(BaseQuickAdapter adapter, View view, int position) {
        if (!ClickUtils.isFastClick()) {
            switch (view.getId()) {
                case R.id.icon_default:
                    if (selectedPosition != position) {
                        selectedPosition = position;
                    } else {
                        selectedPosition = -1;
                    }
                    this.adapter.notifyDataSetChanged();
                    break;

            }

        }
    }

    private void loadMore() {
        // Waits 500 ms before deciding between loading the next page and ending.
        recyclerView.postDelayed(this::loadMoreOrEnd, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登录成功
        if (resultCode == RESULT_OK) {
            com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
            loadingDialog.setMessage(loadingMessage);
            loadingDialog.show();
            recyclerView.postDelayed(() -> loadStoreList(false), 500);

        }
    }
}
