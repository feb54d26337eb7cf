/*
 * Serves as the green-area home screen: it shows the stored user name and post, a red badge with a
 * count of green tasks, and tiles that open the area, task, history and report screens. On every
 * resume, getTaskList requests the task list for the stored userId on an IO thread and handles the
 * reply on the main thread, where it recounts the tasks into taskNum and shows or hides the badge.
 * taskNum is the only state shared between onResume and that reply. Logging out goes through a
 * confirmation dialog that wipes the stored preferences and restarts at the login screen.
 */
package com.fenlarix.dongxingmanager.view.green;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.GreenTaskListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.green.area.GreenAreaActivity;
import com.fenlarix.dongxingmanager.view.green.task.GreenTaskListActivity;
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

public class GreenHomeActivity extends BaseActivity {


    /**
     * Badge that shows taskNum; it is made visible only when the count is above zero, and hidden
     * when the list is empty or nothing counts.
     */
    private TextView mTaskNumTv;
    private int taskNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_home);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counter is reset before each fetch, and again in each reply before it counts, so a
        // return to the screen, even while an earlier fetch is pending, does not add the same
        // tasks again.
        taskNum = 0;
        getTaskList();
    }



    /**
     * The request is subscribed on the IO scheduler and observed on the Android main thread, so
     * both callbacks below may touch views directly.
     */
    private void getTaskList() {
        mService.getGreenTaskList(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                            // OkHttp's string() reads the whole body at once; a read failure
                            // throws IOException, which is caught below and only logged, so the
                            // badge keeps its earlier state.
                            String str = responseBody.string();
                            // A body that Utils.isGoodJson rejects is dropped silently, with no
                            // toast and no change to the badge.
                            if (Utils.isGoodJson(str)){
                                GreenTaskListEntry entry = new Gson().fromJson(str, GreenTaskListEntry.class);
                                if (entry.getCode() == 0) {
                                    taskNum = 0;
                                    // An empty data list skips the loop and hides the badge
                                    // directly.
                                    if (entry.getData().size() > 0) {
                                        for (int i = 0; i < entry.getData().size(); i++) {
                                            GreenTaskListEntry.DataBean bean = entry.getData().get(i);
                                            // Only states 1 and 2 count; 0, anything above 2 and
                                            // a state that is not a number are skipped.
                                            if (!Utils.isNumber(bean.getLhtaskState())) {
                                                continue;
                                            }
                                            // Integer.parseInt("2") is just 2, so the test is 0 <
                                            // state <= 2; for states "1", "3", "x", "2" the loop
                                            // counts two tasks and the badge reads "2".
                                            if (Integer.parseInt(bean.getLhtaskState()) <= Integer.parseInt("2") && Integer.parseInt(bean.getLhtaskState()) > 0)
                                                taskNum++;
                                        }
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
                                    // A nonzero code shows the server's message and leaves the
                                    // badge as it was.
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
                        // Network and stream errors are only logged; no toast is shown and the
                        // badge is not touched.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        // The logout view is set to GONE here; the same id is looked up again below only to attach
        // its click handler.
        View out = findViewById(R.id.out_login_tv);
        out.setVisibility(View.GONE);

        mTaskNumTv = findViewById(R.id.red_tv);
        TextView mNameTv = findViewById(R.id.name_tv);
        // The label joins the stored userName and post with a hyphen, for example "userName-post"
        // filled with their values.
        mNameTv.setText(SharedPreferenceUtils.getString(mContext,"userName") + "-" + SharedPreferenceUtils.getString(mContext,"post"));

        // The status bar is made fully transparent (alpha 0) and the top_tv view is offset so it
        // sits below it.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        View areaView = findViewById(R.id.area_layout);
        //区域
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GreenAreaActivity.class);
                startActivity(intent);
            }
        });

        //巡查核分
        View taskView = findViewById(R.id.task_layout);
        taskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GreenTaskListActivity.class);
                // Task and history tiles open the same GreenTaskListActivity; the "type" extra, 0
                // here and 1 for history, tells it which list to show.
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });


        //巡查历史
        View historyView = findViewById(R.id.history_layout);
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GreenTaskListActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });


        //问题上报
        View reportView = findViewById(R.id.report_layout);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, QuestionReportActivity.class);
                // userType is passed as the String "3", not an int, so the receiving screen must
                // read it as a String extra.
                intent.putExtra("userType", String.valueOf(3));
                startActivity(intent);
            }
        });


        //退出登录
        View outLoginView = findViewById(R.id.out_login_tv);
        outLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOutLoginDialog();
            }
        });
    }



    /**
     * 退出登录
     */
    private void createOutLoginDialog() {
       // Only the negative button logs out: it clears every stored preference (userId included),
       // starts LoginActivity and calls finishAffinity so this and the activities below it in the
       // task are closed; the positive button only dismisses.
       AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("确定退出登录吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).create();
        // The dialog is shown only while the activity is not finishing, since showing a window on
        // a finishing activity can fail.
        if (!isFinishing()) dialog.show();
    }
}
