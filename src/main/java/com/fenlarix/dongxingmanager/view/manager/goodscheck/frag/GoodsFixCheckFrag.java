/*
 * Shows the department's repair reports awaiting review as a vertical list, as page 0 of
 * GoodsCheckActivity. The flow matches the apply page: getGoodsFixList loads once in
 * onActivityCreated and again after a row's detail screen returns RESULT_OK. Each successful reply
 * clears and refills the mList that the adapter was built on, and sets tab 0's title and the
 * empty-state layout. Tapping a row passes the whole row object to GoodsReportActivity, not just
 * an id.
 */
package com.fenlarix.dongxingmanager.view.manager.goodscheck.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseFragment;
import com.fenlarix.dongxingmanager.entry.ReportHistoryEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.goods.report.GoodsReportActivity;
import com.fenlarix.dongxingmanager.view.manager.goodscheck.GoodsCheckActivity;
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

public class GoodsFixCheckFrag extends BaseFragment {

    /**
     * The same list object is held by the adapter, so updates clear and refill it in place.
     */
    private List<ReportHistoryEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<ReportHistoryEntry.DataBean> commonAdapter;
    /**
     * Visible only while the last successful reply held no rows.
     */
    private LinearLayout mNoDataLayout;

    public static GoodsFixCheckFrag getInstance() {
        // Takes no arguments; the page gets its data solely from the load in onActivityCreated.
        return new GoodsFixCheckFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recycler, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the screen started from a row, under request code 22, returns
        // RESULT_OK; cancelled edits leave the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            getGoodsFixList();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so commonAdapter and mNoDataLayout are already set when the
        // reply arrives.
        getGoodsFixList();
    }

    private void getGoodsFixList() {
        // The department id is read from shared preferences on each call, so a changed id takes
        // effect on the next load.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getGoodsFixCheckList(deptId)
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
                            // The body can be read only once; if reading fails, the error is
                            // logged and nothing on screen changes.
                            String json = responseBody.string();
                            // Replies that fail Utils.isGoodJson are ignored without a toast.
                            if (Utils.isGoodJson(json)) {
                                Gson gson = new Gson();
                                ReportHistoryEntry entry = gson.fromJson(json, ReportHistoryEntry.class);
                                // Any non-zero code only shows the server's message; rows from the
                                // previous load stay.
                                if (entry.getCode() == 0) {
                                    // Rows exist: hide the empty view, swap the list contents, and
                                    // put the count on the repair tab.
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        mNoDataLayout.setVisibility(View.GONE);
                                        mList.clear();
                                        mList.addAll(entry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                        // Skipped if the fragment has already left its activity;
                                        // the host is assumed to be GoodsCheckActivity, and tab 0
                                        // is the repair tab because of loadFragment's order; five
                                        // reports, for example, give the title 物料报修(5).
                                        if (getActivity() != null) {
                                            ((GoodsCheckActivity) getActivity())
                                                    .mTabLayout
                                                    .getTabAt(0)
                                                    .setText("物料报修(" + mList.size() + ")");
                                        }
                                    } else {
                                        // Null and empty data both land here: the empty view is
                                        // shown, the rows are cleared and the count is removed
                                        // from the title.
                                        mNoDataLayout.setVisibility(View.VISIBLE);
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        if (getActivity() != null) {
                                            ((GoodsCheckActivity) getActivity())
                                                    .mTabLayout
                                                    .getTabAt(0)
                                                    .setText("物料报修");
                                        }
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (
                                IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures show a message; the previous rows stay visible.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Assigned inline so that the response handler can notify it; each report is drawn with
        // the item_report_history layout.
        recyclerView.setAdapter(commonAdapter = new CommonAdapter<ReportHistoryEntry.DataBean>(mContext, R.layout.item_report_history, mList) {
            @Override
            protected void convert(ViewHolder holder, ReportHistoryEntry.DataBean dataBean, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                // Each field gets a fixed label prefix, so a null title shows the prefix followed
                // by the text null.
                nameTv.setText("标题:" + dataBean.getRepairsTitle());
                TextView locationTv = holder.getView(R.id.location_tv);
                locationTv.setText("所处位置:" + dataBean.getAddress());
                TextView statusTv = holder.getView(R.id.status_tv);
                TextView timeTv = holder.getView(R.id.time_tv);
                timeTv.setText("提交时间:" + dataBean.getRepairsTime());
                Button modifyBtn = holder.getView(R.id.modify_btn);
                Button deleteBtn = holder.getView(R.id.delete_btn);
                // The state strings 0, 1 and 2 set a label and colour and hide both action
                // buttons; other values match no case and leave those views as they were.
                switch (dataBean.getState()) {
                    case "0":
                        statusTv.setText("未审核");
                        statusTv.setTextColor(getResources().getColor(R.color.colorTextSmall));
                        modifyBtn.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.GONE);
                        break;
                    case "1":
                        statusTv.setText("审核通过");
                        statusTv.setTextColor(getResources().getColor(R.color.green));
                        modifyBtn.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.GONE);
                        break;
                    case "2":
                        statusTv.setText("审核未通过");
                        statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                        modifyBtn.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.GONE);
                        break;
                }
                // Rebound on each bind, so a recycled row opens the report it currently shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GoodsReportActivity.class);
                        intent.putExtra("type", "4");
                        // Sends type 4 and the whole row object under the key data, so DataBean
                        // must be a type putExtra accepts, such as Serializable or Parcelable; the
                        // result returns with request code 22.
                        intent.putExtra("data", dataBean);
                        startActivityForResult(intent, 22);
                    }
                });
            }
        });
    }


}
