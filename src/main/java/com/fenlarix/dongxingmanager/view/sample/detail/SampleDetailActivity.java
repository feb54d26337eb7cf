/*
 * Screen for a single sample-delivery task. It loads the task by the id passed in the launching
 * intent, then shows or hides its sections according to the task's state string and the viewer's
 * type. From there the user can set a delay time, photograph the start and end of delivery, move
 * the task to state 2 or 3, or submit an evaluation. Task data goes from getTaskDetail into
 * completeData, which sets the layout and rebinds the confirm button to updateTaskStatus or
 * giveScore. Photos pass camera → onActivityResult → lubanImageList → uploadFile, and the returned
 * URL is appended to mOneList or mTwoList, which the grids display and updateTaskStatus sends as
 * imgPath. Location fixes, requested only after permissions are granted, keep latitude and
 * longitude current for addLocation, which runs after each successful state change.
 */
package com.fenlarix.dongxingmanager.view.sample.detail;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MANAGE_EXTERNAL_STORAGE;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.entry.SampleDetailEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.selfview.EaseImageView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SDCardUtil;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;
import com.fenlarix.dongxingmanager.view.sample.detail.adapter.FishEnvAdapter;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registers itself as the Tencent location listener, so fixes requested in getLocation arrive in
 * onLocationChanged on this activity and are dropped in onDestroy.
 */
public class SampleDetailActivity extends BaseActivity implements TencentLocationListener {

    private TextView mDesTv;
    private TextView mNameTv;
    private TextView mClassTv;
    private TextView mTimeTv;
    private TextView mDelayTimeTv;
    private TextView mLocationTv;
    private Button mDelayBtn;
    private Button mConfirmBtn;
    private EditText mRemarkEt;
    private EditText mScoreEt;
    private LinearLayout mDelayTimeLayout;
    private LinearLayout mEndPhotoLayout;
    private LinearLayout mStartPhotoLayout;
    private LinearLayout mEndHavePhotoLayout;
    private LinearLayout mStartHavePhotoLayout;
    private LinearLayout mScoreLayout;
    /**
     * Single loading dialog shared by every request method except addLocation; each call replaces
     * the reference, and the response or error callback dismisses whatever it holds at that
     * moment.
     */
    private KProgressHUD kProgressHUD;
    private TencentLocationManager mLocationManager;
    /**
     * Adapter of the editable start-photo grid; uploadFile and the delete callback notify it after
     * changing mOneList.
     */
    private FishEnvAdapter mAdapterOne;

    /**
     * URLs of start-of-delivery photos already uploaded; sent as imgPath when the task moves to
     * state "2".
     */
    private List<String> mOneList = new ArrayList<>();

    /**
     * URLs of end-of-delivery photos already uploaded; sent as imgPath when the task moves to
     * state "3", and shown by mAdapterTwo.
     */
    private List<String> mTwoList = new ArrayList<>();
    private FishEnvAdapter mAdapterTwo;

    /**
     * Last good fix from onLocationChanged; both stay 0.0 until a fix with ERROR_OK arrives, so
     * addLocation sends 0,0 if no fix has come in yet.
     */
    private double latitude;
    private double longitude;

    /**
     * Set together by openCamera and read in onActivityResult: the camera writes the full image to
     * outUri, and outputImage is deleted after the compressed copy is uploaded.
     */
    private File outputImage;
    private Uri outUri;
    /**
     * Task id from the intent, 0 when the extra is absent; used as the key by every server call on
     * this screen.
     */
    private int taskId;
    /**
     * Viewer role from the intent. Only "0" makes the confirm button change state; "1" hides the
     * working controls and, on completed tasks, shows the evaluation button instead.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sample_detail);

        StatusBarUtil.setLightMode(this);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);

        initView();

        mLocationManager = TencentLocationManager.getInstance(this);

        // The state extra is a numeric string. Only states below 3, the accepted and delivered
        // ones, ask for permissions and so start location updates; for example "2" parses to 2, 2
        // < 3, and the request runs, while "3" or "4" skip it.
        if (Integer.parseInt(getIntent().getStringExtra("state")) < Integer.parseInt("3")) {
            requestPermission();
        }

        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");

        // Loads the task after taskId and type are set, since completeData reads type when
        // choosing the layout.
        getTaskDetail();


    }

    /**
     * Fetches the task detail and hands the data to completeData on the main thread; also reused
     * after a delivery or delay succeeds to redraw the screen from the server's new state.
     */
    private void getTaskDetail() {

        // No dialog is created for a finishing activity, since a window cannot be shown there;
        // kProgressHUD then keeps its previous reference.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        }

        // The map step returns the body unchanged; subscribeOn puts the network call on the io
        // scheduler and observeOn brings the callbacks back to the main thread for the view
        // updates.
        mService.getSampleDetail(taskId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {

                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }

                try {
                    // Reads the whole body as a string; an OkHttp body can be consumed only once,
                    // so this value is the only copy.
                    String str = responseBody.string();

                    // Bodies that fail the JSON check are dropped without a message; the dialog
                    // has already been dismissed above.
                    if (Utils.isGoodJson(str)) {
                        SampleDetailEntry sampleDetailEntry = new Gson().fromJson(str, SampleDetailEntry.class);

                        // A code of 0 means success; any other code shows the server's msg and
                        // leaves the screen as it was.
                        if (sampleDetailEntry.getCode() == 0) {
                            completeData(sampleDetailEntry.getData());
                        } else {
                            ToastUtils.showShortToast(mContext, sampleDetailEntry.getMsg());
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }

                throwable.printStackTrace();

            }
        });


    }

