/*
 * Home screen for operating management. It shows the user's name, department and post, and offers
 * cards that open the task list with different state filters, task creation, statistics and
 * logout. Every card passes the launching Intent's "userType" extra on, so the department and
 * category choice carries into child screens. On each resume, getTaskList("0") queries the service
 * and shows the number of returned tasks as a badge on the check card. Logout deletes the push
 * alias, clears preferences, opens LoginActivity and finishes this task's activities.
 */
package com.fenlarix.dongxingmanager.view.manager.operating;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.OperatingListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.TagAliasOperatorHelper;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 运营管理
 */
public class OpreatingManagerActivity extends BaseActivity {
    /**
     * Cards wired in initView, each opening a child screen.
     */
    private CardView mCheckLayout;
    private CardView mSendTaskLayout;
    private CardView mTaskIngLayout;
    private CardView mTaskScoreLayout;
    private CardView mScoreHistoryLayout;
    /**
     * Badge text views. getTaskList writes mRedCheckTv for state "0" and mRedScoreTv for any other
     * state; mRedIngTv is only looked up.
     */
    private TextView mRedIngTv;
    private TextView mRedScoreTv;
    private TextView mRedCheckTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opreating_manager);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than onCreate, so the badge refreshes after the user returns
        // from the list or create screens.
        getTaskList("0");
    }

    private void initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        TextView nameTv = findViewById(R.id.name_tv);
        String department;
        // userType 8 gives 手术室, 9 gives 产科, and any other value gives an empty string, which
        // produces a line such as "name--post". userName and post come from preferences.
        switch (getIntent().getIntExtra("userType", 0)) {
            case 8:
                department = "手术室";
                break;
            case 9:
                department = "产科";
                break;
            default:
                department = "";
                break;
        }
        nameTv.setText(SharedPreferenceUtils.getString(mContext, "userName") + "-" + department + "-" + SharedPreferenceUtils.getString(mContext, "post"));

        mCheckLayout = findViewById(R.id.check_layout);
        mSendTaskLayout = findViewById(R.id.send_task_layout);
        mTaskIngLayout = findViewById(R.id.task_ing_layout);
        mTaskScoreLayout = findViewById(R.id.task_score_layout);
        mScoreHistoryLayout = findViewById(R.id.score_history_layout);
        //退出登录
        View outLoginTv = findViewById(R.id.out_login_tv);
        outLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createOutLoginDialog();
            }
        });

        mRedCheckTv = findViewById(R.id.red_tv);
        mRedIngTv = findViewById(R.id.red_ing_tv);
        mRedScoreTv = findViewById(R.id.red_score_tv);
        mCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // States passed by the cards are: check "0", in progress "2", score "3", history
                // "4". The list screen treats "2" specially.
                Intent intent = new Intent(mContext, OperatingManagerListActivity.class);
                intent.putExtra("state", "0");
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });
        mSendTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OperatingCreateTaskActivity.class);
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });
        mTaskIngLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OperatingManagerListActivity.class);
                intent.putExtra("state", "2");
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });
        mTaskScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OperatingManagerListActivity.class);
                intent.putExtra("state", "3");
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });
        mScoreHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OperatingManagerListActivity.class);
                intent.putExtra("state", "4");
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });
        //统计
        View countLayout = findViewById(R.id.count_layout);
        countLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OperatingManagerCountActivity.class);
                intent.putExtra("userType", getIntent().getIntExtra("userType", 0));
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the same query as the list screen, except taskState is always sent. Example: userType
     * 9 and state "0" give {deptId, taskCategory=2, taskState=0}.
     */
    private void getTaskList(String state) {
        Map<String, String> map = new HashMap();
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        if (getIntent().getIntExtra("userType", 0) == 8) {
            map.put("taskCategory", "1");
        } else {
            map.put("taskCategory", "2");
        }
        map.put("taskState", state);
        mService.watchOperatingTaskList(map)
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
                    public void call(ResponseBody s) {
                        try {
                            String response = s.string();
                            if (Utils.isGoodJson(response)) {
                                OperatingListEntry entry = new Gson().fromJson(response, OperatingListEntry.class);
                                if (entry.getCode() == 0) {
                                    // The state "0" count goes to mRedCheckTv, on the check
                                    // card that opens the state "0" list.
                                    if (state.equals("0")) {
                                        // The badge shows the raw number of returned rows and is
                                        // hidden at zero. Example: 5 rows show "5".
                                        if (entry.getData().size() > 0) {
                                            mRedCheckTv.setVisibility(View.VISIBLE);
                                            mRedCheckTv.setText(String.valueOf(entry.getData().size()));
                                        } else {
                                            mRedCheckTv.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (entry.getData().size() > 0) {
                                            mRedScoreTv.setVisibility(View.VISIBLE);
                                            mRedScoreTv.setText(String.valueOf(entry.getData().size()));
                                        } else {
                                            mRedScoreTv.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // A nonzero code shows the server's msg, and the badges keep
                                    // their previous values.
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            // A read failure is only printed, so the badge keeps its previous
                            // value.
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

    /**
     * 创建退出登录弹框
     */
    private void createOutLoginDialog() {
        // The positive button is labelled 取消 and only dismisses the dialog. The negative button is
        // labelled 确定 and performs the logout.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("确定退出登录吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
                        // The push alias for the stored userId is passed to TagAliasOperatorHelper
                        // with ACTION_DELETE and sequence 1. This runs before preferences are
                        // cleared, because clearing would lose the userId.
                        bean.action = TagAliasOperatorHelper.ACTION_DELETE;
                        bean.isAliasAction = true;
                        bean.alias = String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId"));
                        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(),
                                1, bean);
                        // After preferences are cleared, LoginActivity is started. finishAffinity
                        // then closes this activity and the ones below it in the same task, so
                        // Back does not return to the manager screens.
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).create();
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }
}
