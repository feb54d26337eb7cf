/*
 * Tests registration reached from the sign-in screen. The city and hospital pickers load from the
 * fake backend and the hospital follows the chosen city. Submitting walks through each
 * required-field prompt and a wrong SMS code before a pending user is stored.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.content.Intent;
import android.view.View;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppTest {

    /**
     * Opens registration the way a user would, then waits until the hospital text is non-empty,
     * which shows that the picker data has loaded.
     */
    private RegisterActivity openFromSignIn() {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        clickText(login, "注册账号");
        Intent intent = nextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity activity = launch(RegisterActivity.class, intent);
        waitUntil(() -> text(activity, R.id.hos_tv).length() > 0);
        return activity;
    }

    @Test
    public void pickersFillFromTheBackendAndFollowTheCity() {
        RegisterActivity activity = openFromSignIn();
        assertEquals("北京市", text(activity, R.id.city_tv));
        assertEquals("东兴医院", text(activity, R.id.hos_tv));
        click(activity, R.id.city_tv);
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Choosing another city reloads the hospitals, so the hospital field changes only after a
        // wait.
        clickText(dialog, "天津市");
        waitUntil(() -> text(activity, R.id.hos_tv).equals("滨海医院"));
        assertEquals("天津市", text(activity, R.id.city_tv));
    }

    @Test
    public void registersANewUserAwaitingReview() {
        RegisterActivity activity = openFromSignIn();
        expectToast("请输入用户姓名", () -> clickText(activity, "注册"));
        type(activity, R.id.user_name_et, "新员工");
        expectToast("请输入手机号", () -> clickText(activity, "注册"));
        type(activity, R.id.phone_et, "13900000001");
        expectToast("请输入密码", () -> clickText(activity, "注册"));
        type(activity, R.id.pass_et, "abc123");
        expectToast("请选择用户类型", () -> clickText(activity, "注册"));
        // Nothing is stored while any check fails.
        assertNull(backend.find("users", "wxUserPhone", "13900000001"));

        // Two user types are ticked and a post is chosen; the stored user keeps the types joined
        // by a comma.
        clickText(activity, "保洁");
        clickText(activity, "绿化");
        click(activity, R.id.zuyuan_rb);
        expectToast("获取验证码成功", () -> click(activity, R.id.code_rb));
        // This code is wrong on purpose. The real code is then read from the sms record for this
        // phone.
        type(activity, R.id.code_et, "1234567");
        expectToast("验证码错误", () -> clickText(activity, "注册"));
        assertNull(backend.find("users", "wxUserPhone", "13900000001"));
        type(activity, R.id.code_et, backend.find("sms", "phone", "13900000001").get("code").getAsString());
        expectToast("注册成功,请等待审核", () -> clickText(activity, "注册"));
        // The screen finishes once registration succeeds.
        finishLater();
        assertTrue(activity.isFinishing());

        JsonObject user = backend.find("users", "wxUserPhone", "13900000001");
        assertEquals("新员工", user.get("wxUserName").getAsString());
        assertEquals("2,3", user.get("wxUserType").getAsString());
        assertEquals("2", user.get("wxUserPost").getAsString());
        // The department is the hospital preselected in the picker, and state 0 leaves the new
        // account awaiting review.
        assertEquals("201", user.get("wxUserDept").getAsString());
        assertEquals("0", user.get("wxUserState").getAsString());
    }
}
