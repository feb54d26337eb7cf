/*
 * Login screen that checks the phone and password fields, sends them through mService.loginApp on
 * an IO thread and handles the reply on the main thread. A code-0 reply is rejected for user types
 * containing 7 or post 3; otherwise the user's id, type, name, department and post are saved to
 * shared preferences, the id is set as alias through TagAliasOperatorHelper, and TotalHomeActivity
 * opens while this task's activities close. A progress dialog is shown before the request and
 * dismissed in both the success and error callbacks.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.LoginEntry;
import com.fenlarix.dongxingmanager.entry.UserAllTypeEntry;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.TagAliasOperatorHelper;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {
    /**
     * Read only when the request is sent, so their text is taken at the moment the login button
     * passes validation.
     */
    private EditText mLoginEt, mPassEt;
    /**
     * Stays null if the activity was already finishing when the request started, which is why both
     * callbacks check it before dismissing.
     */
    private KProgressHUD kProgressHUD;

    private List<UserAllTypeEntry> mTypeCkList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the two fields, or findViewById returns
        // null.
        setContentView(R.layout.activity_login);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.back_color), 0);
        initView();
        initData();
    }

    private void initView() {
        mLoginEt = findViewById(R.id.login_et);
        mPassEt = findViewById(R.id.pass_et);
    }

    public void registerApp(View view) {
        startActivity(new Intent(mContext, RegisterActivity.class));
    }

    private void initData() {
        // Each entry is a label, an unchecked flag and a numeric id; the ids run 1 to 9 with no 7.
        mTypeCkList.add(new UserAllTypeEntry("标本配送(病人陪护)", false, 1));
        mTypeCkList.add(new UserAllTypeEntry("保洁", false, 2));
        mTypeCkList.add(new UserAllTypeEntry("绿化", false, 3));
        mTypeCkList.add(new UserAllTypeEntry("巡检", false, 4));
        mTypeCkList.add(new UserAllTypeEntry("巡更", false, 5));
        mTypeCkList.add(new UserAllTypeEntry("物料", false, 6));
        mTypeCkList.add(new UserAllTypeEntry("手术室", false, 8));
        mTypeCkList.add(new UserAllTypeEntry("产科", false, 9));
    }

    public void toForgetPass(View view) {
        startActivity(new Intent(mContext, ForgetPassActivity.class));
    }

    private void loginApp() {
        if (!isFinishing())
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(LoginActivity.this, "正在登录");
        // Both fields are sent exactly as typed, with no trimming.
        mService.loginApp(mLoginEt.getText().toString(), mPassEt.getText().toString())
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            // string() reads the whole body in one go and can throw IOException,
                            // caught below; if the text is not valid JSON, nothing is shown to the
                            // user.
                            String s = responseBody.string();
                            if (Utils.isGoodJson(s)) {
                                LoginEntry entry = new Gson().fromJson(s, LoginEntry.class);
                                if (entry.getCode() == 0) {
                                    // A substring match on the type string, so "7" or a combined
                                    // value such as "2,7" both block login here.
                                    if (entry.getData().getWxUserType().contains("7")) {
                                        ToastUtils.showShortToast(mContext, "医院科室人员请使用小程序登录");
                                    } else if (entry.getData().getWxUserPost().equals("3")) {
                                        ToastUtils.showShortToast(mContext, "平板用户不能登录App");
                                    } else {
                                        ToastUtils.showShortToast(mContext, "登录成功");
                                        // Only this branch writes the saved login state; rejected
                                        // or failed logins leave earlier values in place.
                                        SharedPreferenceUtils.saveBoolean(mContext, "autoLogin", true);
                                        SharedPreferenceUtils.saveInt(mContext, "userId", entry.getData().getId());
                                        SharedPreferenceUtils.saveString(mContext, "userType", entry.getData().getWxUserType());
                                        //保存用户基本信息
                                        SharedPreferenceUtils.saveString(mContext, "userName", entry.getData().getWxUserName());
                                        SharedPreferenceUtils.saveString(mContext, "deptId", entry.getData().getWxUserDept());
                                        SharedPreferenceUtils.saveString(mContext, "deptName", entry.getData().getDeptName());
                                        SharedPreferenceUtils.saveString(mContext, "location", entry.getData().getDeptLocation());
                                        // Post "3" never reaches here, so any post other than "1",
                                        // including null-free values like "2", is stored as 员工.
                                        if (entry.getData().getWxUserPost().equals("1")) {
                                            SharedPreferenceUtils.saveString(mContext, "post", "主管");
                                        } else {
                                            SharedPreferenceUtils.saveString(mContext, "post", "员工");
                                        }
                                        //设置别名
                                        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
                                        bean.action = TagAliasOperatorHelper.ACTION_SET;
                                        bean.isAliasAction = true;
                                        // The alias is the numeric user id as text, e.g. id 42
                                        // gives "42".
                                        bean.alias = String.valueOf(entry.getData().getId());
                                        // Uses the application context so the helper does not hold
                                        // on to this activity after finishAffinity closes it.
                                        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(),
                                                1, bean);

                                        Intent intent = new Intent(mContext, TotalHomeActivity.class);
                                        startActivity(intent);
                                        // Closes this activity and those below it in the task, so
                                        // Back from the home screen does not return to login.
                                        finishAffinity();
                                    }
                                } else {
                                    // Any non-zero code shows the server's message unchanged.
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
                        // Network or parsing errors only dismiss the dialog and print the trace;
                        // the user gets no toast.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The phone check comes first, so with both fields empty only the phone prompt appears;
     * isEmpty checks length only, so spaces pass.
     */
    public void toLoginApp(View view) {
        if (TextUtils.isEmpty(mLoginEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
        } else if (TextUtils.isEmpty(mPassEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入密码");
        } else {
            loginApp();
        }
    }
}
