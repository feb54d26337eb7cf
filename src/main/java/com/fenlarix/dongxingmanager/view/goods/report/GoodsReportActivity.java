/*
 * Shows one material repair form and changes its mode with the "type" intent extra. "0" files a
 * new report, "1" edits a stored report, "2" shows the scoring section, "3" shows a stored report
 * read only, and "4" lets the user pass or reject it. onCreate binds the views and then loads the
 * department's material list; the first entry fills the material, spec and stock fields, and the
 * picker dialog can replace that choice. The chosen id and stock are kept in mCurrentGoodsId and
 * inventory, which the submit paths read to check the quantity and to build the JSON body. Each
 * request runs on the io scheduler and is handled on the main thread, where a nonzero code shows
 * the server message as a toast.
 */
package com.fenlarix.dongxingmanager.view.goods.report;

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
import com.fenlarix.dongxingmanager.entry.GoodsListEntry;
import com.fenlarix.dongxingmanager.entry.GoodsSelectDetailEntry;
import com.fenlarix.dongxingmanager.entry.ReportHistoryEntry;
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
 * 物料报修界面
 */
public class GoodsReportActivity extends BaseActivity {
    // 标题
    private EditText mTitleEt;
    // 描述
    private EditText mRemarkEt;
    // 维修地点
    private EditText mAddressEt;
    //物料数量
    private EditText mNumberEt;
    // 物料选择
    private TextView mGoodsSelectTv;
    // 规格
    private TextView mSpecTv;
    // 库存
    private TextView mStoreTv;
    // 时间
    private TextView mTimeTv;
    // 确定按钮
    private Button mConfirmBtn;
    // 已选物料
    private TextView mHasGoodsTv;
    // 已选物料数量
    private TextView mHasNumTv;
    // 不通过按钮
    private Button mNotBtn;
    // 已选时间
    private TextView mHasTimeTv;
    // 标识
    private String type;

    // 物料列表
    private List<GoodsListEntry.DataBean> mGoodsList = new ArrayList<>();
    // 当前物料id
    private int mCurrentGoodsId;

    /**
     * Loading indicator for the submit and review calls. It stays null if the activity was already
     * finishing when a call began, so every callback checks for null before dismissing it.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Stored report read from the "data" extra. Only types "1", "3" and "4" set it, and its id is
     * what updateGoodsFix, checkGoodsFix and getGoodsFixDetail send.
     */
    private ReportHistoryEntry.DataBean dataBean;

