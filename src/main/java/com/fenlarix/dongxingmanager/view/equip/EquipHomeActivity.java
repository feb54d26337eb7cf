/*
 * Shows a home screen with a header holding the stored user name and post, tiles that open the
 * formation screen, the pending and history task lists and the question report, and a red badge
 * with the number of open tasks. onCreate builds the views once through initView. Every onResume
 * then fetches the user's task list on an IO thread and counts it on the main thread into taskNum,
 * which drives mTaskNumTv. The logout dialog clears the stored preferences and restarts the app at
 * the login screen.
 */
package com.fenlarix.dongxingmanager.view.equip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.EquipListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.equip.equiptask.EquipTaskListActivity;
import com.fenlarix.dongxingmanager.view.equip.formation.EquipFormationActivity;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 设备户首页
 */
public class EquipHomeActivity extends BaseActivity {

    /**
     * Running count of open tasks for the badge; it is reset in onResume before each fetch and
     * again before each reply is counted, so the count is not added on top of the previous visit's
     * total or of another reply's.
     */
    private int taskNum = 0;
    /**
     * Badge view bound in initView. getTaskList writes to it, so initView must run before the
     * first fetch, which onCreate ensures by running before onResume.
     */
    private TextView mTaskNumTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_home);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before refetching; the success callback resets it again before it counts, so the
        // badge does not grow on every return to this screen.
        taskNum = 0;
        getTaskList();
    }

    private void getTaskList() {
        // The user id is read from preferences on each call. The request runs on Schedulers.io()
        // and the reply arrives on the main thread, where the views can be touched.
        mService.getMyEquipTaskList(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                            // string() reads the whole body. A read failure goes to the
                            // IOException catch and leaves the badge as it was.
                            String json = responseBody.string();
                            // A reply that fails Utils.isGoodJson is ignored without a toast or a
                            // badge change.
                            if (Utils.isGoodJson(json)) {
                                EquipListEntry entry = new Gson().fromJson(json, EquipListEntry.class);
                                if (entry.getCode() == 0) {
                                    // Two fetches can overlap when the screen resumes again
                                    // quickly, so each reply counts from zero.
                                    taskNum = 0;
                                    // An empty or missing data list hides the badge rather than
                                    // showing 0.
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        for (int i = 0; i < entry.getData().size(); i++) {
                                            EquipListEntry.DataBean dataBean = entry.getData().get(i);
                                            // A task without a numeric state is not counted.
                                            if (!Utils.isNumber(dataBean.getXjtaskState())) {
                                                continue;
                                            }
                                            // Both conditions must hold, so the range is 1..2. For
                                            // example, states 0,1,2,3 give a count of 2.
                                            if (Integer.parseInt(dataBean.getXjtaskState()) <= Integer.parseInt("2") &&
                                                    Integer.parseInt(dataBean.getXjtaskState()) > 0) {
                                                taskNum++;
                                            }
                                        }
                                        // The count is shown only when it is positive, so 3 open
                                        // tasks shows "3" and zero hides the view.
                                        if (taskNum > 0) {
                                            mTaskNumTv.setVisibility(View.VISIBLE);
                                            mTaskNumTv.setText(taskNum + "");
                                        } else {
                                            mTaskNumTv.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mTaskNumTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A non-zero code shows the server's message and leaves the
                                    // previous badge in place.
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network or subscription errors are only logged, and the badge keeps its
                        // last state.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        findViewById(R.id.out_login_tv).setVisibility(View.GONE);
        mTaskNumTv = findViewById(R.id.red_tv);
        TextView nameTv = findViewById(R.id.name_tv);
        // Name and post come from preferences saved elsewhere and are joined with a hyphen, for
        // example "A-B".
        nameTv.setText(SharedPreferenceUtils.getString(mContext, "userName") + "-"
                + SharedPreferenceUtils.getString(mContext, "post"));
        // Sets the status bar translucent with alpha 0, using top_tv as the view the library
        // offsets below it.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        findViewById(R.id.area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EquipFormationActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EquipTaskListActivity.class);
                // Type 0 makes EquipTaskListActivity keep tasks in state 2 or below. The history
                // tile sends 1, which keeps states above 2.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EquipTaskListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, QuestionReportActivity.class);
                // userType is sent as the string "4" rather than an int, so the receiving screen
                // has to read it as a string extra.
                intent.putExtra("userType", String.valueOf(4));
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
     * One button only dismisses the dialog. The other clears all stored preferences, opens login
     * and calls finishAffinity, so Back cannot return to the signed-in screens.
     */
    private void createOutLoginDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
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
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).create();
        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // the show is skipped in that case.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
