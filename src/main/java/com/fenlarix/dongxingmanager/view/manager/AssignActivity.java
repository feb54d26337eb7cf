/*
 * Base for supervisor screens that review a task and assign it to a staff member. A subclass calls
 * initAssign(userType) from its own onCreate; initAssign sets the layout, fills the content view
 * from the subclass's taskText, wires the person picker and confirm button, and starts the staff
 * list fetch. The confirm button calls the subclass's confirm only once a person has been picked,
 * and the subclass then passes its request to submit. submit shows a loading dialog and, on a zero
 * code, sets RESULT_OK and finishes so the caller can reload.
 */
package com.fenlarix.dongxingmanager.view.manager;

import android.view.View;
import android.widget.TextView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.PersonListEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 主管审核任务的页面: 显示任务, 从可指派人员中选择执行人, 提交审核
 */
public abstract class AssignActivity extends BaseActivity {

    /**
     * Empty until the queryDistributeUser response arrives; opening the picker before then shows
     * an empty selection.
     */
    private List<PersonListEntry.DataBean> mPersonList = new ArrayList<>();
    private TextView mPersonTv;
    /**
     * -1 means nobody chosen yet; it is protected so subclasses can send the chosen id in confirm.
     */
    protected int mPersonId = -1;
    private KProgressHUD kProgressHUD;

    /**
     * 显示任务, 可指派人员为 userType 类型的员工
     */
    protected void initAssign(String userType) {
        // The layout is set here, so a subclass can find its own views only after calling
        // initAssign.
        setContentView(R.layout.activity_check_detail);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        ((TextView) findViewById(R.id.title_tv)).setText("任务审核");
        ((TextView) findViewById(R.id.content_tv)).setText(taskText());
        mPersonTv = findViewById(R.id.person_tv);
        mPersonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> names = new ArrayList<>();
                for (PersonListEntry.DataBean person : mPersonList) {
                    // Names are added in list order, so the position the dialog returns indexes
                    // the same entry in mPersonList.
                    names.add(person.getWxUserName());
                }
                DialogBuild.getBuild().createSelectDialog(AssignActivity.this, names, new DialogBuild.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        mPersonTv.setText(mPersonList.get(position).getWxUserName());
                        mPersonId = mPersonList.get(position).getId();
                    }
                });
            }
        });
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards confirm: with no selection mPersonId is still -1, and confirm is never
                // reached.
                if (mPersonId < 0) {
                    ToastUtils.showShortToast(mContext, "请选择人员");
                    return;
                }
                confirm();
            }
        });
        // Started after the listeners are wired; the response fills mPersonList, which the picker
        // reads each time it opens.
        getPersonList(userType);
    }

    /**
     * Text for the content view; it is built once, when initAssign runs.
     */
    protected abstract String taskText();

    //已选人员后的提交
    protected abstract void confirm();

    private void getPersonList(String userType) {
        // Staff are filtered by the department id stored in preferences and by the userType from
        // initAssign.
        mService.queryDistributeUser(SharedPreferenceUtils.getString(mContext, "deptId"), userType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                PersonListEntry entry = new Gson().fromJson(json, PersonListEntry.class);
                                // A non-zero code shows the server's msg and leaves any earlier
                                // list in place.
                                if (entry.getCode() == 0) {
                                    mPersonList.clear();
                                    mPersonList.addAll(entry.getData());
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

    /**
     * Sends the subclass's assignment request and handles its JSON reply the same way for every
     * task type.
     */
    protected void submit(Observable<ResponseBody> observable) {
        if (!isFinishing()) {
            // No dialog is created while finishing; the callbacks dismiss only a non-null dialog.
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String json = responseBody.string();
                            if (Utils.isGoodJson(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("code") == 0) {
                                    ToastUtils.showShortToast(mContext, "提交成功");
                                    // RESULT_OK lets the caller that opened this screen for a
                                    // result know the task changed.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // On a non-zero code the screen stays open, so the user can
                                    // change the selection and submit again.
                                    ToastUtils.showShortToast(mContext, jsonObject.getString("msg"));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // The dialog is dismissed before the error is printed; nothing else is
                        // shown to the user.
                        throwable.printStackTrace();
                    }
                });
    }
}
