/*
 * Exercises the greening trade as user 3: the home screen reached from the hub, the area screen
 * with its map and picker, the current and history task lists, finishing a task that has a
 * photographed item, and filing a problem that becomes a task. Each screen is launched directly or
 * from the intent the previous one started. Results are checked both on screen and in the fake
 * backend's lhtasks records, whose state is 0 once created, 2 after items are added and 3 once the
 * task is submitted.
 */
package com.fenlarix.dongxingmanager.view.green;

import android.content.Intent;
import android.view.View;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.green.area.GreenAreaActivity;
import com.fenlarix.dongxingmanager.view.green.task.GreenTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.green.task.GreenTaskListActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;
import com.tencent.tencentmap.mapsdk.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreenTradeTest extends AppTest {

    @Before
    public void gardener() {
        // Every test in this class runs as user 3.
        signInAs(3);
    }

    @Test
    public void homeFromTheHubShowsHeaderAndBadge() {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, "绿化");
        GreenHomeActivity home = launch(GreenHomeActivity.class, nextStartedActivity());
        assertEquals("李绿化-员工", text(home, R.id.name_tv));
        // The badge shows only after its count has loaded, so the test waits for it to become
        // visible before reading the value 2.
        waitUntil(() -> home.findViewById(R.id.red_tv).getVisibility() == View.VISIBLE);
        assertEquals("2", text(home, R.id.red_tv));
    }

    @Test
    public void areaShowsTheFirstThenThePickedOne() {
        GreenAreaActivity activity = launch(GreenAreaActivity.class, new Intent());
        // Once loaded, the area screen shows the first area from the backend and puts a map marker
        // at its longitude, which is compared within 1e-9.
        waitUntil(() -> text(activity, R.id.area_tv).equals("门诊楼前花坛"));
        assertEquals("绿化区域", text(activity, R.id.title_tv));
        assertEquals("东兴医院", text(activity, R.id.location_tv));
        assertEquals("月季与冬青, 每周修剪一次", text(activity, R.id.content_tv));
        assertEquals(116.40, ((MapView) activity.findViewById(R.id.map_view)).getMap().getMarkers().get(0).getPosition().longitude, 1e-9);
        click(activity, R.id.area_tv);
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The picker lists areas in backend order. Tapping the text of the second row updates the
        // area name and its description at once, with no wait.
        assertEquals("门诊楼前花坛", text(row(dialog, R.id.select_recycler, 0), R.id.select_tv));
        assertEquals("住院部后草坪", text(row(dialog, R.id.select_recycler, 1), R.id.select_tv));
        row(dialog, R.id.select_recycler, 1).findViewById(R.id.select_tv).performClick();
        assertEquals("住院部后草坪", text(activity, R.id.area_tv));
        assertEquals("草坪浇水, 夏季每日一次", text(activity, R.id.content_tv));
    }

    @Test
    public void currentAndHistoryListsOpenTheDetail() {
        // Type 0 lists current tasks and type 1 the history. Rows start the detail for a result
        // with request code 22, passing the task id as an int and the list type as a string.
        GreenTaskListActivity current = launch(GreenTaskListActivity.class, new Intent().putExtra("type", 0));
        View root = current.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        assertEquals("标题:花坛修剪", text(row(root, R.id.task_recycler, 0), R.id.name_tv));
        assertEquals("进行中", text(row(root, R.id.task_recycler, 1), R.id.status_tv));
        row(root, R.id.task_recycler, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(GreenTaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("taskId", 0));
        assertEquals("0", detail.intent.getStringExtra("type"));
        assertEquals(22, detail.requestCode);

        GreenTaskListActivity history = launch(GreenTaskListActivity.class, new Intent().putExtra("type", 1));
        View historyRoot = history.getWindow().getDecorView();
        waitUntil(() -> count(historyRoot, R.id.task_recycler) == 1);
        assertEquals("已评价", text(row(historyRoot, R.id.task_recycler, 0), R.id.status_tv));
    }

    @Test
    public void taskDetailItemWithPhotoThenFinish() throws Exception {
        // Camera and storage permissions are granted first, so the photo step of adding an item
        // can go ahead.
        grantCameraAndStorage();
        GreenTaskDetailActivity activity = launch(GreenTaskDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0"));
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> text(activity, R.id.name_tv).equals("花坛修剪"));
        click(activity, R.id.add_check_iv);
        // An empty item row is refused on upload, so the blank row is deleted before
        // addItemWithPhoto adds the real item at index 0.
        expectToast("请输入完成任务项", () -> click(activity, R.id.task_up_btn));
        row(root, R.id.check_recycler, 0).findViewById(R.id.delete_tv).performClick();
        addItemWithPhoto(activity, 0, "修剪冬青");
        expectToast("添加成功", () -> click(activity, R.id.task_up_btn));
        // The wait covers both the backend state reaching 2 and the saved item showing on screen,
        // since either may settle last.
        waitUntil(() -> "2".equals(backend.find("lhtasks", "id", "1").get("lhtaskState").getAsString())
                && count(root, R.id.add_check_have_recycler) == 1);
        assertEquals("修剪冬青", text(row(root, R.id.add_check_have_recycler, 0), R.id.content_et));

        type(activity, R.id.remark_et, "修剪完毕");
        // Submitting with a remark closes the task, which means state 3 and the remark stored on
        // the record.
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("lhtasks", "id", "1");
        assertEquals("3", task.get("lhtaskState").getAsString());
        assertEquals("修剪完毕", task.get("remark").getAsString());
    }

    @Test
    public void createATaskFromTheReportEntry() {
        GreenHomeActivity home = launch(GreenHomeActivity.class, new Intent());
        click(home, R.id.report_layout);
        QuestionReportActivity activity = launch(QuestionReportActivity.class, nextStartedActivity());
        type(activity, R.id.title_et, "树枝折断");
        type(activity, R.id.content_et, "大风吹断树枝");
        type(activity, R.id.address_et, "南门");
        // A problem filed from the home's report entry becomes an lhtasks record in state 0, with
        // a creation time stamped when it is submitted.
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("lhtasks", "lhtaskName", "树枝折断");
        assertEquals("南门", task.get("lhtaskAddress").getAsString());
        assertEquals("0", task.get("lhtaskState").getAsString());
        assertTrue(task.has("createTime"));
    }
}
