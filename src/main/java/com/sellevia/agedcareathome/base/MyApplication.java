/*
 * Sets up process-wide services at startup and keeps them in static fields: a Retrofit client with
 * AgedCareApi, preferences, notification helpers, screen size, and image loading and picking. In
 * the main process only, it also starts xUtils, the Baidu map SDK, JPush and the QR scanner. It
 * keeps the live-activity list that BaseActivity fills and empties, and that finishAllActivities,
 * refreshHome and refreshService walk. Static methods tied to login, logout and MainActivity's
 * lifecycle start and stop the websocket service.
 */
package com.sellevia.agedcareathome.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.sellevia.agedcareathome.AgedCareApi;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.imagepicker.ImagePickerLoader;
import com.sellevia.agedcareathome.service.WebSocketService;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.DataManager;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.NotificationUtils;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.bugly.crashreport.CrashReport;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xutils.x;

public class MyApplication extends Application {
    /**
     * Set in onCreate; the static helpers below use it as their context, so they work only after
     * the application has been created.
     */
    public static Application application;
    public static boolean debugMode = true;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Filled by BaseActivity.onCreate and emptied by its onDestroy; it holds strong references, so
     * an activity stays reachable until removeActivity runs.
     */
    public static List<Activity> activities = new LinkedList<>(); //双向队列
    public static Retrofit retrofit;
    public static AgedCareApi apiService;
    private Context appContext;
    public static DataManager preferences;
    public static NotificationUtils notificationUtils;

    public static String registrationId;
    /**
     * Created on the first startSocketService call; while it is null, stopSocketService does
     * nothing.
     */
    private static Intent socketIntent;

    public static void addActivity(Activity activity) {
        if (activity != null) {
            activities.add(activity);
        }
    }

