/*
 * Shows one tab of sample-delivery check tasks for the user's department in a RecyclerView, and
 * opens a detail screen when a row is tapped. getInstance stores a type in the arguments, and
 * onCreateView builds the list and adapter through initView. onActivityCreated then reads the type
 * and calls getSampleList, which fetches tasks on an IO thread and filters them by state into
 * mList. On the main thread it then refreshes the adapter and the host's tab title. mList is the
 * adapter's own backing list, so it is changed in place and never replaced, and an OK result from
 * a detail screen reloads it.
 */
package com.fenlarix.dongxingmanager.view.manager.samplecheck.frag;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseFragment;
import com.fenlarix.dongxingmanager.entry.SampleListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckDetailActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckListActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SampleDetailActivity;
import com.google.gson.Gson;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SampleCheckFrag extends BaseFragment {

    /**
     * Argument key under which getInstance stores the type and onActivityCreated reads it back.
     */
    public static final String TYPE_INFO = "type";

    /**
     * Backing list handed to the adapter in initView. getSampleList clears and refills this same
     * instance, so assigning a new list here would leave the adapter showing the old one.
     */
    private List<SampleListEntry.DataBean> mList = new ArrayList<>();

    private LinearLayout mNoDataLayout;
    private CommonAdapter<SampleListEntry.DataBean> commonAdapter;
    /**
     * 0 keeps only tasks whose state is 0, and any other value keeps tasks whose state is above 0.
     * It also picks which detail screen a tap opens.
     */
    private int typeId;
    /**
     * Holds only the latest fetch. onDestroyView unsubscribes it so that a late response does not
     * touch views that are already gone.
     */
    private Subscription mSubscription;

    public SampleCheckFrag() {
    }

    /**
     * Passes the type through the argument Bundle rather than a constructor parameter, so the
     * value is kept with the fragment's arguments if the system recreates it.
     */
    public static SampleCheckFrag getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_INFO, type);
        SampleCheckFrag fragment = new SampleCheckFrag();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run here, before onActivityCreated starts the fetch, because the fetch
        // callback uses commonAdapter and mNoDataLayout.
        View view = inflater.inflate(R.layout.frag_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments no fetch is made, and typeId keeps its default of 0.
        if (getArguments() != null) {
            typeId = getArguments().getInt(TYPE_INFO);
            getSampleList(typeId);
        }
    }

    /**
     * Loads the department's tasks and keeps those that match the type. deptId comes from shared
     * preferences, and the response body is read as text, checked as JSON and parsed with Gson.
     * The request runs on Schedulers.io() and the result is delivered on the Android main thread,
     * so the callback can update views directly.
     */
    private void getSampleList(int type) {
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId"); //科室工号
        mSubscription = mService.getManagerSampleCheckTask(deptId, "")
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
                                       // string() reads the whole body. An IOException here is
                                       // only printed, and the list, title and no-data layout stay
                                       // as they were.
                                       String json = responseBody.string();
                                       // Text that fails Utils.isGoodJson is dropped without any
                                       // message or change to the list.
                                       if (Utils.isGoodJson(json)) {
                                           SampleListEntry sampleListEntry = new Gson().fromJson(json, SampleListEntry.class);
                                           // A nonzero code shows the server's msg as a toast and
                                           // leaves the current list on screen.
                                           if (sampleListEntry.getCode() == 0) {
                                               if (sampleListEntry.getData() != null && sampleListEntry.getData().size() > 0) {
                                                   // mList is cleared only once a non-empty data array
                                                   // has arrived, so it is rebuilt from scratch from
                                                   // this response alone.
                                                   mList.clear();
                                                   for (int i = 0; i < sampleListEntry.getData().size(); i++) {
                                                       SampleListEntry.DataBean dataBean = sampleListEntry.getData().get(i);
                                                       // getState is parsed as an integer. A null, empty or
                                                       // non-numeric state would throw, so such a task is
                                                       // left out of both tabs. Example: state "2" is kept
                                                       // only when type is not 0.
                                                       if (!Utils.isNumber(dataBean.getState())) {
                                                           continue;
                                                       }
                                                       // Type 0 keeps exactly state 0, and any other type
                                                       // keeps state above 0, so negative states appear in
                                                       // neither tab. Example: states "0", "3" and "-1"
                                                       // give one task when type is 0 and one task when
                                                       // type is 1.
                                                       if (type == 0) {
                                                           if (Integer.parseInt(dataBean.getState()) == Integer.parseInt("0")) {
                                                               mList.add(dataBean);
                                                           }
                                                       } else {
                                                           if (Integer.parseInt(dataBean.getState()) > Integer.parseInt("0")) {
                                                               mList.add(dataBean);
                                                           }
                                                       }
                                                   }
                                                   // Called once, after the whole loop, because the
                                                   // adapter reads mList directly.
                                                   commonAdapter.notifyDataSetChanged();
                                                   // The count is appended to the title of the host's
                                                   // tab 0, so two kept tasks give the label followed
                                                   // by "(2)". The cast requires the host to be a
                                                   // SampleCheckListActivity, and any other host throws
                                                   // ClassCastException.
                                                   if (mList.size() > 0) {
                                                       mNoDataLayout.setVisibility(View.GONE);
                                                       if (getActivity() != null) {
                                                           ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送" + "(" + mList.size() + ")");
                                                       }
                                                   } else {
                                                       if (getActivity() != null) {
                                                           ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送");
                                                       }
                                                       mNoDataLayout.setVisibility(View.VISIBLE);
                                                   }
                                               } else {
                                                   // A null or empty data array resets the tab title,
                                                   // empties the list and shows the no-data layout.
                                                   if (getActivity() != null) {
                                                       ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(0).setText("标本配送");
                                                   }
                                                   mList.clear();
                                                   commonAdapter.notifyDataSetChanged();
                                                   mNoDataLayout.setVisibility(View.VISIBLE);
                                               }
                                           } else {
                                               ToastUtils.showShortToast(mContext, sampleListEntry.getMsg());
                                           }
                                       }
                                   } catch (IOException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }

                        , new Action1<Throwable>() {
                            // Network and parsing errors that reach this handler are only printed,
                            // and the list and title keep their previous values.
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops delivery of a pending response once the views built in onCreateView are destroyed.
        if (mSubscription != null) mSubscription.unsubscribe();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 22, the code both row taps use, triggers a reload. A
        // cancelled return leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 22) {
                getSampleList(typeId);
            }
        }
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        // Vertical, non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter is created over mList itself and stored in commonAdapter, so getSampleList
        // can notify it after refilling the list.
        recyclerView.setAdapter(commonAdapter = new CommonAdapter<SampleListEntry.DataBean>(mContext, R.layout.item_sample, mList) {
            @Override
            protected void convert(ViewHolder holder, final SampleListEntry.DataBean dataBean, int position) {
                TextView nameTV = holder.getView(R.id.sample_name_tv);
                nameTV.setText("标本名称:" + dataBean.getSpecimen());
                TextView nameClass = holder.getView(R.id.class_tv);
                nameClass.setText("科室名称:" + dataBean.getKsname());
                TextView timeTV = holder.getView(R.id.time_tv);
                timeTV.setText("取货应到时间:" + dataBean.getYjwcTime());
                TextView statusTv = holder.getView(R.id.status_tv);
                TextView watchTV = holder.getView(R.id.watch_tv);
                // An urgency of "0" gives the plain-coloured label, and any other value gives the
                // red label.
                if (dataBean.getUrgency().equals("0")) {
                    watchTV.setTextColor(getResources().getColor(R.color.colorTextDeep));
                    watchTV.setText("普通任务");
                } else {
                    watchTV.setTextColor(getResources().getColor(R.color.colorRed));
                    watchTV.setText("紧急任务");
                }
                // The text is cleared first, so a state outside 0 to 4 shows no status instead of
                // the previous item's on a recycled row.
                statusTv.setText("");
                // States "0" to "2" are drawn in red and states "3" and "4" in green. A null or
                // empty state skips the switch and leaves the text cleared.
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
                    }
                }
                // The listener is set again on every bind, so a recycled row opens the task it
                // currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When typeId is 0, the whole bean goes as the "data" extra to
                        // SampleCheckDetailActivity. Otherwise the task id, type "1" and state go
                        // to SampleDetailActivity. Both use request code 22, so an OK return
                        // reloads the list.
                        if (typeId == 0) {
                            Intent intent = new Intent(mContext, SampleCheckDetailActivity.class);
                            intent.putExtra("data", dataBean);
                            startActivityForResult(intent, 22);
                        } else {
                            Intent intent = new Intent(mContext, SampleDetailActivity.class);
                            intent.putExtra("taskId", dataBean.getId());
                            intent.putExtra("type", "1");
                            intent.putExtra("state", dataBean.getState());
                            startActivityForResult(intent, 22);
                        }
                    }
                });
            }
        });
    }
}
