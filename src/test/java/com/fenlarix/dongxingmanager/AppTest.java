package com.fenlarix.dongxingmanager;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.fenlarix.dongxingmanager.base.BaseApplication;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, the app pointed at it, and
 * helpers to drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // one storage folder for the whole run, as FileProvider keeps the root it first saw
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "external-storage").toAbsolutePath());
        backend = BackendServer.start(0);
        System.setProperty(BaseApplication.BASE_URL_KEY, backend.baseUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while the io threads answer. */
    protected void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the action and waits until it has led to a toast with the text. */
    protected void expectToast(String text, Runnable action) {
        ShadowToast.reset();
        action.run();
        try {
            waitUntil(() -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the shown view whose text is the given one, as a user taps a labelled button. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    protected static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // the view that takes the tap: the text itself or the card around it
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves the user as a successful sign-in does. */
    protected void signInAs(int userId) {
        JsonObject user = backend.find("users", "id", String.valueOf(userId));
        JsonObject dept = backend.find("depts", "deptId", user.get("wxUserDept").getAsString());
        Context c = app();
        SharedPreferenceUtils.saveInt(c, "userId", userId);
        SharedPreferenceUtils.saveString(c, "userType", user.get("wxUserType").getAsString());
        SharedPreferenceUtils.saveString(c, "userName", user.get("wxUserName").getAsString());
        SharedPreferenceUtils.saveString(c, "deptId", user.get("wxUserDept").getAsString());
        SharedPreferenceUtils.saveString(c, "deptName", dept.get("deptName").getAsString());
        SharedPreferenceUtils.saveString(c, "location", dept.get("location").getAsString());
        SharedPreferenceUtils.saveString(c, "post", "1".equals(user.get("wxUserPost").getAsString()) ? "主管" : "员工");
    }

    /** Counts the colours of the image a button shows: a plain shape has one, a word on it adds more. */
    protected static int colours(View button) {
        Bitmap image = ((BitmapDrawable) ((ImageView) button).getDrawable()).getBitmap();
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                colours.add(image.getPixel(x, y));
            }
        }
        return colours.size();
    }

    /** Grants what the photo screens ask for, as the user does in the system dialogs. */
    protected void grantCameraAndStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** Acts as the camera app: writes a JPEG where the capture intent asks and answers RESULT_OK. */
    protected void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** Adds a completed item on a task detail screen, names it and gives it a photo from the camera. */
    protected void addItemWithPhoto(Activity activity, int index, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        click(activity, R.id.add_check_iv);
        View item = row(root, R.id.check_recycler, index);
        ((EditText) item.findViewById(R.id.content_et)).setText(name);
        row(item, R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        takePhoto(activity);
        waitUntil(() -> count(row(root, R.id.check_recycler, index), R.id.photo_recycler) == 2);
    }

    /** Taps the view that opens the time picker and picks the date, then the time when asked. */
    protected static void pickTime(Activity activity, int viewId, int year, int month, int day, int hour, int minute) {
        click(activity, viewId);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** Waits until the activity has started the screen for a result, passing over other starts. */
    protected ShadowActivity.IntentForResult awaitStarted(Activity activity, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> {
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the scan button and types the code into the scanner screen, as a scan does. */
    protected void scan(Activity activity, String code) {
        click(activity, R.id.scan_iv);
        ShadowActivity.IntentForResult request = awaitStarted(activity, CaptureActivity.class);
        CaptureActivity scanner = launch(CaptureActivity.class, request.intent);
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        clickText(scanner, "确定");
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The view of the row at the index in the list with the id. */
    protected static View row(View root, int recyclerId, int index) {
        RecyclerView list = root.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(index);
    }

    protected static int count(View root, int recyclerId) {
        RecyclerView list = root.findViewById(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void finishLater() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
