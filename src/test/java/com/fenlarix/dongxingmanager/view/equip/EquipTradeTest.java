/*
 * Covers the inspection screens for user 4, with camera and storage already granted in @Before so
 * that photo taps go straight to the capture intent. A device's QR code is a URL on this backend's
 * facility route with the device id, built by device(). scan() launches the scanner with the
 * recorded request, types the code in and feeds the scanner's result back to the detail screen.
 * The node screen that a good scan opens is launched by hand and its result handed back with
 * receiveResult, after which the detail list shows the record. Two tests blank a seeded task's
 * state in the backend to check that such a task is left out while the others are kept.
 */
package com.fenlarix.dongxingmanager.view.equip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.entry.EquipNodeEntry;
import com.fenlarix.dongxingmanager.view.equip.equiptask.EquipTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.equip.equiptask.EquipTaskListActivity;
import com.fenlarix.dongxingmanager.view.equip.formation.EquipFormationActivity;
import com.fenlarix.dongxingmanager.view.equip.node.EquipNodeActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EquipTradeTest extends AppTest {

    @Before
    public void inspector() {
        signInAs(4);
        grantCameraAndStorage();
    }

    private String device(int id) {
        // Builds the code a device label would hold, for example id 1 gives baseUrl +
        // "app/sbxj/facility?id=1".
        return backend.baseUrl() + "app/sbxj/facility?id=" + id;
    }

    @Test
    public void homeFromTheHubShowsHeaderAndBadge() {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, "巡检");
        // The hub's start is only recorded, so the recorded intent is launched by hand.
        EquipHomeActivity home = launch(EquipHomeActivity.class, nextStartedActivity());
        assertEquals("赵巡检-员工", text(home, R.id.name_tv));
        waitUntil(() -> home.findViewById(R.id.red_tv).getVisibility() == View.VISIBLE);
        assertEquals("2", text(home, R.id.red_tv));

        // a task whose state is blank in the reply is not counted, and the others still are
        backend.find("xjtasks", "id", "1").addProperty("xjtaskState", "");
        // The edit goes into the record find returned. A new launch is needed because the first
        // screen has already shown its count; with task 1 blank the badge falls from 2 to 1.
        EquipHomeActivity again = launch(EquipHomeActivity.class, new Intent());
        waitUntil(() -> again.findViewById(R.id.red_tv).getVisibility() == View.VISIBLE);
        assertEquals("1", text(again, R.id.red_tv));
    }

    @Test
    public void deviceLookupNarrowsByNameAndPlace() {
        EquipFormationActivity activity = launch(EquipFormationActivity.class, new Intent());
        View root = activity.getWindow().getDecorView();
        // All four seeded devices show before any filter is typed.
        waitUntil(() -> count(root, R.id.equip_recycler) == 4);
        type(activity, R.id.equip_name_et, "配电");
        waitUntil(() -> count(root, R.id.equip_recycler) == 2);
        type(activity, R.id.address_et, "住院部");
        // The two filters combine: the name narrows 4 rows to 2, then the place narrows those 2 to
        // 1.
        waitUntil(() -> count(root, R.id.equip_recycler) == 1);
        View row = row(root, R.id.equip_recycler, 0);
        assertEquals("设备名称:2号配电柜", text(row, R.id.name_tv));
        assertTrue(text(row, R.id.spec_tv).contains("GGD-380V"));
        assertTrue(text(row, R.id.address_tv).contains("住院部地下一层"));
        // The QR image is set some time after the row is bound, so its drawable is polled instead
        // of read at once.
        waitUntil(() -> ((ImageView) row(root, R.id.equip_recycler, 0).findViewById(R.id.qr_iv)).getDrawable() != null);
    }

    @Test
    public void currentAndHistoryListsOpenTheDetail() {
        EquipTaskListActivity current = launch(EquipTaskListActivity.class, new Intent().putExtra("type", 0));
        View root = current.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        assertEquals("进行中", text(row(root, R.id.task_recycler, 1), R.id.status_tv));
        row(root, R.id.task_recycler, 0).performClick();
        // Tapping the first row starts the detail screen for a result with that task's id 1.
        ShadowActivity.IntentForResult detail = shadowOf(current).getNextStartedActivityForResult();
        assertEquals(EquipTaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("taskId", 0));

        EquipTaskListActivity history = launch(EquipTaskListActivity.class, new Intent().putExtra("type", 1));
        View historyRoot = history.getWindow().getDecorView();
        waitUntil(() -> count(historyRoot, R.id.task_recycler) == 1);
        assertEquals("已完成,未评价", text(row(historyRoot, R.id.task_recycler, 0), R.id.status_tv));

        // a task whose state is blank in the reply is in neither list, and the others still are
        backend.find("xjtasks", "id", "1").addProperty("xjtaskState", "");
        // With task 1's state blank, the current list keeps only the task in progress.
        EquipTaskListActivity again = launch(EquipTaskListActivity.class, new Intent().putExtra("type", 0));
        View againRoot = again.getWindow().getDecorView();
        waitUntil(() -> count(againRoot, R.id.task_recycler) == 1);
        assertEquals("进行中", text(row(againRoot, R.id.task_recycler, 0), R.id.status_tv));
    }

    /** Scans the device on the detail screen and returns the node screen that opens for it. */
    private EquipNodeActivity scanToNode(EquipTaskDetailActivity detail, int deviceId) {
        // The node screen is started only after the detail handles the scan result. awaitStarted
        // skips the scanner start and any others until it sees EquipNodeActivity.
        scan(detail, device(deviceId));
        ShadowActivity.IntentForResult node = awaitStarted(detail, EquipNodeActivity.class);
        assertEquals(22, node.requestCode);
        return launch(EquipNodeActivity.class, node.intent);
    }

    private void submitNode(EquipTaskDetailActivity detail, EquipNodeActivity node, String record) {
        type(node, R.id.remark_et, record);
        // The submit's result code is then handed to the detail screen with no data, as the
        // finishing node screen would return it.
        expectToast("提交成功", () -> clickText(node, "提交"));
        shadowOf(detail).receiveResult(node.getIntent(), shadowOf(node).getResultCode(), null);
    }

    @Test
    public void inspectTheRouteByScanning() throws Exception {
        EquipTaskDetailActivity detail = launch(EquipTaskDetailActivity.class,
                new Intent().putExtra("taskId", 1).putExtra("type", "0"));
        View root = detail.getWindow().getDecorView();
        // Both route devices must be listed before inspection starts.
        waitUntil(() -> count(root, R.id.check_recycler) == 2);
        // The first confirm starts the inspection: the backend state becomes "2" and the button is
        // relabelled.
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        waitUntil(() -> text(detail, R.id.confirm_button).equals("巡检结束"));
        assertEquals("2", backend.find("xjtasks", "id", "1").get("xjtaskState").getAsString());

        // Plain text and a code starting with "http" that is not a device URL both give the
        // bad-code toast; device 3 is a valid code but not on this route.
        expectToast("二维码有误", () -> scan(detail, "配电柜"));
        expectToast("二维码有误", () -> scan(detail, "http配电柜"));
        expectToast("该设备没有在巡检路线上", () -> scan(detail, device(3)));

        EquipNodeActivity node = scanToNode(detail, 1);
        assertEquals("1号配电柜", text(node, R.id.name_tv));
        // The node passed in the intent must be the scanned device, id 1.
        assertEquals(Integer.valueOf(1), ((EquipNodeEntry.DataBean) node.getIntent().getSerializableExtra("node")).getId());
        expectToast("请输入巡检信息", () -> clickText(node, "提交"));
        // Row 0 is the add tile while the list is empty; after the photo the list holds 2 rows.
        row(node.getWindow().getDecorView(), R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        takePhoto(node);
        waitUntil(() -> count(node.getWindow().getDecorView(), R.id.photo_recycler) == 2);
        submitNode(detail, node, "电压正常");
        // The detail row updates only after the result is handed back, so its record text is
        // polled.
        waitUntil(() -> text(row(root, R.id.check_recycler, 0), R.id.formation_tv).equals("电压正常"));
        View done = row(root, R.id.check_recycler, 0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.equip_record_layout).getVisibility());
        // The stored record shows its one photo without an add tile.
        assertEquals(1, count(done, R.id.photo_recycler));

        // A device already inspected is refused, and the inspection cannot end while device 2 is
        // still unchecked.
        expectToast("该设备已经巡检过了", () -> scan(detail, device(1)));
        expectToast("有设备没有巡检到", () -> click(detail, R.id.confirm_button));

        submitNode(detail, scanToNode(detail, 2), "外观完好");
        waitUntil(() -> text(row(root, R.id.check_recycler, 1), R.id.formation_tv).equals("外观完好"));
        // With both devices recorded the confirm ends the inspection and the backend state becomes
        // "3".
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        assertEquals("3", backend.find("xjtasks", "id", "1").get("xjtaskState").getAsString());
    }

    @Test
    public void nodeKeepsItsPhotosWhenRecreatedWhileTheCameraIsInFront() throws Exception {
        // Opened directly with nodeId 1, without the detail screen, so only the photo list and the
        // submit are exercised.
        ActivityController<EquipNodeActivity> controller = Robolectric.buildActivity(EquipNodeActivity.class,
                new Intent().putExtra("nodeId", 1)).setup();
        EquipNodeActivity node = controller.get();
        row(node.getWindow().getDecorView(), R.id.photo_recycler, 0).findViewById(R.id.detail_iv).performClick();
        takePhoto(node);
        waitUntil(() -> count(node.getWindow().getDecorView(), R.id.photo_recycler) == 2);

        // Row 1 is the add tile after the first photo.
        row(node.getWindow().getDecorView(), R.id.photo_recycler, 1).findViewById(R.id.detail_iv).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(node).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // Recreating while the capture is pending replaces the instance. The new one must keep the
        // first photo and still accept the answer to the capture that the old one started.
        controller.recreate();
        EquipNodeActivity recreated = controller.get();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // The photo is written to the output Uri of the capture the old instance started, as a
        // camera app would write it.
        try (OutputStream out = app().getContentResolver().openOutputStream(
                (Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(recreated).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Three rows means both photos plus the add tile.
        waitUntil(() -> count(recreated.getWindow().getDecorView(), R.id.photo_recycler) == 3);

        type(recreated, R.id.remark_et, "电压正常");
        expectToast("提交成功", () -> clickText(recreated, "提交"));
        // Both photos, the one taken before recreation and the one after, must reach the stored
        // node.
        assertEquals(2, backend.find("xjnodes", "id", "1").getAsJsonArray("imgpaths").size());
    }

    @Test
    public void createAnInspectionTaskFromTheReportEntry() {
        // Reports from the inspection home create an inspection task, unlike the cleaning home's
        // entry.
        EquipHomeActivity home = launch(EquipHomeActivity.class, new Intent());
        click(home, R.id.report_layout);
        QuestionReportActivity activity = launch(QuestionReportActivity.class, nextStartedActivity());
        type(activity, R.id.title_et, "电梯异响");
        type(activity, R.id.content_et, "3号电梯运行有异响");
        type(activity, R.id.address_et, "住院部");
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        JsonObject task = backend.find("xjtasks", "xjtaskName", "电梯异响");
        // The address typed in becomes the task's xjaddress, and the new task starts in state "0".
        assertEquals("住院部", task.get("xjaddress").getAsString());
        assertEquals("0", task.get("xjtaskState").getAsString());
    }
}
