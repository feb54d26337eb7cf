/*
 * Resets a forgotten password in two server steps tied to a phone number. The code button sends an
 * SMS request for the typed phone and then locks itself for 60 seconds with a countdown in its
 * label. resetPass, which takes a View so it can serve as a click handler, checks the three
 * fields, verifies the code, and only when that succeeds sends the new password, then closes the
 * screen. Both steps go through request, which shows a loading dialog, runs the success action on
 * a zero code and otherwise toasts the server's msg.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 找回密码: 获取验证码, 校验验证码后设置新密码
 */
public class ForgetPassActivity extends BaseActivity {

    private EditText mPhoneEt, mCodeEt, mPassEt;
    private RadioButton mCodeRb;
    /**
     * Shared by every request call; each call replaces it, so the nested password update in
     * resetPass shows a new dialog after the verify dialog has been dismissed.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        ((TextView) findViewById(R.id.title_tv)).setText("找回密码");
        mPhoneEt = findViewById(R.id.phone_et);
        mCodeEt = findViewById(R.id.code_et);
        mPassEt = findViewById(R.id.pass_et);
        mCodeRb = findViewById(R.id.code_rb);
        mCodeRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mPhoneEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入手机号");
                    return;
                }
                // The success action only shows a toast; a non-zero code shows the server's msg
                // through request instead.
                request(mService.getSms(mPhoneEt.getText().toString()), new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ToastUtils.showShortToast(mContext, "获取验证码成功");
                    }
                });
                // The countdown starts as soon as the request is subscribed, whether or not the
                // SMS request later succeeds.
                startCountDown();
            }
        });
    }

    //60 秒内不能再次获取验证码
    private void startCountDown() {
        // Not clickable, so taps during the 60 seconds do nothing until onFinish re-enables it.
        mCodeRb.setClickable(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is divided as a long, so the seconds are truncated: 59500 ms
                // left shows "(59)".
                mCodeRb.setText("获取验证码" + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                mCodeRb.setText("获取验证码");
                mCodeRb.setClickable(true);
            }
        }.start();
    }

    /**
     * 先校验验证码, 通过后修改密码
     */
    public void resetPass(View view) {
        if (TextUtils.isEmpty(mPhoneEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(mCodeEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(mPassEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入新密码");
            return;
        }
        // Captured once so the nested update uses the same phone that was verified, even if the
        // field is edited meanwhile.
        final String phone = mPhoneEt.getText().toString();
        request(mService.verifySms(phone, mCodeEt.getText().toString()), new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Runs only when verification returns code 0; the new password is read from the
                // field at this moment, not when the button was tapped.
                request(mService.updatePassWord(phone, mPassEt.getText().toString()), new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ToastUtils.showShortToast(mContext, "修改成功");
                        // Closing happens only after both the verify and the update requests
                        // return code 0.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 发送请求, code 为 0 时执行 onSuccess, 否则提示后台返回的 msg
     */
    private void request(Observable<ResponseBody> observable, final Action1<Void> onSuccess) {
        // No dialog is created while the activity is finishing; the field then keeps its previous
        // dialog, which the callbacks dismiss again.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                try {
                    String s = responseBody.string();
                    if (Utils.isGoodJson(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getInt("code") == 0) {
                            // onSuccess is an Action1<Void>, so null is the only argument it can
                            // receive.
                            onSuccess.call(null);
                        } else
                            ToastUtils.showShortToast(mContext, jsonObject.getString("msg"));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (kProgressHUD != null)
                    kProgressHUD.dismiss();
                // The loading dialog is dismissed first, so a network failure does not leave it on
                // screen.
                throwable.printStackTrace();
            }
        });
    }
}
