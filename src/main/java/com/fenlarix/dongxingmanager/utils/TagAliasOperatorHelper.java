/*
 * Starts JPush alias set and delete calls and matches their asynchronous results back by sequence
 * number. handleAction stores the request under its sequence before calling the SDK.
 * onAliasOperatorResult then looks the entry up, removes it and logs either success or the error
 * code.
 */
package com.fenlarix.dongxingmanager.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名操作: handleAction 发起, 结果经 MyReceiver 回到 onAliasOperatorResult
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();
    //按 sequence 保存尚未得到结果的操作
    private final SparseArray<TagAliasBean> setActionCache = new SparseArray<>();

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean == null || !tagAliasBean.isAliasAction) {
            return;
        }
        // The entry is cached before the SDK call so that a result arriving for this sequence
        // finds it; reusing a sequence replaces the earlier entry.
        setActionCache.put(sequence, tagAliasBean);
        if (tagAliasBean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        } else if (tagAliasBean.action == ACTION_DELETE) {
            JPushInterface.deleteAlias(context, sequence);
        } else {
            // Any other action code is removed from the cache, since no SDK call was made that
            // could answer it.
            setActionCache.remove(sequence);
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        TagAliasBean bean = setActionCache.get(sequence);
        // A result with no cached entry, such as a sequence already handled, is ignored.
        if (bean == null) {
            return;
        }
        setActionCache.remove(sequence);
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "alias action " + bean.action + " success: " + jPushMessage.getAlias());
        } else {
            Log.e(TAG, "alias action " + bean.action + " failed, errorCode:" + jPushMessage.getErrorCode());
        }
    }
}
