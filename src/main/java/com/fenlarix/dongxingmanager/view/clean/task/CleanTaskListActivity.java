/*
 * Shows a vertical list of cleaning tasks for the user id stored in shared preferences, filtered
 * by the integer "type" intent extra. onCreate builds the adapter over mList first, then
 * getTaskList fetches the tasks through mService, parses the JSON reply with Gson and refills
 * mList in place before notifying the adapter. Tapping a row opens CleanTaskDetailActivity with
 * request code 22, and an OK result from it reloads the list with the same type. The pending
 * request is unsubscribed when the activity is destroyed.
 */
package com.fenlarix.dongxingmanager.view.clean.task;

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

public class CleanTaskListActivity extends BaseActivity {

    /**
     * Rows given to the adapter; each successful fetch clears and refills this same list instead
     * of assigning a new one.
     */
    private List<CleanTaskListEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<CleanTaskListEntry.DataBean> commonAdapter;
    /**
     * Read once from the intent, defaulting to 0 when the extra is absent, and reused for every
     * reload from onActivityResult.
     */
    private int type;
    /**
     * Holds the most recent request so onDestroy can cancel it; each getTaskList call overwrites
     * it.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        type = this.getIntent().getIntExtra("type",0);
        // initView must run before getTaskList, because the success callback calls
        // commonAdapter.notifyDataSetChanged and the adapter is only created in initView.
        initView();
        getTaskList(type);
    }

    private void getTaskList(final int type)
    {
        // The request runs on the IO scheduler and its results arrive on the main thread, so both
        // callbacks can touch views directly.
        mSubscription = mService.getCleanTaskList(SharedPreferenceUtils.getInt(mContext,"userId"))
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
                            // Reads the whole body as text; a read failure throws IOException,
                            // which the catch below turns into a network error toast.
                            String json = responseBody.string();
                            // A reply that is not valid JSON is dropped without any toast, and the
                            // list on screen stays as it was.
                            if (Utils.isGoodJson(json)){
                                CleanTaskListEntry cleanTaskListEntry = new Gson().fromJson(json,CleanTaskListEntry.class);
                                // Code 0 is success; any other code shows the server's msg and
                                // leaves the current list untouched.
                                if (cleanTaskListEntry.getCode() == 0)
                                {
                                    // A non-empty data set is filtered by type, while an empty one
                                    // clears the list and shows the empty layout.
                                    if (cleanTaskListEntry.getData().size() > 0)
                                    {
                                        mList.clear();
                                        // type 0 keeps unfinished tasks (state <= 2), otherwise finished ones
                                        for (int i = 0; i < cleanTaskListEntry.getData().size(); i++) {
                                            CleanTaskListEntry.DataBean dataBean = cleanTaskListEntry.getData().get(i);
                                            // A task without a numeric state belongs to neither
                                            // list.
                                            if (!Utils.isNumber(dataBean.getBjtaskState())) {
                                                continue;
                                            }
                                            if (type == 0) {
                                                // For example, state "2" gives 2 <= 2, so it is kept
                                                // when type is 0, while "3" is dropped for type 0
                                                // and kept for any other type.
                                                if (Integer.parseInt(dataBean.getBjtaskState()) <= Integer.parseInt("2")){
                                                    mList.add(dataBean);
                                                }
                                            }
                                            else {
                                                if (Integer.parseInt(dataBean.getBjtaskState()) > Integer.parseInt("2")){
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // Filtering can remove every task even when the server
                                        // returned some, for example type 0 with all states "3",
                                        // so the empty layout is decided from mList rather than
                                        // from the reply.
                                        if (mList.size() > 0)
                                        {
                                            findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        // Clearing here removes rows from an earlier load that
                                        // would otherwise stay visible.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                }
                                else
                                {
                                    ToastUtils.showShortToast(mContext,cleanTaskListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            // Only failures while reading the body reach this catch; request
                            // failures go to the error callback below.
                            ToastUtils.showShortToast(mContext, "网络错误");
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request failures show the same toast and leave the list unchanged.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late reply from updating views of a destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 22, the code used when a row opens the detail screen,
        // triggers a reload; cancelled results and other codes leave the list as it is.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 22:
                    getTaskList(type);
                    break;
            }
        }
    }

    private void initView() {
        ((TextView)findViewById(R.id.title_tv)).setText("任务列表");
        RecyclerView taskRecycler = findViewById(R.id.task_recycler);
        taskRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        taskRecycler.setAdapter(commonAdapter = new CommonAdapter<CleanTaskListEntry.DataBean>(mContext,R.layout.item_clean_task,mList) {
            @Override
            protected void convert(ViewHolder holder, final CleanTaskListEntry.DataBean dataBean, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                TextView locationTv = holder.getView(R.id.location_tv);
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView statusTv = holder.getView(R.id.status_tv);
                nameTv.setText("标题:"+dataBean.getBjtaskName());
                locationTv.setText("地址:"+dataBean.getBjtaskAddress());
                timeTv.setText("应完成时间:"+dataBean.getYjwcTime());
                // States 0–2 are shown in red and 3–4 in green. Any other value shows no status
                // text, not the recycled view's old one.
                statusTv.setText("");
                // A null or empty state skips the switch, leaving the status blank because of the
                // reset above.
                if (!TextUtils.isEmpty(dataBean.getBjtaskState())){
                    switch (dataBean.getBjtaskState()){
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
                // A new listener is set on every bind, replacing the one a recycled view carried,
                // so a click always uses this row's dataBean.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailIntent = new Intent(mContext,CleanTaskDetailActivity.class);
                        detailIntent.putExtra("taskId",dataBean.getId());
                        // This passes the string "0" every time, whatever this screen's int type
                        // is.
                        detailIntent.putExtra("type","0");
                        // Request code 22 must match the case in onActivityResult, otherwise
                        // returning from the detail screen would not refresh the list.
                        startActivityForResult(detailIntent,22);
                    }
                });
            }
        });
    }
}
