/*
 * Home screen for a cleaning user. On create it shows the stored user name and post and sets up
 * the tiles that open the area, task-list, tools, history and problem-report screens. Each time
 * the screen resumes, it fetches the user's cleaning task list on an IO thread. The reply is
 * handled on the main thread, where a red badge shows how many tasks have a numeric state of 1 or
 * 2. A logout confirmation dialog clears all stored preferences and returns to the login screen.
 */
package com.fenlarix.dongxingmanager.view.clean;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanTaskListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.clean.area.CleanAreaActivity;
import com.fenlarix.dongxingmanager.view.clean.task.CleanTaskListActivity;
import com.fenlarix.dongxingmanager.view.clean.tools.CleanToolsActivity;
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

public class CleanHomeActivity extends BaseActivity {

    private TextView mTaskNumTv;
    /**
     * Count of tasks in state 1 or 2 from the latest reply. Both onResume and the reply callback
     * write it, and both run on the main thread.
     */
    private int taskNum = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_home);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is reset before every fetch, and again in each reply before it counts, so
        // returning to this screen, even while an earlier fetch is pending, does not add the same
        // tasks again.
        taskNum = 0;
        getTaskList();
    }

    /**
     * Reads userId from preferences and requests that user's task list. The map step passes the
     * body through unchanged. subscribeOn(io) keeps the request off the main thread, and
     * observeOn(mainThread) lets the reply touch views. A failed request is only printed, so the
     * badge keeps whatever it showed before.
     */
    private void getTaskList() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.getCleanTaskList(userId)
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
                            // string() reads the whole body. An IOException here skips straight to
                            // the catch and leaves the badge unchanged.
                            String all = responseBody.string();
                            // A reply that fails the JSON check is ignored without any message to
                            // the user.
                            if (Utils.isGoodJson(all)) {
                                CleanTaskListEntry entry = new Gson().fromJson(all, CleanTaskListEntry.class);
                                // Code 0 means success. Any other code shows the server's msg as a
                                // toast and leaves the badge as it was.
                                if (entry.getCode() == 0) {
                                    taskNum = 0;
                                    if (entry.getData().size() > 0) {
                                        for (int i = 0; i < entry.getData().size(); i++) {
                                            CleanTaskListEntry.DataBean bean = entry.getData().get(i);
                                            // A task without a numeric state is not counted.
                                            if (!Utils.isNumber(bean.getBjtaskState())) {
                                                continue;
                                            }
                                            // Counts only states 1 and 2. For example, tasks with
                                            // states "1", "2", "3" and "0" give a count of 2, so
                                            // the badge reads 2.
                                            if (Integer.parseInt(bean.getBjtaskState()) <= Integer.parseInt("2") && Integer.parseInt(bean.getBjtaskState()) > 0) {
                                                taskNum++;
                                            }
                                        }
                                        // The badge appears only for a positive count. An empty
                                        // data list also hides it, in the else branch below.
                                        if (taskNum > 0) {
                                            mTaskNumTv.setVisibility(View.VISIBLE);
                                            mTaskNumTv.setText(String.valueOf(taskNum));
                                        } else {
                                            mTaskNumTv.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mTaskNumTv.setVisibility(View.GONE);
                                    }
                                } else {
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
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        // Hides the logout text when the screen is built. Its click listener is still attached
        // further down.
        findViewById(R.id.out_login_tv).setVisibility(View.GONE);
        mTaskNumTv = findViewById(R.id.red_tv);
        TextView nameTv = findViewById(R.id.name_tv);
        // Shown as "userName-post", using the two values stored in preferences.
        nameTv.setText(SharedPreferenceUtils.getString(mContext, "userName") + "-" +
                       SharedPreferenceUtils.getString(mContext, "post"));
        // Alpha 0 makes the status bar fully transparent over the top_tv view.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        findViewById(R.id.area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CleanAreaActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CleanTaskListActivity.class);
                // The task tile passes type 0 and the history tile passes type 1, so
                // CleanTaskListActivity serves both lists.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.tool_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CleanToolsActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CleanTaskListActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuestionReportActivity.class);
                // userType is passed as the String "2", not as an int extra.
                intent.putExtra("userType", String.valueOf(2));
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
     * The positive button is labelled cancel and only closes the dialog. The negative button is
     * labelled confirm and performs the logout.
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
                        // Clears every stored preference, including the userId and userName this
                        // screen reads.
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so pressing back after login cannot return to the logged-in screens.
                        finishAffinity();
                    }
                })
                .create();
        // The dialog is shown only while the activity is not finishing, so it is never attached to
        // a window that is closing.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
