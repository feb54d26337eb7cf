/*
 * Checks the password reset reached from sign-in: request an SMS code, fail once with a wrong
 * code, succeed with the stored one, then confirm the old password is refused and the new one
 * signs in.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.content.Intent;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgetPassActivityTest extends AppTest {

    @Test
    public void resetPasswordWithTheSmsCode() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        clickText(login, "忘记密码");
        Intent intent = nextStartedActivity();
        assertEquals(ForgetPassActivity.class.getName(), intent.getComponent().getClassName());
        ForgetPassActivity activity = launch(ForgetPassActivity.class, intent);

        type(activity, R.id.phone_et, "13800000003");
        expectToast("获取验证码成功", () -> click(activity, R.id.code_rb));
        String code = backend.find("sms", "phone", "13800000003").get("code").getAsString();
        type(activity, R.id.pass_et, "newpass");
        // The wrong code is whichever of two six-digit values differs from the real one, so the
        // failure holds whatever code the backend generated.
        type(activity, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        expectToast("验证码错误", () -> clickText(activity, "确定"));
        type(activity, R.id.code_et, code);
        expectToast("修改成功", () -> clickText(activity, "确定"));
        // The reset screen finishes on success. The sign-in screen beneath it is still live, so
        // its fields are filled directly.
        assertTrue(activity.isFinishing());

        type(login, R.id.login_et, "13800000003");
        type(login, R.id.pass_et, "123456");
        expectToast("手机号或密码错误", () -> clickText(login, "登录"));
        type(login, R.id.pass_et, "newpass");
        expectToast("登录成功", () -> clickText(login, "登录"));
    }
}
