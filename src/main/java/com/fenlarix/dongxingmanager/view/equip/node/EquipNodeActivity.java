/*
 * Lets a user inspect one equipment node, attach photos and submit an inspection record. The
 * node's display data and id arrive as intent extras. Photos go through a fixed pipeline:
 * openCamera writes to outputImage through outUri, and onActivityResult decodes that image and
 * saves a copy. lubanImageList compresses the copy, uploadFile sends it, and the returned URL is
 * appended to mPhotoList, which FishEnvAdapter displays. commitData then posts the node id, the
 * remark and all collected URLs. A single kProgressHUD field is shared by the compress, upload and
 * submit steps, each replacing it and dismissing it on completion.
 */
package com.fenlarix.dongxingmanager.view.equip.node;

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
import com.fenlarix.dongxingmanager.entry.EquipNodeEntry;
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

public class EquipNodeActivity extends BaseActivity {
    /**
     * Node shown in the header; may be null if the extra was absent, in which case the header
     * fields stay unset.
     */
    private EquipNodeEntry.DataBean dataBean;

    /**
     * Sent as "id" in the submission; defaults to 0 when the intent has no "nodeId" extra.
     */
    private int nodeId;
    private EditText mRemarkEt;
    /**
     * Camera target file and its Uri; set in openCamera and read back in onActivityResult, so
     * openCamera must run before a request-code 12 result arrives. Both are kept in the saved
     * instance state, as the screen may be recreated while the camera is in front.
     */
    private File outputImage;
    private Uri outUri;
    /**
     * Server URLs of uploaded photos, shared by reference with fishEnvAdapter and sent as imgpaths
     * on submit.
     */
    private List<String> mPhotoList = new ArrayList<>();
    private FishEnvAdapter fishEnvAdapter;
    /**
     * Holds whichever loading dialog was created last; each async step dismisses it through this
     * field.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_node);
        // The permission request is asynchronous, so setup continues without waiting for the
        // user's answer.
        requestPermission();
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        dataBean = (EquipNodeEntry.DataBean) getIntent().getSerializableExtra("node");
        nodeId = getIntent().getIntExtra("nodeId", 0);
        if (savedInstanceState != null) {
            outputImage = (File) savedInstanceState.getSerializable("outputImage");
            outUri = savedInstanceState.getParcelable("outUri");
            mPhotoList.addAll(savedInstanceState.getStringArrayList("photos"));
        }
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("outputImage", outputImage);
        outState.putParcelable("outUri", outUri);
        outState.putStringArrayList("photos", new ArrayList<>(mPhotoList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 12 matches the code openCamera is called with from the add-photo tile.
            case 12:
                if (resultCode == RESULT_OK) {
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {
                        // Decodes the full image the camera wrote to outUri and saves it again
                        // under a millisecond timestamp name, yielding the path fed to
                        // compression.
                        String filePath = SDCardUtil.saveToSdCard(this,
                                BitmapFactory.decodeStream(in),
                                String.valueOf(System.currentTimeMillis()));
                        // An empty path means nothing was saved, so no compression or upload
                        // starts.
                        if (!TextUtils.isEmpty(filePath)) {
                            List<String> list = new ArrayList<>();
                            list.add(filePath);
                            // A one-element list is passed, so the finish callback fires after
                            // that single compression.
                            lubanImageList(list, new OnLubanFinishListener() {
                                @Override
                                public void finish(List<String> mList) {
                                    // Index 0 is the only compressed path; the upload adds the
                                    // resulting URL to the photo grid.
                                    uploadFile(mList.get(0));
                                    if (outputImage != null && outputImage.exists()) {
                                        // Removes the raw camera capture once its compressed copy
                                        // exists; the saved copy from SDCardUtil is not deleted
                                        // here.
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
        TextView specTv = findViewById(R.id.spec_tv);
        TextView locationTv = findViewById(R.id.location_tv);
        // Header fields are filled only when the node extra was present.
        if (dataBean != null){
            nameTv.setText(dataBean.getFacilityName());
            specTv.setText(dataBean.getSpecification());
            locationTv.setText(dataBean.getLocation());
        }
        CanScrollRecyclerView photoRecycler = findViewById(R.id.photo_recycler);
        // Three-column grid whose layout manager never scrolls vertically, so the grid does not
        // scroll on its own.
        photoRecycler.setLayoutManager(new GridLayoutManager(EquipNodeActivity.this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter reports either a delete at index i or a tap at a position, with isAdd
        // marking the add-photo tile.
        fishEnvAdapter = new FishEnvAdapter(mContext, mPhotoList, new FishEnvAdapter.AddEnvClickListener() {
            @Override
            public void addDeleEnvClick(int i) {
                // Removes the URL locally only; nothing is sent to the server until commitData
                // posts the remaining list.
                mPhotoList.remove(i);
                fishEnvAdapter.notifyDataSetChanged();
            }

            @Override
            public void addEnvClick(boolean isAdd, int position) {
                if (isAdd) {
                    // Starts the capture pipeline that ends in onActivityResult case 12.
                    openCamera(12);
                } else {
                    // Wraps every uploaded URL so the previewer opens on the tapped photo, e.g.
                    // position 2 shows the third URL and lets the user page through all of them.
                    List<ImageInfo> imageList = new ArrayList<>();
                    for (int i = 0; i < mPhotoList.size(); i++) {
                        ImageInfo imageInfo = new ImageInfo(mPhotoList.get(i));
                        imageList.add(imageInfo);
                    }

                    GPreviewBuilder.from(EquipNodeActivity.this)
                            .setData(imageList)
                            .setCurrentIndex(position)
                            .setSingleFling(true)
                            .setDrag(false)
                            .setType(GPreviewBuilder.IndicatorType.Number)//指示器类型
                            .start();

                }
            }
        });
        photoRecycler.setAdapter(fishEnvAdapter);
    }

    /**
     * Requests storage management and camera access together; granting needs no action, and denial
     * is handled in onDenied.
     */
    public void requestPermission(){
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.CAMERA);
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String > granted, boolean isAll) {

                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // never is true when the user blocked future prompts, so only the settings
                        // screen can grant access; otherwise a toast is shown.
                        if (never) {
                            createPermissionAlertDialog(denied);
                        } else {
                            ToastUtils.showShortToast(mContext, getString(R.string.fail_permission));
                        }
                    }
                });
    }

    public void createPermissionAlertDialog(List<String> denied){
        // The button with the cancel label only closes the dialog; the one with the confirm label
        // also opens the permission settings for the denied list.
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
                        XXPermissions.startPermissionActivity(EquipNodeActivity.this, denied);
                    }
                }).create();
        // Skips showing the dialog if the activity is already finishing, since a dialog cannot be
        // attached then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void openCamera(int reqCode) {
        // The target is the DCIM folder under external storage, named with the current
        // milliseconds so each capture gets a new file.
        File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
        //创建一个文件夹
        outputImage = new File(sdCardDir, "/DCIM/" + System.currentTimeMillis() + ".jpg");
        // Creates DCIM when missing so the camera app has a place to write.
        if (!outputImage.getParentFile().exists()) {
            if (outputImage.getParentFile().mkdirs()) {
                Log.d("xxx", "创建成功");
            } else {
                Log.d("xxx", "文件已存在");
            }
        }
        //系统中要求我们使用FileProvider类来生成文件路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the camera app gets a content Uri from this provider authority,
            // which must match the manifest; older versions get a plain file Uri.
            outUri = FileProvider.getUriForFile(this, "com.fenlarix.dongxingmanager.fileprovider", outputImage);
        } else {
            outUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //将File对象转换为Uri并启动照相程序
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        // The camera writes the full image to outUri, and the result comes back to
        // onActivityResult with this request code.
        startActivityForResult(intent, reqCode);
    }

    /**
     * Its View parameter is unused here.
     */
    public void commitData(View view) {
        // A remark is required; photos are optional and an empty imgpaths array is sent when none
        // were added.
        if (TextUtils.isEmpty(mRemarkEt.getText())){
            ToastUtils.showShortToast(mContext, "请输入巡检信息");
            return;
        }
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", nodeId);
            // The inspection state is always submitted as the string "1".
            jsonObject.put("xjstate", "1");
            JSONArray jsonArray = new JSONArray();
            if (mPhotoList.size() > 0) {
                for (int i = 0; i < mPhotoList.size(); i++) {
                    jsonArray.put(mPhotoList.get(i));
                }
            }
            // The array holds the server URLs collected by uploadFile, in the order they were
            // added.
            jsonObject.put("imgpaths", jsonArray);
            jsonObject.put("sbxjrecord", mRemarkEt.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException above would leave a partly filled object, which is still sent.
        mService.updateEquipNodeInfo(jsonObject.toString())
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
                                   // The loading dialog is dismissed before parsing, so it closes
                                   // even when the body is not JSON.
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
                                               // On code 0 the caller receives RESULT_OK and the
                                               // screen closes; otherwise the server msg is toasted
                                               // and the user can retry.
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
                                // Failure only dismisses the dialog and prints the error; the form
                                // keeps its contents for another attempt.
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Compresses each path asynchronously and calls the listener once, when the number of results
     * equals the number of inputs.
     */
    private void lubanImageList(final List<String> mList, final OnLubanFinishListener listener) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在压缩");
        }
        // Results are inserted at their input index, keeping output order aligned with mList.
        final List<String> newimageList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            final int finalI = i;
            Luban.with(mContext).load(new File(mList.get(i))).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(File newFile) {
                    newimageList.add(finalI, newFile.getAbsolutePath());
                    // For the single-item list from onActivityResult, the first success makes both
                    // sizes 1, so the dialog closes and finish runs.
                    if (newimageList.size() == mList.size()) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        listener.finish(newimageList);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A failed compression closes the dialog and tells the user; the result count
                    // never reaches the input size, so finish is not called.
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
     * Callback that receives the compressed file paths from lubanImageList.
     */
    private interface OnLubanFinishListener {
        void finish(List<String> mList);
    }

    /**
     * Shows a new loading dialog in the shared field, replacing the compression one that was
     * already dismissed.
     */
    private void uploadFile(String filePath) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file = new File(filePath);
        // Sends the file as a single multipart form field named "file" under its own file name.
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
                                                   // The server's url, not the local path, is what is
                                                   // kept for preview and for submission.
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
                                // Upload failure closes the dialog and leaves mPhotoList
                                // unchanged.
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                throwable.printStackTrace();
                            }
                        });
    }
}
