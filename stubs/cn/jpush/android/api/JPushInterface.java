/*
 * Stand-in for the JPush client's JPushInterface (the JPush Android client is not served here).
 * The push service is outside this machine: the alias lives here, alias results come back to the
 * app's JPushMessageReceiver as broadcasts, and notify() is how a server side on this machine
 * pushes a notification to the device holding an alias.
 */
package cn.jpush.android.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {

    private static Context sContext;
    private static String sAlias;

    public static void setAlias(Context context, int sequence, String alias) {
        sContext = context.getApplicationContext();
        sAlias = alias;
        sendResult(sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        sContext = context.getApplicationContext();
        String old = sAlias;
        sAlias = null;
        sendResult(sequence, old);
    }

    public static String getAlias() {
        return sAlias;
    }

    private static void sendResult(int sequence, String alias) {
        sContext.sendBroadcast(intent(JPushMessageReceiver.KIND_ALIAS)
                .putExtra(JPushMessageReceiver.EXTRA_SEQUENCE, sequence)
                .putExtra(JPushMessageReceiver.EXTRA_ALIAS, alias));
    }

    private static Intent intent(String kind) {
        return new Intent(JPushMessageReceiver.ACTION).setPackage(sContext.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind);
    }

    /**
     * Delivers a notification to this device when it holds the alias: shows it in the status bar
     * (opening it reports "opened" to the receiver) and reports "arrived". False when the alias
     * is not this device's.
     */
    public static boolean notify(String alias, String title, String content) {
        if (sContext == null || alias == null || !alias.equals(sAlias)) {
            return false;
        }
        int id = (int) (System.currentTimeMillis() & 0xffff);
        NotificationManager manager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("jpush", "推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent opened = PendingIntent.getBroadcast(sContext, id, message(JPushMessageReceiver.KIND_OPENED, id, title, content),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(sContext, "jpush") : new android.app.Notification.Builder(sContext);
        manager.notify(id, builder.setSmallIcon(sContext.getApplicationInfo().icon).setContentTitle(title)
                .setContentText(content).setContentIntent(opened).setAutoCancel(true).build());
        sContext.sendBroadcast(message(JPushMessageReceiver.KIND_ARRIVED, id, title, content));
        return true;
    }

    private static Intent message(String kind, int id, String title, String content) {
        return intent(kind).putExtra(JPushMessageReceiver.EXTRA_ID, id)
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(JPushMessageReceiver.EXTRA_CONTENT, content);
    }
}
