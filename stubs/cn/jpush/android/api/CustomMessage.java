/*
 * Stand-in for the JPush client's CustomMessage (the JPush Android client is not served here).
 */
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
