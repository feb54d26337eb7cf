/*
 * Receives JPush SDK callbacks and turns them into app actions. When a notification arrives, only
 * its content text is wrapped in a MessageWrap and posted on the default EventBus, so any
 * subscriber registered there receives it. Opening a notification starts TotalHomeActivity. Alias
 * operation results go to the TagAliasOperatorHelper singleton before the superclass handles them.
 * Custom messages reach only the superclass. A private static helper renders a Bundle's entries as
 * text lines.
 */
package com.fenlarix.dongxingmanager.myreceiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.fenlarix.dongxingmanager.entry.MessageWrap;
import com.fenlarix.dongxingmanager.utils.TagAliasOperatorHelper;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends JPushMessageReceiver {

    private final static String TAG = "xxx";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // 自定义消息
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        // Only notificationContent is carried forward; the title and extras of the notification
        // are not put in the event.
        MessageWrap messageWrap = new MessageWrap(notificationMessage.notificationContent);
        EventBus.getDefault().post(messageWrap);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Intent intent = new Intent(context, TotalHomeActivity.class);
        // Started from a non-Activity context, so a new task is required
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The shared helper sees the result first, then the superclass's own handling runs.
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }


    /**
     * Appends one "\nkey:..., value:..." line per bundle key, reading known JPush keys with their
     * typed getters. For example, a bundle holding only NOTIFICATION_ID 7 yields
     * "\nkey:cn.jpush.android.NOTIFICATION_ID, value:7". An empty bundle yields an empty string.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    // A missing or empty EXTRA string only logs and moves to the next key,
                    // appending nothing for it.
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.d(TAG, "This message has no Extra data");
                        continue;
                    }

                    try {
                        // Each top-level JSON key becomes its own line under the EXTRA key, with
                        // optString giving "" for a missing value. Malformed JSON throws before
                        // anything is appended, so only the error is logged.
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next();
                            sb.append("\nkey:").append(key).append(", value: [").append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Get message extra JSON error!");
                    }

                    break;
                default:
                    // Any other key uses the untyped get, so its value prints through string
                    // concatenation, or as "null".
                    sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));

            }
        }
        return sb.toString();
    }

}
