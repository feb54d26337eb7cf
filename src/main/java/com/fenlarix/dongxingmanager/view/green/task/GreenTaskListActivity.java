/*
 * Loads the user's green tasks and shows either the current ones (intent type 0) or the history
 * (any other type) in one list. getTaskList fetches every task once and filters on the client: a
 * numeric lhtaskState of 2 or less goes to the current list, and above 2 goes to history. Each row
 * shows a coloured status for states 0 to 4 and opens GreenTaskDetailActivity with request code
 * 22, and a RESULT_OK return reloads through the same fetch and filter. The adapter is created in
 * initView over mList, so getTaskList refills that list in place and has to run after initView.
 */
package com.fenlarix.dongxingmanager.view.green.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.GreenTaskListEntry;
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

/**
 * 绿化任务列表: type 0 当前任务, 1 历史任务
 */
public class GreenTaskListActivity extends BaseActivity {

    /**
     * Backing list of the adapter; it holds only the tasks that pass the type filter, not the full
     * server response.
     */
    private List<GreenTaskListEntry.DataBean> mList = new ArrayList<>();
    /**
     * Assigned inside the setAdapter call in initView, so it is null until initView has run.
     */
    private CommonAdapter<GreenTaskListEntry.DataBean> commonAdapter;
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.white),0);
        // Defaults to 0, the current-task list, when no type extra is passed.
        type = this.getIntent().getIntExtra("type",0);
        initView();
        getTaskList(type);
    }

    /**
     * The parameter shadows the field, and both callers pass the field, so the filter always
     * matches the screen's mode.
     */
    private void getTaskList(final int type)
    {
        mService.getGreenTaskList(SharedPreferenceUtils.getInt(mContext,"userId"))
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
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)){
                                GreenTaskListEntry greenTaskListEntry = new Gson().fromJson(json,GreenTaskListEntry.class);
                                // A non-zero code only shows the server's msg; the list and
                                // placeholder stay as they were.
                                if (greenTaskListEntry.getCode() == 0)
                                {
                                    // An empty data list goes to the else branch below, which
                                    // clears the rows and shows the placeholder.
                                    if (greenTaskListEntry.getData().size() > 0)
                                    {
                                        // Cleared first so each reload rebuilds the list from
                                        // scratch instead of appending.
                                        mList.clear();
                                        for (int i = 0; i < greenTaskListEntry.getData().size(); i++) {
                                            GreenTaskListEntry.DataBean dataBean = greenTaskListEntry.getData().get(i);
                                            // A task without a numeric state belongs to neither
                                            // list.
                                            if (!Utils.isNumber(dataBean.getLhtaskState())) {
                                                continue;
                                            }
                                            if (type == 0) {
                                                // The split point is 2: states "0", "1" and "2" are
                                                // current tasks, and "3" or "4" are history; e.g.
                                                // "2" lands here and "3" in the else branch.
                                                if (Integer.parseInt(dataBean.getLhtaskState()) <= Integer.parseInt("2")){
                                                    mList.add(dataBean);
                                                }
                                            }
                                            else {
                                                if (Integer.parseInt(dataBean.getLhtaskState()) > Integer.parseInt("2")){
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // The placeholder depends on the filtered count, not the
                                        // server's: five tasks all in state "4" give an empty
                                        // current list, so type 0 shows the placeholder.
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
                                        // The server returned no tasks at all, so the old rows are
                                        // cleared and the placeholder is shown.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
                                }
                                else
                                {
                                    ToastUtils.showShortToast(mContext,greenTaskListEntry.getMsg());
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

        // Only a RESULT_OK return with request code 22, the code every row click uses, reloads the
        // list.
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
        // The field is assigned in the same expression that attaches the adapter, so it is set
        // before any row is bound.
        taskRecycler.setAdapter(commonAdapter = new CommonAdapter<GreenTaskListEntry.DataBean>(mContext,R.layout.item_clean_task,mList) {
            @Override
            protected void convert(ViewHolder holder, final GreenTaskListEntry.DataBean dataBean, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                TextView locationTv = holder.getView(R.id.location_tv);
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView statusTv = holder.getView(R.id.status_tv);
                nameTv.setText("标题:"+dataBean.getLhtaskName());
                locationTv.setText("地址:"+dataBean.getLhtaskAddress());
                // yjwcTime is shown as the expected finish time (应完成时间).
                timeTv.setText("应完成时间:"+dataBean.getYjwcTime());
                // Any state other than 0–4 shows no status text, not the recycled view's old one.
                statusTv.setText("");
                // An empty or null state skips the switch, so the status stays blank from the line
                // above.
                if (!TextUtils.isEmpty(dataBean.getLhtaskState())){
                    switch (dataBean.getLhtaskState()){
                        case "0":
                            // States 0 to 2, the ones the current list keeps, are shown in red; 3
                            // and 4, the history states, are shown in green.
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
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailIntent = new Intent(mContext,GreenTaskDetailActivity.class);
                        detailIntent.putExtra("taskId",dataBean.getId());
                        // The detail screen always gets type "0", whichever list the row came
                        // from.
                        detailIntent.putExtra("type","0");
                        // Request code 22 matches the case in onActivityResult, so a RESULT_OK
                        // return reloads this list.
                        startActivityForResult(detailIntent,22);
                    }
                });
            }
        });
    }
}
