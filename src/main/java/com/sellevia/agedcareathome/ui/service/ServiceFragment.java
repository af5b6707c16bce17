/*
 * Two-pane service catalogue. The left list shows categories, and the right two-column grid shows
 * the selected category's services filtered by the radio-chosen orientation "G" or "S". loadData
 * fetches the category tree into categories, and refreshServices then rebuilds services from the
 * selected category. Both lists are the adapters' own backing lists, so they are refilled in
 * place. Adapters are built in initData after initViews, and setListeners needs them to exist.
 * Login and order screens report back through onActivityResult, which can trigger a reload.
 */
package com.sellevia.agedcareathome.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.ServiceModel;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.order.MakeOrderActivity;
import com.sellevia.agedcareathome.ui.order.MyOrderActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description :
 * 服务列表
 **/

public class ServiceFragment extends LazyLoad1Fragment {

    /**
     * Category tree from the server, and the data list of the left adapter. Each entry's children
     * feed the right grid.
     */
    private List<ServiceModel> categories=new ArrayList<>();
    /**
     * Services shown in the grid, refilled by refreshServices. onServiceClick reads it by grid
     * position, so index and position must match.
     */
    private List<ServiceModel> services=new ArrayList<>();
    protected MainActivity mainActivity;
    private BaseQuickAdapter leftAdapter, rightAdapter;
    private RadioGroup radioGroup;
    private View firstTitleView, secondTitleView;
    /**
     * Starts at 0, so the first category is selected before any tap. It must stay a valid index
     * into categories.
     */
    private int selectedPosition;
    /**
     * Defaults to "G", which selects volunteer/society pricing, order type "101" and the hours
     * unit until the radio group changes it.
     */
    private String orientation = "G";

    private RecyclerView leftRecycler;
    //右侧列表
    private RecyclerView rightRecycler;

    private DisplayImageOptions imageOptions;

    @Override
    protected void initViews(View view) {
        leftRecycler = view.findViewById(R.id.rv_left);
        rightRecycler =  view.findViewById(R.id.rv_right);

        radioGroup = view.findViewById(R.id.rg_service);
        firstTitleView = view.findViewById(R.id.first_title);
        secondTitleView = view.findViewById(R.id.second_title);
    }

    private void onCategorySelected(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the already selected category does nothing. Otherwise both the new and the old
        // rows are notified, so the left adapter's convert repaints the highlight on each.
        if (this.selectedPosition != position) {
            int old = selectedPosition;
            this.selectedPosition = position;
            leftAdapter.notifyItemChanged(position);
            leftAdapter.notifyItemChanged(old);
            refreshServices();
        }
    }

    private void onServiceClick(BaseQuickAdapter adapter, View view, int position) {
        if (!ClickUtils.isFastClick()) {
            // The service code must be numeric text, since parseInt throws on anything else.
            // Request code 100 comes back through onActivityResult.
            Intent intent = new Intent(mainActivity, MakeOrderActivity.class);
            intent
                    .putExtra("code", Integer.parseInt(services.get(position).getServiceCode()))
                    .putExtra("name", services.get(position).getServiceName())
                    .putExtra("type", getOrderType(orientation));
            startActivityForResult(intent, 100);
        }
    }

    /**
     * With "G", it returns the volunteer price, falling back to the society price. With "S", it
     * returns only the professional price. Any other orientation, or no matching price, gives "".
     * For example, "S" with professional "50" gives "50".
     */
    private String getPrice(ServiceModel item) {
        if ("G".equals(orientation)) {
            if (!StringUtils.isEmpty(item.getVolunteerPrice())) {
                return item.getVolunteerPrice();
            }
            if (!StringUtils.isEmpty(item.getSocietyPrice())) {
                return item.getSocietyPrice();
            }
        } else if ("S".equals(orientation)) {
            if (!StringUtils.isEmpty(item.getProfessionalPrice())) {
                return item.getProfessionalPrice();
            }
        }
        return "";
    }

    /**
     * Maps "G" to "101" and "S" to "102". A null or unknown orientation also gets "101".
     */
    private String getOrderType(String orientation) {
        String type = "101";
        if (orientation != null) {
            switch (orientation) {
                case "G":
                    type = "101";
                    break;
                case "S":
                    type = "102";
                    break;
            }
        }
        return type;
    }

    /**
     * "G" gets an hours-per-visit unit and "S" a yuan-per-visit unit, with hours as the default.
     * For example, "S" with price "50" displays "50 元/次".
     */
    private String getUnit(String orientation) {
        String unit = " 小时/次";
        if (orientation != null) {
            switch (orientation) {
                case "G":
                    unit = " 小时/次";
                    break;
                case "S":
                    unit = " 元/次";
                    break;
            }
        }
        return unit;
    }

    /**
     * Rebuilds the grid from the selected category's children. A child is kept when its
     * orientation equals the current one or is "GS", so a "GS" service appears under both radio
     * choices. With no categories, the grid is emptied.
     */
    private void refreshServices() {
        services.clear();
        if (categories.size() > 0) {
            for (ServiceModel s : categories.get(selectedPosition).getChildren()) {
                if (orientation.equals(s.getServiceOrientation()) || "GS".equals(s.getServiceOrientation())) {
                    services.add(s);
                }
            }
        }
        // Hands the same list object back to the adapter, so a change of orientation also rebinds
        // the price and unit text.
        rightAdapter.setNewData(services);
    }

