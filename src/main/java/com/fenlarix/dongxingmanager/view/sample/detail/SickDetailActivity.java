/*
 * Shows one care task loaded by its id and drives it through its states. The worker side can start
 * and end care, attach start photos, post check and abnormal items with photos, and request a
 * delay; the family side can submit a rating. onCreate builds the views and wires the adapters,
 * then calls getTaskDetail, whose response goes through completeData to fill the read-only record
 * lists, choose the visible sections from the task state and the intent's type, and rebind the
 * confirm button. Photos pass from openCamera to onActivityResult, lubanImageList and uploadFile,
 * and the returned URL lands in mOneList or in the photo list of the check or abnormal row
 * recorded when the camera opened. Each submission the server accepts with code 0 (status change,
 * delay, new nodes, rating) ends by calling getTaskDetail again or by finishing the screen.
 */
package com.fenlarix.dongxingmanager.view.sample.detail;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.entry.SickDetailEntry;
import com.fenlarix.dongxingmanager.entry.TempProEntry;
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
import com.hjq.permissions.Permission;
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
 * Also acts as the location listener: getLocation registers this activity, onLocationChanged
 * receives each fix, and onDestroy unregisters it, so the manager must exist before any of these
 * run.
 */
public class SickDetailActivity extends BaseActivity implements TencentLocationListener {

