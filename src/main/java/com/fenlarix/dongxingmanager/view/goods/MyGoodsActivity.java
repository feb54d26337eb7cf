/*
 * Shows the current user's goods applications (intent extra type 0) or repair reports (any other
 * type) in one RecyclerView. The type is read once in onCreate and picks the title, the row
 * layout, the backing list and the service endpoint. initView binds the chosen adapter to one of
 * two lists, then getList fetches on the io scheduler and refills that list on the main thread.
 * Tapping a row opens the apply or report screen with request code 22, and a RESULT_OK return
 * triggers getList again. Each row's modify and delete buttons are hidden, and the mode sent to
 * the next screen depends on whether the row's state is "0".
 */
package com.fenlarix.dongxingmanager.view.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.GoodsApplyListEntry;
import com.fenlarix.dongxingmanager.entry.ReportHistoryEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.goods.apply.GoodsApplyActivity;
import com.fenlarix.dongxingmanager.view.goods.report.GoodsReportActivity;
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
import rx.schedulers.Schedulers;

/**
 * 我的物料申请(type 0)或我的报修(type 1): 未审核的打开修改, 审核后的打开查看
 */
public class MyGoodsActivity extends BaseActivity {

    /**
     * 0 selects the apply list, and every other value selects the report list; initView and
     * getList both branch on it, so it must be set before either runs.
     */
    private int type;
    /**
     * Only one of these two lists is handed to the adapter, so the other one stays empty; getList
     * refills the bound list in place with clear and addAll, because the adapter keeps a reference
     * to this same object.
     */
    private List<GoodsApplyListEntry.DataBean> mApplyList = new ArrayList<>();
    private List<ReportHistoryEntry.DataBean> mReportList = new ArrayList<>();
    /**
     * Typed with a wildcard because it holds either of two CommonAdapter types; the only call made
     * on it afterwards is notifyDataSetChanged.
     */
    private RecyclerView.Adapter<?> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goods);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // Falls back to 0, the apply list, when the caller passes no type extra.
        type = getIntent().getIntExtra("type", 0);
        initView();
        // Runs after initView because the response callback calls mAdapter.notifyDataSetChanged,
        // which needs the adapter built there.
        getList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 is the request code both row click listeners use, so a return from either detail
        // screen reloads the list; a cancelled return leaves the rows as they are.
        if (resultCode == RESULT_OK && requestCode == 22) {
            getList();
        }
    }

    //审核状态: 0 未审核, 1 审核通过, 2 审核未通过
    private void setState(TextView statusTv, String state) {
        // Any state other than "0", "1" or "2" matches no case, so the TextView keeps whatever
        // text and colour it already had.
        switch (state) {
            case "0":
                statusTv.setText("未审核");
                statusTv.setTextColor(getResources().getColor(R.color.colorTextSmall));
                break;
            case "1":
                statusTv.setText("审核通过");
                statusTv.setTextColor(getResources().getColor(R.color.green));
                break;
            case "2":
                statusTv.setText("审核未通过");
                statusTv.setTextColor(getResources().getColor(R.color.colorRed));
                break;
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText(type == 0 ? "我的物料申请" : "我的报修");
        RecyclerView recyclerView = findViewById(R.id.frag_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        if (type == 0) {
            // Rows show title, time and review state; convert runs each time a row is bound.
            mAdapter = new CommonAdapter<GoodsApplyListEntry.DataBean>(mContext, R.layout.item_apply, mApplyList) {
                @Override
                protected void convert(ViewHolder holder, final GoodsApplyListEntry.DataBean dataBean, int position) {
                    ((TextView) holder.getView(R.id.title_tv)).setText(dataBean.getApplyTitle());
                    ((TextView) holder.getView(R.id.time_tv)).setText(dataBean.getApplyTime());
                    setState(holder.getView(R.id.status_tv), dataBean.getState());
                    // Both action buttons in the shared item layout are hidden; opening the row is
                    // the only action offered.
                    holder.getView(R.id.modify_btn).setVisibility(View.GONE);
                    holder.getView(R.id.delete_btn).setVisibility(View.GONE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, GoodsApplyActivity.class);
                            // An unreviewed row ("0") opens the apply screen with type "1"; any
                            // other state, for example "2" (rejected), opens it with type "2".
                            intent.putExtra("type", "0".equals(dataBean.getState()) ? "1" : "2");
                            // Only the id is passed, so the apply screen gets the record from this
                            // id rather than from this row object.
                            intent.putExtra("goodsId", dataBean.getId());
                            startActivityForResult(intent, 22);
                        }
                    });
                }
            };
        } else {
            // Report rows show title, address and submit time, each with a fixed label prefix.
            mAdapter = new CommonAdapter<ReportHistoryEntry.DataBean>(mContext, R.layout.item_report_history, mReportList) {
                @Override
                protected void convert(ViewHolder holder, final ReportHistoryEntry.DataBean dataBean, int position) {
                    ((TextView) holder.getView(R.id.name_tv)).setText("标题:" + dataBean.getRepairsTitle());
                    ((TextView) holder.getView(R.id.location_tv)).setText("所处位置:" + dataBean.getAddress());
                    ((TextView) holder.getView(R.id.time_tv)).setText("提交时间:" + dataBean.getRepairsTime());
                    setState(holder.getView(R.id.status_tv), dataBean.getState());
                    holder.getView(R.id.modify_btn).setVisibility(View.GONE);
                    holder.getView(R.id.delete_btn).setVisibility(View.GONE);
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, GoodsReportActivity.class);
                            // An unreviewed report ("0") opens with type "1"; a reviewed one,
                            // state "1" or "2", opens with type "3".
                            intent.putExtra("type", "0".equals(dataBean.getState()) ? "1" : "3");
                            // The whole row object goes in the intent instead of an id.
                            intent.putExtra("data", dataBean);
                            startActivityForResult(intent, 22);
                        }
                    });
                }
            };
        }
        recyclerView.setAdapter(mAdapter);
    }

    private void getList() {
        // Both endpoints take the same user id with two empty strings as their last two arguments.
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        (type == 0 ? mService.findGoodsApplyList(userId, "", "") : mService.findGoodsFixList(userId, "", ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // The body is read into a string once here; everything below works on
                            // this string.
                            String json = responseBody.string();
                            // A response that fails Utils.isGoodJson is dropped silently: no
                            // toast, and the list and placeholder stay unchanged.
                            if (Utils.isGoodJson(json)) {
                                int size;
                                if (type == 0) {
                                    GoodsApplyListEntry entry = new Gson().fromJson(json, GoodsApplyListEntry.class);
                                    // A non-zero code shows the server's msg and returns before
                                    // clearing, so the rows already on screen stay.
                                    if (entry.getCode() != 0) {
                                        ToastUtils.showShortToast(mContext, entry.getMsg());
                                        return;
                                    }
                                    // Cleared before addAll, so a reload after returning from a
                                    // detail screen does not duplicate rows.
                                    mApplyList.clear();
                                    mApplyList.addAll(entry.getData());
                                    size = mApplyList.size();
                                } else {
                                    ReportHistoryEntry entry = new Gson().fromJson(json, ReportHistoryEntry.class);
                                    if (entry.getCode() != 0) {
                                        ToastUtils.showShortToast(mContext, entry.getMsg());
                                        return;
                                    }
                                    mReportList.clear();
                                    mReportList.addAll(entry.getData());
                                    size = mReportList.size();
                                }
                                mAdapter.notifyDataSetChanged();
                                // The empty-state layout follows the new row count: 0 rows shows
                                // it, 1 or more hides it.
                                findViewById(R.id.no_data_layout).setVisibility(size > 0 ? View.GONE : View.VISIBLE);
                            }
                        } catch (IOException e) {
                            // A failed body read is only printed; the screen keeps its previous
                            // content.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors are only printed, with no toast and no change to the
                        // list.
                        throwable.printStackTrace();
                    }
                });
    }
}
