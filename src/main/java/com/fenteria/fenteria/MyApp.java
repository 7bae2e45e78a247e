/*
 * Application subclass that sets up shared services at startup and keeps an in-memory stack of
 * open activities. onCreate stores the instance for getAppContext, configures the OkHttp client,
 * saves a language tag in SPUtils under "lang" and starts AppsFlyer tracking. addActivity fills
 * the activity list, removeActivity and closeActivitys empty it, and getTopActivity reads its last
 * entry.
 */
package com.fenteria.fenteria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.MultiLanguageUtil;
import com.fenteria.fenteria.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApp extends Application {
    /**
     * Ordered oldest to newest, so the last element counts as the top activity. closeActivitys and
     * getTopActivity lock on this list.
     */
    private List<Activity> activitys = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext returns this instance during the rest of startup.
        singleton = this;
        //okhttp初始化
        okHttpUtilsConfig();
        //多语言
        String lang = Locale.getDefault().getLanguage();
        String country = this.getResources().getConfiguration().locale.getCountry();
        MLog.e(lang);
        // Language "en" is saved as "en_US" whatever the country, while "fr" with country "CA"
        // gives "fr_CA". Nothing is saved when the language is empty. The language comes from the
        // default Locale and the country from the resource configuration.
        if (!MStringUtils.isNullOrEmpty(lang)) {
            if (lang.equals("en")) {
                lang = lang + "_US";
                SPUtils.putString("lang", lang);
            } else {
                lang = lang + "_" + country;
                SPUtils.putString("lang", lang);
            }
        }

        // Every callback is empty, so conversion and attribution results are received but not
        // used.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String error_msg) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY" , conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    private static MyApp singleton;

    /**
     * Returns the instance recorded by onCreate. Only if called before onCreate does it construct
     * a new MyApp, using a class lock so only one is made.
     */
    public static MyApp getAppContext() {
        if (singleton == null) {
            synchronized (MyApp.class) {
                if (singleton == null) {
                    singleton = new MyApp();
                }
            }
        }
        return singleton;
    }

    private void okHttpUtilsConfig() {
        try {
            // The connect timeout is 10 seconds and the read timeout 20 seconds. An exception
            // while building is printed and startup continues.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(20000L, TimeUnit.MILLISECONDS)
                    .build();
            OkHttpUtils.initClient(okHttpClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get version number
    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Any failure, such as the package not being found, gives null instead of an
            // exception.
            return null;
        }
    }

    // start the activity inside app
    public void startMyAppAct(Class c) {
        Intent intent = new Intent(getAppContext(), c);
        // The flag is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
    }


    /**
     * Add Activity-show activity
     *
     * @param act
     */
    public void addActivity(Activity act) {
        activitys.add(act);
    }

    /**
     * Remove Activity-show remove
     */
    public void removeActivity(Activity act) {
        // Also finishes the activity, so one call both stops tracking it and closes it.
        activitys.remove(act);
        act.finish();
    }

    /**
     * 关闭所有打开的Activity
     */
    public void closeActivitys() {
        // 为了避免并发异常，需要创建一个临时集合
        List<Activity> tempActivitys = null;
        // Copying under the lock lets removeActivity shrink the original list during the loop
        // without a ConcurrentModificationException.
        synchronized (activitys) {
            tempActivitys = new ArrayList<>(activitys);
        }

        for (Activity act : tempActivitys) {
            removeActivity(act);//再移除Activity
            act.finish();//关闭每个打开的Activity
        }
    }

    /**
     * 获取资源文字内容
     *
     * @param id
     * @return
     */
    public static String getStr(int id) {
        return MyApp.getAppContext().getString(id);
    }

    /**
     * 获取栈顶Activity
     *
     * @return
     */
    public Activity getTopActivity() {
        synchronized (activitys) {
            // An empty list gives last = -1, so the method returns null.
            int last = activitys.size() - 1;
            if (last < 0) {
                return null;
            }
            return activitys.get(last);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Reapplies the language configuration when the base context is attached, through that
        // context: the application context is still null here. onConfigurationChanged applies it
        // again after every configuration change.
        MultiLanguageUtil.getInstance().setConfiguration(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MultiLanguageUtil.getInstance().setConfiguration(getApplicationContext());

    }
}
