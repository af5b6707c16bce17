/*
 * Shows a paged list of information items for one of three categories in a pull-to-refresh
 * RecyclerView, and opens an item's content in WebActivity when it is tapped. The category comes
 * from the "type" argument that newInstance sets and onCreate reads. lazyLoad and loadMore map
 * that category to a request code and call loadNews, which fetches pages of 10 rows on an IO
 * thread and updates newsList, the adapter and the page counter on the main thread. A first load
 * clears the list and records total, and each load-more page is appended until the adapter holds
 * total rows. Pull-to-refresh is turned off while a load-more is pending, and each request
 * subscription is kept in disposables and cleared in onDestroy.
 */
package com.sellevia.agedcareathome.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.sellevia.agedcareathome.bean.CustomListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.InformationModel;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.web.WebActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeNewsListFragment extends LazyLoad2Fragment {
	/**
	 * Set in onAttach by casting the host, so the fragment must be attached to a
	 * HomeNewsListActivity; it is null again after onDetach.
	 */
	protected HomeNewsListActivity activity;
	private RecyclerView recyclerView;
	private BaseQuickAdapter<InformationModel, BaseViewHolder> adapter;
	/**
	 * Row count the server reported on the latest first-page load; loadMore stops requesting once
	 * the adapter holds this many rows.
	 */
	private int total;
	private SwipeRefreshLayout refreshLayout;
	private DisplayImageOptions imageOptions;
	/**
	 * The adapter is built on this same list in initData, so editing it changes the adapter's rows
	 * directly, and each edit must be followed by an adapter notification.
	 */
	private List<InformationModel> newsList = new ArrayList<>();
	/**
	 * Next page to request, counting from 1; it is reset to 1 on a first load and raised only
	 * after a page succeeds, so a failed load-more asks for the same page again.
	 */
	private int page = 1;
	/**
	 * Category key from the "type" argument, matched against "one", "two" and "three"; any other
	 * value makes the loaders request nothing, and a null value makes their string switch throw
	 * NullPointerException.
	 */
	private String newsType;
	private final CompositeDisposable disposables = new CompositeDisposable();

	public HomeNewsListFragment() {
		// Required empty public constructor
	}

	private void loadMore() {
		// Example: with total 25 and pages of 10, three pages bring the adapter to 25 rows, so the
		// fourth call ends paging instead of asking for page 4. Refresh is re-enabled here because
		// loadMoreDelayed disabled it and no request will run to do so.
		if (adapter.getData().size() >= total) {
			adapter.loadMoreEnd();
			refreshLayout.setEnabled(true);
		} else {
			// Same category-to-code mapping as in lazyLoad; the two switches must be changed
			// together.
			switch (newsType) {
				case "one":
					loadNews("ZCGG", true);
					break;
				case "two":
					loadNews("XWZX", true);
					break;
				case "three":
					loadNews("YLZS", true);
					break;
			}
		}
	}

	private void loadMoreDelayed() {
		// While this append is pending, a pull-to-refresh cannot clear the list or reset page;
		// loadNews enables refresh again when the response or the error arrives.
		refreshLayout.setEnabled(false);
		recyclerView.postDelayed(() -> loadMore(), 700);
	}


	private void openNewsDetail(BaseQuickAdapter adapter, View view, int position) {
		// A tap that ClickUtils reports as fast is dropped, so one item does not open several
		// detail screens.
		if (!ClickUtils.isFastClick()) {
			Intent intent = new Intent();
			// The item is read from newsList at the adapter position; its content is sent under
			// the "url" extra, with its title and id alongside.
			intent.setClass(activity, WebActivity.class)
					.putExtra("title", newsList.get(position).getTitle())
					.putExtra("url", newsList.get(position).getContent())
					.putExtra("id", newsList.get(position).getId())
			;

			startActivity(intent);
		}
	}

	/**
	 * onCreate reads the same "type" key, so the two key names must match.
	 */
	public static HomeNewsListFragment newInstance(String postType) {
		HomeNewsListFragment fragment = new HomeNewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", postType);
		fragment.setArguments(bundle);
		return fragment;
	}

	//获取资讯信息
	private void loadNews(String type, boolean isLoadMore) {
		if (!isLoadMore) {//不是加载更多，是普通加载，那么就要清空列表，从第一页开始获取
			newsList.clear();
			// The adapter is notified right after the clear so the RecyclerView does not draw rows
			// that are gone from the shared list.
			adapter.notifyDataSetChanged();
			page = 1;
		}
		// Asks for the current page with 10 rows per page; loadMore relies on these pages
		// eventually bringing the adapter count up to total.
		MyApplication.apiService.getMobileGridByCode(type, page, 10)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<ResponseBody>() {
					@Override
					public void onNext(ResponseBody value) {
						// A first load closes the refresh spinner and the dialog from lazyLoad; a
						// load-more only enables refresh again.
						if (!isLoadMore) {
							refreshLayout.setRefreshing(false);
							LoadingDialog.cancel();
						} else {
							refreshLayout.setEnabled(true);
						}
						try {
							String data = value.string();
							Gson gson = new Gson();
							// The body is parsed twice: first untyped to read the status, code and
							// message, and only on success again with the full generic type to
							// reach the rows.
							ResponseBean result = gson.fromJson(data, ResponseBean.class);
							if (result.isStatus()) {
								ResponseBean<CustomListBean<InformationModel>> resFromJson = new Gson().fromJson(data, new TypeToken<ResponseBean<CustomListBean<InformationModel>>>() {
								}.getType());
								CustomListBean<InformationModel> customListBean = resFromJson.getData();
								page++;
								// The insert position is taken before addAll, so 10 existing rows
								// plus 10 new ones notify a range starting at 10 with length 10.
								int posStart = newsList.size();
								newsList.addAll(customListBean.getRows());
								if (isLoadMore) {//加载更多
									adapter.notifyItemRangeInserted(posStart, customListBean.getRows().size());
									adapter.loadMoreComplete(); //数据加载完成
								} else {
									// total is updated only on a first load; load-more pages keep
									// the value from page 1.
									total = customListBean.getTotal();//进行第一次加载
									if (newsList.size() > 0) {
										adapter.setNewData(newsList);
									} else {
										// An empty first page leaves the adapter without rows, so
										// the empty view from initEmptyView is shown.
										adapter.setNewData(null);
									}
								}

							} else {
								if (isLoadMore) {//加载更多
									adapter.loadMoreFail();
								} else {
									adapter.setNewData(null);
								}
								// Code "10009" opens LoginActivity; any other failure shows the
								// server message in a toast. In both cases the list has already
								// been failed or cleared.
								if ("10009".equals(result.getCode())) {
									Intent intent = new Intent(activity, LoginActivity.class);
									startActivity(intent);
									HomeNewsListFragment.this.showToast("\u767b\u5f55\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
									//登录过期
								} else {
									HomeNewsListFragment.this.showToast("\u83b7\u53d6\u8ba2\u5355\u5931\u8d25," + result.getMsg());
								}
							}

						} catch (IOException | JsonParseException e) {
							// A body that cannot be read or parsed marks a load-more as failed; a
							// first load keeps its cleared list.
							e.printStackTrace();
							if (isLoadMore) {
								adapter.loadMoreFail();
							}
						}
					}

					@Override
					public void onError(Throwable e) {

						// Matches the failure branch of onNext, also closing the spinner and
						// dialog on a first load and enabling refresh again after a load-more.
						Logger2.error("==onError==" + e.getMessage());
						if (!isLoadMore) {
							refreshLayout.setRefreshing(false);
							LoadingDialog.cancel();
							adapter.setNewData(null);
						} else {
							adapter.loadMoreFail();
							refreshLayout.setEnabled(true);
						}
						HomeNewsListFragment.this.showToast("\u83b7\u53d6\u8ba2\u5355\u5931\u8d25," + e.getMessage());
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onSubscribe(io.reactivex.disposables.Disposable d) {
						// Kept so onDestroy can dispose the request before a late callback reaches
						// the views of a destroyed fragment.
						disposables.add(d);
					}
				});
	}

	private void initEmptyView() {
		// Inflated against the RecyclerView for layout params but not attached to it, because the
		// adapter takes ownership of the view.
		View view = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
		TextView noneText = view.findViewById(R.id.none);
		noneText.setText(R.string.no_information);
		adapter.setEmptyView(view);
	}

	@Override
	protected void initViews(View view) {
		recyclerView = view.findViewById(R.id.recyclerView);
		refreshLayout = view.findViewById(R.id.refresh);
	}

	/**
	 * Runs after initViews, since it uses the refresh layout and list found there; imageOptions
	 * must be built before the adapter because convert reads it for each row.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		refreshLayout.setRefreshing(false);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

		final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.mipmap.upload_photo);
		builder.showImageOnFail(R.mipmap.no_resource);
		builder.considerExifParams(true);
		builder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		// RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of cached images, but it
		// keeps no transparency.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		imageOptions = builder.build();
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new BaseQuickAdapter<InformationModel, BaseViewHolder>(R.layout.layout_item_information, newsList) {
			@Override
			protected void convert(BaseViewHolder helper, InformationModel item) {
				// A null note or source is shown as blank text.
				helper.setText(R.id.news_title, item.getTitle())
						.setText(R.id.sub_title, item.getNote() == null ? "" : item.getNote())
						.setText(R.id.news_from, item.getFromSource() != null ? item.getFromSource() : "")
						.setText(R.id.publish_date, item.getPublishDate());
				ImageView v = helper.getView(R.id.news_image);
				ImageLoader.getInstance().displayImage(item.getImg(), v, imageOptions);
			}
		};
		recyclerView.setAdapter(adapter);
		adapter.openLoadAnimation();
		initEmptyView();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	protected void setListeners() {
		// Refresh goes through this class's onRefresh, which resets the base class's load state
		// before refreshing.
		refreshLayout.setOnRefreshListener(this::onRefresh);
		adapter.setOnLoadMoreListener(() -> loadMoreDelayed(), recyclerView);
		adapter.setOnItemClickListener((adapter, view, position) -> openNewsDetail(adapter, view, position));
	}

	@Override
	protected void lazyLoad() {
		// loadNews closes this dialog with LoadingDialog.cancel when the first page or an error
		// arrives.
		LoadingDialog progressHUD = LoadingDialog.make(activity);
		progressHUD.setMessage("\u8d44\u8baf\u83b7\u53d6\u4e2d..");
		progressHUD.show();

		recyclerView.postDelayed(() -> {
			switch (newsType) {
				case "one":
					loadNews("ZCGG", false);
					break;
				case "two":
					loadNews("XWZX", false);
					break;
				case "three":
					loadNews("YLZS", false);
					break;
			}
		}, 700);
	}

	/**
	 * A screen that returns RESULT_OK to this fragment triggers a full refresh; any other result
	 * leaves the list as it is.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		activity = (HomeNewsListActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			newsType = getArguments().getString("type");
		}
	}

	@Override
	public void onDestroy() {
		disposables.clear();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the activity after detaching.
		this.activity = null;
	}

	@Override
	public void onRefresh() {
		super.resetLoadState();
		super.onRefresh();
	}
}