    /**
     * Fills the text fields, builds read-only grids for photos already on the server, then picks
     * section visibility by state and viewer type, and finally rebinds the confirm button; each
     * refresh runs this again on the same views.
     */
    private void completeData(SampleDetailEntry.DataBean dataBean) {

        mNameTv.setText(dataBean.getSpecimen()); //名称

        mClassTv.setText(dataBean.getKsname());

        mDesTv.setText(dataBean.getDestination()); //目的地

        mTimeTv.setText(dataBean.getYjwcTime()); //预计送达时间

        // A null remark becomes an empty string so the field is cleared rather than left with old
        // text.
        mRemarkEt.setText(dataBean.getRemark() == null ? "" : dataBean.getRemark()); //备注

        // Photos already submitted are shown in a three-column grid whose vertical scrolling is
        // turned off, so it does not scroll on its own inside the page. The grid is filled here,
        // but only states 2 to 4 below make its container visible.
        if (dataBean.getBeginImgs() != null && dataBean.getBeginImgs().size() > 0) {
            //开始配送之前的照片
            CanScrollRecyclerView startPhotoHaveRecycler = findViewById(R.id.start_photo_have_recycler);
            startPhotoHaveRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            startPhotoHaveRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, dataBean.getBeginImgs()) {
                @Override
                protected void convert(ViewHolder holder, String s, int position) {
                    // The delete icon is hidden because these images come from the server and
                    // cannot be removed here.
                    holder.getView(R.id.delete_iv).setVisibility(View.GONE);

                    EaseImageView easeImageView = holder.getView(R.id.detail_iv);

                    // Loads the image URL with Glide, showing the default image if loading fails.
                    GlideApp.with(mContext).load(s).error(R.drawable.ease_default_image).into(easeImageView);

                }
            });
        }

        // Same read-only grid for end-of-delivery photos; its container is made visible only in
        // states 3 and 4.
        if (dataBean.getEndImgs() != null && dataBean.getEndImgs().size() > 0) {
            //结束配送之前的照片

            CanScrollRecyclerView endPhotoHaveRecycler = findViewById(R.id.end_photo_have_recycler);
            endPhotoHaveRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });

            endPhotoHaveRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, dataBean.getEndImgs()) {
                @Override
                protected void convert(ViewHolder holder, String s, int position) {
                    holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                    EaseImageView easeImageView = holder.getView(R.id.detail_iv);

                    GlideApp.with(mContext).load(s).error(R.drawable.ease_default_image).into(easeImageView);

                }
            });
        }

        // State strings per the case comments: "1" accepted, "2" delivered, "3" completed, "4"
        // cancelled. Any other value matches no case, so visibility stays as set by the layout or
        // a previous bind.
        switch (dataBean.getState()) {
            case "1": //已接单
                // Viewer type "1" sees no bottom bar, delay row, start-photo picker or location on
                // an accepted task. Any other type gets all four, so the start photos and delay
                // can be entered there.
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    //经办人隐藏底部按钮
                    mDelayTimeLayout.setVisibility(View.GONE);

                    mStartPhotoLayout.setVisibility(View.GONE);

                    findViewById(R.id.location_layout).setVisibility(View.GONE);

                } else {
                    mStartPhotoLayout.setVisibility(View.VISIBLE);
                    mDelayTimeLayout.setVisibility(View.VISIBLE);

                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                }

                mScoreLayout.setVisibility(View.GONE);

                mEndPhotoLayout.setVisibility(View.GONE);

                // isdelay "1" means a delay is already on record: the button is hidden and the
                // stored time shown. setClickable(false) also stops a listener left over from an
                // earlier bind, since a refresh after delaying reuses the same view.
                if (dataBean.getIsdelay().equals("1")) {
                    mDelayBtn.setVisibility(View.GONE);
                    mDelayTimeTv.setText(dataBean.getYcsqTime());
                    mDelayTimeTv.setClickable(false);
                } else {
                    mDelayTimeTv.setClickable(true);
                    // Opens a picker with year, month, day, hour and minute enabled and seconds
                    // off. The chosen date is written to the text view, where the delay button
                    // later reads it.
                    mDelayTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /*选择时间*/
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {//选中事件回调
                                    //转换结果
                                    mDelayTimeTv.setText(Utils.getSecondTime(date));

                                }
                            }).setType(new boolean[]{true, true, true, true, true, false}).build()
                                    .show();
                        }
                    });
                }
                break;
            case "2": //送达
                // On a delivered task, viewers other than type "1" get the end-photo picker and
                // location. The confirm button becomes the red end-delivery button, which the
                // listener below maps to state "3".
                if (type.equals("1")) {
                    findViewById(R.id.location_layout).setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    mEndPhotoLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                    mEndPhotoLayout.setVisibility(View.VISIBLE);
                }
                mDelayTimeLayout.setVisibility(View.GONE);
                mStartPhotoLayout.setVisibility(View.GONE);


                if (dataBean.getBeginImgs() != null && dataBean.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }

                mScoreLayout.setVisibility(View.GONE);

                mDelayBtn.setVisibility(View.GONE);//送达了就不可以延迟了

                mConfirmBtn.setBackgroundResource(R.drawable.red_btn_selector);

                mConfirmBtn.setText("结束配送");
                break;
            // A completed task has no location row. Only viewer type "1" gets the bottom bar,
            // relabelled for evaluation, which routes the confirm button to giveScore.
            case "3": //完成
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                //完成之后不可以操作
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("评价");

                    mDelayBtn.setVisibility(View.GONE);//完成就不可以延迟了

                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                }
                mDelayTimeLayout.setVisibility(View.GONE);
                mStartPhotoLayout.setVisibility(View.GONE);
                mEndPhotoLayout.setVisibility(View.GONE);

                if (dataBean.getBeginImgs() != null && dataBean.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }

                if (dataBean.getEndImgs() != null && dataBean.getEndImgs().size() > 0) {
                    mEndHavePhotoLayout.setVisibility(View.VISIBLE);
                }

                mDelayBtn.setVisibility(View.GONE);//完成就不可以延迟了

                break;
            // A cancelled task hides every input section and only shows the saved estimate text
            // and whatever photos exist.
            case "4"://取消
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                mDelayTimeLayout.setVisibility(View.GONE);
                mStartPhotoLayout.setVisibility(View.GONE);
                mEndPhotoLayout.setVisibility(View.GONE);

                mScoreEt.setText(dataBean.getEstimate() == null ? "" : dataBean.getEstimate());

                if (dataBean.getBeginImgs() != null && dataBean.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }

                if (dataBean.getEndImgs() != null && dataBean.getEndImgs().size() > 0) {
                    mEndHavePhotoLayout.setVisibility(View.VISIBLE);
                }

                mDelayBtn.setVisibility(View.GONE);
                break;
        }
        // Rebound on every bind, so it captures the newest dataBean. Type "0" moves state "1" to
        // "2" and any other state to "3"; every other type submits the score.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {
                    if (dataBean.getState().equals("1")) {
                        //送达
                        updateTaskStatus("2");
                    } else {
                        //完成
                        updateTaskStatus("3");
                    }

                } else {
                    //经办人评价
                    giveScore();
                }
            }
        });
    }

    /**
     * Submits the text in mScoreEt as an evaluation for this task, with "2" as the first argument.
     * An empty field stops here with a toast before any dialog or request.
     */
    private void giveScore() {

        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }

        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        mService.createScore(String.valueOf(2), taskId, mScoreEt.getText().toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }
                try {
                    String str = responseBody.string();

                    if (Utils.isGoodJson(str)) {
                        try {
                            JSONObject object = new JSONObject(str);
                            final int code = object.getInt("code");
                            String msg = object.getString("msg");

                            // On success the activity reports RESULT_OK and closes after one
                            // second, which gives the success toast time to appear before the
                            // screen goes away.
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

                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }

                throwable.printStackTrace();
            }
        });

    }

    /**
     * Requests repeating fixes every 10 000 ms at request level 1 with GPS allowed, delivered to
     * onLocationChanged; onDestroy removes them.
     */
    private void getLocation() {

        TencentLocationRequest request = TencentLocationRequest.create(); // 创建定位请求
        request.setInterval(10000); // 设置时间间隔（单位 ms）
        request.setRequestLevel(1); // 定位请求级别
        request.setAllowGPS(true); // 设置是否允许使用 GPS
        mLocationManager.requestLocationUpdates(request, this);
    }

    //定位
    private void addLocation() {
        // Posts the stored coordinates for this task without a dialog; the response is only
        // logged, and failures are only printed, so the user sees nothing either way.
        mService.addLocation(taskId, latitude, longitude)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {

                try {
                    Log.e("xxx", responseBody.string());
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

    /*type 2  3*/
    private void updateTaskStatus(final String type) {

        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        JSONObject object = new JSONObject();

        JSONArray array = new JSONArray();

        // Moving to "2" sends the start-photo URLs, any other state the end-photo URLs. For
        // example, one start photo and remark "ok" give
        // {"imgPath":[<url>],"id":<taskId>,"state":"2","remark":"ok"}; with no photos imgPath is
        // an empty array.
        if (type.equals("2")) {
            if (mOneList.size() > 0) {
                for (int i = 0; i < mOneList.size(); i++) {
                    array.put(mOneList.get(i));
                }
            }

            try {
                object.put("imgPath", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            if (mTwoList.size() > 0) {
                for (int i = 0; i < mTwoList.size(); i++) {
                    array.put(mTwoList.get(i));
                }
            }

            try {
                object.put("imgPath", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // id, state and remark are added after imgPath in the same object; a JSONException here
        // only prints and the request still goes out with whatever was added.
        try {
            object.put("id", taskId);
            object.put("state", type);
            object.put("remark", mRemarkEt.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("xxx", object.toString());

        mService.updateSampleState(object.toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {

                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }

                try {
                    String str = responseBody.string();

                    if (Utils.isGoodJson(str)) {
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");

                            if (code == 0) {

                                ToastUtils.showShortToast(mContext, "提交成功");

                                /*添加记录定位*/
                                addLocation();

                                setResult(RESULT_OK);

                                // Delivery keeps the screen open and reloads, so completeData
                                // switches to the delivered layout; completion closes the
                                // activity.
                                if (type.equals("2")) {
                                    /*送达后刷新*/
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

                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }

                throwable.printStackTrace();
            }
        });


    }


    /**
     * Storage and camera come first in the list. Background location is added only on API 29 and
     * above, where that permission exists. Location updates start once every permission, or at
     * least fine location, is granted.
     */
    public void requestPermission() {
        List<String> permissionList = new ArrayList<>();

        permissionList.add(MANAGE_EXTERNAL_STORAGE);
        permissionList.add(CAMERA);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionList.add(ACCESS_BACKGROUND_LOCATION);
        }
        permissionList.add(ACCESS_COARSE_LOCATION);
        permissionList.add(ACCESS_FINE_LOCATION);

        XXPermissions.with(this).permission(permissionList).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Location starts if everything was granted or, when only some were, fine location
                // is among them; coarse location alone does not start updates.
                if (all || permissions.contains(ACCESS_FINE_LOCATION)) {
                    getLocation();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // When never is true the system will not prompt again, so a dialog offers the
                // app's permission settings; otherwise a short failure toast is shown.
                if (never) {
                    createPermissionAlertDialog(permissions);
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                }
            }
        });

    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative button, labelled
     * confirm, opens the XXPermissions settings page for the denied permissions. Nothing is shown
     * if the activity is already finishing.
     */
    public void createPermissionAlertDialog(final List<String> permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_tip)).setMessage(getString(R.string.please_give_privacy)).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(SampleDetailActivity.this, permissions);
            }
        }).create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops location callbacks to this activity; it runs even when updates were never
        // requested because permissions were refused.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {

        // Only a fix with ERROR_OK updates the stored coordinates and the address text; failed
        // fixes keep the previous values.
        if (i == TencentLocation.ERROR_OK) {
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();

            mLocationTv.setText(tencentLocation.getAddress());
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    /*图片压缩*/
    private void lubanImageList(final List<String> imageList, final OnLubanFinishListener listener) {

        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在压缩");
        }

        final List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            final int finalI = i;
            Luban.with(mContext)
                    .load(new File(imageList.get(i)))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            newimageList.add(finalI, file.getAbsolutePath());
                            if (newimageList.size() == imageList.size()) {

                                if (null != kProgressHUD) {
                                    kProgressHUD.dismiss();
                                }


                                listener.finish(newimageList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (null != kProgressHUD) {
                                kProgressHUD.dismiss();
                            }
                            ToastUtils.showShortToast(mContext, "图片压缩失败");
                            e.printStackTrace();
                        }
                    }).launch();
        }
    }

    private interface OnLubanFinishListener {
        void finish(List<String> imageList);
    }

    /**
     * Request code 11 is a start photo and 12 an end photo, matching openCamera. Results other
     * than RESULT_OK are ignored. A success reads the full image from outUri, saves a copy named
     * by the current millis, compresses it and uploads it with type 1 or 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try (InputStream in = getContentResolver().openInputStream(outUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    String path = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));
                    // An empty save path stops the chain, so nothing is compressed or uploaded.
                    if (!TextUtils.isEmpty(path)) {

                        List<String> imageList = new ArrayList<>();
                        imageList.add(path);

                        lubanImageList(imageList, new OnLubanFinishListener() {
                            @Override
                            public void finish(List<String> imageList) {

                                // Uploads the compressed copy as a start photo and then deletes
                                // the camera's original file.
                                uploadFile(imageList.get(0), 1);

                                if (null != outputImage && outputImage.exists()) {
                                    SDCardUtil.deleteFile(outputImage.getAbsolutePath());
                                }
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                try (InputStream in = getContentResolver().openInputStream(outUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                    String path = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));

                    if (!TextUtils.isEmpty(path)) {
                        List<String> imageList = new ArrayList<>();
                        imageList.add(path);

                        lubanImageList(imageList, new OnLubanFinishListener() {
                            @Override
                            public void finish(List<String> imageList) {


                                // Same chain as code 11, but the upload uses type 2, so the URL
                                // lands in mTwoList and the end-photo grid.
                                uploadFile(imageList.get(0), 2);

                                if (null != outputImage && outputImage.exists()) {
                                    SDCardUtil.deleteFile(outputImage.getAbsolutePath());
                                }
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /*type=1 开始配送  type=2 结束配送*/
    private void uploadFile(String filePath, final int type) {

        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        File file = new File(filePath);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));

        mService.uploadFile(builder.build()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }
                try {
                    String str = responseBody.string();

                    if (Utils.isGoodJson(str)) {
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");

                            if (code == 0) {
                                String url = object.getString("url");

                                if (type == 1) {
                                    mOneList.add(url);
                                    mAdapterOne.notifyDataSetChanged();
                                } else {
                                    mTwoList.add(url);
                                    mAdapterTwo.notifyDataSetChanged();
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
                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });


    }

    /**
     * Binds the views and sets up the two editable photo grids and the delay button; it runs
     * before any data arrives, so the grids start from the empty lists.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("任务详情");

        mDesTv = findViewById(R.id.des_tv);
        mNameTv = findViewById(R.id.name_tv);
        mClassTv = findViewById(R.id.class_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mDelayTimeTv = findViewById(R.id.delay_time_tv);

        mDelayTimeLayout = findViewById(R.id.delay_time_layout);
        mEndPhotoLayout = findViewById(R.id.end_photo_layout);
        mLocationTv = findViewById(R.id.current_location_tv);
        mScoreLayout = findViewById(R.id.score_layout);
        mStartPhotoLayout = findViewById(R.id.start_photo_layout);

        mStartHavePhotoLayout = findViewById(R.id.start_photo_have_layout);
        mEndHavePhotoLayout = findViewById(R.id.end_photo_have_layout);

        mDelayBtn = findViewById(R.id.delay_btn);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);

        final CanScrollRecyclerView startPhotoRecycler = findViewById(R.id.start_photo_recycler);
        startPhotoRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        final CanScrollRecyclerView endPhotoRecycler = findViewById(R.id.end_photo_recycler);
        endPhotoRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The adapter shares mOneList, so uploads and deletions change what it shows after
        // notifyDataSetChanged. isAdd is true for the add tile. Any other tile opens the preview
        // at its position.
        startPhotoRecycler.setAdapter(mAdapterOne = new FishEnvAdapter(mContext, mOneList, new FishEnvAdapter.AddEnvClickListener() {
            @Override
            public void addEnvClick(boolean isAdd, int position) {

                // The add tile opens the camera with request code 11 only if storage and camera
                // are both granted. Otherwise it asks for the full permission list, location
                // included, and the user must tap again after granting.
                if (isAdd) {
                    List<String> list = new ArrayList<>();

                    list.add(MANAGE_EXTERNAL_STORAGE);
                    list.add(CAMERA);

                    if (XXPermissions.isGranted(mContext, list)) {
                        openCamera(11);
                    } else {
                        requestPermission();
                    }

                } else {

                    // The preview gets every uploaded start-photo URL in list order, so the tapped
                    // position opens the same image, with a numeric page indicator.
                    List<ImageInfo> infos = new ArrayList<>();

                    for (int i = 0; i < mOneList.size(); i++) {
                        infos.add(new ImageInfo(mOneList.get(i)));
                    }

                    GPreviewBuilder.from(SampleDetailActivity.this)
                            .setData(infos)
                            .setCurrentIndex(position)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Number).start();
                }
            }

            @Override
            public void addDeleEnvClick(int position) {
                // Removing the URL here also drops it from the imgPath sent by the next state
                // change to "2".
                mOneList.remove(position);
                mAdapterOne.notifyDataSetChanged();
            }
        }));

        // Mirror of the start grid for end photos: request code 12, list mTwoList, and deletions
        // drop URLs from the state "3" submission.
        endPhotoRecycler.setAdapter(mAdapterTwo = new FishEnvAdapter(mContext, mTwoList, new FishEnvAdapter.AddEnvClickListener() {
            @Override
            public void addEnvClick(boolean isAdd, int position) {

                if (isAdd) {
                    List<String> list = new ArrayList<>();

                    list.add(MANAGE_EXTERNAL_STORAGE);
                    list.add(CAMERA);

                    if (XXPermissions.isGranted(mContext, list)) {
                        openCamera(12);
                    } else {
                        requestPermission();
                    }

                } else {
                    List<ImageInfo> infos = new ArrayList<>();

                    for (int i = 0; i < mTwoList.size(); i++) {
                        infos.add(new ImageInfo(mTwoList.get(i)));
                    }

                    GPreviewBuilder.from(SampleDetailActivity.this)
                            .setData(infos)
                            .setCurrentIndex(position)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Number).start();

                }
            }

            @Override
            public void addDeleEnvClick(int position) {
                mTwoList.remove(position);
                mAdapterTwo.notifyDataSetChanged();
            }
        }));

        mDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A delay needs a time in the text view, filled either by the picker or from the
                // stored delay time.
                if (TextUtils.isEmpty(mDelayTimeTv.getText())) {
                    ToastUtils.showShortToast(mContext, "请选择延迟时间");
                    return;
                }

                delaySampleTime();
            }
        });

    }

    /*延迟时间*/
    private void delaySampleTime() {

        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        mService.delaySample(taskId, "1", mDelayTimeTv.getText().toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }
                try {
                    String str = responseBody.string();

                    if (Utils.isGoodJson(str)) {
                        try {
                            JSONObject object = new JSONObject(str);
                            int code = object.getInt("code");
                            String msg = object.getString("msg");

                            if (code == 0) {

                                ToastUtils.showShortToast(mContext, "提交成功");

                                getTaskDetail();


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
                if (null != kProgressHUD) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });

    }

    /**
     * Prepares a timestamp-named JPEG under DCIM on external storage and starts the camera with it
     * as the output target. The request code tells onActivityResult which photo list the picture
     * belongs to.
     */
    private void openCamera(int requestCode) {
        File file = Environment.getExternalStorageDirectory(); //获取系统sd卡的目录
        outputImage = new File(file, "/DCIM/" + System.currentTimeMillis() + ".jpg"); //要保存图片的路径和图片的名字

        // Creates DCIM if it is missing. A false from mkdirs is only logged and the camera is
        // still started.
        if (!outputImage.getParentFile().exists()) {
            boolean mkdirs = outputImage.getParentFile().mkdirs();
            if (mkdirs) {
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            /**
             * 适配安卓7.0，通过 FileProvider 获取 Uri
             */
            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//打开相机的Intent
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);//这句作用是如果没有这句，生成的图片会是缩略图。
        startActivityForResult(intent, requestCode);//启动相机程序

    }
}
