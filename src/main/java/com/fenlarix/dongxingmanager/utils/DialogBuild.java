package com.fenlarix.dongxingmanager.utils;

import android.app.Activity;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 加载框
 */
public class DialogBuild {

    private static final DialogBuild BUILD = new DialogBuild();

    public static DialogBuild getBuild() {
        return BUILD;
    }

    //创建并显示带文字的加载框
    public KProgressHUD createCommonLoadDialog(Activity activity, String label) {
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }
}