    private void disableHiddenApiWarning() {
        try {
            // This block only looks up a constructor and makes it accessible; nothing is created.
            // Any failure here or in the next block is printed, and startup continues.
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = clazz.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown on the current ActivityThread object.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void finishAllActivities() {
        // Only finish is called here; entries leave the list through removeActivity in each
        // activity's onDestroy.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public static void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // contains and the loop compare by identity, since Activity does not override equals, so
        // every copy of the same instance is removed, along with any null entries found on the
        // way.
        if (activities.contains(activity)) {
            Iterator<Activity> iterator=activities.iterator();
            while (iterator.hasNext()) {
                Activity a=iterator.next();
                if(a==null){
                    iterator.remove();
                } else {
                    if (a == activity) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * 获取当前进程名
     */
    private String getProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Returns the name of the running process whose pid matches this one, or null when none
        // matches.
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
            if (runningAppProcess.pid == android.os.Process.myPid()) {
                return runningAppProcess.processName;
            }
        }

        return null;
    }

    private Response userAgentInterceptor(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        // The existing header is removed first so each request carries one User-Agent, for example
        // "HomeCare/1.2 " followed by the sanitized default agent; with no version name, it starts
        // "HomeCare/ ".
        requestBuilder.removeHeader("User-Agent");
        requestBuilder.addHeader("User-Agent", "HomeCare/" + getVersionName(appContext) + " " + buildUserAgent(appContext));
        return chain.proceed(requestBuilder.build());
    }

    private static String buildUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // WebSettings.getDefaultUserAgent can throw; the JVM's http.agent property is the
            // fallback.
            userAgent = System.getProperty("http.agent");
        }

        StringBuffer sb = new StringBuffer();

        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    private static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                String versionName = packageInfo.versionName;
                if (versionName != null) {
                    return versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to an empty string when the package is not found or has no versionName.
        return "";
    }

    private void initRetrofit(){
        // Built once per process; later calls keep the existing client and apiService.
        if(retrofit == null){
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            okHttpBuilder.connectTimeout(20, TimeUnit.SECONDS);
            okHttpBuilder.writeTimeout(10, TimeUnit.SECONDS);
            okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
            // Every request passes through userAgentInterceptor, which reads appContext, so
            // appContext must be set before any request is made.
            okHttpBuilder.addInterceptor(chain -> userAgentInterceptor(chain));

            OkHttpClient client = okHttpBuilder.build();

            Retrofit.Builder builder=new Retrofit.Builder();
            builder.baseUrl(AppConstants.baseUrl);
            // Gson parses the responses, and the call adapter lets AgedCareApi methods return
            // RxJava 2 types.
            builder.addConverterFactory(GsonConverterFactory.create());
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
            builder.client(client);
            retrofit=builder.build();
            apiService = retrofit.create(AgedCareApi.class);
        }
    }

    private void initScreenSize() {
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        // The pixel sizes are read once, here; nothing in this class updates them later.
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        Logger2.debug("屏幕宽:" + screenWidth);
        Logger2.debug("屏幕高:" + screenHeight);
    }

    public static void initImageLoader(Context context) {
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, "HomeCare/Cache");
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context);
        config.memoryCacheExtraOptions(480, 800);
        config.threadPoolSize(4);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 4 * 1024 * 1024 = 4,194,304 bytes, or 4 MiB; the next two lines set 5 MiB and 50 MiB the
        // same way.
        config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(4 * 1024 * 1024));
        config.memoryCacheSize(5 * 1024 * 1024);
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        // The downloader timeouts are in milliseconds: 5 s to connect and 30 s to read.
        config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 5 * 1000, 30 * 1000));
        config.writeDebugLogs();
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration configuration = config.build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }


    private void initImagePicker(){
        com.lzy.imagepicker.ImagePicker imagePicker = com.lzy.imagepicker.ImagePicker.getInstance();
        // Single selection without camera or cropping; the rectangle style, the 800 px focus box
        // and the 1000 px output size configure the cropper.
        imagePicker.setMultiMode(false);
        imagePicker.setImageLoader(new ImagePickerLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(800);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    public static boolean isDebuggable( Context ctx ){
        boolean debuggable = false;
        try{
            ApplicationInfo info= ctx.getApplicationInfo();
            // FLAG_DEBUGGABLE is one bit of flags; any exception leaves the result false.
            debuggable=(0!=(info.flags&ApplicationInfo.FLAG_DEBUGGABLE));
        }catch(Exception ex){
        }
        return debuggable;
    }

    /**
     Check whether the current process is the main process
     */
    private boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : manager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                // Finds the current pid and compares its process name with the package name, which
                // is the default process name; returns false if the pid is not listed.
                return getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // application is set first so that the static helpers can use it as soon as onCreate has
        // started.
        application = this;
        appContext = getApplicationContext();
        Logger2.debug("===========onCreate=============");

        preferences = new DataManager(this);
        notificationUtils = new NotificationUtils(this);

        boolean debug = isDebuggable(appContext);

        if(debug) {
            com.sellevia.agedcareathome.util.debug.DebugTool.getInstance().init(appContext);
        }

        initScreenSize();

        initImageLoader(this);

        initImagePicker();

        // From Android 9, WebView data directories cannot be shared between processes, so every
        // process other than the default one uses its own name as a suffix, for example
        // <package>:remote.
        if (Build.VERSION.SDK_INT >= 28) {
            disableHiddenApiWarning();
            String processName = getProcessName(this);
            if (!"com.sellevia.agedcareathome".equals(processName)) {// 判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }


        // Runs in every process, unlike the SDK setup below.
        initRetrofit();

        // Only the main process initialises xUtils, the map SDK, JPush and the scanner, so other
        // processes do not start them again.
        if(isMainProcess()) {
            x.Ext.setDebug(debug);
            x.Ext.init(this);
            SDKInitializer.initialize(this);

            //初始化极光
            JPushInterface.setDebugMode(debug);
            JPushInterface.init(this);
            JPushInterface.initCrashHandler(this);

            //初始化扫码
            com.uuzuche.lib_zxing.activity.ZXingLibrary.initDisplayOpinion(this);

            registrationId = JPushInterface.getRegistrationID(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JPushInterface.setChannel(appContext, "default");//设置通道
        }

        //Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static void startSocketService() {
        // The first call creates the Intent. Later calls clear the manual-stop flag and stop the
        // service before starting it again, so a running service restarts.
        if(socketIntent ==null) {
            socketIntent = new Intent(application, WebSocketService.class);
        }
        else {
            WebSocketService.setManualStop(false);
            application.stopService(socketIntent);
        }
        application.startService(socketIntent);
    }

    public static void stopSocketService() {
        if(socketIntent != null) {
            WebSocketService.setManualStop(true);
            application.stopService(socketIntent);
        }
    }

    public static void exitApp() {
        finishAllActivities();
        stopSocketService();
        // killProcess ends the process at once, so activities finished just before it may not
        // reach onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void onLoggedIn() {
        startSocketService();
    }

    /**
     * Clears what login stored and stops the socket service.
     */
    public static void logout() {
        // Clearing TOKEN matters: onMainActivityCreated starts the socket only when TOKEN is
        // non-empty, so after logout a new MainActivity does not reconnect.
        preferences.putString(AppConstants.TOKEN, "");
        preferences.putString(AppConstants.USER_NAME, "");
        preferences.putString(AppConstants.STID, "");
        preferences.putString(AppConstants.PASSWORD, "");
        preferences.putInt(AppConstants.OLD_AGE, 0);
        stopSocketService();
    }

    public static void onMainActivityCreated() {
        // For example, a stored token "abc" starts the socket service; an empty token leaves it
        // stopped.
        if (!TextUtils.isEmpty(preferences.getString(AppConstants.TOKEN))) {
            startSocketService();
        }
    }

    public static void onMainActivityDestroyed() {
        stopSocketService();
    }

    /**
     * Reloads the home tab (page 0) of the open MainActivity.
     */
    public static void refreshHome() {
        // Every MainActivity in the list gets the call, so two open instances both reload.
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).reloadPage(0);
            }
        }
    }

    /**
     * Reloads the service tab (page 1) of the open MainActivity.
     */
    public static void refreshService() {
        // Same walk as refreshHome, but for page 1.
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).reloadPage(1);
            }
        }
    }
}
