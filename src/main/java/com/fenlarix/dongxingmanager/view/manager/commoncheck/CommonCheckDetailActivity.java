/*
 * Assigns one pending task to a person and a finish time, picking the endpoint from the userType
 * extra: 2 calls checkCleanTask, 3 calls checkGreenTask, 4 calls checkEquipTask, and any other
 * value calls checkRoadTask. onCreate reads the task and userType, calls initAssign from the base
 * class, and only then looks up this screen's views. Line choice applies to types 4 and 5: their
 * line list is fetched and the line row shown, while for other types that row is hidden. confirm
 * needs a finish time, and for every type except 2 and 3 also a line, before it hands the request
 * to submit.
 */
package com.fenlarix.dongxingmanager.view.manager.commoncheck;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.entry.CommonCheckEntry;
import com.fenlarix.dongxingmanager.entry.LineListEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.manager.AssignActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 保洁, 绿化, 巡检, 巡更的待审核任务: 指派执行人和完成时间, 巡检和巡更还要选择线路
 */
public class CommonCheckDetailActivity extends AssignActivity {

    /**
     * Must be set before initAssign, which calls taskText and reads it.
     */
    private CommonCheckEntry data;
    /**
     * 2 is clean, 3 green, 4 equipment, 5 road; every later branch keys on this number.
     */
    private int userType;
    private List<LineListEntry.DataBean> mLineList = new ArrayList<>();
    private TextView mTimeTv, mLineTv;
    /**
     * -1 means no line chosen yet; only the line dialog sets it.
     */
    private int mLineId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = (CommonCheckEntry) getIntent().getSerializableExtra("data");
        // parseInt throws NumberFormatException if the userType extra is not an integer string.
        userType = Integer.parseInt(getIntent().getStringExtra("userType"));
        // The same string also filters the assignable staff list in the base class.
        initAssign(getIntent().getStringExtra("userType"));
        // Runs after initAssign because that call sets the content view these views belong to.
        initView();
        if (userType == 4 || userType == 5) {
            getLineList();
        } else {
            findViewById(R.id.line_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected String taskText() {
        // Content lines are joined with newlines, each with its own label, and shown once in the
        // content view.
        return "标题:" + data.getName() + "\n内容:" + data.getContent() + "\n地址:" + data.getAddress()
                + "\n创建人:" + data.getCreateBy() + "\n时间:" + data.getTime();
    }

    private void initView() {
        mTimeTv = findViewById(R.id.time_tv);
        mLineTv = findViewById(R.id.line_tv);
        mLineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (LineListEntry.DataBean line : mLineList) {
                    // Names follow mLineList order, so the returned position maps to the same line
                    // entry.
                    names.add(line.getLineName());
                }
                DialogBuild.getBuild().createSelectDialog(CommonCheckDetailActivity.this, names, new DialogBuild.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        mLineTv.setText(mLineList.get(position).getLineName());
                        mLineId = mLineList.get(position).getId();
                    }
                });
            }
        });
        mTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mTimeTv.setText(Utils.getSecondTime(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false}).build().show();
            }
        });
    }

    //指派执行人和完成时间, 巡检和巡更还有线路
    @Override
    protected void confirm() {
        // The time text starts empty and is filled only by the picker, so this blocks submission
        // until a time is picked.
        if (TextUtils.isEmpty(mTimeTv.getText())) {
            ToastUtils.showShortToast(mContext, "请选择完成时间");
            return;
        }
        String time = mTimeTv.getText().toString();
        Observable<ResponseBody> observable;
        switch (userType) {
            case 2:
                observable = mService.checkCleanTask(data.getId(), mPersonId, time);
                break;
            case 3:
                observable = mService.checkGreenTask(data.getId(), mPersonId, time);
                break;
            default:
                // Types 4 and 5 are fetched a line list; mLineId stays -1 until a line is picked
                // from it.
                if (mLineId < 0) {
                    ToastUtils.showShortToast(mContext, "请选择线路");
                    return;
                }
                // userType 4 goes to checkEquipTask; 5 and any other unmatched value go to
                // checkRoadTask, both with the fixed "1" argument.
                observable = userType == 4 ? mService.checkEquipTask(data.getId(), mPersonId, time, "1", mLineId)
                        : mService.checkRoadTask(data.getId(), mPersonId, time, "1", mLineId);
                break;
        }
        // The base class posts the request and closes the screen with RESULT_OK on code 0.
        submit(observable);
    }

    private void getLineList() {
        // The line list is limited to the department id stored in preferences.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");
        (userType == 4 ? mService.getEquipLine(deptId) : mService.getRoadLine(deptId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                LineListEntry entry = new Gson().fromJson(json, LineListEntry.class);
                                // A non-zero code shows the server's msg and leaves mLineList as
                                // it was, so the picker stays empty on first load.
                                if (entry.getCode() == 0) {
                                    mLineList.clear();
                                    mLineList.addAll(entry.getData());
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
                        throwable.printStackTrace();
                    }
                });
    }
}
