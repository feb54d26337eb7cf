/*
 * Exercises the supervisor screens as user 9 across trades. Each trade's home is opened from the
 * hub by the trade name plus the manage suffix, and its cards open lists whose rows start detail
 * screens for a result with code 22. Pickers load their choices from the fake backend, so choose()
 * reopens a picker until the wanted entry appears, and confirmation dialogs are accepted through
 * their negative button. Some tests sign in as another user partway through to check that the
 * supervisor's action reached the staff side, and backend records are asserted after each
 * submission.
 */
package com.fenlarix.dongxingmanager.view.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.clean.task.CleanTaskDetailActivity;
import com.fenlarix.dongxingmanager.view.equip.equiptask.EquipTaskListActivity;
import com.fenlarix.dongxingmanager.view.goods.MyGoodsActivity;
import com.fenlarix.dongxingmanager.view.goods.apply.GoodsApplyActivity;
import com.fenlarix.dongxingmanager.view.goods.report.GoodsReportActivity;
import com.fenlarix.dongxingmanager.view.manager.commoncheck.CommonCheckDetailActivity;
import com.fenlarix.dongxingmanager.view.manager.commoncheck.CommonCheckListActivity;
import com.fenlarix.dongxingmanager.view.manager.goodscheck.GoodsCheckActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckDetailActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SampleCheckListActivity;
import com.fenlarix.dongxingmanager.view.manager.samplecheck.SickCheckDetailActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.sample.detail.SickDetailActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ManagerTest extends AppTest {

    @Before
    public void manager() {
        // Every test starts as supervisor user 9.
        signInAs(9);
    }

    /**
     * Launches a fresh hub and taps the entry made of the trade name and the manage suffix. Every
     * trade opens the same ManagerHomeActivity.
     */
    private ManagerHomeActivity home(String trade) {
        TotalHomeActivity hub = launch(TotalHomeActivity.class, new Intent());
        clickText(hub, trade + "管理");
        return launch(ManagerHomeActivity.class, nextStartedActivity());
    }

    private static int visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Opens the list behind a card of the manager home. */
    private <T extends Activity> T open(Activity from, int cardId, Class<T> screen) {
        click(from, cardId);
        return launch(screen, nextStartedActivity());
    }

    /** Taps the row and returns the screen it starts for request 22. */
    private <T extends Activity> T openRow(Activity list, View root, int listId, int index, Class<T> screen) {
        row(root, listId, index).performClick();
        // The start is awaited rather than read at once, and the request code is checked before
        // the screen is launched.
        ShadowActivity.IntentForResult started = awaitStarted(list, screen);
        assertEquals(22, started.requestCode);
        return launch(screen, started.intent);
    }

    /** Opens the picker behind the view and picks the text, once the choices have loaded. */
    private void choose(Activity activity, int viewId, String text) {
        // Each attempt clicks the view, lets the picker show, and scans every row for an exact
        // text match. If nothing matches, the dialog is dismissed and false makes waitUntil try
        // again, so a picker opened before its choices have loaded gets another go.
        waitUntil(() -> {
            click(activity, viewId);
            idle();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (int i = 0; i < count(dialog, R.id.select_recycler); i++) {
                View choice = row(dialog, R.id.select_recycler, i).findViewById(R.id.select_tv);
                if (text.contentEquals(((android.widget.TextView) choice).getText())) {
                    choice.performClick();
                    return true;
                }
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
    }

    /**
     * Accepts the latest alert through its negative button, which confirms in these dialogs. The
     * first idle() lets the dialog appear and the second lets the submission that follows run.
     */
    private static void confirmDialog() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void homeOfEachTradeShowsItsCardsAndBadges() {
        ManagerHomeActivity cleaning = home("保洁");
        assertEquals("郑主管-保洁-主管", text(cleaning, R.id.name_tv));
        // The cleaning home has two badges that load separately, so both are awaited together.
        waitUntil(() -> text(cleaning, R.id.red_tv).equals("1") && text(cleaning, R.id.red_score_tv).equals("1"));
        assertEquals(View.VISIBLE, visible(cleaning, R.id.send_task_layout));

        // The transport trade hides the send-task and score cards but keeps the in-progress card.
        ManagerHomeActivity transport = home("标本配送(病人陪护)");
        assertEquals("郑主管-标本配送(病人陪护)-主管", text(transport, R.id.name_tv));
        waitUntil(() -> text(transport, R.id.red_tv).equals("2"));
        assertEquals(View.GONE, visible(transport, R.id.send_task_layout));
        assertEquals(View.GONE, visible(transport, R.id.task_score_layout));
        assertEquals(View.VISIBLE, visible(transport, R.id.task_ing_layout));

        // The goods home hides the in-progress and score-history cards and shows a pending badge
        // of 2.
        ManagerHomeActivity goods = home("物料");
        waitUntil(() -> text(goods, R.id.red_tv).equals("2"));
        assertEquals(View.GONE, visible(goods, R.id.task_ing_layout));
        assertEquals(View.GONE, visible(goods, R.id.score_history_layout));
        // The other three trades share the header format, and each shows a pending badge of 1.
        for (String trade : new String[]{"绿化", "巡检", "巡更"}) {
            ManagerHomeActivity other = home(trade);
            assertEquals("郑主管-" + trade + "-主管", text(other, R.id.name_tv));
            waitUntil(() -> text(other, R.id.red_tv).equals("1"));
        }
    }

    @Test
    public void assignAPendingInspectionTaskWithALine() {
        CommonCheckListActivity list = open(home("巡检"), R.id.check_layout, CommonCheckListActivity.class);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 1);
        assertEquals("标题:配电房异味", text(row(root, R.id.task_recycler, 0), R.id.name_tv));
        CommonCheckDetailActivity detail = openRow(list, root, R.id.task_recycler, 0, CommonCheckDetailActivity.class);
        // Assigning needs a person first and then a line; the time is filled between those two
        // prompts.
        expectToast("请选择人员", () -> click(detail, R.id.confirm_button));
        choose(detail, R.id.person_tv, "赵巡检");
        pickTime(detail, R.id.time_tv, 2026, 12, 25, 17, 0);
        expectToast("请选择线路", () -> click(detail, R.id.confirm_button));
        choose(detail, R.id.line_tv, "配电巡检线");
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        // Once the result is fed back, the assigned task leaves the pending list, which empties.
        waitUntil(() -> count(root, R.id.task_recycler) == 0);

        // As user 4, the assigned task shows as the third of that user's current tasks, and the
        // chosen line produced two node records under task 4.
        signInAs(4);
        EquipTaskListActivity staff = launch(EquipTaskListActivity.class, new Intent().putExtra("type", 0));
        View staffRoot = staff.getWindow().getDecorView();
        waitUntil(() -> count(staffRoot, R.id.task_recycler) == 3);
        assertEquals("标题:配电房异味", text(row(staffRoot, R.id.task_recycler, 2), R.id.name_tv));
        assertEquals(2, backend.where("xjnodes", n -> n.get("xjtaskId").getAsString().equals("4")).size());
    }

    @Test
    public void inProgressToScoreAndScoredLists() {
        ManagerHomeActivity home = home("保洁");
        CommonCheckListActivity ongoing = open(home, R.id.task_ing_layout, CommonCheckListActivity.class);
        // The in-progress card lists two cleaning tasks and the to-score card lists one, which
        // opens the cleaning detail with type 1.
        waitUntil(() -> count(ongoing.getWindow().getDecorView(), R.id.task_recycler) == 2);

        CommonCheckListActivity toScore = open(home, R.id.task_score_layout, CommonCheckListActivity.class);
        View root = toScore.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.task_recycler) == 1);
        CleanTaskDetailActivity detail = openRow(toScore, root, R.id.task_recycler, 0, CleanTaskDetailActivity.class);
        assertEquals("1", detail.getIntent().getStringExtra("type"));
        // The confirm button turns into the scoring button once the task has loaded, and an empty
        // score is refused.
        waitUntil(() -> text(detail, R.id.confirm_button).equals("评价"));
        expectToast("请输入评价", () -> click(detail, R.id.confirm_button));
        type(detail, R.id.score_et, "干净整洁");
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        finishLater();
        shadowOf(toScore).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
        waitUntil(() -> count(root, R.id.task_recycler) == 0);

        CommonCheckListActivity scored = open(home, R.id.score_history_layout, CommonCheckListActivity.class);
        waitUntil(() -> count(scored.getWindow().getDecorView(), R.id.task_recycler) == 1);
        // The score text is stored as estimate on bjtasks record 3, the task that was just scored.
        assertEquals("干净整洁", backend.find("bjtasks", "id", "3").get("estimate").getAsString());
    }

    @Test
    public void createATaskFromTheSendTaskCard() {
        ManagerHomeActivity home = home("绿化");
        QuestionReportActivity create = open(home, R.id.send_task_layout, QuestionReportActivity.class);
        assertEquals("创建任务", text(create, R.id.title_tv));
        type(create, R.id.title_et, "修剪行道树");
        type(create, R.id.content_et, "修剪院内行道树");
        type(create, R.id.address_et, "主干道");
        expectToast("提交成功", () -> click(create, R.id.confirm_button));
        CommonCheckListActivity pending = open(home, R.id.check_layout, CommonCheckListActivity.class);
        View root = pending.getWindow().getDecorView();
        // The created task lands in the pending list as the second row, after the one already
        // there.
        waitUntil(() -> count(root, R.id.task_recycler) == 2);
        assertEquals("标题:修剪行道树", text(row(root, R.id.task_recycler, 1), R.id.name_tv));
    }

    @Test
    public void goodsReviewApproveARequestAndRefuseARepair() {
        GoodsCheckActivity review = open(home("物料"), R.id.check_layout, GoodsCheckActivity.class);
        android.view.ViewGroup tabs = review.findViewById(R.id.home_tab);
        // The review screen builds two tabs whose titles carry the pending counts, repairs first
        // and then requests. Both fragments' views are taken only once the tabs show those counts.
        waitUntil(() -> tabs.getChildCount() == 2
                && "物料报修(1)".equals(((android.widget.TextView) tabs.getChildAt(0)).getText().toString())
                && "物料申请(1)".equals(((android.widget.TextView) tabs.getChildAt(1)).getText().toString()));
        View repairs = review.getSupportFragmentManager().getFragments().get(0).getView();
        View applies = review.getSupportFragmentManager().getFragments().get(1).getView();

        // A second material short of stock: approval takes none of either and leaves it unreviewed.
        JsonObject lamps = new JsonObject();
        // Gson's JsonArray keeps the added object itself, so the stored request now asks for 9
        // lamp tubes against a stock of 8.
        lamps.addProperty("materialId", "3");
        lamps.addProperty("materialName", "日光灯管");
        lamps.addProperty("applyNum", "9");
        backend.find("applies", "id", "1").getAsJsonArray("materialList").add(lamps);
        row(applies, R.id.frag_recycler, 0).performClick();
        GoodsApplyActivity apply = launch(GoodsApplyActivity.class, nextStartedActivity());
        waitUntil(() -> text(apply, R.id.has_goods_tv).equals("A4打印纸"));
        click(apply, R.id.confirm_button);
        // 9 is more than 8, so the whole approval fails: A4 paper stays at 50, lamp tubes at 8 and
        // the state at 0.
        expectToast("库存不足", ManagerTest::confirmDialog);
        assertEquals(50, backend.find("materials", "id", "1").get("inventory").getAsInt());
        assertEquals(8, backend.find("materials", "id", "3").get("inventory").getAsInt());
        assertEquals("0", backend.find("applies", "id", "1").get("state").getAsString());
        // Because lamps is the object held in the backend list, lowering applyNum to 2 changes the
        // stored request in place.
        lamps.addProperty("applyNum", "2");
        click(apply, R.id.confirm_button);
        expectToast("提交成功", ManagerTest::confirmDialog);
        // Approval takes from both materials: A4 paper 50 - 5 = 45 and lamp tubes 8 - 2 = 6.
        assertEquals(45, backend.find("materials", "id", "1").get("inventory").getAsInt());
        assertEquals(6, backend.find("materials", "id", "3").get("inventory").getAsInt());

        row(repairs, R.id.frag_recycler, 0).performClick();
        GoodsReportActivity repair = launch(GoodsReportActivity.class, nextStartedActivity());
        waitUntil(() -> text(repair, R.id.has_goods_tv).equals("日光灯管"));
        // Refusing the repair goes through the same confirm dialog.
        click(repair, R.id.not_btn);
        expectToast("提交成功", ManagerTest::confirmDialog);

        signInAs(6);
        // Back as user 6, type 0 lists the requests and type 1 the repairs; row 0 of each shows
        // the decision just made.
        MyGoodsActivity myApplies = launch(MyGoodsActivity.class, new Intent().putExtra("type", 0));
        waitUntil(() -> count(myApplies.getWindow().getDecorView(), R.id.frag_recycler) == 2);
        assertEquals("审核通过", text(row(myApplies.getWindow().getDecorView(), R.id.frag_recycler, 0), R.id.status_tv));
        MyGoodsActivity myRepairs = launch(MyGoodsActivity.class, new Intent().putExtra("type", 1));
        waitUntil(() -> count(myRepairs.getWindow().getDecorView(), R.id.frag_recycler) == 2);
        assertEquals("审核未通过", text(row(myRepairs.getWindow().getDecorView(), R.id.frag_recycler, 0), R.id.status_tv));
    }

    @Test
    public void transportReviewAssignsAndScores() {
        ManagerHomeActivity home = home("标本配送(病人陪护)");
        SampleCheckListActivity pending = open(home, R.id.check_layout, SampleCheckListActivity.class);
        android.view.ViewGroup tabs = pending.findViewById(R.id.home_tab);
        // Each tab, samples and escorts, shows one pending task.
        waitUntil(() -> "标本配送(1)".equals(((android.widget.TextView) tabs.getChildAt(0)).getText().toString())
                && "病人陪护(1)".equals(((android.widget.TextView) tabs.getChildAt(1)).getText().toString()));
        View samples = pending.getSupportFragmentManager().getFragments().get(0).getView();
        View escorts = pending.getSupportFragmentManager().getFragments().get(1).getView();

        row(samples, R.id.frag_recycler, 0).performClick();
        SampleCheckDetailActivity sample = launch(SampleCheckDetailActivity.class, nextStartedActivity());
        choose(sample, R.id.person_tv, "王配送");
        expectToast("提交成功", () -> click(sample, R.id.confirm_button));
        // Assigning the sample task stores 1 in dispatching. For the escort, the same choice sets
        // chaperonage to 1 and moves its state to 1.
        assertEquals("1", backend.find("bbpstasks", "id", "104").get("dispatching").getAsString());

        row(escorts, R.id.frag_recycler, 0).performClick();
        SickCheckDetailActivity sick = launch(SickCheckDetailActivity.class, nextStartedActivity());
        choose(sick, R.id.person_tv, "王配送");
        expectToast("提交成功", () -> click(sick, R.id.confirm_button));
        assertEquals("1", backend.find("brphtasks", "id", "3").get("chaperonage").getAsString());
        assertEquals("1", backend.find("brphtasks", "id", "3").get("state").getAsString());

        SampleCheckListActivity others = open(home, R.id.task_ing_layout, SampleCheckListActivity.class);
        View otherEscorts = others.getSupportFragmentManager().getFragments().get(1).getView();
        waitUntil(() -> count(otherEscorts, R.id.frag_recycler) == 4);
        // Among the four escort tasks in progress, the loop keeps the index of the last row marked
        // finished but not scored.
        int finished = -1;
        for (int i = 0; i < 4; i++) {
            if (text(row(otherEscorts, R.id.frag_recycler, i), R.id.status_tv).equals("已完成,未评价")) {
                finished = i;
            }
        }
        row(otherEscorts, R.id.frag_recycler, finished).performClick();
        SickDetailActivity detail = launch(SickDetailActivity.class, nextStartedActivity());
        assertEquals("1", detail.getIntent().getStringExtra("type"));
        waitUntil(() -> text(detail, R.id.confirm_button).equals("评价"));
        type(detail, R.id.score_et, "陪护周到");
        expectToast("提交成功", () -> click(detail, R.id.confirm_button));
        // Scoring finished escort task 4 moves its state to 4.
        assertEquals("4", backend.find("brphtasks", "id", "4").get("state").getAsString());
    }
}
