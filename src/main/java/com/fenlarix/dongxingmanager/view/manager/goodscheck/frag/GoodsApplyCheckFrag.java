/*
 * Shows the department's material-apply records awaiting review as a vertical list, as page 1 of
 * GoodsCheckActivity. The list loads in onActivityCreated and loads again whenever the detail
 * screen opened from a row returns RESULT_OK. getGoodsApplyList runs the request on an IO thread,
 * parses the reply on the main thread, then refills mList in place and refreshes the adapter, the
 * empty-state layout and tab 1's title. The adapter was built around this same mList object, so
 * every update clears and refills it rather than replacing it.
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
import com.fenlarix.dongxingmanager.entry.GoodsApplyListEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.goods.apply.GoodsApplyActivity;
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

public class GoodsApplyCheckFrag extends BaseFragment {

    /**
     * Backing list shared with the adapter; cleared and refilled on each successful load.
     */
    private List<GoodsApplyListEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<GoodsApplyListEntry.DataBean> commonAdapter;
    /**
     * Shown when the server returns no rows and hidden when it returns any.
     */
    private LinearLayout mNoDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_recycler, container, false);
        initView(view);
        return view;
    }

    public static GoodsApplyCheckFrag getInstance() {
        // Takes no arguments, so each new instance starts empty until its first load.
        return new GoodsApplyCheckFrag();
    }

    private void getGoodsApplyList() {
        // The department id saved in shared preferences scopes the query; it is read again on
        // every load.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        mService.getGoodsApplyCheckList(deptId)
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
                            // Reading the body consumes it; an IOException here is only logged and
                            // leaves the list as it was.
                            String json = responseBody.string();
                            // A reply that fails Utils.isGoodJson is dropped with no message and
                            // no change to the list.
                            if (Utils.isGoodJson(json)) {
                                Gson gson = new Gson();
                                GoodsApplyListEntry entry = gson.fromJson(json, GoodsApplyListEntry.class);
                                // Code 0 means success; any other code shows the server's message
                                // and keeps the current rows.
                                if (entry.getCode() == 0) {
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        mList.clear();
                                        mList.addAll(entry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                        mNoDataLayout.setVisibility(View.GONE);
                                        // The fragment may be detached by the time the reply
                                        // arrives. The host must be GoodsCheckActivity for the
                                        // cast to work, and index 1 is the apply tab because of
                                        // loadFragment's order; three rows, for example, give the
                                        // title 物料申请(3).
                                        if (getActivity() != null) {
                                            ((GoodsCheckActivity) getActivity())
                                                    .mTabLayout
                                                    .getTabAt(1)
                                                    .setText("物料申请(" + mList.size() + ")");
                                        }
                                    } else {
                                        // Null data and an empty list are treated the same: the
                                        // rows are cleared and the count is dropped from the tab
                                        // title.
                                        mNoDataLayout.setVisibility(View.VISIBLE);
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        if (getActivity() != null) {
                                            ((GoodsCheckActivity) getActivity())
                                                    .mTabLayout
                                                    .getTabAt(1)
                                                    .setText("物料申请");
                                        }
                                    }
                                } else {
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
                        // Network errors show a message; the list keeps its last contents.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the request code used when a row opens GoodsApplyActivity; only an OK result
        // triggers a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            getGoodsApplyList();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here, after onCreateView has set commonAdapter and mNoDataLayout,
        // which the response handler uses.
        getGoodsApplyList();
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView recyclerView = view.findViewById(R.id.frag_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Assigned inline so that getGoodsApplyList can notify it; each row of mList is drawn with
        // the item_apply layout.
        recyclerView.setAdapter(commonAdapter = new CommonAdapter<GoodsApplyListEntry.DataBean>(mContext, R.layout.item_apply, mList) {
            @Override
            protected void convert(ViewHolder holder, GoodsApplyListEntry.DataBean dataBean, int position) {
                TextView titleTv = holder.getView(R.id.title_tv);
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView statusTv = holder.getView(R.id.status_tv);
                titleTv.setText(dataBean.getApplyTitle());
                timeTv.setText(dataBean.getApplyTime());
                Button modifyBtn = holder.getView(R.id.modify_btn);
                Button deleteBtn = holder.getView(R.id.delete_btn);
                // The state strings 0, 1 and 2 each choose a label and a colour, and each hides
                // the modify and delete buttons; any other value matches no case and leaves the
                // status view and buttons untouched.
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
                // A fresh listener is bound on every bind, so a recycled row always opens the
                // record it now shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, GoodsApplyActivity.class);
                        // Passes type 3 and the row's id as extras; the result comes back to
                        // onActivityResult under request code 22.
                        intent.putExtra("type", "3");
                        intent.putExtra("goodsId", dataBean.getId());
                        startActivityForResult(intent, 22);
                    }
                });
            }
        });
    }

}
