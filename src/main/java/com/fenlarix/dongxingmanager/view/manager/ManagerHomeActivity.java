/*
 * Builds the home screen for a manager account from the numeric "userType" launch extra. It sets a
 * header and a set of cards, shows pending-item counts as red badges, and opens the matching list
 * screen when a card is tapped. onCreate runs initView, which looks up the views, before
 * changeLayout, which hides unused cards and attaches the click handlers. Each onResume clears
 * taskNum and calls getNewTaskList to fire that type's requests. Every request runs on the io
 * scheduler and handles its JSON on the main thread, where it writes badges. Types 1 and 6 chain
 * two requests that sum into taskNum, while types 2 to 5 send two independent requests that each
 * drive one badge.
 */
package com.fenlarix.dongxingmanager.view.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanTaskListEntry;
import com.fenlarix.dongxingmanager.entry.EquipListEntry;
import com.fenlarix.dongxingmanager.entry.GoodsApplyListEntry;
import com.fenlarix.dongxingmanager.entry.GreenTaskListEntry;
import com.fenlarix.dongxingmanager.entry.ReportHistoryEntry;
import com.fenlarix.dongxingmanager.entry.RoadListEntry;
import com.fenlarix.dongxingmanager.entry.SampleListEntry;
import com.fenlarix.dongxingmanager.entry.SickListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.fenlarix.dongxingmanager.view.manager.commoncheck.CommonCheckListActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.manager.goodscheck.GoodsCheckActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckListActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mContext and mService are not declared here; they come from BaseActivity, and every request and
 * intent in this class uses them.
 */
public class ManagerHomeActivity extends BaseActivity {

    /**
     * Cards on the home screen. changeLayout hides some of them for types 1 and 6 and gives each
     * card a click handler that starts a list screen.
     */
    private CardView mCheckLayout,mSendTaskLayout,mTaskIngLayout,mTaskScoreLayout,mScoreHistoryLayout;
    /**
     * Red count badges. The request callbacks write mRedCheckTv on the check card and mRedScoreTv
     * on the score card. Each badge shows its count when the count is above zero and is set GONE
     * at zero.
     */
    private TextView mRedCheckTv,mRedIngTv,mRedScoreTv;

