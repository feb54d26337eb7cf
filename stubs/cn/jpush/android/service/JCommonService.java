/*
 * Stand-in for the JPush client's JCommonService (the JPush Android client is not served here):
 * the service the app subclasses and registers; the push connection itself is outside.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
