/*
 * Shows operating-task statistics for the current user and department as a three-column grid of
 * label/value cells fetched from the server. On creation it loads the task-type list and runs a
 * first count query. Later queries run when the type-selection dialog is committed or cleared.
 * Each query is built from shared state: the committed types in currentList, the start and end
 * text views filled by date pickers, the userType intent extra, and the stored userId and deptId.
 * Check states live on the mTypeList entries themselves, so they carry over between openings of
 * the dialog.
 */
package com.fenlarix.dongxingmanager.view.operating.count;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.OperatingCountEntry;
import com.fenlarix.dongxingmanager.entry.OperatingTaskTypeEntry;
import com.fenlarix.dongxingmanager.entry.ServerOperatingCountEntry;
import com.fenlarix.dongxingmanager.utils.CalculateUtil;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OperatingCountActivity extends BaseActivity {

    /**
     * Adapter for the statistics grid; it reads mList directly, so refilling mList and notifying
     * is how new counts reach the screen.
     */
    private CommonAdapter<OperatingCountEntry> commonAdapter;
    private List<OperatingCountEntry> mList = new ArrayList<>();
    /**
     * Every task type returned by the server, with per-item check flags that the selection dialog
     * toggles.
     */
    private List<OperatingTaskTypeEntry.DataBean> mTypeList = new ArrayList<>();
    /**
     * The types last committed from the dialog; getTaskCount turns their ids into the taskType
     * filter.
     */
    private List<OperatingTaskTypeEntry.DataBean> currentList = new ArrayList<>();
    /**
     * Picked dates kept only for the start/end ordering check; the query itself reads the text
     * views.
     */
    private Date mStartDate, mEndDate;
    private TextView mTaskTypeTv, mStartTimeTv, mEndTimeTv;
    private KProgressHUD kProgressHUD;
    /**
     * Held so onDestroy can unsubscribe the count request and stop its callbacks from touching
     * views after the activity is gone.
     */
    private Subscription mCountSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_count);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.white), 0);
        // Views and adapters must exist before either request, because getTaskCount reads the time
        // text views and its callbacks notify commonAdapter.
        initView();
        // The type list and the first count load independently; the first count has no type filter
        // because currentList is still empty.
        getOperatingTaskType();
        getTaskCount();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the most recent count subscription is tracked; the type-list request is not stored
        // and is not unsubscribed here.
        if (mCountSubscription != null) mCountSubscription.unsubscribe();
    }

    /**
     * Builds the multi-select task-type dialog over mTypeList. Commit copies the checked entries
     * into currentList and requeries. Clear unchecks everything and requeries with no type filter.
     */
    private void createCountDilog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Showing is skipped while finishing to avoid attaching a window to a dying activity; the
        // content is still inflated and wired below.
        if (!isFinishing()) {
            alertDialog.show();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_count, null);
        // setContentView is called after show() because an AlertDialog window is created on show.
        alertDialog.setContentView(view);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        CommonAdapter commonAdapterTwo = new CommonAdapter<OperatingTaskTypeEntry.DataBean>(
                this, R.layout.item_operating_task_type, mTypeList) {
            @Override
            protected void convert(ViewHolder viewHolder, final OperatingTaskTypeEntry.DataBean dataBean, final int position) {
                TextView textView = viewHolder.getView(R.id.tv_one);
                textView.setText(dataBean.getTypeName());
                final CheckBox mCk = viewHolder.getView(R.id.check_box);
                // A click listener rather than a change listener, so the rebinding call to
                // setChecked below does not write back into the data.
                mCk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataBean.isCheckState()) {
                            mCk.setChecked(false);
                            dataBean.setCheckState(false);
                            mTypeList.get(position).setCheckState(false);
                        } else {
                            mCk.setChecked(true);
                            dataBean.setCheckState(true);
                            mTypeList.get(position).setCheckState(true);
                        }
                    }
                });
                // Restores the stored state whenever a recycled row is bound to a different entry.
                mCk.setChecked(dataBean.isCheckState());
            }
        };
        recyclerView.setAdapter(commonAdapterTwo);
        // Commit rebuilds currentList from the flags, joins the names for the label and refreshes
        // the counts.
        view.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentList.clear();
                for (int i = 0; i < mTypeList.size(); i++) {
                    if (mTypeList.get(i).isCheckState()) {
                        currentList.add(mTypeList.get(i));
                    }
                }
                // For example, names A and B become "A,B,"; the substring removes the trailing
                // comma, giving "A,B".
                if (currentList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < currentList.size(); i++) {
                        stringBuilder.append(currentList.get(i).getTypeName());
                        stringBuilder.append(",");
                    }
                    alertDialog.dismiss();
                    mTaskTypeTv.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
                    getTaskCount();
                } else {
                    mTaskTypeTv.setText("");
                    getTaskCount();
                }
            }
        });
        view.findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear resets the check states and the committed selection, so the query that
                // runs next counts all types.
                for (int i = 0; i < mTypeList.size(); i++) {
                    mTypeList.get(i).setCheckState(false);
                }
                currentList.clear();
                // Redraws the rows so the unchecked flags become visible in the still-open dialog.
                commonAdapterTwo.notifyDataSetChanged();
                mTaskTypeTv.setText("");
                getTaskCount();
            }
        });

    }

    /**
     * Builds the filter map from current screen state, sends it, and rebuilds the six statistic
     * cells from the first element of the response data.
     */
    private void getTaskCount() {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        }
        Map<String, String> map = new HashMap<>();
        // Ids are joined the same way as names in the dialog: ids 3 and 5 become "3,5". The key is
        // omitted when no type is selected.
        if (currentList.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < currentList.size(); i++) {
                stringBuilder.append(currentList.get(i).getId());
                stringBuilder.append(",");
            }
            map.put("taskType", stringBuilder.substring(0, stringBuilder.length() - 1));
        }
        // Dates are sent as the text shown in the views, so an unset date simply leaves that key
        // out.
        if (!TextUtils.isEmpty(mStartTimeTv.getText())) {
            map.put("startTime", mStartTimeTv.getText().toString());
        }
        if (!TextUtils.isEmpty(mEndTimeTv.getText())) {
            map.put("endTime", mEndTimeTv.getText().toString());
        }
        // A missing userType extra defaults to 0, which falls into the "2" branch; only userType 8
        // yields "1".
        if (getIntent().getIntExtra("userType", 0) == 8) {
            map.put("taskCategory", "1");
        } else {
            map.put("taskCategory", "2");
        }
        map.put("executor", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        // The identity map passes the body through unchanged; the network call runs on the io
        // scheduler and the result is handled on the main thread, where views can be touched.
        mCountSubscription = mService.getOperatingTaskCount(map).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The HUD is dismissed first so it closes even if parsing below fails or
                        // returns early.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String s = responseBody.string();
                            if (Utils.isGoodJson(s)) {
                                ServerOperatingCountEntry serverOperatingCountEntry = new Gson().fromJson(s, ServerOperatingCountEntry.class);
                                if (serverOperatingCountEntry.getCode() == 0) {
                                    // An empty data list leaves mList and the grid showing the
                                    // previous result.
                                    if (serverOperatingCountEntry.getData().size() > 0) {
                                        mList.clear();
                                        ServerOperatingCountEntry.DataBean dataBean = serverOperatingCountEntry.getData().get(0);
                                        //总数量
                                        OperatingCountEntry operatingCountEntry = new OperatingCountEntry("总数量", String.valueOf(dataBean.getCountNum()));
                                        mList.add(operatingCountEntry);
                                        // The completed count is derived rather than sent:
                                        // countNum 10 and notNum 3 give 7.
                                        OperatingCountEntry operatingCountEntry1 = new OperatingCountEntry("完成数量", String.valueOf(dataBean.getCountNum() - dataBean.getNotNum()));
                                        OperatingCountEntry operatingCountEntry2 = new OperatingCountEntry("未完成数量", String.valueOf(dataBean.getNotNum()));
                                        OperatingCountEntry operatingCountEntry3 = new OperatingCountEntry("未完成率", dataBean.getNotRate());
                                        // Both minute values pass through CalculateUtil.round with
                                        // 0 as the second argument before being shown.
                                        OperatingCountEntry operatingCountEntry4 = new OperatingCountEntry("用时分钟", String.valueOf(CalculateUtil.round(dataBean.getMinNum(), 0)));
                                        OperatingCountEntry operatingCountEntry5 = new OperatingCountEntry("平均用时(分)", String.valueOf(CalculateUtil.round(dataBean.getAverageMin(), 0)));
                                        mList.add(operatingCountEntry1);
                                        mList.add(operatingCountEntry2);
                                        mList.add(operatingCountEntry3);
                                        mList.add(operatingCountEntry4);
                                        mList.add(operatingCountEntry5);
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, serverOperatingCountEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            // A body read failure is only logged; the grid keeps its old values.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // On a network or stream error, only the HUD is closed and the stack trace
                        // logged; no message is shown.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Loads the task types for the stored department into mTypeList so the dialog has rows to
     * show.
     */
    private void getOperatingTaskType() {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getOperatingTypeList(deptId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String s = responseBody.string();
                            if (Utils.isGoodJson(s)) {
                                OperatingTaskTypeEntry operatingTaskTypeEntry = new Gson().fromJson(s, OperatingTaskTypeEntry.class);
                                if (operatingTaskTypeEntry.getCode() == 0) {
                                    // A null or empty list keeps any previously loaded types. No
                                    // adapter is notified because the dialog adapter is created
                                    // fresh from mTypeList each time it opens.
                                    if (operatingTaskTypeEntry.getData() != null && operatingTaskTypeEntry.getData().size() > 0) {
                                        mTypeList.clear();
                                        mTypeList.addAll(operatingTaskTypeEntry.getData());
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, operatingTaskTypeEntry.getMsg());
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
        RecyclerView recyclerView = findViewById(R.id.count_recycler);
        // Three columns, so the six statistic cells fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        commonAdapter = new CommonAdapter<OperatingCountEntry>(this, R.layout.item_count, mList) {
            @Override
            protected void convert(ViewHolder viewHolder, OperatingCountEntry countEntry, int position) {
                TextView textView = viewHolder.getView(R.id.tv_one);
                TextView textViewTwo = viewHolder.getView(R.id.tv_two);
                textView.setText(countEntry.getCateName());
                textViewTwo.setText(countEntry.getNumber());
            }
        };
        recyclerView.setAdapter(commonAdapter);
        mTaskTypeTv = findViewById(R.id.taskType_tv);
        mTaskTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createCountDilog();
            }
        });
        // Picking a start date only updates the view; the new range is applied at the next query,
        // which the type dialog triggers.
        mStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        if (mEndDate != null) {
                            // Start after end is rejected and the old value kept; equal dates pass
                            // because the comparison is strict.
                            if (mEndDate.getTime() < date.getTime()) {
                                ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                                return;
                            }
                        }
                        mStartDate = date;
                        mStartTimeTv.setText(Utils.getDayDate(date));
                    }
                });
                // The six flags enable year, month and day and hide hour, minute and second.
                timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false}).build().show();
            }
        });
        mEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        if (mStartDate != null) {
                            // The mirror of the start check: an end earlier than the start is
                            // refused, and the same day is allowed.
                            if (date.getTime() < mStartDate.getTime()) {
                                ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                                return;
                            }
                        }
                        mEndDate = date;
                        mEndTimeTv.setText(Utils.getDayDate(date));
                    }
                });
                timePickerBuilder.setType(new boolean[]{true, true, true, false, false, false}).build().show();
            }
        });
    }
}
