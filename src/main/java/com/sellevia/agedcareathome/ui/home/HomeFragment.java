/*
 * Builds the home screen: three service shortcuts filled from a server call, a row of handling
 * shortcuts, two phone shortcuts, a three-tab news preview, and a header that fades in as the page
 * scrolls. initViews binds the views. initData creates the phone dialog, tab entries, image
 * options, news adapter and scroll listener. setListeners wires each click to a handler, so it
 * relies on the phoneDialog and newsAdapter that initData creates. loadServices and loadNews send
 * their requests off the main thread, parse each reply with Gson on the main thread, and store the
 * result in serviceList or newsList, which the click handlers later index. Each subscription goes
 * into one CompositeDisposable that onDetach clears.
 */
package com.sellevia.agedcareathome.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.CustomListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.InformationModel;
import com.sellevia.agedcareathome.data.model.ServiceModel;
import com.sellevia.agedcareathome.data.model.StaffModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PhoneCallUtil;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.web.HandleWebActivity;
import com.sellevia.agedcareathome.ui.web.WebActivity;
import com.sellevia.agedcareathome.view.BottomDialogFragment;
import com.sellevia.agedcareathome.view.ObservableScrollView;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 首页
 */
public class HomeFragment extends LazyLoad1Fragment {
    /**
     * Host activity, set by the cast in onAttach and nulled in onDetach. It is used for dialogs,
     * for tab switching, and to pass the chosen service to the service tab.
     */
    protected MainActivity activity;
    /**
     * 服务内容
     */
    private RelativeLayout serviceButtonOne;
    private RelativeLayout serviceButtonTwo;
    private RelativeLayout serviceButtonThree;
    private RelativeLayout serviceMoreButton;
    private TextView serviceNameOne;
    private TextView serviceNameTwo;
    private TextView serviceNameThree;
    private ImageView serviceIconOne;
    private ImageView serviceIconTwo;
    private ImageView serviceIconThree;

    /**
     * 办理服务
     */
    private RelativeLayout applyButton;
    private RelativeLayout handleButtonTwo;
    private RelativeLayout handleButtonThree;
    private RelativeLayout handleMoreButton;

    /**
     * 电话服务
     */
    private LinearLayout hotlineLayout;
    private LinearLayout emergencyCallLayout;
    private BottomDialogFragment phoneDialog;

    /**
     * 新闻服务
     */
    private TextView newsMoreView;
    private CommonTabLayout tabLayout;
    private RecyclerView newsRecyclerView;
    private BaseQuickAdapter<InformationModel, BaseViewHolder> newsAdapter;

    /**
     * 顶部
     */
    private ObservableScrollView scrollView;
    private ConstraintLayout headerContent;
    private TextView titleView;
    private ImageView bannerView;

    /**
     * Built once in initData and shared by the news rows and the three service icons: a
     * placeholder while loading, a fallback image on failure, memory and disk caching, and RGB_565
     * bitmaps.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Holds three fixed entries added in initData and handed to the bottom phone dialog. Each
     * entry's type code is the number that gets dialled.
     */
    private List<StaffModel> staffList = new ArrayList<>();
    /**
     * Type code of the entry last picked in the phone dialog. showEmergencyDialog sets it before
     * the confirm dialog opens, and callSelectedStaff reads it when the user confirms.
     */
    private String selectedTypeCode;

    /**
     * Replaced only when the server returns exactly three services. The shortcut handlers check
     * for size 3 and then read indexes 0 to 2.
     */
    private List<ServiceModel> serviceList = new ArrayList<>();
    /**
     * Backs the news adapter. loadNews replaces it with each response's rows, so item clicks index
     * the same list that the adapter shows.
     */
    private List<InformationModel> newsList = new ArrayList<>();
    /**
     * Collects every request subscription so that onDetach can dispose of all of them at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Tab titles in display order. loadNews maps tab position 0, 1 and 2 to one content type code
     * for each, so this order and that switch must change together.
     */
    private static final ArrayList<String> newsCategories = new ArrayList<>(Arrays.asList("政策公告", "新闻资讯", "养老知识"));

