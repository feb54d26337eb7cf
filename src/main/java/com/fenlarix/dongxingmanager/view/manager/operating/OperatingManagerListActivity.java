/*
 * Shows one department's operating tasks for a given state as a scrollable list, and lets the user
 * urge tasks that have not been accepted. onCreate builds the RecyclerView adapter over the shared
 * mList, then reads the "state" extra and calls getTaskList. getTaskList queries the service,
 * refills mList on the main thread and notifies the adapter. Tapping a row opens
 * OperatingTaskDetailActivity with request code 22, and an OK result reloads the list with the
 * same state. The urge button calls cuiCuTask, which shows a loading HUD, posts the task id and
 * reloads on success. A "userType" extra of 8 selects task category 1 and the 手术室 prefix, and any
 * other value gives category 2.
 */
package com.fenlarix.dongxingmanager.view.manager.operating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.OperatingListEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskDetailActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 运营任务列表
 */
public class OperatingManagerListActivity extends BaseActivity {
    /**
     * Backing list handed to the adapter by reference in initView. getTaskList changes it in place
     * with clear and add, then notifies the adapter, so the field must keep pointing at the same
     * list object.
     */
    private List<OperatingListEntry.DataDTO> mList = new ArrayList<>();
    private CommonAdapter<OperatingListEntry.DataDTO> commonAdapter;
    /**
     * Task state filter from the launching Intent. It is kept so that reloads after the detail
     * screen returns, or after a successful urge, use the same filter. The value "2" is special:
     * it is not sent to the server, and the result is narrowed to rows with states 0, 1 and 2.
     */
    private String state;
    /**
     * HUD for the latest urge request. Each call replaces it, and both the success callback and
     * the error callback dismiss it.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_task_list);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // initView runs before the first request so that commonAdapter and the RecyclerView exist
        // before any response callback calls notifyDataSetChanged.
        initView();
        state = getIntent().getStringExtra("state");
        getTaskList(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 matches the one the row click uses in initView. Only an OK result from
        // the detail screen triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            getTaskList(state);
        }
    }

    /**
     * 获取任务数据
     */
    private void getTaskList(String state) {
        // Builds the query from deptId in preferences, an optional taskState and a taskCategory.
        // Example: state "0" with userType 8 gives {deptId, taskState=0, taskCategory=1}; state
        // "2" with userType 9 gives {deptId, taskCategory=2}.
        Map<String, String> map = new HashMap();
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        // For state "2" the server is not filtered by state. The whole department list comes back
        // and is narrowed in the response handler.
        if (!state.equals("2")) {
            map.put("taskState", state);
        }
        if (getIntent().getIntExtra("userType", 0) == 8) {
            map.put("taskCategory", "1");
        } else {
            map.put("taskCategory", "2");
        }
        // The map step passes the body through unchanged. The request runs on the io scheduler and
        // results are delivered on the main thread, so the callbacks can touch views and the
        // adapter.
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
                            // string() reads the whole body. An IOException here is reported with
                            // the 网络错误 toast.
                            String response = s.string();
                            // A response that fails Utils.isGoodJson is dropped with no message,
                            // and the list and the no-data view stay as they were.
                            if (Utils.isGoodJson(response)) {
                                OperatingListEntry entry = new Gson().fromJson(response, OperatingListEntry.class);
                                if (entry.getCode() == 0) {
                                    if (entry.getData().size() > 0) {
                                        // Old rows are cleared before new ones are added, so
                                        // repeated reloads do not duplicate entries.
                                        mList.clear();
                                        if (state.equals("2")) {
                                            // Keeps only rows whose state is 0, 1 or 2. Example:
                                            // returned states [0, 3, 2, 4] leave two rows. If none
                                            // match, the no-data layout shows even though the
                                            // server returned data.
                                            for (int i = 0; i < entry.getData().size(); i++) {
                                                OperatingListEntry.DataDTO dataBean = entry.getData().get(i);
                                                if (dataBean.getTaskState().equals("2") || dataBean.getTaskState().equals("1") || dataBean.getTaskState().equals("0")) {
                                                    mList.add(dataBean);
                                                }
                                            }
                                            if (mList.size() > 0) {
                                                findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                            } else {
                                                findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                            }
                                            commonAdapter.notifyDataSetChanged();
                                        } else {
                                            // For every other state the server-side filter is used
                                            // as is, and all returned rows are added.
                                            mList.addAll(entry.getData());
                                            commonAdapter.notifyDataSetChanged();
                                            findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty data list clears the previous rows and shows
                                        // the no-data layout.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A nonzero code shows the server's msg as a toast and leaves
                                    // the current list untouched.
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            ToastUtils.showShortToast(mContext, "网络错误");
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Observable errors are only printed. No toast appears and the no-data
                        // view is not changed.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends the urge request for one task id. The HUD is only created while the activity is not
     * finishing. On code 0 it shows a success toast and reloads with the current state, so the
     * row's status and button update. Any other code shows msg as a long toast.
     */
    private void cuiCuTask(int taskId) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.cuiChuTask(taskId)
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
                        // The HUD is dismissed before the body is read, so it closes whatever the
                        // response contains.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String response = s.string();
                            if (Utils.isGoodJson(response)) {
                                try {
                                    // code and msg are read straight from the JSON object rather
                                    // than through an entry class.
                                    JSONObject object = new JSONObject(response);
                                    int code = object.getInt("code");
                                    String message = object.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        getTaskList(state);
                                    } else {
                                        ToastUtils.showLongToast(mContext, message);
                                    }
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path also dismisses the HUD, so it does not stay on screen
                        // after a failed request.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Sets the title, a vertical LinearLayoutManager and an adapter that binds
        // item_operating_task rows to mList.
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("任务列表");
        RecyclerView mTaskRecycle = findViewById(R.id.task_recycler);
        mTaskRecycle.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        commonAdapter = new CommonAdapter<OperatingListEntry.DataDTO>(mContext, R.layout.item_operating_task, mList) {

            @Override
            protected void convert(ViewHolder holder, OperatingListEntry.DataDTO dataBean, int position) {
                //任务内容
                TextView nameTv = holder.getView(R.id.name_tv);
                nameTv.setText("任务内容:" + dataBean.getTaskContent());
                //科室
                TextView deptTv = holder.getView(R.id.watch_tv);

                // The department prefix comes from the same userType extra that chooses
                // taskCategory in getTaskList.
                if (getIntent().getIntExtra("userType", 0) == 8) {
                    deptTv.setText("手术室-" + dataBean.getKsdeptName());
                } else {
                    deptTv.setText("产科-" + dataBean.getKsdeptName());
                }
                //创建时间
                TextView createTimeTv = holder.getView(R.id.create_time_tv);
                createTimeTv.setText("创建时间:" + dataBean.getCreateTime());
                //任务时间
                TextView startTimeTv = holder.getView(R.id.start_time);
                // The start-time view is always hidden. Only the end time is shown, and it is
                // blank when finishTime is null.
                startTimeTv.setVisibility(View.GONE);
                TextView endTimeTv = holder.getView(R.id.end_time);
                endTimeTv.setText("结束时间:" + (dataBean.getFinishTime() == null ? "" : dataBean.getFinishTime()));
                //位置
                TextView startPosTv = holder.getView(R.id.start_pos);
                // When startPointName is null, the start position falls back to ksdeptName.
                startPosTv.setText("开始位置:" + (dataBean.getStartPointName() == null ? dataBean.getKsdeptName() : dataBean.getStartPointName()));
                TextView endPosTv = holder.getView(R.id.end_pos);
                endPosTv.setText("结束位置:" + (dataBean.getEndPointName() == null ? "" : dataBean.getEndPointName()));
                //状态
                TextView statusTv = holder.getView(R.id.status_tv);
                Button confirmButton = holder.getView(R.id.confirm_button);
                TextView remarkTv = holder.getView(R.id.remark_tv);
                remarkTv.setText("备注:" + (dataBean.getRemark() == null ? "" : dataBean.getRemark()));
                // Maps states 0 to 4 to a label, a colour and the button's visibility, and only
                // "0" shows the 催促 button. For an empty or unlisted state the switch sets nothing,
                // so the status text, colour and button keep what the recycled view last showed.
                if (!TextUtils.isEmpty(dataBean.getTaskState())) {
                    switch (dataBean.getTaskState()) {
                        case "0":
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("未接受");
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setText("催促");
                            break;
                        case "1":
                            statusTv.setTextColor(getResources().getColor(R.color.colorBlue));
                            statusTv.setText("已接受");
                            confirmButton.setVisibility(View.GONE);
                            break;
                        case "2":
                            statusTv.setTextColor(getResources().getColor(R.color.colorYellow));
                            statusTv.setText("中转中");
                            confirmButton.setVisibility(View.GONE);
                            break;
                        case "3":
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已完成,未评价");
                            confirmButton.setVisibility(View.GONE);
                            break;
                        case "4":
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已评价");
                            confirmButton.setVisibility(View.GONE);
                            break;

                    }

                }

                // A row click opens the detail screen with taskId and type "1", using request code
                // 22 so that onActivityResult reloads the list.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, OperatingTaskDetailActivity.class);
                        intent.putExtra("taskId", dataBean.getId());
                        intent.putExtra("type", "1");
                        startActivityForResult(intent, 22);
                    }
                });
                // The listener is set on every bind, replacing the previous one and capturing this
                // row's dataBean, so a click urges the task currently shown.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cuiCuTask(dataBean.getId());
                    }
                });
            }
        };
        mTaskRecycle.setAdapter(commonAdapter);

    }
}
