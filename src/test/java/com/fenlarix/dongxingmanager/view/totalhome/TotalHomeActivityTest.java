/*
 * Robolectric tests of the hub screen for a signed-in user 2 whose push alias is 2. Signing out
 * clears the stored user and the alias and opens the sign-in screen. The location service that the
 * hub starts, its foreground notification and an opened push each lead back to the hub, and
 * destroying the service leaves nothing queued on the main looper.
 */
package com.fenlarix.dongxingmanager.view.totalhome;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.location.LocationService;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TotalHomeActivityTest extends AppTest {

    @Before
    public void signedIn() {
        Context c = app();
        SharedPreferenceUtils.saveInt(c, "userId", 2);
        SharedPreferenceUtils.saveString(c, "userType", "2");
        SharedPreferenceUtils.saveString(c, "userName", "张保洁");
        SharedPreferenceUtils.saveString(c, "post", "员工");
        // The push stub delivers a notification only to a matching alias, so notify with alias 2
        // in the second test depends on this call.
        JPushInterface.setAlias(c, 1, "2");
    }

    @Test
    public void signOutClearsTheUserAndShowsSignIn() {
        TotalHomeActivity activity = launch(TotalHomeActivity.class, new Intent());
        assertEquals("张保洁-员工", ((android.widget.TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        click(activity, R.id.out_login_tv);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that confirms signing out.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, SharedPreferenceUtils.getInt(app(), "userId"));
        assertEquals("", SharedPreferenceUtils.getString(app(), "userName"));
        assertNull(JPushInterface.getAlias());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationServiceNotificationAndOpenedPushOpenTheHub() throws Exception {
        launch(TotalHomeActivity.class, new Intent());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // Built from the intent the hub sent and given one start command, after which the service
        // has called startForeground with id 666.
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        LocationService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(666, shadowOf(service).getLastForegroundNotificationId());
        notification.contentIntent.send();
        assertEquals(TotalHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        assertTrue(JPushInterface.notify("2", "新任务", "您有新的任务"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = null;
        // The service's foreground notification is listed too, so the push is picked out by its
        // text.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("您有新的任务".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                push = n;
            }
        }
        push.contentIntent.send();
        // The push opens through a broadcast to the app's receiver, not an activity, so the hub
        // starts later; the test polls with peek, which leaves the intent queued.
        waitUntil(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && TotalHomeActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // the service's 10-second timer stops with the service
        idle();
        // getNextScheduledTaskTime gives zero when the main looper has nothing queued, so after
        // idle a nonzero value means a delayed task is still waiting; after destroy none remains.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        controller.destroy();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
