/*
 * Shows one tab of patient-escort check tasks for the user's department in a RecyclerView, and
 * opens a detail screen when a row is tapped. getInstance stores a type in the arguments, and
 * onCreateView wires the adapter to mList through initView. onActivityCreated then reads the type
 * and calls getSickList, which fetches on an IO thread and filters tasks by state. On the main
 * thread it refills mList in place and updates the host's second tab title. Returning from a
 * detail screen with RESULT_OK and request code 22 fetches again.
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
import com.fenlarix.dongxingmanager.entry.SickListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckListActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SickCheckDetailActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SickDetailActivity;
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

public class SickCheckFrag extends BaseFragment {

    /**
     * Argument key used by getInstance to store the type and by onActivityCreated to read it.
     */
    public static final String TYPE_INFO = "type";

    /**
     * The adapter keeps a reference to this exact list, so it is cleared and refilled in
     * getSickList and never reassigned.
     */
    private List<SickListEntry.DataBean> mList = new ArrayList<>();

    private LinearLayout mNoDataLayout;
    private CommonAdapter<SickListEntry.DataBean> commonAdapter;
    /**
     * 0 keeps tasks whose state equals 0, and any other value keeps tasks whose state is greater
     * than 0. It also decides which detail activity a row tap starts.
     */
    private int typeId;
    /**
     * Only the most recent fetch is kept here, and onDestroyView unsubscribes it so a late
     * response cannot reach destroyed views.
     */
    private Subscription mSubscription;

    public SickCheckFrag() {
    }

    /**
     * Puts the type in the argument Bundle so it is kept with the fragment's arguments if the
     * system recreates the fragment.
     */
    public static SickCheckFrag getInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE_INFO, type);
        SickCheckFrag fragment = new SickCheckFrag();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs here so that commonAdapter and mNoDataLayout exist before
        // onActivityCreated starts the fetch.
        View view = inflater.inflate(R.layout.frag_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments nothing is fetched, and typeId stays 0.
        if (getArguments() != null) {
            typeId = getArguments().getInt(TYPE_INFO);
            getSickList(typeId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 22 is the one both row taps use, so any detail screen that finishes
            // with RESULT_OK refreshes this tab.
            if (requestCode == 22) {
                getSickList(typeId);
            }
        }
    }

    /**
     * Fetches the department's escort tasks, using the deptId saved in shared preferences. The
     * body is read as text, checked with Utils.isGoodJson and parsed with Gson. The request runs
     * on Schedulers.io() and the result is observed on the Android main thread, which lets the
     * callback change views.
     */
    private void getSickList(int type) {
        String deptId = SharedPreferenceUtils.getString(mContext,  "deptId"); //科室工号
        mSubscription = mService.getManagerSickCheckTask(deptId, "")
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
                                       // Reads the full body as text. An IOException is only
                                       // printed, and the screen is left unchanged.
                                       String json = responseBody.string();
                                       // A body that is not valid JSON is ignored silently.
                                       if (Utils.isGoodJson(json)) {
                                           SickListEntry sickListEntry = new Gson().fromJson(json, SickListEntry.class);
                                           // A nonzero code only shows the server's msg in a
                                           // toast, and the previous list stays.
                                           if (sickListEntry.getCode() == 0) {
                                               if (sickListEntry.getData() != null && sickListEntry.getData().size() > 0) {
                                                   // Hidden before the loop and set again after it, so
                                                   // the final visibility depends on how many tasks
                                                   // survive the filter.
                                                   mNoDataLayout.setVisibility(View.GONE);
                                                   mList.clear();
                                                   for (int i = 0; i < sickListEntry.getData().size(); i++) {
                                                       SickListEntry.DataBean dataBean = sickListEntry.getData().get(i);
                                                       // A null or non-numeric state would make
                                                       // Integer.parseInt throw, so such a task is left
                                                       // out of both tabs. Example: state "0" is kept
                                                       // only when type is 0.
                                                       if (!Utils.isNumber(dataBean.getState())) {
                                                           continue;
                                                       }
                                                       // Type 0 keeps exactly state 0, and other types keep
                                                       // states above 0, so a negative state is shown in
                                                       // neither tab. Example: states "0", "1" and "4" give
                                                       // one row for type 0 and two rows for type 1.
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
                                                   // The adapter reads mList directly, so one notify
                                                   // after the loop shows the whole new list.
                                                   commonAdapter.notifyDataSetChanged();
                                                   // The count goes into the title of the host's tab 1,
                                                   // so three kept tasks give the label followed by
                                                   // "(3)". The cast requires the host to be
                                                   // SampleCheckListActivity, or a ClassCastException
                                                   // is thrown.
                                                   if (mList.size() > 0) {
                                                       if (getActivity() != null) {
                                                           ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护" + "(" + mList.size() + ")");
                                                       }
                                                       mNoDataLayout.setVisibility(View.GONE);
                                                   } else {
                                                       if (getActivity() != null) {
                                                           ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护");
                                                       }
                                                       mNoDataLayout.setVisibility(View.VISIBLE);
                                                   }
                                               } else {
                                                   // A null or empty data array resets the title, shows
                                                   // the no-data layout and empties the list.
                                                   if (getActivity() != null) {
                                                       ((SampleCheckListActivity) getActivity()).mTabLayout.getTabAt(1).setText("病人陪护");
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
                           }

                        , new Action1<Throwable>() {
                            // Errors delivered here are printed only, and the list and tab title
                            // keep their earlier values.
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Prevents a pending response from updating views after they are destroyed.
        if (mSubscription != null) mSubscription.unsubscribe();
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        // Vertical list in normal order.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter wraps mList itself and is stored in commonAdapter, so getSickList can notify
        // it after changing the list.
        recyclerView.setAdapter(commonAdapter = new CommonAdapter<SickListEntry.DataBean>(mContext, R.layout.item_sample, mList) {
            @Override
            protected void convert(ViewHolder holder, final SickListEntry.DataBean dataBean, int position) {
                TextView nameTV = holder.getView(R.id.sample_name_tv);
                nameTV.setText("被陪护人:" + dataBean.getPatient());
                TextView nameClass = holder.getView(R.id.class_tv);
                nameClass.setText("病房:" + dataBean.getInpatientWard());
                TextView timeTV = holder.getView(R.id.time_tv);
                // The phone number passes through Utils.hidePhone4Number before display, so the
                // row shows the string that method returns.
                timeTV.setText("手机号:" + Utils.hidePhone4Number(dataBean.getPatientPhone()));
                TextView statusTv = holder.getView(R.id.status_tv);
                // The text is cleared first, so a state outside 0 to 4 shows no status instead of
                // an earlier row's on a recycled view.
                statusTv.setText("");
                // States "0" to "2" show red text and states "3" and "4" green text. A null or
                // empty state skips the switch, and the cleared text stays.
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
                // The listener is replaced on each bind, so a recycled row opens the task it now
                // displays.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With typeId 0, the whole bean is sent as the "data" extra to
                        // SickCheckDetailActivity. Otherwise the task id, type "1" and state are
                        // sent to SickDetailActivity. Both use request code 22 so that an OK
                        // result refreshes this tab.
                        if (typeId == 0) {
                            Intent intent = new Intent(mContext, SickCheckDetailActivity.class);
                            intent.putExtra("data", dataBean);
                            startActivityForResult(intent, 22);
                        } else {
                            Intent intent = new Intent(mContext, SickDetailActivity.class);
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
