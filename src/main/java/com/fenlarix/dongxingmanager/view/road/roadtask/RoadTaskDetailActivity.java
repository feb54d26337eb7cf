/*
 * Shows one patrol task, lets the user scan QR codes at its nodes, and moves the task through its
 * states. onCreate reads the task id and type from the Intent, builds the views, asks for
 * permissions and loads the task. getTaskDetail fills the screen through completeData, which picks
 * the visible controls and the confirm button's action from the task state. A scan result goes to
 * checkNode, which checks the node against the last location fix before opening RoadNodeActivity.
 * Its result reloads the task, and may first advance the state through updateTaskStatus.
 */
package com.fenlarix.dongxingmanager.view.road.roadtask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.entry.RoadTaskDetailEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.selfview.EaseImageView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;
import com.fenlarix.dongxingmanager.view.road.node.RoadNodeActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Registers itself as the Tencent location listener, so onLocationChanged keeps latitude and
 * longitude current for the scan distance check.
 */
public class RoadTaskDetailActivity extends BaseActivity implements TencentLocationListener {

    private TextView mLocationTv;
    private Button mConfirmBtn;
    /**
     * Request code for CaptureActivity; onActivityResult tells it apart from the 22 used when
     * RoadNodeActivity is started.
     */
    public static final int REQUEST_CODE_SCAN = 123;
    private CommonAdapter<RoadTaskDetailEntry.DataBean.NodeListBean> commonAdapter;
    private KProgressHUD kProgressHUD;
    /**
     * Falls back to 0 when the Intent has no "taskId"; every server call sends this value.
     */
    private int taskId;
    /**
     * The node adapter holds this same list instance, so it is refilled in place with clear/addAll
     * and never reassigned.
     */
    private List<RoadTaskDetailEntry.DataBean.NodeListBean> mList = new ArrayList<>();
    private TextView mNameTv;
    private TextView mTimeTv;
    private TextView mContentTv;
    private TextView mLineTv;
    private EditText mRemarkEt;
    private EditText mScoreEt;
    /**
     * Stay 0.0 until the first successful location callback; checkNode measures scan distances
     * from whatever these hold.
     */
    private double latitude;
    private double longitude;
    private TencentLocationManager mLocationManager;
    /**
     * Compared with "1" and "0" in completeData to decide which controls show; it is read there
     * without a null check.
     */
    private String type;
    /**
     * State from the last loaded detail; onActivityResult reads it to decide whether a node result
     * should also move the task to state "2".
     */
    private String xgtaskState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_task_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The manager is kept so onDestroy can unregister the same listener that getLocation
        // registers.
        mLocationManager = TencentLocationManager.getInstance(this);
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        initView();
        // Location updates begin only from the permission callback, so no fix exists until the
        // user has granted every permission.
        requestPermission();
        getTaskDetail();
    }

    /**
     * Fetches the task on an IO thread and handles the reply on the main thread, where the views
     * can be updated. Bodies that fail Utils.isGoodJson are dropped without any message, and a
     * non-zero code shows the server's msg. A failed request or read shows a network-error toast.
     */
    private void getTaskDetail() {
        mService.getRoadTaskDetail(taskId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body; a read failure is caught below.
                            String jsonData = responseBody.string();
                            if (Utils.isGoodJson(jsonData)) {
                                RoadTaskDetailEntry entry = new Gson().fromJson(jsonData, RoadTaskDetailEntry.class);
                                if (entry.getCode() == 0) {
                                    // Cached before the views are filled so a later node result
                                    // sees the latest state.
                                    xgtaskState = entry.getData().getXgtaskState();
                                    completeData(entry.getData());
                                } else {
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
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Puts the task fields into the views, replaces the node rows, then uses the state and type to
     * choose which layouts show and what the confirm button does.
     */
    private void completeData(RoadTaskDetailEntry.DataBean dataBean) {
        mNameTv.setText(dataBean.getXgtaskName());
        mTimeTv.setText(dataBean.getYjwcTime());
        mContentTv.setText(dataBean.getXgtaskContent());
        mLineTv.setText(dataBean.getLineName());
        mRemarkEt.setText(dataBean.getRemark() == null ? "" : dataBean.getRemark());
        mScoreEt.setText(dataBean.getEstimate() != null ? dataBean.getEstimate() : "");
        // When the returned node list is null or empty, the rows already shown are left as they
        // are.
        if (dataBean.getNodeList() != null && dataBean.getNodeList().size() > 0) {
            mList.clear();
            mList.addAll(dataBean.getNodeList());
            commonAdapter.notifyDataSetChanged();
        }
        if (!TextUtils.isEmpty(dataBean.getRemark())) {
            mRemarkEt.setText(dataBean.getRemark());
        }
        if (!TextUtils.isEmpty(dataBean.getEstimate())) {
            mScoreEt.setText(dataBean.getEstimate());
        }

        // The state string picks the layout set. For example, state "2" with type "0" shows
        // location, scan and bottom layouts, and relabels the button in red. An unlisted state
        // changes no visibility.
        switch (dataBean.getXgtaskState()) {
            case "1":
                if (type.equals("1")) {
                    findViewById(R.id.location_layout).setVisibility(View.GONE);
                    findViewById(R.id.scan_iv).setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_iv).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                break;
            case "2":
                if (type.equals("1")) {
                    findViewById(R.id.location_layout).setVisibility(View.GONE);
                    findViewById(R.id.scan_iv).setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.scan_iv).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("巡更结束");
                    mConfirmBtn.setBackgroundResource(R.drawable.red_btn_selector);
                }
                findViewById(R.id.score_layout).setVisibility(View.GONE);
                break;
            // Scanning and location are always hidden here and the score field appears. Only type
            // "0" loses the bottom button; any other type sees it relabelled for scoring.
            case "3":
                findViewById(R.id.scan_iv).setVisibility(View.GONE);
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);

                if (type.equals("0")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("评价");
                }
                break;
            // Read-only: only the score layout stays visible, so no action is offered.
            case "4":
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                findViewById(R.id.scan_iv).setVisibility(View.GONE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                break;
        }

        // The listener is set again on every load and reads the state of the dataBean from that
        // load. State "1" moves to "2", and state "2" moves to "3". Any other state submits a
        // score.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean.getXgtaskState().equals("1")) {
                    updateTaskStatus("2");
                } else if (dataBean.getXgtaskState().equals("2")) {
                    // Finishing is blocked while any node still has state "0". One such node is
                    // enough to show the toast and return.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).getState().equals("0")) {
                            ToastUtils.showShortToast(mContext, "有站点没有巡更到");
                            return;
                        }
                    }
                    updateTaskStatus("3");
                } else {
                    //评价
                    giveScore();
                }
            }
        });
    }

    /**
     * Requires non-empty score text, sends it with the task id, and on code 0 shows a toast and
     * then finishes with RESULT_OK after 1000 ms.
     */
    private void giveScore() {
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        // The loading dialog is created only while the activity is alive; the callbacks below
        // check for null before dismissing it.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        mService.createScore(String.valueOf(5), taskId,
                mScoreEt.getText().toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }

                        try {
                            String jsonData = responseBody.string();
                            if (Utils.isGoodJson(jsonData)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");

                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // The delayed Runnable runs on the main looper, so
                                        // setResult and finish are called on the UI thread one
                                        // second after the toast.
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
     * Sends the new state with the current remark text. On code 0 the result is set to RESULT_OK.
     * A move to "2" reloads the detail so the screen switches to the next state, while any other
     * state closes the screen.
     */
    private void updateTaskStatus(String state) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        mService.updateRoadTaskStatus(taskId, state, mRemarkEt.getText().toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }

                        try {
                            String jsonData = responseBody.string();
                            if (Utils.isGoodJson(jsonData)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");

                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        setResult(RESULT_OK);
                                        // Compares the captured argument, not xgtaskState, so the
                                        // outcome depends only on what this call requested.
                                        if (state.equals("2")) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN && data != null) {
                // "codedContent" is the extra the scanner result is read from; a missing value
                // gives the bad-code toast instead of a node check.
                String content = data.getStringExtra("codedContent");
                Log.e("xxx", "xx" + content);
                if (content != null) {
                    // A code without the key=nodeId&key=lat,lng shape, such as an ordinary link,
                    // fails checkNode's parsing and is rejected like a code without "id".
                    try {
                        checkNode(content);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        ToastUtils.showShortToast(mContext, "不能识别这个二维码");
                    }
                } else {
                    ToastUtils.showShortToast(mContext, "二维码有误");
                }
            } else if (requestCode == 22) {
                if (xgtaskState.equals("1")) {
                    updateTaskStatus("2");
                }
                getTaskDetail();
            }
        }
    }

    /**
     * Expects content shaped like "key=nodeId&key=lat,lng". For example "id=12&pos=30.5,114.3"
     * gives nodeId "12" and a node point of 30.5, 114.3. Text without "id" is rejected before any
     * splitting; text of another shape throws while it is parsed, and the caller rejects it.
     */
    private void checkNode(String content) {
        if (!content.contains("id")) {
            ToastUtils.showShortToast(mContext, "不能识别这个二维码");
            return;
        }

        // Only the text after the first "=" of each "&" part is used, so the key names themselves
        // are never checked.
        String[] temp = content.split("&");
        String nodeId = temp[0].split("=")[1];

        RoadTaskDetailEntry.DataBean.NodeListBean node = null;
        boolean isContain = false;
        for (int i = 0; i < mList.size(); i++) {
            // The node is found by comparing its id with Integer.valueOf of the parsed text; the
            // first match is used.
            if (mList.get(i).getNodeId().equals(Integer.valueOf(nodeId))) {
                isContain = true;
                node = mList.get(i);
                break;
            }
        }

        if (isContain) {
            String location = temp[1].split("=")[1];
            String[] locations = location.split(",");
            // Distance from the last fix to the point in the code;
            // TencentLocationUtils.distanceBetween returns metres. For example, a result of 63.2
            // is over 50 and blocks the scan.
            double distance = TencentLocationUtils.distanceBetween(latitude, longitude, Double.parseDouble(locations[0]), Double.parseDouble(locations[1]));
            if (distance > 50) {
                ToastUtils.showShortToast(mContext, "距离为" + distance + "米,超过50米,不能扫码");
            } else {
                // A node whose state is "1" was already recorded and cannot be opened again.
                if (node.getState().equals("1")) {
                    ToastUtils.showShortToast(mContext, "该站点已经检查过了");
                } else {
                    Intent intent = new Intent(mContext, RoadNodeActivity.class);
                    intent.putExtra("node", node);
                    // Request code 22 makes onActivityResult reload the task, and possibly advance
                    // it, when the node screen returns RESULT_OK.
                    startActivityForResult(intent, 22);
                }
            }
        } else {
            ToastUtils.showShortToast(mContext, "该站点没有在此线路上");
        }
    }

    /**
     * Finds the views and sets up the node list, its photo grids and the scan button. It must run
     * before getTaskDetail, because completeData uses these fields and commonAdapter.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("任务详情");

        mLocationTv = findViewById(R.id.location_tv);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mNameTv = findViewById(R.id.name_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mContentTv = findViewById(R.id.content_tv);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);
        mLineTv = findViewById(R.id.line_tv);
        CanScrollRecyclerView checkRecycler = findViewById(R.id.check_recycler);
        // Vertical scrolling is turned off, so the list is laid out inside the page's own
        // scrolling instead of scrolling by itself.
        checkRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        checkRecycler.setAdapter(commonAdapter = new CommonAdapter<RoadTaskDetailEntry.DataBean.NodeListBean>(mContext,
                R.layout.item_road_verify, mList) {
            @Override
            protected void convert(ViewHolder viewHolder, RoadTaskDetailEntry.DataBean.NodeListBean roadCheckBean, int position) {
                TextView equipNameTv = viewHolder.getView(R.id.equip_name_tv);
                equipNameTv.setText(roadCheckBean.getNodeName());
                TextView formationTv = viewHolder.getView(R.id.formation_tv);
                CanScrollRecyclerView photoRecycler = viewHolder.getView(R.id.photo_recycler);
                // Each row's photos use a three-column grid that also doesn't scroll; a new grid
                // adapter is built on every bind.
                photoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });

                if (roadCheckBean.getState().equals("1")) {
                    viewHolder.getView(R.id.equip_record_layout).setVisibility(View.VISIBLE);
                    equipNameTv.setTextColor(getResources().getColor(R.color.green));
                    formationTv.setText(roadCheckBean.getRemark() == null ? "" : roadCheckBean.getRemark());
                } else {
                    equipNameTv.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    viewHolder.getView(R.id.equip_record_layout).setVisibility(View.GONE);
                }

                // A fresh copy per bind, so a null or empty image list gives an empty grid rather
                // than photos left over from a reused row.
                List<String> photoList = new ArrayList<>();
                if (roadCheckBean.getImgPaths() != null && roadCheckBean.getImgPaths().size() > 0) {
                    photoList.addAll(roadCheckBean.getImgPaths());
                }

                photoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                    @Override
                    protected void convert(ViewHolder viewHolder, String s, int position) {
                        EaseImageView imageView = viewHolder.getView(R.id.detail_iv);
                        GlideApp.with(mContext).load(s).error(R.drawable.ease_default_image).into(imageView);
                        viewHolder.getView(R.id.delete_iv).setVisibility(View.GONE);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds the preview list from all of this row's photos and opens
                                // it at the tapped position.
                                List<ImageInfo> images = new ArrayList<>();
                                for (int i = 0; i < photoList.size(); i++) {
                                    images.add(new ImageInfo(photoList.get(i)));
                                }
                                GPreviewBuilder.from(RoadTaskDetailActivity.this)
                                        .setData(images)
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

        // The scanner opens only when storage and camera permissions are both granted; otherwise
        // the full permission request runs again, including location.
        findViewById(R.id.scan_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Asks for a fix every 10000 ms with GPS allowed; results arrive in onLocationChanged until
     * onDestroy removes the listener.
     */
    private void getLocation() {
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(10000)
                .setRequestLevel(1).setAllowGPS(true);
        mLocationManager.requestLocationUpdates(request, this);

    }

    /**
     * Requests storage, camera and both location permissions together. Location tracking starts
     * only when every one of them is granted.
     */
    public void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);
        permissionList.add(Permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Permission.ACCESS_FINE_LOCATION);
        XXPermissions.with(this).permission(permissionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // A partial grant does not start location updates, so scan distances are measured
                // from 0.0, 0.0 until a fix arrives.
                if (all) {
                    getLocation();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // A permanent denial offers a dialog that can open the settings screen; any other
                // denial only shows a toast.
                if (never) {
                    createPermissionAlertDialog(permissions);
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                }
            }
        });
    }

    public void createPermissionAlertDialog(List<String> permissions) {
        // The positive button carries the cancel label and only dismisses. The negative button
        // carries the confirm label and opens the permission settings for the denied permissions.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        XXPermissions.startPermissionActivity(RoadTaskDetailActivity.this, permissions);
                    }
                }).create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this listener so no more location callbacks reach this activity after it is
        // destroyed.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // Only error code 0 updates the coordinates and address; a failed fix keeps the previous
        // values.
        if (i == TencentLocation.ERROR_OK) {
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();
            mLocationTv.setText(tencentLocation.getAddress());
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }
}
