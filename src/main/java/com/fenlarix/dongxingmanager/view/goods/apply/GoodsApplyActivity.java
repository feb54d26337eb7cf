/*
 * Runs a material-application screen whose behaviour is chosen by the "type" intent extra, with
 * four recognised values: new application, edit, view status and approval. onCreate reads the
 * mode, initView binds views and wires the handlers for that mode, and queryGoodsList loads the
 * department's materials into mGoodsList and preselects the first one. Edit, view and approval
 * modes also fetch the existing application by goodsId through getGoodsApplyDetail. Each submit
 * path checks its input, shows a progress HUD, sends the request through mService on the io
 * scheduler and handles the reply on the main thread, finishing the screen one second after a
 * success code.
 */
package com.fenlarix.dongxingmanager.view.goods.apply;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.GoodsApplyDetailEntry;
import com.fenlarix.dongxingmanager.entry.GoodsListEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every request here reads the body as a string, accepts it only when Utils.isGoodJson passes, and
 * treats "code" 0 as success; any other code shows the server's "msg" in a toast.
 */
public class GoodsApplyActivity extends BaseActivity {

    private EditText mTitleEt;
    private EditText mNumberEt;
    private TextView mGoodsTv;
    private TextView mSpecTv;
    private TextView mStoreTv;
    private TextView mTimeTv;
    private Button mNotBtn;
    private Button mConfirmBtn;
    /**
     * Holds the materials from the last successful list query; the picker adapter built in
     * createDialog wraps this same list object, so it shows whatever has loaded by the time the
     * dialog opens.
     */
    private List<GoodsListEntry.DataBean> mGoodsList = new ArrayList<>();
    /**
     * Id of the currently chosen material, sent as "materialId"; it is set by the first-item
     * preselect in queryGoodsList or by a tap in the picker dialog.
     */
    private int mCurrentGoodsId;
    //0  新增  1修改  2查看申领状态    3审批
    private String  type;
    /**
     * These views sit inside has_select_layout and show the already-saved application in edit,
     * view and approval modes.
     */
    private TextView mHasPersonTv;
    private TextView mHasNumTv;
    private TextView mHasGoodsTv;
    private TextView mHasTimeTv;
    /**
     * Id of an existing application, read from the "goodsId" extra in modes 1 to 3, defaulting to
     * 0 when absent; the detail, update and check requests use it.
     */
    private int goodsId;
    /**
     * Created only when the activity is not finishing, so every dismiss site checks it for null
     * first.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Stock of the chosen material, boxed so that null can mean no material has been chosen yet;
     * the add and update checks rely on that.
     */
    private Integer inventory;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_apply);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        // The mode must be read before initView, because initView branches on it.
        type = getIntent().getStringExtra("type");
        initView();
        // Runs after initView so the views its callback writes to have already been bound.
        queryGoodsList();
    }

    /**
     * Opens a list of the loaded materials; tapping a row copies that material's name, spec and
     * stock into the form and updates mCurrentGoodsId and inventory.
     */
    private void createDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (!isFinishing()) {
            alertDialog.show();
        }
        // The content is set after show(), so it replaces the layout the AlertDialog installs on
        // first show. If the activity is finishing, the dialog is never shown but its content is
        // still built.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(inflate);
        inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        RecyclerView recyclerView = inflate.findViewById(R.id.select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A new adapter is built on each opening, so an empty mGoodsList gives an empty list with
        // only the close icon working.
        recyclerView.setAdapter(new CommonAdapter<GoodsListEntry.DataBean>(this, R.layout.item_select_layout, mGoodsList) {
            @Override
            protected void convert(ViewHolder holder, GoodsListEntry.DataBean data, int position) {
                TextView textView = holder.getView(R.id.select_tv);
                textView.setText(data.getMaterialName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog closes before the form fields are filled, and the chosen
                        // row's values overwrite any earlier preselect.
                        alertDialog.dismiss();
                        mGoodsTv.setText(data.getMaterialName());
                        mSpecTv.setText(data.getSpec());
                        mStoreTv.setText(String.valueOf(data.getInventory()));
                        mCurrentGoodsId = data.getId();
                        inventory = data.getInventory();
                    }
                });
            }
        });
    }

    /**
     * Fetches the materials for the deptId stored in SharedPreferences. The identity map passes
     * the body through unchanged; subscribeOn(io) keeps the network call off the main thread, and
     * observeOn(mainThread) lets the callback touch views.
     */
    private void queryGoodsList() {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.queryGoodsList(deptId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                GoodsListEntry goodsListEntry = new Gson().fromJson(result, GoodsListEntry.class);
                                if (goodsListEntry.getCode() == 0) {
                                    // The list is cleared only on a success code, so a failed or
                                    // unparsable reply leaves the earlier list in place.
                                    mGoodsList.clear();
                                    if (goodsListEntry.getData() != null && goodsListEntry.getData().size() > 0) {
                                        mGoodsList.addAll(goodsListEntry.getData());
                                    }
                                    // The first material is preselected so that inventory and
                                    // mCurrentGoodsId are non-null before any submit; with an
                                    // empty list both keep their earlier values, and a first query
                                    // with no data leaves inventory null.
                                    if (mGoodsList.size() > 0) {
                                        mGoodsTv.setText(mGoodsList.get(0).getMaterialName());
                                        mSpecTv.setText(mGoodsList.get(0).getSpec());
                                        inventory = mGoodsList.get(0).getInventory();
                                        mStoreTv.setText(String.valueOf(mGoodsList.get(0).getInventory()));
                                        mCurrentGoodsId = mGoodsList.get(0).getId();
                                    }
                                } else {
                                    // IOException from reading the body and stream errors are only
                                    // printed; the user sees nothing in those cases.
                                    ToastUtils.showShortToast(mContext,goodsListEntry.getMsg());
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
     * Loads the application identified by goodsId and fills the editable title plus the read-only
     * time, material and quantity views.
     */
    private void getGoodsApplyDetail() {
        mService.queryApplyDetail(goodsId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                GoodsApplyDetailEntry goodsApplyDetailEntry = new Gson().fromJson(result, GoodsApplyDetailEntry.class);
                                if (goodsApplyDetailEntry.getCode() == 0) {
                                    // The title goes into the editable field so edit mode can
                                    // resubmit it, while the saved time goes to mHasTimeTv, not to
                                    // mTimeTv, which in this class gets text only from the time
                                    // picker.
                                    mTitleEt.setText(goodsApplyDetailEntry.getData().getApplyTitle());
                                    mHasTimeTv.setText(goodsApplyDetailEntry.getData().getApplyTime());
                                    // Only the first entry of the material list is shown, for
                                    // example an application holding two materials displays just
                                    // the first one's name and "数量:" plus its applyNum.
                                    mHasGoodsTv.setText(goodsApplyDetailEntry.getData().getMaterialList().get(0).getMaterialName());
                                    mHasNumTv.setText("数量:"+goodsApplyDetailEntry.getData().getMaterialList().get(0).getApplyNum());
                                } else {
                                    ToastUtils.showShortToast(mContext,goodsApplyDetailEntry.getMsg());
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
     * Binds views, then wires handlers for the mode in type; an empty type skips the switch and
     * leaves the layout's default visibility and button handlers.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("物料申请");
        mTitleEt = findViewById(R.id.name_et);
        mNumberEt = findViewById(R.id.number_et);
        mGoodsTv = findViewById(R.id.goods_select_tv);
        mSpecTv = findViewById(R.id.spec_tv);
        mStoreTv = findViewById(R.id.store_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mNotBtn = findViewById(R.id.not_btn);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mHasPersonTv = findViewById(R.id.has_person_tv);
        mHasNumTv = findViewById(R.id.has_number_tv);
        mHasGoodsTv = findViewById(R.id.has_goods_tv);
        mHasTimeTv = findViewById(R.id.has_time_tv);
        // Mode 0 submits a new application, mode 1 edits one, mode 2 only displays one, and mode 3
        // approves or rejects one; any other non-empty value matches no case.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "0":
                    mNotBtn.setVisibility(View.GONE);
                    mConfirmBtn.setText("提交");
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addGoodsApply();
                        }
                    });
                    mTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The boolean array turns on year, month, day, hour and minute and
                            // hides seconds, and the chosen date is formatted by
                            // Utils.getSecondTime into mTimeTv.
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date,View view) {
                                    mTimeTv.setText(Utils.getSecondTime(date));
                                }
                            }).setType(new boolean[]{true, true, true, true, true, false}).build().show();
                        }
                    });
                    break;
                case "1":
                    // Edit mode keeps the new-application form and adds the saved-details block;
                    // the form still starts from the first-material preselect rather than the
                    // saved material.
                    goodsId = getIntent().getIntExtra("goodsId", 0);
                    mTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date,View view) {
                                    mTimeTv.setText(Utils.getSecondTime(date));
                                }
                            }).setType(new boolean[]{true, true, true, true, true, false}).build().show();
                        }
                    });
                    mNotBtn.setVisibility(View.GONE);
                    mConfirmBtn.setText("修改");
                    // The detail request is issued from initView, so it runs alongside
                    // queryGoodsList, and either reply may arrive first.
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    getGoodsApplyDetail();
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateGoodsApply();
                        }
                    });
                    break;
                case "2":
                    goodsId = getIntent().getIntExtra("goodsId", 0);
                    // View mode hides every input and the bottom buttons, leaving only the title
                    // and the saved-details block.
                    findViewById(R.id.goods_select_layout).setVisibility(View.GONE);
                    findViewById(R.id.number_input_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    findViewById(R.id.select_time_layout).setVisibility(View.GONE);
                    getGoodsApplyDetail();
                    break;
                case "3":
                    goodsId = getIntent().getIntExtra("goodsId", 0);
                    findViewById(R.id.goods_select_layout).setVisibility(View.GONE);
                    findViewById(R.id.number_input_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.select_time_layout).setVisibility(View.GONE);
                    getGoodsApplyDetail();
                    // Approval mode shows the bottom bar; confirm sends status "1" and the other
                    // button sends "2", each only after the confirmation dialog.
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createCheckDialog("1");
                        }
                    });
                    mNotBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createCheckDialog("2");
                        }
                    });
                    break;
            }
        }
        // Attached in every mode, including when the switch matched nothing, so the material
        // picker is always wired.
        mGoodsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialog();
            }
        });
    }

    /**
     * Asks the user to confirm an approval ("1") or rejection (any other value, "2" in practice).
     * The positive slot is labelled as cancel and only dismisses, while the negative slot is
     * labelled as confirm and calls checkGoodsApply.
     */
    private void createCheckDialog(String type) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提醒")
                .setMessage(type.equals("1")?"确定审核通过吗?":"确定审核不通过吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        checkGoodsApply(type);
                    }
                }).create();
        if (!isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * Sends the approval decision for goodsId. On code 0 it waits one second, which leaves the
     * success toast on screen, then sets RESULT_OK and finishes.
     */
    private void checkGoodsApply(String status) {
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.checkGoodsApply(goodsId, status)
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
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        try {
                            String res = responseBody.string();
                            if (Utils.isGoodJson(res)){
                                try {
                                    JSONObject jsonObject = new JSONObject(res);
                                    // getInt runs before getString, so a reply with code 0 but no
                                    // "msg" key throws JSONException and is only printed, with no
                                    // toast and no finish.
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0){
                                        ToastUtils.showShortToast(mContext,"提交成功");
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        },1000);
                                    }else {
                                        ToastUtils.showShortToast(mContext,msg);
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
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Checks the form in order (title, amount, material, stock, time) and stops at the first
     * failing check with a toast, then posts a new application.
     */
    private void addGoodsApply() {
        // The checks run in this fixed order, so an empty title is reported even when every other
        // field is also empty.
        if (TextUtils.isEmpty(mTitleEt.getText())){
            ToastUtils.showShortToast(mContext,"请输入标题");
            return;
        }
        if (TextUtils.isEmpty(mNumberEt.getText())){
            ToastUtils.showShortToast(mContext,"请输入数量");
            return;
        }
        // inventory is null only when neither the first-item preselect nor the picker has set it,
        // which happens when the list query returned no materials.
        if (inventory == null) {
            ToastUtils.showShortToast(mContext,"请选择物料");
            return;
        }
        // Compares stock with the typed amount: with inventory 5, typing 8 gives 5 < 8 and stops
        // with the low-stock toast, while typing 5 passes. The amount is parsed here and nowhere
        // else before sending.
        if (inventory < Integer.parseInt(mNumberEt.getText().toString())) {
            ToastUtils.showShortToast(mContext,"库存不足");
            return;
        }
        if (TextUtils.isEmpty(mTimeTv.getText())){
            ToastUtils.showShortToast(mContext,"请选择时间");
            return;
        }
        // The HUD is created only after every check passes, so a failed check never leaves a
        // spinner open.
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Body shape: applyTitle, applyTime, applyBy (int userId from preferences), deptId (string
        // from preferences), and goodsList holding exactly one object with materialId and
        // applyNum.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applyTitle",mTitleEt.getText().toString());
            jsonObject.put("applyTime",mTimeTv.getText().toString());
            jsonObject.put("applyBy",SharedPreferenceUtils.getInt(mContext,"userId"));
            jsonObject.put("deptId",SharedPreferenceUtils.getString(mContext,"deptId"));
            JSONArray jsonArray = new JSONArray();
            JSONObject jo1 = new JSONObject();
            jo1.put("materialId",mCurrentGoodsId);
            // applyNum is sent as the typed text, not as a number.
            jo1.put("applyNum",mNumberEt.getText().toString());
            jsonArray.put(jo1);
            jsonObject.put("goodsList",jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mService.addGoodsApply(jsonObject.toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The HUD is dismissed first on both success and error paths, before any
                        // parsing that could fail.
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)){
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    int code = jsonObject1.getInt("code");
                                    String msg = jsonObject1.getString("msg");
                                    if (code == 0){
                                        ToastUtils.showShortToast(mContext,"提交成功");
                                        // Success closes the screen after one second without
                                        // calling setResult, unlike update and check, so the
                                        // caller receives the default result code.
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },1000);
                                    }else {
                                        ToastUtils.showShortToast(mContext,msg);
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
                    // Network or stream errors dismiss the HUD and are printed; the form stays
                    // open, so the user can retry.
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same checks, in the same order, as addGoodsApply, then posts the edited application to the
     * update endpoint.
     */
    private void updateGoodsApply() {
        if (TextUtils.isEmpty(mTitleEt.getText())){
            ToastUtils.showShortToast(mContext,"请输入标题");
            return;
        }
        if (TextUtils.isEmpty(mNumberEt.getText())){
            ToastUtils.showShortToast(mContext,"请输入数量");
            return;
        }
        if (inventory == null) {
            ToastUtils.showShortToast(mContext,"请选择物料");
            return;
        }
        // inventory is the preselected or picked material's current stock, so the check ignores
        // any quantity already held by the saved application; stock 3 with 4 typed is refused even
        // if the saved application held 4.
        if (inventory < Integer.parseInt(mNumberEt.getText().toString())) {
            ToastUtils.showShortToast(mContext,"库存不足");
            return;
        }
        if (TextUtils.isEmpty(mTimeTv.getText())){
            ToastUtils.showShortToast(mContext,"请选择时间");
            return;
        }
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // "id" is the only field the update body has that the add body lacks; it is goodsId
            // from the intent, 0 if the extra was missing.
            jsonObject.put("id",goodsId);
            jsonObject.put("applyTitle",mTitleEt.getText().toString());
            jsonObject.put("applyTime",mTimeTv.getText().toString());
            jsonObject.put("applyBy",SharedPreferenceUtils.getInt(mContext,"userId"));
            jsonObject.put("deptId",SharedPreferenceUtils.getString(mContext,"deptId"));
            JSONArray jsonArray = new JSONArray();
            JSONObject jo1 = new JSONObject();
            jo1.put("materialId",mCurrentGoodsId);
            jo1.put("applyNum",mNumberEt.getText().toString());
            jsonArray.put(jo1);
            jsonObject.put("goodsList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is handled as in addGoodsApply, but success also sets RESULT_OK before the
        // delayed finish.
        mService.updateGoodsApply(jsonObject.toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        try {
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)){
                                try {
                                    JSONObject jsonObject1 = new JSONObject(result);
                                    int code = jsonObject1.getInt("code");
                                    String msg = jsonObject1.getString("msg");
                                    if (code == 0){
                                        ToastUtils.showShortToast(mContext,"提交成功");
                                        // The one-second delay lets the success toast show before
                                        // the activity closes; the Handler is bound to the main
                                        // looper, so finish runs on the UI thread.
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        },1000);
                                    }else {
                                        ToastUtils.showShortToast(mContext,msg);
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
                    // Errors only dismiss the HUD and print the trace, with no toast, so a failed
                    // update looks to the user like a spinner that closes.
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

}
