/*
 * MainActivity hosts five tab pages under a bottom navigation bar and shows one at a time by
 * adding each fragment once to a single container, then hiding and showing fragments. The service,
 * order and "me" tabs need a stored token. Without one, LoginActivity opens for a result, and
 * onActivityResult either reselects that tab or goes back to the previous one. initData builds the
 * fragment list, asks about notifications and compares the installed version with the server's.
 * Depending on the result it forces an exit, offers an update or stays silent. selectTab in
 * bindListeners reaches showFragment, which reads fragments and attachedFragments, so both must
 * already be built by initData.
 */
package com.sellevia.agedcareathome;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.VersionsBean;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.NotificationUtils;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.discover.DiscoverFragment;
import com.sellevia.agedcareathome.ui.handle.HandleFragment;
import com.sellevia.agedcareathome.ui.home.HomeFragment;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.person.PersonFragment;
import com.sellevia.agedcareathome.ui.service.MakeOrderFragment;
import com.sellevia.agedcareathome.view.OrderDialog;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity {

    //申明成为全局变量
    private BottomNavigationView bottomNavigation;//底部导航栏view
    /**
     * Position in this list is the index used by showFragment and reloadPage: 0 home, 1 service, 2
     * handle, 3 discover, 4 person, matching the order in initData.
     */
    private List<Fragment> fragments;//存放 Fragment 的集合
    /**
     * Starts at -1, which no tab has, so the first showFragment call never hits the same-index
     * early return.
     */
    private int currentIndex = -1;
    /**
     * Restored by onActivityResult when a login started from a protected tab does not return
     * RESULT_OK.
     */
    private int previousMenuId = R.id.menu_home;//记录上一次导航id
    private int currentMenuId = R.id.menu_home;//记录当前导航id
    /**
     * The service fields below are only stored here; other code reads and writes them through the
     * public getters and setters.
     */
    private int serviceCode = 0;
    private String serviceName;
    private Context context = this;
    private long lastBackPressTime;
    private String serviceType;
    private boolean servicePending;
    /**
     * 记录已经“add”到容器视图中的Fragment，
     * 避免对同一个Fragment进行“add操作时的异常”
     */
    private Set<Fragment> attachedFragments;

    // 配置权限
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    /**
     * 只有返回才点两次关闭程序
     */
    private void exitOnDoubleBack() {
        // lastBackPressTime starts at 0, so the first press always shows the toast. For example, a
        // press at time t arms a 2000 ms window, a second press at t+1500 exits, but one at t+2500
        // shows the toast again and rearms the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            MyApplication.exitApp();
        }
    }

    /**
     * 请求通知栏权限
     */
    private void showNotificationDialog() {
        //判断是否开启通知
        boolean enabled = NotificationUtils.isNotificationEnabled(this); //boolean 值 判断是否打开通知栏开关，通过一个工具类判断是否打开
        //没开启
        if (!enabled) {
            // Built only when notifications are off; confirming dismisses the dialog and opens the
            // system settings page chosen by openAppSettings.
            OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(this);
            builder.setTitle("提示");
            builder.setMessage("本应用可能使用通知栏，是否开启?");

            builder.setConfirmButton("确认", (dialog, which) -> openSettingsFromDialog(dialog, which));
            builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    /**
     * 请求相应权限
     */
    private void requestPermissions() {
        // Runtime requests exist only from API 23; below that nothing is asked here. Request code
        // 100 is the one onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= 23) {
            // 此处相当于在弹窗提示用户校验权限
            // 参数一接受上下文环境
            // 参数二接受STRING数组类型的权限集合
            // 参数三为请求码
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 100);
        }
    }

    /**
     * 获取 app 版本号
     */
    private void logAppVersion() {
        try {

            PackageManager manager = getPackageManager();
            // Flags 0 asks only for basic package info, which holds versionName and versionCode.
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            if (info != null) {
                String versionName = info.versionName;
                int versionCode = info.versionCode;

                /*通过代码，分别版本信息打在控制台**/
                Logger2.debug("======版本名：" + versionName + "版本号：" + versionCode + "=======");
                //检查更新
                if (versionName != null) {
                    // The dotted versionName is split on "." inside checkForUpdate, so its first
                    // segments must parse as integers.
                    checkForUpdate(versionName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the settings screen by API level: app details from 8.0, notification settings with
     * package and uid extras from 5.0 to 7.x, app details for 4.4 and the remaining older levels,
     * and a settings class by name for API 8 and below. The first matching branch wins.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0以上到8.0以下
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == 19) {//4.4
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        } else if (Build.VERSION.SDK_INT >= 9) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {//2.2
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Dismissing first keeps the dialog from staying attached while the settings screen opens.
     */
    private void openSettingsFromDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        openAppSettings();
    }

    // BottomNavigationView 导航菜单点击事件处理
    private boolean onBottomNavItemSelected(MenuItem item) {

        // 先重置所有图标为非选中状态
        resetMenuIcons();

        // 直接在成员变量上操作
        previousMenuId = currentMenuId;
        // previousMenuId is saved before the overwrite so that a cancelled login can select the
        // earlier tab again; currentMenuId changes even when a login screen opens instead of a
        // page.
        currentMenuId = item.getItemId();

        int menuId = item.getItemId();
        switch (menuId) {
            case R.id.menu_service:
                //服务
                item.setIcon(R.mipmap.icon_service_selected);
                //检测是否登录状态
                if (!StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.TOKEN))) {
                    //已登录
                    showFragment(1);
                } else {
                    // Request code 350 marks the service tab; 250 and 150 below mark the order and
                    // "me" tabs, and onActivityResult maps each code back to its tab.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 350);
                }
                break;

            case R.id.menu_handle:
                //订单
                item.setIcon(R.mipmap.icon_handle_selected);
                //检测是否登录状态
                if (!StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.TOKEN))) {
                    //已登录
                    showFragment(2);
                } else {
                    //未登录
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 250);
                }
                break;

            case R.id.menu_home:
                //首页
                item.setIcon(R.mipmap.icon_home_selected);
                //该页面不需要检测登录
                showFragment(0);
                break;

            case R.id.menu_discover:
                //发现
                item.setIcon(R.mipmap.icon_discover_selected);
                //该页面不需要检测登录
                showFragment(3);
                break;

            case R.id.menu_me:
                //我的
                item.setIcon(R.mipmap.icon_me_selected);
                if (!StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.TOKEN))) {
                    //已登录
                    showFragment(4);
                } else {
                    //未登录
                    //跳转到登录页面
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 150);
                }
                break;

            default:
                // Returning false tells the bar not to mark an unknown item as selected, and skips
                // the permission request.
                return false;
        }
        //开启动态权限
        requestPermissions();
        // Every handled tab, including those that open the login screen, requests permissions
        // before returning true, which makes the bar show the item as selected.
        return true;
    }

    // 封装 Fragment 切换逻辑
    private void showFragment(int index) {
        // An empty list means nothing to show; the same index as the current one skips a redundant
        // transaction.
        if (fragments.size() <= 0) return;
        if (index == currentIndex) return;

        Fragment fragment = fragments.get(index);
        //开启事务
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 如果Fragment没有被添加过，则add
        if (!attachedFragments.contains(fragment)) {
            // A fragment can be added to a container only once, so attachedFragments records which
            // have been added and later switches only hide and show.
            transaction.add(R.id.ll_frameLayout, fragment);
            attachedFragments.add(fragment);
        }

        // 隐藏所有Fragment
        for (Fragment f : attachedFragments) {
            // The target is hidden here too, but the later show in the same transaction applies
            // after the hides, so only the target ends up visible.
            transaction.hide(f);
        }

        // 显示当前Fragment
        transaction.show(fragment);

        //提交事务
        transaction.commit();

        // Recorded right after commit, which schedules the transaction rather than running it at
        // once.
        currentIndex = index;
    }

    /**
     * 重置菜单图标
     */
    private void resetMenuIcons() {
        // 获取底部菜单项
        MenuItem homeTab = bottomNavigation.getMenu().findItem(R.id.menu_home);
        // All five tabs go back to their normal icons so the caller only has to set the selected
        // icon on the chosen item.
        MenuItem serviceTab = bottomNavigation.getMenu().findItem(R.id.menu_service);
        MenuItem otherTab = bottomNavigation.getMenu().findItem(R.id.menu_discover);
        MenuItem meTab = bottomNavigation.getMenu().findItem(R.id.menu_me);
        MenuItem orderTab = bottomNavigation.getMenu().findItem(R.id.menu_handle);

        //更改为默认图标
        homeTab.setIcon(R.mipmap.icon_home_normal);
        serviceTab.setIcon(R.mipmap.icon_service_normal);
        orderTab.setIcon(R.mipmap.icon_handle_normal);
        otherTab.setIcon(R.mipmap.icon_discover_normal);
        meTab.setIcon(R.mipmap.icon_me_normal);
    }

    /**
     * 检测最新版本
     */
    private void checkForUpdate(String versions) {
        // The stored token is sent with the version request.
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // The request runs on the RxJava io scheduler and results arrive on the Android main
        // thread, so onNext can build and show dialogs directly.
        MyApplication.apiService
                .getVersion(token, "Android", "Android")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    }

                    /**
                     * 请求成功返回
                     * @param body 返回的参数信息
                     */
                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            //把body转为String
                            String result = body.string();
                            Gson gson = new Gson();
                            // A first untyped parse reads only the status flag; the typed
                            // TypeToken parse below runs only when status is true to read
                            // VersionsBean data.
                            ResponseBean responseBean = gson.fromJson(result, ResponseBean.class);
                            boolean status = responseBean.isStatus();
                            if (status) {
                                //成功
                                //使用 TypeToken 指定 ResponseBean 的泛型类型为 VersionsBean
                                java.lang.reflect.Type type = new com.google.gson.reflect.TypeToken<ResponseBean<VersionsBean>>() {
                                }.getType();
                                //使用定义的类型来解析 JSON 数据
                                ResponseBean<VersionsBean> fromJson = new Gson().fromJson(result, type);
                                VersionsBean data = fromJson.getData();
                                String oldVersion = data.getOldVersion();
                                // Segments are compared from major down to patch, and the first
                                // one that differs decides. Example: installed "1.2.3" and server
                                // "1.3.0" have equal majors, then 3 > 2 on minor gives the forced
                                // dialog. Installed "2.0.0" against server "1.9.9" returns
                                // silently on major.
                                String[] versions2 = versions.split("\\.");
                                String[] oldVersions = oldVersion.split("\\.");
                                //判断大版本
                                int major = Integer.parseInt(oldVersions[0]);
                                // Equal majors fall through to the minor comparison.
                                int major2 = Integer.parseInt(versions2[0]);

                                //大版本高
                                if (major < major2) {
                                    return;
                                }
                                //低则提示
                                if (major > major2) {
                                    // A higher major on the server shows a dialog with only a
                                    // confirm button. Any dismissal, including the one inside
                                    // openDownloadPageMajor, runs the listener that calls exitApp.
                                    OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
                                    builder.setTitle("发现新版本");
                                    builder.setMessage("您的版本过低，请下载新版本!");

                                    builder.setConfirmButton("确认", (dialog, which) -> openDownloadPageMajor(dialog, which));
                                    Dialog dialog = builder.create();
                                    //监听dialog销毁
                                    dialog.setOnDismissListener(dialog1 -> {
                                        MyApplication.exitApp();
                                    });
                                    dialog.show();
                                    return;
                                }

                                //判断中版本
                                int minor = Integer.parseInt(oldVersions[1]);
                                // Equal minors fall through to the patch comparison.
                                int minor2 = Integer.parseInt(versions2[1]);

                                //中版本高
                                if (minor < minor2) {
                                    return;
                                }

                                //低则提示
                                if (minor > minor2) {
                                    // Same forced dialog as for major: confirm opens the download
                                    // page and the dismiss listener exits the app.
                                    OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);
                                    builder.setTitle("发现新版本");
                                    builder.setMessage("您的版本过低，请下载新版本!");

                                    builder.setConfirmButton("确认", (dialog, which) -> openDownloadPageMinor(dialog, which));
                                    Dialog dialog = builder.create();
                                    //监听dialog销毁
                                    dialog.setOnDismissListener(dialog1 -> {
                                        MyApplication.exitApp();
                                    });
                                    dialog.show();
                                    return;
                                }

                                //判断小版本
                                int patch = Integer.parseInt(oldVersions[2]);
                                // Unlike the major and minor checks, an equal or lower server
                                // patch simply ends the method with no dialog.
                                int patch2 = Integer.parseInt(versions2[2]);

                                //更新提示
                                if (patch > patch2) {
                                    // A higher patch only offers the update: cancel just dismisses
                                    // and the app keeps running.
                                    OrderDialog.OrderDialogBuilder builder = new OrderDialog.OrderDialogBuilder(context);

                                    builder.setTitle("发现更新内容");
                                    // Each "|" in desc becomes a line break, so "a|b" shows as two
                                    // lines.
                                    builder.setMessage(data.getDesc().replace("|", "\r\n"));

                                    builder.setConfirmButton("确认", (dialog, which) -> openDownloadPagePatch(dialog, which));
                                    builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                                    builder.create().show();
                                }

                            }
                        } catch (IOException | JsonParseException e) {
                            // Read or JSON failures are only logged; no dialog is shown and the
                            // app continues.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are logged and otherwise ignored.
                        Logger2.debug("==onError==" + e.getMessage());
                    }

                    //订阅完毕
                    @Override
                    public void onComplete() {

                    }

                    /**
                     * 打开浏览器下载页面
                     */
                    private void openDownloadPageMinor(DialogInterface dialog, int which) {
                        // Opens the download URL with ACTION_VIEW, which lets any app that handles
                        // the link, such as a browser, take it.
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String path = AppConstants.BASE_URL + "newOld/apk/zhyl-old.apk";
                        intent.setData(Uri.parse(path));
                        startActivity(intent);
                    }

                    private void openDownloadPageMajor(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String path = AppConstants.BASE_URL + "newOld/apk/zhyl-old.apk";
                        intent.setData(Uri.parse(path));
                        startActivity(intent);
                    }

                    private void openDownloadPagePatch(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String path = AppConstants.BASE_URL + "newOld/apk/zhyl-old.apk";
                        intent.setData(Uri.parse(path));
                        startActivity(intent);
                    }

                });
    }

    /**
     * The order of the adds sets the tab indices used by showFragment. The icon tint is cleared so
     * the selected and normal mipmaps set by the listener show in their own colours.
     */
    @Override
    protected void initData() {
        //初始化用于“attach”Fragment到容器的记录对象
        attachedFragments = new HashSet<>();
        // 初始化存放 Fragment 的集合
        fragments = new ArrayList<>();

        // 添加 Fragment 到集合
        fragments.add(HomeFragment.newInstance());
        fragments.add(MakeOrderFragment.newInstance());
        fragments.add(HandleFragment.newInstance());
        fragments.add(DiscoverFragment.newInstance());
        fragments.add(PersonFragment.newInstance());

        //使BottomNavigationView的图标不变色
        bottomNavigation.setItemIconTintList(null);
        MyApplication.onMainActivityCreated();

        //检查是否开启了通知栏
        showNotificationDialog();

        //检查版本更新
        logAppVersion();
    }

    @Override
    protected void initViews() {
        // bottomNavigation is found here and used by bindListeners, resetMenuIcons and initData.
        bottomNavigation = findViewById(R.id.bv_bottomNavigation);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void bindListeners() {
        bottomNavigation.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);
        // selectTab runs the listener as a click would. Example with no token: previousMenuId and
        // currentMenuId become home and service, the login screen opens with 350, and a cancel
        // calls selectTab(home), which shows index 0.
        selectTab(R.id.menu_service);
    }

    /**
     * The Bundle overload does nothing here; setup happens in the no-argument initData.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * 不保存状态，避免 Fragment 被自动恢复
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public int getServiceCode() {
        return serviceCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean isServicePending() {
        return servicePending;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 150/250/350 为跳转登录页时的请求码
        switch (requestCode) {
            // A successful login reselects the same tab, and this time the token is present, so
            // its fragment shows. Any other result selects previousMenuId, which selectTab then
            // updates again through the listener.
            case 150:
                // 处理从 LoginActivity 返回的结果
                if (resultCode == RESULT_OK) {
                    // 登录成功
                    selectTab(R.id.menu_me);
                } else {
                    //userCancle
                    selectTab(previousMenuId);
                }
                break;

            case 350:
                if (resultCode == RESULT_OK) {
                    // 登录成功
                    selectTab(R.id.menu_service);
                } else {
                    selectTab(previousMenuId);
                }
                break;
            case 250:
                if (resultCode == RESULT_OK) {
                    // 登录成功
                    selectTab(R.id.menu_handle);
                } else {
                    selectTab(previousMenuId);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // TEMP_CACHE is reset to an empty string whenever this activity is destroyed.
        MyApplication.preferences.putString(AppConstants.TEMP_CACHE, "");

        MyApplication.onMainActivityDestroyed();
    }

    /**
     * Back on key-down is always consumed and sent to exitOnDoubleBack, so back never simply
     * finishes this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // ACTION_DOWN 监听按键按下
        // KEYCODE_BACK 表示返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //两秒确认退出
            exitOnDoubleBack();
            //结束监听
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            //判断权限申请
            if (grantResults.length == REQUIRED_PERMISSIONS.length) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMessage("未授予写入权限，无法使用该功能，请开启权限");
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    showMessage("未授予读取权限，无法使用该功能，请开启权限");
                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    showMessage("未授予定位权限，无法使用该功能，请开启权限");
                } else if (grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    showMessage("未授予拍照权限，无法使用该功能，请开启权限");
                }
            }

        }
    }

    /**
     * The service setters only store values; nothing in this activity reacts to a change.
     */
    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setServicePending(boolean servicePending) {
        this.servicePending = servicePending;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * 切换 bottomNavigation 的item
     */
    public void selectTab(int itemId) {
        // Changing the selected item calls the listener set in bindListeners, so login checks and
        // page switching run just as for a tap.
        bottomNavigation.setSelectedItemId(itemId); // 手动触发点击事件
    }

    /**
     * Reloads the page at index (0 home, 1 service) if its view exists; MyApplication.refreshHome
     * and refreshService call it.
     */
    public void reloadPage(int index) {
        // index must point to a LazyLoad1Fragment in fragments. A null view means the page has not
        // been created yet, so no load is attempted.
        LazyLoad1Fragment fragment = (LazyLoad1Fragment) fragments.get(index);
        if (fragment.getView() != null) {
            fragment.tryLazyLoad();
        }
    }

}
