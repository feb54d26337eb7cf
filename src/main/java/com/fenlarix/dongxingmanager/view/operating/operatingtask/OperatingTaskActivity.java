/*
 * Shows the signed-in user's operating tasks in a pull-to-refresh list, and lets the user accept
 * or complete a task from its row. onCreate reads the "type" extra, builds the list, loads it, and
 * registers for EventBus events. The list reloads on a pull, on any MessageWrap event, when the
 * detail screen returns OK, and after an accept or complete call succeeds. Each reload refills the
 * one shared mList in place and notifies the adapter. The "type" and "userType" extras pick which
 * tasks are asked for and how the rows are labelled.
 */
package com.fenlarix.dongxingmanager.view.operating.operatingtask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.MessageWrap;
import com.fenlarix.dongxingmanager.entry.OperatingListEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OperatingTaskActivity extends BaseActivity {

    private SmartRefreshLayout mRefreshLayout;
    /**
     * The adapter keeps a reference to this list, so getTaskList clears and refills it in place
     * and then notifies the adapter. Giving the field a new list would leave the adapter showing
     * the old one.
     */
    private List<OperatingListEntry.DataDTO> mList = new ArrayList<>();
    private CommonAdapter<OperatingListEntry.DataDTO> commonAdapter;
    /**
     * Shared by receiveTask and completeTask. It holds the most recently created loading dialog,
     * and their callbacks dismiss it when it is non-null.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Defaults to 0. With 0 the server is asked for all states and only states "1" and "2" are
     * kept. With 1, taskState "3" is sent and every returned row is kept. Any other value sends no
     * state filter and keeps every row.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        setContentView(R.layout.activity_operating_task_list);
        // If the extra is missing, type is 0.
        type = getIntent().getIntExtra("type", 0);
        // Must run before getTaskList, because the load callbacks use mRefreshLayout and
        // commonAdapter, which initView assigns.
        initView();
        getTaskList(type);
        // From here on, every MessageWrap posted on the bus reloads the list.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the request code the row click uses to open the detail screen. When that screen
        // comes back with RESULT_OK, the list refreshes.
        if (resultCode == RESULT_OK && requestCode == 22) {
            getTaskList(type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageWrap event) {
        // The event's contents are ignored; any MessageWrap triggers a reload using the current
        // type.
        getTaskList(type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops calling into a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收
     */
    private void receiveTask(int id) {
        // No dialog is created while finishing. In that case the field keeps whatever dialog it
        // held before, and the callbacks dismiss that one if it is non-null.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(OperatingTaskActivity.this, "正在提交");
        }

        // The identity map passes the body through unchanged. The request runs on the io
        // scheduler, and both callbacks run on the main thread, so they can touch views and show
        // toasts.
        mService.receiveTask(id)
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
                        // The dialog is dismissed before the body is parsed, so it closes whether
                        // the server reports success, failure, or a body that fails the JSON
                        // check.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String string = responseBody.string();
                            // A body that fails this check does nothing further: no toast and no
                            // reload.
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    // Code 0 reloads the list so the accepted row shows its new
                                    // state. Any other code shows the server's msg in a long
                                    // toast.
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        getTaskList(type);
                                    } else {
                                        ToastUtils.showLongToast(mContext, msg);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // Transport errors only close the dialog and log the trace. No message is
                        // shown to the user.
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Follows the same steps as receiveTask, but calls finishTask, which the row button uses for
     * tasks that are not in state "1".
     */
    private void completeTask(int id) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(OperatingTaskActivity.this, "正在提交");
        }

        // Same threading as receiveTask: request on io, dismiss, parsing and the reload on the
        // main thread.
        mService.finishTask(id)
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    // On success, the reload lets a finished task drop out of a
                                    // type 0 list, since that list keeps only states "1" and "2".
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        getTaskList(type);
                                    } else {
                                        ToastUtils.showLongToast(mContext, msg);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // Only the trace is logged here; the list and any pull-to-refresh state
                        // stay unchanged.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("任务列表");
        mRefreshLayout = findViewById(R.id.smart_refresh);

        RecyclerView recyclerView = findViewById(R.id.task_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // Binds each DataDTO in mList to one row of item_operating_task. Rows are recycled, so
        // every view whose text depends on the task is set again on each bind.
        commonAdapter = new CommonAdapter<OperatingListEntry.DataDTO>(mContext, R.layout.item_operating_task, mList) {
            @Override
            protected void convert(ViewHolder holder, OperatingListEntry.DataDTO dataBean, int position) {
                TextView name = holder.getView(R.id.name_tv);
                name.setText("任务内容:" + dataBean.getTaskContent());
                TextView mWatchTv = holder.getView(R.id.watch_tv);
                // Read on every bind. userType 8 gives the first department label with the task id
                // after a tab; any other value gives the second label without the id.
                int userType = getIntent().getIntExtra("userType", 0);
                if (userType == 8) {
                    mWatchTv.setText("手术室-" + dataBean.getKsdeptName() + "\t" + dataBean.getId());
                } else {
                    mWatchTv.setText("产科-" + dataBean.getKsdeptName());
                }
                TextView createTime = holder.getView(R.id.create_time_tv);
                createTime.setText("创建时间:" + dataBean.getCreateTime());

                Button confirmButton = holder.getView(R.id.confirm_button);
                TextView start_time = holder.getView(R.id.start_time);
                // String concatenation turns null into the text "null", so null times are replaced
                // with an empty string first. For example, a missing receipt time shows only the
                // label.
                start_time.setText("接收时间:" + (dataBean.getReceiptTime() == null ? "" : dataBean.getReceiptTime()));
                TextView end_time = holder.getView(R.id.end_time);
                end_time.setText("结束时间:" + (dataBean.getFinishTime() == null ? "" : dataBean.getFinishTime()));
                TextView start_pos = holder.getView(R.id.start_pos);
                // If the start point name is null, the department name is shown in its place.
                start_pos.setText("开始位置:" + (dataBean.getStartPointName() == null ? dataBean.getKsdeptName() : dataBean.getStartPointName()));
                TextView end_pos = holder.getView(R.id.end_pos);
                end_pos.setText("结束位置:" + (dataBean.getEndPointName() == null ? "" : dataBean.getEndPointName()));
                TextView status = holder.getView(R.id.status_tv);
                TextView remark = holder.getView(R.id.remark_tv);
                remark.setText("备注:" + (dataBean.getRemark() != null ? dataBean.getRemark() : ""));

                //0、1:未接收  2:已接收  3:已完成 4:已评价
                if (!TextUtils.isEmpty(dataBean.getState())) {
                    switch (dataBean.getState()) {
                        case "0":
                            status.setTextColor(getResources().getColor(R.color.colorRed));
                            status.setText("未接收");
                            confirmButton.setText("接收");
                            // State "0" gets the same label as "1", but the button is hidden. Only
                            // state "1" offers the accept button.
                            confirmButton.setVisibility(View.GONE);
                            break;
                        case "1":
                            status.setTextColor(getResources().getColor(R.color.colorRed));
                            status.setText("未接收");
                            confirmButton.setText("接收");
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setBackgroundResource(R.drawable.common_selector);
                            break;
                        case "2":
                            status.setTextColor(getResources().getColor(R.color.colorBlue));
                            status.setText("已接收");
                            // In state "2" the same button offers completion; its click goes to
                            // completeTask.
                            confirmButton.setText("完成");
                            confirmButton.setVisibility(View.VISIBLE);
                            confirmButton.setBackgroundResource(R.drawable.btn_green_radius);
                            break;
                        case "3":
                            status.setTextColor(getResources().getColor(R.color.green));
                            status.setText("已完成");
                            // States "3" and "4" hide the button, so no action can be started from
                            // these rows.
                            confirmButton.setVisibility(View.GONE);
                            break;
                        case "4":
                            status.setTextColor(getResources().getColor(R.color.green));
                            status.setText("已评价");
                            confirmButton.setVisibility(View.GONE);
                            break;
                    }
                }
                // The branch follows the state at the time of the click: "1" accepts the task, and
                // any other state completes it.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dataBean.getState().equals("1")) {
                            receiveTask(dataBean.getId());
                        } else {
                            completeTask(dataBean.getId());
                        }
                    }
                });
                // Tapping anywhere else on the row opens the detail screen with the task id and
                // the string "0" as its type. It uses request code 22 so that an OK result reloads
                // this list.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, OperatingTaskDetailActivity.class);
                        intent.putExtra("taskId", dataBean.getId());
                        intent.putExtra("type", "0");
                        startActivityForResult(intent, 22);
                    }
                });
            }
        };

        recyclerView.setAdapter(commonAdapter);
        // A pull reloads using the type read in onCreate.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getTaskList(type);
            }
        });
    }

    /**
     * Builds the query parameters and then replaces mList with the result. Example: userType 8,
     * type 1 and a stored userId of 15 give {taskCategory=1, taskState=3, executor=15}. userType 3
     * with type 0 gives {taskCategory=2, executor=15}.
     */
    private void getTaskList(int type) {

        Map<String, String> params = new HashMap<>();
        int userType = getIntent().getIntExtra("userType", 0);
        if (userType == 8) {
            params.put("taskCategory", "1");
        } else {
            params.put("taskCategory", "2");
        }
        if (type == 1) {
            params.put("taskState", "3");
        }
        // The executor is the user id kept in shared preferences, sent as a decimal string.
        params.put("executor", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        mService.findOperatingTaskList(params)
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
                            // string() reads the whole body on the io-delivered response. An
                            // IOException here goes to the catch below, not to the error callback.
                            String response = responseBody.string();
                            if (Utils.isGoodJson(response)) {
                                Gson gson = new Gson();
                                OperatingListEntry entry = gson.fromJson(response, OperatingListEntry.class);
                                // finishRefresh is called only on the coded-success, coded-failure,
                                // read-failure and error paths. A body that fails the JSON check
                                // leaves a pull-to-refresh spinner running.
                                if (entry.getCode() == 0) {
                                    mRefreshLayout.finishRefresh(true);
                                    // A success response always replaces the list as a whole; rows
                                    // from the previous load are never merged in.
                                    mList.clear();
                                    if (entry.getData().size() > 0) {
                                        // Client-side filter for type 0. For example, returned
                                        // states "1","3","2","4" keep only the first and third
                                        // rows.
                                        if (type == 0) {
                                            for (int i = 0; i < entry.getData().size(); i++) {
                                                OperatingListEntry.DataDTO dataDTO = entry.getData().get(i);
                                                if (dataDTO.getState().equals("1") || dataDTO.getState().equals("2")) {
                                                    mList.add(dataDTO);
                                                }
                                            }
                                        } else {
                                            mList.addAll(entry.getData());
                                        }
                                        // The empty view is decided after filtering. So a type 0
                                        // load where every returned task is in state 3 or 4 still
                                        // shows the no-data layout, even though the server
                                        // returned rows.
                                        if (mList.size() > 0) {
                                            findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        // No rows came back at all, so the list is shown empty and
                                        // the no-data layout is made visible.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A non-zero code ends the refresh as failed and shows the
                                    // server's msg. mList and the adapter are left untouched, so
                                    // the previous rows stay on screen.
                                    mRefreshLayout.finishRefresh(false);
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }

                            }
                        } catch (IOException e) {
                            // Read failures end the refresh and show a message. The list stays as
                            // it was.
                            mRefreshLayout.finishRefresh(false);
                            ToastUtils.showShortToast(mContext, "网络错误");
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Transport errors end the refresh as failed so the spinner stops. No
                        // toast is shown and the current rows stay.
                        mRefreshLayout.finishRefresh(false);
                        throwable.printStackTrace();
                    }
                });

    }

}
