/*
 * Shows a cleaning tool screen with two tabs driven by a RadioGroup. One tab lists tools in the
 * user's department that can be borrowed, and the other lists the user's borrow records that can
 * be returned. Both tabs share one list and adapter: getList fetches whichever tab showRecords
 * selects, replaces the rows and refreshes. Borrow and return taps go through submit, which shows
 * a progress box, sends the request and reloads the current tab on success. User and department
 * ids come from SharedPreferenceUtils.
 */
package com.fenlarix.dongxingmanager.view.clean.tools;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanToolEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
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

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 保洁工具: 本部门在库工具可借用, 借用记录里未归还的可归还
 */
public class CleanToolsActivity extends BaseActivity {

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<CleanToolEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<CleanToolEntry.DataBean> commonAdapter;
    //true 显示借用记录, false 显示在库工具
    private boolean showRecords;
    private KProgressHUD kProgressHUD;
    /**
     * The current list request, kept so that a tab switch can cancel a reply that would otherwise
     * overwrite the newer list.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_tools);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // initView runs first so that commonAdapter exists before the reply to getList calls
        // notifyDataSetChanged.
        initView();
        getList();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("工具管理");
        ((RadioGroup) findViewById(R.id.tool_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag is set before getList because both getList and convert read it to
                // choose the request and the row layout.
                showRecords = checkedId == R.id.record_rb;
                getList();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.task_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(commonAdapter = new CommonAdapter<CleanToolEntry.DataBean>(mContext, R.layout.item_clean_tool, mList) {
            @Override
            protected void convert(ViewHolder holder, final CleanToolEntry.DataBean dataBean, int position) {
                ((TextView) holder.getView(R.id.name_tv)).setText(dataBean.getBjToolName());
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView statusTv = holder.getView(R.id.status_tv);
                // Rows are recycled, so the old click listener is cleared first; otherwise a
                // returned record could keep a stale borrow or return action.
                statusTv.setOnClickListener(null);
                if (!showRecords) {
                    timeTv.setVisibility(View.GONE);
                    statusTv.setText("借用");
                    statusTv.setTextColor(getResources().getColor(R.color.colorBlue));
                    statusTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Borrowing sends the tool id, the stored userId (0 if none is saved)
                            // and the current time as yyyy-MM-dd HH:mm:ss.
                            submit(mService.borrowCleanTools(dataBean.getId(), SharedPreferenceUtils.getInt(mContext, "userId"),
                                    Utils.getSecondTime(new Date())));
                        }
                    });
                } else {
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv.setText("借用时间:" + dataBean.getBorrowTime());
                    // An empty or null return time marks an open borrow, which gets a return
                    // button; any other value means the tool is already returned, and the row gets
                    // no listener.
                    if (TextUtils.isEmpty(dataBean.getReturnTime())) {
                        statusTv.setText("归还");
                        statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                        statusTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submit(mService.backCleanTools(dataBean.getId()));
                            }
                        });
                    } else {
                        statusTv.setText("已归还");
                        statusTv.setTextColor(getResources().getColor(R.color.green));
                    }
                }
            }
        });
    }

    private void getList() {
        // Records are queried by userId, and in-stock tools by the stored deptId with a fixed
        // second argument "0".
        Observable<ResponseBody> observable = showRecords
                ? mService.queryBorrowRecords(SharedPreferenceUtils.getInt(mContext, "userId"))
                : mService.getCleanTools(SharedPreferenceUtils.getString(mContext, "deptId"), "0");
        // Unsubscribing the previous request stops a slower earlier reply from filling the list
        // after a quick tab switch.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the body once and can throw IOException, which is
                            // only logged.
                            String json = responseBody.string();
                            // Bodies that are not JSON are ignored silently, leaving the list as
                            // it was.
                            if (Utils.isGoodJson(json)) {
                                CleanToolEntry entry = new Gson().fromJson(json, CleanToolEntry.class);
                                if (entry.getCode() == 0) {
                                    // The list is cleared only on a success code, so a failed
                                    // reply keeps the old rows; null data leaves the list empty.
                                    mList.clear();
                                    if (entry.getData() != null) {
                                        mList.addAll(entry.getData());
                                    }
                                    findViewById(R.id.no_data_layout).setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                                    commonAdapter.notifyDataSetChanged();
                                } else {
                                    // A nonzero code shows the server's msg and keeps the current
                                    // rows.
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
                        // Network errors are only logged; no toast or empty state appears.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 借用或归还, 成功后刷新当前列表
     */
    private void submit(Observable<ResponseBody> observable) {
        if (!isFinishing()) {
            // The box is skipped on a finishing activity, which can no longer show a window.
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        // This request is not stored in mSubscription, so a tab switch does not cancel a pending
        // submit.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The box is dismissed first so that it closes whatever the body holds,
                        // even when the body is not JSON.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                JSONObject jo = new JSONObject(json);
                                // Read with JSONObject rather than an entry class because only
                                // code and msg are needed; a missing code throws JSONException,
                                // which is only logged.
                                if (jo.getInt("code") == 0) {
                                    ToastUtils.showShortToast(mContext, "提交成功");
                                    // Reloads whichever tab is active, so its rows reflect the
                                    // server's data after the change.
                                    getList();
                                } else {
                                    ToastUtils.showShortToast(mContext, jo.getString("msg"));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path also closes the box, so a failed request does not leave
                        // the screen blocked.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }
}
