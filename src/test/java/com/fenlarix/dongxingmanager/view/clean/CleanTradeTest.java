/*
 * Drives the cleaning screens end to end for user 2, against the fresh BackendServer each test
 * starts, and checks both what the screens show and what the backend stored. Replies come on io
 * threads, so each test polls with waitUntil, idling the main looper until a list count, a view
 * state or a backend field holds. Robolectric only records screen starts. The tests therefore read
 * the recorded intent and launch the target themselves, or hand results back with receiveResult.
 * Several tests walk a task or tool through its states, reading the backend's state fields after
 * each step.
 */
package com.fenlarix.dongxingmanager.view.clean;

import android.content.Intent;
import android.view.View;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.clean.area.CleanAreaActivity;
import com.fenlarix.dongxingmanager.view.clean.task.CleanTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.clean.task.CleanTaskListActivity;
import com.fenlarix.dongxingmanager.view.clean.tools.CleanToolsActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;
import com.previewlibrary.GPreviewActivity;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CleanTradeTest extends AppTest {

    @Before
    public void cleaner() {
        // Must run before any screen is launched, since the header checked below is the name
        // signInAs saved joined with the post, which is "员工" because the user's wxUserPost is not
        // "1".
        signInAs(2);
    }

    @Test
    public void homeFromTheHubShowsHeaderAndBadge() {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        // The hub's startActivity is only recorded, so the recorded intent is taken and launched
        // by hand, which keeps whatever extras the hub put on it.
        clickText(hub, "保洁");
        Intent intent = nextStartedActivity();
        assertEquals(CleanHomeActivity.class.getName(), intent.getComponent().getClassName());
        CleanHomeActivity home = launch(CleanHomeActivity.class, intent);
        assertEquals("张保洁-员工", text(home, R.id.name_tv));
        // The badge is filled once the reply arrives. Waiting for it to turn visible avoids
        // reading it earlier, when it may still be hidden or hold an earlier value.
        waitUntil(() -> home.findViewById(R.id.red_tv).getVisibility() == View.VISIBLE);
        assertEquals("2", text(home, R.id.red_tv));
    }

    @Test
    public void areasListWithTheDepartmentMarker() {
        CleanAreaActivity activity = launch(CleanAreaActivity.class, new Intent());
        // The adapter is filled when the reply arrives, so the count is polled. row() then
        // measures the RecyclerView 720px wide and lays it out, so that findViewByPosition returns
        // a bound row.
        waitUntil(() -> count(activity.getWindow().getDecorView(), R.id.area_recycler) == 2);
        assertEquals("东兴医院", text(activity, R.id.location_tv));
        View first = row(activity.getWindow().getDecorView(), R.id.area_recycler, 0);
        assertEquals("门诊楼一层大厅", text(first, R.id.area_name_tv));
        assertEquals("楼宇:门诊楼", text(first, R.id.floor_name_tv));
        assertEquals("楼层:1", text(first, R.id.floor_num_tv));
        assertEquals("房间编号:101", text(first, R.id.room_tv));
        MapView map = activity.findViewById(R.id.map_view);
        // The first marker must match the seeded coordinates within 1e-9 degrees, a tolerance that
        // only absorbs double rounding.
        LatLng marker = map.getMap().getMarkers().get(0).getPosition();
        assertEquals(39.90, marker.latitude, 1e-9);
        assertEquals(116.40, marker.longitude, 1e-9);
    }

    @Test
    public void currentAndHistoryListsOpenTheDetail() {
        // Type 0 gives the current list and type 1 the history list, as the two launches here show
        // by their different rows and statuses.
        CleanTaskListActivity current = launch(CleanTaskListActivity.class, new Intent().putExtra("type", 0));
        View root = current.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        assertEquals("已分配,未开始", text(row(root, R.id.task_recycler, 0), R.id.status_tv));
        assertEquals("进行中", text(row(root, R.id.task_recycler, 1), R.id.status_tv));
        row(root, R.id.task_recycler, 1).performClick();
        // Tapping a row starts the detail screen for a result; the recorded request must carry the
        // second row's taskId 2 and request code 22.
        ShadowActivity.IntentForResult detail = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(CleanTaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(2, detail.intent.getIntExtra("taskId", 0));
        assertEquals(22, detail.requestCode);

        CleanTaskListActivity history = launch(CleanTaskListActivity.class, new Intent().putExtra("type", 1));
        View historyRoot = history.getWindow().getDecorView();
        waitUntil(() -> count(historyRoot, R.id.task_recycler) == 1);
        assertEquals("已完成,未评价", text(row(historyRoot, R.id.task_recycler, 0), R.id.status_tv));
    }

    @Test
    public void taskDetailItemsWithPhotosThenFinish() throws Exception {
        // Granted first, so that tapping the add tile leads straight to the capture intent
        // takePhoto expects instead of a permission request.
        grantCameraAndStorage();
        CleanTaskDetailActivity activity = launch(CleanTaskDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0"));
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> text(activity, R.id.name_tv).equals("门诊大厅地面清洁"));
        // A new item's photo list starts with only the add tile; addItemWithPhoto returns once it
        // holds 2, the photo at row 0 and the add tile moved to row 1.
        addItemWithPhoto(activity, 0, "拖地");
        View photos = row(root, R.id.check_recycler, 0);
        // the image-only buttons carry their word: add, and delete on the photo's corner
        assertTrue(colours(activity.findViewById(R.id.add_check_iv)) > 2);
        // Row 1 is now the add tile and row 0 the photo with its delete corner. Each must show
        // more than 2 colours, that is more than a plain shape on its background.
        assertTrue(colours(row(photos, R.id.photo_recycler, 1).findViewById(R.id.detail_iv)) > 2);
        assertTrue(colours(row(photos, R.id.photo_recycler, 0).findViewById(R.id.delete_iv)) > 2);
        addItemWithPhoto(activity, 1, "消毒");
        // The toast can appear before the completed list reloads, so the wait needs both the
        // backend state "2" and two rows in add_check_have_recycler.
        expectToast("添加成功", () -> click(activity, R.id.task_up_btn));
        waitUntil(() -> "2".equals(backend.find("bjtasks", "id", "1").get("bjtaskState").getAsString())
                && count(root, R.id.add_check_have_recycler) == 2);
        View done = row(root, R.id.add_check_have_recycler, 1);
        assertEquals("已完成项", text(done, R.id.tv_one));
        assertEquals("消毒", text(done, R.id.content_et));
        // A stored item lists only its photos, without an add tile, so one photo gives a count of
        // 1, not 2.
        assertEquals(1, count(done, R.id.photo_recycler));
        // The second stored node's first image path must be a URL under this backend's files/
        // route, so the photo was uploaded rather than kept as a local path.
        String url = backend.where("bjnodes", n -> true).get(1).getAsJsonArray("imgPaths").get(0).getAsString();
        assertTrue(url.startsWith(backend.baseUrl() + "files/"));

        // Tapping a stored photo must start the preview screen with that same URL as the first
        // entry.
        row(done, R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        Intent preview = nextStartedActivity();
        assertEquals(GPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(url, preview.getStringArrayListExtra(GPreviewActivity.EXTRA_URLS).get(0));

        // A new empty item is added, so the next upload is refused with the prompt to fill in the
        // item.
        click(activity, R.id.add_check_iv);
        expectToast("请输入完成任务项", () -> click(activity, R.id.task_up_btn));

        type(activity, R.id.remark_et, "已全部完成");
        // Confirming with the remark sets the backend state to "3", stores the remark and finishes
        // the screen; the history list then holds 2 tasks where it held 1.
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("bjtasks", "id", "1");
        assertEquals("3", task.get("bjtaskState").getAsString());
        assertEquals("已全部完成", task.get("remark").getAsString());
        assertTrue(activity.isFinishing());
        CleanTaskListActivity history = launch(CleanTaskListActivity.class, new Intent().putExtra("type", 1));
        waitUntil(() -> count(history.getWindow().getDecorView(), R.id.task_recycler) == 2);
    }

    @Test
    public void borrowAndReturnATool() {
        CleanToolsActivity activity = launch(CleanToolsActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        assertEquals("洗地机", text(row(root, R.id.task_recycler, 0), R.id.name_tv));
        // Tapping the status of the first tool borrows it. After the reply the tools list drops
        // from 2 rows to 1.
        expectToast("提交成功", () -> row(root, R.id.task_recycler, 0).findViewById(R.id.status_tv).performClick());
        waitUntil(() -> count(root, R.id.task_recycler) == 1);

        // record_rb switches the same RecyclerView to the borrow records, where the tool just
        // borrowed shows the return action.
        click(activity, R.id.record_rb);
        waitUntil(() -> count(root, R.id.task_recycler) == 1 && text(row(root, R.id.task_recycler, 0), R.id.name_tv).equals("洗地机"));
        assertEquals("归还", text(row(root, R.id.task_recycler, 0), R.id.status_tv));
        expectToast("提交成功", () -> row(root, R.id.task_recycler, 0).findViewById(R.id.status_tv).performClick());
        waitUntil(() -> text(row(root, R.id.task_recycler, 0), R.id.status_tv).equals("已归还"));
        // Returning the tool must set its state in the backend to "0".
        assertEquals("0", backend.find("bjtools", "id", "1").get("bjToolState").getAsString());

        // After a quick switch to the tools and back, the late tools reply must not replace the records.
        // The routes run holding the backend's lock; waiting on it lets the records reply go first.
        backend.on("app/bjgl/bjtools", p -> {
            // Object.wait releases the backend's monitor for up to 500 ms, which lets the records
            // request be answered first. It would throw IllegalMonitorStateException if the route
            // were not called with that monitor held.
            backend.wait(500);
            return BackendServer.ok(backend.where("bjtools", t -> true));
        });
        // Switching to tools and straight back sends the delayed tools request, then the records
        // request.
        click(activity, R.id.tool_rb);
        click(activity, R.id.record_rb);
        // A fixed one-second poll outlasts the 500 ms delay, so the late tools reply has been
        // delivered before the list is checked.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Still one record row showing "已归还" means the late tools reply did not replace the
        // records list.
        assertEquals(1, count(root, R.id.task_recycler));
        assertEquals("已归还", text(row(root, R.id.task_recycler, 0), R.id.status_tv));
    }

    @Test
    public void createATaskFromTheReportEntry() {
        // The report entry is reached from the cleaning home, and the started intent is launched
        // by hand.
        CleanHomeActivity home = launch(CleanHomeActivity.class, new Intent());
        click(home, R.id.report_layout);
        QuestionReportActivity activity = launch(QuestionReportActivity.class, nextStartedActivity());
        // With an empty title the submit is refused with the title prompt.
        expectToast("请输入标题", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.title_et, "电梯口有垃圾");
        type(activity, R.id.content_et, "需要清理");
        type(activity, R.id.address_et, "住院部一层");
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("bjtasks", "bjtaskName", "电梯口有垃圾");
        // The new task must carry user 2's department id and name as creator, with state "0".
        assertEquals("201", task.get("deptId").getAsString());
        assertEquals("张保洁", task.get("createBy").getAsString());
        assertEquals("0", task.get("bjtaskState").getAsString());
    }
}
