/*
 * Robolectric tests of the courier's two trades, run as user 1: specimen delivery, stored in
 * bbpstasks, and patient escort, stored in brphtasks. They cover the home badge, the tab counts of
 * the current and history lists, a specimen task that is delayed, started and ended with photos
 * and a location trace, location shown without background permission, and an escort task with
 * check and abnormal items. setUp posts a fix at 39.9,116.4 before any screen starts, and setState
 * and the assertions change and read the shared fake backend's records in place. Detail tests
 * close a started screen and reopen it with state 2 to end the task from a fresh screen.
 */
package com.fenlarix.dongxingmanager.view.sample;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.sample.detail.SampleDetailActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SickDetailActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransportTradeTest extends AppTest {

    @Before
    public void courier() {
        signInAs(1);
        grantCameraAndStorage();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        // This fix is posted before any screen starts; the location test reads it back as
        // 39.900000 and 116.400000.
        shadowOf(manager).simulateLocation(here);
    }

    private void setState(String table, String id, String state) {
        // The record from find is changed in place, with no request through the app; the specimen
        // test relies on the same sharing when it reads state from a record it fetched before the
        // submit.
        backend.find(table, "id", id).addProperty("state", state);
    }

    @Test
    public void homeBadgeCountsBothTradesAndHidesAtZero() {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, "标本配送(病人陪护)");
        // Built through a controller rather than launch so the test can later pause and resume
        // this same screen.
        ActivityController<SampleHomeActivity> controller = Robolectric.buildActivity(SampleHomeActivity.class, nextStartedActivity()).setup();
        SampleHomeActivity home = controller.get();
        assertEquals("王配送-员工", text(home, R.id.name_tv));
        // The badge reads 3 and sums both trades; setting the three records below to state 3 is
        // enough to bring it to zero.
        waitUntil(() -> text(home, R.id.red_tv).equals("3"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.red_tv).getVisibility());

        setState("bbpstasks", "101", "3");
        setState("bbpstasks", "102", "3");
        setState("brphtasks", "1", "3");
        // Pausing and resuming makes the screen fetch the count again; at zero the badge is hidden
        // rather than showing 0.
        controller.pause().resume();
        waitUntil(() -> home.findViewById(R.id.red_tv).getVisibility() == View.GONE);
    }

    @Test
    public void currentAndHistoryTabsCarryTheirCounts() {
        SampleHomeActivity home = launch(SampleHomeActivity.class, new Intent());
        click(home, R.id.sample_layout);
        SampleListActivity current = launch(SampleListActivity.class, nextStartedActivity());
        // Each tab title carries its list's size: two specimen tasks and one escort now, one and
        // two in the history.
        waitUntil(() -> "标本配送(2)".equals(tabText(current, 0)) && "病人陪护(1)".equals(tabText(current, 1)));
        View samples = current.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("标本名称:血常规样本", text(row(samples, R.id.frag_recycler, 0), R.id.sample_name_tv));
        assertEquals("紧急任务", text(row(samples, R.id.frag_recycler, 0), R.id.watch_tv));
        row(samples, R.id.frag_recycler, 0).performClick();
        Intent detail = nextStartedActivity();
        assertEquals(SampleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("taskId", 0));
        View escorts = current.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals("手机号:139****5678", text(row(escorts, R.id.frag_recycler, 0), R.id.time_tv));
        row(escorts, R.id.frag_recycler, 0).performClick();
        assertEquals(SickDetailActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // The home screen is still live, so its history entry opens a second list from another
        // intent.
        click(home, R.id.sample_history_layout);
        SampleListActivity history = launch(SampleListActivity.class, nextStartedActivity());
        waitUntil(() -> "标本配送(1)".equals(tabText(history, 0)) && "病人陪护(2)".equals(tabText(history, 1)));
    }

    private static String tabText(SampleListActivity activity, int index) {
        android.view.ViewGroup tabs = activity.findViewById(R.id.home_tab);
        // Gives null while the tabs are not yet built, so the waitUntil that calls it keeps
        // polling instead of failing on a missing child.
        return index < tabs.getChildCount() ? ((android.widget.TextView) tabs.getChildAt(index)).getText().toString() : null;
    }

    /** Takes a photo through the add cell of the photo grid with the id. */
    private void photo(android.app.Activity activity, int gridId) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The count includes the add cell, which is the last cell, so an empty grid gives 1 and
        // the tap goes to row 0; a taken photo adds one cell.
        int before = count(root, gridId);
        row(root, gridId, before - 1).findViewById(R.id.detail_iv).performClick();
        takePhoto(activity);
        waitUntil(() -> count(root, gridId) == before + 1);
    }

    @Test
    public void specimenDelayStartAndEnd() throws Exception {
        SampleDetailActivity activity = launch(SampleDetailActivity.class,
                new Intent().putExtra("taskId", 101).putExtra("type", "0").putExtra("state", "1"));
        waitUntil(() -> text(activity, R.id.name_tv).equals("血常规样本"));
        assertEquals("急诊科", text(activity, R.id.class_tv));
        // A delay without a time is refused; once a time is picked, it is stored as ycsqTime in
        // yyyy-MM-dd HH:mm:ss form and isdelay is set to 1.
        expectToast("请选择延迟时间", () -> click(activity, R.id.delay_btn));
        pickTime(activity, R.id.delay_time_tv, 2026, 12, 18, 18, 30);
        expectToast("提交成功", () -> click(activity, R.id.delay_btn));
        JsonObject task = backend.find("bbpstasks", "id", "101");
        assertEquals("1", task.get("isdelay").getAsString());
        assertEquals("2026-12-18 18:30:00", task.get("ycsqTime").getAsString());

        // Starting needs a start photo; it moves the task to state 2, stores one begin image,
        // relabels the button to end the delivery and adds one trace record for task 101 in
        // bbpslocus.
        photo(activity, R.id.start_photo_recycler);
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        waitUntil(() -> text(activity, R.id.confirm_button).equals("结束配送"));
        assertEquals("2", task.get("state").getAsString());
        assertEquals(1, task.getAsJsonArray("beginImgs").size());
        waitUntil(() -> backend.where("bbpslocus", l -> l.get("bbpsId").getAsString().equals("101")).size() == 1);

        // The started screen is closed and a new one opened with state 2, so the end step runs on
        // a fresh screen.
        activity.finish();
        SampleDetailActivity reopened = launch(SampleDetailActivity.class,
                new Intent().putExtra("taskId", 101).putExtra("type", "0").putExtra("state", "2"));
        waitUntil(() -> text(reopened, R.id.confirm_button).equals("结束配送"));
        assertTrue(reopened.findViewById(R.id.confirm_button).isShown());
        photo(reopened, R.id.end_photo_recycler);
        expectToast("提交成功", () -> click(reopened, R.id.confirm_button));
        assertEquals("3", task.get("state").getAsString());
        assertEquals(1, task.getAsJsonArray("endImgs").size());
        // Ending with an end photo sets state 3, stores one end image and closes the screen.
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void specimenLocationStartsWithoutBackgroundLocation() {
        // Background location is denied, and the decline is handed straight to the fragment tagged
        // permissions with request code 1; the screen must still show the foreground fix from
        // setUp.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SampleDetailActivity activity = launch(SampleDetailActivity.class,
                new Intent().putExtra("taskId", 101).putExtra("type", "0").putExtra("state", "1"));
        // the user declines background location in the system dialog
        activity.getSupportFragmentManager().findFragmentByTag("permissions").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> text(activity, R.id.current_location_tv).equals("纬度39.900000, 经度116.400000"));
    }

    private void addItem(SickDetailActivity activity, int addId, int listId, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        click(activity, addId);
        // Row 0 is taken to be the new item, so the list must be empty before the call; the escort
        // test deletes its blank item first.
        View item = row(root, listId, 0);
        ((EditText) item.findViewById(R.id.content_et)).setText(name);
        row(item, R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        takePhoto(activity);
        waitUntil(() -> count(row(root, listId, 0), R.id.photo_recycler) == 2);
    }

    @Test
    public void escortStartItemsAndEnd() throws Exception {
        SickDetailActivity activity = launch(SickDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0").putExtra("state", "1"));
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> text(activity, R.id.user_tv).equals("赵大爷"));
        photo(activity, R.id.start_photo_recycler);
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        waitUntil(() -> text(activity, R.id.confirm_button).equals("结束陪护"));

        // An item uploaded blank is refused, then deleted so that addItem's row 0 is the item it
        // adds.
        click(activity, R.id.add_check_iv);
        expectToast("请输入检查项", () -> click(activity, R.id.check_up_btn));
        row(root, R.id.check_recycler, 0).findViewById(R.id.delete_tv).performClick();
        addItem(activity, R.id.add_check_iv, R.id.check_recycler, "血压正常");
        expectToast("提交成功", () -> click(activity, R.id.check_up_btn));
        // An uploaded check item moves, with its text, to the list of saved items.
        waitUntil(() -> count(root, R.id.add_check_have_recycler) == 1);
        assertEquals("血压正常", text(row(root, R.id.add_check_have_recycler, 0), R.id.content_et));

        addItem(activity, R.id.add_yichang_iv, R.id.yichang_recycler, "心率偏快");
        expectToast("提交成功", () -> click(activity, R.id.yichang_up_btn));
        waitUntil(() -> count(root, R.id.yichang_have_recycler) == 1);
        View abnormal = row(root, R.id.yichang_have_recycler, 0);
        // A saved abnormal item carries its label and its one photo, with no add cell.
        assertEquals("异常项", text(abnormal, R.id.tv_one));
        assertEquals("心率偏快", text(abnormal, R.id.content_et));
        assertEquals(1, count(abnormal, R.id.photo_recycler));

        activity.finish();
        SickDetailActivity reopened = launch(SickDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0").putExtra("state", "2"));
        waitUntil(() -> text(reopened, R.id.confirm_button).equals("结束陪护"));
        assertTrue(reopened.findViewById(R.id.confirm_button).isShown());
        // The reopened screen can still end the escort, which sets the record's state to 3.
        expectToast("提交成功", () -> click(reopened, R.id.confirm_button));
        assertEquals("3", backend.find("brphtasks", "id", "1").get("state").getAsString());
    }
}
