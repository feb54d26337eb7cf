/*
 * Shows one task loaded by id from the service, lets the user add new entries with camera photos
 * and submit them, and lets the user change the task's state or submit a score. onCreate reads
 * taskId and type from the launching Intent, builds the views and listeners, then getTaskDetail
 * fills the page through completeData, whose switch on the task state and on type decides which
 * sections and buttons show. Pending entries live in mTempCheckList, the list behind
 * mTempCheckAdapter. A photo goes from openCamera through onActivityResult, lubanImageList and
 * uploadFile, and the returned URL is appended to the entry at mCurrentCheckPosition. addNode
 * sends all pending entries as one JSON array, moves a state "1" task to "2" through
 * updateTaskStatus, then clears the list and reloads the detail; every request runs on the io
 * scheduler and handles its response on the main thread.
 */
package com.fenlarix.dongxingmanager.view.clean.task;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanTaskDetailEntry;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.entry.TempProEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.selfview.EaseImageView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SDCardUtil;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;
import com.fenlarix.dongxingmanager.view.sample.detail.adapter.FishEnvAdapter;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.previewlibrary.GPreviewBuilder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
 * 清洗任务详情
 */
public class CleanTaskDetailActivity extends BaseActivity {
    private TextView mNameTv, mAddressTv, mContentTv, mTimeTv;
    private Button mConfirmBtn, mTaskUpBtn;
    private LinearLayout mNodeHaveLayout, mAddCheckLayout, mScoreLayout;
    private ImageView mAddCheckIv;
    private EditText mRemarkEt, mScoreEt;
    /**
     * type comes from the Intent extra "type" and is compared with "0" and "1"; bjtaskState is the
     * state string from the last successful detail load. Both are dereferenced with equals, so the
     * Intent must carry type, and a detail load must have succeeded before addNode's response
     * arrives.
     */
    private String type, bjtaskState;
    /**
     * Defaults to 0 when the Intent has no "taskId" extra; it is the id sent with every request on
     * this screen.
     */
    private int taskId;
    /**
     * Built in initView over mTempCheckList; each change to that list is followed by a notify call
     * on this adapter so the rows match the data.
     */
    private CommonAdapter<TempProEntry> mTempCheckAdapter;
    /**
     * Row index of the pending entry whose add-photo tile was tapped last; uploadFile appends the
     * uploaded URL to the entry at this index, so it has to still point at the same row when the
     * upload answers.
     */
    private int mCurrentCheckPosition = 0;
    /**
     * One shared reference: each submit or compress step overwrites it with a new HUD, and the
     * callbacks dismiss whichever HUD is current, after a null check for the case where none was
     * created.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Entries not yet sent to the service, each holding a typed name and a list of uploaded photo
     * URLs; emptied after a successful addNode.
     */
    private List<TempProEntry> mTempCheckList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The request does not block the rest of onCreate; loading goes on whether or not the
        // permissions are granted.
        requestPermission();
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        initView();
        addEventListener();
        // Runs last because completeData writes into the views found by initView and relies on
        // type being read already.
        getTaskDetail();
    }

    /**
     * Loads the task by taskId. On code 0 it stores the state and hands the data to completeData;
     * any other code shows the service's msg. A body that fails Utils.isGoodJson, a read error or
     * a network error is only logged. Called from onCreate, after a successful
     * updateTaskStatus("2") and after a successful addNode.
     */
    private void getTaskDetail() {
        // This map returns the body unchanged; the chain only moves the call to the io thread and
        // the result to the main thread.
        mService.getCleanTaskDetail(taskId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                String result = null;
                try {
                    // string() reads the whole body once and can throw IOException, which lands in
                    // the catch below.
                    result = responseBody.string();
                    Log.e("xxx", result);
                    if (Utils.isGoodJson(result)) {
                        CleanTaskDetailEntry entry = new Gson().fromJson(result, CleanTaskDetailEntry.class);
                        if (entry.getCode() == 0) {
                            // Kept before completeData so addNode can later check whether the task
                            // is still in state "1".
                            bjtaskState = entry.getData().getBjtaskState();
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
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fills the text views, builds a read-only list of the nodes already submitted, each with a
     * three-column photo grid, then picks what shows from the state and type. For example, state
     * "2" with type "0" shows the submitted-node section when nodes exist, the bottom bar and the
     * add-entry section, and hides the score section. Runs again on each reload, so every view it
     * touches is set again.
     */
    private void completeData(final CleanTaskDetailEntry.DataBean bean) {
        mNameTv.setText(bean.getBjtaskName());
        mTimeTv.setText(bean.getYjwcTime());
        mAddressTv.setText(bean.getBjtaskAddress());
        mContentTv.setText(bean.getBjtaskContent());
        // A null remark or estimate becomes an empty string, so a reload clears text left from
        // before instead of keeping it.
        mRemarkEt.setText(bean.getRemark() == null ? "" : bean.getRemark());
        mScoreEt.setText(bean.getEstimate() == null ? "" : bean.getEstimate());
        // The read-only list is set up only when there is at least one node; with none,
        // mNodeHaveLayout stays as it was.
        if (bean.getNodeList() != null && bean.getNodeList().size() > 0) {
            CanScrollRecyclerView checkHaveRecycler = findViewById(R.id.add_check_have_recycler);
            // canScrollVertically returns false, so this list never scrolls by itself; the same is
            // done for every nested list on this screen.
            checkHaveRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // Reuses the pending-entry row layout but as a display row: greyed text, a different
            // label and the delete button hidden.
            checkHaveRecycler.setAdapter(new CommonAdapter<CleanTaskDetailEntry.DataBean.NodeListBean>(mContext, R.layout.item_temp_pro, bean.getNodeList()) {
                @Override
                protected void convert(ViewHolder holder, CleanTaskDetailEntry.DataBean.NodeListBean item, int position) {
                    EditText etOne = holder.getView(R.id.content_et);
                    etOne.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    TextView tvOne = holder.getView(R.id.tv_one);
                    tvOne.setText("已完成项");
                    etOne.setText(item.getNodeName());
                    holder.getView(R.id.delete_tv).setVisibility(View.GONE);
                    //图片
                    CanScrollRecyclerView photo_recycler = holder.getView(R.id.photo_recycler);
                    photo_recycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    // Blank paths are dropped, so ["a", "", "b"] gives ["a", "b"] and the grid
                    // positions line up with the preview indexes.
                    final List<String> photoList = new ArrayList<>();
                    if (item.getImgPaths() != null && item.getImgPaths().size() > 0) {
                        for (int i = 0; i < item.getImgPaths().size(); i++) {
                            if (!TextUtils.isEmpty(item.getImgPaths().get(i))) {
                                photoList.add(item.getImgPaths().get(i));
                            }
                        }
                    }
                    photo_recycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                        @Override
                        protected void convert(ViewHolder holder, String s, final int position) {
                            EaseImageView detail_iv = holder.getView(R.id.detail_iv);
                            // A path that fails to load shows the default image instead.
                            GlideApp.with(mContext).load(s).error(R.drawable.ease_default_image).into(detail_iv);
                            holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                            detail_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The preview list is rebuilt from photoList on each tap, and
                                    // position is the tapped photo's index in that list, so the
                                    // preview opens on the tapped image.
                                    List<ImageInfo> images = new ArrayList<>();
                                    for (int i = 0; i < photoList.size(); i++) {
                                        images.add(new ImageInfo(photoList.get(i)));
                                    }
                                    GPreviewBuilder.from(CleanTaskDetailActivity.this).setData(images).setCurrentIndex(position).setSingleFling(true).setDrag(false).setType(GPreviewBuilder.IndicatorType.Number).start();
                                }
                            });
                        }
                    });
                }
            });
        }
        // There is no default branch: a state other than "1" to "4" leaves every section as it
        // was, while the confirm listener below is still attached.
        switch (bean.getBjtaskState()) {
            // State "1": no score and no submitted nodes are shown; type "1" hides the bottom bar
            // and the add-entry section, any other type shows both.
            case "1":
                mScoreLayout.setVisibility(View.GONE);
                mNodeHaveLayout.setVisibility(View.GONE);
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    mAddCheckLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mAddCheckLayout.setVisibility(View.VISIBLE);
                }
                break;
            // State "2": like state "1", but submitted nodes are shown when there are any.
            case "2":
                mScoreLayout.setVisibility(View.GONE);
                if (bean.getNodeList() != null && bean.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                if (type.equals("1")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    mAddCheckLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    mAddCheckLayout.setVisibility(View.VISIBLE);
                }
                break;
            // State "3": type "0" hides the bottom bar; any other type keeps it and relabels the
            // confirm button, whose click then goes to giveScore. The score section shows and
            // adding entries is hidden.
            case "3":
                if (type.equals("0")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    mConfirmBtn.setText("评价");
                }
                mScoreLayout.setVisibility(View.VISIBLE);
                if (bean.getNodeList() != null && bean.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                mAddCheckLayout.setVisibility(View.GONE);
                break;
            // State "4": the bottom bar and add-entry section are hidden; the score and any
            // submitted nodes are shown.
            case "4":
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                mScoreLayout.setVisibility(View.VISIBLE);
                if (bean.getNodeList() != null && bean.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                mAddCheckLayout.setVisibility(View.GONE);
                break;
        }
        // Attached again on each load, replacing the previous listener. Type "0" sends state "3"
        // with the current remark, and updateTaskStatus then closes the screen on success; any
        // other type submits a score.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type.equals("0")) {
                    updateTaskStatus("3");
                } else {
                    giveScore();
                }
            }
        });
    }

    /**
     * Needs non-empty score text, otherwise it only shows a toast. Sends the fixed string "2",
     * taskId and the typed text. On code 0 it shows a toast, then after 1000 ms sets RESULT_OK and
     * finishes; any other code shows the service's msg.
     */
    private void giveScore() {
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        // A HUD is made only while the activity is not finishing; the callbacks skip dismissing
        // when kProgressHUD is null.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.createScore(String.valueOf(2), taskId, mScoreEt.getText().toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                // Dismissed before parsing, so the HUD closes on every response whatever its
                // content.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                String result = null;
                try {
                    result = responseBody.string();
                    if (Utils.isGoodJson(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            String msg = jo.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "提交成功");
                                // The delayed Runnable is posted to the main looper, so setResult
                                // and finish run on the UI thread.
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
                // The error path dismisses the HUD too, so a failed request does not leave it on
                // screen.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });
    }

    private void addEventListener() {
        // Each tap appends one pending entry; its empty name has to be filled before the submit
        // button's check lets anything be sent.
        mAddCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> photoList = new ArrayList<>();
                TempProEntry tempCheckBean = new TempProEntry();
                tempCheckBean.setName("");
                tempCheckBean.setPhotoList(photoList);
                mTempCheckList.add(tempCheckBean);
                // The entry was appended, so its index is size - 1, e.g. 2 when the list now holds
                // three.
                mTempCheckAdapter.notifyItemInserted(mTempCheckList.size() - 1);
                // The submit button shows once an entry exists; it is hidden again when deletion
                // empties the list or after a successful addNode.
                mTaskUpBtn.setVisibility(View.VISIBLE);
            }
        });
        mTaskUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every entry needs a non-empty name; the first empty one stops the loop with a
                // toast and nothing is sent. Photos are optional.
                for (int i = 0; i < mTempCheckList.size(); i++) {
                    if (TextUtils.isEmpty(mTempCheckList.get(i).getName())) {
                        ToastUtils.showShortToast(mContext, "请输入完成任务项");
                        return;
                    }
                }
                addNode();
            }
        });
    }

    //更新任务状态，状态为2时刷新详情，否则关闭页面
    private void updateTaskStatus(final String taskState) {
        // Same HUD rule as giveScore: created only when the activity is not finishing, dismissed
        // on both the success and the error path.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Sends taskId, the target state and the current remark text, so any remark typed is saved
        // along with the state change.
        mService.updateCleanTaskStatus(taskId, taskState, mRemarkEt.getText().toString()).map(new Func1<ResponseBody, ResponseBody>() {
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
                String result = null;
                try {
                    result = responseBody.string();
                    if (Utils.isGoodJson(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            String msg = jo.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "提交成功");
                                // RESULT_OK is set on every successful change, so the caller sees
                                // one even when state "2" keeps the screen open.
                                setResult(RESULT_OK);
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

    //添加检查记录
    private void addNode() {
        // Builds one JSON object per pending entry with nodeName, bjstaskId set to taskId, and
        // nodeImgPath as an array of uploaded URLs. For example, two entries, the first with two
        // photos and the second with none, give an array of two objects whose nodeImgPath arrays
        // hold 2 and 0 strings.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mTempCheckList.size(); i++) {
            JSONObject jo = new JSONObject();
            TempProEntry entry = mTempCheckList.get(i);
            try {
                jo.put("nodeName", entry.getName());
                jo.put("bjstaskId", taskId);
                JSONArray ja = new JSONArray();
                // An entry with no photos still gets an empty nodeImgPath array.
                if (entry.getPhotoList().size() > 0) {
                    for (int j = 0; j < entry.getPhotoList().size(); j++) {
                        ja.put(entry.getPhotoList().get(j));
                    }
                }
                jo.put("nodeImgPath", ja);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jo);
        }
        // The whole array goes out as a single string in one request, so all entries are sent
        // together.
        mService.addCleanNode(jsonArray.toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                String result = null;
                try {
                    result = responseBody.string();
                    if (Utils.isGoodJson(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            String msg = jo.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "添加成功");
                                //修改任务状态
                                if (bjtaskState.equals("1")) {
                                    updateTaskStatus("2");
                                }
                                // The pending list is emptied and the adapter refreshed before the
                                // reload, so the sent entries show only in the read-only section
                                // once it returns. On failure the list is kept, so the user can
                                // submit again.
                                mTaskUpBtn.setVisibility(View.GONE);
                                mTempCheckList.clear();
                                mTempCheckAdapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            // try-with-resources closes the stream even when decoding or saving throws.
            try (InputStream in = getContentResolver().openInputStream(outUri)) {
                bitmap = BitmapFactory.decodeStream(in);
                String fileName = String.valueOf(System.currentTimeMillis());
                String sdFile = SDCardUtil.saveToSdCard(this, bitmap, fileName);
                // An empty path from the save skips compression and upload, so no photo is added.
                if (!TextUtils.isEmpty(sdFile)) {
                    List<String> photoList = new ArrayList<>();
                    photoList.add(sdFile);
                    lubanImageList(photoList, new OnLubanFinishListener() {
                        @Override
                        public void finish(List<String> compressList) {
                            // Only one path went in, so index 0 is the whole compressed result.
                            uploadFile(compressList.get(0));
                            // The full-size camera file is removed once compression is done; the
                            // saved copy is not deleted here.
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
    }

    /**
     * Receives the compressed paths, in the same order as the input list, once every input has
     * been compressed.
     */
    private interface OnLubanFinishListener {
        void finish(List<String> compressList);
    }

    /**
     * Binds the views and sets up the editable list of pending entries, each row with a name
     * field, a photo grid that can add and remove photos, and a delete button.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("任务详情");
        mNameTv = findViewById(R.id.name_tv);
        mRemarkEt = findViewById(R.id.remark_et);
        mScoreEt = findViewById(R.id.score_et);
        mScoreLayout = findViewById(R.id.score_layout);
        mAddressTv = findViewById(R.id.address_tv);
        mContentTv = findViewById(R.id.content_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mNodeHaveLayout = findViewById(R.id.add_check_have_layout);
        mAddCheckLayout = findViewById(R.id.add_check_layout);
        mAddCheckIv = findViewById(R.id.add_check_iv);

        mTaskUpBtn = findViewById(R.id.task_up_btn);
        mConfirmBtn = findViewById(R.id.confirm_button);
        CanScrollRecyclerView check_recycler = findViewById(R.id.check_recycler);
        check_recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is assigned inline, so mTempCheckAdapter and the recycler share
        // mTempCheckList.
        check_recycler.setAdapter(mTempCheckAdapter = new CommonAdapter<TempProEntry>(mContext, R.layout.item_temp_pro, mTempCheckList) {
            @Override
            protected void convert(final ViewHolder holder, final TempProEntry item, final int parentPosition) {
                TextView tvOne = holder.getView(R.id.tv_one);
                tvOne.setText("完成任务项");
                EditText etOne = holder.getView(R.id.content_et);
                // Rows are recycled, so the watcher left from this row's previous item is removed
                // first; otherwise the setText below would write this item's name into the earlier
                // item, and watchers would pile up on the field.
                if (etOne.getTag() instanceof TextWatcher) {
                    etOne.removeTextChangedListener((TextWatcher) etOne.getTag());
                }
                // setText runs before the new watcher is added, so filling the field does not call
                // back into the item.
                etOne.setText(item.getName());
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Cleared text clears the name too, so an item whose name is empty,
                        // never typed or cleared, blocks submission.
                        if (editable != null) {
                            item.setName(editable.toString());
                        }
                    }
                };
                etOne.addTextChangedListener(textWatcher);
                // The watcher is kept in the view's tag so the next binding of this row can find
                // it and remove it.
                etOne.setTag(textWatcher);
                //图片添加
                CanScrollRecyclerView rv = holder.getView(R.id.photo_recycler);
                rv.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // The grid works on the item's own photo list. The add tile opens the camera with
                // request 12, and tapping a photo previews that entry's photos starting at its
                // index.
                rv.setAdapter(new FishEnvAdapter(mContext, item.getPhotoList(), new FishEnvAdapter.AddEnvClickListener() {
                    @Override
                    public void addEnvClick(boolean isAdd, int position) {
                        if (isAdd) {
                            // Must be set before the camera opens, since uploadFile reads it to
                            // decide which entry receives the uploaded URL.
                            mCurrentCheckPosition = parentPosition;
                            openCamera(12);
                        } else {
                            List<ImageInfo> images = new ArrayList<>();
                            for (int i = 0; i < item.getPhotoList().size(); i++) {
                                images.add(new ImageInfo(item.getPhotoList().get(i)));
                            }
                            GPreviewBuilder.from(CleanTaskDetailActivity.this).setData(images).setCurrentIndex(position).setSingleFling(true).setDrag(false).setType(GPreviewBuilder.IndicatorType.Number).start();
                        }
                    }

                    @Override
                    public void addDeleEnvClick(int position) {
                        // notifyDataSetChanged here belongs to the enclosing row adapter, so every
                        // pending row rebinds and this row's photo grid is rebuilt from the
                        // shortened list.
                        item.getPhotoList().remove(position);
                        notifyDataSetChanged();
                    }
                }));

                //删除本条
                holder.getView(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // parentPosition was captured when the row was bound;
                        // notifyItemRangeChanged rebinds the rows from there on so their captured
                        // positions move down too. For example, deleting row 1 of 3 leaves size 2,
                        // and the former row 2 rebinds with position 1.
                        mTempCheckList.remove(parentPosition);
                        mTempCheckAdapter.notifyItemRemoved(parentPosition);
                        mTempCheckAdapter.notifyItemRangeChanged(parentPosition, mTempCheckList.size());
                        // With no pending entries left, the submit button is hidden.
                        if (mTempCheckList.size() == 0) {
                            mTaskUpBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for storage management and camera access. Granting does nothing more; a permanent
     * denial opens a dialog that can lead to the settings page, and any other denial shows a
     * toast.
     */
    public void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);

        XXPermissions.with(this).permission(permissionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    createPermissionAlertDialog(permissions);
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                }
            }
        });
    }

    public void createPermissionAlertDialog(final List<String> permissions) {
        // The button labelled with R.string.cancel is set as positive and only dismisses; the one
        // labelled with R.string.confirm is set as negative and opens the permission page for the
        // denied permissions.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_tip)).setMessage(getString(R.string.please_give_privacy)).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(CleanTaskDetailActivity.this, permissions);
            }
        }).create();
        // The dialog is shown only when the activity is not finishing, since a dialog on a closing
        // window can fail to attach.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Set by openCamera and read by onActivityResult, so they describe only the latest capture; a
     * second capture before the first result arrives replaces them.
     */
    private File outputImage;
    private Uri outUri;

    private void openCamera(int code) {
        /**
         * “/"为根目录，这里事SD卡的位置，/DCIM在SD卡根目录下，也就是一个文件夹
         */
        File sdRootDir = Environment.getExternalStorageDirectory();
        // The name comes from the current time in milliseconds, under DCIM at the external storage
        // root.
        outputImage = new File(sdRootDir, "/DCIM/" + System.currentTimeMillis() + ".jpg");
        // The result of mkdirs is only logged; if creation fails the camera is still launched with
        // this path.
        if (!outputImage.getParentFile().exists()) {
            boolean res = outputImage.getParentFile().mkdirs();
            if (res) {
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }
        //更换的系统的拍照图片的方法，对其进行低版本适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果是7.0或者以上版本
            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }
        //通过action启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to outUri, which is why
        // onActivityResult reads outUri and not the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        startActivityForResult(intent, code);
    }

    /**
     * 图片压缩
     *
     * @param mList
     */
    private void lubanImageList(final List<String> mList, final OnLubanFinishListener onLubanFinishListener) {
        // Compresses each path asynchronously and collects the results; the listener is called
        // once the number of results equals the number of inputs. With the single input passed
        // from onActivityResult, the first success completes the list.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在压缩");
        }
        final List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            final int finalI = i;
            Luban.with(mContext).load(new File(mList.get(i))).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // The result is inserted at its input's index, so for one input it goes in at
                    // index 0.
                    newimageList.add(finalI, file.getAbsolutePath());
                    // On any compression error the HUD is dismissed and a toast shown, and the
                    // listener is not called for that batch, so nothing is uploaded.
                    if (newimageList.size() == mList.size()) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        onLubanFinishListener.finish(newimageList);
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

    /**
     * Sends the file as a multipart form field named "file". On code 0 it reads "url" from the
     * response, appends it to the photo list of the entry at mCurrentCheckPosition and refreshes
     * the list so the new photo shows; any other code shows the service's msg.
     */
    private void uploadFile(String path) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        mService.uploadFile(builder.build()).map(new Func1<ResponseBody, ResponseBody>() {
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
                String result = null;
                try {
                    result = responseBody.string();
                    if (Utils.isGoodJson(result)) {
                        try {
                            JSONObject jo = new JSONObject(result);
                            int code = jo.getInt("code");
                            String msg = jo.getString("msg");
                            if (code == 0) {
                                String filePath = jo.getString("url");
                                mTempCheckList.get(mCurrentCheckPosition).getPhotoList().add(filePath);
                                mTempCheckAdapter.notifyDataSetChanged();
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
