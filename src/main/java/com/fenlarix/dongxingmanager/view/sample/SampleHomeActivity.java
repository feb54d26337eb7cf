/*
 * Home screen for sample and patient-escort work. It shows the stored user name and post, plus a
 * red badge counting pending tasks across two server lists. Each onResume resets taskNum and
 * starts getSampleList, whose success handler chains into getSickList. Only getSickList updates
 * the badge, so the two requests run strictly in that order. Two tiles open SampleListActivity
 * with type 0 or 1, and a confirmation dialog can clear the stored login and return to the login
 * screen.
 */
package com.fenlarix.dongxingmanager.view.sample;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.SampleListEntry;
import com.fenlarix.dongxingmanager.entry.SickListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SampleHomeActivity extends BaseActivity {
    private TextView mNameTv;
    private TextView mRedTv;
    /**
     * Running total shared by both responses. getSampleList adds the sample tasks, then
     * getSickList adds the escort tasks and shows the sum.
     */
    private int taskNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_main);
        initView();
    }

    /**
     * 获取标本任务列表
     */
    private void getSampleList() {
        // Both requests in the chain send the same stored userId.
        int id = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.getSampleList(id)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String s = responseBody.string();
                            // A body rejected by Utils.isGoodJson stops the chain here:
                            // getSickList is not called, and the badge keeps what it showed
                            // before.
                            if (Utils.isGoodJson(s)) {
                                SampleListEntry sampleListEntry = new Gson().fromJson(s, SampleListEntry.class);
                                if (sampleListEntry.getCode() == 0) {
                                    if (sampleListEntry.getData() != null && sampleListEntry.getData().size() > 0) {
                                        for (int i = 0; i < sampleListEntry.getData().size(); i++) {
                                            SampleListEntry.DataBean dataBean = sampleListEntry.getData().get(i);
                                            // Counts states 1 and 2 only; 0 and anything above 2
                                            // are excluded, and so is a non-numeric state.
                                            if (!Utils.isNumber(dataBean.getState())) {
                                                continue;
                                            }
                                            if (Integer.parseInt(dataBean.getState()) <= Integer.parseInt("2") && Integer.parseInt(dataBean.getState()) > 0) {
                                                taskNum++;
                                            }
                                        }
                                        // Both branches go on to getSickList, so an empty or null
                                        // sample list still lets the escort tasks be counted.
                                        getSickList();
                                    } else {
                                        getSickList();
                                    }
                                } else {
                                    // A non-zero code shows the server message and does not fetch
                                    // the escort list, so the badge is left as it was.
                                    ToastUtils.showShortToast(mContext, sampleListEntry.getMsg());
                                }

                            }
                        } catch (IOException e) {
                            // Read failures are only logged. No toast is shown, the escort request
                            // is not made, and the badge is not updated.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request errors are only logged, and the chain stops without touching the
                        // badge.
                        throwable.printStackTrace();
                    }
                });
    }

    private void getSickList() {
        mService.getSickList(SharedPreferenceUtils.getInt(mContext, "userId"))
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String s = responseBody.string();
                            if (Utils.isGoodJson(s)) {
                                SickListEntry sickListEntry = new Gson().fromJson(s, SickListEntry.class);
                                if (sickListEntry.getCode() == 0) {
                                    // A null or empty escort list adds nothing, but the badge is
                                    // still refreshed from the sample count.
                                    if (sickListEntry.getData() != null && sickListEntry.getData().size() > 0) {
                                        for (int i = 0; i < sickListEntry.getData().size(); i++) {
                                            SickListEntry.DataBean dataBean = sickListEntry.getData().get(i);
                                            if (!Utils.isNumber(dataBean.getState())) {
                                                continue;
                                            }
                                            // Example: sample states "1" and "3" plus escort
                                            // states "2" and "0" give taskNum 2, so the badge
                                            // reads 2.
                                            if (Integer.parseInt(dataBean.getState()) <= Integer.parseInt("2") && Integer.parseInt(dataBean.getState()) > 0) {
                                                taskNum++;
                                            }
                                        }
                                    }
                                    // The badge shows the total of both lists, and hides at zero.
                                    if (taskNum > 0) {
                                        mRedTv.setVisibility(View.VISIBLE);
                                        mRedTv.setText(String.valueOf(taskNum));
                                    } else {
                                        mRedTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, sickListEntry.getMsg());
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before each fetch, because both callbacks only add to the field. Without the
        // reset, the badge would grow by the full count on every return to this screen.
        taskNum = 0;
        getSampleList();
    }

    private void initView() {
        findViewById(R.id.out_login_tv).setVisibility(View.GONE);
        mNameTv = findViewById(R.id.name_tv);
        // Shown as the user name and post joined by a hyphen.
        String userName = SharedPreferenceUtils.getString(mContext, "userName") + "-" + SharedPreferenceUtils.getString(mContext, "post");
        mNameTv.setText(userName);
        RelativeLayout mLayout = findViewById(R.id.top_tv);
        mRedTv = findViewById(R.id.red_tv);
        StatusBarUtil.setTranslucentForImageView(this, 0, mLayout);
        findViewById(R.id.sample_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SampleListActivity.class);
                // The type, 0 here and 1 below, is passed on to both tab fragments of
                // SampleListActivity.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.sample_history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SampleListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.out_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOutLoginDialog();
            }
        });
    }

    /**
     * 退出登录确认
     */
    private void createOutLoginDialog() {
        // The button labelled cancel is the positive one and only dismisses the dialog. The
        // confirm button, set as negative, performs the logout.
        AlertDialog loginOutDialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("确定退出登录吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Clearing the preferences removes the stored userId and name that the
                        // requests and header here read.
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and those below it with the same
                        // affinity, so Back from the login screen does not return here.
                        finishAffinity();
                    }
                })
                .create();
        // The dialog is shown only if the activity is not already finishing, since showing a
        // dialog on a closing window can fail.
        if (!isFinishing()) {
            loginOutDialog.show();
        }
    }
}
