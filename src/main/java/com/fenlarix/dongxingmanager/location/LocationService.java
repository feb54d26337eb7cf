/*
 * Runs as a sticky foreground service: onCreate registers a notification channel on Android O and
 * later, builds an ongoing notification whose tap opens TotalHomeActivity, and promotes the
 * service with it. Each start command then posts a runnable to the main looper that passes the
 * current Date to Utils.getTime and re-posts itself every 10 seconds until onDestroy clears the
 * handler.
 */
package com.fenlarix.dongxingmanager.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;

import java.util.Date;

/**
 * 常驻前台服务，定时获取当前时间
 */


public class LocationService extends Service {
    private static final String TAG = "LocationService";
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so the timer runs on the UI thread and Utils.getTime must stay
        // short.
        mHandler = new Handler(getMainLooper());


        NotificationManagerCompat manager = NotificationManagerCompat.from(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel id "33" must match the id given to the builder below; before Android O the
            // builder ignores it.
            NotificationChannel channel = new NotificationChannel("33", "Service notification channel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        Intent intentReceiver = new Intent(this, TotalHomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intentReceiver, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "33")
                .setSmallIcon(R.mipmap.pg_logo)
                // 设置内容点击事件
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentTitle("常驻服务,请不要消除")
                .build();
        int serviceID = 666;
        startForeground(serviceID, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /** 开启定时器 */
        getTime();
        // START_STICKY asks the system to recreate the service after it is killed; every call here
        // posts one more self-repeating runnable, so two starts mean two loops on the handler.
        return START_STICKY;
    }

    /**
     * 开启定时器
     */
    private void getTime() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Utils.getTime(new Date());
                // Posting this same Runnable again is what makes it repeat, 10000 ms = 10 s after
                // each run.
                mHandler.postDelayed(this, 10000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification too, and stops the timer posted on mHandler.
        stopForeground(true);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