    /**
     * Running total used only by the type 1 and type 6 chains. Two responses add their list sizes,
     * and the second one then writes mRedCheckTv. Example: 3 items from the first request and 2
     * from the second give a badge of "5".
     */
    private int taskNum =0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_home);
        // initView must run first because it assigns the card fields that changeLayout reads; if
        // the order were swapped, those fields would still be null there.
        initView();
        changeLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The total is reset before refetching so counts from an earlier resume are not added
        // again. Example: with 2 pending items, coming back to the screen without this reset would
        // show 4.
        taskNum = 0;
        // Runs each time the screen returns to the foreground, so the badges are recomputed from
        // fresh server responses rather than kept from the last visit.
        getNewTaskList();
    }

    /**
     * Picks the requests for the account type from the "userType" launch extra, which must hold a
     * numeric string or Integer.parseInt throws. Types 2 to 5 query status "0" for the check badge
     * and "3" for the score badge. Types 1 and 6 start a two-step chain that sums into taskNum.
     * Any other number matches no case, so nothing is sent and the badges keep their layout state.
     */
    private void getNewTaskList() {
        String userType = getIntent().getStringExtra("userType");
        switch (Integer.parseInt(userType)) {
            case 1:
                getSampleCheckList("0");
                break;
            case 2:
                getCleanTaskList("0");
                getCleanTaskList("3");
                break;
            case 3:
                getGreenTaskList("0");
                getGreenTaskList("3");
                break;
            case 4:
                getEquipTaskList("0");
                getEquipTaskList("3");
                break;
            case 5:
                getRoadTaskList("0");
                getRoadTaskList("3");
                break;
            case 6:
                getGoodsFixList();
                break;
        }
    }

    /**
     * Same dispatch as getNewTaskList, except that it reads the type from the "userType"
     * preference instead of the launch intent.
     */
    private void getTaskList() {
        String userType = SharedPreferenceUtils.getString(mContext, "userType");
        switch (Integer.parseInt(userType)) {
            case 1:
                getSampleCheckList("0");
                break;
            case 2:
                getCleanTaskList("0");
                getCleanTaskList("3");
                break;
            case 3:
                getGreenTaskList("0");
                getGreenTaskList("3");
                break;
            case 4:
                getEquipTaskList("0");
                getEquipTaskList("3");
                break;
            case 5:
                getRoadTaskList("0");
                getRoadTaskList("3");
                break;
            case 6:
                getGoodsFixList();
                break;
        }

    }

    /**
     * First of the two goods requests for type 6. The department id from the "deptId" preference
     * is sent with the request. A non-zero code shows the server message and stops the chain.
     */
    private void getGoodsFixList() {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        // The map step returns the body unchanged. subscribeOn puts the network call on the io
        // scheduler, and observeOn delivers the result on the main thread, where the badge views
        // may be touched. Every request method below uses the same setup.
        mService.getGoodsFixCheckList(deptId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body and can be consumed only once. If it
                            // throws IOException, the exception is printed and the badge keeps its
                            // previous state.
                            String response = responseBody.string();
                            // If the text fails the Utils.isGoodJson check, the response is
                            // dropped with no toast and no follow-up request.
                            if (Utils.isGoodJson(response)) {
                                ReportHistoryEntry entry = new Gson().fromJson(response, ReportHistoryEntry.class);
                                // Code 0 is treated as success. Any other code shows the server
                                // message as a short toast and adds nothing to the total.
                                if (entry.getCode() == 0) {
                                    // Adds the first list's size but leaves the badge alone; the
                                    // badge is written only after the second request has added its
                                    // count.
                                    taskNum += entry.getData().size();
                                    // Chained here rather than started in parallel so the second
                                    // count always lands after the first. When the code is
                                    // non-zero, this call is skipped and the badge keeps its
                                    // earlier state.
                                    getGoodsApplyList();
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
                        // Network errors are only printed, so the chain stops here and the badge
                        // is left unchanged.
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Second step of the type 6 chain, run only after getGoodsFixList got code 0. It adds the
     * apply list size to taskNum, then shows the combined total on the check badge or hides the
     * badge at zero.
     */
    private void getGoodsApplyList() {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getGoodsApplyCheckList(deptId).map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                GoodsApplyListEntry entry = new Gson().fromJson(response, GoodsApplyListEntry.class);
                                if (entry.getCode() == 0) {
                                    taskNum += entry.getData().size();
                                    // Example: 0 fix items and 0 apply items leave taskNum at 0,
                                    // so the badge is hidden; 1 fix item and 4 apply items give
                                    // "5".
                                    if (taskNum > 0) {
                                        mRedCheckTv.setVisibility(View.VISIBLE);
                                        mRedCheckTv.setText(String.valueOf(taskNum));
                                    } else {
                                        mRedCheckTv.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A non-zero code here shows a toast after the first count was
                                    // already added, but the badge is not updated with it.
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

    /**
     * Second step of the type 1 chain, called from getSampleCheckList with status "0". It adds its
     * count to whatever the sample request left in taskNum and writes mRedCheckTv from that sum.
     */
    private void getSickCheckList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerSickCheckTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                SickListEntry entry = new Gson().fromJson(response, SickListEntry.class);
                                if (entry.getCode() == 0) {
                                    taskNum += entry.getData().size();
                                    // Example: 2 sample items followed by 1 sick item show "3". If
                                    // the sample request returned a non-zero code, it added
                                    // nothing, so only the sick count appears.
                                    if (taskNum > 0) {
                                        mRedCheckTv.setVisibility(View.VISIBLE);
                                        mRedCheckTv.setText(String.valueOf(taskNum));
                                    } else {
                                        mRedCheckTv.setVisibility(View.GONE);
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

    /**
     * Used for type 2 with status "0" and status "3". Unlike the chained requests, it ignores
     * taskNum and sets a badge straight from this response's list size. Because each status writes
     * a different badge, the two calls can finish in either order without overwriting each other.
     */
    private void getCleanTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerCleanTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                CleanTaskListEntry entry = new Gson().fromJson(response, CleanTaskListEntry.class);
                                if (entry.getCode() == 0) {
                                    // Status "0" drives the check-card badge, and any other status
                                    // (here "3") drives the score-card badge. Example: 4 items for
                                    // "0" and none for "3" show "4" on the check card and hide the
                                    // score badge.
                                    if (type.equals("0")) {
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
                                    // On a non-zero code, the badge for this status is left as it
                                    // was and only the server message is shown.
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

    /**
     * Type 3 version of the getCleanTaskList pattern, parsing GreenTaskListEntry. Status "0" sets
     * mRedCheckTv and other statuses set mRedScoreTv, each from this response's list size.
     */
    private void getGreenTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerGreenTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                GreenTaskListEntry entry = new Gson().fromJson(response, GreenTaskListEntry.class);
                                if (entry.getCode() == 0) {
                                    // The type string captured from the parameter picks the badge,
                                    // so the "0" and "3" calls started together never write the
                                    // same view.
                                    if (type.equals("0")) {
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

    /**
     * Type 5 version of the same pattern, parsing RoadListEntry and writing the badge chosen by
     * the status string.
     */
    private void getRoadTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerRoadTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                RoadListEntry entry = new Gson().fromJson(response, RoadListEntry.class);
                                if (entry.getCode() == 0) {
                                    if (type.equals("0")) {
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

    /**
     * Type 4 version, parsing EquipListEntry. Each of the two status calls owns one badge, so
     * nothing is summed and taskNum stays untouched.
     */
    private void getEquipTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerEquipTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                EquipListEntry entry = new Gson().fromJson(response, EquipListEntry.class);
                                if (entry.getCode() == 0) {
                                    if (type.equals("0")) {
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

    /**
     * First step of the type 1 chain. It adds the sample list size to taskNum but writes no badge
     * itself; the sick request it starts writes the combined total.
     */
    private void getSampleCheckList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerSampleCheckTask(deptId, type).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                SampleListEntry entry = new Gson().fromJson(response, SampleListEntry.class);
                                if (entry.getCode() == 0) {
                                    taskNum += entry.getData().size();
                                } else {
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                                // Runs whether or not the code was 0, so a failed sample query
                                // still lets the sick count reach the badge. The sick request is
                                // skipped only when the JSON check fails or reading the body
                                // throws.
                                getSickCheckList("0");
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
        // The logout text is hidden here, so the listener attached below runs only if the view is
        // made visible again.
        findViewById(R.id.out_login_tv).setVisibility(View.GONE);
        // StatusBarUtil makes the status bar fully transparent (alpha 0) and offsets top_tv so it
        // is not drawn under the bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        TextView nameTv = findViewById(R.id.name_tv);
        // Stays empty for a type outside 1 to 6; the switch has no default.
        String userPost = "";
        String userType = getIntent().getStringExtra("userType");
        switch (Integer.parseInt(userType)) {
            case 1:
                userPost = "标本配送(病人陪护)";
                break;
            case 2:
                userPost = "保洁";
                break;
            case 3:
                userPost = "绿化";
                break;
            case 4:
                userPost = "巡检";
                break;
            case 5:
                userPost = "巡更";
                break;
            case 6:
                userPost = "物料";
                break;
        }

        // The header joins the "userName" preference, the label for the type and the "post"
        // preference with dashes. For an unmatched type the middle part is empty, giving
        // "name--post".
        nameTv.setText(SharedPreferenceUtils.getString(mContext,"userName") + "-" + userPost + "-" + SharedPreferenceUtils.getString(mContext,"post"));

        mCheckLayout = findViewById(R.id.check_layout);
        mSendTaskLayout = findViewById(R.id.send_task_layout);
        mTaskIngLayout = findViewById(R.id.task_ing_layout);
        mTaskScoreLayout = findViewById(R.id.task_score_layout);
        mScoreHistoryLayout = findViewById(R.id.score_history_layout);

        // Opens the logout confirmation; the logout itself happens only from the dialog's negative
        // button.
        findViewById(R.id.out_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOutLoginDialog();
            }
        });

        // Badge views that the request callbacks write to. They are assigned here, during
        // onCreate, before onResume starts any request.
        mRedCheckTv = findViewById(R.id.red_tv);
        mRedIngTv = findViewById(R.id.red_ing_tv);
        mRedScoreTv = findViewById(R.id.red_score_tv);
    }

    /**
     * Hides the cards a type does not use and gives each card one handler. Type 1 keeps the check
     * and in-progress cards, type 6 keeps only the check card, and every other type keeps all
     * five. Each handler switches on the userType captured from this method to choose the screen
     * and its extras.
     */
    private void changeLayout() {
        String userType = getIntent().getStringExtra("userType");
        switch (Integer.parseInt(userType)) {
            case 1:
                mSendTaskLayout.setVisibility(View.GONE);
                mTaskScoreLayout.setVisibility(View.GONE);
                mScoreHistoryLayout.setVisibility(View.GONE);
                break;
            case 6:
                mSendTaskLayout.setVisibility(View.GONE);
                mTaskScoreLayout.setVisibility(View.GONE);
                mScoreHistoryLayout.setVisibility(View.GONE);
                mTaskIngLayout.setVisibility(View.GONE);
                break;
        }
        mCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type without a matching case starts nothing when the card is tapped.
                switch (Integer.parseInt(userType)) {
                    case 1:
                        Intent sampleIntent = new Intent(mContext, SampleCheckListActivity.class);
                        // SampleCheckListActivity gets "type" as an int (0 here, 1 from the
                        // in-progress card), while CommonCheckListActivity gets it as a String.
                        // Each receiver must read the extra with the matching getter.
                        sampleIntent.putExtra("type", 0);
                        startActivity(sampleIntent);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Types 2 to 5 share one list screen. "type" "0" is the same status string
                        // the check badge request uses, and the "userType" extra is passed along
                        // unchanged from this activity's intent.
                        Intent intent = new Intent(mContext, CommonCheckListActivity.class);
                        intent.putExtra("type", "0");
                        intent.putExtra("userType",getIntent().getStringExtra("userType"));
                        startActivity(intent);
                        break;
                    case 6:
                        // Type 6 opens the goods screen with no extras.
                        Intent goodsIntent = new Intent(mContext, GoodsCheckActivity.class);
                        startActivity(goodsIntent);
                        break;

                }
            }
        });
        // Has no case for type 6, whose in-progress card changeLayout hides above.
        mTaskIngLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Integer.parseInt(userType)) {
                    case 1:
                        Intent intent = new Intent(mContext, SampleCheckListActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        Intent commonIntent = new Intent(mContext, CommonCheckListActivity.class);
                        // The in-progress list gets an empty "type" string, unlike the "0", "3"
                        // and "4" sent by the other cards.
                        commonIntent.putExtra("type","");
                        commonIntent.putExtra("userType",getIntent().getStringExtra("userType"));
                        startActivity(commonIntent);
                        break;
                }
            }
        });
        // Only types 2 to 5 act on this card. Types 1 and 6 have it hidden, and a tap under any
        // other type does nothing.
        mSendTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Integer.parseInt(userType)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        Intent intent = new Intent(mContext, QuestionReportActivity.class);
                        intent.putExtra("userType",getIntent().getStringExtra("userType"));
                        startActivity(intent);
                        break;
                }
            }
        });
        mTaskScoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Integer.parseInt(userType)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        Intent intent = new Intent(mContext, CommonCheckListActivity.class);
                        // "3" is the same status string getNewTaskList queries for mRedScoreTv on
                        // types 2 to 5.
                        intent.putExtra("type","3");
                        intent.putExtra("userType",getIntent().getStringExtra("userType"));
                        startActivity(intent);
                        break;
                }
            }
        });
        mScoreHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Integer.parseInt(userType)) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        Intent intent = new Intent(mContext, CommonCheckListActivity.class);
                        // "4" is not among the status strings the badge requests query, so this
                        // card has no badge count of its own.
                        intent.putExtra("type","4");
                        intent.putExtra("userType",getIntent().getStringExtra("userType"));
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private void createOutLoginDialog() {
        // The positive button only closes the dialog, and the negative button performs the logout.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提醒")//设置对话框的标题
                .setMessage("确定退出登录吗?")//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stored preferences are cleared before the login screen starts, so the
                        // values this screen reads through SharedPreferenceUtils must be set again
                        // by a new login.
                        SharedPreferenceUtils.clear(mContext);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        // finishAffinity closes this activity and the ones below it in the same
                        // task, so Back from the login screen cannot return here.
                        finishAffinity();
                    }
                }).create();
        // The dialog is shown only while the activity is not finishing, because a dialog cannot be
        // attached to a window that is going away.
        if (!this.isFinishing()) {
            dialog.show();
        }
    }
}
