/*
 * Runs a sign-up screen that loads city and hospital pickers from the server, lets the user tick
 * job types and a role, sends an SMS code with a countdown, and submits the form. Department data
 * comes in two steps: a status "1" request fills mCityList and selects its first city, which
 * starts a status "2" request that fills mHosList and selects its first hospital. Submitting goes
 * register, then verifyCode, then registerApp, which reads jobType, roleType and mCurrentHosId
 * from fields. Each request runs on an io thread and handles its reply on the main thread.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.DeptListEntry;
import com.fenlarix.dongxingmanager.entry.UserAllTypeEntry;
import com.fenlarix.dongxingmanager.selfview.CanScrollRecyclerView;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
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

public class RegisterActivity extends BaseActivity {

    private EditText mUserNameEt, mPassEt, mCodeEt, mPhoneEt;
    private RadioButton mCodeRb;
    private RadioGroup mRoleRg;
    /**
     * Starts at 1 to match the default role; the radio group listener sets 1 for zuzhang_rb and 2
     * for zuyuan_rb, and registerApp sends it as wxUserPost.
     */
    private int roleType = 1;
    private TextView mCityTv, mHosTv;
    /**
     * Comma-separated type ids of the ticked job types, built in register just before the code
     * check.
     */
    private String jobType;
    private CommonAdapter<UserAllTypeEntry> commonAdapter;

    /**
     * Shared between the UI thread and the countdown thread: counting true means the next pass of
     * the countdown loop counts, false means it resets the button.
     */
    public boolean counting = true;
    public int seconds = 60;
    /**
     * Set true only when the SMS request reports code 0.
     */
    private boolean hasSendSms = false;
    /**
     * The picker dialogs are given these same list objects, and getDeptList clears and refills
     * them in place, so a dialog opened later shows the latest data.
     */
    private List<DeptListEntry.DataBean> mCityList = new ArrayList<>();
    private List<DeptListEntry.DataBean> mHosList = new ArrayList<>();
    private List<UserAllTypeEntry> mTypeCkList = new ArrayList<>();
    private KProgressHUD kProgressHUD;
    /**
     * Department ids of the current selections; mCurrentHosId stays 0 until a hospital list with
     * at least one entry arrives.
     */
    private int mCurrentCityId,mCurrentHosId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData calls notifyDataSetChanged on the
        // adapter that initView creates.
        setContentView(R.layout.activity_register);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        addEventListener();
        // The reply arrives asynchronously; when it holds cities it chains the hospital request
        // for the first city.
        getDeptList(100, "1");
        initData();
    }

    /**
     * Shows a picker over list; which is 0 for the city picker and any other value for the
     * hospital picker.
     */
    private void createCityDialog(final List<DeptListEntry.DataBean> list, final int which) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its view is set, so the custom layout replaces the default
        // content an AlertDialog installs when first shown.
        if (!isFinishing())
            alertDialog.show();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(view);
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<DeptListEntry.DataBean>(this, R.layout.item_select_layout, list) {
            @Override
            protected void convert(ViewHolder holder, final DeptListEntry.DataBean dataBean, final int position) {
                TextView selectTv = holder.getView(R.id.select_tv);
                selectTv.setText(dataBean.getDeptName());
                selectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Picking a city reloads the hospital list for that city, which then
                        // selects its first hospital and overwrites any earlier hospital choice.
                        if (which == 0) {
                            mCityTv.setText(dataBean.getDeptName());
                            mCurrentCityId = dataBean.getDeptId();
                            getDeptList(mCurrentCityId, "2");
                        } else {
                            mHosTv.setText(dataBean.getDeptName());
                            mCurrentHosId = dataBean.getDeptId();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches child departments of parentId; status "1" fills the city list and any other status
     * fills the hospital list.
     */
    private void getDeptList(int parentId, final String status) {

        // The map step passes the body through unchanged.
        mService.getDeptList(parentId, status).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    // The body is read here on the main thread, since observeOn moves the callback
                    // there.
                    String s = responseBody.string();
                    // Replies that fail the JSON check are dropped without any message to the
                    // user.
                    if (Utils.isGoodJson(s)) {
                        DeptListEntry deptListEntry = new Gson().fromJson(s, DeptListEntry.class);
                        // A code of 0 means success; any other code shows the server's msg as a
                        // toast.
                        if (deptListEntry.getCode() == 0) {
                            if (status.equals("1")) {
                                mCityList.clear();
                                mCityList.addAll(deptListEntry.getData());
                                // An empty city list leaves the label and mCurrentCityId unchanged
                                // and no hospital request is sent.
                                if (mCityList.size() > 0) {
                                    mCityTv.setText(mCityList.get(0).getDeptName());
                                    mCurrentCityId=mCityList.get(0).getDeptId();
                                    getDeptList(mCurrentCityId, "2");
                                }
                            } else {
                                mHosList.clear();
                                mHosList.addAll(deptListEntry.getData());
                                // When a city has no hospitals the list is emptied, while the
                                // hospital label and mCurrentHosId keep their previous values.
                                if (mHosList.size()>0){
                                    mHosTv.setText(mHosList.get(0).getDeptName());
                                    mCurrentHosId = mHosList.get(0).getDeptId();
                                }
                            }
                        } else
                            ToastUtils.showShortToast(mContext, deptListEntry.getMsg());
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

    private void initData() {
        // Each entry carries a display name, an unchecked flag and a type id; register joins the
        // ids of checked entries in this list order.
        mTypeCkList.add(new UserAllTypeEntry("标本配送(病人陪护)", false, 1));
        mTypeCkList.add(new UserAllTypeEntry("保洁", false, 2));
        mTypeCkList.add(new UserAllTypeEntry("绿化", false, 3));
        mTypeCkList.add(new UserAllTypeEntry("巡检", false, 4));
        mTypeCkList.add(new UserAllTypeEntry("巡更", false, 5));
        mTypeCkList.add(new UserAllTypeEntry("物料", false, 6));
        mTypeCkList.add(new UserAllTypeEntry("手术室", false, 8));
        mTypeCkList.add(new UserAllTypeEntry("产科", false, 9));
        // The adapter already holds mTypeCkList, so this refresh makes the newly added entries
        // appear.
        commonAdapter.notifyDataSetChanged();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("注册");
        mUserNameEt = findViewById(R.id.user_name_et);
        mPassEt = findViewById(R.id.pass_et);
        mCodeEt = findViewById(R.id.code_et);
        mCodeRb = findViewById(R.id.code_rb);
        mPhoneEt = findViewById(R.id.phone_et);
        mRoleRg = findViewById(R.id.role_rg);
        mCityTv = findViewById(R.id.city_tv);
        mHosTv = findViewById(R.id.hos_tv);
        mCityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCityDialog(mCityList, 0);
            }
        });
        mHosTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCityDialog(mHosList, 1);
            }
        });

        CanScrollRecyclerView recyclerView = findViewById(R.id.userType_recycler);


        // Two columns, with vertical scrolling turned off in the layout manager so the grid does
        // not scroll by itself.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);
        commonAdapter = new CommonAdapter<UserAllTypeEntry>(this, R.layout.item_usertype_ck, mTypeCkList) {
            @Override
            protected void convert(ViewHolder holder, final UserAllTypeEntry userAllTypeEntry, final int position) {
                CheckBox checkBox = holder.getView(R.id.type_ck);
                checkBox.setText(userAllTypeEntry.getTypeName());
                checkBox.setChecked(userAllTypeEntry.isCheck());
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the flag on the bound item and on the list entry at position;
                        // register reads the flags only from mTypeCkList.
                        if (userAllTypeEntry.isCheck()) {
                            userAllTypeEntry.setCheck(false);
                            mTypeCkList.get(position).setCheck(false);
                        } else {
                            userAllTypeEntry.setCheck(true);
                            mTypeCkList.get(position).setCheck(true);
                        }
                        // Rebinding all rows makes each checkbox show its entry's flag again.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }

    /**
     * Runs the countdown on a worker thread and posts each label change to the UI thread. The
     * fields counting and seconds are shared with that thread and reset to true and 60 when the
     * count finishes, which makes the button usable again.
     */
    private void changeBtnGetCode(final RadioButton radioButton) {
        new Thread() {
            @Override
            public void run() {
                // On the usual path this loop makes two passes: one that counts down and sets
                // counting false, then one that resets and breaks.
                while (true) {
                    if (counting) { // 点击了获取验证码
                        // Counts seconds from 60 down to 0 with a one second sleep each step, so
                        // the button stays unclickable for about a minute and shows "(59)" first,
                        // since seconds is decremented before the label is built.
                        while (seconds > 0) {
                            seconds--;
                            runOnUiThread(new Runnable() { // 在UI线程修改验证码按钮的状态
                                @Override
                                public void run() {
                                    // Reads seconds when the runnable runs on the UI thread, not
                                    // when it was posted, so the shown number can already be one
                                    // lower.
                                    radioButton.setText("获取验证码" + "(" + seconds + ")");
                                    radioButton.setClickable(false);
                                }
                            });
                            try {
                                Thread.sleep(1000); // 休眠1秒
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Makes the next pass take the reset branch.
                        counting = false;
                    } else {
                        // Restores the shared fields so a later click starts a full 60-second
                        // count.
                        seconds = 60; // 验证码按钮恢复
                        counting = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                radioButton.setText("获取验证码");
                                radioButton.setClickable(true);
                            }
                        });
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Wires the role radio group and the get-code button; the submit button reaches register
     * through its view argument.
     */
    private void addEventListener() {

        mRoleRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zuzhang_rb:
                        roleType = 1;

                        break;
                    case R.id.zuyuan_rb:
                        roleType = 2;

                        break;
                }
            }
        });
        mCodeRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only checks that the phone field is not empty; its format is left to the server.
                if (TextUtils.isEmpty(mPhoneEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入手机号");
                    return;
                }
                getSms(mPhoneEt.getText().toString());
                // The countdown starts as soon as the request is sent, without waiting for the SMS
                // reply.
                changeBtnGetCode(mCodeRb);
            }
        });

    }

    /**
     * Asks the server to send a verification code to phone; code 0 sets hasSendSms and shows a
     * success toast, any other code shows the server's msg.
     */
    private void getSms(String phone) {
        mService.getSms(phone).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String s = responseBody.string();
                    if (Utils.isGoodJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A reply without a code or msg key throws JSONException, which is
                            // only printed.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                hasSendSms = true;
                                ToastUtils.showShortToast(mContext, "获取验证码成功");
                            } else
                                ToastUtils.showShortToast(mContext, msg);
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
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Sends the typed code to the server; only a reply code of 0 goes on to registerApp, otherwise
     * the server's msg is shown.
     */
    private void verifyCode(String phone, String code) {
        mService.verifySms(phone, code).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    String s = responseBody.string();
                    if (Utils.isGoodJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // This local code is the reply status and hides the code parameter
                            // inside this block.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                registerApp();
                            } else
                                ToastUtils.showShortToast(mContext, msg);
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
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Posts the form as string parameters while a progress dialog shows; the dialog is dismissed
     * in both the success and error callbacks.
     */
    private void registerApp() {

        if (!isFinishing()) {
            // The dialog is only built while the activity is alive, so both callbacks check it for
            // null before dismissing.
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        Map<String, String> params = new HashMap<>();
        params.put("wxUserName", mUserNameEt.getText().toString());
        // For example, role 2 with job types 1 and 3 ticked sends wxUserType "1,3" and wxUserPost
        // "2".
        params.put("wxUserType", jobType);
        params.put("wxUserPost", String.valueOf(roleType));
        params.put("userPhone", mPhoneEt.getText().toString());
        params.put("password", mPassEt.getText().toString());
        //注册时候用医院的id传参
        params.put("wxUserDept", String.valueOf(mCurrentHosId));
        mService.registerApp(params).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                try {
                    String s = responseBody.string();
                    if (Utils.isGoodJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "注册成功,请等待审核");
                                // Closes the screen one second after the success toast is shown,
                                // using a handler on the main looper.
                                final Handler handler = new Handler(getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else
                                ToastUtils.showShortToast(mContext, msg);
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
                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Checks the name, phone and password in that order and shows the first missing one, then has
     * the server check the typed verification code before registering.
     */
    public void register(View view) {
        if (TextUtils.isEmpty(mUserNameEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入用户姓名");
            return;
        }
        if (TextUtils.isEmpty(mPhoneEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(mPassEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入密码");
            return;
        }
        // Collects "id," for every checked type, so an empty builder means nothing was ticked.
        StringBuilder stringBuilder = new StringBuilder();
        //校验用户类型
        for (int i = 0; i < mTypeCkList.size(); i++) {
            if (mTypeCkList.get(i).isCheck()) {
                stringBuilder.append(mTypeCkList.get(i).getTypeId());
                stringBuilder.append(",");
            }
        }
        if (stringBuilder.length() == 0) {
            ToastUtils.showShortToast(mContext, "请选择用户类型");
            return;
        }
        // Drops the trailing comma: ticking types 2 and 4 builds "2,4," and jobType becomes "2,4".
        jobType = stringBuilder.substring(0, stringBuilder.length() - 1);

        // jobType must be set before this call because registerApp, reached once the code checks
        // out, reads it straight into the request parameters.
        verifyCode(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
    }
}
