/*
 * Gives subclasses a context reference and an AppHttpService proxy, both set in onCreate from the
 * application's shared Retrofit instance, plus the UI language code and a finish handler.
 */
package com.fenlarix.dongxingmanager.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlarix.dongxingmanager.net.AppHttpService;

/**
 * Activity基类
 */
public class BaseActivity extends AppCompatActivity {

    public Context mContext;
    protected AppHttpService mService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mService = BaseApplication.getInstances().getAppRetrofit().create(AppHttpService.class);
    }
    public String getCurrentLan(){
        return getResources().getConfiguration().locale.getLanguage();
    }
    /**
     * The View parameter lets a layout's onClick attribute call this directly.
     */
    public void back(View view){
        finish();
    }
}
