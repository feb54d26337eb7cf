/*
 * Shows a road list for the stored user, filtered by a name field and a picked time. A query runs
 * when the screen opens, on every change to the name field and after each time selection. Each
 * query sends the user id and both filter values to the service on an IO thread, then parses the
 * reply on the main thread and refills mList in place. The adapter built in initView holds that
 * same list, so one notifyDataSetChanged call redraws the rows. mSubscription is the one piece of
 * state shared between queries, so at most one request result is delivered.
 */
package com.fenlarix.dongxingmanager.view.road.roadformation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.RoadFormationEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RoadFormationActivity extends BaseActivity {

    private TextView mRoadTimeTv;
    private EditText mRoadNameEt;
    /**
     * This list is handed to the adapter by reference, so it must be cleared and refilled in
     * place, never reassigned; a new list would leave the adapter drawing the old one.
     */
    private List<RoadFormationEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<RoadFormationEntry.DataBean> commonAdapter;
    /**
     * Handle of the most recent request; findRoadList reads it to cancel the previous query and
     * then stores the new one.
     */
    private Subscription mSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_formation);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // This must run before findRoadList, because the query reads both filter views and the
        // result handler calls commonAdapter.
        initView();
        // The first load uses an empty name and whatever text the time label holds from the
        // layout.
        findRoadList();
    }

    private void findRoadList() {
        // The id stored under "userId" is sent as the first filter of every query.
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        // A newer query cancels the one still pending, so only the latest filter's reply is shown.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // Both filters go out as raw text: the name exactly as typed, an empty string included,
        // and the time as displayed in the label. The network call runs on the IO scheduler and
        // the result is handled on the main thread, where views may be touched.
        mSubscription = mService.findRoadList(userId, mRoadNameEt.getText().toString(), mRoadTimeTv.getText().toString())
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
                        // A body that is not valid JSON is dropped silently, and a read failure
                        // shows a network-error toast; the list keeps its previous contents.
                        try {
                            String s = responseBody.string();
                            //判断是否是Json
                            if (Utils.isGoodJson(s)) {
                                Gson gson = new Gson();
                                RoadFormationEntry entry = gson.fromJson(s, RoadFormationEntry.class);
                                // Code 0 is success; any other code shows the server's msg text as
                                // a toast and leaves the list unchanged.
                                if (entry.getCode() == 0) {
                                    //请求成功
                                    // The result replaces the list, empty or not, so narrowing
                                    // a filter to no matches clears the list.
                                    mList.clear();
                                    if (entry.getData() != null) {
                                        mList.addAll(entry.getData());
                                    }
                                    commonAdapter.notifyDataSetChanged();
                                } else {
                                    //请求失败
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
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
                        // This error callback catches failures of the request itself; without it
                        // RxJava would have no onError handler for the subscription.
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("设备信息");
        mRoadTimeTv = findViewById(R.id.road_time_tv);
        mRoadNameEt = findViewById(R.id.road_name_et);
        RecyclerView mRecyclerView = findViewById(R.id.equip_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // The adapter is assigned inline, so commonAdapter is set before any query result can
        // arrive.
        mRecyclerView.setAdapter(commonAdapter = new CommonAdapter<RoadFormationEntry.DataBean>(mContext, R.layout.item_road_formation, mList) {
            @Override
            protected void convert(ViewHolder holder, RoadFormationEntry.DataBean dataBean, int position) {
                TextView mNameTv = holder.getView(R.id.name_tv);
                TextView mAddressTv = holder.getView(R.id.address_tv);
                TextView mTimeTv = holder.getView(R.id.time_tv);
                mNameTv.setText("标题:" + dataBean.getXgtitle());
                mAddressTv.setText("地址/线路:" + dataBean.getXgLineName());
                // The validity value is shown followed by a days unit.
                mTimeTv.setText("有效期:" + dataBean.getUsefulLife() + "天" );
            }
        });

        mRoadTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerBuilder pickerBuilder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The label is the only place the time filter is kept, so writing the
                        // formatted date there before calling findRoadList makes the new query use
                        // it.
                        mRoadTimeTv.setText(Utils.getSecondTime(date));
                        findRoadList();
                    }
                });

                // In the picker's year, month, day, hour, minute, second order, the flags show
                // everything down to minutes and hide seconds.
                pickerBuilder.setType(new boolean[]{true, true, true, true, true, false})
                        .build().show();
            }
        });

        // Only onTextChanged does anything; the other two callbacks exist to satisfy the
        // interface.
        mRoadNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every character change, so typing a five-letter name starts five
                // requests; each one cancels the one before, so an older reply cannot overwrite a
                // newer one.
                findRoadList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