    /**
     * The plain photo layouts hold the input sections, and the Have layouts hold records already
     * saved on the server; completeData shows or hides both kinds for each state.
     */
    private LinearLayout mStartPhotoLayout, mCheckPhotoLayout, mYiChangPhotoLayout, mScoreLayout, mCheckHavePhotoLayout, mYiChangHavePhotoLayout;
    private TextView mUserNameTv, mUserPhoneTv, mRoomTv, mCheckTv, mLocationTv, mDelayTimeTv;
    private EditText mRemarkEt, mScoreEt;
    private Button mCheckUpBtn, mYiChangUpBtn, mDelayBtn, mConfirmBtn;
    private ImageView mAddCheckIv, mAddYiChangIv;
    private LinearLayout mDelayTimeLayout, mStartHavePhotoLayout;
    //开始护理照片
    private List<String> mOneList = new ArrayList<>();
    /**
     * Adapter over mOneList, the start-photo URLs that uploadFile fills for type 1 and that
     * updateTaskStatus sends as imgPath when the status moves to 2.
     */
    private FishEnvAdapter mAdapterOne;
    //检查项目
    private int mCurrentCheckPosition = 0;
    private CommonAdapter<TempProEntry> mTempCheckAdapter;
    /**
     * Unsaved check entries typed on this screen. Each starts with an empty name and its own empty
     * photo list, is edited in place by the row's text watcher and photo adapter, and is cleared
     * only after addNode(0) succeeds.
     */
    private List<TempProEntry> mTempCheckList = new ArrayList<>();
    //异常项目
    private int mCurrentYiChangPosition = 0;
    private CommonAdapter<TempProEntry> mTempYiChangAdapter;
    private List<TempProEntry> mTempYiChangList = new ArrayList<>();
    //相机需要的类
    private Uri outUri;
    /**
     * Set by openCamera and read in onActivityResult; each capture overwrites both, so only the
     * most recent capture can be read back or deleted.
     */
    private File outputImage;
    /**
     * Task id from the intent, defaulting to 0 when the extra is missing; every request below
     * sends it.
     */
    private int taskId;
    private String type;//0:护工 1:家属
    /**
     * Shared by every request that shows a loading dialog. Each new request replaces it, and each
     * callback dismisses whichever dialog is current at that moment.
     */
    private KProgressHUD kProgressHUD;
    private TencentLocationManager mLocationManager;
    /**
     * Last coordinates from an error-free fix in onLocationChanged.
     */
    private double latitude, longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sick_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        //初始化
        initView();
        // Created before requestPermission, because a full grant calls getLocation, which
        // registers updates on this manager.
        mLocationManager = TencentLocationManager.getInstance(this);
        // The state extra must be a decimal string. Permissions, and with them location updates,
        // are requested only for states below 3, for example 1 or 2; finished or rated tasks skip
        // the request.
        if (Integer.parseInt(getIntent().getStringExtra("state")) < Integer.parseInt("3")) {
            requestPermission();
        }
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        // initView must run first, because completeData writes into the views it looks up and
        // addEventListener needs mAddCheckIv and mAddYiChangIv from it.
        getTaskDetail();
        addEventListener();
    }

    /**
     * 添加监听事件
     */
    private void addEventListener() {
        // Adding a row appends a blank entry with its own photo list, notifies only that insert,
        // and shows the submit button. The button hides again when deletes empty the list or when
        // addNode succeeds.
        mAddCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> photoList = new ArrayList<>();
                TempProEntry tempProEntry = new TempProEntry();
                tempProEntry.setName("");
                tempProEntry.setPhotoList(photoList);
                mTempCheckList.add(tempProEntry);
                mTempCheckAdapter.notifyItemInserted(mTempCheckList.size() - 1);
                mCheckUpBtn.setVisibility(View.VISIBLE);
            }
        });
        // Mirrors the check handler for the abnormal list and its submit button.
        mAddYiChangIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> photoList = new ArrayList<>();
                TempProEntry tempProEntry = new TempProEntry();
                tempProEntry.setName("");
                tempProEntry.setPhotoList(photoList);
                mTempYiChangList.add(tempProEntry);
                mTempYiChangAdapter.notifyItemInserted(mTempYiChangList.size() - 1);
                mYiChangUpBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("任务详情");
        mUserNameTv = findViewById(R.id.user_tv);
        mUserPhoneTv = findViewById(R.id.user_phone_tv);
        mRoomTv = findViewById(R.id.room_tv);
        mCheckTv = findViewById(R.id.check_tv);
        mLocationTv = findViewById(R.id.location_tv);
        mStartPhotoLayout = findViewById(R.id.start_photo_layout);
        mStartHavePhotoLayout = findViewById(R.id.start_photo_have_layout);
        mCheckPhotoLayout = findViewById(R.id.add_check_layout);
        mCheckHavePhotoLayout = findViewById(R.id.add_check_have_layout);
        mYiChangPhotoLayout = findViewById(R.id.add_yichang_layout);
        mYiChangHavePhotoLayout = findViewById(R.id.yichang_have_layout);
        mScoreLayout = findViewById(R.id.score_layout);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);
        mCheckUpBtn = findViewById(R.id.check_up_btn);
        mYiChangUpBtn = findViewById(R.id.yichang_up_btn);
        mDelayBtn = findViewById(R.id.delay_btn);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mDelayTimeTv = findViewById(R.id.delay_time_tv);
        mDelayTimeLayout = findViewById(R.id.delay_time_layout);
        //开始护理照片
        CanScrollRecyclerView mStartRecyclerView = findViewById(R.id.start_photo_recycler);
        // Vertical scrolling is turned off on every grid and list on this page, so each one lays
        // out all its rows inside the outer scrolling page; the same override repeats below.
        mStartRecyclerView.setLayoutManager(new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAddCheckIv = findViewById(R.id.add_check_iv);
        mAddYiChangIv = findViewById(R.id.add_yichang_iv);
        // Start photos are edited through FishEnvAdapter over mOneList; a delete removes the URL
        // from that list and redraws the whole grid.
        mStartRecyclerView.setAdapter(mAdapterOne = new FishEnvAdapter(mContext, mOneList, new FishEnvAdapter.AddEnvClickListener() {
            @Override
            public void addDeleEnvClick(int position) {
                mOneList.remove(position);
                mAdapterOne.notifyDataSetChanged();
            }

            @Override
            public void addEnvClick(boolean isAdd, int currentPosition) {
                // The add cell checks storage and camera permission first. When either is missing
                // it reruns the full request, which also asks for location, and the camera does
                // not open on that tap.
                if (isAdd) {
                    List<String> mPermissionArray = new ArrayList<>();
                    mPermissionArray.add(Permission.MANAGE_EXTERNAL_STORAGE);
                    mPermissionArray.add(Permission.CAMERA);
                    if (XXPermissions.isGranted(mContext, mPermissionArray)) {
                        openCamera(11);
                    } else {
                        requestPermission();
                    }
                } else {
                    // Tapping an existing photo opens the previewer on all start photos,
                    // positioned at the tapped index.
                    List<ImageInfo> photoList = new ArrayList<>();
                    for (int i = 0; i < mOneList.size(); i++) {
                        photoList.add(new ImageInfo(mOneList.get(i)));
                    }
                    GPreviewBuilder.from(SickDetailActivity.this)
                            .setData(photoList)
                            .setCurrentIndex(currentPosition)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();
                }
            }
        }));
        //检查项目
        CanScrollRecyclerView mCheckRecyclerView = findViewById(R.id.check_recycler);
        mCheckRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Binding reuses row views, so this EditText may still carry the watcher of the entry it
        // showed before.
        mCheckRecyclerView.setAdapter(mTempCheckAdapter = new CommonAdapter<TempProEntry>(mContext, R.layout.item_temp_pro, mTempCheckList) {
            @Override
            protected void convert(ViewHolder holder, TempProEntry tempProEntry, int position) {
                EditText mContentEt = holder.getView(R.id.content_et);
                // The old watcher is removed before setText. Otherwise setText would fire it and
                // copy this entry's name into the entry the view showed earlier.
                if (mContentEt.getTag() instanceof TextWatcher) {
                    mContentEt.removeTextChangedListener((TextWatcher) mContentEt.getTag());
                }
                mContentEt.setText(tempProEntry.getName());
                TextWatcher mWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Clearing the field clears the entry's stored name too.
                        if (s == null) {
                            return;
                        }
                        tempProEntry.setName(s.toString());
                    }
                };
                // Keeping the watcher in the tag lets the next bind of this view find it and
                // remove it.
                mContentEt.addTextChangedListener(mWatcher);
                mContentEt.setTag(mWatcher);
                CanScrollRecyclerView mPhotoRecyclerView = holder.getView(R.id.photo_recycler);
                mPhotoRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // Each bind gives the row a new photo adapter over the entry's own list, so adds
                // and deletes touch only that entry.
                mPhotoRecyclerView.setAdapter(new FishEnvAdapter(mContext, tempProEntry.getPhotoList(), new FishEnvAdapter.AddEnvClickListener() {
                    @Override
                    public void addDeleEnvClick(int position) {
                        tempProEntry.getPhotoList().remove(position);
                        // The call resolves to the enclosing check adapter, so the whole check
                        // list rebinds and every row's photo grid is rebuilt.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void addEnvClick(boolean isAdd, int currentPosition) {
                        if (isAdd) {
                            // position is the row index captured when this row was bound;
                            // uploadFile later appends the URL to this row.
                            mCurrentCheckPosition = position;
                            openCamera(12);
                        } else {
                            List<ImageInfo> photoList = new ArrayList<>();
                            for (int i = 0; i < tempProEntry.getPhotoList().size(); i++) {
                                photoList.add(new ImageInfo(tempProEntry.getPhotoList().get(i)));
                            }
                            GPreviewBuilder.from(SickDetailActivity.this)
                                    .setData(photoList)
                                    .setCurrentIndex(currentPosition)
                                    .setSingleFling(true)
                                    .setDrag(false)
                                    .setType(GPreviewBuilder.IndicatorType.Number)
                                    .start();
                        }
                    }
                }));
                holder.getView(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyItemRangeChanged rebinds the rows after the removed one, so their
                        // handlers capture the shifted index. For example, deleting row 1 of 3
                        // rebinds the old row 2 as row 1. An empty list hides the submit button.
                        mTempCheckList.remove(position);
                        mTempCheckAdapter.notifyItemRemoved(position);
                        mTempCheckAdapter.notifyItemRangeChanged(position, mTempCheckList.size());
                        if (mTempCheckList.size() == 0) {
                            mCheckUpBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        //异常项目
        CanScrollRecyclerView mYiChangRecyclerView = findViewById(R.id.yichang_recycler);
        mYiChangRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Same binding as the check list, but it writes into mTempYiChangList, records
        // mCurrentYiChangPosition and opens the camera with request code 13.
        mYiChangRecyclerView.setAdapter(mTempYiChangAdapter = new CommonAdapter<TempProEntry>(mContext, R.layout.item_temp_pro, mTempYiChangList) {
            @Override
            protected void convert(ViewHolder holder, TempProEntry tempProEntry, int position) {
                EditText mContentEt = holder.getView(R.id.content_et);
                if (mContentEt.getTag() instanceof TextWatcher) {
                    mContentEt.removeTextChangedListener((TextWatcher) mContentEt.getTag());
                }
                mContentEt.setText(tempProEntry.getName());
                TextWatcher mWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An emptied field empties the name on the entry.
                        if (s == null) {
                            return;
                        }
                        tempProEntry.setName(s.toString());
                    }
                };
                mContentEt.addTextChangedListener(mWatcher);
                mContentEt.setTag(mWatcher);
                CanScrollRecyclerView mPhotoRecyclerView = holder.getView(R.id.photo_recycler);
                mPhotoRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                mPhotoRecyclerView.setAdapter(new FishEnvAdapter(mContext, tempProEntry.getPhotoList(), new FishEnvAdapter.AddEnvClickListener() {
                    @Override
                    public void addDeleEnvClick(int position) {
                        tempProEntry.getPhotoList().remove(position);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void addEnvClick(boolean isAdd, int currentPosition) {
                        if (isAdd) {
                            mCurrentYiChangPosition = position;
                            openCamera(13);
                        } else {
                            List<ImageInfo> photoList = new ArrayList<>();
                            for (int i = 0; i < tempProEntry.getPhotoList().size(); i++) {
                                photoList.add(new ImageInfo(tempProEntry.getPhotoList().get(i)));
                            }
                            GPreviewBuilder.from(SickDetailActivity.this)
                                    .setData(photoList)
                                    .setCurrentIndex(currentPosition)
                                    .setSingleFling(true)
                                    .setDrag(false)
                                    .setType(GPreviewBuilder.IndicatorType.Number)
                                    .start();
                        }
                    }
                }));
                holder.getView(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTempYiChangList.remove(position);
                        mTempYiChangAdapter.notifyItemRemoved(position);
                        mTempYiChangAdapter.notifyItemRangeChanged(position, mTempYiChangList.size());
                        if (mTempYiChangList.size() == 0) {
                            mYiChangUpBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        //延迟时间
        mDelayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay text stays empty until a time is chosen in the picker that
                // completeData installs, so the request is only sent with a chosen time.
                if (TextUtils.isEmpty(mDelayTimeTv.getText())) {
                    ToastUtils.showShortToast(mContext, "请选择延迟时间");
                    return;
                }
                delaySickTime();
            }
        });

        //添加检查项按钮
        mCheckUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry needs a name, and the first blank one stops the submit with a toast;
                // photos are optional.
                for (int i = 0; i < mTempCheckList.size(); i++) {
                    if (TextUtils.isEmpty(mTempCheckList.get(i).getName())) {
                        ToastUtils.showShortToast(mContext, "请输入检查项");
                        return;
                    }
                }
                // 0 selects the check list in addNode; the abnormal button below passes 1.
                addNode(0);
            }
        });
        //添加异常项按钮
        mYiChangUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mTempYiChangList.size(); i++) {
                    if (TextUtils.isEmpty(mTempYiChangList.get(i).getName())) {
                        ToastUtils.showShortToast(mContext, "请输入异常项");
                        return;
                    }
                }
                addNode(1);
            }
        });
    }

    /**
     * 添加节点
     *
     * @param which 0代表检查，1代表异常
     */
    private void addNode(int which) {
        // Builds one JSON object per entry of the chosen list, holding nodeName, the task id, a
        // nodeType of "1" for checks or "2" for abnormal items, and nodeImgPath as an array of
        // uploaded URLs. For example, one check entry with two photos yields a one-element array
        // whose nodeImgPath holds both URLs in upload order.
        JSONArray mArray = new JSONArray();
        if (which == 0) {
            for (int i = 0; i < mTempCheckList.size(); i++) {
                JSONObject mObject = new JSONObject();
                TempProEntry mTempEntry = mTempCheckList.get(i);
                try {
                    mObject.put("nodeName", mTempEntry.getName());
                    mObject.put("brphtaskId", taskId);
                    mObject.put("nodeType", "1");
                    JSONArray mImage = new JSONArray();
                    // An entry without photos still sends nodeImgPath, as an empty array.
                    if (mTempEntry.getPhotoList().size() > 0) {
                        for (int j = 0; j < mTempEntry.getPhotoList().size(); j++) {
                            mImage.put(mTempEntry.getPhotoList().get(j));
                        }
                    }
                    mObject.put("nodeImgPath", mImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mArray.put(mObject);
            }
        } else {
            for (int i = 0; i < mTempYiChangList.size(); i++) {
                JSONObject mObject = new JSONObject();
                TempProEntry mTempEntry = mTempYiChangList.get(i);
                try {
                    mObject.put("nodeName", mTempEntry.getName());
                    mObject.put("brphtaskId", taskId);
                    mObject.put("nodeType", "2");
                    JSONArray mImage = new JSONArray();
                    if (mTempEntry.getPhotoList().size() > 0) {
                        for (int j = 0; j < mTempEntry.getPhotoList().size(); j++) {
                            mImage.put(mTempEntry.getPhotoList().get(j));
                        }
                    }
                    mObject.put("nodeImgPath", mImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mArray.put(mObject);
            }
        }
        // This request shows no loading dialog, unlike the others. The identity map passes the
        // body through unchanged, the call runs on the io scheduler, and the callback runs on the
        // main thread, so it can change views.
        mService.addSickNode(mArray.toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        try {
                            // string() reads the whole body once. If Utils.isGoodJson rejects the
                            // text, the response is dropped with no message.
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                try {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.getInt("code");
                                    String msg = resultObject.getString("msg");
                                    // On code 0 only the submitted list is cleared, and the detail
                                    // is reloaded so the saved nodes appear in the read-only
                                    // lists. Any other code shows the server's message and keeps
                                    // the entries for another try.
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        if (which == 0) {
                                            mTempCheckList.clear();
                                            mTempCheckAdapter.notifyDataSetChanged();
                                            mCheckUpBtn.setVisibility(View.GONE);
                                        } else {
                                            mTempYiChangList.clear();
                                            mTempYiChangAdapter.notifyDataSetChanged();
                                            mYiChangUpBtn.setVisibility(View.GONE);
                                        }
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
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 延迟时间
     */
    private void delaySickTime() {
        // Sends the chosen delay text unchanged, together with the task id and a constant "1", and
        // on success reloads the detail.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.delaySick(taskId, "1", mDelayTimeTv.getText().toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                try {
                                    JSONObject object = new JSONObject(result);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 获取任务详情
     */
    private void getTaskDetail() {
        // Each call opens a new loading dialog, and the response resets the screen through
        // completeData, so calling this after any change is how the page refreshes.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        }
        mService.getSickDetail(taskId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                // Gson maps the whole body into SickDetailEntry; only code 0
                                // reaches completeData, and any other code shows the message.
                                SickDetailEntry entry = new Gson().fromJson(result, SickDetailEntry.class);
                                if (entry.getCode() == 0) {
                                    //对数据进行解析
                                    completeData(entry.getData());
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 解析数据
     */
    private void completeData(SickDetailEntry.DataBean data) {
        // The phone number is shown through Utils.hidePhone4Number rather than as sent, and a null
        // remark shows as empty text.
        mUserNameTv.setText(data.getPatient());
        mUserPhoneTv.setText(Utils.hidePhone4Number(data.getPatientPhone()));
        mRoomTv.setText(data.getInpatientWard());
        mCheckTv.setText(data.getExamine());
        mRemarkEt.setText(data.getRemark() == null ? "" : data.getRemark());
        // A read-only list is built only when the server sends items. With none, its recycler
        // keeps whatever adapter it had, and its Have layout stays hidden unless the state branch
        // below shows it.
        if (data.getBeginImgs() != null && data.getBeginImgs().size() > 0) {
            CanScrollRecyclerView mStartPhotoRecycler = findViewById(R.id.start_photo_have_recycler);
            mStartPhotoRecycler.setLayoutManager(new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mStartPhotoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, data.getBeginImgs()) {
                @Override
                protected void convert(ViewHolder holder, String s, int position) {
                    // Saved photos cannot be removed here, so the delete icon is hidden; an image
                    // that fails to load shows the default image.
                    holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                    EaseImageView mImageView = holder.getView(R.id.detail_iv);
                    GlideApp.with(mContext)
                            .load(s)
                            .error(R.drawable.ease_default_image)
                            .into(mImageView);
                }
            });
        }
        if (data.getJcxNodeList() != null && data.getJcxNodeList().size() > 0) {
            CanScrollRecyclerView mCheckRecycler = findViewById(R.id.add_check_have_recycler);
            mCheckRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Saved check nodes reuse the editable row layout, drawn in grey and with delete
            // hidden; the EditText shows the name, but no watcher reads it back.
            mCheckRecycler.setAdapter(new CommonAdapter<SickDetailEntry.DataBean.JcxNodeListBean>(SickDetailActivity.this, R.layout.item_temp_pro, data.getJcxNodeList()) {
                @Override
                protected void convert(ViewHolder holder, SickDetailEntry.DataBean.JcxNodeListBean jcxNodeListBean, int position) {
                    EditText mContentEt = holder.getView(R.id.content_et);
                    mContentEt.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    mContentEt.setText(jcxNodeListBean.getNodeName());
                    holder.getView(R.id.delete_tv).setVisibility(View.GONE);
                    CanScrollRecyclerView mPhotoRecycler = holder.getView(R.id.photo_recycler);
                    mPhotoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    // Copies the node's image paths into a local list, so a null list becomes an
                    // empty grid; the preview handler below reads this copy.
                    List<String> photoList = new ArrayList<>();
                    if (jcxNodeListBean.getImgpaths() != null && jcxNodeListBean.getImgpaths().size() > 0) {
                        photoList.addAll(jcxNodeListBean.getImgpaths());
                    }
                    mPhotoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                        @Override
                        protected void convert(ViewHolder holder, String s, int position) {
                            EaseImageView mDetailIv = holder.getView(R.id.detail_iv);
                            GlideApp.with(mContext)
                                    .load(s)
                                    .error(R.drawable.ease_default_image)
                                    .into(mDetailIv);
                            holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                            mDetailIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<ImageInfo> imgList = new ArrayList<>();
                                    for (int i = 0; i < photoList.size(); i++) {
                                        imgList.add(new ImageInfo(photoList.get(i)));
                                    }
                                    // The preview covers only this node's photos and starts at the
                                    // tapped one.
                                    GPreviewBuilder.from(SickDetailActivity.this)
                                            .setData(imgList)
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
        if (data.getYcNodeList() != null && data.getYcNodeList().size() > 0) {
            CanScrollRecyclerView mYiChangRecycler = findViewById(R.id.yichang_have_recycler);
            mYiChangRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            mYiChangRecycler.setAdapter(new CommonAdapter<SickDetailEntry.DataBean.YcNodeListBean>(SickDetailActivity.this, R.layout.item_temp_pro, data.getYcNodeList()) {
                @Override
                protected void convert(ViewHolder holder, SickDetailEntry.DataBean.YcNodeListBean ycxNodeListBean, int position) {
                    EditText mContentEt = holder.getView(R.id.content_et);
                    mContentEt.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    // Abnormal rows relabel the row header in code, while saved check rows keep
                    // the label that the layout defines.
                    TextView mNameTv = holder.getView(R.id.tv_one);
                    mNameTv.setText("异常项");
                    mContentEt.setText(ycxNodeListBean.getNodeName());
                    holder.getView(R.id.delete_tv).setVisibility(View.GONE);
                    CanScrollRecyclerView mPhotoRecycler = holder.getView(R.id.photo_recycler);
                    mPhotoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    List<String> photoList = new ArrayList<>();
                    if (ycxNodeListBean.getImgpaths() != null && ycxNodeListBean.getImgpaths().size() > 0) {
                        photoList.addAll(ycxNodeListBean.getImgpaths());
                    }
                    mPhotoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                        @Override
                        protected void convert(ViewHolder holder, String s, int position) {
                            EaseImageView mDetailIv = holder.getView(R.id.detail_iv);
                            GlideApp.with(mContext)
                                    .load(s)
                                    .error(R.drawable.ease_default_image)
                                    .into(mDetailIv);
                            holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                            mDetailIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<ImageInfo> imgList = new ArrayList<>();
                                    for (int i = 0; i < photoList.size(); i++) {
                                        imgList.add(new ImageInfo(photoList.get(i)));
                                    }
                                    GPreviewBuilder.from(SickDetailActivity.this)
                                            .setData(imgList)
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
        //设置显示与隐藏
        switch (data.getState()) {
            // State "1", not started: every record and entry section is hidden. With type "1" the
            // action areas are hidden too; otherwise the start-photo picker, delay, location and
            // bottom bar show, and confirm sends status "2". A state outside "1" to "4" changes no
            // visibility.
            case "1"://未完成
                mCheckPhotoLayout.setVisibility(View.GONE);
                mCheckHavePhotoLayout.setVisibility(View.GONE);
                mYiChangHavePhotoLayout.setVisibility(View.GONE);
                mYiChangPhotoLayout.setVisibility(View.GONE);
                mScoreLayout.setVisibility(View.GONE);
                mStartHavePhotoLayout.setVisibility(View.GONE);
                if (type.equals("1")) {//家属界面不显示任何操作性质视图
                    mStartPhotoLayout.setVisibility(View.GONE);
                    mDelayTimeLayout.setVisibility(View.GONE);
                    findViewById(R.id.location_layout).setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    mStartPhotoLayout.setVisibility(View.VISIBLE);
                    mDelayTimeLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
                // When isdelay is "1", the stored delay time is shown and both the button and the
                // picker are disabled. Otherwise tapping the time opens a picker for year through
                // minute, without seconds, and writes the result into the text that the delay
                // button sends.
                if (data.getIsdelay().equals("1")) {
                    mDelayBtn.setVisibility(View.GONE);
                    mDelayTimeTv.setText(data.getDelayTime());
                    mDelayTimeTv.setClickable(false);
                } else {
                    mDelayTimeTv.setClickable(true);
                    mDelayTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {
                                    mDelayTimeTv.setText(Utils.getSecondTime(date));
                                }
                            }).setType(new boolean[]{true, true, true, true, true, false}).build().show();
                        }
                    });
                }
                break;
            // State "2", in care: the bottom button turns red and switches to the end-of-care
            // label, so a worker's confirm sends status "3". Workers also get the check and
            // abnormal entry sections and location, while family users see only saved records.
            case "2"://开始护理
                mConfirmBtn.setBackgroundResource(R.drawable.red_btn_selector);
                mDelayTimeLayout.setVisibility(View.GONE);
                mDelayBtn.setVisibility(View.GONE);
                mConfirmBtn.setText("结束陪护");
                mScoreLayout.setVisibility(View.GONE);
                if (data.getJcxNodeList() != null && data.getJcxNodeList().size() > 0) {
                    mCheckHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                if (data.getBeginImgs() != null && data.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                if (type.equals("1")) {
                    mCheckPhotoLayout.setVisibility(View.GONE);
                    mStartPhotoLayout.setVisibility(View.GONE);
                    mYiChangPhotoLayout.setVisibility(View.GONE);
                    findViewById(R.id.location_layout).setVisibility(View.GONE);
                } else {
                    mCheckPhotoLayout.setVisibility(View.VISIBLE);
                    mStartPhotoLayout.setVisibility(View.GONE);
                    findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
                    mYiChangPhotoLayout.setVisibility(View.VISIBLE);
                }
                if (data.getYcNodeList() != null && data.getYcNodeList().size() > 0) {
                    mYiChangHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                break;
            // State "3", care finished: the rating box opens. Family users get a bottom bar whose
            // button calls giveScore; workers lose the bottom bar. Only saved records stay
            // visible.
            case "3"://护理完成
                mScoreLayout.setVisibility(View.VISIBLE);
                mDelayTimeLayout.setVisibility(View.GONE);
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mConfirmBtn.setText("评价");
                    mDelayBtn.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                }
                mCheckPhotoLayout.setVisibility(View.GONE);
                if (data.getJcxNodeList() != null && data.getJcxNodeList().size() > 0) {
                    mCheckHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                if (data.getBeginImgs() != null && data.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                mStartPhotoLayout.setVisibility(View.GONE);
                mYiChangPhotoLayout.setVisibility(View.GONE);
                if (data.getYcNodeList() != null && data.getYcNodeList().size() > 0) {
                    mYiChangHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                break;
            // State "4", rated: the stored rating fills the rating box, and the bottom bar is
            // hidden, so no further rating can be sent. Only saved records remain visible.
            case "4"://已评价
                mScoreLayout.setVisibility(View.VISIBLE);
                mScoreEt.setText(data.getEstimate() != null ? data.getEstimate() : "");
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                mDelayTimeLayout.setVisibility(View.GONE);
                findViewById(R.id.location_layout).setVisibility(View.GONE);
                mCheckPhotoLayout.setVisibility(View.GONE);
                if (data.getJcxNodeList() != null && data.getJcxNodeList().size() > 0) {
                    mCheckHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                if (data.getBeginImgs() != null && data.getBeginImgs().size() > 0) {
                    mStartHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                mStartPhotoLayout.setVisibility(View.GONE);
                mYiChangPhotoLayout.setVisibility(View.GONE);
                if (data.getYcNodeList() != null && data.getYcNodeList().size() > 0) {
                    mYiChangHavePhotoLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // This listener is replaced on every refresh, so it reads the latest data. Type "0" sends
        // "2" in state "1" and "3" in any other state; any other type submits a rating. For
        // example, a worker in state "2" sends "3", and the screen closes on success.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {
                    if (data.getState().equals("1")) {//开始护理
                        updateTaskStatus("2");
                    } else {//结束护理
                        updateTaskStatus("3");
                    }
                } else {
                    giveScore();
                }
            }
        });
    }

    /**
     * 给与评价
     */
    private void giveScore() {
        // An empty rating stops here with a toast, before any request is made.
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Sends a constant "1", the task id and the rating text.
        mService.createScore(String.valueOf(1), taskId, mScoreEt.getText().toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    int code = object.getInt("code");
                                    String msg = object.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // The result is set and the screen closes one second
                                        // later, after the success toast has appeared.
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
     * @param status 状态码
     */
    private void updateTaskStatus(String status) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        JSONObject object = new JSONObject();
        JSONArray mJsonArray = new JSONArray();
        // Only the start transition carries imgPath, built from mOneList; with no start photos it
        // is an empty array. id, state and remark go with every status.
        if (status.equals("2")) {//开始护理
            if (mOneList.size() > 0) {
                for (int i = 0; i < mOneList.size(); i++) {
                    mJsonArray.put(mOneList.get(i));
                }
            }
            try {
                object.put("imgPath", mJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            object.put("id", taskId);
            object.put("state", status);
            object.put("remark", mRemarkEt.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mService.updateSickState(object.toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                try {
                                    JSONObject resultObject = new JSONObject(result);
                                    int code = resultObject.getInt("code");
                                    String msg = resultObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // RESULT_OK is set for both transitions. Status "2" keeps
                                        // the screen and reloads it into the state "2" layout,
                                        // while status "3" closes it.
                                        setResult(RESULT_OK);
                                        if (status.equals("2")) {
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
     * 获取坐标
     */
    private void getLocation() {
        // Registers this activity for repeated updates with GPS allowed. Updates keep arriving
        // about every 10 seconds until onDestroy removes the listener.
        TencentLocationRequest request = TencentLocationRequest.create();
        //设置更新时间间隔（单位：毫秒），并启动
        request.setInterval(10000);
        request.setRequestLevel(1);
        request.setAllowGPS(true);
        mLocationManager.requestLocationUpdates(request, this);
    }

    /**
     * 腾讯地图定位
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        // Only error-free fixes are used, and each one replaces the location text with the new
        // address.
        if (i == TencentLocation.ERROR_OK) {
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();
            mLocationTv.setText(tencentLocation.getAddress());
        }
    }

    /**
     * 腾讯地图定位
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in getLocation, so updates stop along with the screen.
        mLocationManager.removeUpdates(this);
    }

    /**
     * 图片处理请求权限的方法
     */
    public void requestPermission() {
        // Asks for storage, camera and both location permissions together. Location updates start
        // only when all four are granted; a permanent denial opens the settings dialog, and any
        // other denial shows a toast.
        List<String> permissionArray = new ArrayList<>();
        permissionArray.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionArray.add(Permission.CAMERA);
        permissionArray.add(Permission.ACCESS_FINE_LOCATION);
        permissionArray.add(Permission.ACCESS_COARSE_LOCATION);
        XXPermissions.with(this)
                .permission(permissionArray)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Log.e("xxx", "jinru");
                            getLocation();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            //弹出权限窗口
                            createPermissionAlertDialog(permissions);
                        } else {
                            ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                        }
                    }
                });
    }

    /**
     * 弹出提示框
     */
    public void createPermissionAlertDialog(List<String> permissions) {
        // The positive button carries the cancel label and only closes the dialog; the negative
        // button carries the confirm label and opens the permission settings for the denied list.
        // Nothing is shown while the screen is finishing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(SickDetailActivity.this, permissions);
                    }
                })
                .create();
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Asks the camera app to write a full-size photo into a DCIM file named by the current
     * milliseconds. The request code is passed through so onActivityResult knows where the photo
     * goes: 11 for start photos, 12 for a check row, 13 for an abnormal row.
     */
    private void openCamera(int code) {
        //在SDCARD的DCIM目录下以当前时间戳命名图片文件
        File mPath = Environment.getExternalStorageDirectory();
        //创建文件
        outputImage = new File(mPath, "/DCIM/" + System.currentTimeMillis() + ".jpg");
        // Creates the DCIM folder when it is missing; the log lines do not change the flow.
        if (!outputImage.getParentFile().exists()) {
            if (outputImage.getParentFile().mkdirs()) {
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }
        //将File对象转换成Uri对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 a file URI cannot be handed to another app, so a content URI from the
            // app's FileProvider is used. The authority must match the provider declared in the
            // manifest.
            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }
        // 启动相机程序,跳转方式
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定相机拍照存储的路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        startActivityForResult(intent, code);
    }

    /**
     * 监听打开相机返回的图片的返回值
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case reads the photo back through outUri, decodes it, saves a copy through
        // SDCardUtil, compresses that copy and uploads it with bucket 1, 2 or 3, then deletes the
        // camera's original file. A cancelled capture or an empty saved path stops the chain with
        // no message.
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK) {
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {
                        //将图片解析成Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // The saved copy is named by a new millisecond timestamp, separate from
                        // the camera file that is deleted later.
                        String filepath = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));
                        if (!TextUtils.isEmpty(filepath)) {
                            List<String> mList = new ArrayList<>();
                            mList.add(filepath);
                            lubanImageList(mList, new OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> list) {
                                    // Only one path was compressed, so the result list has exactly
                                    // one entry.
                                    uploadFile(list.get(0), 1);
                                    if (outputImage != null && outputImage.exists()) {
                                        SDCardUtil.deleteFile(outputImage.getAbsolutePath());
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Same chain as case 11, except the upload goes into the check row stored in
            // mCurrentCheckPosition.
            case 12:
                if (resultCode == RESULT_OK) {
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {
                        //将图片解析成Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        String filepath = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));
                        if (!TextUtils.isEmpty(filepath)) {
                            List<String> mList = new ArrayList<>();
                            mList.add(filepath);
                            lubanImageList(mList, new OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> list) {
                                    uploadFile(list.get(0), 2);
                                    if (outputImage != null && outputImage.exists()) {
                                        SDCardUtil.deleteFile(outputImage.getAbsolutePath());
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Same chain again, except the upload goes into the abnormal row stored in
            // mCurrentYiChangPosition.
            case 13:
                if (resultCode == RESULT_OK) {
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {
                        //将图片解析成Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        String filepath = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));
                        if (!TextUtils.isEmpty(filepath)) {
                            List<String> mList = new ArrayList<>();
                            mList.add(filepath);
                            lubanImageList(mList, new OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> list) {
                                    uploadFile(list.get(0), 3);
                                    if (outputImage != null && outputImage.exists()) {
                                        SDCardUtil.deleteFile(outputImage.getAbsolutePath());
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * 压缩图片
     */
    private void lubanImageList(final List<String> pathList, final OnLubanFinishListener listener) {
        // Compresses each path asynchronously and calls the listener once, when the number of
        // results reaches the number of inputs. On an error the dialog closes and a toast shows,
        // but the listener is never called, so no upload happens.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在压缩");
        }
        final List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < pathList.size(); i++) {
            final int finalI = i;
            Luban.with(mContext)
                    .load(new File(pathList.get(i)))
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // Each result is inserted at its source index. With the single path
                            // used here, that is index 0, and a count of 1 triggers the listener.
                            newimageList.add(finalI, file.getAbsolutePath());
                            if (newimageList.size() == pathList.size()) {
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                listener.finish(newimageList);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (kProgressHUD != null) {
                                kProgressHUD.dismiss();
                            }
                            ToastUtils.showShortToast(mContext, "图片压缩失败");
                            e.printStackTrace();
                        }
                    }).launch();
        }
    }

    //压缩工具类接口类
    private interface OnLubanFinishListener {
        /**
         * Receives the compressed file paths in the order of the input list.
         */
        void finish(List<String> imageList);
    }

    /**
     * 单独上传文件
     */
    private void uploadFile(String path, int type) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        builder.addFormDataPart(
                "file",
                file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        mService.uploadFile(builder.build())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody info) {
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody info) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = info.string();
                            if (Utils.isGoodJson(result)) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    int code = object.getInt("code");
                                    String msg = object.getString("msg");
                                    if (code == 0) {
                                        String url = object.getString("url");
                                        // Here type is the bucket picked in onActivityResult: 1
                                        // for start-of-care photos, 2 for check items, anything
                                        // else for abnormal items.
                                        if (type == 1) {
                                            mOneList.add(url);
                                            mAdapterOne.notifyDataSetChanged();
                                        } else if (type == 2) {
                                            // This row index was recorded when the row's camera
                                            // was opened; notifyDataSetChanged rebinds the list,
                                            // so that row's grid is rebuilt with the new photo.
                                            mTempCheckList.get(mCurrentCheckPosition).getPhotoList().add(url);
                                            mTempCheckAdapter.notifyDataSetChanged();
                                        } else {
                                            mTempYiChangList.get(mCurrentYiChangPosition).getPhotoList().add(url);
                                            mTempYiChangAdapter.notifyDataSetChanged();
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
}
