/*
 * Shows one service provider's detail page from the store code and coordinates passed in the
 * launching intent. The intent fields must be read before the parameterless initData, because the
 * two tab fragments and the info request both use storeCode. Views must be found before resetViews
 * runs. The provider info is fetched off the main thread and written to storeInfo, which stays
 * null until a successful response. The header and the call dialog both read storeInfo. The
 * description starts as one line, and the "more" link appears only once the laid-out text turns
 * out to be ellipsized.
 */
package com.sellevia.agedcareathome.ui.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.StoreInfoModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PhoneCallUtil;
import com.sellevia.agedcareathome.util.image.RoundedFadeInDisplayer;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;

public class StoreDetailActivity extends BaseActivity {

    /**
     * Tab界面
     */
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ImageView banner;
    private LinearLayout addressInfo;
    /**
     * Titles pair by index with the fragments list built in initData: index 0 is the service tab
     * and index 1 is the comment tab.
     */
    private String[] tabTitles = {"服务", "评价"};
    private TextView companyName;
    private TextView serviceDesc;
    private TextView serviceMore;
    private TextView address;
    private TextView starScore;
    private TextView serviceNum;
    private TextView distance;
    private ImageView phoneCall;
    private String storeCode;
    private String latitude;
    private String longitude;
    private DisplayImageOptions imageOptions;
    /**
     * Null until a successful response is parsed; showCallDialog checks it before offering the
     * call.
     */
    private StoreInfoModel storeInfo;
    /**
     * Kept as a field so the anonymous Observer below can reach the activity, since inside it
     * "this" is the observer.
     */
    private Context context = this;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Keys match what StoreListActivity puts when it opens this screen; a missing extra leaves
        // the field null, and it is still sent in the request.
        storeCode = getIntent().getStringExtra("code");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
    }

    @Override
    protected void initData() {
        // Hides the "more" link and the address block and limits the description to one line until
        // showStoreInfo fills them.
        resetViews();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(StoreServiceFragment.newInstance(storeCode));
        fragments.add(StoreCommentFragment.newInstance(storeCode));

        // Both fragments are created for the same storeCode, so each tab loads data for this
        // store.
        tabLayout.setViewPager(viewPager, tabTitles, this, fragments);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.homecare_banner);
        builder.showImageOnLoading(R.mipmap.no_way);
        builder.considerExifParams(true);
        // Stretches the banner to fill the view's bounds; RGB_565 below uses 2 bytes per pixel and
        // drops alpha.
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.resetViewBeforeLoading(true);
        builder.displayer(new RoundedFadeInDisplayer(20));
        // Built before the request starts, so showStoreInfo always finds the options ready.
        imageOptions = builder.build();
        loadStoreInfo();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.stl_store);
        addressInfo = findViewById(R.id.address_info);
        banner = findViewById(R.id.banner);
        phoneCall = findViewById(R.id.phone_call);
        companyName = findViewById(R.id.company_name);
        serviceDesc = findViewById(R.id.service_desc);
        serviceMore = findViewById(R.id.service_more);
        address = findViewById(R.id.tv_address);
        starScore = findViewById(R.id.star_store);
        serviceNum = findViewById(R.id.service_num);
        distance = findViewById(R.id.tv_distance);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_store_detail);
    }

    @Override
    protected void bindListeners() {
        serviceMore.setOnClickListener(this::expandServiceDesc);
        phoneCall.setOnClickListener(this::showCallDialog);
    }

    public void back(View view) {
        finish();
    }

    public void resetViews() {
        serviceMore.setVisibility(View.GONE);
        addressInfo.setVisibility(View.GONE);
        serviceDesc.setMaxLines(1);
    }

    private void loadStoreInfo() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(context);
        loadingDialog.setMessage("信息获取中..");
        loadingDialog.show();
        // The saved login token is sent with the request; code "10009" in the reply is treated as
        // an expired login.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);

        // The network call runs on an IO thread and its callbacks run on the main thread, so the
        // observer can touch views directly.
        MyApplication.apiService.findCompanyInfoByCode(token, storeCode, latitude, longitude).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                // The dialog is cancelled before parsing, so a parse failure still clears it.
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                try {
                    String json = body.string();
                    // Parsed twice: first untyped to read status, code and msg, then with a
                    // TypeToken to get a typed StoreInfoModel. Gson returns null for empty input,
                    // which the null check turns into the bad-JSON toast.
                    ResponseBean errorModel = new Gson().fromJson(json, ResponseBean.class);
                    if (errorModel != null) {
                        if (errorModel.isStatus()) {
                            Type type = new TypeToken<ResponseBean<StoreInfoModel>>() {
                            }.getType();
                            ResponseBean<StoreInfoModel> responseBean = new Gson().fromJson(json, type);
                            storeInfo = responseBean.getData();
                            showStoreInfo();


                        } else if ("10009".equals(errorModel.getCode())) {
                            // Expired login: opens LoginActivity with request code 250 and tells
                            // the user to log in again.
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, 250);
                            showToast("登录过期，请重新登录");

                        } else {
                            showLongToast("获取服务商失败," + errorModel.getMsg());

                        }
                    } else {
                        showLongToast("Json数据有误！");
                    }


                } catch (IOException | JsonParseException e) {
                    // IOException comes from reading the body and JsonParseException from Gson;
                    // both end in the same failure toast.
                    e.printStackTrace();
                    showToast("获取服务商失败," + e.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                // A network or HTTP failure also clears the dialog, so it never stays on screen.
                com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                Logger2.error("==onError==" + e.getMessage());
                showToast("获取服务商失败," + e.getMessage());
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private void callLeaderPhone(DialogInterface v, int which) {
        // Reached only from the dialog that showCallDialog opens when storeInfo is non-null.
        PhoneCallUtil.call(storeInfo.getLeaderPhone(), context);
        v.dismiss();
    }

    /**
     * Setting a maximum height replaces the one-line maximum from resetViews, because a TextView
     * keeps only one maximum-size limit. Using the screen height as that limit lets the whole
     * intro show.
     */
    private void expandServiceDesc(View v) {
        serviceDesc.setEllipsize(null); // 展开
        serviceDesc.setMaxHeight(getResources().getDisplayMetrics().heightPixels); // 重新设一下最大高度
        serviceMore.setVisibility(View.GONE); // 点击之后说明已经展开，所以隐藏
    }

    private void showCallDialog(View v) {
        if (storeInfo != null) {
            // A second tap that ClickUtils reports as fast is ignored, so the dialog is not
            // stacked.
            if (!ClickUtils.isFastClick()) {
                OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
                builder.setTitle("拨打电话");
                builder.setMessage(storeInfo.getLeaderPhone());
                builder.setConfirmButton("拨打", (dialog, which) -> callLeaderPhone(dialog, which));
                builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                builder.create().show();
            }
        } else {
            showToast("抱歉，未找到联系电话");
        }

    }

    /**
     * Only the last laid-out line is checked. With maxLines 1, an intro that fits gives an
     * ellipsis count of 0 and the link stays hidden, while a longer one gives a count above 0 and
     * the link appears.
     */
    private void checkEllipsis(TextView tv) {
        Layout layout = tv.getLayout(); // 只要layout不为null，那么就可以通过异步方式获取到实际上的宽度或高度
        // The layout is null until the view has been measured, which is why the check is posted
        // rather than called right after setText.
        if (layout == null) return;
        int lineCount = layout.getLineCount();
        if (lineCount > 0) {
            if (layout.getEllipsisCount(lineCount - 1) > 0) {
                serviceMore.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showStoreInfo() {
        if (storeInfo != null) {
            addressInfo.setVisibility(View.VISIBLE);
            address.setText(storeInfo.getAddress());
            companyName.setText(storeInfo.getProviderName());
            serviceNum.setText(storeInfo.getEndOrder());
            starScore.setText(storeInfo.getTotalScore());
            // When distance is null, the distance is shown as unknown.
            distance.setText(storeInfo.getDistance() == null ? "距服务地址未知" : MessageFormat.format("距服务地址{0}米", storeInfo.getDistance()));

            if (!StringUtils.isEmpty(storeInfo.getImgUrl())) {
                ImageLoader.getInstance().displayImage(storeInfo.getImgUrl(), banner, imageOptions);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.homecare_banner, banner, imageOptions);
            }
            serviceDesc.setText(storeInfo.getIntro());
            // Runs after setText so that the check sees the new text's layout.
            checkEllipsisLater(serviceDesc);
        }

    }

    /**
     * View.post queues the check behind the pending layout pass, so getLayout reflects the new
     * text.
     */
    private void checkEllipsisLater(final TextView tv) {
        // 等TextView布局完成后再检查是否有省略
        tv.post(() -> checkEllipsis(tv));
    }

    /**
     * Empty and without a super call, so the activity's view and fragment state are not written to
     * the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
