/*
 * Shows a two-column grid of certificate and subsidy items fetched from the server, with a
 * scrolling notice banner above it. initData builds the image options, the marquee and the adapter
 * over contacts, then requests the notice and installs the empty view; loadData fills the list
 * through loadContacts. A tap is routed by grid position: position 0 opens a web page, and
 * positions 1 to 4 each query a status endpoint and then open a card or application screen for a
 * result. A RESULT_OK result reloads the list. Every request registers its Disposable in
 * contactsDisposables, which onDetach clears before dropping the host activity.
 */
package com.sellevia.agedcareathome.ui.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CardStatusBean;
import com.sellevia.agedcareathome.bean.ContactBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.card.EstimateCardActivity;
import com.sellevia.agedcareathome.ui.card.GovernmentCardActivity;
import com.sellevia.agedcareathome.ui.card.OldAgeCardActivity;
import com.sellevia.agedcareathome.ui.card.OldCareCardActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationActivity;
import com.sellevia.agedcareathome.ui.web.HandleWebActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 办证fragment
 */
public class HandleFragment extends LazyLoad1Fragment {

    /**
     * Raw-typed because it is built as an anonymous BaseQuickAdapter in initData; setListeners and
     * loadContacts both dereference it, so neither may run before initData.
     */
    private BaseQuickAdapter adapter;
    /**
     * Host activity, set by onAttach and nulled by onDetach; it is the Context for intents, the
     * layout manager and the loading dialog, and it switches tabs in onActivityResult and logout.
     */
    protected MainActivity mainActivity;
    /**
     * Backing list for the grid; loadContacts replaces it with the parsed server list and gives
     * that same list to the adapter, so onItemClick can read the tapped item by adapter position.
     */
    private List<ContactBean> contacts = new ArrayList<>();
    /**
     * Built once in initData and shared by every grid cell's image load.
     */
    private DisplayImageOptions imageOptions;
    private RecyclerView recyclerView;
    private LinearLayout notificationLayout;
    private TextView notificationContent;
    private ImageView cancelButton;
    /**
     * Collects the Disposable of every network call made here; onDetach clears it, which disposes
     * pending requests so their callbacks stop arriving.
     */
    private final CompositeDisposable contactsDisposables = new CompositeDisposable();

    /**
     * No arguments are stored; all content is loaded from the network after creation.
     */
    public static HandleFragment newInstance() {
        return new HandleFragment();
    }