    private void loadServices() {
        final LoadingDialog loadingDialog = LoadingDialog.make(mainActivity);
        loadingDialog.setMessage("服务获取中..");
        loadingDialog.show();
        MyApplication.apiService.getServiceCatChildren()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            String response = responseBody.string();
                            // Same two-pass parse as elsewhere: an untyped parse for status, code
                            // and msg, then a typed parse so data becomes a List of ServiceModel.
                            ResponseBean responseBean = new Gson().fromJson(response, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                responseBean = new Gson().fromJson(response, new TypeToken<ResponseBean<List<ServiceModel>>>() {
                                }.getType());
                                List<ServiceModel> categories = (List<ServiceModel>) responseBean.getData();
                                // Copies into the existing field list instead of replacing it,
                                // keeping the list instance the left adapter was created with.
                                ServiceFragment.this.categories.clear();
                                ServiceFragment.this.categories.addAll(categories);
                                leftAdapter.setNewData(ServiceFragment.this.categories);
                                refreshServices();
                            } else {
                                // Code "10009" means the login has expired. It opens the login
                                // screen with request 250, and a RESULT_OK from there reloads the
                                // list in onActivityResult.
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(mainActivity, LoginActivity.class);
                                    startActivityForResult(intent, 250);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取服务列表失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取服务列表失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showToast("获取服务列表失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Each orientation shows one of the two title views, hides the other, and refreshes the grid.
     * Any other checked id changes nothing.
     */
    private void onOrientationChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.gov:
                orientation = "G";
                secondTitleView.setVisibility(View.INVISIBLE);
                firstTitleView.setVisibility(View.VISIBLE);
                refreshServices();
                break;
            case R.id.soc:
                orientation = "S";
                firstTitleView.setVisibility(View.INVISIBLE);
                secondTitleView.setVisibility(View.VISIBLE);
                refreshServices();
                break;
        }
    }

    @Override
    protected void loadData() {
        loadServices();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Loading and failure both show the no_resource placeholder. Images are cached in memory
        // and on disk and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.no_resource);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();
        leftRecycler.setLayoutManager(new LinearLayoutManager(mainActivity));
        // Highlight is decided at bind time by comparing the row's position with selectedPosition.
        // This is what the notifyItemChanged calls in onCategorySelected repaint.
        leftRecycler.setAdapter(leftAdapter = new BaseQuickAdapter<ServiceModel, BaseViewHolder>(R.layout.layout_service_categroy, categories) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceModel item) {
                helper.setText(R.id.list_item_name, item.getServiceName());
                if (helper.getLayoutPosition() != selectedPosition) {
                    helper.setBackgroundColor(R.id.list_item_name,getResources().getColor(R.color.white));
                    helper.setTextColor(R.id.list_item_name, getResources().getColor(R.color.grey));
                } else {
                    helper.setBackgroundRes(R.id.list_item_name, R.drawable.tag_theme);
                    helper.setTextColor(R.id.list_item_name, getResources().getColor(R.color.white));
                }
            }
        });

        rightRecycler.setLayoutManager(new GridLayoutManager(mainActivity,2));
        // Price and unit are read from the current orientation each time a cell binds, not stored
        // with the item.
        rightRecycler.setAdapter(rightAdapter=new BaseQuickAdapter<ServiceModel, BaseViewHolder>(R.layout.layout_service_item,services) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceModel item) {
                helper.setText(R.id.realName, item.getServiceName())
                        .setText(R.id.suggestPrice, getPrice(item) + getUnit(orientation));
                ImageView imageView = helper.getView(R.id.head_image);
                ImageLoader.getInstance().displayImage(item.getServiceImg(), imageView, imageOptions);
            }
        });
        this.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onOrientationChanged(group, checkedId);
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_left, container, false);
    }

    @Override
    protected void setListeners() {
        // Both adapters are created in initData, so this must run after it.
        this.leftAdapter.setOnItemClickListener((adapter, view, position) -> {
            onCategorySelected(adapter, view, position);
        });

        this.rightAdapter.setOnItemClickListener((adapter, view, position) -> {
            onServiceClick(adapter, view, position);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the services, whether it came from the order screen (100) or login
        // (250). A result code of 1 opens the user's orders and switches the main tab, independent
        // of the request code.
        if (resultCode == Activity.RESULT_OK) {
            loadServices();
        }
        if (resultCode == 1) {
            Intent intent = new Intent(mainActivity, MyOrderActivity.class);
            startActivity(intent);
            mainActivity.selectTab(R.id.menu_me);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or this cast throws. Every later use of mainActivity
        // relies on it.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the status bar is recoloured to the theme
        // colour.
        if (!hidden) {
            StatusBarUtil.setColor(mainActivity, getResources().getColor(R.color.theme));
        }
    }
}
