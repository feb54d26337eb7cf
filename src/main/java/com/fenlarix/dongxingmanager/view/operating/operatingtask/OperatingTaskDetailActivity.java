/*
 * Shows one operating task fetched by id, fills its fields and its route of locations, and moves
 * the task through its states from a single confirm button. The button's label and action depend
 * on the cached taskState and on the type passed by the launcher. getTaskDetail stores taskState
 * and hands the data to completeView, which rebuilds the screen. updateTaskStatus, giveScore and
 * sendTaskToExecutor post changes, then either reload or finish with RESULT_OK. A scanned QR code
 * is resolved by getNodeDetail to a location, which opens OperatingNodeActivity only if that
 * location is on the loaded route; an OK result from there may advance the task and reloads it.
 */
package com.fenlarix.dongxingmanager.view.operating.operatingtask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.OperatingNodeEntry;
import com.fenlarix.dongxingmanager.entry.OperatingTaskDetailEntry;
import com.fenlarix.dongxingmanager.entry.PersonListEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.operating.node.OperatingNodeActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OperatingTaskDetailActivity extends BaseActivity {
    private TextView mTaskContentTv;
    private TextView mTaskOwnTv, mTaskStartTimeTv, mTaskEndTimeTv, mTaskStartPointTv, mTaskEndPointTv;
    private TextView mSelectUserTv;
    private EditText mRemarkEt, mScoreEt;
    /**
     * Bound to mList in initView. The list instance must be cleared and refilled in place, then
     * followed by notifyDataSetChanged, because the adapter keeps a reference to this same list.
     */
    private CommonAdapter<OperatingTaskDetailEntry.DataDTO.LocationListDTO> commonAdapter;
    private List<OperatingTaskDetailEntry.DataDTO.LocationListDTO> mList = new ArrayList<>();
    /**
     * taskId comes from the launching intent and is 0 when the extra is absent. mExcuterId is
     * written by the person picker or by getSelectUserList, and is sent as the executor in
     * sendTaskToExecutor.
     */
    private int taskId, mExcuterId;
    private ImageView mScanIv;
    /**
     * Read in completeView, where "1" or "0" hides the bottom action layout in certain task
     * states.
     */
    private String type;
    private Button mConfirmBtn;
    /**
     * Replaced each time a loading dialog is created; each network callback dismisses whichever
     * dialog is current at that moment.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Matched in onActivityResult alongside 22, which is the request code used when
     * OperatingNodeActivity is started from getNodeDetail.
     */
    public static final int REQUEST_CODE_SCAN = 123;
    /**
     * taskCategory is cached by completeView for giveScore. taskState is cached by getTaskDetail
     * and read later by onActivityResult and sendTaskToExecutor.
     */
    private String taskCategory, taskState;
    /**
     * The same list instance backs the picker dialog's adapter, so the picker shows whatever
     * getSelectUserList last loaded.
     */
    private List<PersonListEntry.DataBean> mPersonList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_task_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // initView must run before getTaskDetail, because completeView writes into the views and
        // the adapter that initView creates.
        initView();
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        getTaskDetail();
        getSelectUserList(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled scan or node screen leaves the detail
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22:
                    // The first completed node visit on a task still in state "1" advances it to
                    // "2". updateTaskStatus("2") reloads on its own success, and the line below
                    // also reloads whatever the state was.
                    if (taskState.equals("1")) {
                        updateTaskStatus("2");
                    }
                    getTaskDetail();
                    break;
                case REQUEST_CODE_SCAN:
                    if (data != null) {
                        String content = data.getStringExtra("codedContent");
                        if (content != null && content.contains("http")) {
                            getNodeDetail(content + "&taskId=" + taskId);
                        } else {
                            ToastUtils.showShortToast(mContext, "二维码有误");
                        }
                    }
                    break;
            }
        }
    }

    //获取节点id
    private void getNodeDetail(String url) {
        // Creates the loading dialog only while the activity is not finishing.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在获取设备信息");
        }
        // This request uses a new OkHttpClient instead of mService. OkHttp runs the callbacks on a
        // background thread, so every UI action below is posted with runOnUiThread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                        ToastUtils.showShortToast(mContext, "网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The dialog is dismissed before the body is read, so it closes on every response,
                // including ones that are not parsed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                    }
                });
                try {
                    // The body is read on OkHttp's thread. If Utils.isGoodJson rejects it, nothing
                    // is shown beyond closing the dialog.
                    String json = response.body().string();
                    if (Utils.isGoodJson(json)) {
                        Gson gson = new Gson();
                        OperatingNodeEntry equipNodeEntry = gson.fromJson(json, OperatingNodeEntry.class);
                        // A code of 0 means success, as in every other response handled by this
                        // class.
                        if (equipNodeEntry.getCode() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isFind = false;
                                    /**
                                     * 在给节点的时候 需要先查询这组数据是否在当前路线上 如果是存在的才给否则提示没这个点
                                     */
                                    for (int i = 0; i < mList.size(); i++) {
                                        // Linear search comparing each route location id with the
                                        // scanned node's locationId. For example, with route ids
                                        // "3", "7", "9" and a scanned "7", the loop stops at index
                                        // 1 with isFind true.
                                        if (mList.get(i).getId().equals(equipNodeEntry.getData().getLocationId())) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        // A node state of "1" means the point was already scanned;
                                        // any other state opens the node screen.
                                        if (equipNodeEntry.getData().getState().equals("1")) {
                                            ToastUtils.showShortToast(mContext, "已经扫过了");
                                        } else {
                                            // Passes the location id, the room name and taskId.
                                            // Request code 22 makes onActivityResult advance the
                                            // task and reload the detail afterwards.
                                            Intent intent=new Intent(mContext, OperatingNodeActivity.class);
                                            intent.putExtra("nodeId",equipNodeEntry.getData().getLocationId());
                                            intent.putExtra("roomName",equipNodeEntry.getData().getRoomName());
                                            intent.putExtra("taskId",taskId);
                                            startActivityForResult(intent,22);
                                        }
                                    } else {
                                        ToastUtils.showShortToast(mContext, "该位置没有在路线上");
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(mContext, equipNodeEntry.getMsg());
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("任务详情");
        mTaskContentTv = findViewById(R.id.name_tv);
        mTaskOwnTv = findViewById(R.id.own_tv);
        mTaskStartTimeTv = findViewById(R.id.start_time_tv);
        mTaskEndTimeTv = findViewById(R.id.end_time_tv);
        mTaskStartPointTv = findViewById(R.id.start_pos_tv);
        mTaskEndPointTv = findViewById(R.id.end_pos_tv);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);
        mSelectUserTv = findViewById(R.id.select_user_tv);

        mScanIv = findViewById(R.id.scan_iv);
        mConfirmBtn = findViewById(R.id.confirm_button);
        CanScrollRecyclerView addressRecycler = findViewById(R.id.zhongzhuan_recycler);
        // Vertical scrolling is turned off on this manager, so the route list inside the
        // CanScrollRecyclerView does not scroll by itself.
        addressRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is stored in commonAdapter in the same expression; completeView later
        // notifies it after refilling mList.
        addressRecycler.setAdapter(commonAdapter = new CommonAdapter<OperatingTaskDetailEntry.DataDTO.LocationListDTO>(this, R.layout.item_zhongzhuan, mList) {
            @Override
            protected void convert(ViewHolder holder, OperatingTaskDetailEntry.DataDTO.LocationListDTO locationListDTO, int position) {
                TextView addressTv = holder.getView(R.id.name_tv);
                TextView stateTv = holder.getView(R.id.state_tv);
                TextView receiveTimeTv = holder.getView(R.id.receive_time_tv);
                TextView phoneTv = holder.getView(R.id.phone_tv);
                TextView finishTv = holder.getView(R.id.finish_time_tv);
                // Each label is always shown, and a null value is rendered as an empty string
                // after it.
                addressTv.setText("执行人：" + (locationListDTO.getWxUserName() == null ? "" : locationListDTO.getWxUserName()));
                // State "1" shows not received, "2" received and "3" completed, each with its own
                // colour. Other non-empty values set nothing here, and an empty state clears the
                // text.
                if (!TextUtils.isEmpty(locationListDTO.getState())) {
                    switch (locationListDTO.getState()) {
                        case "1":
                            stateTv.setText("未接收");
                            stateTv.setTextColor(getResources().getColor(R.color.price_color));
                            break;
                        case "2":
                            stateTv.setText("已接收");
                            stateTv.setTextColor(getResources().getColor(R.color.colorBlue));
                            break;
                        case "3":
                            stateTv.setText("已完成");
                            stateTv.setTextColor(getResources().getColor(R.color.green));
                            break;
                    }
                } else {
                    stateTv.setText("");
                }
                receiveTimeTv.setText("接收时间：" + (locationListDTO.getReceiptTime() == null ? "" : locationListDTO.getReceiptTime()));
                phoneTv.setText("电话：" + (locationListDTO.getUserPhone() == null ? "" : locationListDTO.getUserPhone()));
                finishTv.setText("完成时间：" + (locationListDTO.getFinishTime() == null ? "" : locationListDTO.getFinishTime()));
                // The listener is set again on every bind, so it captures this row's item; it
                // dials only when the phone number is non-empty.
                phoneTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(locationListDTO.getUserPhone())) {
                            Utils.dialPhoneNumber(mContext, locationListDTO.getUserPhone());
                        }
                    }
                });
            }
        });
        mSelectUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker shows the current contents of mPersonList, which may be empty if no
                // list has been loaded.
                createPersonDialog();
            }
        });
        mScanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
                permissionList.add(Permission.CAMERA);
                if (XXPermissions.isGranted(mContext, permissionList)) {
                    startActivityForResult(new Intent(mContext, CaptureActivity.class), REQUEST_CODE_SCAN);
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void getSelectUserList(boolean isReassign) {
        // Chooses the userType query value: a stored userType of "8" sends "1", and any other
        // stored value sends "2".
        String userType = "2";
        if (SharedPreferenceUtils.getString(mContext, "userType").equals("8")) {
            userType = "1";
        }
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        // The map passes the body through unchanged. Work runs on the io scheduler and results on
        // the main thread, so the callback can update views.
        mService.getOperatingUserList(deptId, userType).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    if (Utils.isGoodJson(json)) {
                        Gson gson = new Gson();
                        PersonListEntry personListEntry = gson.fromJson(json, PersonListEntry.class);
                        if (personListEntry.getCode() == 0) {
                            // A null or empty data list keeps the previous people. The list is
                            // replaced only when at least one person is returned.
                            if (personListEntry.getData() != null && personListEntry.getData().size() > 0) {
                                mPersonList.clear();
                                mPersonList.addAll(personListEntry.getData());
                                // On a plain load, the first person is preselected as executor.
                                // When reassigning, the current selection is kept and only the
                                // list changes.
                                if (!isReassign) {
                                    mSelectUserTv.setText(mPersonList.get(0).getWxUserName());
                                    mExcuterId = mPersonList.get(0).getId();
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(mContext, personListEntry.getMsg());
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

    private void createPersonDialog() {
        // The dialog is shown before its content is set, because AlertDialog installs its own
        // layout when first shown and would replace a view set earlier.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (!isFinishing()) {
            alertDialog.show();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(view);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView personRecycler = view.findViewById(R.id.select_recycler);
        personRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Tapping a name closes the dialog and writes both the displayed name and mExcuterId from
        // that row.
        personRecycler.setAdapter(new CommonAdapter<PersonListEntry.DataBean>(this, R.layout.item_select_layout, mPersonList) {
            @Override
            protected void convert(ViewHolder viewHolder, PersonListEntry.DataBean dataBean, int i) {
                TextView textView = viewHolder.getView(R.id.select_tv);
                textView.setText(dataBean.getWxUserName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        mSelectUserTv.setText(dataBean.getWxUserName());
                        mExcuterId = dataBean.getId();
                    }
                });
            }
        });
    }

    private void requestPermission() {
        List<String> mPermissionList = new ArrayList<>();
        mPermissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        mPermissionList.add(Permission.CAMERA);
        // MANAGE_EXTERNAL_STORAGE and CAMERA are requested together; nothing is done when they are
        // granted.
        XXPermissions.with(this).permission(mPermissionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {


            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // never is true when the permissions are permanently denied. That case leads to
                // the settings dialog; any other denial only shows a toast.
                if (never) {
                    createPermissionAlertDialog(permissions);
                } else {
                    ToastUtils.showShortToast(mContext, "获取权限失败");
                }
            }
        });
    }

    public void createPermissionAlertDialog(List<String> permissions) {
        // The positive slot carries the cancel label and only dismisses. The negative slot carries
        // the confirm label and opens the system permission page for the denied permissions.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).
                setTitle(getString(R.string.title_tip)).setMessage(getString(R.string.please_give_privacy)).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(OperatingTaskDetailActivity.this, permissions);
            }
        }).create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void completeView(OperatingTaskDetailEntry.DataDTO dataBean) {
        // Cached for giveScore, which chooses the owner id from it.
        taskCategory = dataBean.getTaskCategory();
        mTaskContentTv.setText(dataBean.getTaskContent());
        // Category "1" is shown as the operating room; every other category is shown as
        // obstetrics.
        if (dataBean.getTaskCategory().equals("1")) {
            mTaskOwnTv.setText("手术室");
        } else {
            mTaskOwnTv.setText("产科");
        }
        mTaskStartTimeTv.setText(dataBean.getCreateTime());
        mTaskEndTimeTv.setText(dataBean.getFinishTime());
        // Falls back to ksdeptName when startPointName is null; a null end point shows as empty.
        mTaskStartPointTv.setText(dataBean.getStartPointName() == null ? dataBean.getKsdeptName() : dataBean.getStartPointName());
        mTaskEndPointTv.setText(dataBean.getEndPointName() == null ? "" : dataBean.getEndPointName());
        // Remark and score are written only when the server sends non-empty text, so a blank value
        // does not clear what is already in the field.
        if (!TextUtils.isEmpty(dataBean.getRemark())) {
            mRemarkEt.setText(dataBean.getRemark());
        }
        if (!TextUtils.isEmpty(dataBean.getEstimate())) {
            mScoreEt.setText(dataBean.getEstimate());
        }
        // The route is replaced only when the server returns locations; an empty or null list
        // keeps the rows already shown.
        if (dataBean.getLocationList() != null && dataBean.getLocationList().size() > 0) {
            mList.clear();
            mList.addAll(dataBean.getLocationList());
            commonAdapter.notifyDataSetChanged();
        }
        // Sets visibility by state. "0" hides dispatch, score and bottom layouts and offers
        // acceptance. "1" shows the bottom layout unless type is "1". "2" does the same, and
        // otherwise also shows the scan icon with a red button. "3" shows the score, plus an
        // evaluate button unless type is "0". "4" leaves only the score visible. Views are not
        // reset first, so settings from an earlier call persist where a state does not touch them.
        switch (dataBean.getTaskState()) {
            case "0":
                findViewById(R.id.paifa_layout).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                mConfirmBtn.setText("接受任务");
                break;
            case "1":
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    findViewById(R.id.score_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.score_layout).setVisibility(View.GONE);
                }
                mConfirmBtn.setText("完成任务");
                break;
            case "2":
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_iv).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("完成任务");
                    mConfirmBtn.setBackgroundResource(R.drawable.red_btn_selector);
                }
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                break;
            case "3":
                findViewById(R.id.scan_iv).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                if (type.equals("0")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("评价");
                }
                break;
            case "4":
                findViewById(R.id.scan_iv).setVisibility(View.GONE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                break;
        }
        // The listener is replaced on every completeView and reads the state of the bean passed to
        // that call. State "0" posts "1", states "1" and "2" post "3", state "3" submits a score,
        // and state "4" does nothing.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (dataBean.getTaskState()) {
                    case "0":
                        updateTaskStatus("1");
                        break;
                    case "1":
                    case "2":
                        updateTaskStatus("3");
                        break;
                    case "3":
                        giveScore();
                        break;
                }
            }
        });
    }

    private void sendTaskToExecutor() {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Posts state "1" together with the chosen executor id, using the same update endpoint as
        // updateTaskStatus.
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("id", String.valueOf(taskId));
        dataMap.put("taskState", "1");
        dataMap.put("executor", String.valueOf(mExcuterId));
        Log.e("xxx","XX"+mExcuterId);
        mService.updateOperatingTask(dataMap).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                try {
                    String json = responseBody.string();
                    if (Utils.isGoodJson(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "派发成功");
                                setResult(RESULT_OK);
                                // Depends on taskState cached by getTaskDetail. A task already in
                                // state "2" is reloaded and stays open; otherwise the screen
                                // closes with RESULT_OK set.
                                if (taskState.equals("2")) {
                                    getTaskDetail();
                                } else {
                                    finish();
                                }
                            } else {
                                ToastUtils.showShortToast(mContext, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });
    }

    private void giveScore() {
        // An empty score field stops the call before any dialog or request is made.
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // The owner id sent with the score is 8 for task category "1" and 9 for any other
        // category.
        int ownerId = 8;
        if (taskCategory.equals("1")) {
            ownerId = 8;
        } else {
            ownerId = 9;
        }
        mService.createScore(String.valueOf(ownerId), taskId, mScoreEt.getText().toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                try {
                    String json = responseBody.string();
                    if (Utils.isGoodJson(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "提交成功");
                                // Result and finish are posted 1000 ms later on the main looper,
                                // after the success toast has been shown.
                                new Handler(getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }, 1000);

                            } else {
                                ToastUtils.showShortToast(mContext, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });
    }

    private void getTaskDetail() {
        // Shows no loading dialog. On success, taskState is stored before completeView runs,
        // because later clicks and activity results read the cached value.
        mService.getOperatingTaskDetail(taskId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String json = responseBody.string();
                    if (Utils.isGoodJson(json)) {
                        Gson gson = new Gson();
                        OperatingTaskDetailEntry taskDetailEntry = gson.fromJson(json, OperatingTaskDetailEntry.class);
                        if (taskDetailEntry.getCode() == 0) {
                            // A null data object on a zero code would reach getTaskState here,
                            // since only the code is checked first.
                            taskState = taskDetailEntry.getData().getTaskState();
                            completeView(taskDetailEntry.getData());
                        } else {
                            ToastUtils.showShortToast(mContext, taskDetailEntry.getMsg());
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
     * Always sends the current remark text with the new state. For example, accepting from state
     * "0" posts taskState "1" with the remark.
     */
    private void updateTaskStatus(String taskStatus) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("id", String.valueOf(taskId));
        dataMap.put("taskState", taskStatus);
        dataMap.put("remark", mRemarkEt.getText().toString());
        mService.updateOperatingTask(dataMap).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                try {
                    String json = responseBody.string();
                    if (Utils.isGoodJson(json)) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "提交成功");
                                setResult(RESULT_OK);
                                // Only a move to "2" keeps the screen open and reloads it. Every
                                // other successful update sets RESULT_OK and finishes, so the
                                // caller can refresh.
                                if (taskStatus.equals("2")) {
                                    getTaskDetail();
                                } else {
                                    finish();
                                }
                            } else {
                                ToastUtils.showShortToast(mContext, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Network or parse errors only close the dialog and print the stack trace; no
                // message is shown and the screen is left as it was.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });
    }
}
