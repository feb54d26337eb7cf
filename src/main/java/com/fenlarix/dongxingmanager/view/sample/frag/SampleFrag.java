/*
 * Shows the current user's specimen delivery tasks in a vertical list, split by task state into a
 * pending tab and a handled tab. getInstance stores the tab type in the arguments, and
 * onActivityCreated reads it and starts the load. The load fetches the whole task list, keeps only
 * this tab's entries, refreshes the adapter, and updates the no-data view and the count on the
 * host activity's first tab. Tapping a row opens SampleDetailActivity for a result, and an OK
 * result reloads the list.
 */
package com.fenlarix.dongxingmanager.view.sample.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseFragment;
import com.fenlarix.dongxingmanager.entry.SampleListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.sample.SampleListActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SampleDetailActivity;
import com.google.gson.Gson;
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
 * 标本
 */
public class SampleFrag extends BaseFragment {

    /**
     * Filled in place by each load (cleared, then added to), and the shared adapter is notified
     * afterwards.
     */
    private List<SampleListEntry.DataBean> mList = new ArrayList<>();
    private LinearLayout mNoDataLayout;
    private CommonAdapter<SampleListEntry.DataBean> commonAdapter;
    public static final String TYPE_INFO = "type";
    private int typeId;   //type=0，待处理，type=1,已处理

    /**
     * Putting the type in the arguments Bundle lets it survive the fragment being re-created by
     * the framework, which a constructor parameter would not.
     */
    public static SampleFrag getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(SampleFrag.TYPE_INFO, type);
        SampleFrag sampleFrag = new SampleFrag();
        sampleFrag.setArguments(bundle);
        return sampleFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView has already built the adapter and found the no-data
        // view before the response can arrive; without arguments nothing loads and typeId stays 0.
        if (getArguments() != null) {
            typeId = getArguments().getInt(TYPE_INFO);
            getSampleList(typeId);
        }
    }


    /**
     * Requests every task for the userId stored in shared preferences and filters on the client by
     * type. The request runs on an IO thread and the callback runs on the main thread because it
     * changes views; map returns its input unchanged.
     */
    private void getSampleList(final int type) {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.getSampleList(userId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String result = responseBody.string();
                            // If the body fails Utils.isGoodJson, the callback does nothing: the
                            // list, the no-data view and the tab label keep their previous state.
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                SampleListEntry sampleListEntry = gson.fromJson(result, SampleListEntry.class);
                                // Any code other than 0 only shows the server's message; the list
                                // from the last successful load stays on screen.
                                if (sampleListEntry.getCode() == 0) {
                                    // The list is cleared only here or in the empty-data branch,
                                    // never before parsing, so a failed read or bad JSON leaves
                                    // the old rows.
                                    if (sampleListEntry.getData() != null && sampleListEntry.getData().size() > 0) {
                                        mList.clear();
                                        for (int i = 0; i < sampleListEntry.getData().size(); i++) {
                                            SampleListEntry.DataBean dataBean = sampleListEntry.getData().get(i);
                                            // State 0 (unassigned) fits neither filter, so it
                                            // never shows in either tab, nor does a state that
                                            // is not a number.
                                            if (!Utils.isNumber(dataBean.getState())) {
                                                continue;
                                            }
                                            // Type 0 keeps states 1 and 2; any other type keeps
                                            // states above 2. For example, states "1", "3", "4"
                                            // give one row for type 0 and two rows for type 1.
                                            if (type == 0) {
                                                if (Integer.parseInt(dataBean.getState()) <= Integer.parseInt("2") &&
                                                        Integer.parseInt(dataBean.getState()) > 0) {
                                                    mList.add(dataBean);
                                                }
                                            } else {
                                                if (Integer.parseInt(dataBean.getState()) > Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // Notified once after the whole loop rather than per item,
                                        // so the list redraws a single time.
                                        commonAdapter.notifyDataSetChanged();
                                        if (mList.size() > 0) {
                                            mNoDataLayout.setVisibility(View.GONE);
                                            // The host activity is cast to SampleListActivity, and
                                            // tab 0 is labelled with this instance's count,
                                            // whichever typeId it has; the null check skips the
                                            // label after the fragment has detached.
                                            if (getActivity() != null) {
                                                ((SampleListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送(" + mList.size() + ")");
                                            }
                                        } else {
                                            if (getActivity() != null) {
                                                ((SampleListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送");
                                            }
                                            mNoDataLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // An empty or missing data array resets the tab label,
                                        // empties the list and shows the no-data view, which is
                                        // the same result as a filter that matches nothing.
                                        if (getActivity() != null) {
                                            ((SampleListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送");
                                        }
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        mNoDataLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A non-zero code leaves the list, the no-data view and the
                                    // tab label as they were.
                                    ToastUtils.showShortToast(mContext, sampleListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and other stream errors are only printed; nothing on screen
                        // changes.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 22 is the request code used by the row click below, so a detail screen that returns
            // RESULT_OK triggers a fresh fetch with the same typeId.
            if (requestCode == 22) {
                getSampleList(typeId);
            }
        }
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Each bind sets every text view in the row, because rows are recycled and would otherwise
        // keep values from an earlier task.
        commonAdapter = new CommonAdapter<SampleListEntry.DataBean>(mContext, R.layout.item_sample,
                mList) {
            @Override
            protected void convert(ViewHolder holder, final SampleListEntry.DataBean dataBean, int position) {

                TextView nameTv = holder.getView(R.id.sample_name_tv);
                nameTv.setText("标本名称:" + dataBean.getSpecimen());
                TextView classTv = holder.getView(R.id.class_tv);
                classTv.setText("科室名称:" + dataBean.getKsdeptName());
                TextView timeTv = holder.getView(R.id.time_tv);
                timeTv.setText("取货应到时间:" + dataBean.getYjwcTime());

                TextView statusTv = holder.getView(R.id.status_tv);
                TextView watch_tv = holder.getView(R.id.watch_tv);
                // Only "0" counts as an ordinary task; any other urgency value is shown as urgent,
                // in red.
                if (dataBean.getUrgency().equals("0")) {
                    watch_tv.setTextColor(getResources().getColor(R.color.colorTextDeep));
                    watch_tv.setText("普通任务");
                } else {
                    watch_tv.setTextColor(getResources().getColor(R.color.colorRed));
                    watch_tv.setText("紧急任务");
                }

                // Unknown or empty states show no status text, so a recycled row keeps none of
                // another row's.
                statusTv.setText("");
                // States 0 to 2 are shown in red and 3 to 4 in green; other values keep the blank
                // text set above.
                if (!TextUtils.isEmpty(dataBean.getState())) {
                    switch (dataBean.getState()) {
                        case "0": //待接单
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("未分配");
                            break;
                        case "1": //未开始
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("已分配,未开始");
                            break;
                        case "2": //开始配送
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("进行中");
                            break;
                        case "3": //已完成-未评价
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已完成,未评价");
                            break;
                        case "4": //已完成-已评价
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已评价");
                            break;

                    }
                }

                // The listener captures this bind's dataBean, so a recycled row always opens the
                // task it currently shows; type is always sent as "0", and state is passed as the
                // raw string.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SampleDetailActivity.class);
                        intent.putExtra("taskId", dataBean.getId());
                        intent.putExtra("type", "0");
                        intent.putExtra("state", dataBean.getState());
                        startActivityForResult(intent, 22);
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }
}
