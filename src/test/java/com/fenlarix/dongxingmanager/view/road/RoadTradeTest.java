/*
 * Robolectric tests of the patrol flows, run as user 5 with location and camera access: the line
 * list filtered by name and date, the current and history task lists, a full patrol of task 1 with
 * the checks a scan goes through, and task creation from the hub. standAt posts simulated fixes,
 * and scanToNode and record carry one station from scan to saved remark. Assertions read the
 * shared fake backend, where task 1's xgtaskState reads 2 after the first confirm and 3 after the
 * last.
 */
package com.fenlarix.dongxingmanager.view.road;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.road.node.RoadNodeActivity;
import com.fenlarix.dongxingmanager.view.road.roadformation.RoadFormationActivity;
import com.fenlarix.dongxingmanager.view.road.roadtask.RoadTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.road.roadtask.RoadTaskListActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadTradeTest extends AppTest {

    /**
     * Codes take the form id=<station>&location=<latitude>,<longitude>; the patrol test first
     * stands at 39.900010,116.400010, about 1.4 metres from station 1.
     */
    private static final String STATION_1 = "id=1&location=39.900000,116.400000";
    /**
     * About 22 metres from that first standing point, inside the 50 metre limit, so its scan
     * passes the distance check and is refused because the station is not on the line.
     */
    private static final String STATION_2 = "id=2&location=39.900200,116.400100";
    /**
     * About 1.4 kilometres from the first standing point, so it is refused on distance there; the
     * second point, 39.910010,116.410000, is about a metre away.
     */
    private static final String STATION_3 = "id=3&location=39.910000,116.410000";

    @Before
    public void patroller() {
        signInAs(5);
        grantCameraAndStorage();
        // Both location permissions are granted and the GPS provider is enabled so the screens
        // under test can receive the fixes that standAt posts.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The device's position, as the platform's location service reports it. */
    private void standAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The fix may reach listeners through the main looper, so the looper is run before the
        // caller reads the screen.
        idle();
    }

    @Test
    public void lineLookupByNameAndDate() {
        // The list starts with two lines; a name fragment narrows it to the one whose address
        // matches, and clearing the field brings both back.
        RoadFormationActivity activity = launch(RoadFormationActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.equip_recycler) == 2);
        type(activity, R.id.road_name_et, "停车");
        waitUntil(() -> count(root, R.id.equip_recycler) == 1);
        assertEquals("地址/线路:停车场线", text(row(root, R.id.equip_recycler, 0), R.id.address_tv));
        type(activity, R.id.road_name_et, "");
        waitUntil(() -> count(root, R.id.equip_recycler) == 2);

        pickTime(activity, R.id.road_time_tv, 2026, 12, 1, 8, 0);
        assertEquals("2026-12-01 08:00:00", text(activity, R.id.road_time_tv));
        waitUntil(() -> count(root, R.id.equip_recycler) == 1);
        assertEquals("标题:夜间巡更", text(row(root, R.id.equip_recycler, 0), R.id.name_tv));
        // The picked time is still set, so this name filter combines with it and the list empties.
        type(activity, R.id.road_name_et, "无此线路");
        waitUntil(() -> count(root, R.id.equip_recycler) == 0);
    }

    @Test
    public void currentAndHistoryListsOpenTheDetail() {
        // The list is launched from the hub's own intent, so that intent's extras decide what it
        // loads: two current tasks here, and one rated task for the history entry below.
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, "巡更任务");
        RoadTaskListActivity current = launch(RoadTaskListActivity.class, nextStartedActivity());
        View root = current.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        row(root, R.id.task_recycler, 1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(RoadTaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2, detail.intent.getIntExtra("taskId", 0));

        clickText(hub, "巡更历史");
        RoadTaskListActivity history = launch(RoadTaskListActivity.class, nextStartedActivity());
        View historyRoot = history.getWindow().getDecorView();
        waitUntil(() -> count(historyRoot, R.id.task_recycler) == 1);
        assertEquals("已评价", text(row(historyRoot, R.id.task_recycler, 0), R.id.status_tv));
    }

    /**
     * A scan that passes every check starts the node screen for request code 22; the test launches
     * that screen itself from the same intent so it can drive it.
     */
    private RoadNodeActivity scanToNode(RoadTaskDetailActivity detail, String code) {
        scan(detail, code);
        ShadowActivity.IntentForResult node = awaitStarted(detail, RoadNodeActivity.class);
        assertEquals(22, node.requestCode);
        return launch(RoadNodeActivity.class, node.intent);
    }

    private void record(RoadTaskDetailActivity detail, RoadNodeActivity node, String remark) {
        type(node, R.id.remark_et, remark);
        expectToast("提交成功", () -> clickText(node, "提交"));
        // Robolectric does not hand a finished activity's result back by itself; passing the
        // node's own intent lets it match the detail's earlier request, and without this step the
        // detail list does not show the new remark.
        shadowOf(detail).receiveResult(node.getIntent(), shadowOf(node).getResultCode(), null);
    }

    @Test
    public void patrolTheLineByLocationAndScanning() throws Exception {
        standAt(39.900010, 116.400010);
        RoadTaskDetailActivity detail = launch(RoadTaskDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0"));
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.check_recycler) == 2);
        assertEquals("纬度39.900010, 经度116.400010", text(detail, R.id.location_tv));
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        assertEquals("2", backend.find("xgtasks", "id", "1").get("xgtaskState").getAsString());

        RoadNodeActivity node = scanToNode(detail, STATION_1);
        assertEquals("东门岗亭", text(node, R.id.name_tv));
        // The first cell of an empty photo grid is the add cell; after one photo the grid holds
        // the photo plus that cell, hence 2.
        row(node.getWindow().getDecorView(), R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        takePhoto(node);
        waitUntil(() -> count(node.getWindow().getDecorView(), R.id.photo_recycler) == 2);
        record(detail, node, "岗亭无异常");
        waitUntil(() -> text(row(root, R.id.check_recycler, 0), R.id.formation_tv).equals("岗亭无异常"));
        assertEquals(1, count(row(root, R.id.check_recycler, 0), R.id.photo_recycler));

        float[] far = new float[1];
        // The expected distance comes from the same platform formula and is printed as a double,
        // so the toast text matches digit for digit; here it is about 1.4 kilometres, over the 50
        // metre limit.
        Location.distanceBetween(39.900010, 116.400010, 39.91, 116.41, far);
        expectToast("距离为" + (double) far[0] + "米,超过50米,不能扫码", () -> scan(detail, STATION_3));
        expectToast("该站点没有在此线路上", () -> scan(detail, STATION_2));
        // Station 1 is refused as already checked, and confirming is refused while station 3 is
        // unvisited.
        expectToast("该站点已经检查过了", () -> scan(detail, STATION_1));
        expectToast("有站点没有巡更到", () -> click(detail, R.id.confirm_button));

        standAt(39.910010, 116.410000);
        record(detail, scanToNode(detail, STATION_3), "围墙完好");
        waitUntil(() -> text(row(root, R.id.check_recycler, 1), R.id.formation_tv).equals("围墙完好"));
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        assertEquals("3", backend.find("xgtasks", "id", "1").get("xgtaskState").getAsString());
    }

    @Test
    public void codesOfAnotherShapeAreRejected() {
        // A URL, an id without a location, and a non-numeric id are each refused with the same
        // toast, and none of them closes the screen.
        standAt(39.900010, 116.400010);
        RoadTaskDetailActivity detail = launch(RoadTaskDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0"));
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.check_recycler) == 2);
        expectToast("不能识别这个二维码", () -> scan(detail, "https://www.example.com/video"));
        expectToast("不能识别这个二维码", () -> scan(detail, "id=1"));
        expectToast("不能识别这个二维码", () -> scan(detail, "id=abc&location=39.9,116.4"));
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void createAPatrolTaskFromTheHubWithoutAddress() {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        // The hub's create entry opens the report screen with its location block hidden; the
        // stored task gets deptId 201, state 0 and a creation time although the test supplies none
        // of them.
        clickText(hub, "创建巡更任务");
        QuestionReportActivity activity = launch(QuestionReportActivity.class, nextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.location_layout).getVisibility());
        type(activity, R.id.title_et, "加强夜巡");
        type(activity, R.id.content_et, "春节期间加强夜间巡更");
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("xgtasks", "xgtaskName", "加强夜巡");
        assertEquals("201", task.get("deptId").getAsString());
        assertEquals("0", task.get("xgtaskState").getAsString());
        assertTrue(task.has("createTime"));
    }
}
