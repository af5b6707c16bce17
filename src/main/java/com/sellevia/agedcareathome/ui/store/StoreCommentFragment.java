/*
 * Lists the reviews of one store inside StoreDetailActivity. The store id comes from the "type"
 * argument set by newInstance; initData builds the list adapter and its empty view, and lazyLoad
 * shows a loading dialog and, after 500 ms, calls loadComments. loadComments fetches the reviews
 * with the saved token and replaces the adapter data. Each row shows the reviewer, time, text and
 * three star bars filled from string ratings through parseRating. The host must be a
 * StoreDetailActivity, because onAttach casts the context to it.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.sellevia.agedcareathome.data.model.StoreCommentModel;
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

public class StoreCommentFragment extends LazyLoad2Fragment {


    /**
     * Id of the store whose reviews are loaded, read from the "type" argument.
     */
    private String storeId;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<StoreCommentModel, BaseViewHolder> adapter;
    private List<StoreCommentModel> comments = new ArrayList<>();
    /**
     * Host set in onAttach and cleared in onDetach; the response handler checks it before opening
     * the login screen.
     */
    protected StoreDetailActivity activity;
    private DisplayImageOptions imageOptions;


    /**
     * The argument key is "type" although it carries the store id; onCreate reads the same key, so
     * both must change together.
     */
    public static StoreCommentFragment newInstance(String type) {
        StoreCommentFragment fragment = new StoreCommentFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeId = getArguments().getString("type");
        }
    }

    @Override
    protected void initViews(View baseView) {
        recyclerView = baseView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity.
        activity = (StoreDetailActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Rows show no_way while loading and head_image on failure; both caches are on, and
        // RGB_565 uses half the memory per pixel of ARGB_8888.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.head_image);
        builder.showImageOnLoading(R.mipmap.no_way);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new RoundedFadeInDisplayer(20));
        imageOptions = builder.build();

        // Uses the host as context, so this must run after onAttach.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<StoreCommentModel, BaseViewHolder>(R.layout.layout_item_comment, comments) {
            @Override
            protected void convert(BaseViewHolder helper, StoreCommentModel item) {
                helper.setText(R.id.user_name, item.getCreateName())
                        .setText(R.id.comment_time, item.getCreateTime())
                        .setText(R.id.comment, item.getEvaComment())
                ;

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getCreateNameImg(), (ImageView)helper.getView(R.id.user_image), imageOptions);

                RatingBar bar = helper.getView(R.id.star_bar1);//星级
                RatingBar bar2 = helper.getView(R.id.star_bar2);//星级
                RatingBar bar3 = helper.getView(R.id.star_bar3);//星级
                // Each bar reads its own level field; a missing or non-numeric level shows zero
                // stars instead of failing the row.
                bar3.setRating(parseRating(item.getEvaFwzlLevel()));
                bar2.setRating(parseRating(item.getEvaFwtdLevel()));
                bar.setRating(parseRating(item.getEvaSmzsLevel()));


            }
        });
        // Animates rows as they first appear; setEmptyView supplies the view shown when the
        // adapter has no data.
        adapter.openLoadAnimation();
        setEmptyView();
    }

    /**
     * Turns a rating string into a float. For example "4.5" gives 4.5, and a missing rating or text
     * that is not a number is logged and gives 0.
     */
    private float parseRating(String rate)
    {
        float origin = 0f;
        try {
            // Float.parseFloat throws NullPointerException for null, which is why that exception
            // is caught next to NumberFormatException.
            origin =  Float.parseFloat(rate);
        } catch (NumberFormatException | NullPointerException e) {
            Logger2.log(e.getMessage());
        }
        return origin;
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_store_comment, container, false);
    }

    @Override
    protected void lazyLoad() {
        // The dialog is closed by LoadingDialog.cancel() in whichever loadComments callback runs.
        LoadingDialog dialog = LoadingDialog.make(activity);
        dialog.setMessage("评论获取中..");
        dialog.show();
        // Delays the request by 500 ms on a one-shot Timer thread; the task cancels the timer so
        // its thread ends, and results still reach the main thread through observeOn.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                loadComments();
            }
        }, 500L);
    }

    /**
     * 加载评论
     */
    private void loadComments() {
        // The saved token is sent with the store id on every request.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findCompanyReviews(token, storeId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取评论失败," + e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            // The body is read once into a string so it can be parsed twice:
                            // loosely for status and code, then with the full generic type for the
                            // list.
                            String json = responseBody.string();

                            ResponseBean response = new Gson().fromJson(json, ResponseBean.class);

                            // Gson returns null for an empty body, so that case gets a plain
                            // failure message.
                            if (response == null) {
                                showMessage("获取评论失败");
                            } else if (response.isStatus()) {
                                ResponseBean<List<StoreCommentModel>> bean = new Gson().fromJson(json, new TypeToken<ResponseBean<List<StoreCommentModel>>>() {
                                }.getType());
                                comments.clear();
                                List<StoreCommentModel> newDatas = bean.getData();
                                // The field is pointed at the parsed list, or a new empty one when
                                // data is null, and that list is what setNewData then hands to the
                                // adapter.
                                comments = newDatas != null ? newDatas : new ArrayList<StoreCommentModel>();

                                // An empty result is passed as null, which clears the adapter's
                                // data.
                                if(comments.size() > 0)
                                    adapter.setNewData(comments);
                                else adapter.setNewData(null);

                            } else {
                                // Code "10009" opens LoginActivity with request code 250, but only
                                // while the fragment is attached, since the intent needs the host
                                // as context.
                                if("10009".equals(response.getCode()))
                                {
                                    if (activity != null) {
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        startActivityForResult(intent, 250);
                                        showToast("登录过期，请重新登录");
                                    }
                                }
                                else
                                    showMessage("获取评论失败," + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取评论失败," + e.getMessage());
                        }

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }
                });


    }

    @Override
    protected void onLazyStop() {

    }





    /**
     * Inflated against recyclerView without attaching, so it takes the list's layout params; its
     * text is set from the no_log string.
     */
    private void setEmptyView() {
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView textNone = emptyView.findViewById(R.id.none);
        textNone.setText(R.string.no_log);
        adapter.setEmptyView(emptyView);

    }



}
