/*
 * Drives the operating-room manager screens against the test backend. It covers signing in as user
 * 10, creating a task that reaches a second user's open list, browsing tasks by state and scoring
 * one, and reading per-executor counts filtered by type and date. Each screen is launched from the
 * intent the previous click started, so a launch only works right after the click that produced
 * it. Choices inside dialogs are found by walking the recycler rows of the latest dialog and
 * matching their text exactly.
 */
package com.fenlarix.dongxingmanager.view.manager.operating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskActivity;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OperatingManagerTest extends AppTest {

    /**
     * The push alias is set to the same id as the signed-in user before the hub opens, so the home
     * screen has a user to show and an alias that sign-out can clear.
     */
    private OpreatingManagerActivity home() {
        signInAs(10);
        JPushInterface.setAlias(app(), 1, "10");
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, "手术室管理");
        return launch(OpreatingManagerActivity.class, nextStartedActivity());
    }

    /**
     * Assumes the click on the card starts exactly the screen passed in, since that started intent
     * is what gets launched.
     */
    private <T extends Activity> T open(Activity from, int cardId, Class<T> screen) {
        click(from, cardId);
        return launch(screen, nextStartedActivity());
    }

    /** Ticks the choices with the texts in the open two-level dialog, then confirms it. */
    private static void tick(String... texts) {
        // Runs pending work first, so the dialog opened by the preceding click is the latest one
        // when it is read.
        idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every group and child is checked for every text, and a text matching in two groups ticks
        // both. A text that matches nothing ticks nothing, yet the confirm button is still
        // pressed; the create test relies on this with an empty call to provoke the
        // empty-selection toast.
        for (String text : texts) {
            for (int i = 0; i < count(dialog, R.id.select_recycler); i++) {
                View group = row(dialog, R.id.select_recycler, i);
                for (int j = 0; j < count(group, R.id.child_recycler); j++) {
                    TextView choice = row(group, R.id.child_recycler, j).findViewById(R.id.room_ck);
                    if (text.contentEquals(choice.getText())) {
                        choice.performClick();
                    }
                }
            }
        }
        clickText(dialog, "确定");
    }

    @Test
    public void homeBadgeAndSignOut() {
        OpreatingManagerActivity home = home();
        assertEquals("冯护士长-手术室-主管", text(home, R.id.name_tv));
        // The unread badge fills in after the screen opens, so the test waits for it to read 1.
        // The in-progress badge stays hidden.
        waitUntil(() -> text(home, R.id.red_tv).equals("1"));
        assertEquals(View.GONE, home.findViewById(R.id.red_ing_tv).getVisibility());
        // Sign-out asks for confirmation, and here the negative button is the one that goes ahead.
        // It clears the alias, resets the stored user id to 0 and starts the login screen.
        click(home, R.id.out_login_tv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(JPushInterface.getAlias());
        assertEquals(0, SharedPreferenceUtils.getInt(app(), "userId"));
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createAndDispatchReachesTheExecutor() {
        // the executor's device, with its task list open
        signInAs(7);
        JPushInterface.setAlias(app(), 1, "7");
        OperatingTaskActivity executorList = launch(OperatingTaskActivity.class,
                new Intent().putExtra("type", 0).putExtra("userType", 8));
        View listRoot = executorList.getWindow().getDecorView();
        // The open list starts with two tasks. The later check for three shows that the push
        // reached this already-open list.
        waitUntil(() -> count(listRoot, R.id.task_recycler) == 2);

        // a task type the server answers without its contents
        JsonObject noContents = new JsonObject();
        noContents.addProperty("typeName", "送器械");
        noContents.addProperty("deptId", "201");
        noContents.addProperty("taskCategory", "1");
        // The type is stored in the tasktypes table, so the create screen loads a type list that
        // contains an entry without contents.
        backend.insert("tasktypes", "id", noContents);

        OperatingCreateTaskActivity create = launch(OperatingCreateTaskActivity.class, new Intent().putExtra("userType", 8));
        // Missing fields are reported in a fixed order: start, then end, then content. Confirm is
        // pressed after each field is filled, to walk that chain.
        expectToast("请选择起点", () -> click(create, R.id.confirm_button));
        click(create, R.id.task_start_tv);
        tick("手术室1号间");
        assertEquals("手术室1号间", text(create, R.id.task_start_tv));
        expectToast("请选择终点", () -> click(create, R.id.confirm_button));
        click(create, R.id.task_end_tv);
        // Confirming the end dialog with nothing ticked gives its own toast. The next tick reads
        // the latest dialog again.
        expectToast("请选择终点位置", () -> tick());
        tick("麻醉复苏室");
        expectToast("请选择任务内容", () -> click(create, R.id.confirm_button));
        click(create, R.id.task_content_tv);
        tick("送冰冻标本");
        assertEquals("送冰冻标本", text(create, R.id.task_content_tv));
        click(create, R.id.select_user_tv);
        idle();
        // The executor dialog is a plain list, so the name is clicked directly rather than through
        // tick.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "周手术");
        // An end before the start is refused even before any start is picked. It is refused again
        // for a 9:00 end after a 10:00 start on the same day, and 12:00 is then accepted.
        expectToast("结束时间不能小于开始时间", () -> pickTime(create, R.id.end_time_tv, 2020, 1, 1, 9, 0));
        pickTime(create, R.id.start_time_tv, 2026, 12, 20, 10, 0);
        expectToast("结束时间不能小于开始时间", () -> pickTime(create, R.id.end_time_tv, 2026, 12, 20, 9, 0));
        pickTime(create, R.id.end_time_tv, 2026, 12, 20, 12, 0);
        expectToast("创建成功", () -> click(create, R.id.confirm_button));

        JsonObject task = backend.find("surgerytasks", "id", "7");
        assertEquals("送冰冻标本", task.get("taskContent").getAsString());
        assertEquals("手术室1号间", task.get("startPointName").getAsString());
        // The stored executor is user 7, whose list is open on the other screen.
        assertEquals("7", task.get("executor").getAsString());
        // the push to the executor reloads the open list
        waitUntil(() -> count(listRoot, R.id.task_recycler) == 3);
    }

    @Test
    public void listsByStateAndScoring() {
        OpreatingManagerActivity home = home();
        // All four cards open the same list activity, and the card clicked decides which state it
        // shows. The rows expected are 1 not accepted, 3 ongoing, 2 to score and, after scoring, 1
        // scored.
        OperatingManagerListActivity fresh = open(home, R.id.check_layout, OperatingManagerListActivity.class);
        waitUntil(() -> count(fresh.getWindow().getDecorView(), R.id.task_recycler) == 1);
        assertEquals("未接受", text(row(fresh.getWindow().getDecorView(), R.id.task_recycler, 0), R.id.status_tv));

        OperatingManagerListActivity ongoing = open(home, R.id.task_ing_layout, OperatingManagerListActivity.class);
        waitUntil(() -> count(ongoing.getWindow().getDecorView(), R.id.task_recycler) == 3);

        OperatingManagerListActivity toScore = open(home, R.id.task_score_layout, OperatingManagerListActivity.class);
        View root = toScore.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        row(root, R.id.task_recycler, 0).performClick();
        OperatingTaskDetailActivity detail = launch(OperatingTaskDetailActivity.class,
                awaitStarted(toScore, OperatingTaskDetailActivity.class).intent);
        // Type "1" puts the detail screen in scoring mode, which is why its button turns into 评价.
        assertEquals("1", detail.getIntent().getStringExtra("type"));
        waitUntil(() -> text(detail, R.id.confirm_button).equals("评价"));
        type(detail, R.id.score_et, "及时");
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        finishLater();
        // The detail's result is handed to the list by hand through the Robolectric shadow. The
        // list then reloads and drops the scored task, going from 2 rows to 1.
        shadowOf(toScore).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        waitUntil(() -> count(root, R.id.task_recycler) == 1);

        OperatingManagerListActivity scored = open(home, R.id.score_history_layout, OperatingManagerListActivity.class);
        waitUntil(() -> count(scored.getWindow().getDecorView(), R.id.task_recycler) == 1);
        // The score text is saved as the estimate of task 3, the row that was just scored.
        assertEquals("及时", backend.find("surgerytasks", "id", "3").get("estimate").getAsString());

        // the scored task stays in the executor's history
        signInAs(7);
        OperatingTaskActivity history = launch(OperatingTaskActivity.class,
                new Intent().putExtra("type", 1).putExtra("userType", 8));
        View historyRoot = history.getWindow().getDecorView();
        waitUntil(() -> count(historyRoot, R.id.task_recycler) == 2);
        assertEquals("已评价", text(row(historyRoot, R.id.task_recycler, 0), R.id.status_tv));
        assertEquals("已完成", text(row(historyRoot, R.id.task_recycler, 1), R.id.status_tv));
    }

    private static String countRow(OperatingManagerCountActivity activity, int index, int id) {
        return text(row(activity.getWindow().getDecorView(), R.id.count_recycler, index), id);
    }

    /**
     * Works like tick, but on the single-level type dialog: a row whose first text equals a name
     * gets its checkbox clicked. The named button then closes the dialog, 确定 to apply or 清空 to
     * clear. With no names it only presses the button.
     */
    private void chooseTypes(OperatingManagerCountActivity activity, String button, String... names) {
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
        clickText(dialog, button);
    }

    @Test
    public void countsByExecutorTypeAndDate() {
        OperatingManagerCountActivity activity = open(home(), R.id.count_layout, OperatingManagerCountActivity.class);
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.count_recycler) == 2);
        // Row 0 counts 4 tasks with 2 done, so the unfinished rate is (4 - 2) / 4 = 50%.
        assertEquals("姓名:周手术", countRow(activity, 0, R.id.name_tv));
        assertEquals("任务总数量:4", countRow(activity, 0, R.id.total_tv));
        assertEquals("任务完成数量:2", countRow(activity, 0, R.id.complete_tv));
        assertEquals("任务未完成率:50%", countRow(activity, 0, R.id.notrate_tv));
        assertEquals("任务总用时:50分", countRow(activity, 0, R.id.min_tv));

        chooseTypes(activity, "确定", "送标本");
        // Filtering by 送标本 leaves a single executor row with 2 tasks.
        waitUntil(() -> count(root, R.id.count_recycler) == 1 && countRow(activity, 0, R.id.total_tv).equals("任务总数量:2"));

        pickTime(activity, R.id.start_time_tv, 2026, 12, 15, 0, 0);
        pickTime(activity, R.id.end_time_tv, 2026, 12, 18, 0, 0);
        // Applying again after narrowing the date range brings that row down to 1.
        chooseTypes(activity, "确定");
        waitUntil(() -> countRow(activity, 0, R.id.total_tv).equals("任务总数量:1"));

        chooseTypes(activity, "清空");
        // Clearing the types brings back both executor rows. Row 0 now counts 2 rather than the
        // opening 4, which fits the date range still applying.
        waitUntil(() -> count(root, R.id.count_recycler) == 2 && countRow(activity, 0, R.id.total_tv).equals("任务总数量:2"));
        assertEquals("任务总数量:1", countRow(activity, 1, R.id.total_tv));
    }
}