    /**
     * Stock of the chosen material. It is null until the list loads with at least one entry or the
     * user picks one. Both submit paths refuse to send while it is null, and otherwise compare it
     * with the typed quantity.
     */
    private Integer inventory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_report);
        // Dark status bar icons over a white bar; the 0 is the alpha value passed to
        // StatusBarUtil.
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The mode must be read before initView, because initView branches on it.
        type = getIntent().getStringExtra("type");
        // Views are bound before the list request starts, because that request's callback writes
        // the first material into mGoodsSelectTv, mSpecTv and mStoreTv.
        initView();
        // Runs for every type, so edit mode also gets the first material preselected and a
        // non-null inventory once the list arrives.
        queryGoodsList();
    }

    /**
     * 物料选择弹框
     */
    private void createDialog(){
        // A new dialog is built on every tap. It is shown only while the activity is not
        // finishing, and then it gets the list layout as its content.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        if (!isFinishing()) {
            dialog.show();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        dialog.setContentView(view);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses the dialog, so the current material choice stays
                // as it was.
                dialog.dismiss();
            }
        });
        RecyclerView selectRecycler = view.findViewById(R.id.select_recycler);
        selectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter uses mGoodsList directly, so it shows whatever queryGoodsList last loaded.
        // If the list is still empty, the dialog has no rows.
        selectRecycler.setAdapter(new CommonAdapter<GoodsListEntry.DataBean>(this,R.layout.item_select_layout, mGoodsList) {
            @Override
            protected void convert(ViewHolder holder, GoodsListEntry.DataBean dataBean, int position) {
                TextView selectTv = holder.getView(R.id.select_tv);
                selectTv.setText(dataBean.getMaterialName());
                selectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row closes the dialog and copies that entry's name, spec,
                        // stock and id into the form, so later submits use this material.
                        dialog.dismiss();
                        mGoodsSelectTv.setText(dataBean.getMaterialName());
                        mSpecTv.setText(dataBean.getSpec());
                        mStoreTv.setText(dataBean.getInventory()+"");
                        mCurrentGoodsId = dataBean.getId();
                        // This is the value the quantity checks compare against. For example,
                        // picking an entry with stock 3 makes a typed quantity of 4 fail the stock
                        // check.
                        inventory = dataBean.getInventory();
                    }
                });
            }
        });
    }


    /**
     * 获取物料列表
     */
    private void queryGoodsList() {
        // The department id saved in shared preferences decides which materials the server
        // returns.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.queryGoodsList(deptId)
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
                            String res = responseBody.string();
                            // If the reply does not pass Utils.isGoodJson, nothing is parsed and
                            // no message is shown.
                            if (Utils.isGoodJson(res)) {
                                GoodsListEntry goodsListEntry = new Gson().fromJson(res, GoodsListEntry.class);
                                if (goodsListEntry.getCode() == 0) {
                                    // The list is cleared before it is refilled, so repeated loads
                                    // do not stack duplicate rows. A null or empty data field
                                    // leaves the list empty and the form fields untouched.
                                    mGoodsList.clear();
                                    if (goodsListEntry.getData()!=null&&goodsListEntry.getData().size()>0){
                                        mGoodsList.addAll(goodsListEntry.getData());
                                    }
                                    if (mGoodsList.size()>0){
                                        // With at least one entry, the first one becomes the
                                        // default choice. This sets inventory too, so a submit can
                                        // pass the material check without opening the picker.
                                        mGoodsSelectTv.setText(mGoodsList.get(0).getMaterialName());
                                        mSpecTv.setText(mGoodsList.get(0).getSpec());
                                        inventory = mGoodsList.get(0).getInventory();
                                        mStoreTv.setText(mGoodsList.get(0).getInventory()+"");
                                        mCurrentGoodsId = mGoodsList.get(0).getId();
                                    }

                                } else {
                                    // A nonzero code shows the server message; the list has not
                                    // been cleared in this branch, so earlier entries remain.
                                    ToastUtils.showShortToast(mContext, goodsListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            // A failed body read is only logged, and the form keeps its current
                            // values.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Stream errors are only logged; the user sees no message.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("物料报修");
        mTitleEt = findViewById(R.id.title_input);
        mRemarkEt = findViewById(R.id.remark_et);
        mAddressEt = findViewById(R.id.location_et);
        mGoodsSelectTv = findViewById(R.id.goods_select_tv);
        mSpecTv = findViewById(R.id.spec_tv);
        mStoreTv = findViewById(R.id.store_tv);
        mTimeTv = findViewById(R.id.time_tv);
        mNumberEt = findViewById(R.id.number_et);
        mConfirmBtn = findViewById(R.id.confirm_button);
        mHasGoodsTv = findViewById(R.id.has_goods_tv);
        mHasNumTv = findViewById(R.id.has_number_tv);
        mNotBtn = findViewById(R.id.not_btn);
        mHasTimeTv = findViewById(R.id.has_time_tv);

        // A null or empty type skips every branch, so the layout keeps its default visibility and
        // no submit handler is set. The material picker below is still wired.
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                // New report mode hides the scoring section and the reject button, and the confirm
                // button submits through addGoodsFix.
                case "0":
                    findViewById(R.id.score_layout).setVisibility(View.GONE);
                    mNotBtn.setVisibility(View.GONE);
                    mConfirmBtn.setText("提交");
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addGoodsFix();
                        }
                    });
                    mTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker's type flags show year, month, day, hour and minute and
                            // hide seconds. The chosen date is written back as text by
                            // Utils.getSecondTime, and the submit sends that text as repairsTime.
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {
                                    mTimeTv.setText(Utils.getSecondTime(date));
                                }
                            }).setType(new boolean[]{true, true, true, true, true, false})
                                    .build().show();
                        }
                    });
                    break;
                case "1":
                    // Edit mode reads the stored report from the "data" extra before the fields
                    // below read from it.
                    dataBean = (ReportHistoryEntry.DataBean) getIntent().getSerializableExtra("data");

                    mTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {
                                    mTimeTv.setText(Utils.getSecondTime(date));
                                }
                            }).setType(new boolean[]{true, true, true, true, true, false})
                                    .build().show();
                        }
                    });
                    findViewById(R.id.score_layout).setVisibility(View.GONE);
                    mNotBtn.setVisibility(View.GONE);
                    mConfirmBtn.setText("修改");
                    // The report's current material is shown in the has-selected section, and the
                    // picker still offers the department list for choosing a replacement.
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    mTitleEt.setText(dataBean.getRepairsTitle());
                    // The stored time goes into the picker field, so an edit resends it unchanged
                    // unless a new time is picked.
                    mTimeTv.setText(dataBean.getRepairsTime());
                    mRemarkEt.setText(dataBean.getRepairsContent());
                    mAddressEt.setText(dataBean.getAddress());
                    // The attached material is loaded asynchronously by report id, after the text
                    // fields are filled.
                    getGoodsFixDetail(dataBean.getId());
                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateGoodsFix();
                        }
                    });
                    break;
                case "2":
                    // Type 2 replaces the time picker with the fixed time display, hides material
                    // selection and quantity, and shows the scoring section.
                    findViewById(R.id.has_time_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.select_time_layout).setVisibility(View.GONE);
                    findViewById(R.id.goods_select_layout).setVisibility(View.GONE);
                    findViewById(R.id.number_input_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                    mNotBtn.setVisibility(View.GONE);
                    mConfirmBtn.setText("评价");
                    break;
                // Type 3 is view only: the bottom buttons are hidden, and the stored time goes
                // into mHasTimeTv instead of the picker field.
                case "3":
                    findViewById(R.id.goods_select_layout).setVisibility(View.GONE);
                    findViewById(R.id.number_input_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    findViewById(R.id.select_time_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_time_layout).setVisibility(View.VISIBLE);
                    dataBean = (ReportHistoryEntry.DataBean) getIntent().getSerializableExtra("data");
                    mTitleEt.setText(dataBean.getRepairsTitle());
                    mHasTimeTv.setText(dataBean.getRepairsTime());
                    mRemarkEt.setText(dataBean.getRepairsContent());
                    getGoodsFixDetail(dataBean.getId());
                    mAddressEt.setText(dataBean.getAddress());
                    break;
                // Type 4 uses the same layout as type 3 but keeps the bottom bar visible, so the
                // stored report can be passed or rejected.
                case "4":
                    findViewById(R.id.goods_select_layout).setVisibility(View.GONE);
                    findViewById(R.id.number_input_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_select_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.select_time_layout).setVisibility(View.GONE);
                    findViewById(R.id.has_time_layout).setVisibility(View.VISIBLE);
                    dataBean = (ReportHistoryEntry.DataBean) getIntent().getSerializableExtra("data");
                    mTitleEt.setText(dataBean.getRepairsTitle());
                    mHasTimeTv.setText(dataBean.getRepairsTime());
                    mRemarkEt.setText(dataBean.getRepairsContent());
                    getGoodsFixDetail(dataBean.getId());
                    mAddressEt.setText(dataBean.getAddress());

                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // State "1" marks a pass and "2" a reject; the same string reaches
                            // checkGoodsFix and the server.
                            createCheckDialog("1");
                        }
                    });

                    mNotBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            createCheckDialog("2");
                        }
                    });
                    break;
            }
        }
        // The picker is wired for every type, even in modes whose material layout has been hidden.
        mGoodsSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
            }
        });
    }

    /**
     * 获取报修物料详情
     */
    private void getGoodsFixDetail(int id) {
        // Loads the material attached to the given report id. Only the first entry of its material
        // list is shown, with its received count after a label.
        mService.getGoodsFixDetail(id)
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
                            String res = responseBody.string();
                            // A reply that is not JSON is ignored here, and the has-selected
                            // fields keep their layout text.
                            if (Utils.isGoodJson(res)) {
                                GoodsSelectDetailEntry entry = new Gson().fromJson(res, GoodsSelectDetailEntry.class);
                                if (entry.getCode() == 0) {
                                    // Only element 0 of getMaterialList is read, so any further
                                    // materials on the report are not shown.
                                    mHasGoodsTv.setText(entry.getData().getMaterialList().get(0).getMaterialName());
                                    mHasNumTv.setText("数量:" + entry.getData().getMaterialList().get(0).getReceiveNum());
                                } else {
                                    // A nonzero code shows the server message and leaves the
                                    // has-selected fields unchanged.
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
     * 审核弹框
     */
    private void createCheckDialog(final String state) {
        // The message depends on state: "1" asks the user to confirm a pass, and any other value
        // asks to confirm a reject.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage(state.equals("1") ? "确定审核通过吗?" : "确定审核不通过吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkGoodsFix(state);
                    }
                })
                .create();
        // The dialog is shown only while the activity is alive.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 物料报修审核
     */
    private void checkGoodsFix(String state) {
        // The indicator is created only if the activity is still alive; the callbacks below handle
        // it being null.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Sends the id of the report from the "data" extra with state "1" or "2". Only type 4
        // opens this path, and type 4 sets dataBean in initView.
        mService.checkGoodsFix(dataBean.getId(), state)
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
                        // The indicator is dismissed before the reply is parsed, so it closes
                        // whatever the reply contains.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // getInt and getString throw JSONException if code or msg is
                                    // missing. That exception is caught and logged, and the screen
                                    // stays open without a message.
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // On success the caller gets RESULT_OK, and the screen
                                        // closes one second after the toast appears.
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
                        // On a stream error the indicator is dismissed and the error is logged.
                        // The screen stays open, so the user can choose again.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 修改上报单
     */
    private void updateGoodsFix() {
        // Only the quantity and the material are checked when editing. Title, content, address and
        // time are sent as they stand, even when empty.
        if (TextUtils.isEmpty(mNumberEt.getText())) {
            // An empty quantity stops the edit before any other check or request.
            ToastUtils.showShortToast(mContext, "请输入数量");
            return;
        }
        // In edit mode, inventory comes from the preselected first material or the picker, not
        // from the stored report.
        if (inventory == null) {
            ToastUtils.showShortToast(mContext, "请选择物料");
            return;
        }
        // The typed text is parsed with Integer.parseInt. For example, stock 5 with quantity "5"
        // passes because equal is allowed, while "6" stops with the stock toast.
        if (inventory < Integer.parseInt(mNumberEt.getText().toString())) {
            ToastUtils.showShortToast(mContext, "库存不足");
            return;
        }
        if (!isFinishing()) {
            // The indicator appears only after all checks pass, so a failed check leaves no
            // spinner behind.
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // The body holds the edited report's id, the form texts, and the user id and department id
        // from shared preferences. goodsList holds one object with mCurrentGoodsId and the
        // quantity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", dataBean.getId());
            jsonObject.put("repairsTitle", mTitleEt.getText().toString());
            jsonObject.put("repairsContent", mRemarkEt.getText().toString());
            jsonObject.put("repairsBy", SharedPreferenceUtils.getInt(mContext, "userId"));
            jsonObject.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
            jsonObject.put("address", mAddressEt.getText().toString());
            // The time is read from the picker field, which edit mode prefilled with the stored
            // time.
            jsonObject.put("repairsTime", mTimeTv.getText().toString());
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("materialId", mCurrentGoodsId);
            // receiveNum is put as the typed string, not as the parsed number.
            jsonObject1.put("receiveNum", mNumberEt.getText().toString());
            jsonArray.put(jsonObject1);
            jsonObject.put("goodsList", jsonArray);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever was put before it is still sent.
            e.printStackTrace();
        }

        mService.updateGoodsFix(jsonObject.toString())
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
                        // The indicator is closed first, whether or not the reply parses.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String res = responseBody.string();
                            if (Utils.isGoodJson(res)) {
                                try {
                                    JSONObject jsonObject2 = new JSONObject(res);
                                    int code = jsonObject2.getInt("code");
                                    String msg = jsonObject2.getString("msg");
                                    // Code 0 means the edit was accepted. Any other code shows the
                                    // server message and keeps the form open for another try.
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Returns RESULT_OK to the caller before closing,
                                                // one second after the success toast.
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
                        // On a stream error the indicator is dismissed and the error is logged.
                        // The form stays filled.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 物料报修申请
     */
    private void addGoodsFix() {
        // The checks run in a fixed order and stop at the first failure: title, description,
        // quantity, address, time, material, then stock.
        if (TextUtils.isEmpty(mTitleEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入标题");
            return;
        }
        if (TextUtils.isEmpty(mRemarkEt.getText())) {
            ToastUtils.showShortToast(mContext, "请描述问题");
            return;
        }
        if (TextUtils.isEmpty(mNumberEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入数量");
            return;
        }
        if (TextUtils.isEmpty(mAddressEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入地址");
            return;
        }
        // The time field is empty until the user picks a date, because type "0" does not prefill
        // it.
        if (TextUtils.isEmpty(mTimeTv.getText())) {
            ToastUtils.showShortToast(mContext, "请选择时间");
            return;
        }
        // inventory is still null if the list has not loaded, the list came back empty, or the
        // request failed.
        if (inventory == null) {
            ToastUtils.showShortToast(mContext, "请选择物料");
            return;
        }
        // For example, stock 10 with quantity "12" gives 10 < 12 and stops with the stock toast;
        // "10" passes.
        if (inventory < Integer.parseInt(mNumberEt.getText().toString())) {
            ToastUtils.showShortToast(mContext, "库存不足");
            return;
        }
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // Same body as updateGoodsFix except that it has no id field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("repairsTitle", mTitleEt.getText().toString());
            jsonObject.put("repairsContent", mRemarkEt.getText().toString());
            jsonObject.put("repairsBy", SharedPreferenceUtils.getInt(mContext, "userId"));
            jsonObject.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
            jsonObject.put("address", mAddressEt.getText().toString());
            jsonObject.put("repairsTime", mTimeTv.getText().toString());
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("materialId", mCurrentGoodsId);
            // As in the edit path, the quantity is sent as its text form.
            jsonObject1.put("receiveNum", mNumberEt.getText().toString());
            jsonArray.put(jsonObject1);
            jsonObject.put("goodsList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as one JSON string.
        mService.addGoodsFix(jsonObject.toString())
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
                                    JSONObject jsonObject2 = new JSONObject(res);
                                    int code = jsonObject2.getInt("code");
                                    String msg = jsonObject2.getString("msg");
                                    // Only code 0 counts as success; any other code shows msg and
                                    // leaves the form filled.
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // Unlike the edit and review paths, success here closes
                                        // the screen after one second without setting a result.
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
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
                        // The error is logged and the indicator closed; the form keeps its input,
                        // so the user can submit again.
                        throwable.printStackTrace();
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                    }
                });
    }
}
