/*
 * Keeps the running Application in a static field and builds, on first request, one Retrofit
 * client whose base URL comes from a system property, with a local address as fallback.
 * getInstances returns null until onCreate has run.
 */
package com.fenlarix.dongxingmanager.base;

import android.app.Application;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Application: 保存实例, 提供访问后台的 Retrofit
 */
public class BaseApplication extends Application {

    /**
     * 后台地址的设置项(系统属性), 默认指向本机
     */
    public static final String BASE_URL_KEY = "dongxing.baseUrl";
    /**
     * Used when the property is unset. The trailing slash matters because Retrofit resolves
     * relative endpoint paths against the base URL.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private static BaseApplication instances;
    private Retrofit mRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        instances = this;
    }

    public static BaseApplication getInstances() {
        return instances;
    }

    /**
     * The client is built once and then cached, so the property is read only on the first call.
     * Changing it afterwards does not change the client.
     */
    public Retrofit getAppRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
