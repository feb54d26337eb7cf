/*
 * Shows one department's tasks of a single kind (cleaning, greening, equipment or road) as a list,
 * and the "userType" extra picks the kind while the "type" extra is sent to the server as a
 * filter. onCreate builds the adapter over mList first, then checkTypeLayout runs the matching
 * fetch. Each fetch turns its kind-specific response rows into CommonCheckEntry items, refills
 * mList in place and notifies the adapter. Tapping a row opens a detail screen with request code
 * 22, and a RESULT_OK return reruns the same fetch so the list reflects any change made there.
 */
package com.fenlarix.dongxingmanager.view.manager.commoncheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanTaskListEntry;
import com.fenlarix.dongxingmanager.entry.CommonCheckEntry;
import com.fenlarix.dongxingmanager.entry.EquipListEntry;
import com.fenlarix.dongxingmanager.entry.GreenTaskListEntry;
import com.fenlarix.dongxingmanager.entry.RoadListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.clean.task.CleanTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.equip.equiptask.EquipTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.green.task.GreenTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.road.roadtask.RoadTaskDetailActivity;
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

public class CommonCheckListActivity extends BaseActivity {

    /**
     * Backing list shared with commonAdapter, which was built over this same object; fetches clear
     * and refill it in place rather than assigning a new list, so the adapter keeps seeing the
     * current rows.
     */
    private List<CommonCheckEntry> mList = new ArrayList<>();
    /**
     * Created in initView; every fetch callback calls notifyDataSetChanged on it, so it must exist
     * before any fetch is started.
     */
    private CommonAdapter<CommonCheckEntry> commonAdapter;
    /**
     * Replaced in onCreate by the "type" extra; it is passed unchanged to every fetch and decides,
     * in the row click handler, whether "0" opens the review detail or the kind's own task detail.
     */
    private String type = "";

