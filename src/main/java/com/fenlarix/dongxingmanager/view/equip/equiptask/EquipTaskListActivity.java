/*
 * Lists the user's tasks, filtered by the int type extra: 0 keeps tasks whose numeric state is 2
 * or below, and any other value keeps states above 2. onCreate reads type, builds the RecyclerView
 * and its adapter over mList in initView, then fetches. Each successful reply refills mList in
 * place and refreshes the adapter and the empty-state layout. Tapping a row opens
 * EquipTaskDetailActivity with request code 22, and a RESULT_OK return for that code refetches
 * with the same type.
 */
package com.fenlarix.dongxingmanager.view.equip.equiptask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.EquipListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EquipTaskListActivity extends BaseActivity {

    /**
     * Rows backing the adapter. Only getTaskList changes it, clearing and refilling it before each
     * notifyDataSetChanged.
     */
    private List<EquipListEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<EquipListEntry.DataBean> commonAdapter;
    /**
     * Filter chosen at creation. It defaults to 0 when the extra is absent, so a launch without it
     * shows the pending range.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        type = getIntent().getIntExtra("type", 0);
        initView();
        getTaskList(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 22 matches the request code each row click uses, so only a RESULT_OK return from the
            // detail screen refetches. Any other result leaves the rows as they were.
            if (requestCode == 22) {
                getTaskList(type);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. Both callers pass the field, so the two
     * always hold the same value.
     */
    private void getTaskList(int type) {
        mService.getMyEquipTaskList(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                EquipListEntry entry = new Gson().fromJson(json, EquipListEntry.class);
                                if (entry.getCode() == 0) {
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        // Clearing only after a valid reply keeps the old rows
                                        // when the request fails or returns an error code.
                                        mList.clear();
                                        for (int i = 0; i < entry.getData().size(); i++) {
                                            EquipListEntry.DataBean dataBean = entry.getData().get(i);
                                            // A task without a numeric state belongs to neither
                                            // list.
                                            if (!Utils.isNumber(dataBean.getXjtaskState())) {
                                                continue;
                                            }
                                            if (type == 0) {
                                                // For the pending view the bound is 2 inclusive, so
                                                // states 0, 1 and 2 all land here; state 0 is
                                                // counted in this list even though the home badge
                                                // skips it.
                                                if (Integer.parseInt(dataBean.getXjtaskState()) <= Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            } else {
                                                // Any non-zero type takes states 3 and up. With
                                                // states 0,1,2,3,4, a type 0 list gets three rows
                                                // and a type 1 list gets two.
                                                if (Integer.parseInt(dataBean.getXjtaskState()) > Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // The placeholder follows the filtered list, so a reply
                                        // whose tasks all fall in the other range still shows it.
                                        if (mList.size() > 0) {
                                            findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty or missing data array from the server clears the
                                        // rows and shows the placeholder.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // An error code shows the server message as a toast and leaves
                                    // the rows and the placeholder unchanged.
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
                        // Failures are only logged, and the screen keeps its previous rows.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("任务列表");
        RecyclerView mRecycler = findViewById(R.id.task_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // getTaskList calls notifyDataSetChanged on this adapter, so it must exist before the
        // first fetch, which onCreate ensures by calling initView first.
        commonAdapter = new CommonAdapter<EquipListEntry.DataBean>(mContext, R.layout.item_clean_task, mList) {
            @Override
            protected void convert(ViewHolder holder, EquipListEntry.DataBean dataBean, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                TextView locationTv = holder.getView(R.id.location_tv);
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView statusTv = holder.getView(R.id.status_tv);
                nameTv.setText("标题:" + dataBean.getXjtaskName());
                locationTv.setText("地址:" + dataBean.getXjaddress());
                timeTv.setText("应完成时间:" + dataBean.getYjwcTime());
                // States 0 to 2, the pending range, are drawn in red, and states 3 and 4 in green.
                // The switch compares exact strings, so any other value sets neither the colour
                // nor the text.
                if (!TextUtils.isEmpty(dataBean.getXjtaskState())) {
                    switch (dataBean.getXjtaskState()) {
                        case "0":
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("未分配");
                            break;
                        case "1":
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("已分配,未开始");
                            break;
                        case "2":
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("进行中");
                            break;
                        case "3":
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已完成,未评价");
                            break;
                        case "4":
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已评价");
                            break;

                    }
                }
                // The listener is set again on every bind, so a recycled row always opens the task
                // it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, EquipTaskDetailActivity.class);
                        intent.putExtra("taskId", dataBean.getId());
                        // The detail screen always gets type as the string "0", whatever this
                        // list's type is. Its result comes back through onActivityResult with code
                        // 22.
                        intent.putExtra("type", "0");
                        startActivityForResult(intent, 22);
                    }
                });
            }
        };
        mRecycler.setAdapter(commonAdapter);
    }
}
