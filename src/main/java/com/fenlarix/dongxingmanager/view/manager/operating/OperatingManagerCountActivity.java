/*
 * Shows per-person task statistics for the user's department and lets the user narrow them by task
 * type and a start and end day. onCreate builds the views and then starts two requests that run at
 * the same time: one loads the task types and the other loads an unfiltered count. Types the user
 * checks in the filter dialog are copied into currentList when committed. getTaskCount reads
 * currentList and the two date labels each time it builds its query. A successful count response
 * replaces the rows in mList and refreshes the list adapter on the main thread.
 */
package com.fenlarix.dongxingmanager.view.manager.operating;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OperatingManagerCountActivity extends BaseActivity {
    /**
     * Rows bound to the main list adapter, which holds this same instance, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<ServerOperatingCountEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    private TextView mStartTimeTv, mEndTimeTv;
    /**
     * Used only to keep the two pickers consistent with each other; the query reads the label text
     * instead.
     */
    private Date mStartDate, mEndDate;
    /**
     * Loading indicator from the most recent getTaskCount call; it is dismissed on both the
     * success and the error path of that request.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Every task type from the server, with the checkbox state stored on each entry; the dialog
     * adapter binds this list, so checks survive closing and reopening the dialog.
     */
    private List<OperatingTaskTypeEntry.DataBean> mTypeList = new ArrayList<>();
    /**
     * Committed subset of mTypeList, rebuilt on commit and emptied on clear; an empty list means
     * the count query carries no taskType filter.
     */
    private List<OperatingTaskTypeEntry.DataBean> currentList = new ArrayList<>();
    private TextView mTaskTypeTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_manager_count);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // initView must run before getTaskCount, because the query reads the date labels and the
        // response refreshes commonAdapter, both of which initView assigns.
        initView();
        getOperatingTaskType();
        getTaskCount();
    }

    /**
     * 弹出筛选dialog
     */
    private void createCountDilog() {
        // The dialog is shown first and its content set afterwards, so the custom layout replaces
        // the one AlertDialog installs when it is created.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (isFinishing()) {
            //dialog在销毁的时候踢出异常
        } else
            alertDialog.show();
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_count, null);
        alertDialog.setContentView(inflate);
        inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        final RecyclerView recyclerView = inflate.findViewById(R.id.select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Binds mTypeList directly, so boxes reopen with their saved states; if the type request
        // has not returned yet, the dialog list is empty.
        final CommonAdapter commonAdapterTwo = new CommonAdapter<OperatingTaskTypeEntry.DataBean>(this, R.layout.item_operating_task_type, mTypeList) {
            @Override
            protected void convert(ViewHolder viewHolder, final OperatingTaskTypeEntry.DataBean dataBean, final int position) {
                TextView mTv = viewHolder.getView(R.id.tv_one);
                mTv.setText(dataBean.getTypeName());
                final CheckBox mCk = viewHolder.getView(R.id.check_box);
                mCk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips both the visible box and the stored flag, so the stored
                        // state is what later rebinding and the commit button see.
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
                // Restores the stored state when a recycled row is rebound; setChecked does not
                // trigger the click listener, so this does not toggle anything.
                mCk.setChecked(dataBean.isCheckState());
            }
        };
        recyclerView.setAdapter(commonAdapterTwo);

        inflate.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from the check flags, in mTypeList order, each time the
                // user commits.
                currentList.clear();
                for (int i = 0; i < mTypeList.size(); i++) {
                    if (mTypeList.get(i).isCheckState())
                        currentList.add(mTypeList.get(i));
                }
                // Checking types named A and C gives the label "A,C" and closes the dialog; with
                // nothing checked the label is cleared, the dialog stays open and the count
                // reloads unfiltered.
                if (currentList.size() > 0) {
                    StringBuilder mSb = new StringBuilder();
                    for (int i = 0; i < currentList.size(); i++) {
                        mSb.append(currentList.get(i).getTypeName()).append(",");
                    }
                    alertDialog.dismiss();
                    // Drops the trailing comma; the branch guarantees at least one name was
                    // appended, so the length is at least 2.
                    mTaskTypeTv.setText(mSb.substring(0, mSb.length() - 1));
                    getTaskCount();
                } else {
                    mTaskTypeTv.setText("");
                    getTaskCount();
                }
            }
        });

        inflate.findViewById(R.id.clear_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check states, the committed selection and the label are all reset.
                for (int i = 0; i < mTypeList.size(); i++) {
                    mTypeList.get(i).setCheckState(false);
                }
                currentList.clear();
                // Needed because the visible checkboxes still show the old states until their rows
                // are rebound.
                commonAdapterTwo.notifyDataSetChanged();
                mTaskTypeTv.setText("");
                getTaskCount();
            }
        });
    }


    private void getTaskCount() {
        if (isFinishing()) {
            //dialog在销毁的时候踢出异常
        } else
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        // The query is rebuilt from current state on every call, so a filter applies only to calls
        // made after it changes.
        Map<String, String> op = new HashMap<>();
        if (currentList.size() > 0) {      //选择了要查看的类型
            StringBuilder mSb = new StringBuilder();
            for (int i = 0; i < currentList.size(); i++) {
                // Type ids are joined with commas, so ids 3 and 7 become "3,7" once the trailing
                // comma is cut.
                mSb.append(currentList.get(i).getId()).append(",");
            }
            op.put("taskType", mSb.substring(0, mSb.length() - 1));
        }
        // Dates are sent as the label text written by Utils.getDayDate; an empty label leaves the
        // key out entirely.
        if (!TextUtils.isEmpty(mStartTimeTv.getText())) {
            op.put("startTime", mStartTimeTv.getText().toString());
        }
        if (!TextUtils.isEmpty(mEndTimeTv.getText())) {
            op.put("endTime", mEndTimeTv.getText().toString());
        }
        // A userType extra of 8 selects category "1"; any other value, including a missing extra
        // that reads as 0, selects "2".
        if (getIntent().getIntExtra("userType", 0) == 8) {
            op.put("taskCategory", "1");
        } else {
            op.put("taskCategory", "2");
        }
        op.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        mService.getOperatingTaskCount(op)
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
                        // The indicator is closed before parsing, so it goes away even if reading
                        // or parsing the body fails.
                        if (kProgressHUD != null)
                            kProgressHUD.dismiss();
                        String string = null;
                        try {
                            string = responseBody.string();
                            // A body that fails the JSON check is ignored silently and the
                            // previous rows stay on screen.
                            if (Utils.isGoodJson(string)) {
                                ServerOperatingCountEntry serverOperatingEntry = new Gson().fromJson(string, ServerOperatingCountEntry.class);
                                if (serverOperatingEntry.getCode() == 0) {    //请求成功
                                    // Cleared before refilling, so a success with an empty data
                                    // list leaves an empty screen rather than stale rows.
                                    mList.clear();
                                    if (serverOperatingEntry.getData().size() > 0) {
                                        mList.addAll(serverOperatingEntry.getData());
                                    }
                                    commonAdapter.notifyDataSetChanged();
                                } else {
                                    // A non-zero code keeps the previous rows and only shows the
                                    // server's message.
                                    ToastUtils.showShortToast(mContext, serverOperatingEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null)
                            kProgressHUD.dismiss();
                        // Network or parse errors are only logged; the list keeps whatever it
                        // showed before.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 获取运维任务类型
     */
    private void getOperatingTaskType() {
        // The same stored deptId that getTaskCount sends, so the types offered match the
        // department being counted.
        String mDeptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getOperatingTypeList(mDeptId)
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
                        String string;
                        try {
                            string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                OperatingTaskTypeEntry operatingTaskTypeEntry = new Gson().fromJson(string, OperatingTaskTypeEntry.class);
                                if (operatingTaskTypeEntry.getCode() == 0) {   //code=0  请求数据成功
                                    // A null or empty data list leaves mTypeList as it was,
                                    // keeping earlier types and their check states.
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
        RecyclerView mRecyclerView = findViewById(R.id.count_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        // The adapter is stored in the field as it is created, so getTaskCount's response can
        // refresh it later.
        mRecyclerView.setAdapter(commonAdapter = new CommonAdapter<ServerOperatingCountEntry.DataBean>(this, R.layout.item_manager_count, mList) {
            @Override
            protected void convert(ViewHolder viewHolder, ServerOperatingCountEntry.DataBean runManCountEntry, int i) {
                viewHolder.<TextView>getView(R.id.name_tv).setText("姓名:" + runManCountEntry.getWxUserName());
                viewHolder.<TextView>getView(R.id.total_tv).setText("任务总数量:" + runManCountEntry.getCountNum());
                viewHolder.<TextView>getView(R.id.complete_tv).setText("任务完成数量:" + runManCountEntry.getYesNum());
                viewHolder.<TextView>getView(R.id.notcomplete_tv).setText("任务未完成数量:" + runManCountEntry.getNotNum());
                viewHolder.<TextView>getView(R.id.notrate_tv).setText("任务未完成率:" + runManCountEntry.getNotRate());
                // Total and average minutes are passed through CalculateUtil.round with 0 as the
                // second argument before the minute suffix is added.
                viewHolder.<TextView>getView(R.id.min_tv).setText("任务总用时:" + CalculateUtil.round(runManCountEntry.getMinNum(), 0) + "分");
                viewHolder.<TextView>getView(R.id.avmin_tv).setText("任务平均用时:" + CalculateUtil.round(runManCountEntry.getAverageMin(), 0) + "分");
            }
        });
        mTaskTypeTv = findViewById(R.id.taskType_tv);      //运维任务类型
        mTaskTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCountDilog();
            }
        });
        mStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags follow the picker's year, month, day, hour, minute, second order, so
                // only the date is chosen.
                boolean[] pickerType = new boolean[]{true, true, true, false, false, false};
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // A start later than an already chosen end is rejected with a toast,
                        // leaving both dates unchanged; equal dates pass because the test is
                        // strict.
                        if (mEndDate != null && mEndDate.getTime() < date.getTime()) {
                            ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                            return;
                        }
                        mStartDate = date;
                        // Only the label and the stored date change here; the count is not
                        // requested again until the filter dialog commits or clears.
                        mStartTimeTv.setText(Utils.getDayDate(date));
                    }
                });
                timePickerBuilder.setType(pickerType).build().show();
            }
        });
        mEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean[] pickerType = new boolean[]{true, true, true, false, false, false};
                TimePickerBuilder timePickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Mirrors the start check, so an end day earlier than the chosen start is
                        // refused and the old end stays.
                        if (mStartDate != null && date.getTime() < mStartDate.getTime()) {
                            ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                            return;
                        }
                        mEndDate = date;
                        mEndTimeTv.setText(Utils.getDayDate(date));
                    }
                });
                timePickerBuilder.setType(pickerType).build().show();
            }
        });
    }
}