    /**
     * The order of steps matters: initView must run before checkTypeLayout, because the fetch
     * callbacks use commonAdapter and the no_data_layout view from the layout set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the cleaning-task layout, which supplies the title_tv, task_recycler and
        // no_data_layout views that this screen looks up.
        setContentView(R.layout.activity_clean_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        type = getIntent().getStringExtra("type");
        initView();
        checkTypeLayout();
    }

    /**
     * Dispatches on the "userType" extra, which must hold a decimal integer string because
     * Integer.parseInt throws on anything else; 2 to 5 each start one fetch, and any other number
     * starts none, leaving the list empty. Called both at startup and after a detail screen
     * returns RESULT_OK.
     */
    private void checkTypeLayout() {
        switch (Integer.parseInt(getIntent().getStringExtra("userType"))) {
            case 2:
                //保洁
                getCleanTaskList(type);
                break;
            case 3:
                //绿化
                getGreenTaskList(type);
                break;
            case 4:
                //设备
                getEquipTaskList(type);
                break;
            case 5:
                //道路
                getRoadTaskList(type);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every detail screen launched from the row click uses request code 22, so any of them
        // returning RESULT_OK reloads the list with the same userType and type.
        if (resultCode == RESULT_OK && requestCode == 22) {
            checkTypeLayout();
        }
    }

    //获取保洁任务列表
    private void getCleanTaskList(String type) {
        // The department id saved in shared preferences scopes the request; it is read again on
        // each fetch, so a reload picks up a changed value.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerCleanTask(deptId, type)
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
                            // Reads the whole body as a string; an IOException here skips to the
                            // catch, where it is only printed and the list stays as it was.
                            String result = responseBody.string();
                            // A body that Utils.isGoodJson rejects is dropped with no message,
                            // leaving the list and the no-data view unchanged.
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                CleanTaskListEntry mEntry = gson.fromJson(result, CleanTaskListEntry.class);
                                // A code of 0 is treated as success; any other code shows the
                                // server's msg text and keeps the current rows.
                                if (mEntry.getCode() == 0) {
                                    // With at least one row the old rows are cleared and the
                                    // no-data view hidden before refilling; with none the list is
                                    // emptied, the adapter notified and the no-data view shown, so
                                    // a stale list never sits beside that view.
                                    if (mEntry.getData().size() > 0) {
                                        mList.clear();
                                        findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        for (int i = 0; i < mEntry.getData().size(); i++) {
                                            CleanTaskListEntry.DataBean dataBean = mEntry.getData().get(i);
                                            CommonCheckEntry item = new CommonCheckEntry();
                                            item.setName(dataBean.getBjtaskName());
                                            // The time shown depends on the task state: for state
                                            // "0" it is the creation time, otherwise yjwcTime,
                                            // which the adapter prints under the 应完成时间 label.
                                            // Example: a row with state "2" stores yjwcTime and
                                            // displays "应完成时间:" followed by that value.
                                            if (dataBean.getBjtaskState().equals("0")) {
                                                item.setTime(dataBean.getCreateTime());
                                            } else {
                                                item.setTime(dataBean.getYjwcTime());
                                            }
                                            // The id is what the row click passes as "taskId" to
                                            // the cleaning detail screen, so it must be copied for
                                            // navigation to work.
                                            item.setId(dataBean.getId());
                                            item.setAddress(dataBean.getBjtaskAddress());
                                            item.setState(dataBean.getBjtaskState());
                                            item.setCreateBy(dataBean.getCreateBy());
                                            item.setContent(dataBean.getBjtaskContent());
                                            mList.add(item);
                                        }
                                        // One notify after the whole loop, so the RecyclerView
                                        // redraws once with the full set of rows.
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, mEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and other stream errors show a message, and the list keeps its
                        // previous contents.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    //绿化任务列表
    private void getGreenTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerGreenTask(deptId, type)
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
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                GreenTaskListEntry mEntry = gson.fromJson(result, GreenTaskListEntry.class);
                                if (mEntry.getCode() == 0) {
                                    if (mEntry.getData().size() > 0) {
                                        mList.clear();
                                        findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        for (int i = 0; i < mEntry.getData().size(); i++) {
                                            GreenTaskListEntry.DataBean dataBean = mEntry.getData().get(i);
                                            CommonCheckEntry item = new CommonCheckEntry();
                                            item.setName(dataBean.getLhtaskName());
                                            // Same time choice as for cleaning: creation time for
                                            // state "0", otherwise yjwcTime.
                                            if (dataBean.getLhtaskState().equals("0")) {
                                                item.setTime(dataBean.getCreateTime());
                                            } else {
                                                item.setTime(dataBean.getYjwcTime());
                                            }
                                            item.setId(dataBean.getId());
                                            item.setAddress(dataBean.getLhtaskAddress());
                                            item.setState(dataBean.getLhtaskState());
                                            item.setCreateBy(dataBean.getCreateBy());
                                            item.setContent(dataBean.getLhtaskContent());
                                            mList.add(item);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Non-zero server codes show the server's message and leave
                                    // the current rows on screen.
                                    ToastUtils.showShortToast(mContext, mEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As in the cleaning fetch, request errors show a message and keep the
                        // previous rows.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    //设备任务列表
    private void getEquipTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerEquipTask(deptId, type)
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
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                EquipListEntry mEntry = gson.fromJson(result, EquipListEntry.class);
                                if (mEntry.getCode() == 0) {
                                    if (mEntry.getData().size() > 0) {
                                        mList.clear();
                                        findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        for (int i = 0; i < mEntry.getData().size(); i++) {
                                            EquipListEntry.DataBean dataBean = mEntry.getData().get(i);
                                            CommonCheckEntry item = new CommonCheckEntry();
                                            item.setName(dataBean.getXjtaskName());
                                            if (dataBean.getXjtaskState().equals("0")) {
                                                item.setTime(dataBean.getCreateTime());
                                            } else {
                                                item.setTime(dataBean.getYjwcTime());
                                            }
                                            item.setId(dataBean.getId());
                                            // Equipment rows have no address field here; the line
                                            // name fills the address slot and is shown after the
                                            // "地址:" label.
                                            item.setAddress(dataBean.getLineName());
                                            item.setState(dataBean.getXjtaskState());
                                            item.setCreateBy(dataBean.getCreateBy());
                                            item.setContent(dataBean.getXjtaskContent());
                                            mList.add(item);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A failure code shows the server message and changes nothing
                                    // in the list.
                                    ToastUtils.showShortToast(mContext, mEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    //道路任务列表
    private void getRoadTaskList(String type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getManagerRoadTask(deptId, type)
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
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                RoadListEntry mEntry = gson.fromJson(result, RoadListEntry.class);
                                if (mEntry.getCode() == 0) {
                                    if (mEntry.getData().size() > 0) {
                                        mList.clear();
                                        findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        for (int i = 0; i < mEntry.getData().size(); i++) {
                                            RoadListEntry.DataBean dataBean = mEntry.getData().get(i);
                                            CommonCheckEntry item = new CommonCheckEntry();
                                            item.setName(dataBean.getXgtaskName());
                                            if (dataBean.getXgtaskState().equals("0")) {
                                                item.setTime(dataBean.getCreateTime());
                                            } else {
                                                item.setTime(dataBean.getYjwcTime());
                                            }
                                            item.setId(dataBean.getId());
                                            // As for equipment, the line name stands in for the
                                            // address shown on the row.
                                            item.setAddress(dataBean.getLineName());
                                            item.setState(dataBean.getXgtaskState());
                                            item.setCreateBy(dataBean.getCreateBy());
                                            item.setContent(dataBean.getXgtaskContent());
                                            mList.add(item);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A failure code shows the server message and keeps the
                                    // current rows.
                                    ToastUtils.showShortToast(mContext, mEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request errors show a message and leave the list untouched.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets the title, a vertical list and the adapter once; later fetches only change mList and
     * notify, so this must not be called again or the adapter would be replaced.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("审核列表");
        RecyclerView recyclerView = findViewById(R.id.task_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Binds each CommonCheckEntry to an item_clean_task row; the adapter reads from mList, so
        // rows change only when mList does and the adapter is notified.
        commonAdapter = new CommonAdapter<CommonCheckEntry>(mContext, R.layout.item_clean_task, mList) {
            @Override
            protected void convert(ViewHolder holder, final CommonCheckEntry dataBean, int position) {
                ((TextView) holder.getView(R.id.name_tv)).setText("标题:" + dataBean.getName());
                ((TextView) holder.getView(R.id.location_tv)).setText("地址:" + dataBean.getAddress());

                TextView timeTv = holder.getView(R.id.time_tv);
                // Mirrors the fetch's choice of time: state "0" rows carry a creation time
                // labelled "时间:", and all other states carry yjwcTime labelled "应完成时间:".
                if (dataBean.getState().equals("0")) {
                    timeTv.setText("时间:" + dataBean.getTime());
                } else {
                    timeTv.setText("应完成时间:" + dataBean.getTime());
                }

                TextView statusTv = holder.getView(R.id.status_tv);
                // States "0" to "2" are shown in red and "3" and "4" in green. An empty state, or
                // any other value, sets nothing, so the status view keeps whatever text and color
                // it already had, either from the layout or from a recycled row.
                if (!TextUtils.isEmpty(dataBean.getState())) {
                    switch (dataBean.getState()) {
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
                        default:
                            break;
                    }
                }

                // Set again on every bind, replacing the listener of a recycled view so that it
                // always refers to the row's current dataBean.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When type is "0" the whole entry is sent as the "data" extra, which
                        // putExtra accepts only if CommonCheckEntry is Serializable or Parcelable,
                        // together with userType so the detail screen knows the kind.
                        if (type.equals("0")) {
                            //去详情
                            Intent intent = new Intent(mContext, CommonCheckDetailActivity.class);
                            intent.putExtra("data", dataBean);
                            intent.putExtra("userType", getIntent().getStringExtra("userType"));
                            // Request code 22 makes a RESULT_OK return reload this list through
                            // onActivityResult.
                            startActivityForResult(intent, 22);
                        } else {
                            //转到对应的任务详情去
                            switch (Integer.parseInt(getIntent().getStringExtra("userType"))) {
                                case 2:
                                    //保洁
                                    Intent intent2 = new Intent(mContext, CleanTaskDetailActivity.class);
                                    intent2.putExtra("taskId", dataBean.getId());
                                    intent2.putExtra("type", "1");
                                    // Request code 22 is used for every kind, so returning
                                    // RESULT_OK from any detail screen triggers the same reload.
                                    startActivityForResult(intent2, 22);
                                    break;
                                case 3:
                                    //绿化
                                    Intent intent3 = new Intent(mContext, GreenTaskDetailActivity.class);
                                    intent3.putExtra("taskId", dataBean.getId());
                                    intent3.putExtra("type", "1");
                                    startActivityForResult(intent3, 22);
                                    break;
                                case 4:
                                    //设备
                                    Intent intent4 = new Intent(mContext, EquipTaskDetailActivity.class);
                                    intent4.putExtra("taskId", dataBean.getId());
                                    intent4.putExtra("type", "1");
                                    startActivityForResult(intent4, 22);
                                    break;
                                case 5:
                                    //道路
                                    Intent intent5 = new Intent(mContext, RoadTaskDetailActivity.class);
                                    intent5.putExtra("taskId", dataBean.getId());
                                    intent5.putExtra("type", "1");
                                    startActivityForResult(intent5, 22);
                                    break;
                            }
                        }
                    }
                });
            }
        };
        // The adapter is attached here, after it is created, and the fetches started later in
        // onCreate fill it through mList.
        recyclerView.setAdapter(commonAdapter);
    }
}
