/*
 * Records one patrol node, passed as the "node" extra. A photo is taken with the camera into a
 * file under DCIM, decoded and re-saved through SDCardUtil, compressed with Luban and uploaded.
 * The server's URL is then added to mPhotoList, which backs the photo grid. commitData sends the
 * node id, state "1", those URLs and the typed remark to addRoadTaskNode, and returns RESULT_OK on
 * code 0. The compress, upload and submit steps each assign kProgressHUD a new dialog from
 * DialogBuild, so the field always holds the latest one.
 */
package com.fenlarix.dongxingmanager.view.road.node;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.RoadTaskDetailEntry;
import com.fenlarix.dongxingmanager.entry.ImageInfo;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SDCardUtil;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.sample.detail.adapter.FishEnvAdapter;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.previewlibrary.GPreviewBuilder;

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
 * 巡更站点记录: 拍照, 填写巡更信息后提交
 */
public class RoadNodeActivity extends BaseActivity {
    /**
     * The node being recorded, cast from the "node" extra. initView checks it for null before
     * showing its name.
     */
    private RoadTaskDetailEntry.DataBean.NodeListBean dataBean;

    private EditText mRemarkEt;
    /**
     * Target file of the latest openCamera call. onActivityResult deletes it once uploadFile has
     * been called for the compressed copy.
     */
    private File outputImage;
    /**
     * Handed to the camera as EXTRA_OUTPUT and read back in onActivityResult. It is a FileProvider
     * content Uri on Android N and later, and a file Uri before.
     */
    private Uri outUri;
    /**
     * Server URLs of uploaded photos, in upload-completion order. FishEnvAdapter displays this
     * same list object and commitData sends it as imgPaths, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<String> mPhotoList = new ArrayList<>();
    private FishEnvAdapter fishEnvAdapter;
    /**
     * One dialog slot for every step. Each step overwrites it, so a callback dismisses whichever
     * dialog was created last.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_node);

        // The permission result arrives through callbacks and is not awaited, so the view is built
        // whether or not anything is granted.
        requestPermission();
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        dataBean = (RoadTaskDetailEntry.DataBean.NodeListBean) getIntent().getSerializableExtra("node");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // 12 is the request code passed to openCamera from the add tile; any other code does
            // nothing here.
            case 12:
                // A cancelled capture skips the whole branch, and outputImage is not deleted on
                // that path.
                if (resultCode == RESULT_OK) {
                    // Reads the full-size photo the camera wrote to outUri; the data intent is not
                    // used. try-with-resources closes the stream even when an exception leaves the
                    // block.
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {

                        // The decoded bitmap is written out again under a millisecond-timestamp
                        // name. An empty returned path ends the flow with nothing uploaded.
                        String filePath = SDCardUtil.saveToSdCard(this,
                                BitmapFactory.decodeStream(in),
                                String.valueOf(System.currentTimeMillis()));

                        if (!TextUtils.isEmpty(filePath)) {
                            List<String> list = new ArrayList<>();
                            list.add(filePath);

                            // lubanImageList works on lists, so the single path is wrapped in a
                            // one-item list.
                            lubanImageList(list, new OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> mList) {

                                    // Only one file was queued, so index 0 holds its compressed
                                    // path.
                                    uploadFile(mList.get(0));
                                    // The raw camera file is removed right after the upload
                                    // starts; uploadFile only uses the compressed path it was
                                    // given.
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

    private void initView() {
        mRemarkEt = findViewById(R.id.remark_et);
        ((TextView) findViewById(R.id.title_tv)).setText("校验节点");
        TextView nameTv = findViewById(R.id.name_tv);
        if (dataBean != null) {
            nameTv.setText(dataBean.getNodeName());
        }
        CanScrollRecyclerView photoRecycler = findViewById(R.id.photo_recycler);

        // Three photos per row. Vertical scrolling is switched off, so the grid itself does not
        // scroll.
        photoRecycler.setLayoutManager(new GridLayoutManager(RoadNodeActivity.this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        fishEnvAdapter = new FishEnvAdapter(mContext, mPhotoList, new FishEnvAdapter.AddEnvClickListener() {
            @Override
            public void addDeleEnvClick(int i) {

                // Removes the URL from the local list only. No request is sent, so the uploaded
                // file stays on the server.
                mPhotoList.remove(i);
                fishEnvAdapter.notifyDataSetChanged();
            }

            @Override
            public void addEnvClick(boolean isAdd, int position) {
                // isAdd marks the add tile, which opens the camera. A tap on any other tile
                // previews the photos.
                if (isAdd) {

                    openCamera(12);
                } else {

                    // Preview items are built from mPhotoList in list order, so the tapped
                    // position points at the same photo in the preview.
                    List<ImageInfo> imageList = new ArrayList<>();
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo(mPhotoList.get(i));
                        imageList.add(imageInfo);
                    }

                    GPreviewBuilder.from(RoadNodeActivity.this)
                            .setData(imageList)
                            .setCurrentIndex(position)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Number)
                            .start();

                }
            }
        });
        photoRecycler.setAdapter(fishEnvAdapter);
    }

    public void requestPermission(){
        List<String> permissionList = new ArrayList<>();
        // Storage management and camera are asked for in one XXPermissions request; the callbacks
        // receive the granted or denied subsets.
        permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.CAMERA);
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {

                    // Granting needs no action; the camera is opened later from the add tile.
                    @Override
                    public void onGranted(List<String > granted, boolean isAll) {

                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {

                        // When never is true the user has blocked further prompts, so only the
                        // settings page can grant them and the dialog offers it. Otherwise a toast
                        // reports the failure.
                        if (never) {
                            createPermissionAlertDialog(denied);
                        } else {
                            ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                        }
                    }
                });
    }

    public void createPermissionAlertDialog(List<String> denied){

        // The cancel label is on the positive button and only closes. The confirm label is on the
        // negative button and opens the settings page for the denied permissions.
        final AlertDialog dialog = new AlertDialog.Builder(this)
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
                        XXPermissions.startPermissionActivity(RoadNodeActivity.this, denied);
                    }
                }).create();

        // No dialog is shown on a finishing activity.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void openCamera(int reqCode) {

        // The photo goes to DCIM under the external storage root, named by the current time in
        // milliseconds so each capture gets its own file.
        File sdCardDir = Environment.getExternalStorageDirectory();

        outputImage = new File(sdCardDir, "/DCIM/" + System.currentTimeMillis() + ".jpg");

        // Creates DCIM if it is missing. Either mkdirs result is only logged, and the capture goes
        // ahead regardless.
        if (!outputImage.getParentFile().exists()) {
            if (outputImage.getParentFile().mkdirs()) {
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }

        // From Android N on, handing a file Uri to another app throws FileUriExposedException, so
        // a FileProvider content Uri is used. Its authority must match the provider this app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With EXTRA_OUTPUT set, the camera writes the full image to outUri instead of returning a
        // thumbnail, which is why onActivityResult reads outUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

        startActivityForResult(intent, reqCode);
    }

    /**
     * Has the signature of a click handler taking a View, and posts the node record to the server.
     */
    public void commitData(View view) {

        // The remark is required but photos are not; an empty mPhotoList is sent as an empty
        // imgPaths array.
        if (TextUtils.isEmpty(mRemarkEt.getText())){
            ToastUtils.showShortToast(mContext, "请输入巡更信息");
            return;
        }
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Body fields: the node's id, state "1", imgPaths holding the uploaded URLs in list order,
        // and the remark text.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", dataBean.getId());

            jsonObject.put("state", "1");
            JSONArray jsonArray = new JSONArray();
            if (mPhotoList.size() > 0) {
                for (int i = 0; i < mPhotoList.size(); i++) {
                    jsonArray.put(mPhotoList.get(i));
                }
            }

            jsonObject.put("imgPaths", jsonArray);
            jsonObject.put("remark", mRemarkEt.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The map returns the body unchanged; subscribeOn and observeOn put the request on io and
        // the handling on the main thread.
        mService.addRoadTaskNode(jsonObject.toString())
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
                                       String result = responseBody.string();
                                       // A body that fails isGoodJson is ignored, and the form
                                       // stays open.
                                       if (Utils.isGoodJson(result)) {
                                           try {
                                               JSONObject jsonObject = new JSONObject(result);
                                               int code = jsonObject.getInt("code");
                                               String msg = jsonObject.getString("msg");

                                               // Code 0 sends RESULT_OK back and closes the screen.
                                               // Any other code shows msg and keeps the form for
                                               // another try.
                                               if (code == 0) {
                                                   ToastUtils.showShortToast(mContext, "提交成功");
                                                   setResult(RESULT_OK);
                                                   finish();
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
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                // A failed request only closes the dialog and logs, with no
                                // message to the user.
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Compresses each path with Luban and calls the listener once the result list is as long as
     * the input list. Here it is only called with one path.
     */
    private void lubanImageList(final List<String> mList, final OnLubanFinishListener listener) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在压缩");
        }

        // Collects compressed paths. If any file fails, the list never reaches the input size, and
        // the listener is never called.
        final List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            final int finalI = i;
            Luban.with(mContext).load(new File(mList.get(i))).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File newFile) {
                    // Inserts at the input's index; with the single input used here, that is index
                    // 0.
                    newimageList.add(finalI, newFile.getAbsolutePath());

                    if (newimageList.size() == mList.size()) {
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

    /**
     * Receives the compressed paths from lubanImageList once all have arrived.
     */
    private interface OnLubanFinishListener {
        void finish(List<String> mList);
    }

    /**
     * Uploads one image and, on code 0, appends the returned url to mPhotoList and refreshes the
     * grid.
     */
    private void uploadFile(String filePath) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);

        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        mService.uploadFile(builder.build())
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
                                       String result = responseBody.string();
                                       if (Utils.isGoodJson(result)) {
                                           try {
                                               JSONObject jsonObject = new JSONObject(result);
                                               int code = jsonObject.getInt("code");
                                               String msg = jsonObject.getString("msg");
                                               if (code == 0) {

                                                   // The server's url, not the local path, is stored
                                                   // and later sent in imgPaths. Appending makes the
                                                   // grid order follow upload completion order.
                                                   String url = jsonObject.getString("url");
                                                   mPhotoList.add(url);
                                                   fishEnvAdapter.notifyDataSetChanged();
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
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                // An upload error only closes the dialog and logs. The photo is
                                // not added, and the user can tap the add tile again.
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
    }
}
