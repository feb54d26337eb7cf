/*
 * Fragment base that sets the context and the AppHttpService proxy in onAttach, so both stay null
 * until the fragment is attached.
 */
package com.fenlarix.dongxingmanager.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.fenlarix.dongxingmanager.net.AppHttpService;

public class BaseFragment extends Fragment {

    protected Context mContext;
    protected AppHttpService mService;

    public BaseFragment() {
        //空参构造函数
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mService = BaseApplication.getInstances().getAppRetrofit().create(AppHttpService.class);
    }

    /**
     * Reads resources through the host, so call it only while the fragment is attached.
     */
    public String getCurrentLan() {
        return getResources().getConfiguration().locale.getLanguage();
    }

}
