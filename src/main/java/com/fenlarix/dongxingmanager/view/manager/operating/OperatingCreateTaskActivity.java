/*
 * Builds a form for issuing one task. onCreate binds the views, wires the listeners and starts
 * four requests that fill the person list, both location lists and the task-content groups; each
 * runs on an io thread and its result is handled on the main thread. The selection dialogs read
 * those shared lists and write check flags back into their elements, then copy the chosen labels
 * into TextViews and the ids into fields. The confirm button checks that the start, end and
 * content labels are not empty, then calls commitData. commitData posts the fields as one map and
 * closes the screen when the server replies with code 0.
 */
package com.fenlarix.dongxingmanager.view.manager.operating;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.AllTaskTypeEntry;
import com.fenlarix.dongxingmanager.entry.OperatingLocationEntry;
import com.fenlarix.dongxingmanager.entry.PersonListEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds all form state in fields. The loading callbacks and the dialogs write these fields, and
 * commitData reads them.
 */
public class OperatingCreateTaskActivity extends BaseActivity {

    /**
     * The listeners in addEventListener map these groups to mCurrentClassId and mCurrentPublishId.
     */
    private RadioGroup mClassRg, mPublishRg;
    /**
     *  值为1 表示为首术 为2表示为普术
     */
    private int mCurrentClassId = 1;

    /**
     * 值为1 表示为实时 为2表示为非实时
     */
    private int mCurrentPublishId = 1;

    /**
     * The outer adapter of the task-content dialog is kept in a field so that a click inside one
     * group's inner grid can rebind every group.
     */
    private CommonAdapter<AllTaskTypeEntry.DataBean> commonAdapter;

    /**
     * Created in commitData only when the activity is not finishing, so both response callbacks
     * check it for null before dismissing it.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Filled by getAllTaskContent. Its ContentsBean check flags record the single chosen content
     * and persist across openings of the dialog.
     */
    private List<AllTaskTypeEntry.DataBean> mAllContentList = new ArrayList<>();
    /**
     * The start and end lists come from two separate parses of the same request, so room check
     * flags set for the start never show up as selected in the end dialog.
     */
    private List<OperatingLocationEntry.DataBean> mStartLocationList = new ArrayList<>();
    private List<OperatingLocationEntry.DataBean> mEndLocationList = new ArrayList<>();

    /**
     * Backs the executor dialog. Its first entry becomes the default executor when the list loads.
     */
    private List<PersonListEntry.DataBean> mPersonList = new ArrayList<>();


    private TextView mTaskTypeTv, mTaskContentTv, mStartPosTv, mEndPosTv, mStartTimeTv, mEndTimeTv, mSelectUserTv;
    private EditText mRemarkEt;