    @Override
    protected void initViews(View view) {
        // Only looks up views; all wiring happens later in initData and setListeners.
        recyclerView = view.findViewById(R.id.recyclerView);
        notificationLayout = view.findViewById(R.id.notification);
        notificationContent = view.findViewById(R.id.notification_content);
        cancelButton = view.findViewById(R.id.cancel);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.handle_fragment, container, false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The same placeholder is shown while loading and on failure. Images are cached in memory
        // and on disk, and RGB_565 decodes at two bytes per pixel instead of four, halving bitmap
        // memory at the cost of transparency.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.mipmap.no_resource);
        optionsBuilder.showImageOnFail(R.mipmap.no_resource);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = optionsBuilder.build();
        // 设置滚动字幕
        if (notificationContent != null) {
            // A marquee only scrolls on a single-line TextView that is selected or focused;
            // setSelected(true) starts it without the view having to take focus.
            notificationContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            notificationContent.setSingleLine(true);
            notificationContent.setSelected(true);
            notificationContent.setFocusable(true);
            notificationContent.setFocusableInTouchMode(true);
        }
        // mainActivity is the Context here, so onAttach must have run before initData.
        recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 2));
        // The adapter holds the contacts list as its data, and each cell uses the layout_handle
        // layout.
        adapter = new BaseQuickAdapter<ContactBean, BaseViewHolder>(R.layout.layout_handle, contacts) {
            @Override
            protected void convert(BaseViewHolder helper, ContactBean item) {
                // Sets the name text and shows or hides the grid_item_had marker from the item's
                // isTran flag, the same flag later passed to the check methods as transferred.
                helper.setText(R.id.grid_item_name, item.getName()).setGone(R.id.grid_item_had, item.isTran());
                ImageView gridItemImage = helper.getView(R.id.grid_item_image);
                // Loads imgUrl asynchronously into the cell with the shared options, so a failed
                // load leaves the no_resource placeholder.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getImgUrl(), gridItemImage, imageOptions);
            }
        };
        // The adapter must exist before showEmptyView installs its empty view on it. The notice
        // request also starts here, once per view creation, while the list itself waits for
        // loadData.
        recyclerView.setAdapter(adapter);
        // 加载提示
        loadNotice();
        // 空列表
        showEmptyView();
    }

    @Override
    protected void setListeners() {
        // The method reference fits View.OnClickListener because hideNotification takes a View;
        // the lambda's adapter parameter shadows the field of the same name.
        cancelButton.setOnClickListener(this::hideNotification);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }

    @Override
    protected void loadData() {
        // Only the item list is loaded here, because the notice was already requested in initData.
        loadContacts();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are not checked, so any screen started by the check methods (codes 100,
        // 101, 200, 201, 300, 301, 400, 401) that returns RESULT_OK reloads the list. The reload
        // refreshes the card statuses and isTran flags.
        if (resultCode == Activity.RESULT_OK) {
            loadContacts();
        } else if (resultCode == 1) {
            // 跳转职业信息详情界面
            startActivity(new Intent(mainActivity, VocationActivity.class));
            // Result code 1 is a custom value, distinct from RESULT_OK (-1) and RESULT_CANCELED
            // (0). After VocationActivity is started, the host also switches to its menu_me tab.
            mainActivity.selectTab(R.id.menu_me);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the MainActivity type is needed for selectTab.
        this.mainActivity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing first stops pending callbacks before mainActivity becomes null, since those
        // callbacks start activities and call logout, which use it.
        contactsDisposables.clear();
        this.mainActivity = null;
    }

    /**
     * 重新显示时设置状态栏颜色
     *
     * @param hidden hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing and hiding the fragment does not rerun initData, so the status bar colour is
        // reapplied here each time it becomes visible.
        if (!hidden) {
            StatusBarUtil.setColor(mainActivity, getResources().getColor(R.color.theme));
        }
    }

    /**
     * 身体评估申请材料
     *
     * @param transferred transferred
     */
    private void checkEstimateSubsidy(boolean transferred) {
        // Reads the token, calls the endpoint on the io scheduler and handles the reply on the
        // main thread. For example, transferred false with isSh true shows the awaiting-review
        // message, while isSh false opens EstimateApplyActivity with type 1 for request 200. With
        // transferred true and isSy true, it opens EstimateCardActivity for request 201.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findStpgByUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String str = value.string();
                            // The first, untyped parse only reads status, code and msg. The body
                            // is parsed again with a TypeToken so Gson builds a CardStatusBean for
                            // data instead of a generic map.
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(str, type);
                                CardStatusBean cardBean = (CardStatusBean) responseBean.getData();
                                // A successful status with no data is still reported as a failure.
                                if (cardBean == null) {
                                    showMessage("获取身体评估许可失败！");
                                } else if (transferred) {
                                    // transferred comes from the tapped item's isTran; a
                                    // transferred item opens the card screen only while isSy
                                    // holds, and otherwise the message says it has expired.
                                    if (cardBean.isSy()) {
                                        startActivityForResult(new Intent(mainActivity, EstimateCardActivity.class), 201);
                                    } else {
                                        showMessage("身体评估已失效！");
                                    }
                                } else {
                                    // For an item not yet transferred, isSh means an application
                                    // is under review; the apply screen opens only when it is
                                    // false.
                                    if (cardBean.isSh()) {
                                        showMessage("身体评估正在办理中，等待审核！");
                                    } else {
                                        // 申请卡
                                        startActivityForResult(new Intent(mainActivity, EstimateApplyActivity.class).putExtra("type", 1), 200);
                                    }
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                // Server code "10009" means the login has expired, so the user is
                                // told and logged out.
                                showMessage("登录信息已失效，请重新登录！");
                                logout();
                            } else {
                                // Any other failure status appends the server's msg to the
                                // message.
                                showMessage("获取身体评估许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            // A failure while reading the body is printed and reported to the
                            // user.
                            e.printStackTrace();
                            HandleFragment.this.showError("获取身体评估许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and HTTP errors arrive here instead of in onNext; the message
                        // is logged and shown.
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取身体评估许可失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is registered before any data arrives, so onDetach can
                        // dispose the call while it is still in flight.
                        contactsDisposables.add(d);
                    }
                });
    }

    private void logout() {
        // The token is cleared first, so later requests read an empty token. selectTab uses
        // mainActivity, so this must run while the fragment is attached.
        MyApplication.preferences.putString(AppConstants.TOKEN, "");
        mainActivity.selectTab(R.id.menu_home);
        MyApplication.logout(); // 退出登录清空数据
    }

    private void hideNotification(View view) {
        // GONE also frees the banner's space, and only loadNotice makes it visible again.
        notificationLayout.setVisibility(View.GONE);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Positions follow the server's list order: 0 is the certificate information page and 1 to
        // 4 are the four subsidy checks, while any other position does nothing.
        switch (position) {
            case 0:
                // 办证信息
                if (!ClickUtils.isFastClick()) {
                    // Each case runs only when ClickUtils.isFastClick returns false.
                    Intent intent = new Intent();
                    // The web screen receives the tapped item's name as its title, along with the
                    // item's url.
                    intent.setClass(mainActivity, HandleWebActivity.class).putExtra("title", contacts.get(position).getName())
                            .putExtra("url", contacts.get(position).getUrl());
                    startActivity(intent);
                }
                break;
            case 1:
                // 高龄补贴申请材料
                if (!ClickUtils.isFastClick()) {
                    // The tapped item's isTran becomes the transferred flag, which chooses between
                    // the card screen and the apply screen.
                    checkOldAgeSubsidy(contacts.get(position).isTran());
                }
                break;
            case 2:
                // 身体评估申请材料
                if (!ClickUtils.isFastClick()) {
                    checkEstimateSubsidy(contacts.get(position).isTran());
                }
                break;
            case 3:
                // 政府补贴申请材料
                if (!ClickUtils.isFastClick()) {
                    checkGovernmentSubsidy(contacts.get(position).isTran());
                }
                break;
            case 4:
                // 养老补贴申请材料
                if (!ClickUtils.isFastClick()) {
                    checkOldCareSubsidy(contacts.get(position).isTran());
                }
                break;
        }
    }

    /**
     * 养老补贴申请材料
     *
     * @param transferred transferred
     */
    private void checkOldCareSubsidy(boolean transferred) {
        // Uses the same two-step parse and branching as checkEstimateSubsidy. Request code 401
        // opens OldCareCardActivity and 400 opens OldCareApplyActivity, which also receives type
        // 1.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findYlfwbtAuditStatus(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String str = value.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(str, type);
                                CardStatusBean cardBean = (CardStatusBean) responseBean.getData();
                                if (cardBean == null) {
                                    showMessage("获取养老补贴许可失败！");
                                } else if (transferred) {
                                    if (cardBean.isSy()) {
                                        startActivityForResult(new Intent(mainActivity, OldCareCardActivity.class), 401);
                                    } else {
                                        showMessage("养老补贴已失效！");
                                    }
                                } else {
                                    if (cardBean.isSh()) {
                                        showMessage("养老补贴正在办理中，等待审核！");
                                    } else {
                                        // 申请卡
                                        startActivityForResult(new Intent(mainActivity, OldCareApplyActivity.class).putExtra("type", 1), 400);
                                    }
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                showMessage("登录信息已失效，请重新登录！");
                                logout();
                            } else {
                                showMessage("获取养老补贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            HandleFragment.this.showError("获取养老补贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取养老补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        contactsDisposables.add(d);
                    }
                });
    }

    /**
     * 政府补贴申请材料
     *
     * @param transferred transferred
     */
    private void checkGovernmentSubsidy(boolean transferred) {
        // Same flow with request codes 301 and 300; unlike the estimate and elderly-care apply
        // screens, GovernmentApplyActivity gets no type extra.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findZfgmfwByUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String str = value.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(str, type);
                                CardStatusBean cardBean = (CardStatusBean) responseBean.getData();
                                if (cardBean == null) {
                                    showMessage("获取政府补贴许可失败！");
                                } else if (transferred) {
                                    if (cardBean.isSy()) {
                                        startActivityForResult(new Intent(mainActivity, GovernmentCardActivity.class), 301);
                                    } else {
                                        showMessage("政府补贴已失效！");
                                    }
                                } else {
                                    if (cardBean.isSh()) {
                                        showMessage("政府补贴正在办理中，等待审核！");
                                    } else {
                                        // 申请卡
                                        startActivityForResult(new Intent(mainActivity, GovernmentApplyActivity.class), 300);
                                    }
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                showMessage("登录信息已失效，请重新登录！");
                                logout();
                            } else {
                                showMessage("获取政府补贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            HandleFragment.this.showError("获取政府补贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取政府补贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        contactsDisposables.add(d);
                    }
                });
    }

    /**
     * 获取提示信息
     */
    private void loadNotice() {
        // Fetches the banner text; unlike the other requests it has no "10009" logout branch, so a
        // failure status only shows a message.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.getPushMessage(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String str = value.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // The second parse uses String as the data type, so the notice
                                // comes back as text.
                                Type type = new TypeToken<ResponseBean<String>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(str, type);
                                String notice = (String) responseBean.getData();
                                // Text that StringUtils.isEmpty rejects hides the banner, so a
                                // notice from an earlier load disappears.
                                if (!StringUtils.isEmpty(notice)) {
                                    notificationLayout.setVisibility(View.VISIBLE);
                                    notificationContent.setText(notice);
                                } else {
                                    notificationLayout.setVisibility(View.GONE);
                                }
                            } else {
                                showMessage("获取提示失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            HandleFragment.this.showError("获取提示失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取提示失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        contactsDisposables.add(d);
                    }
                });
    }

    /**
     * 获取办证项目集合
     */
    private void loadContacts() {
        // The loading dialog is shown before the request and cancelled in both onNext and onError,
        // while onComplete does nothing.
        com.dyhdyh.widget.loading.dialog.LoadingDialog mDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(mainActivity);
        mDialog.setMessage("信息获取中..");
        mDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findOldCardStatus(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        // The dialog is cancelled before parsing, so it also closes when parsing
                        // fails.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String str = value.string();
                            ResponseBean response = new Gson().fromJson(str, ResponseBean.class);
                            if (response.isStatus()) {
                                Type type = new TypeToken<ResponseBean<List<ContactBean>>>() {
                                }.getType();
                                response = new Gson().fromJson(str, type);
                                // Replaces the field with the parsed list; handing that same
                                // object to setNewData keeps contacts.get(position) in onItemClick
                                // in step with the grid. On a failure status, contacts and the
                                // grid keep their previous data.
                                contacts = (List<ContactBean>) response.getData();
                                if (contacts.size() > 0) {
                                    adapter.setNewData(contacts);
                                } else {
                                    // An empty result passes null, which clears the adapter's data
                                    // and shows the empty view installed by showEmptyView.
                                    adapter.setNewData(null);
                                }
                            } else if ("10009".equals(response.getCode())) {
                                showMessage("登录信息已失效，请重新登录！");
                                logout();
                            } else {
                                showMessage("获取办证信息失败！" + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            HandleFragment.this.showError("获取办证信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取办证信息失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        contactsDisposables.add(d);
                    }
                });
    }

    /**
     * 高龄补贴申请材料
     *
     * @param transferred transferred
     */
    private void checkOldAgeSubsidy(boolean transferred) {
        // Same flow for the elderly allowance: request code 101 opens OldAgeCardActivity and 100
        // opens OldAgeApplyActivity, which gets no type extra.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.findGljtByUse(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String str = value.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<ResponseBean<CardStatusBean>>() {
                                }.getType();
                                responseBean = new Gson().fromJson(str, type);
                                CardStatusBean cardBean = (CardStatusBean) responseBean.getData();
                                if (cardBean == null) {
                                    showMessage("获取高龄津贴许可失败！");
                                } else if (transferred) {
                                    if (cardBean.isSy()) {
                                        startActivityForResult(new Intent(mainActivity, OldAgeCardActivity.class), 101);
                                    } else {
                                        showMessage("高龄津贴已失效！");
                                    }
                                } else {
                                    if (cardBean.isSh()) {
                                        showMessage("高龄津贴正在办理中，等待审核！");
                                    } else {
                                        // 申请卡
                                        startActivityForResult(new Intent(mainActivity, OldAgeApplyActivity.class), 100);
                                    }
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                showMessage("登录信息已失效，请重新登录！");
                                logout();
                            } else {
                                showMessage("获取高龄津贴许可失败！" + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            HandleFragment.this.showError("获取高龄津贴许可失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        HandleFragment.this.showError("获取高龄津贴许可失败," + e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        contactsDisposables.add(d);
                    }
                });
    }

    /**
     * 空列表
     */
    private void showEmptyView() {
        // recyclerView is passed as the parent only for layout parameters, and attachToRoot false
        // leaves attaching the view to the adapter.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        ((TextView) emptyView.findViewById(R.id.none)).setText(R.string.no_log);
        // The adapter shows this view whenever its data is empty, including before the first load
        // completes.
        adapter.setEmptyView(emptyView);
    }
}
