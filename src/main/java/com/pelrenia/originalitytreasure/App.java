/*
 * Sets up process-wide services when the application starts, and exposes the application Context
 * and a PreferencesManager through static getters. onCreate stores the context first. It then
 * starts crash handling, sharing, TingYun monitoring, preferences, Constants and the image loader,
 * in that order. Constants later reaches these through App.getAppContext() and
 * App.getPreferencesManager().
 */
package com.pelrenia.originalitytreasure;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.networkbench.agent.impl.NBSAppAgent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelrenia.originalitytreasure.crash.MyCrashHandler;
import com.pelrenia.originalitytreasure.util.PreferencesManager;

public class App extends Application {
    private static Context appContext;
    private static PreferencesManager preferencesManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before Constants is first touched, because its Directorys paths call
        // App.getAppContext().getString during class loading; MyCrashHandler on the next line
        // reads it as well.
        appContext = getApplicationContext();
        // 错误监控
        MyCrashHandler.getInstance().init(getAppContext());
        // 分享
        ShareSDK.initSDK(appContext);
        // 听云SDK初始化
        initTingYun();
        // 用户数据
        preferencesManager = new PreferencesManager();
        // 常量
        Constants.initValue(this);
        //图片加载
        initImageLoader(appContext);
    }


    /**
     * ImageLoader配置
     *
     * @param context
     */
    private void initImageLoader(Context context) {
        // Runs loads at thread priority 3 (NORM_PRIORITY 5 minus 2) and keeps one size per image
        // in the memory cache. Disk files are named by MD5 and the disk cache is capped at 50 MiB
        // (52,428,800 bytes). The newest queued request is served first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }


    private void initTingYun() {
        NBSAppAgent.setLicenseKey("YOUR_TINGYUN_LICENSE_KEY")
                .withLocationServiceEnabled(true)
                .start(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds one from appContext when onCreate has not yet created it.
     */
    public static PreferencesManager getPreferencesManager() {
        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager(appContext);
        }
        return preferencesManager;
    }
}
