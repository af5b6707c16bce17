/*
 * A tab fragment hosted by MainActivity that shows the signed-in person's name, balance and head
 * image, and opens the account-related screens. loadData calls fetchOldInfo, which requests
 * personal info with the stored token, keeps the result in oldInfo and hands it to showOldInfo for
 * display. The QR code and profile screens check oldInfo before opening. Logging out either clears
 * the login, or, when an original account is stored, chains fetchPublicKey into loginWithKey to
 * sign in again as that account. A loading dialog is shown before that chain starts and is
 * cancelled by whichever callback ends it. onActivityResult either refetches the info or switches
 * the host's tab, depending on the request and result codes.
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.LoginBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.OldInfoModel;
import com.sellevia.agedcareathome.util.AesUtil;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Base64Util;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.address.AddressListActivity;
import com.sellevia.agedcareathome.ui.change.ChangePasswordActivity;
import com.sellevia.agedcareathome.ui.change.ChangePhoneActivity;
import com.sellevia.agedcareathome.ui.complain.MyComplaintActivity;
import com.sellevia.agedcareathome.ui.order.MyOrderActivity;
import com.sellevia.agedcareathome.ui.remain.RemainAmountActivity;
import com.sellevia.agedcareathome.ui.vocation.VocationActivity;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Objects;

public class PersonFragment extends LazyLoad1Fragment {
    /**
     * Set in onAttach and cleared to null in onDetach. Every click handler and logout dereference
     * it, so they rely on the fragment being attached.
     */
    protected MainActivity activity;

    private ImageView qrCodeView, settingsView, headImage;

    private TextView realNameView, accountBalanceView;

    /**
     * Null until fetchOldInfo succeeds, and replaced on each successful fetch. It can become null
     * if a successful response carries no data, which showOldInfo treats as a failure.
     */
    private OldInfoModel oldInfo;

    /**
     * Kept so onDetach can dispose the personal-info request if it is still running. The key and
     * login subscriptions are not stored anywhere.
     */
    private Disposable oldInfoDisposable;

    private LinearLayout improveLayout, orderLayout, addressLayout, passwordLayout,
            phoneLayout, logoutLayout, accountLayout, handleLayout, familyLayout,
            feedbackLayout, aboutLayout, policyLayout;

    /**
     * Built once in initData and reused for every head image display in showOldInfo.
     */
    private DisplayImageOptions imageOptions;
    //=========  以下为各个事件的点击事件处理 ========
    // 打开我的订单界面
    private void openOrders(View view) {
        // Each handler ignores a click that ClickUtils.isFastClick reports as too quick after the
        // last one, so a double tap does not open the screen twice.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, MyOrderActivity.class);
            // Request code 600 is acted on in onActivityResult only with result code 1. There the
            // returned extras preselect a service on the host's service tab.
            startActivityForResult(intent, 600);
        }
    }
    // 打开我的投诉界面
    private void openComplaints(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, MyComplaintActivity.class);
            startActivity(intent);
        }
    }
    // 打开关于我们界面
    private void openAbout(View view){
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, AboutActivity.class);
            startActivity(intent);
        }
    }
    private void openPolicy(View view){
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, PolicyActivity.class);
            startActivity(intent);
        }
    }
    // 弹出退出登录确认框
    private void confirmLogout(View view) {
        if (!ClickUtils.isFastClick()) {
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(activity);
            // 设置对话框标题
            builder.setTitle("\u767b\u51fa");
            builder.setMessage("\u60a8\u662f\u5426\u786e\u8ba4\u767b\u51fa\u6b64\u8d26\u53f7?");
            // Confirm goes through onLogoutConfirmed, which runs logout before dismissing the
            // dialog.
            builder.setConfirmButton("\u786e\u8ba4", (dialog, which) -> onLogoutConfirmed(dialog, which));
            builder.setCancelButton("\u53d6\u6d88", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    private void openVocation(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, VocationActivity.class);
            startActivity(intent);
        }
    }
    // 打开地址管理页面
    private void openAddressList(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, AddressListActivity.class);
            startActivity(intent);
        }
    }
    // 修改密码
    private void openChangePassword(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, ChangePasswordActivity.class);
            // Request code 101 returning RESULT_OK (-1) makes onActivityResult refetch the
            // personal info, as it does for every request code except 300.
            startActivityForResult(intent, 101);
        }
    }
    // 修改手机号
    private void openChangePhone(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, ChangePhoneActivity.class);
            // Like 101: on RESULT_OK, onActivityResult reloads the personal info through
            // fetchOldInfo.
            startActivityForResult(intent, 100);
        }
    }
    // 打开余额界面
    private void openRemainAmount(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, RemainAmountActivity.class);
            // Request code 200 on RESULT_OK also reloads the info, so a changed balance is shown
            // again.
            startActivityForResult(intent, 200);
        }
    }
    // 打开二维码界面
    private void openQrCode(View view) {
        if (!ClickUtils.isFastClick()) {
            // Opens only after personal info has loaded. The intent itself carries no data.
            if(oldInfo!=null){
                Intent intent = new Intent(activity,  MyQrCodeActivity.class);
                startActivity(intent);
            }else{
                showMessage("\u83b7\u53d6\u8001\u4eba\u4fe1\u606f\u5931\u8d25");
            }
        }
    }

    private void openMessages(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, MessageActivity.class);
            startActivity(intent);
        }
    }

    private void openFamilyList(View view) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, FamilyListActivity.class);
            // Request code 300 on RESULT_OK switches the host to the service tab and refreshes it,
            // instead of refetching personal info.
            startActivityForResult(intent, 300);
        }
    }

    // 有原始账号时先切回原始账号，否则清空token
    private void logout() {
        // A non-empty ORIGINAL_ACCOUNT means the session can be switched back: fetch a key, then
        // log in again as that account. Otherwise the login is cleared and the socket stopped.
        if (!StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.ORIGINAL_ACCOUNT))) {
            LoadingDialog loadingDialog = LoadingDialog.make(activity);
            loadingDialog.setMessage("\u8fd4\u56de\u4e2d...");
            loadingDialog.show();
            // Asynchronous. LoadingDialog.cancel() is called from the callbacks of fetchPublicKey or
            // loginWithKey, not here.
            fetchPublicKey();
        } else {
            MyApplication.logout();
        }
        // Runs straight after fetchPublicKey has been started, so the home tab is selected and
        // refreshed before the switch-back login has answered.
        activity.selectTab(R.id.menu_home);
        MyApplication.refreshHome();
    }

    // 静态工厂方法
    public static PersonFragment newInstance() {
        return new PersonFragment();
    }

    /**
     * A null name is shown as empty text and a null balance as "0.0 h". For example, a balance of
     * "12.5" reads "12.5 h". If oldInfo is null, a toast is shown and logout runs, so a successful
     * response without data ends or switches the session.
     */
    private void showOldInfo() {
        if (oldInfo != null) {
            realNameView.setText(oldInfo.getOldName() == null ? "" : oldInfo.getOldName());
            accountBalanceView.setText(MessageFormat.format("{0} h", oldInfo.getAccountBalance() == null ? "0.0" : oldInfo.getAccountBalance()));
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldInfo.getOldPinPath(), headImage, imageOptions);
            // The head image path is also written to preferences under HEAD_IMAGE each time the
            // info is shown.
            MyApplication.preferences.putString(AppConstants.HEAD_IMAGE, oldInfo.getOldPinPath());
        }else{
            showToast("\u83b7\u53d6\u8001\u4eba\u4fe1\u606f\u5931\u8d25");
            logout();
        }
    }

    /**
     * Reads the original account's phone, the registration id and the current token, encrypts the
     * phone with the fetched key and Base64-encodes it, then posts checkLogin with the fixed user
     * type "YY_OLDMAN". It is called only from fetchPublicKey's success path.
     */
    private void loginWithKey(String publicKey) {
        String phone = MyApplication.preferences.getString(AppConstants.ORIGINAL_ACCOUNT);
        String registrationId = MyApplication.registrationId;
        String oldToken = MyApplication.preferences.getString(AppConstants.TOKEN);
        try {
            // publicKey is the value returned by fetchPublicKey, and AesUtil.getPublicKey turns it
            // into the key. requireNonNull makes a null encryption result throw into the outer
            // catch, so no request is sent.
            String resultPhone = Base64Util.encode(Objects.requireNonNull(AesUtil.encrypt(
                    phone.getBytes(), AesUtil.getPublicKey(publicKey))));
            String resultValidate = Base64Util.encode(Objects.requireNonNull(AesUtil.encrypt(
                    phone.getBytes(), AesUtil.getPublicKey(publicKey))));
            MyApplication.apiService
                    .checkLogin(oldToken,resultPhone, resultValidate, "1",registrationId,"YY_OLDMAN")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody value) {
                            // Cancelled first so the loading dialog closes on every response,
                            // including the parse failures handled below.
                            LoadingDialog.cancel();
                            try {
                                String resultStr = value.string();
                                // The first parse reads only status, code and msg. Only on success
                                // is the body parsed again with a TypeToken, so that data becomes
                                // a LoginBean instead of a generic map.
                                ResponseBean baseRsp = (new Gson()).fromJson(resultStr,ResponseBean.class);
                                if (baseRsp.isStatus()) {
                                    baseRsp = (new Gson()).fromJson(resultStr, new TypeToken<ResponseBean<LoginBean>>(){}.getType());
                                    LoginBean loginBean = (LoginBean) baseRsp.getData();
                                    // Only a returned account type of "YY_OLDMAN" is stored. Any
                                    // other type leaves the saved login untouched and shows a
                                    // toast.
                                    if(loginBean.getYylx().equals("YY_OLDMAN")) {
                                        MyApplication.preferences.putString(AppConstants.LOGIN_ACCOUNT, loginBean.getLoginAccount());
                                        MyApplication.preferences.putString(AppConstants.USER_NAME, loginBean.getUserName());
                                        MyApplication.preferences.putString(AppConstants.TOKEN, loginBean.getToken());
                                        MyApplication.preferences.putString(AppConstants.STID, loginBean.getStid());
                                        MyApplication.preferences.putString(AppConstants.USER_TYPE, loginBean.getYylx());
                                        // Emptying ORIGINAL_ACCOUNT means the next logout takes
                                        // the plain MyApplication.logout path instead of switching
                                        // back again.
                                        MyApplication.preferences.putString(AppConstants.ORIGINAL_ACCOUNT, "");
                                        // A null age is stored as 0. Otherwise the age string is
                                        // parsed, so "78" is stored as 78.
                                        MyApplication.preferences.putInt(AppConstants.OLD_AGE,loginBean.getOldAge()==null?0:Integer.parseInt(loginBean.getOldAge()));
                                        showToast("\u6210\u529f\u8fd4\u56de\u539f\u59cb\u8d26\u53f7");
                                    }
                                    else {
                                        showToast("\u8be5\u8d26\u53f7\u4e0d\u5b58\u5728\uff01");
                                    }
                                }else {
                                    showToast("\u767b\u5f55\u5931\u8d25,"+ baseRsp.getMsg());
                                }
                            } catch (IOException | JsonParseException e) {
                                e.printStackTrace();
                                showToast("\u767b\u5f55\u5931\u8d25,"+e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoadingDialog.cancel();
                            Logger2.log("=="+"onError"+"=="+e.getMessage());
                            showToast("\u767b\u5f55\u5931\u8d25,"+e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // Reached when building the key or encrypting throws, including the requireNonNull
            // check. No request callback will run, so the dialog is cancelled here.
            e.printStackTrace();
            LoadingDialog.cancel();
            showToast("\u767b\u5f55\u5931\u8d25,"+e.getMessage());
        }
    }

    //获取用户信息
    private void fetchOldInfo() {
        // onNext and onError both cancel this dialog on their first line, whatever the outcome.
        LoadingDialog loadingDialog = LoadingDialog.make(activity);
        loadingDialog.setMessage("\u4fe1\u606f\u83b7\u53d6\u4e2d..");
        loadingDialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService
                .findPersonalInfo(token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDetach can dispose this request.
                        oldInfoDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        LoadingDialog.cancel();
                        try {
                            String resultStr = value.string();
                            ResponseBean baseRsp = (new Gson()).fromJson(resultStr,ResponseBean.class);
                            if (baseRsp.isStatus()) {
                                // Same two-pass parse as in loginWithKey, so data becomes an
                                // OldInfoModel.
                                baseRsp = (new Gson()).fromJson(resultStr, new TypeToken<ResponseBean<OldInfoModel>>(){}.getType());
                                // The data is stored before showOldInfo runs, so a null data field
                                // leads showOldInfo into its failure branch and to logout.
                                oldInfo = (OldInfoModel) baseRsp.getData();
                                showOldInfo();
                            } else {
                                // A failure with code "10009" shows a toast and logs out. Any
                                // other failure code only shows the server's message.
                                if("10009".equals(baseRsp.getCode())){
                                    showToast("\u767b\u5f55\u4fe1\u606f\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                                    logout();
                                }else{
                                    showToast("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25\uff01"+baseRsp.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            // A body read or JSON error only shows a message; oldInfo keeps its
                            // previous value.
                            showMessage("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25,"+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("==" + "onError" + "==" + e.getMessage());
                        showMessage("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25,"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Called only from logout's switch-back branch, after the loading dialog is shown. On success
     * it chains into loginWithKey, which then owns cancelling the dialog.
     */
    private void fetchPublicKey() {
        MyApplication.apiService
                .getKey()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            String resultStr = value.string();
                            ResponseBean baseRsp = (new Gson()).fromJson(resultStr,ResponseBean.class);
                            if (baseRsp.isStatus()) {
                                // The key arrives as the data string and is passed straight to
                                // loginWithKey.
                                baseRsp = (new Gson()).fromJson(resultStr, new TypeToken<ResponseBean<String>>(){}.getType());
                                String result = (String) baseRsp.getData();
                                loginWithKey(result);
                            } else {
                                // LoadingDialog.cancel() is called here only on failure. On success it is left to
                                // loginWithKey's callbacks.
                                LoadingDialog.cancel();
                                showToast("\u83b7\u53d6\u516c\u94a5\u5931\u8d25,"+ baseRsp.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            LoadingDialog.cancel();
                            showToast("\u83b7\u53d6\u516c\u94a5\u5931\u8d25,"+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.cancel();
                        Logger2.log("=="+"onError"+"=="+e.getMessage());
                        showToast("\u83b7\u53d6\u516c\u94a5\u5931\u8d25,"+e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * logout runs before the dialog is dismissed, so the tab switch happens while the dialog is
     * still on screen.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int i) {
        logout();
        dialog.dismiss();
    }

    // 打开完善个人信息界面
    private void openPersonData(View view) {
        if (!ClickUtils.isFastClick()) {
            if(oldInfo!=null) {
                Intent intent = new Intent();
                intent.setClass(activity, PersonDataActivity.class);
                startActivityForResult(intent, 500);
            }else{
                showMessage("\u83b7\u53d6\u8001\u4eba\u4fe1\u606f\u5931\u8d25");
            }
        }
    }

    @Override
    protected void loadData() {
        // Also called again from onActivityResult after most screens return RESULT_OK.
        fetchOldInfo();
    }

    // 用于关联控件
    @Override
    protected void initViews(View view) {
        aboutLayout = view.findViewById(R.id.about);
        policyLayout = view.findViewById(R.id.policy);
        improveLayout = view.findViewById(R.id.improve);
        accountLayout = view.findViewById(R.id.account);
        orderLayout = view.findViewById(R.id.order);
        handleLayout = view.findViewById(R.id.handle);
        addressLayout = view.findViewById(R.id.address);
        passwordLayout = view.findViewById(R.id.password);
        phoneLayout = view.findViewById(R.id.phone);
        familyLayout = view.findViewById(R.id.family);
        feedbackLayout = view.findViewById(R.id.feedback);
        logoutLayout = view.findViewById(R.id.logout);
        settingsView = view.findViewById(R.id.iv_settings);
        headImage = view.findViewById(R.id.head);
        qrCodeView = view.findViewById(R.id.qrcode);
        realNameView = view.findViewById(R.id.realName);
        accountBalanceView = view.findViewById(R.id.account_num);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shows a placeholder while loading and another image on failure, and caches in memory and
        // on disk. RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888. The
        // displayer rounds corners with radius 20.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.head_image);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20));
        imageOptions = builder.build();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.person_fragment, container, false);
    }

    //设置监听器
    @Override
    protected void setListeners() {
        // Relies on initViews having assigned every view, since any field still null would throw
        // here.
        improveLayout.setOnClickListener(this::openPersonData);
        orderLayout.setOnClickListener(this::openOrders);
        handleLayout.setOnClickListener(this::openVocation);
        addressLayout.setOnClickListener(this::openAddressList);
        passwordLayout.setOnClickListener(this::openChangePassword);
        phoneLayout.setOnClickListener(this::openChangePhone);
        accountLayout.setOnClickListener(this::openRemainAmount);
        qrCodeView.setOnClickListener(this::openQrCode);
        // The settings icon opens MessageActivity, not a settings screen.
        settingsView.setOnClickListener(this::openMessages);
        familyLayout.setOnClickListener(this::openFamilyList);
        feedbackLayout.setOnClickListener(this::openComplaints);
        aboutLayout.setOnClickListener(this::openAbout);
        policyLayout.setOnClickListener(this::openPolicy);
        logoutLayout.setOnClickListener(this::confirmLogout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and 1 is Activity.RESULT_FIRST_USER.
        if (-1 == resultCode) {
            if (requestCode==300) {
                activity.selectTab(R.id.menu_service);
                MyApplication.refreshService();
            }else{
                fetchOldInfo();
            }

        } else if(1==resultCode){
            if(requestCode==600){
                activity.selectTab(R.id.menu_service);
                // A missing "code" extra defaults to 0. This branch assumes the returned Intent is
                // non-null.
                activity.setServiceCode(data.getIntExtra("code",0));
                activity.setServiceName(data.getStringExtra("name"));
                // The "type" extra is passed to setServiceType.
                activity.setServiceType(data.getStringExtra("type"));
                // The pending flag is set last, after code, name and type are in place on the
                // host.
                activity.setServicePending(true);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Disposes only the personal-info request; the key and login requests keep running.
        if (oldInfoDisposable != null) {
            oldInfoDisposable.dispose();
        }
        activity = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Each time the tab is shown again, the status bar is reset to the theme color.
            StatusBarUtil.setColor(activity,
                    getResources().getColor(R.color.theme));
        }
    }
}
