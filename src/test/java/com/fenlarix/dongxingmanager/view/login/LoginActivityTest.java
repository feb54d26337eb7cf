/*
 * Covers signing in. A staff account stores its profile in shared preferences, opens the hub,
 * finishes the login screen and registers a push alias, while every refused attempt leaves no
 * saved user and starts nothing.
 */
package com.fenlarix.dongxingmanager.view.login;

import android.content.Context;
import android.content.Intent;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    /**
     * Fills both fields, taps the sign-in button and expects the given toast; all the attempts in
     * a test share one login screen.
     */
    private void signIn(LoginActivity activity, String phone, String password, String toast) {
        type(activity, R.id.login_et, phone);
        type(activity, R.id.pass_et, password);
        expectToast(toast, () -> clickText(activity, "登录"));
    }

    @Test
    public void staffSignsInAndReachesTheHub() {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        signIn(activity, "13800000002", "123456", "登录成功");
        Context c = app();
        // The profile fields are read back from shared preferences to show that a successful
        // sign-in stored them.
        assertEquals(2, SharedPreferenceUtils.getInt(c, "userId"));
        assertEquals("2", SharedPreferenceUtils.getString(c, "userType"));
        assertEquals("张保洁", SharedPreferenceUtils.getString(c, "userName"));
        assertEquals("员工", SharedPreferenceUtils.getString(c, "post"));
        assertEquals("东兴医院", SharedPreferenceUtils.getString(c, "deptName"));
        assertEquals(TotalHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The push alias is the user id as a string.
        assertEquals("2", JPushInterface.getAlias());
        // the alias result comes back through MyReceiver to the helper
        waitUntil(() -> ShadowLog.getLogsForTag("TagAliasOperatorHelper").stream()
                .anyMatch(l -> l.msg.contains("success: 2")));
    }

    @Test
    public void refusedSignInsSaveNothing() {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        // The refusals cover a wrong password, a blank phone, a blank password, and two kinds of
        // account that may not use the app.
        signIn(activity, "13800000002", "wrong", "手机号或密码错误");
        signIn(activity, "", "123456", "请输入手机号");
        signIn(activity, "13800000002", "", "请输入密码");
        signIn(activity, "13800000011", "123456", "医院科室人员请使用小程序登录");
        signIn(activity, "13800000012", "123456", "平板用户不能登录App");
        // After all of these attempts, the defaults of 0 and the empty string show that no refused
        // attempt wrote a session, and the null start shows that none reached the hub.
        assertEquals(0, SharedPreferenceUtils.getInt(app(), "userId"));
        assertEquals("", SharedPreferenceUtils.getString(app(), "userType"));
        assertEquals(null, nextStartedActivity());
    }
}