    /**
     * Comma-separated room ids built by the location dialog's commit button. They stay null until
     * that dialog is confirmed, and confirm only checks the matching TextViews.
     */
    private String mStartIds, mEndIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The four loads are independent and may finish in any order. A dialog opened before its
        // list arrives shows only what has loaded so far.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_create_task);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        addEventListener();
        getAllLocation();
        getEndAllLocation();
        getAllTaskContent();
        getSelectUserList();

    }

    /**
     * Loads the people who can execute the task, replaces mPersonList and preselects the first
     * person.
     */
    private void getSelectUserList() {
        // The department id stored in shared preferences scopes this request, as it does the other
        // three loads and the commit body.
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");

        String userType = null;
        // A missing userType extra reads as 0, so it falls into the else branch and sends "2", the
        // same as any value other than 8.
        int mLoginType = getIntent().getIntExtra("userType", 0);

        if (mLoginType == 8) {
            userType = "1";
        } else {
            userType = "2";
        }

        // The map step returns the body unchanged. Reading the body happens in the subscriber
        // after the result has moved to the main thread.
        mService.getOperatingUserList(deptId,userType)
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
                            // string() throws IOException if reading the body fails. That case is
                            // only printed, and the list keeps its previous contents.
                            String jsonStr = responseBody.string();
                            // A body that Utils.isGoodJson rejects is dropped with no message to
                            // the user.
                            if (Utils.isGoodJson(jsonStr)) {
                                PersonListEntry entry = new Gson().fromJson(jsonStr, PersonListEntry.class);
                                if (entry.getCode()==0) {
                                    // A null or empty data list leaves mPersonList, the label and
                                    // mExcuterId untouched, so mExcuterId stays 0 if nothing has
                                    // ever loaded.
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        mPersonList.clear();
                                        mPersonList.addAll(entry.getData());

                                        // Preselects index 0. For example, with a reply of two
                                        // people, the first one's name is shown and that person's
                                        // id becomes the executor until the dialog changes it.
                                        mSelectUserTv.setText(mPersonList.get(0).getWxUserName());
                                        mExcuterId = mPersonList.get(0).getId();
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
                        // Network and parse errors are only printed, and the form stays usable
                        // with whatever lists are already loaded.
                        throwable.printStackTrace();
                    }
                });
    }
    /**
     * Executor id sent at commit. It is set either by the first loaded person or by a tap in
     * createPersonDialog.
     */
    private int mExcuterId;
    /**
     * Shows a single-choice list of mPersonList. Tapping a name closes the dialog and updates both
     * the label and mExcuterId.
     */
    private void createPersonDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() runs before setContentView so the dialog window exists when the custom layout
        // replaces the default one. While the activity is finishing the dialog is built but never
        // shown.
        if (!isFinishing()) {
            alertDialog.show();
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(inflate);
        inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView selectRecycler = inflate.findViewById(R.id.select_recycler);
        selectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter wraps mPersonList directly, so it shows the list's contents at the time the
        // dialog opens.
        selectRecycler.setAdapter(new CommonAdapter<PersonListEntry.DataBean>(this, R.layout.item_select_layout, mPersonList) {
            @Override
            protected void convert(ViewHolder holder, final PersonListEntry.DataBean dataBean, int position) {
                final TextView selectTv = holder.getView(R.id.select_tv);
                selectTv.setText(dataBean.getWxUserName());
                selectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first and then copying the name and id means a single tap
                        // both confirms the choice and closes the list.
                        alertDialog.dismiss();
                        mSelectUserTv.setText(dataBean.getWxUserName());
                        mExcuterId = dataBean.getId();
                    }
                });

            }
        });


    }

    /**
     * Loads the task-content groups. Unlike the other loads, the department and modelType travel
     * in a header map rather than as plain arguments.
     */
    private void getAllTaskContent() {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        int mLoginType = getIntent().getIntExtra("userType", 0);

        // modelType follows the same rule as userType elsewhere: an extra equal to 8 sends "1",
        // and anything else, including a missing extra, sends "2".
        if (mLoginType == 8) {
            headerMap.put("modelType", "1");
        } else {
            headerMap.put("modelType", "2");
        }
        mService.getAllTaskContent(headerMap)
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
                            String jsonStr = responseBody.string();
                            if (Utils.isGoodJson(jsonStr)) {
                                AllTaskTypeEntry allTaskTypeEntry = new Gson().fromJson(jsonStr, AllTaskTypeEntry.class);
                                // Unlike the person and location loads, this branch replaces the
                                // list without first checking that data is non-empty.
                                if (allTaskTypeEntry.getCode() == 0) {
                                    mAllContentList.clear();
                                    mAllContentList.addAll(allTaskTypeEntry.getData());

                                } else {
                                    ToastUtils.showShortToast(mContext, allTaskTypeEntry.getMsg());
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

    /**
     * Loads the rooms grouped by floor for the start-point dialog. getEndAllLocation repeats the
     * same request for the end point.
     */
    private void getAllLocation() {

        String userType = null;
        int mLoginType = getIntent().getIntExtra("userType", 0);

        if (mLoginType == 8) {
            userType = "1";
        } else {
            userType = "2";
        }
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");

        mService.getOperatingAllLocation(deptId,userType)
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
                            String jsonStr = responseBody.string();
                            if (Utils.isGoodJson(jsonStr)) {
                                OperatingLocationEntry locationEntry = new Gson().fromJson(jsonStr, OperatingLocationEntry.class);
                                if (locationEntry.getCode()==0) {
                                    // An empty or null reply keeps the previous start rooms,
                                    // including any check flags already set on them.
                                    if (locationEntry.getData() != null && locationEntry.getData().size() > 0) {
                                        mStartLocationList.clear();
                                        mStartLocationList.addAll(locationEntry.getData());
                                    }

                                } else {
                                    ToastUtils.showShortToast(mContext, locationEntry.getMsg());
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

    /**
     * Makes the same request as getAllLocation but stores the result in mEndLocationList, which
     * gives the end dialog its own objects and check flags.
     */
    private void getEndAllLocation() {
        String userType = null;
        int mLoginType = getIntent().getIntExtra("userType", 0);

        if (mLoginType == 8) {
            userType = "1";
        } else {
            userType = "2";
        }
        String deptId = SharedPreferenceUtils.getString(mContext, "deptId");

        mService.getOperatingAllLocation(deptId,userType)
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
                            String jsonStr = responseBody.string();
                            if (Utils.isGoodJson(jsonStr)) {
                                // A fresh Gson parse produces new DataBean objects, so nothing is
                                // shared with mStartLocationList.
                                OperatingLocationEntry locationEntry = new Gson().fromJson(jsonStr, OperatingLocationEntry.class);
                                if (locationEntry.getCode()==0) {
                                    if (locationEntry.getData() != null && locationEntry.getData().size() > 0) {
                                        mEndLocationList.clear();
                                        mEndLocationList.addAll(locationEntry.getData());
                                    }

                                } else {
                                    ToastUtils.showShortToast(mContext, locationEntry.getMsg());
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


    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("下发任务");
        mClassRg = findViewById(R.id.class_rg);
        mPublishRg = findViewById(R.id.pub_rg);
        mTaskTypeTv = findViewById(R.id.task_type_tv);
        mTaskContentTv = findViewById(R.id.task_content_tv);
        mStartPosTv = findViewById(R.id.task_start_tv);
        mEndPosTv = findViewById(R.id.task_end_tv);
        mSelectUserTv = findViewById(R.id.select_user_tv);
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        mRemarkEt = findViewById(R.id.remark_et);

        // The start time is the current minute by default, so the end-time check compares
        // against the start that is shown even before the picker is used.
        mStartDate = new Date(System.currentTimeMillis() / 60000 * 60000);
        // Shows the truncated current time in the same format the time pickers use. This text
        // becomes startTime at commit if the picker is never used.
        mStartTimeTv.setText(Utils.getRealMintuteDate(mStartDate));


    }

    /**
     * Used only to compare start against end in the pickers. commitData sends the TextView texts,
     * not these dates.
     */
    private Date mStartDate, mEndDate;


    /**
     * Single-choice picker over mAllContentList: each group shows its type name above a
     * three-column grid of contents. Commit copies the checked content's id and its group's id
     * into the fields.
     */
    private void createAllTaskContentDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        if (!this.isFinishing()) {
            dialog.show();
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_count, null);
        dialog.setContentView(inflate);
        inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The shared dialog layout includes a clear button that this picker hides.
        inflate.findViewById(R.id.clear_btn).setVisibility(View.GONE);
        RecyclerView selectRecycler = inflate.findViewById(R.id.select_recycler);
        selectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Assigning commonAdapter inside the call lets the inner click handlers refresh this outer
        // adapter.
        selectRecycler.setAdapter(commonAdapter = new CommonAdapter<AllTaskTypeEntry.DataBean>(this, R.layout.item_operating_floor, mAllContentList) {
            @Override
            protected void convert(ViewHolder holder, AllTaskTypeEntry.DataBean dataBean, int groupPosition) {
                TextView floorNameTv = holder.getView(R.id.floor_name_tv);
                floorNameTv.setText(dataBean.getTypeName());

                CanScrollRecyclerView childRecycler = holder.getView(R.id.child_recycler);

                // Turning off vertical scrolling in the inner grid leaves scrolling to the outer
                // list, so each grid shows all of its rows.
                childRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                // Copies the contents into a new list so that a group with null contents shows an
                // empty grid instead of failing.
                List<AllTaskTypeEntry.DataBean.ContentsBean> roomsBeanList = new ArrayList<>();
                if (dataBean.getContents() != null) {
                    roomsBeanList.addAll(dataBean.getContents());
                }
                childRecycler.setAdapter(new CommonAdapter<AllTaskTypeEntry.DataBean.ContentsBean>(
                        mContext, R.layout.item_position_select, roomsBeanList
                ) {
                    @Override
                    protected void convert(ViewHolder holder, final AllTaskTypeEntry.DataBean.ContentsBean roomsBean, int position) {
                        final CheckBox checkBox = holder.getView(R.id.room_ck);
                        checkBox.setText(roomsBean.getContent());
                        if (roomsBean.isCheck()) {
                            checkBox.setTextColor(getResources().getColor(R.color.white));

                        } else {
                            checkBox.setTextColor(getResources().getColor(R.color.colorTextDeep));

                        }
                        // The checkbox is rebound from the bean's flag on every bind. This keeps
                        // recycled views from showing another item's state.
                        checkBox.setChecked(roomsBean.isCheck());

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears every content in every group before toggling. Because
                                // this item is cleared too, the else branch below always runs, so
                                // a click always leaves exactly this one item checked.
                                for (int i = 0; i < mAllContentList.size(); i++) {
                                    for (int j = 0; mAllContentList.get(i).getContents() != null && j < mAllContentList.get(i).getContents().size(); j++) {
                                        mAllContentList.get(i).getContents().get(j).setCheck(false);
                                    }
                                }
                                if (roomsBean.isCheck()) {
                                    checkBox.setChecked(false);
                                    roomsBean.setCheck(false);

                                } else {
                                    checkBox.setChecked(true);
                                    roomsBean.setCheck(true);

                                }
                                // Rebinds the inner grid so the text colours follow the new flags.
                                notifyDataSetChanged();
                                // Rebinding the outer list rebuilds every group's grid, which
                                // makes the cleared items in other groups show as unchecked.
                                commonAdapter.notifyDataSetChanged();

                            }
                        });
                    }
                });
            }
        });


        // Commit first requires some checked content, then copies that content's ids and label
        // into the form before closing.
        inflate.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isCheckItem = false;

                // The break leaves only the inner loop, but the result is the same because
                // isCheckItem is never reset to false.
                for (int i = 0; i < mAllContentList.size(); i++) {
                    AllTaskTypeEntry.DataBean dataBean = mAllContentList.get(i);
                    for (int j = 0; dataBean.getContents() != null && j < dataBean.getContents().size(); j++) {

                        if (dataBean.getContents().get(j).isCheck()) {
                            isCheckItem = true;
                            break;
                        }
                    }
                }

                if (!isCheckItem) {
                    ToastUtils.showShortToast(mContext, "请选择任务内容");
                    return;
                }


                // With the single-choice rule there is at most one checked item. The break ends
                // the scan of its group, and other groups have nothing checked.
                for (int i = 0; i < mAllContentList.size(); i++) {
                    AllTaskTypeEntry.DataBean dataBean = mAllContentList.get(i);
                    for (int j = 0; dataBean.getContents() != null && j < dataBean.getContents().size(); j++) {
                        AllTaskTypeEntry.DataBean.ContentsBean contentsBean = dataBean.getContents().get(j);

                        if (contentsBean.isCheck()) {

                            mCurrentTaskTypeId = dataBean.getId();
                            mCurrentTaskContentId = contentsBean.getId();
                            mTaskContentTv.setText(contentsBean.getContent());
                            // The task-type id stored here is the id of the group that holds the
                            // checked content, not a separate choice.
                            break;
                        }
                    }
                }
                // Closing only happens after a valid choice. On the empty-selection path the
                // dialog stays open with a toast.
                dialog.dismiss();
            }
        });
    }


    /**
     * Multi-choice room picker shared by the start and end points. isStart decides which label and
     * which id field the commit writes.
     */
    private void createLocationDialog(final List<OperatingLocationEntry.DataBean> dataBeanList, final boolean isStart) {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        if (!this.isFinishing()) {
            dialog.show();
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_count, null);
        dialog.setContentView(inflate);
        inflate.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        inflate.findViewById(R.id.clear_btn).setVisibility(View.GONE);
        RecyclerView selectRecycler = inflate.findViewById(R.id.select_recycler);
        selectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The flags live on the passed list's beans, so rooms chosen earlier still show as checked
        // when the same dialog is reopened.
        selectRecycler.setAdapter(new CommonAdapter<OperatingLocationEntry.DataBean>(this, R.layout.item_operating_floor, dataBeanList) {
            @Override
            protected void convert(ViewHolder holder, OperatingLocationEntry.DataBean dataBean, int groupPosition) {
                TextView floorNameTv = holder.getView(R.id.floor_name_tv);
                floorNameTv.setText(dataBean.getFloorName());

                CanScrollRecyclerView childRecycler = holder.getView(R.id.child_recycler);

                childRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
                List<OperatingLocationEntry.DataBean.RoomsBean> roomsBeanList = new ArrayList<>();
                if (dataBean.getRooms() != null) {
                    roomsBeanList.addAll(dataBean.getRooms());
                }
                childRecycler.setAdapter(new CommonAdapter<OperatingLocationEntry.DataBean.RoomsBean>(
                        mContext, R.layout.item_position_select, roomsBeanList
                ) {
                    @Override
                    protected void convert(ViewHolder holder, final OperatingLocationEntry.DataBean.RoomsBean roomsBean, int position) {
                        final CheckBox checkBox = holder.getView(R.id.room_ck);
                        checkBox.setText(roomsBean.getRoomName());
                        // Checked rooms get white text and unchecked rooms the deep text colour,
                        // and the flag is applied to the checkbox on every bind.
                        if (roomsBean.isIcCheck()) {
                            checkBox.setTextColor(getResources().getColor(R.color.white));

                        } else {
                            checkBox.setTextColor(getResources().getColor(R.color.colorTextDeep));

                        }
                        checkBox.setChecked(roomsBean.isIcCheck());

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles only this room, so any number of rooms across floors may
                                // be checked at once.
                                if (roomsBean.isIcCheck()) {
                                    checkBox.setChecked(false);
                                    roomsBean.setIcCheck(false);

                                } else {
                                    checkBox.setChecked(true);
                                    roomsBean.setIcCheck(true);

                                }
                                // Refreshing only this grid is enough, because no other group's
                                // flags change.
                                notifyDataSetChanged();

                            }
                        });
                    }
                });
            }
        });


        // Joins every checked room, in floor order and then room order, into one label and one id
        // string.
        inflate.findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isCheckItem = false;

                for (int i = 0; i < dataBeanList.size(); i++) {
                    OperatingLocationEntry.DataBean dataBean = dataBeanList.get(i);
                    for (int j = 0; dataBean.getRooms() != null && j < dataBean.getRooms().size(); j++) {

                        if (dataBean.getRooms().get(j).isIcCheck()) {
                            isCheckItem = true;
                            break;
                        }
                    }
                }

                // Returning here guarantees both builders are non-empty below, so cutting the last
                // character never goes out of range.
                if (!isCheckItem) {
                    ToastUtils.showShortToast(mContext, isStart ? "请选择起点位置" : "请选择终点位置");
                    return;
                }

                StringBuilder positionNameBuilder = new StringBuilder();
                StringBuilder positionIdBuilder = new StringBuilder();

                for (int i = 0; i < dataBeanList.size(); i++) {
                    OperatingLocationEntry.DataBean dataBean = dataBeanList.get(i);
                    for (int j = 0; dataBean.getRooms() != null && j < dataBean.getRooms().size(); j++) {
                        OperatingLocationEntry.DataBean.RoomsBean roomsBean = dataBean.getRooms().get(j);

                        if (roomsBean.isIcCheck()) {
                            // Each name and id is followed by a comma. For example, rooms A with
                            // id 3 and B with id 7 build "A," + "B," and "3," + "7,".
                            positionNameBuilder.append(roomsBean.getRoomName()).append(",");
                            positionIdBuilder.append(roomsBean.getId()).append(",");
                        }
                    }
                }
                dialog.dismiss();
                if (isStart) {
                    // Cutting the trailing comma turns "A,B," into "A,B" and "3,7," into "3,7".
                    // These become the label and mStartIds, or mEndIds on the end branch.
                    String positionName = positionNameBuilder.substring(0, positionNameBuilder.length() - 1);
                    mStartPosTv.setText(positionName);
                    mStartIds = positionIdBuilder.substring(0, positionIdBuilder.length() - 1);
                } else {
                    String positionName = positionNameBuilder.substring(0, positionNameBuilder.length() - 1);
                    mEndPosTv.setText(positionName);
                    mEndIds = positionIdBuilder.substring(0, positionIdBuilder.length() - 1);

                }

            }
        });

    }


    /**
     * Wires every form control. Three of the click handlers open dialogs, two open time pickers,
     * and the confirm button validates and submits.
     */
    private void addEventListener() {
        mClassRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than shoushu_rb maps to 2. commitData later sets
                // mCurrentClassId again from the userType extra before sending.
                if (checkedId == R.id.shoushu_rb) {
                    mCurrentClassId = 1;
                } else {
                    mCurrentClassId = 2;
                }
            }
        });


        mPublishRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than shishi_rb maps to 2, the value sent as issueType.
                if (checkedId == R.id.shishi_rb) {
                    mCurrentPublishId = 1;
                } else {
                    mCurrentPublishId = 2;
                }
            }
        });

        mTaskContentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAllTaskContentDialog();
            }
        });

        // Start and end pass their own lists, so the same dialog code keeps two independent
        // selections.
        mStartPosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocationDialog(mStartLocationList, true);
            }
        });

        mEndPosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLocationDialog(mEndLocationList, false);
            }
        });
        mSelectUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPersonDialog();
            }
        });

        mStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers offer year, month, day, hour and minute, with no seconds, which
                // matches the minute format shown in the labels.
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        // Rejects a start later than a chosen end, and equal times are allowed.
                        // For example, an end of 10:00 with a new start of 10:30 shows the toast
                        // and keeps the old start.
                        if (mEndDate != null && mEndDate.getTime() < date.getTime()) {
                            ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                            return;
                        }
                        mStartDate = date;
                        mStartTimeTv.setText(Utils.getRealMintuteDate(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false})
                        .build().show();
            }
        });

        mEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View view) {
                        // Mirrors the start check. Since mStartDate is set in initView, an end
                        // earlier than the shown start is always rejected.
                        if (mStartDate != null && date.getTime() < mStartDate.getTime()) {
                            ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
                            return;
                        }
                        mEndDate = date;
                        mEndTimeTv.setText(Utils.getRealMintuteDate(date));
                    }
                }).setType(new boolean[]{true, true, true, true, true, false})
                        .build().show();
            }
        });

        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks in a fixed order, start, end, then content, and shows the first failure.
                // The executor and the time fields are not checked here.
                if (TextUtils.isEmpty(mStartPosTv.getText())) {
                    ToastUtils.showShortToast(mContext, "请选择起点");
                    return;
                }
                if (TextUtils.isEmpty(mEndPosTv.getText())) {
                    ToastUtils.showShortToast(mContext, "请选择终点");
                    return;
                }

                if (TextUtils.isEmpty(mTaskContentTv.getText())) {
                    ToastUtils.showShortToast(mContext, "请选择任务内容");
                    return;
                }
                // Passing validation starts exactly one request. A second tap while it runs would
                // start another.
                commitData();


            }
        });
    }


    /**
     * Both are 0 until the content dialog's commit sets them, but confirm cannot reach commitData
     * before then because the content label would be empty.
     */
    private int mCurrentTaskTypeId;
    private int mCurrentTaskContentId;

    /**
     * Assembles the request body from the form fields and posts it. On code 0 it shows a toast and
     * finishes the activity; any other code shows the server's msg.
     */
    private void commitData() {
        if (!isFinishing())
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        Map<String, String> bodyMap = new HashMap<>();

        int mLoginType = getIntent().getIntExtra("userType", 0);

        // taskCategory is taken from the userType extra here: 8 gives 1, and anything else gives
        // 2, whichever class button is checked.
        if (mLoginType == 8) {
            mCurrentClassId = 1;
        } else {
            mCurrentClassId = 2;
        }

        bodyMap.put("taskCategory", String.valueOf(mCurrentClassId));  // 分类 1 手术 2 普术
        bodyMap.put("issueType", String.valueOf(mCurrentPublishId)); //发布类型 1 实时 2 非实时
        bodyMap.put("taskType", String.valueOf(mCurrentTaskTypeId));  //任务类型
        bodyMap.put("taskContent", String.valueOf(mCurrentTaskContentId));  //任务内容
        // startTime is normally the label's text, because initView always fills it. endTime below
        // becomes "" when no end was picked.
        bodyMap.put("startTime", TextUtils.isEmpty(mStartTimeTv.getText().toString()) ? "" : mStartTimeTv.getText().toString());
        bodyMap.put("endTime", TextUtils.isEmpty(mEndTimeTv.getText().toString()) ? "" : mEndTimeTv.getText().toString());
        // With no person loaded or chosen, this sends "0".
        bodyMap.put("executor", String.valueOf(mExcuterId));
        bodyMap.put("taskState", "1");

        // These are the comma-joined room ids, for example "3,7". The confirm check on the labels
        // means the matching dialog has been committed.
        bodyMap.put("startPoint", mStartIds);
        bodyMap.put("endPoint", mEndIds);
        bodyMap.put("remark", mRemarkEt.getText().toString());
        // The creator's id comes from shared preferences as an int and is sent as its decimal
        // string.
        bodyMap.put("createUserId", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        bodyMap.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        Log.e("xxx",bodyMap.toString());
        mService.insertOperatingTask(bodyMap)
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
                        // The progress dialog is dismissed before the body is parsed, so it closes
                        // even when parsing later fails.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String jsonStr = responseBody.string();
                            if (Utils.isGoodJson(jsonStr)) {
                                try {
                                    // The reply is read with JSONObject, not Gson. A reply without
                                    // code or msg throws JSONException, which is only printed, and
                                    // the screen stays open.
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "创建成功");
                                        // Finishing closes the form only on success. On failure
                                        // the user keeps every entered value and can submit again.
                                        finish();
                                    } else {
                                        ToastUtils.showShortToast(mContext, msg);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Dismissing here as well keeps the progress dialog from staying up after
                        // a network error.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }
}
