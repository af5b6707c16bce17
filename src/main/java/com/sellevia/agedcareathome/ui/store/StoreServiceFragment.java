/*
 * Loads the services of one store category, chosen by the type passed to newInstance, and shows
 * them as a three-column grid of image and name cells. onCreate reads the type into fragmentType,
 * and onAttach keeps the host activity, which is used as the context for the grid and the dialogs.
 * initData builds the image options, the adapter over the services list and the empty view.
 * lazyLoad shows a loading dialog and schedules loadServices. loadServices runs the request off
 * the main thread and handles the reply on the main thread, where it closes the dialog and then
 * fills the grid, opens the login screen or shows an error toast.
 */
package com.sellevia.agedcareathome.ui.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad2Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.StoreServiceModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreServiceFragment extends LazyLoad2Fragment {
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this list, but loadServices later points the field at the newly
     * parsed list and passes that list to the adapter with setNewData, so the two stay the same
     * object after each successful load.
     */
    private List<StoreServiceModel> services = new ArrayList<>();
    private BaseQuickAdapter<StoreServiceModel, BaseViewHolder> adapter;
    private DisplayImageOptions imageOptions;
    /**
     * Set from the "type" argument in onCreate and sent to the server as the code in
     * findServiceInfoByCode; it stays null when the fragment was created without arguments.
     */
    private String fragmentType;
    /**
     * Non-null only between onAttach and onDetach, so a reply that arrives after the fragment is
     * detached sees null here.
     */
    protected StoreDetailActivity activity;

    /**
     * Stores the type under the "type" key, which is the key onCreate reads back.
     */
    public static StoreServiceFragment newInstance(String type) {
        Bundle args = new Bundle();
        StoreServiceFragment fragment = new StoreServiceFragment();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //图片显示配置
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Options shared by every grid cell: images are cached in memory and on disk, fixed
        // placeholders are shown while loading and on failure, and RGB_565 decodes at 2 bytes per
        // pixel instead of 4.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.head_image);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new RoundedFadeInDisplayer(20));
        imageOptions = builder.build();

        // Uses the host activity as context, so onAttach must already have run.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);

        //填充数据
        adapter = new BaseQuickAdapter<StoreServiceModel, BaseViewHolder>(R.layout.layout_handle, services) {
            // Called for each visible cell, including recycled ones, so each call sets both the
            // name and the image again for the current item.
            @Override
            protected void convert(BaseViewHolder baseViewHolder, StoreServiceModel handleModel) {
                baseViewHolder.setText(R.id.grid_item_name, handleModel.getServiceName());
                ImageView imageView = baseViewHolder.getView(R.id.grid_item_image);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(handleModel.getImgUrl(), imageView, imageOptions);
            }
        };
        recyclerView.setAdapter(adapter);
        // The empty view set here is what the grid shows when a load passes null to setNewData.
        showEmptyView();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_store_comment, container, false);
    }

    @Override
    protected void lazyLoad() {
        // The dialog stays up until LoadingDialog.cancel() runs in onNext or onError; onComplete
        // does not close it.
        LoadingDialog dialog = LoadingDialog.make(activity);
        dialog.setMessage("服务获取中..");
        dialog.show();

        // The request starts 500 ms after lazyLoad, on the timer's own thread rather than the
        // caller's thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task stops the timer after this single run and lets its
                // thread end.
                timer.cancel();
                loadServices();
            }
        };
        timer.schedule(task, 500);
    }

    private void loadServices() {
        // The saved user token and fragmentType make up the request; the work runs on the io
        // scheduler and the handlers run on the main thread, so they can change views directly.
        String userToken = MyApplication.preferences.getString(AppConstants.USER_TOKEN);
        MyApplication.apiService.findServiceInfoByCode(userToken, fragmentType)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String content = responseBody.string();
                            // The body string can be read only once, so the same content is parsed
                            // twice: first into a raw ResponseBean for status and code, and then,
                            // below, into a typed one whose data is a List<StoreServiceModel>.
                            ResponseBean responseBean = new Gson().fromJson(content, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                ResponseBean handleResponse = new Gson().fromJson(content, new TypeToken<ResponseBean<List<StoreServiceModel>>>() {
                                }.getType());
                                services.clear();
                                // Null data becomes an empty list, so the size check runs without
                                // a null list. For example, data null gives size 0, then
                                // setNewData(null) shows the empty view.
                                services = handleResponse.getData() == null ? new ArrayList<>() : (List<StoreServiceModel>) handleResponse.getData();
                                if (services.size() > 0) {
                                    adapter.setNewData(services);
                                } else {
                                    //显示无数据页面
                                    adapter.setNewData(null);
                                }
                            } else {
                                // Code "10009" means the login has expired. The login screen opens
                                // with request code 250, and the current list is left untouched. A
                                // fragment already detached has no activity to open it from.
                                if ("10009".equals(responseBean.getCode())) {
                                    if (activity == null) return;
                                    //登录过期，重新登录
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showShortToast("登录过期，请重新登录");
                                } else {
                                    // Any code other than "10009" shows the server's message in a
                                    // long toast and leaves the grid as it was.
                                    showLongToast("获取服务失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            // Reached when reading the body fails or the JSON is malformed; the
                            // dialog was already closed at the start of onNext.
                            e.printStackTrace();
                            showShortToast("获取服务失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP failures end here; the grid keeps whatever it showed
                        // before.
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showShortToast("获取服务失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showEmptyView() {
        // The grid is passed as the parent only to get layout params; false keeps the view from
        // being added to it.
        View empty = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView none = empty.findViewById(R.id.none);
        none.setText(R.string.no_log);
        adapter.setEmptyView(empty);
    }

    /**
     * Intentionally empty, because loading is done in lazyLoad.
     */
    @Override
    protected void onLazyStop() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a StoreDetailActivity.
        activity = (StoreDetailActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //上层传进来的内容，让对用的fragment执行相应的请求任务
            fragmentType = getArguments().getString("type");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
