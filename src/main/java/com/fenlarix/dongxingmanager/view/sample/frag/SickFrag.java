/*
 * Shows the current user's patient escort tasks in a vertical list, split by task state into a
 * pending tab and a handled tab. getInstance stores the tab type in the arguments, and
 * onActivityCreated reads it and starts the load. The load fetches every task, keeps only this
 * tab's entries, refreshes the adapter, and updates the no-data view and the count on the host
 * activity's second tab. The request's Subscription is kept so onDestroyView can cancel it.
 * Tapping a row opens SickDetailActivity for a result, and an OK result reloads the list.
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
import com.fenlarix.dongxingmanager.entry.SickListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.sample.SampleListActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SickDetailActivity;
import com.google.gson.Gson;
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

/**
 * 病人陪护
 */
public class SickFrag extends BaseFragment {

    private List<SickListEntry.DataBean> mList = new ArrayList<>();
    private LinearLayout mNoDataLayout;
    private CommonAdapter<SickListEntry.DataBean> commonAdapter;
    public static final String TYPE_INFO = "type";
    private int typeId;   //type=0，待处理，type=1,已处理
    /**
     * Holds the Subscription of the most recent load; each call to getSickList replaces it.
     */
    private Subscription mSubscription;

    /**
     * Putting the type in the arguments Bundle lets it survive the fragment being re-created by
     * the framework.
     */
    public static SickFrag getInstance(int type_status) {
        Bundle bundle = new Bundle();
        bundle.putInt(SickFrag.TYPE_INFO, type_status);
        SickFrag sickFrag = new SickFrag();
        sickFrag.setArguments(bundle);
        return sickFrag;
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
        // Runs after onCreateView, so the adapter and no-data view exist before the response
        // arrives; without arguments nothing loads and typeId stays 0.
        if (getArguments() != null) {
            typeId = getArguments().getInt(TYPE_INFO);
            getSickList(typeId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 22 matches the request code used by the row click, so a detail screen that returns
            // RESULT_OK refetches with the same typeId.
            if (requestCode == 22) {
                getSickList(typeId);
            }
        }
    }

    /**
     * Requests every task for the stored userId and filters on the client; the work runs on an IO
     * thread and the callback runs on the main thread because it updates views. map passes the
     * body through unchanged.
     */
    private void getSickList(final int type) {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mSubscription = mService.getSickList(userId).map(new Func1<ResponseBody, ResponseBody>() {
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
                            // Bodies that fail Utils.isGoodJson are ignored, and the previous rows
                            // and labels stay on screen.
                            if (Utils.isGoodJson(result)) {
                                Gson gson = new Gson();
                                SickListEntry sickListEntry = gson.fromJson(result, SickListEntry.class);
                                // A non-zero code only toasts the server message; the list from
                                // the previous load stays.
                                if (sickListEntry.getCode() == 0) {
                                    if (sickListEntry.getData() != null && sickListEntry.getData().size() > 0) {
                                        // Hidden before filtering and shown again below if no
                                        // entry matches this tab.
                                        mNoDataLayout.setVisibility(View.GONE);
                                        mList.clear();
                                        for (int i = 0; i < sickListEntry.getData().size(); i++) {
                                            SickListEntry.DataBean dataBean = sickListEntry.getData().get(i);
                                            // State 0 matches neither filter, nor does a state
                                            // that is not a number.
                                            if (!Utils.isNumber(dataBean.getState())) {
                                                continue;
                                            }
                                            // Type 0 keeps states 1 and 2; any other type keeps
                                            // states above 2. For states "2", "2", "4", type 0
                                            // shows two rows and type 1 shows one.
                                            if (type == 0) {
                                                if (Integer.parseInt(dataBean.getState()) <= Integer.parseInt("2")
                                                        && Integer.parseInt(dataBean.getState()) > 0) {
                                                    mList.add(dataBean);
                                                }
                                            } else {
                                                if (Integer.parseInt(dataBean.getState()) > Integer.parseInt("2")) {
                                                    mList.add(dataBean);
                                                }
                                            }
                                        }
                                        // Notified once after the loop, so the list redraws a
                                        // single time.
                                        commonAdapter.notifyDataSetChanged();

                                        if (mList.size() > 0) {
                                            // Tab 1 is labelled with this instance's count,
                                            // whichever typeId it has; the null check skips this
                                            // once the fragment has detached.
                                            if (getActivity() != null) {
                                                ((SampleListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护(" + mList.size() + ")");
                                            }
                                            mNoDataLayout.setVisibility(View.GONE);
                                        } else {
                                            if (getActivity() != null) {
                                                ((SampleListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护");
                                            }
                                            mNoDataLayout.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        // An empty or missing data array resets the label, shows
                                        // the no-data view and empties the list.
                                        if (getActivity() != null) {
                                            ((SampleListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护");
                                        }
                                        mNoDataLayout.setVisibility(View.VISIBLE);
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, sickListEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike the result handler, failures of the request itself are shown to
                        // the user as a network error toast.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing stops the callback from touching mNoDataLayout or the adapter after the
        // view is destroyed; the Subscription is null if no load has started.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }


    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Reuses the item_sample row layout: the name, class and time fields hold the patient, the
        // ward and the phone number here.
        commonAdapter = new CommonAdapter<SickListEntry.DataBean>(mContext, R.layout.item_sample,
                mList) {
            @Override
            protected void convert(ViewHolder holder, final SickListEntry.DataBean dataBean, int position) {

                TextView nameTv = holder.getView(R.id.sample_name_tv);
                nameTv.setText("被陪护人:" + dataBean.getPatient());

                TextView classTv = holder.getView(R.id.class_tv);
                classTv.setText("病房:" + dataBean.getInpatientWard());

                TextView timeTv = holder.getView(R.id.time_tv);
                // The phone number passes through Utils.hidePhone4Number before it is shown.
                timeTv.setText("手机号:" + Utils.hidePhone4Number(dataBean.getPatientPhone()));

                TextView statusTv = holder.getView(R.id.status_tv);
                // Unknown or empty states show no status text, not the recycled row's old one.
                statusTv.setText("");
                // States 0 to 2 are shown in red and 3 to 4 in green; any other value keeps the
                // blank text set above.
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
                        case "2": //进行中
                            statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                            statusTv.setText("进行中");
                            break;
                        case "3"://已完成-未评价
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已完成,未评价");
                            break;
                        case "4": //已完成-已评价
                            statusTv.setTextColor(getResources().getColor(R.color.green));
                            statusTv.setText("已评价");
                            break;
                    }
                }

                // The listener captures this bind's dataBean, so a recycled row opens the task it
                // currently shows; type is always sent as "0", with the state as its raw string.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, SickDetailActivity.class);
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