    @Override
    protected void initViews(final View view) {
        // findViewById returns null for an id that is not in the given view, and setListeners
        // would then fail when it calls setOnClickListener on that field.
        serviceButtonOne = view.findViewById(R.id.button_one);
        serviceButtonTwo = view.findViewById(R.id.button_two);
        serviceButtonThree = view.findViewById(R.id.button_three);
        serviceMoreButton = view.findViewById(R.id.button_more);
        serviceNameOne = view.findViewById(R.id.name_one);
        serviceNameTwo = view.findViewById(R.id.name_two);
        serviceNameThree = view.findViewById(R.id.name_three);
        serviceIconOne = view.findViewById(R.id.icon_one);
        serviceIconTwo = view.findViewById(R.id.icon_two);
        serviceIconThree = view.findViewById(R.id.icon_three);

        applyButton = view.findViewById(R.id.dutton_one);
        handleButtonTwo = view.findViewById(R.id.dutton_two);
        handleButtonThree = view.findViewById(R.id.dutton_third);
        handleMoreButton = view.findViewById(R.id.dutton_more);
        TextView handleNameOne = view.findViewById(R.id.name_first);
        TextView handleNameTwo = view.findViewById(R.id.name_second);
        TextView handleNameThree = view.findViewById(R.id.name_third);
        ImageView handleIconOne = view.findViewById(R.id.icon_first);
        ImageView handleIconTwo = view.findViewById(R.id.icon_second);
        ImageView handleIconThree = view.findViewById(R.id.icon_third);

        hotlineLayout = view.findViewById(R.id.call_ke);
        emergencyCallLayout = view.findViewById(R.id.call_po);

        tabLayout = view.findViewById(R.id.stl_list);
        newsRecyclerView = view.findViewById(R.id.recyclerView);
        newsMoreView = view.findViewById(R.id.news_more);

        scrollView = view.findViewById(R.id.sv_main_content);
        headerContent = view.findViewById(R.id.ll_header_content);
        bannerView = view.findViewById(R.id.banner);
        titleView = view.findViewById(R.id.tv_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each entry gets a display label, the type code that PhoneCallUtil later dials, and the
        // string "true" for whetherOrders.
        StaffModel staffOne = new StaffModel();
        staffOne.setTypeMsg("110（匪警）");
        staffOne.setTypeCode("110");
        staffOne.setWhetherOrders("true");
        staffList.add(staffOne);
        StaffModel staffTwo = new StaffModel();
        staffTwo.setTypeMsg("120（急救）");
        staffTwo.setTypeCode("120");
        staffTwo.setWhetherOrders("true");
        staffList.add(staffTwo);
        StaffModel staffThree = new StaffModel();
        staffThree.setTypeMsg("119（火警）");
        staffThree.setTypeCode("119");
        staffThree.setWhetherOrders("true");
        staffList.add(staffThree);
        // Created once from staffList and reused on every emergency click. Its selection listener
        // is attached later, in setListeners.
        phoneDialog = new BottomDialogFragment(staffList, activity);

        /*
        设置新闻目录
         */
        ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
        for (final String categoryName : newsCategories) {
            mTabEntities.add(new CustomTabEntity() {
                @Override
                public String getTabTitle() {
                    return categoryName;
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }
        tabLayout.setTabData(mTabEntities);

        // EXACTLY_STRETCHED scales each image to fill the target view's size, and
        // considerExifParams applies the image's orientation metadata before display.
        DisplayImageOptions.Builder optionsB = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.head_image)
                .showImageOnFail(R.mipmap.no_resource)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = optionsB.build();

        newsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the empty newsList. loadNews later hands it each new list
        // through setNewData.
        newsAdapter = new BaseQuickAdapter<InformationModel, BaseViewHolder>(R.layout.layout_item_information, newsList) {

            @Override
            protected void convert(BaseViewHolder helper, InformationModel item) {
                // A null note or source is shown as empty text. Title and publish date are passed
                // through unchanged.
                helper.setText(R.id.news_title, item.getTitle())
                        .setText(R.id.sub_title, item.getNote() == null ? "" : item.getNote())
                        .setText(R.id.news_from, item.getFromSource() != null ? item.getFromSource() : "")
                        .setText(R.id.publish_date, item.getPublishDate());

                ImageView newsImage = helper.getView(R.id.news_image);
                ImageLoader.getInstance().displayImage(item.getImg(), newsImage, imageOptions);
            }
        };
        newsRecyclerView.setAdapter(newsAdapter);

        /*
        设置滚动视图
         */
        bannerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final int bannerHeight = bannerView.getHeight();
                // The fade runs over half the banner's height and then stays fully opaque.
                final int scrollHalfHeight = bannerHeight / 2;
                scrollView.setOnObservableScrollViewListener((scrollX, scrollY, oldX, oldY) -> {
                    if (scrollY <= 0) {   //处于顶端，全透明
                        headerContent.setBackgroundColor(Color.argb((int) 0, 0, 186, 156));
                        titleView.setTextColor(Color.argb((int) 0, 255, 255, 255));
                    } else if (scrollY < scrollHalfHeight) {   //向下滚动的过程中，逐渐变为半透明
                        // Example: a 400 px banner gives a fade distance of 200. At scrollY 50 the
                        // scale is 0.25 and alpha is (int)63.75 = 63. At scrollY 200 or more the
                        // last branch applies full alpha.
                        float scale = (float) scrollY / scrollHalfHeight;
                        int alpha = (int) (scale * 255);
                        headerContent.setBackgroundColor(Color.argb(alpha, 0, 186, 156));
                        titleView.setTextColor(Color.argb(alpha, 255, 255, 255));
                    } else {    //滚动的距离超过一半，呈现不透明状态
                        headerContent.setBackgroundColor(Color.argb((int) 255, 0, 186, 156));
                        titleView.setTextColor(Color.argb((int) 255, 255, 255, 255));
                    }
                });
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the inflated view is returned for the caller to attach rather
        // than added to container here.
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    protected void setListeners() {
        // Runs after initData, since newsAdapter and phoneDialog are created there and would be
        // null before it.
        hotlineLayout.setOnClickListener(view -> onHotlineClick(view));
        emergencyCallLayout.setOnClickListener(view -> onEmergencyCallClick(view));
        applyButton.setOnClickListener(view -> onApplyClick(view));
        handleButtonTwo.setOnClickListener(view -> onHandleTwoClick(view));
        handleButtonThree.setOnClickListener(view -> onHandleThreeClick(view));
        handleMoreButton.setOnClickListener(view -> onHandleMoreClick(view));
        // The buttons map to list indexes out of order: button one uses element 1, button two uses
        // element 2, and button three uses element 0. This matches the order showServiceInfo uses
        // for their names and icons.
        serviceButtonOne.setOnClickListener(view -> onServiceTwoClick(view));
        serviceButtonTwo.setOnClickListener(view -> onServiceThreeClick(view));
        serviceButtonThree.setOnClickListener(view -> onServiceOneClick(view));
        newsAdapter.setOnItemClickListener((adapter, view, position) -> onNewsItemClick(adapter, view, position));
        newsMoreView.setOnClickListener(view -> onNewsMoreClick(view));
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Every tab switch fetches the first page for that category again. Reselecting the
                // current tab does nothing.
                loadNews(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        serviceMoreButton.setOnClickListener(view -> onServiceMoreClick(view));
        phoneDialog.setOnStaffSelectedListener(staffModel -> showEmergencyDialog(staffModel));
    }

    @Override
    protected void loadData() {
        // The two requests are independent, so a failure in one leaves the other's data on screen.
        loadServices();
        loadNews(tabLayout.getCurrentTab());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the services and the current tab's news. Any other result leaves
        // the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            loadServices();
            loadNews(tabLayout.getCurrentTab());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity. The handlers call
        // MainActivity methods through this field.
        activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Disposing of pending requests keeps their callbacks, which use views and activity, from
        // running after activity is set to null below.
        disposables.clear();
        activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only when the fragment becomes visible again. Hiding it does nothing here.
        if (!hidden) {
            StatusBarUtil.setStatusBarMode(activity, true);
        }
    }

    private void showServiceInfo() {
        if (serviceList.size() > 0) {
            // Called only from loadServices, after that method has confirmed exactly three
            // services. Slot one shows element 1, slot two shows element 2, and slot three shows
            // element 0.
            serviceNameOne.setText(serviceList.get(1).getServiceName());
            serviceNameTwo.setText(serviceList.get(2).getServiceName());
            serviceNameThree.setText(serviceList.get(0).getServiceName());
            ImageLoader.getInstance().displayImage(serviceList.get(1).getServiceImg(),
                    serviceIconOne, imageOptions);
            ImageLoader.getInstance().displayImage(serviceList.get(2).getServiceImg(),
                    serviceIconTwo, imageOptions);
            ImageLoader.getInstance().displayImage(serviceList.get(0).getServiceImg(),
                    serviceIconThree, imageOptions);
        } else {
            showToast("信息获取失败");
        }
    }

    /**
     * 加载新闻列表
     */
    private void loadNews(int index) {
        // make builds the dialog for this request, while the callbacks close it with the static
        // LoadingDialog.cancel().
        LoadingDialog dialog = LoadingDialog.make(activity);
        dialog.setMessage("资讯获取中..");
        dialog.show();
        String contType = "";
        // Maps the tab index to a content type: 0 to ZCGG, 1 to XWZX, 2 to YLZS. Any other index
        // leaves the type empty.
        switch (index) {
            case 0:
                contType = "ZCGG";
                break;
            case 1:
                contType = "XWZX";
                break;
            case 2:
                contType = "YLZS";
                break;
        }
        // The home screen asks only for the first page, with three items.
        int pageNum = 1;
        int pageSize = 3;
        MyApplication.apiService.getMobileGridByCode(contType, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered here so that onDetach can dispose of it.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        LoadingDialog.cancel();
                        try {
                            String string = body.string();
                            // The body is parsed twice. The first pass reads it as a raw
                            // ResponseBean to get status, code and msg. On success, a second pass
                            // uses a TypeToken that carries the full generic type, so the rows
                            // deserialize as InformationModel.
                            ResponseBean bean = new Gson().fromJson(string, ResponseBean.class);
                            if (bean.isStatus()) {
                                Type clazzType = new TypeToken<ResponseBean<CustomListBean<InformationModel>>>() {
                                }.getType();
                                ResponseBean<CustomListBean<InformationModel>> response =
                                        new Gson().fromJson(string, clazzType);
                                CustomListBean<InformationModel> one = response.getData();
                                // The list is reassigned, not cleared, so onNewsItemClick reads
                                // the same rows that the adapter now displays.
                                newsList = one.getRows();
                                newsAdapter.setNewData(newsList);
                            } else {
                                // On response code 10009 the stored token is set to an empty
                                // string and MyApplication.logout runs before the message appears.
                                // Any other failure shows the server's msg.
                                if ("10009".equals(bean.getCode())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    MyApplication.preferences.putString(AppConstants.TOKEN, "");
                                    MyApplication.logout();
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取资讯信息失败！" + bean.getMsg());
                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取资讯信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取资讯信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 获取智慧服务信息
     */
    private void loadServices() {
        LoadingDialog dialog = LoadingDialog.make(activity);
        dialog.setMessage("信息获取中..");
        dialog.show();
        MyApplication
                .apiService
                .getServiceItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        LoadingDialog.cancel();
                        try {
                            String string = body.string();
                            // Same two-pass parse as in loadNews, this time with a plain List of
                            // ServiceModel as the data type.
                            ResponseBean bean = new Gson().fromJson(string, ResponseBean.class);
                            if (bean.isStatus()) {
                                Type clazzType = new TypeToken<ResponseBean<List<ServiceModel>>>() {
                                }.getType();
                                ResponseBean<List<ServiceModel>> response =
                                        new Gson().fromJson(string, clazzType);
                                // This local variable shadows the field. The field is assigned
                                // through HomeFragment.this only when the count is exactly 3, so a
                                // reply with a different size keeps the previous list.
                                List<ServiceModel> serviceList = response.getData();
                                if (serviceList.size() == 3) {
                                    HomeFragment.this.serviceList = serviceList;
                                    showServiceInfo();
                                } else {
                                    showMessage("信息获取不正确");
                                }
                            } else {
                                // Same code-10009 handling as in loadNews: empty the token, log
                                // out, then show the message.
                                if ("10009".equals(bean.getCode())) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    MyApplication.preferences.putString(AppConstants.TOKEN, "");
                                    MyApplication.logout();
                                    showMessage("登录过期，请重新登录");
                                } else {
                                    showMessage("获取服务信息失败！" + bean.getMsg());
                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取服务信息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取服务信息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void callSelectedStaff(DialogInterface dialog, int which) {
        // Dials whichever type code showEmergencyDialog stored last, then closes the confirm
        // dialog.
        PhoneCallUtil.call(selectedTypeCode, activity);
        dialog.dismiss();
    }

    private void showEmergencyDialog(StaffModel staffModel) {
        // The code is stored before the confirm dialog is built, because the confirm callback
        // reads this field and not the parameter. The same code is shown as the dialog message.
        selectedTypeCode = staffModel.getTypeCode();
        phoneDialog.dismissDialog();
        OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(activity);
        builder.setTitle("一键报警");
        builder.setMessage(selectedTypeCode);
        builder.setConfirmButton("拨打", (dialog, which) -> callSelectedStaff(dialog, which));
        builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void callHotline(DialogInterface dialog, int which) {
        // The number dialled here is the same one that onHotlineClick shows as its message, so the
        // two must change together.
        PhoneCallUtil.call("96345", activity);
        dialog.dismiss();
    }

    private void onNewsItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {   //新闻点击事件
        // Returns early when ClickUtils reports a fast click. Otherwise the extras are taken from
        // newsList at the clicked position: title, then content passed as the url extra, then id.
        if (ClickUtils.isFastClick()) return;
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra("title", newsList.get(position).getTitle())
                .putExtra("url", newsList.get(position).getContent())
                .putExtra("id", newsList.get(position).getId());
        startActivity(intent);
    }

    private void onNewsMoreClick(View view) {   //新闻 【更多】 点击事件
        if (ClickUtils.isFastClick()) return;
        // Starts the full news list screen with startActivity, so no result comes back to
        // onActivityResult from it.
        Intent intent = new Intent(getContext(), HomeNewsListActivity.class);
        startActivity(intent);
    }

    private void onServiceMoreClick(View view) {  //服务 【更多】 点击事件
        // Has no fast-click guard. It only switches the main activity to the service tab.
        activity.selectTab(R.id.menu_service);
    }

    private void onHotlineClick(View view) {  //客服 点击事件
        if (ClickUtils.isFastClick()) return;
        OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(activity);
        builder.setTitle("呼叫客服");
        builder.setMessage("96345");
        builder.setConfirmButton("拨打", (dialog, which) -> callHotline(dialog, which));
        builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void onEmergencyCallClick(View view) {
        if (ClickUtils.isFastClick()) return;
        // phoneDialog stays null until initData has run.
        if (phoneDialog != null) {
            // Shown through the child fragment manager under the tag "phone". Picking an entry
            // there calls showEmergencyDialog through the listener set in setListeners.
            phoneDialog.show(getChildFragmentManager(), "phone");
        }
    }

    private void onApplyClick(View view) {  //审批事件
        if (ClickUtils.isFastClick()) return;
        // Opens HandleWebActivity with a fixed title and a fixed page address as extras.
        Intent intent = new Intent();
        intent.setClass(activity, HandleWebActivity.class)
                .putExtra("title", "优待证办理")
                .putExtra("url", "http://www.zjzwfw.gov.cn/zjservice/item/detail/index.do?impleCode=ff8080815df81d19015df864b93500694330800761000&webId=24");
        startActivity(intent);
    }

    /**
     * Button two, button three and the more button in the handling row all do the same thing:
     * switch to the handle tab.
     */
    private void onHandleTwoClick(View view) {  //办理2
        activity.selectTab(R.id.menu_handle);
    }

    private void onHandleThreeClick(View view) { //办理3
        activity.selectTab(R.id.menu_handle);
    }

    private void onHandleMoreClick(View view) { //办理4
        activity.selectTab(R.id.menu_handle);
    }

    private void onServiceTwoClick(View view) {  //点击服务1
        // The size check runs before the fast-click guard, so a missing list shows the toast even
        // on rapid taps.
        if (serviceList.size() == 3) {
            if (ClickUtils.isFastClick()) return;
            // The pending flag, service code, name and type are set before selectTab, so they
            // are in place when the tab switches.
            activity.setServicePending(true);
            // parseInt throws NumberFormatException if the service code is not a decimal integer.
            activity.setServiceCode(Integer.parseInt(serviceList.get(1).getServiceCode()));
            activity.setServiceName(serviceList.get(1).getServiceName());
            // The service type is the same fixed string "101" for all three shortcuts.
            activity.setServiceType("101");
            activity.selectTab(R.id.menu_service);
        } else {
            showToast("信息获取失败");
        }
    }

    /**
     * Same steps as onServiceTwoClick, but for element 2, which is wired to button two.
     */
    private void onServiceThreeClick(View view) { //点击服务2
        if (serviceList.size() == 3) {
            if (ClickUtils.isFastClick()) return;
            activity.setServicePending(true);
            activity.setServiceCode(Integer.parseInt(serviceList.get(2).getServiceCode()));
            activity.setServiceName(serviceList.get(2).getServiceName());
            activity.setServiceType("101");
            activity.selectTab(R.id.menu_service);
        } else {
            showToast("信息获取失败");
        }
    }

    /**
     * Same steps again, for element 0, which is wired to button three.
     */
    private void onServiceOneClick(View view) { //点击服务3
        if (serviceList.size() == 3) {
            if (ClickUtils.isFastClick()) return;
            activity.setServicePending(true);
            activity.setServiceCode(Integer.parseInt(serviceList.get(0).getServiceCode()));
            activity.setServiceName(serviceList.get(0).getServiceName());
            activity.setServiceType("101");
            activity.selectTab(R.id.menu_service);
        } else {
            showToast("信息获取失败");
        }
    }

    /**
     * Returns a fragment with no arguments set.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
}
