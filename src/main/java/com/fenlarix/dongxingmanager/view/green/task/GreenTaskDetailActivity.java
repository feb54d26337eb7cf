/*
 * Shows one task loaded by its id, lets the user add completed items with camera photos, and
 * submits the items, a status change or a score. onCreate reads taskId and type from the intent,
 * binds the views, builds the editable item list and loads the detail, and completeData then fills
 * the fields and picks the visible sections from the task state and type. Each pending item in
 * mTempCheckList holds a name and the URLs of its uploaded photos. A photo travels through
 * openCamera, onActivityResult, lubanImageList and uploadFile, which appends the returned URL to
 * the item at mCurrentCheckPosition. addNode sends all pending items as one JSON array;
 * updateTaskStatus and giveScore post the remark or the score, and every request shows and
 * dismisses the shared kProgressHUD.
 */
package com.fenlarix.dongxingmanager.view.green.task;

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
import com.fenlarix.dongxingmanager.entry.GreenTaskDetailEntry;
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

public class GreenTaskDetailActivity extends BaseActivity {
    private ImageView mAddCheckIv;
    /**
     * Intent extra compared with "0" and "1": it decides which sections completeData shows and
     * whether the confirm button changes the status or submits a score.
     */
    private String type;
    private TextView mNameTv, mAddressTv, mContentTv, mTimeTv;
    private EditText mRemarkEt;
    private LinearLayout mNodeHaveLayout;
    private LinearLayout mAddCheckLayout;
    /**
     * Set by openCamera as the camera's output target and read back in onActivityResult, so only
     * one capture can be pending at a time.
     */
    private Uri outUri;
    /**
     * The raw camera file behind outUri; it is deleted once its compressed copy exists.
     */
    private File outputImage;
    private Button mTaskUpBtn, mConfirmBtn;
    /**
     * Holds only the most recently created progress dialog; each request overwrites it and its
     * callbacks dismiss whatever it holds at that moment.
     */
    private KProgressHUD kProgressHUD;
    private EditText mScoreEt;
    private LinearLayout mScoreLayout;
    /**
     * State string from the latest detail load; addNode reads it to decide whether adding items
     * must also move the task to status "2".
     */
    private String lhtaskState;
    /**
     * 0 when the intent carries no "taskId" extra.
     */
    private int taskId;
    private CommonAdapter<TempProEntry> mTempCheckAdapter;
    /**
     * Backing list of mTempCheckAdapter (the same instance), so changes here must be followed by a
     * notify call on that adapter.
     */
    private List<TempProEntry> mTempCheckList = new ArrayList<>();
    /**
     * Index of the item whose add-photo cell was tapped last; uploadFile appends the uploaded URL
     * to this item.
     */
    private int mCurrentCheckPosition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The permission request runs first but does not gate the rest of setup; a denial only
        // shows a toast or a settings dialog.
        requestPermission();
        taskId = getIntent().getIntExtra("taskId", 0);
        type = getIntent().getStringExtra("type");
        // initView must run before addEventListener, which attaches listeners to the views it
        // finds, and before getTaskDetail, whose callback writes to those views.
        initView();
        addEventListener();
        getTaskDetail();
    }

    /**
     * Fetches the task by taskId; on code 0 it stores the state and hands the data to
     * completeData, otherwise it toasts the server message. A body that is not valid JSON is
     * dropped without a message.
     */
    private void getTaskDetail() {
        mService.getGreenTaskDetail(taskId)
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
                            String results = responseBody.string();
                            if (Utils.isGoodJson(results)) {
                                GreenTaskDetailEntry greenTaskDetailEntry = new Gson().fromJson(results, GreenTaskDetailEntry.class);
                                if (greenTaskDetailEntry.getCode() == 0) {
                                    // Stored before completeData so later calls to addNode see the
                                    // state of this load.
                                    lhtaskState = greenTaskDetailEntry.getData().getLhtaskState();
                                    completeData(greenTaskDetailEntry.getData());
                                } else {
                                    ToastUtils.showShortToast(mContext, greenTaskDetailEntry.getMsg());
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
     * Fills the text fields, builds the read-only list of finished nodes, sets section visibility
     * from the state and type, and binds the confirm button. It runs on every detail load, so each
     * call rebuilds the node adapter and replaces the confirm listener.
     */
    private void completeData(GreenTaskDetailEntry.DataBean data) {
        mNameTv.setText(data.getLhtaskName());
        mTimeTv.setText(data.getYjwcTime());
        mAddressTv.setText(data.getLhtaskAddress());
        mContentTv.setText(data.getLhtaskContent());
        // A null remark or estimate is shown as an empty field instead of the text "null".
        mRemarkEt.setText(data.getRemark() == null ? "" : data.getRemark());
        mScoreEt.setText(data.getEstimate() == null ? "" : data.getEstimate());
        // The finished-node list is built only when the server returns at least one node.
        if (data.getNodeList() != null && data.getNodeList().size() > 0) {
            CanScrollRecyclerView recyclerView = findViewById(R.id.add_check_have_recycler);
            // The layout manager turns off this list's own vertical scrolling.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerView.setAdapter(new CommonAdapter<GreenTaskDetailEntry.DataBean.NodeListBean>(mContext, R.layout.item_temp_pro, data.getNodeList()) {
                @Override
                protected void convert(ViewHolder holder, GreenTaskDetailEntry.DataBean.NodeListBean dataBean, int position) {
                    // Reuses the editable item layout for a finished node: the text is recolored,
                    // the label is fixed and the delete control is hidden.
                    EditText editText = holder.getView(R.id.content_et);
                    editText.setTextColor(getResources().getColor(R.color.colorTextSmall));
                    ((TextView) holder.getView(R.id.tv_one)).setText("已完成项");
                    editText.setText(dataBean.getNodeName());
                    holder.getView(R.id.delete_tv).setVisibility(View.GONE);
                    CanScrollRecyclerView photoRecycler = holder.getView(R.id.photo_recycler);
                    photoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                        @Override
                        public boolean canScrollVertically() {
                            return false;
                        }
                    });
                    // Empty paths are filtered out first, so grid positions match preview indices;
                    // for example ["a", "", "b"] becomes ["a", "b"] and tapping "b" opens the
                    // preview at index 1.
                    List<String> photoList = new ArrayList<>();
                    if (dataBean.getImgPaths() != null && dataBean.getImgPaths().size() > 0) {
                        for (int i = 0; i < dataBean.getImgPaths().size(); i++) {
                            if (!TextUtils.isEmpty(dataBean.getImgPaths().get(i))) {
                                photoList.add(dataBean.getImgPaths().get(i));
                            }
                        }
                    }
                    photoRecycler.setAdapter(new CommonAdapter<String>(mContext, R.layout.item_iv_publish, photoList) {
                        @Override
                        protected void convert(ViewHolder holder, String s, int position) {
                            EaseImageView photoIv = holder.getView(R.id.detail_iv);
                            GlideApp.with(mContext).load(s).error(R.drawable.ease_default_image).into(photoIv);
                            holder.getView(R.id.delete_iv).setVisibility(View.GONE);
                            photoIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The preview receives every photo of this node and opens at
                                    // the tapped position.
                                    List<ImageInfo> urlList = new ArrayList<>();
                                    for (int i = 0; i < photoList.size(); i++) {
                                        urlList.add(new ImageInfo(photoList.get(i)));
                                    }
                                    GPreviewBuilder.from(GreenTaskDetailActivity.this)
                                            .setData(urlList)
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
        // State and type select the layout. For example, state "3" with type "1" relabels the
        // confirm button, shows the score field and hides the add section, so the click goes to
        // giveScore. A state outside "1" to "4" leaves visibility as the layout defines it.
        switch (data.getLhtaskState()) {
            case "1":
                // In states "1" and "2" a type "1" caller gets neither the add section nor the
                // bottom bar; any other type gets both.
                if (type.equals("1")) {
                    mAddCheckLayout.setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    mAddCheckLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
                mScoreLayout.setVisibility(View.GONE);
                mNodeHaveLayout.setVisibility(View.GONE);
                break;
            case "2":
                mScoreLayout.setVisibility(View.GONE);
                if (type.equals("1")) {
                    mAddCheckLayout.setVisibility(View.GONE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    mAddCheckLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                }
                // The finished-node section is shown only when nodes exist, even in state "2".
                if (data.getNodeList() != null && data.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "3":
                // In state "3" a type "0" caller gets no bottom bar at all.
                if (type.equals("0")) {
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                } else {
                    mConfirmBtn.setText("评价");
                }
                mScoreLayout.setVisibility(View.VISIBLE);
                if (data.getNodeList() != null && data.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                mAddCheckLayout.setVisibility(View.GONE);
                break;
            // State "4" hides the bottom bar for every type and shows the score field.
            case "4":
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                mScoreLayout.setVisibility(View.VISIBLE);
                if (data.getNodeList() != null && data.getNodeList().size() > 0) {
                    mNodeHaveLayout.setVisibility(View.VISIBLE);
                }
                mAddCheckLayout.setVisibility(View.GONE);
                break;
        }
        // Type "0" sends status "3" along with the remark; any other type submits the score field.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals("0")) {
                    updateTaskStatus("3");

                } else {
                    giveScore();
                }
            }
        });
    }

    /**
     * Sends the score text for taskId. On code 0 it toasts, then one second later sets RESULT_OK
     * and finishes; otherwise it shows the server message.
     */
    private void giveScore() {
        // An empty score stops here with a toast and no request is made.
        if (TextUtils.isEmpty(mScoreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入评价");
            return;
        }
        // The loading dialog is not created while the activity is finishing; the callbacks check
        // for null before dismissing.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(GreenTaskDetailActivity.this, "正在提交");
        }
        // The first argument is always the fixed string "3".
        mService.createScore(String.valueOf(3), taskId, mScoreEt.getText().toString())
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
                            String results = responseBody.string();
                            if (Utils.isGoodJson(results)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(results);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // The delay keeps the activity open for one second after
                                        // the success toast before it returns.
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
     * Wires the add-item icon and the upload button.
     */
    private void addEventListener() {
        mAddCheckIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new item starts with an empty name and its own empty photo list, which the
                // photo grid edits in place.
                List<String> list = new ArrayList<>();
                TempProEntry tempProEntry = new TempProEntry();
                tempProEntry.setName("");
                tempProEntry.setPhotoList(list);
                mTempCheckList.add(tempProEntry);
                // The new item sits at index size() - 1.
                mTempCheckAdapter.notifyItemInserted(mTempCheckList.size() - 1);
                // The upload button appears as soon as one pending item exists; the delete handler
                // hides it again when the list empties.
                mTaskUpBtn.setVisibility(View.VISIBLE);
            }
        });
        mTaskUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any blank name blocks the whole upload: with three items and the second one
                // blank, a toast appears and nothing is sent.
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

    /**
     * Updates the task status with the current remark text. taskState is the new status code.
     */
    private void updateTaskStatus(String taskState) {
        // The dialog is skipped while finishing; the callbacks dismiss it only if the field is
        // set.
        if (!this.isFinishing())
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        mService.updateGreenTaskStatus(taskId, taskState, mRemarkEt.getText().toString())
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
                            String results = responseBody.string();
                            if (Utils.isGoodJson(results)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(results);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // RESULT_OK is set before branching, so the caller gets it
                                        // whether this screen finishes now or stays open.
                                        setResult(RESULT_OK);
                                        // Status "2" keeps the screen open and reloads the detail
                                        // so the new state reshapes the layout; every other status
                                        // finishes the activity.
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

    /**
     * Serializes every pending item and posts them together. On code 0 it may advance the status,
     * clears the pending items and reloads the detail.
     */
    private void addNode() {
        JSONArray nodeList = new JSONArray();
        // Each item becomes one object; for an item named A with photos [u1] and taskId 7, the
        // entry holds nodeName A, lhstaskId 7 and nodeImgPath [u1].
        for (int i = 0; i < mTempCheckList.size(); i++) {
            JSONObject object = new JSONObject();
            TempProEntry entry = mTempCheckList.get(i);
            try {
                object.put("nodeName", entry.getName());
                object.put("lhstaskId", taskId);
                JSONArray images = new JSONArray();
                if (entry.getPhotoList().size() > 0) {
                    for (int i1 = 0; i1 < entry.getPhotoList().size(); i1++) {
                        images.put(entry.getPhotoList().get(i1));
                    }
                }
                object.put("nodeImgPath", images);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nodeList.put(object);
        }
        mService.addGreenNode(nodeList.toString()).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String results = responseBody.string();
                    if (Utils.isGoodJson(results)) {
                        try {
                            JSONObject jsonObject = new JSONObject(results);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "添加成功");
                                // Only a task loaded in state "1" is moved to "2", and that call
                                // reloads the detail again when it succeeds.
                                if (lhtaskState.equals("1")) {
                                    updateTaskStatus("2");
                                }
                                mTaskUpBtn.setVisibility(View.GONE);
                                // The pending items are cleared only after the server accepts
                                // them; on failure they stay for another try.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is the one openCamera is called with from the photo grid; a canceled
        // capture is ignored.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            // Reads the image the camera wrote to outUri, decodes it and saves a copy named after
            // the current time in milliseconds.
            try (InputStream in = getContentResolver().openInputStream(outUri)) {
                bitmap = BitmapFactory.decodeStream(in);
                String file = SDCardUtil.saveToSdCard(this, bitmap, String.valueOf(System.currentTimeMillis()));
                // An empty save path means nothing was saved, so neither compression nor upload
                // starts.
                if (!TextUtils.isEmpty(file)) {
                    List<String> fileList = new ArrayList<>();
                    fileList.add(file);
                    lubanImageList(fileList, new OnLubanFinishListener() {
                        @Override
                        public void finish(List<String> files) {
                            // Only the first compressed path is used, since exactly one file was
                            // passed in.
                            uploadFile(files.get(0));
                            // The raw camera file is deleted after compression; the saved copy is
                            // not touched here.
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
     * Binds views and builds the adapter for the pending items, which stores typed names and photo
     * changes directly into each TempProEntry.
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
        CanScrollRecyclerView recyclerView = findViewById(R.id.check_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Rows are bound from mTempCheckList; parentPosition is captured per bind and used later
        // by the photo and delete handlers.
        mTempCheckAdapter = new CommonAdapter<TempProEntry>(mContext, R.layout.item_temp_pro, mTempCheckList) {
            @Override
            protected void convert(ViewHolder holder, final TempProEntry tempProEntry, final int parentPosition) {
                ((TextView) holder.getView(R.id.tv_one)).setText("任务项");
                EditText editText = holder.getView(R.id.content_et);
                // Rows are recycled, so the watcher left on this EditText by an earlier bind is
                // removed first; otherwise setText below would fire it and write this text into
                // the earlier item, and watchers would pile up.
                if (editText.getTag() instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) editText.getTag());
                }
                editText.setText(tempProEntry.getName());
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Cleared text clears the name too, so the empty-name check before upload
                        // catches it.
                        if (s != null) {
                            tempProEntry.setName(s.toString());
                        }
                    }
                };
                editText.addTextChangedListener(textWatcher);
                // The tag keeps this watcher so the next bind of this view can remove it.
                editText.setTag(textWatcher);
                CanScrollRecyclerView photoRecycler = holder.getView(R.id.photo_recycler);
                photoRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // The grid gets the item's own photo list, so a delete in the grid changes the
                // item's data directly.
                photoRecycler.setAdapter(new FishEnvAdapter(mContext, tempProEntry.getPhotoList(), new FishEnvAdapter.AddEnvClickListener() {
                    @Override
                    public void addDeleEnvClick(int position) {
                        tempProEntry.getPhotoList().remove(position);
                        // This is the outer item adapter's notifyDataSetChanged, so every item row
                        // rebinds with the updated photo list.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void addEnvClick(boolean isAdd, int position) {
                        if (isAdd) {
                            // The item position is recorded before the camera opens, so the later
                            // upload knows which item gets the URL.
                            mCurrentCheckPosition = parentPosition;
                            openCamera(12);
                        } else {
                            List<ImageInfo> urlList = new ArrayList<>();
                            for (int i = 0; i < tempProEntry.getPhotoList().size(); i++) {
                                urlList.add(new ImageInfo(tempProEntry.getPhotoList().get(i)));
                            }
                            GPreviewBuilder.from(GreenTaskDetailActivity.this)
                                    .setData(urlList)
                                    .setCurrentIndex(position)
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
                        // Removal uses the position captured at bind time; notifyItemRangeChanged
                        // rebinds the following rows so their captured positions update. With
                        // three items, deleting index 0 rebinds the former 1 and 2 as 0 and 1.
                        mTempCheckList.remove(parentPosition);
                        mTempCheckAdapter.notifyItemRemoved(parentPosition);
                        mTempCheckAdapter.notifyItemRangeChanged(parentPosition, mTempCheckList.size());
                        if (mTempCheckList.size() == 0) {
                            mTaskUpBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(mTempCheckAdapter);
    }


    /**
     * Asks for storage and camera access; a grant needs no action. A denial marked as permanent
     * opens the settings dialog, any other denial shows a toast.
     */
    public void requestPermission() {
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
                            ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                        }
                    }
                });
    }

    /**
     * Explains why access is needed. The button placed as positive, labeled with the cancel
     * string, only dismisses; the one placed as negative, labeled with the confirm string, opens
     * the app's permission settings page.
     */
    public void createPermissionAlertDialog(List<String> permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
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
                        XXPermissions.startPermissionActivity(GreenTaskDetailActivity.this, permissions);
                    }
                });
        AlertDialog alertDialog = builder.create();
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }


    /**
     * Creates a file under the external storage DCIM folder named by the current milliseconds,
     * then asks a camera app to write the full-size image there.
     */
    private void openCamera(int requestCode) {
        File fileDir = Environment.getExternalStorageDirectory();
        outputImage = new File(fileDir, "/DCIM/" + System.currentTimeMillis() + ".jpg");
        if (!outputImage.getParentFile().exists()) {
            if (outputImage.getParentFile().mkdirs()) {
                // Both branches only log; a failed mkdirs does not stop the capture.
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the image to outUri instead of returning a
        // thumbnail, which is why onActivityResult reads outUri rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts one asynchronous Luban compression per path under a single progress dialog and calls
     * the listener with the compressed paths.
     */
    private void lubanImageList(List<String> imageList, OnLubanFinishListener listener) {
        if (!this.isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(GreenTaskDetailActivity.this, "正在压缩");
        }
        List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            // The loop index is copied into an effectively final local so the callback can use it.
            int finalI = i;
            Luban.with(mContext).load(new File(imageList.get(i))).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File file) {
                    // Each result is inserted at its input index, so the output list keeps the
                    // input order. Completion is detected when the result count reaches the input
                    // count. A file that fails compression never reaches this, so the listener is
                    // never called; onError closes the progress dialog instead.
                    newimageList.add(finalI, file.getAbsolutePath());
                    if (newimageList.size() == imageList.size()) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // The listener runs on the call that completes the set, with the whole
                        // list.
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

    /**
     * Callback that receives the compressed file paths once every input has been compressed.
     */
    private interface OnLubanFinishListener {
        void finish(List<String> files);
    }

    private void uploadFile(String path) {
        if (!this.isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(GreenTaskDetailActivity.this, "正在提交");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        builder.addFormDataPart("file", file.getName(), fileBody);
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
                try {
                    String results = responseBody.string();
                    if (Utils.isGoodJson(results)) {
                        try {
                            JSONObject jsonObject = new JSONObject(results);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                String url = jsonObject.getString("url");
                                // The target item is chosen by mCurrentCheckPosition, which was
                                // set when the camera was opened for that item.
                                mTempCheckList.get(mCurrentCheckPosition).getPhotoList().add(url);
                                // A full refresh rebinds every item, so the new photo appears in
                                // that item's grid.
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
