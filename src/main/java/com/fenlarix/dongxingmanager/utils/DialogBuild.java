/*
 * Builds two kinds of dialogs from one shared instance. One is a spinning progress box that cannot
 * be cancelled and that the caller must dismiss. The other is a list dialog that shows one row per
 * name and reports the tapped row's position through OnSelectListener.
 */
package com.fenlarix.dongxingmanager.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 加载框和选择框
 */
public class DialogBuild {

    private static final DialogBuild BUILD = new DialogBuild();

    public static DialogBuild getBuild() {
        return BUILD;
    }

    //创建并显示带文字的加载框
    public KProgressHUD createCommonLoadDialog(Activity activity, String label) {
        // The box is shown at once and the user cannot cancel it, so the caller keeps the returned
        // object and dismisses it on both success and error.
        return KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

    //选择框: 点击一项后关闭并回调其位置
    public void createSelectDialog(Activity activity, List<String> names, final OnSelectListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown first because AlertDialog installs its own layout when first shown,
        // and that layout would replace content set earlier. A finishing activity is skipped
        // because it can no longer host a window.
        if (!activity.isFinishing()) {
            alertDialog.show();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(view);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<String>(activity, R.layout.item_select_layout, names) {
            @Override
            protected void convert(ViewHolder holder, String name, final int position) {
                TextView selectTv = holder.getView(R.id.select_tv);
                selectTv.setText(name);
                selectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, then the listener gets the index into names;
                        // for example, tapping the second row passes 1.
                        alertDialog.dismiss();
                        listener.onSelect(position);
                    }
                });
            }
        });
    }
}
