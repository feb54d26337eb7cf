/*
 * Shows one equipment inspection task and moves it through its states on the server. getTaskDetail
 * loads the task, and completeData fills the text fields and the node list, then shows or hides
 * the scan icon, bottom button and score area according to the task state and the "type" extra.
 * Scanning a QR code leads to getNodeDetail, which matches the scanned device against mList by
 * facility id and opens EquipNodeActivity. Returning from that screen reloads the task, and may
 * first move it from state "1" to "2". The confirm button calls updateTaskStatus or giveScore,
 * depending on the state of the last loaded task.
 */
package com.fenlarix.dongxingmanager.view.equip.equiptask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.EquipNodeEntry;
import com.fenlarix.dongxingmanager.entry.EquipTaskDetailEntry;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.selfview.EaseImageView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;
import com.fenlarix.dongxingmanager.view.equip.node.EquipNodeActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.previewlibrary.GPreviewBuilder;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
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

public class EquipTaskDetailActivity extends BaseActivity {

    /**
     * Task id from the "taskId" extra, defaulting to 0. It is sent with every request: the detail
     * load, the status update and the score submission.
     */
    private int taskId;
    private EditText mRemarkEt;
    private Button mConfirmBtn;
    private TextView mNameTv;
    private TextView mAddressTv;
    private TextView mTimeTv;
    private TextView mContentTv;
    private TextView mLineTv;
    /**
     * Backing list of the outer adapter. completeData replaces its contents, getNodeDetail
     * searches it for the scanned device, and the confirm handler checks every entry for a record
     * before allowing status "3".
     */
    private List<EquipTaskDetailEntry.DataBean.NodeListBean> mList = new ArrayList<>();
    private CommonAdapter<EquipTaskDetailEntry.DataBean.NodeListBean> commonAdapter;
    /**
     * One loader field is shared by all three request methods. Each new request overwrites it, and
     * each callback dismisses whatever dialog the field holds when the callback runs.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Request code for the scanner; onActivityResult matches it.
     */
    public static final int REQUEST_CODE_SCAN = 123;
    private EditText mScoreEt;
    /**
     * String from the "type" extra. Together with the task state it decides what shows: "1" hides
     * the scan icon and bottom bar in states "1" and "2", and "0" hides the bottom bar in state
     * "3".
     */
    private String type;
    /**
     * Task state from the most recent detail load. onActivityResult reads it to decide whether
     * returning from a node screen should move the task from "1" to "2".
     */
    private String xjtaskState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_task_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.white), 0);
        requestPermission();
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        initView();
        addEventListener();
        getTaskDetail();
    }

    /**
     * Looks up a device by the URL scanned from a QR code, using a plain OkHttp GET instead of
     * mService. OkHttp runs the callbacks on a background thread, so every view or toast call is
     * posted with runOnUiThread. On code 0 it opens the matching node's screen, or shows a toast
     * if the device is not on the route or was already inspected.
     */
    private void getNodeDetail(String url) {
        if (!this.isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在获取设备信息");
        }
        // A new client is created on every scan, so it shares nothing with the client behind
        // mService.
        final OkHttpClient httpclient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        //将Request封装为Call
        Call call = httpclient.newCall(request);
        //执行Call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On network failure the loader is closed and a generic network-error
                        // toast is shown.
                        kProgressHUD.dismiss();
                        ToastUtils.showShortToast(mContext, "网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The loader is dismissed as soon as any response arrives, before the body is
                // parsed. A body that later fails to read or parse therefore leaves no loader
                // behind.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        kProgressHUD.dismiss();
                    }
                });
                try {

                    // The whole body is read on the OkHttp thread. An IOException here shows the
                    // same network-error toast as a failed call.
                    String res = response.body().string();
                    // A body that is not valid JSON is silently ignored.
                    if (Utils.isGoodJson(res)) {
                        Gson gson = new Gson();
                        final EquipNodeEntry equipNodeEntry = gson.fromJson(res, EquipNodeEntry.class);
                        if (equipNodeEntry.getCode() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EquipTaskDetailEntry.DataBean.NodeListBean bean = null;
                                    boolean found = false;
                                    // Linear search that stops at the first node whose facilityId
                                    // equals the returned device id. For example, with facility
                                    // ids [A, B] and a scanned id B, bean becomes the node at
                                    // index 1. Duplicate ids resolve to the earliest node in the
                                    // list.
                                    for (int i = 0; i < mList.size(); i++) {
                                        if (mList.get(i).getFacilityId().equals(equipNodeEntry.getData().getId())) {
                                            bean = mList.get(i);
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        // A node whose xjstate is "1" is refused with a toast, and
                                        // no screen opens.
                                        if (bean.getXjstate().equals("1")) {
                                            ToastUtils.showShortToast(mContext, "该设备已经巡检过了");
                                            return;
                                        }
                                        Intent intent = new Intent(mContext, EquipNodeActivity.class);
                                        // Passes both the fetched device data and the route node's
                                        // own id (bean.getId(), not the facility id). Request code
                                        // 22 brings control back to onActivityResult, which
                                        // reloads the task.
                                        intent.putExtra("node", equipNodeEntry.getData());
                                        intent.putExtra("nodeId", bean.getId());
                                        startActivityForResult(intent, 22);
                                    } else {
                                        ToastUtils.showShortToast(mContext, "该设备没有在巡检路线上");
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(mContext, "网络错误");
                        }
                    });
                }
            }
        });
    }

    private void getTaskDetail() {
        // Loads the task through mService. The request is subscribed on the IO scheduler and
        // observed on the main thread, so the success handler can touch views directly. It runs at
        // start-up, after a successful status "2" update, and after returning from a node screen.
        mService.getEquipDetail(taskId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String res = responseBody.string();
                    if (Utils.isGoodJson(res)) {
                        Gson gson = new Gson();
                        EquipTaskDetailEntry equipTaskDetailEntry = gson.fromJson(res, EquipTaskDetailEntry.class);
                        if (equipTaskDetailEntry.getCode() == 0) {
                            // The state is stored before rendering, so a later onActivityResult
                            // sees the state of this load.
                            xjtaskState = equipTaskDetailEntry.getData().getXjtaskState();
                            completeData(equipTaskDetailEntry.getData());
                        } else {
                            ToastUtils.showShortToast(mContext, equipTaskDetailEntry.getMsg());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors show a network-error toast, and the screen keeps whatever it showed
                // before.
                ToastUtils.showShortToast(mContext, "网络错误");
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Renders one loaded task. The node list is replaced only when the new list is non-empty, so a
     * null or empty list leaves the previous items on screen. A fresh click listener is set on
     * every load and captures this data object, so a click always acts on the state from the
     * latest load.
     */
    private void completeData(final EquipTaskDetailEntry.DataBean data) {
        mNameTv.setText(data.getXjtaskName());
        mAddressTv.setText(data.getXjaddress());
        mTimeTv.setText(data.getYjwcTime());
        mContentTv.setText(data.getXjtaskContent());
        mLineTv.setText(data.getLineName());
        // A null remark or estimate becomes an empty field, so values from an earlier load do not
        // remain.
        mRemarkEt.setText(data.getRemark() == null ? "" : data.getRemark());
        mScoreEt.setText(data.getEstimate() == null ? "" : data.getEstimate());
        if (data.getNodeList() != null && data.getNodeList().size() > 0) {
            mList.clear();
            mList.addAll(data.getNodeList());
            commonAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(data.getRemark())) {
            mRemarkEt.setText(data.getRemark());
        }
        if (!TextUtils.isEmpty(data.getEstimate())) {
            mScoreEt.setText(data.getEstimate());
        }
        // Picks the layout by state. In "1" and "2" the scan icon and bottom bar follow type, and
        // the score area is hidden. In "3" scanning is off and the score area shows. In "4" only
        // the score area shows. Any other value leaves the visibility as it was.
        switch (data.getXjtaskState()) {
            case "1":
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    findViewById(R.id.scan_iv).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_iv).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                break;
            case "2":
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    findViewById(R.id.scan_iv).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_iv).setVisibility(View.VISIBLE);
                    // In state "2", the same button is relabelled and turned red, and a click then
                    // tries to move the task to state "3".
                    mConfirmBtn.setText("巡检结束");
                    mConfirmBtn.setBackgroundResource(R.drawable.red_btn_selector);
                }
                findViewById(R.id.score_layout).setVisibility(View.GONE);

                break;

            case "3":
                findViewById(R.id.scan_iv).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                // In state "3", type "0" hides the bottom bar, while any other type shows it as
                // the evaluation button that leads to giveScore.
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
        // A click in state "1" requests status "2". In state "2` it requests status "3" only if
        // every node has a non-empty sbxjrecord; for example, with three nodes and one empty
        // record it shows a toast and sends nothing. Any other state submits a score.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.getXjtaskState().equals("1")) {
                    updateTaskStatus("2");
                } else if (data.getXjtaskState().equals("2")) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (TextUtils.isEmpty(mList.get(i).getSbxjrecord())) {
                            ToastUtils.showShortToast(mContext, "有设备没有巡检到");
                            return;
                        }
                    }
                    updateTaskStatus("3");
                } else {
                    giveScore();
                }
            }
        });
    }

    /**
     * Submits the text of the score field for this task, with the literal string "4" as the first
     * argument. An empty field stops with a toast before any loader or request is created. On code
     * 0 it shows a toast, waits 1000 ms on the main looper, then returns RESULT_OK and finishes.
     */
    private void giveScore() {
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        if (!this.isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.createScore(String.valueOf(4), taskId, mScoreEt.getText().toString())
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
                        // The null check is needed because the loader is only created while the
                        // activity is not finishing.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String res = responseBody.string();
                            if (Utils.isGoodJson(res)) {
                                try {
                                    // Only "code" and "msg" are read, using org.json. If either
                                    // key is missing, getInt or getString throws a JSONException,
                                    // which is only logged, so the user gets no message.
                                    JSONObject jsonObject = new JSONObject(res);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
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

    /**
     * Sends the new status with the current remark text. On success it always sets RESULT_OK for
     * the caller. Status "2" reloads the task so the screen switches to the state-"2" layout and
     * stays open; any other status finishes the activity.
     */
    private void updateTaskStatus(final String taskStatus) {
        if (!this.isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.updateEquipTaskStatus(taskId, taskStatus, mRemarkEt.getText().toString())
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
                            String res = responseBody.string();
                            if (Utils.isGoodJson(res)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        setResult(RESULT_OK);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Only RESULT_OK results are handled. REQUEST_CODE_SCAN carries the scanner's "codedContent".
     * Code 22 comes back from a node screen: if the task was still in state "1", it is moved to
     * "2", and the task is reloaded so the node list shows the new record. Because a successful
     * status "2" update also calls getTaskDetail, two loads can run in this case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    // Only text containing "http" that also parses as a URL is passed on as the
                    // request URL, while null or other text is rejected with a toast.
                    if (content == null || !content.contains("http") || HttpUrl.parse(content) == null) {
                        ToastUtils.showShortToast(mContext, "二维码有误");
                        return;
                    }
                    getNodeDetail(content);
                }
            } else if (requestCode == 22) {
                if (xjtaskState.equals("1")) updateTaskStatus("2");
                getTaskDetail();
            }
        }
    }

    /**
     * Binds the views and builds the node list. Both the outer list and each node's photo grid
     * override canScrollVertically to return false, so neither layout manager scrolls vertically
     * on its own.
     */
    private void initView() {
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("任务详情");
        mConfirmBtn = findViewById(R.id.confirm_button);
        mNameTv = findViewById(R.id.name_tv);
        mAddressTv = findViewById(R.id.address_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mContentTv = findViewById(R.id.content_tv);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);
        mLineTv = findViewById(R.id.line_tv);
        CanScrollRecyclerView checkRecycler = findViewById(R.id.check_recycler);
        checkRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is built on mList itself, so the clear, addAll and notifyDataSetChanged
        // calls in completeData are enough to refresh the rows.
        checkRecycler.setAdapter(commonAdapter = new CommonAdapter<EquipTaskDetailEntry.DataBean.NodeListBean>(mContext, R.layout.item_equip_verify, mList) {
            @Override
            protected void convert(ViewHolder holder, final EquipTaskDetailEntry.DataBean.NodeListBean nodeListBean, int position) {
                TextView nameView = holder.getView(R.id.equip_name_tv);
                nameView.setText(nodeListBean.getFacilityName());
                TextView formationView = holder.getView(R.id.formation_tv);
                CanScrollRecyclerView photoRecycler = holder.getView(R.id.photo_recycler);
                // Every bind creates a new three-column grid and a new adapter for that node's
                // photos.
                photoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // A node with xjstate "1" shows its record layout with the sbxjrecord text and a
                // green name. Any other value greys the name and hides the record layout.
                if (nodeListBean.getXjstate().equals("1")) {
                    holder.getView(R.id.equip_record_layout).setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.green));
                    formationView.setText(nodeListBean.getSbxjrecord());
                } else {
                    nameView.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    holder.getView(R.id.equip_record_layout).setVisibility(View.GONE);
                }
                List<String> photoList = new ArrayList<>();
                // Empty path strings are dropped. A grid position therefore indexes photoList
                // directly, which the preview relies on.
                if (nodeListBean.getImgpaths() != null && nodeListBean.getImgpaths().size() > 0) {
                    for (int i = 0; i < nodeListBean.getImgpaths().size(); i++) {
                        if (!TextUtils.isEmpty(nodeListBean.getImgpaths().get(i))) {
                            photoList.add(nodeListBean.getImgpaths().get(i));
                        }
                    }
                }

                photoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                    @Override
                    protected void convert(ViewHolder holder, String str, int position) {
                        EaseImageView detailIv = holder.getView(R.id.detail_iv);
                        GlideApp.with(mContext).load(str).error(R.drawable.ease_default_image).into(detailIv);
                        holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                        detailIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preview list is rebuilt from the filtered paths at click
                                // time. The start index is the tapped cell's position within the
                                // grid, so tapping the third photo opens the preview at index 2.
                                List<ImageInfo> infoList = new ArrayList<>();
                                for (int i = 0; i < photoList.size(); i++) {
                                    ImageInfo imageInfo = new ImageInfo(photoList.get(i));
                                    infoList.add(imageInfo);
                                }
                                GPreviewBuilder.from(EquipTaskDetailActivity.this)
                                        .setData(infoList)
                                        .setCurrentIndex(position)
                                        .setSingleFling(true)
                                        .setDrag(false)
                                        .setType(GPreviewBuilder.IndicatorType.Number)
                                        .start();
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * Asks for the storage-management and camera permissions. Nothing happens when they are
     * granted. When they are denied, a permanent denial leads to the settings dialog, and any
     * other denial only shows a toast.
     */
    private void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            createPermissionAlertDialog(permissions);
                        } else {
                            ToastUtils.showShortToast(mContext, "获取权限失败");
                        }
                    }
                });
    }

    /**
     * Explains why the permissions are needed. The button labelled with R.string.confirm dismisses
     * the dialog and opens the XXPermissions settings screen for the denied permissions; the other
     * button only dismisses it.
     */
    public void createPermissionAlertDialog(final List<String> permissions) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        XXPermissions.startPermissionActivity(EquipTaskDetailActivity.this, permissions);
                    }
                })
                .create();
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The scan icon opens CaptureActivity only when both permissions are already granted.
     * Otherwise it asks for them again, and the user must tap the icon once more after granting.
     */
    private void addEventListener() {
        findViewById(R.id.scan_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
                permissionList.add(Permission.CAMERA);
                if (XXPermissions.isGranted(mContext, permissionList)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SCAN);
                } else {
                    requestPermission();
                }
            }
        });
    }
}
