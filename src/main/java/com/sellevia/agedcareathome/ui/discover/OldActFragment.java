/*
 * Shows one tab of activity entries as a paged, searchable, pull-to-refresh list, with an image
 * banner in LRSHQ mode. newInstance stores the mode and typeCode in the arguments, onCreate reads
 * them back, and initViews, initData and setListeners build and wire the views. lazyLoad shows a
 * loading dialog and, after 700 ms, fetches page one through loadLrshq or loadActivities;
 * load-more calls the same loader with isLoadMore true. Both loaders share items, page and
 * totalCount, and the adapter is built over the same items list. Every subscription goes into
 * disposables, which onDetach clears.
 */
package com.sellevia.agedcareathome.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad2Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CustomListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.InformationModel;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.web.WebActivity;
import com.sellevia.agedcareathome.view.BannerImageHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OldActFragment extends LazyLoad2Fragment {

    /**
     * Cast from the context in onAttach; it is the Intent context and the LoadingDialog owner, and
     * is null after onDetach.
     */
    protected OldActActivity activity;

    // 为 true 时显示轮播图并加载 LRSHQ 列表
    private Boolean isLrshqMode;

    // 类型
    private String typeCode;

    // 关键词
    private String keyword;

    // 列表
    private RecyclerView recyclerView;
    /**
     * Adapter rows come from this list; onItemClick indexes it by adapter position, so rows and
     * list positions must stay aligned.
     */
    private List<InformationModel> items = new ArrayList<>();
    // 适配器
    private BaseQuickAdapter<InformationModel, BaseViewHolder> adapter;


    // 搜索框
    private EditText searchEdit;

    // 加载页数
    private int page = 1;
    // 列表总数
    private int totalCount;
    // 图片加载选项
    private DisplayImageOptions imageOptions;
    // 下拉刷新
    private SwipeRefreshLayout refreshLayout;

    // 滚动页
    private ConvenientBanner banner;
    // 滚动页图片
    private List<String> bannerImages = new ArrayList<>();
    // 网络请求订阅
    private final CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Fetches pages of 10 entries for typeCode and the current keyword. A first-page call clears
     * items and sets page to 1; each successful reply increments page, so page always names the
     * next page to fetch. Example: after the first load page is 2, the next load-more requests
     * page 2 and leaves page at 3.
     */
    private void loadActivities(String typeCode, boolean isLoadMore) {

        if (!isLoadMore) {
            this.items.clear();
            // Notifying right after the clear keeps the RecyclerView from holding positions for
            // rows that are no longer in the list while the request is in flight.
            adapter.notifyDataSetChanged();
            this.page = 1;
        }

        // keyword is null whenever the search box holds only whitespace or nothing; see
        // onSearchAction and the TextWatcher.
        MyApplication.apiService.getMobileGridByText(typeCode, keyword, page, 10)
                // 子线程进行Http请求
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                // 转到主线程更新UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // A first-page load ends the refresh indicator and calls LoadingDialog.cancel() on every
                        // reply, successful or not.
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                        } else {
                            // A load-more reply re-enables pull-to-refresh, which
                            // onLoadMoreRequested disabled.
                            refreshLayout.setEnabled(true);
                        }
                        try {
                            String json = responseBody.string();
                            // The first parse reads only the status, code and msg. The second
                            // parse needs a TypeToken because the generic payload type is erased
                            // at runtime and Gson could not build InformationModel rows from the
                            // raw class.
                            ResponseBean result = new Gson().fromJson(json, ResponseBean.class);
                            if (result.isStatus()) {

                                Type type = new TypeToken<ResponseBean<CustomListBean<InformationModel>>>() {
                                }.getType();
                                ResponseBean<CustomListBean<InformationModel>> responseBeanCustomListBean = new Gson().fromJson(json, type);
                                CustomListBean<InformationModel> customListBean = responseBeanCustomListBean.getData();
                                page++;
                                // start is the index of the first new row. With 10 rows present
                                // and 10 arriving, positions 10 to 19 are reported as inserted.
                                int start = items.size();
                                items.addAll(customListBean.getRows());
                                if (!isLoadMore) {
                                    // 保存记录总数量,用于判断滑动加载是否到达终点
                                    totalCount = customListBean.getTotal();
                                    // An empty first page passes null, so the adapter shows the
                                    // view set in setEmptyView.
                                    if (items.size() > 0) {
                                        adapter.setNewData(items);
                                    } else {
                                        adapter.setNewData(null);
                                    }
                                } else {
                                    adapter.notifyItemRangeInserted(start, customListBean.getRows().size());
                                    // Marks this load-more as done, so the adapter asks for the
                                    // next page when the list bottom is reached again.
                                    adapter.loadMoreComplete();
                                }

                            } else {
                                if (isLoadMore) {
                                    adapter.loadMoreFail();
                                } else {
                                    adapter.setNewData(null);
                                }
                                // Reply code "10009" opens LoginActivity with the login-expired
                                // message; any other failure shows the server's msg.
                                if ("10009".equals(result.getCode())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取订单失败," + result.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            // On a read or parse failure, a load-more is marked failed; a
                            // first-page load leaves the list empty and shows no message.
                            e.printStackTrace();
                            if (isLoadMore) {
                                adapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger2.error("==onError==" + e.getMessage());
                        // onNext is not called on error, so the same cleanup is repeated here. A
                        // first page also empties the adapter, and a load-more is marked failed
                        // and refresh re-enabled.
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                            adapter.setNewData(null);
                        } else {
                            adapter.loadMoreFail();
                            refreshLayout.setEnabled(true);
                        }
                        showMessage("获取订单失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Collected so that onDetach can dispose any request still running.
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * LRSHQ-mode loader that pages 5 rows at a time through the filter query with the fixed code
     * "LRSHQ" and the keyword. Rows typed LRSHQ_XCT are dropped here because loadBanners shows
     * them. The page, clearing and adapter handling follow loadActivities.
     */
    private void loadLrshq(boolean isLoadMore) {
        if (!isLoadMore) {
            this.items.clear();
            adapter.notifyDataSetChanged();
            this.page = 1;
        }

        MyApplication.apiService.getMobileGridByFilter("1", "LRSHQ", keyword, page, 5)
                // 子线程进行Http请求
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                // 转到主线程更新UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                        } else {
                            refreshLayout.setEnabled(true);
                        }
                        try {
                            String json = responseBody.string();
                            ResponseBean result = new Gson().fromJson(json, ResponseBean.class);
                            if (result.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CustomListBean<InformationModel>>>() {
                                }.getType();
                                ResponseBean<CustomListBean<InformationModel>> responseBeanCustomListBean = new Gson().fromJson(json, type);
                                CustomListBean<InformationModel> customListBean = responseBeanCustomListBean.getData();
                                page++;
                                int start = items.size();
                                // Only the kept rows enter items, so a page can add fewer than the
                                // 5 rows it received.
                                for (InformationModel informationModel : customListBean.getRows()) {
                                    // 筛选备用的幻灯片
                                    if ("LRSHQ_XCT".equals(informationModel.getTypeCode())) {
                                        continue;
                                    }
                                    items.add(informationModel);
                                }
                                // totalCount is reduced by the rows dropped from this page, so
                                // loadMore compares against a count the list can reach. Example:
                                // total 20, 5 rows arrive, 1 is LRSHQ_XCT and 4 are kept, so
                                // totalCount becomes 20 - (5 - 4) = 19. On a first page items
                                // starts empty, so items.size() equals the kept count.
                                if (!isLoadMore) {
                                    // 保存记录总数量,用于判断滑动加载是否到达终点
                                    totalCount = customListBean.getTotal() - (customListBean.getRows().size() - items.size());
                                    adapter.setNewData(items);
                                    if (items.size() > 0) {
                                        adapter.setNewData(items);
                                    } else {
                                        adapter.setNewData(null);
                                    }
                                } else {
                                    // The same adjustment for each later page: 5 rows arrive and 4
                                    // are kept (start 4, size 8), so totalCount drops by 5 - 4 =
                                    // 1.
                                    totalCount -= customListBean.getRows().size() - (items.size() - start);
                                    // Only the kept rows are reported as inserted, matching what
                                    // was added to items.
                                    adapter.notifyItemRangeInserted(start, items.size() - start);
                                    adapter.loadMoreComplete();
                                }
                            } else {
                                if (isLoadMore) {
                                    adapter.loadMoreFail();
                                } else {
                                    adapter.setNewData(null);
                                }
                                if ("10009".equals(result.getCode())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取订单失败," + result.getMsg());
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
                    public void onError(@NonNull Throwable e) {
                        Logger2.error("==onError==" + e.getMessage());
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            LoadingDialog.cancel();
                            adapter.setNewData(null);
                        } else {
                            adapter.loadMoreFail();
                            refreshLayout.setEnabled(true);
                        }
                        showMessage("获取订单失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Fills the banner from LRSHQ_XCT entries, requested with arguments 1 and 6. Each row's img
     * becomes a page, and a tap opens WebActivity with that row's title, its content as "url", and
     * its id. It runs from initData in LRSHQ mode only.
     */
    private void loadBanners() {
        MyApplication.apiService.getMobileGridByCode("LRSHQ_XCT", 1, 6)
                // 子线程进行Http请求
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                // 转到主线程更新UI
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // This reply also cancels the loading dialog, so whichever reply, banner
                        // or first list page, arrives first dismisses it.
                        LoadingDialog.cancel();
                        try {
                            String json = responseBody.string();
                            ResponseBean result = new Gson().fromJson(json, ResponseBean.class);
                            if (result.isStatus()) {
                                // 加载滑动banners
                                Type type = new TypeToken<ResponseBean<CustomListBean<InformationModel>>>() {
                                }.getType();
                                ResponseBean<CustomListBean<InformationModel>> responseBeanCustomListBean = new Gson().fromJson(json, type);
                                CustomListBean<InformationModel> customListBean = responseBeanCustomListBean.getData();
                                List<InformationModel> rows = customListBean.getRows();

                                // Clearing first means a second banner load replaces the pages
                                // instead of appending duplicates.
                                bannerImages.clear();
                                for (InformationModel informationModel : rows) {
                                    bannerImages.add(informationModel.getImg());
                                }

                                // Each page gets a BannerImageHolder over item_networkimage, built
                                // from the list of image URLs.
                                banner.setPages(new CBViewHolderCreator() {
                                    @Override
                                    public BannerImageHolder createHolder(View view) {

                                        return new BannerImageHolder(view);
                                    }

                                    @Override
                                    public int getLayoutId() {
                                        return R.layout.item_networkimage;
                                    }
                                }, bannerImages);
                                // 前面是图标设置，后面是选中的图标设置
                                banner.setPageIndicator(new int[]{
                                        R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused
                                });

                                // The lambda holds rows, the same list the images came from, so
                                // page index i opens rows.get(i).
                                banner.setOnItemClickListener(index -> {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, WebActivity.class)
                                            .putExtra("title", rows.get(index).getTitle())
                                            .putExtra("url", rows.get(index).getContent())
                                            .putExtra("id", rows.get(index).getId());
                                    startActivity(intent);
                                    Logger2.info("点击了第" + index + "个");
                                });


                            } else {
                                // Same "10009" handling as the list loaders; the banner is left
                                // unchanged on any failure.
                                if ("10009".equals(result.getCode())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivity(intent);
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取订单失败," + result.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            // Unlike the list loaders, a read or parse failure here also shows a
                            // message.
                            e.printStackTrace();
                            showMessage("获取订单失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger2.error("==onError==" + e.getMessage());
                        LoadingDialog.cancel();
                        showMessage("获取订单失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * The empty view is inflated with recyclerView as the layout parent but not attached, because
     * the adapter adds it itself when its data is empty.
     */
    private void setEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView noInfo = emptyView.findViewById(R.id.none);
        noInfo.setText(R.string.no_information);
        adapter.setEmptyView(emptyView);
    }

    /**
     * isLrshqMode is a Boolean and is unboxed here; it is set from the arguments in onCreate.
     */
    private void toggleBanner() {
        if (isLrshqMode) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Stops paging once the adapter holds totalCount rows. Example: total 23 with 10 per page
     * gives 10 and then 20, both below 23, so a third page loads; 23 then reaches the total, so
     * the next request ends loading and re-enables refresh.
     */
    private void loadMore() {
        if (adapter.getData().size() >= totalCount) {
            adapter.loadMoreEnd();
            refreshLayout.setEnabled(true);
        } else {
            if (isLrshqMode) {
                loadLrshq(true);
            } else {
                loadActivities(typeCode, true);
            }
        }
    }

    private void onLoadMoreRequested() {
        // Pull-to-refresh stays disabled until the load-more ends, so a refresh cannot reset page
        // and items while a load-more is pending.
        refreshLayout.setEnabled(false);
        // The actual load is deferred by 700 ms through the RecyclerView's message queue.
        recyclerView.postDelayed(() -> loadMore(), 700);
    }

    /**
     * Opens WebActivity for the tapped entry, passing its content as "url", unless
     * ClickUtils.isFastClick() reports a fast repeat.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class)
                    .putExtra("title", items.get(position).getTitle())
                    .putExtra("url", items.get(position).getContent())
                    .putExtra("id", items.get(position).getId());
            startActivity(intent);

        }
    }

    /**
     * Only the IME search action reloads. Whitespace-only input is stored as a null keyword, and
     * returning false leaves the key event unconsumed so default editor handling still runs.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEdit.getText().toString().trim();
            if (StringUtils.isEmpty(keyword)) {
                keyword = null;
            }
            onRefresh();
        }
        return false;
    }

    /**
     * Both pull-to-refresh and the search action reach this method; it calls the base class's
     * prepareRefresh before its onRefresh.
     */
    @Override
    public void onRefresh() {
        super.prepareRefresh();
        super.onRefresh();
    }


    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARG_LRSHQ_MODE = "param1";
    private static final String ARG_TYPE_CODE = "param2";

    /**
     * ARG_LRSHQ_MODE carries the mode flag and ARG_TYPE_CODE the typeCode. Keeping them in the
     * arguments Bundle lets them survive fragment recreation.
     */
    public static OldActFragment newInstance(boolean isLrshqMode, String typeCode) {
        OldActFragment fragment = new OldActFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LRSHQ_MODE, isLrshqMode);
        args.putString(ARG_TYPE_CODE, typeCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments, isLrshqMode and typeCode stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.isLrshqMode = this.getArguments().getBoolean(ARG_LRSHQ_MODE);
            this.typeCode = this.getArguments().getString(ARG_TYPE_CODE);
        }
    }

    @Override
    protected void initViews(@NonNull View view) {
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.searchEdit = view.findViewById(R.id.edit_key);
        this.banner = view.findViewById(R.id.convenientBanner);
        this.refreshLayout = view.findViewById(R.id.refresh);
    }

    /**
     * The banner visibility is set first. The adapter must exist before setEmptyView runs, because
     * that method calls adapter.setEmptyView.
     */
    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        toggleBanner();

        // 下拉刷新
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        // 图片加载选项
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Sets a placeholder while loading and a fallback image on failure, with memory and disk
        // caching. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        builder.showImageOnLoading(R.mipmap.head_image)
                .showImageOnFail(R.mipmap.no_resource)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        this.imageOptions = builder.build();

        // 设置控件
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // The adapter is raw-typed, so convert receives Object and casts it; it is built over
        // items, the list the loaders fill.
        this.adapter = new BaseQuickAdapter(R.layout.layout_item_activity, this.items) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                InformationModel informationModel = (InformationModel) item;
                // A null source is shown as an empty string; title and publish date are set as
                // given.
                helper.setText(R.id.news_title, informationModel.getTitle())
                        .setText(R.id.news_from, informationModel.getFromSource() == null ? "" : informationModel.getFromSource())
                        .setText(R.id.publish_date, informationModel.getPublishDate());

                ImageView image = helper.getView(R.id.news_image);
                // Each row image loads through the shared ImageLoader with the options built
                // above.
                ImageLoader.getInstance().displayImage(informationModel.getImg(), image, imageOptions);

            }
        };
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.openLoadAnimation();

        // 空列表提示
        setEmptyView();

        // 滚动图初始化
        if (this.isLrshqMode) {
            // Only LRSHQ mode loads banner pages; in other modes toggleBanner has already hidden
            // the banner.
            loadBanners();
        }
    }

    @NonNull
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    @Override
    protected void setListeners() {
        this.refreshLayout.setOnRefreshListener(this::onRefresh);
        // Passing recyclerView lets the adapter detect scrolling to the bottom and call
        // onLoadMoreRequested.
        this.adapter.setOnLoadMoreListener(this::onLoadMoreRequested, this.recyclerView);
        this.adapter.setOnItemClickListener(this::onItemClick);

        this.searchEdit.setOnEditorActionListener(this::onSearchAction);
        // Every edit updates keyword without reloading. The new value is used by the next refresh
        // or search, and also by any later load-more on the current list.
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    keyword = null;
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // The LoadingDialog object built here with the loading text pairs with the LoadingDialog.cancel() calls in the
        // first-page reply handlers.
        LoadingDialog build = LoadingDialog.make(activity);
        // The dialog shows the loading text until a first-page reply or banner reply cancels it.
        build.setMessage("活动获取中..");
        build.show();

        // 设置延时间隔
        recyclerView.postDelayed(() -> {
            // The first page is loaded 700 ms after the dialog appears, using the loader that
            // matches the mode.
            if (isLrshqMode) {
                loadLrshq(false);
            } else {
                loadActivities(typeCode, false);
            }
        }, 700);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (OldActActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear() disposes every pending request and leaves the container usable if the fragment
        // attaches again.
        disposables.clear();
        this.activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner stops auto-turning while paused and restarts in onResume.
        banner.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startTurning();
    }
}
