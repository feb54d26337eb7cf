/*
 * Plays the porter's side of operating-room tasks as user 7. It covers receiving and completing
 * tasks, reloading the list by a pull gesture or a push, scanning route locations on a task's
 * detail screen, dialling a contact, and reading summary counts under type and date filters. The
 * setup signs in, sets the matching push alias, grants camera and storage and opens the hub, so
 * every test starts from that hub. Tasks written straight into the backend only appear once the
 * list reloads, which is what the refresh and push tests check.
 */
package com.fenlarix.dongxingmanager.view.operating;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.operating.count.OperatingCountActivity;
import com.fenlarix.dongxingmanager.view.operating.node.OperatingNodeActivity;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskActivity;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OperatingTradeTest extends AppTest {

    /**
     * Home screen opened before each test; the tests reach their screens by clicking its menu
     * texts.
     */
    private TotalHomeActivity hub;

    @Before
    public void porter() {
        signInAs(7);
        JPushInterface.setAlias(app(), 1, "7");
        grantCameraAndStorage();
        hub = launch(TotalHomeActivity.class, new Intent());
    }

    private OperatingTaskActivity openList() {
        clickText(hub, "手术室任务");
        return launch(OperatingTaskActivity.class, nextStartedActivity());
    }

    /** A new task given to the user, as a dispatcher would. */
    private void newTask(String content) {
        JsonObject task = new JsonObject();
        task.addProperty("taskCategory", "1");
        task.addProperty("taskType", "1");
        task.addProperty("taskContent", content);
        task.addProperty("deptId", "201");
        task.addProperty("createTime", "2026-12-18 11:00:00");
        // State "1" is the state a task has before it is received: the receive test shows task 1
        // moving to "2" and then "3". Executor "7" makes the task belong to the signed-in user.
        task.addProperty("state", "1");
        task.addProperty("executor", "7");
        backend.insert("surgerytasks", "id", task);
    }

    /** Drags the list down from its top, as a pull to refresh. */
    private static void pullDown(View refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        // The drag goes from y 10 to 1200 in 60-pixel steps over 1.3 simulated seconds. The layout
        // must then report that it is refreshing.
        for (int y = 60; y <= 1200; y += 60) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 300, 1200, 0));
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // the spinner tells its listener when its animation ends, which frames drive on a device
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void receiveCompleteAndPullToRefresh() throws Exception {
        OperatingTaskActivity list = openList();
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        View first = row(root, R.id.task_recycler, 0);
        assertEquals("未接收", text(first, R.id.status_tv));
        expectToast("提交成功", () -> clickText(first, "接收"));
        // Receiving turns task 1 from 未接收 to 已接收 and stores state "2". Completing it stores "3"
        // and removes it from the list, leaving one row. The new task plus the pull bring the list
        // back to two.
        waitUntil(() -> text(row(root, R.id.task_recycler, 0), R.id.status_tv).equals("已接收"));
        assertEquals("2", backend.find("surgerytasks", "id", "1").get("state").getAsString());
        expectToast("提交成功", () -> clickText(row(root, R.id.task_recycler, 0), "完成"));
        waitUntil(() -> count(root, R.id.task_recycler) == 1);
        assertEquals("3", backend.find("surgerytasks", "id", "1").get("state").getAsString());

        newTask("送器械包");
        pullDown(root.findViewById(R.id.smart_refresh));
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
    }

    @Test
    public void anArrivingPushReloadsTheList() {
        OperatingTaskActivity list = openList();
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        newTask("送输血袋");
        // Only a push to alias 7 is sent, so a third row shows that the push itself triggered the
        // reload. The new task is appended last, at index 2.
        JPushInterface.notify("7", "新任务", "您有新的任务");
        waitUntil(() -> count(root, R.id.task_recycler) == 3);
        assertEquals("任务内容:送输血袋", text(row(root, R.id.task_recycler, 2), R.id.name_tv));
    }

    private String location(int id) {
        // Builds the text a scan yields: the backend base URL plus a location id.
        return backend.baseUrl() + "app/task/locationInfo?locationId=" + id;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanRouteLocationsAndDial() {
        OperatingTaskActivity list = openList();
        View listRoot = list.getWindow().getDecorView();
        waitUntil(() -> count(listRoot, R.id.task_recycler) == 2);
        row(listRoot, R.id.task_recycler, 1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // The detail screen is started for a result with request code 22 and type "0", unlike the
        // "1" used by the manager's scoring list.
        assertEquals(22, opened.requestCode);
        assertEquals("0", opened.intent.getStringExtra("type"));
        OperatingTaskDetailActivity detail = launch(OperatingTaskDetailActivity.class, opened.intent);
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.zhongzhuan_recycler) == 2);
        assertEquals("送冰冻标本", text(detail, R.id.name_tv));
        assertTrue(colours(detail.findViewById(R.id.scan_iv)) > 2);

        // Location 1 is not on the task's route and is refused with a toast. Location 2 is on it
        // and opens the node screen for 手术室2号间.
        expectToast("该位置没有在路线上", () -> scan(detail, location(1)));
        scan(detail, location(2));
        ShadowActivity.IntentForResult node = awaitStarted(detail, OperatingNodeActivity.class);
        assertEquals(22, node.requestCode);
        OperatingNodeActivity nodeScreen = launch(OperatingNodeActivity.class, node.intent);
        assertEquals("手术室2号间", text(nodeScreen, R.id.room_tv));
        expectToast("提交成功", () -> click(nodeScreen, R.id.confirm_button));
        // The node screen's result is handed back by hand. The first transfer row then shows 已接收,
        // and scanning location 2 again is refused.
        shadowOf(detail).receiveResult(node.intent, shadowOf(nodeScreen).getResultCode(), null);
        waitUntil(() -> text(row(root, R.id.zhongzhuan_recycler, 0), R.id.state_tv).equals("已接收"));
        assertEquals("执行人：周手术", text(row(root, R.id.zhongzhuan_recycler, 0), R.id.name_tv));
        expectToast("已经扫过了", () -> scan(detail, location(2)));

        row(root, R.id.zhongzhuan_recycler, 0).findViewById(R.id.phone_tv).performClick();
        Intent dial = nextStartedActivity();
        // The phone view starts a dial intent for the executor's number, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000007", dial.getData().toString());
    }

    private static Map<String, String> counts(OperatingCountActivity activity) {
        View root = activity.getWindow().getDecorView();
        // LinkedHashMap keeps the cells in display order. Each cell maps its label to its value,
        // and a label shown twice keeps the later value.
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < count(root, R.id.count_recycler); i++) {
            View cell = row(root, R.id.count_recycler, i);
            values.put(text(cell, R.id.tv_one), text(cell, R.id.tv_two));
        }
        return values;
    }

    /**
     * Always applies with 确定; with no names it only applies again, which the date step uses.
     */
    private void chooseTypes(OperatingCountActivity activity, String... names) {
        click(activity, R.id.taskType_tv);
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String name : names) {
            for (int i = 0; i < count(dialog, R.id.select_recycler); i++) {
                View row = row(dialog, R.id.select_recycler, i);
                if (text(row, R.id.tv_one).equals(name)) {
                    row.findViewById(R.id.check_box).performClick();
                }
            }
        }
        clickText(dialog, "确定");
    }

    @Test
    public void countsFollowTypesAndDates() {
        clickText(hub, "手术室任务统计");
        OperatingCountActivity activity = launch(OperatingCountActivity.class, nextStartedActivity());
        waitUntil(() -> "4".equals(counts(activity).get("总数量")));
        Map<String, String> all = counts(activity);
        // With no filter there are 4 tasks and 2 done, so 2 are open and the unfinished rate is
        // 50%. The 50 minutes spread over the 2 finished tasks gives the 25-minute average.
        assertEquals("2", all.get("完成数量"));
        assertEquals("2", all.get("未完成数量"));
        assertEquals("50%", all.get("未完成率"));
        assertEquals("50", all.get("用时分钟"));
        assertEquals("25", all.get("平均用时(分)"));

        chooseTypes(activity, "送标本");
        waitUntil(() -> "2".equals(counts(activity).get("总数量")));
        // 送标本 alone accounts for 2 tasks and 20 minutes.
        assertEquals("20", counts(activity).get("用时分钟"));

        pickTime(activity, R.id.start_time_tv, 2026, 12, 15, 0, 0);
        // An end date before the start is refused with a toast; the later end date is then
        // accepted.
        expectToast("结束时间不能小于开始时间", () -> pickTime(activity, R.id.end_time_tv, 2026, 12, 10, 0, 0));
        pickTime(activity, R.id.end_time_tv, 2026, 12, 18, 0, 0);
        chooseTypes(activity);
        // Applying the filter with the range set leaves 1 task.
        waitUntil(() -> "1".equals(counts(activity).get("总数量")));

        click(activity, R.id.taskType_tv);
        idle();
        // 清空 is pressed straight away, so nothing is confirmed afterwards. The type field reads
        // empty and the total returns to 2.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清空");
        waitUntil(() -> "2".equals(counts(activity).get("总数量")));
        assertEquals("", text(activity, R.id.taskType_tv));
        chooseTypes(activity, "取药品");
        // A type with no tasks under the current filter yields a total of 0.
        waitUntil(() -> "0".equals(counts(activity).get("总数量")));
    }
}
