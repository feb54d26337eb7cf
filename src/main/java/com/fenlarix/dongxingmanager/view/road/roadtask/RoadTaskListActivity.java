/*
 * Shows one of two lists of road tasks for the logged-in user. With the intent extra type 0 it
 * shows tasks whose numeric state is 2 or less, and with any other type it shows tasks above 2.
 * getTaskList fetches the whole list on an IO thread, filters it on the main thread into mList,
 * then refreshes the adapter and the empty view. Tapping a row opens the detail screen for a
 * result, and an OK result runs getTaskList again with the same type. The latest request's
 * subscription is kept so onDestroy can cancel it.
 */
package com.fenlarix.dongxingmanager.view.road.roadtask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.RoadListEntry;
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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RoadTaskListActivity extends BaseActivity {
    /**
     * Backing list shared by reference with commonAdapter. It is cleared and refilled in place,
     * never replaced, so notifyDataSetChanged sees the new rows.
     */
    private List<RoadListEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<RoadListEntry.DataBean> commonAdapter;
    /**
     * Which half of the list this screen shows: 0 for states up to 2, anything else for states
     * above 2. It is kept so a reload after the detail screen uses the same filter.
     */
    private int type;
    /**
     * Subscription of the latest request. Each getTaskList call overwrites it, and onDestroy
     * unsubscribes it.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // A missing extra defaults to 0, the list of states up to 2.
        type = getIntent().getIntExtra("type", 0);
        // initView must run before getTaskList, because the response callback calls
        // commonAdapter.notifyDataSetChanged.
        initView();
        getTaskList(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result reloads the list; any other result leaves the current list as it is.
        // Request code 22 is the one used when a row is tapped.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22:
                    getTaskList(type);
                    break;
            }
        }
    }

    /**
     * 获取任务列表
     */
    private void getTaskList(final int type) {
        // The user id saved in shared preferences is sent with the request. The request runs on an
        // IO thread and the callback on the main thread, where it may touch views.
        mSubscription = mService.findRoadTaskList(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                            // Reads the whole body as text. An IOException here shows the same
                            // toast text as a failed request.
                            String s = responseBody.string();
                            // Bodies that Utils.isGoodJson rejects are dropped with no toast, and
                            // the list keeps its old rows.
                            if (Utils.isGoodJson(s)) {
                                RoadListEntry roadListEntry = new Gson().fromJson(s, RoadListEntry.class);
                                // A non-zero code shows the server's message and leaves the list
                                // unchanged.
                                if (roadListEntry.getCode() == 0) {
                                    if (roadListEntry.getData().size() > 0) {
                                        // The list is cleared only after a reply with code 0 and
                                        // at least one item, so a failed reload does not empty a
                                        // list already on screen.
                                        mList.clear();
                                        for (int i = 0; i < roadListEntry.getData().size(); i++) {
                                            RoadListEntry.DataBean dataBean = roadListEntry.getData().get(i);
                                            // A task without a numeric state belongs to neither
                                            // list.
                                            if (!Utils.isNumber(dataBean.getXgtaskState())) {
                                                continue;
                                            }
                                            if (type == 0) {
                                                // Parses the state string. Example: "2" is kept in
                                                // the open list, "3" goes to the finished list.
                                                if (Integer.parseInt(dataBean.getXgtaskState()) <= Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            } else {
                                                if (Integer.parseInt(dataBean.getXgtaskState()) > Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // The empty view depends on the filtered rows, not on the
                                        // server's count. Example: server states "1" and "3" give
                                        // one row for type 0 and one for type 1. States "3" and
                                        // "4" with type 0 leave mList empty, so the empty view
                                        // shows.
                                        if (mList.size() > 0) {
                                            RoadTaskListActivity.this.findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        } else {
                                            RoadTaskListActivity.this.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    } else {
                                        // An empty data array clears any rows left from an earlier
                                        // load before the empty view is shown.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        RoadTaskListActivity.this.findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, roadListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            ToastUtils.showShortToast(mContext, "网络错误");
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the request itself end here with a toast, and the list is
                        // not changed.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null until the first request starts. Unsubscribing drops a callback that has not run
        // yet.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    private void initView() {
        TextView textView = findViewById(R.id.title_tv);
        textView.setText("任务列表");
        RecyclerView taskRecycler = findViewById(R.id.task_recycler);
        taskRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter binds rows straight from mList, which is why getTaskList changes that list
        // in place.
        commonAdapter = new CommonAdapter<RoadListEntry.DataBean>(mContext, R.layout.item_clean_task, mList) {
            @Override
            protected void convert(ViewHolder holder, final RoadListEntry.DataBean dataBean, int position) {
                TextView titleTv = holder.getView(R.id.name_tv);
                titleTv.setText("标题:" + dataBean.getXgtaskName());
                TextView locationTv = holder.getView(R.id.location_tv);
                locationTv.setText("地址/线路:" + dataBean.getLineName());
                TextView timeTv = holder.getView(R.id.time_tv);
                timeTv.setText("应完成时间:" + dataBean.getYjwcTime());
                TextView statusTv = holder.getView(R.id.status_tv);
                // An empty or unlisted state shows no status text, not a recycled row's old one.
                statusTv.setText("");
                if (!TextUtils.isEmpty(dataBean.getXgtaskState())) {
                    switch (dataBean.getXgtaskState()) {
                        // States 0 to 2 are shown in red and 3 to 4 in green, matching the
                        // open/finished split above; other values leave the text empty.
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
                // The listener is set again on each bind, so a recycled row opens the task it now
                // shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, RoadTaskDetailActivity.class);
                        intent.putExtra("taskId", dataBean.getId());
                        // The detail screen receives its type as the string "0", whatever this
                        // screen's int type is.
                        intent.putExtra("type", "0");
                        // Request code 22 is what onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(intent, 22);
                    }
                });
            }
        };
        taskRecycler.setAdapter(commonAdapter);
    }
}
