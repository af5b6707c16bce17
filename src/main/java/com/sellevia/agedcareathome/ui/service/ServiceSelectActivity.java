/*
 * Lets the user pick one service from a two-pane screen and returns it to the caller as an
 * activity result. loadServices fetches the category tree once into categories, and filterServices
 * copies the selected category's children whose orientation is serviceType or "GS" into services,
 * which the two-column grid shows. Clicking a category moves selectedPosition and re-filters;
 * clicking a service puts its code, name and a type code into the result with RESULT_OK and
 * finishes, while back() finishes with RESULT_CANCELED. initData() needs the recycler views from
 * initViews, and bindListeners needs the adapters built in initData().
 */
package com.sellevia.agedcareathome.ui.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.ServiceModel;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServiceSelectActivity extends BaseActivity {

    private Context context = this;
    private RecyclerView categoryRecycler;
    private List<ServiceModel> categories = new ArrayList<>();
    private BaseQuickAdapter<ServiceModel, BaseViewHolder> categoryAdapter;
    /**
     * Index into categories of the highlighted category; it starts at 0, so the first category is
     * shown after the first load, and both the category row binding and filterServices read it.
     */
    private int selectedPosition;

    private RecyclerView serviceRecycler;
    private List<ServiceModel> services = new ArrayList<>();
    private BaseQuickAdapter<ServiceModel, BaseViewHolder> serviceAdapter;
    /**
     * Orientation used to filter and price services, "G" or "S" in the branches below;
     * initData(Bundle) replaces the default with the caller's "type" extra, and nothing else
     * assigns it.
     */
    private String serviceType = "G";
    private DisplayImageOptions imageOptions;
    /**
     * Subscription of the load request, kept so onDestroy can dispose it.
     */
    private io.reactivex.disposables.Disposable loadDisposable;

    @Override
    protected void initData(Bundle savedInstanceState) {
        serviceType = getIntent().getStringExtra("type");

    }

    @Override
    protected void initData() {
        // The no_resource image is shown while loading and on failure; images are cached in memory
        // and on disk, and RGB_565 uses two bytes per pixel instead of four and drops alpha.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.no_resource);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();

        categoryRecycler.setLayoutManager(new LinearLayoutManager(context));
        categoryRecycler.setAdapter(categoryAdapter = new BaseQuickAdapter<ServiceModel, BaseViewHolder>(R.layout.layout_service_categroy, categories) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceModel item) {
                helper.setText(R.id.list_item_name, item.getServiceName());
                // Only the row at selectedPosition gets the theme background and white text; every
                // other row is set back to white with grey text, which is needed because a
                // recycled holder keeps the colours of the row it showed before.
                if(helper.getLayoutPosition() != selectedPosition)
                {
                    helper.setBackgroundColor(R.id.list_item_name, getResources().getColor(R.color.white));
                    helper.setTextColor(R.id.list_item_name, getResources().getColor(R.color.grey));
                }else {

                    helper.setBackgroundRes(R.id.list_item_name, R.drawable.tag_theme);
                    helper.setTextColor(R.id.list_item_name, getResources().getColor(R.color.white));

                }

            }
        });

        serviceRecycler.setLayoutManager(new GridLayoutManager(this,2));
        serviceRecycler.setAdapter(serviceAdapter = new BaseQuickAdapter<ServiceModel, BaseViewHolder>(R.layout.layout_service_item, services) {
            @Override
            protected void convert(BaseViewHolder helper, ServiceModel item) {
                // The label joins the orientation's price and its unit, e.g. type "S" with
                // professional price "80" gives "80 元/次"; when no price applies only the unit is
                // shown.
                helper.setText(R.id.realName, item.getServiceName())
                        .setText(R.id.suggestPrice,  getServicePrice(item)+getPriceUnit(serviceType));
                ImageView imageView = helper.getView(R.id.head_image);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(item.getServiceImg(), imageView, imageOptions);
            }
        });

        // Runs only after both adapters exist, because the response handler writes to them.
        loadServices();
    }


    @Override
    protected void initViews() {
        categoryRecycler = findViewById(R.id.rv_left);
        serviceRecycler = findViewById(R.id.rv_right);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_select_service);
    }


    /**
     * 加载服务列表拥有额数据
     */
    private void loadServices() {
        // Shows a loading dialog, then requests the category tree on the io scheduler and handles
        // it on the main thread, so the lists and adapters are touched only from the UI thread;
        // onNext and onError both close the dialog first.
        LoadingDialog dialog = LoadingDialog.make(context);
        dialog.setMessage("服务获取中..");
        dialog.show();
        MyApplication.apiService.getServiceCatChildren()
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
                        showToast( "获取服务列表失败," + e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        LoadingDialog.cancel();
                        try {
                            // The body can be read only once, so the text is kept and parsed
                            // twice: first loosely to check status and code, then with the full
                            // generic type to get the category list.
                            String json = responseBody.string();

                            ResponseBean response = new Gson().fromJson(json, ResponseBean.class);

                            if (response.isStatus()) {
                                ResponseBean<List<ServiceModel>> bean = new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<ResponseBean<List<ServiceModel>>>() {
                                }.getType());
                                List<ServiceModel> newDatas = bean.getData();
                                // Refills the same list the adapter was built with, then rebuilds
                                // the services pane for the current selectedPosition.
                                categories.clear();
                                categories.addAll(newDatas);
                                categoryAdapter.setNewData(categories);
                                filterServices();
                            } else {
                                // Code "10009" opens LoginActivity for a result with request code
                                // 250 instead of showing the server message.
                                if("10009".equals(response.getCode()))
                                {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 250);

                                    showToast("登录过期，请重新登录");
                                }
                                else
                                showToast("获取服务列表失败," + response.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取服务列表失败," + e.getMessage());
                        }

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        loadDisposable = disposable;
                    }
                });


    }

    @Override
    protected void bindListeners() {

        categoryAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A click on the row that is already selected does nothing. Otherwise both rows are
            // redrawn so exactly one keeps the highlight, e.g. moving from 0 to 2 redraws rows 2
            // and 0, and then the grid is filtered again.
            if (selectedPosition != position) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                categoryAdapter.notifyItemChanged(selectedPosition);
                categoryAdapter.notifyItemChanged(oldPosition);
                filterServices();
            }
        });

        serviceAdapter.setOnItemClickListener((adapter, view, position) -> {

            // Taps for which ClickUtils.isFastClick() returns true are ignored.
            if (!com.sellevia.agedcareathome.util.ClickUtils.isFastClick()) {

                Intent intent = new Intent();
                // The service code is sent as an int, so Integer.parseInt throws
                // NumberFormatException unless it is a decimal number; the "type" extra carries
                // the code from getTypeCode, not the orientation letter.
                intent.putExtra("code", Integer.parseInt(services.get(position).getServiceCode()))
                        .putExtra("name", services.get(position).getServiceName())
                        .putExtra("type", getTypeCode(serviceType));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Rebuilds services from the selected category's children, keeping a child whose orientation
     * equals serviceType or is "GS", so "GS" services appear under both types; with no categories
     * loaded the grid is just emptied.
     */
    private void filterServices() {
        services.clear();
        if(categories.size() > 0)
        {
            List<ServiceModel> temp = categories.get(selectedPosition).getChildren();
            for (ServiceModel model : temp) {
                if(serviceType.equals(model.getServiceOrientation()) || "GS".equals(model.getServiceOrientation()))
                    services.add(model);

            }
        }

        serviceAdapter.setNewData(services);
    }


    /**
     * For "G" the volunteer price comes first and the society price is the fallback; for "S" only
     * the professional price counts; any other type, or no non-empty price, gives the empty
     * string.
     */
    private String getServicePrice(ServiceModel model) {
        String strPrice = "";
        if("G".equals(serviceType))
        {
            if(!StringUtils.isEmpty(model.getVolunteerPrice()))
                strPrice = model.getVolunteerPrice();
            else if(!StringUtils.isEmpty(model.getSocietyPrice()))
                strPrice = model.getSocietyPrice();

        }
        else if("S".equals(serviceType))
        {
            if(!StringUtils.isEmpty(model.getProfessionalPrice()))
                strPrice = model.getProfessionalPrice();
        }
        return strPrice;
    }

    /**
     * Maps "G" to "101" and "S" to "102"; any other value falls back to "101".
     */
    private String getTypeCode(String type) {

        switch (type) {
            case "G":
                return "101";

            case "S":
                return "102";

        }
        return "101";
    }

    /**
     * Unit suffix for the price label, with a leading space; as in getTypeCode, any other type
     * gets the "G" unit.
     */
    private String getPriceUnit(String type) {

        switch (type) {
            case "G":
                return " 小时/次";

            case "S":
                return " 元/次";

        }
        return " 小时/次";

    }

    @Override
    protected void onDestroy() {
        // Disposing drops a pending response, so onNext does not touch the adapters or start
        // LoginActivity after the activity is gone.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Takes a View so it can serve as a click handler; RESULT_CANCELED tells the caller no service
     * was chosen.
     */
    public void back(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

}
