/*
 * Stand-in for the JPush client's NotificationMessage (the JPush Android client is not served here).
 */
package cn.jpush.android.api;

public class NotificationMessage {
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
}
