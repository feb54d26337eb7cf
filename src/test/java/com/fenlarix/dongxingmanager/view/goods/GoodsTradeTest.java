/*
 * Drives the material request and repair-report forms end to end as user 6, starting from the hub
 * and checking both the screens and the fake backend's stored records. Each test reaches a form
 * through a hub entry or through the user's own list, fills it with the shared AppTest helpers,
 * and asserts the toast that each press of the confirm button produces. Rows opened from the list
 * start their form for a result, so the tests launch that intent themselves and hand the result
 * back to the list. The fixture gives the user two requests and two reports, so one new submission
 * makes three rows.
 */
package com.fenlarix.dongxingmanager.view.goods;

import android.content.Intent;
import android.view.View;

import com.fenlarix.dongxingmanager.AppTest;
import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.view.goods.apply.GoodsApplyActivity;
import com.fenlarix.dongxingmanager.view.goods.report.GoodsReportActivity;
import com.fenlarix.dongxingmanager.view.totalhome.TotalHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsTradeTest extends AppTest {

    /**
     * A hub launched fresh for each test; every entry is opened from this one instance, so a test
     * that opens several screens keeps returning to it.
     */
    private TotalHomeActivity hub;

    @Before
    public void storekeeper() {
        // Sign-in comes before the hub launch, so the hub opens with user 6's session already in
        // place.
        signInAs(6);
        hub = launch(TotalHomeActivity.class, new Intent());
    }

    /**
     * Taps the hub entry whose text matches, then launches the given screen from the intent the
     * hub started. Starting an activity under Robolectric only records the intent, so the screen
     * has to be launched by hand.
     */
    private <T extends android.app.Activity> T open(String entry, Class<T> screen) {
        clickText(hub, entry);
        return launch(screen, nextStartedActivity());
    }

    /**
     * Opens the material picker on a form and taps the named entry in its dialog. idle() runs
     * pending main-looper work so the picker dialog exists before getLatestDialog() is read.
     */
    private void pickMaterial(android.app.Activity activity, String name) {
        click(activity, R.id.goods_select_tv);
        idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
    }

    /** Opens the row of the user's own list and returns the screen it starts. */
    private ShadowActivity.IntentForResult openRow(MyGoodsActivity list, int index) {
        View root = list.getWindow().getDecorView();
        row(root, R.id.frag_recycler, index).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Every row is expected to start its form for a result with request code 22, whatever the
        // row's status.
        assertEquals(22, started.requestCode);
        return started;
    }

    @Test
    public void newRequestWithinStock() {
        GoodsApplyActivity activity = open("物料申请", GoodsApplyActivity.class);
        // The request form preselects the first material, with a stock of 50. Waiting on the
        // selected name makes sure the material list has loaded before another one is picked.
        waitUntil(() -> text(activity, R.id.goods_select_tv).equals("A4打印纸"));
        assertEquals("50", text(activity, R.id.store_tv));
        // Switching to gloves must refresh both the spec and the stock, which drops to 20.
        pickMaterial(activity, "一次性手套");
        assertEquals("100只/盒", text(activity, R.id.spec_tv));
        assertEquals("20", text(activity, R.id.store_tv));
        // The checks run in order, so with every field empty the title prompt comes first.
        expectToast("请输入标题", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.name_et, "手术室手套");
        type(activity, R.id.number_et, "25");
        // 25 is more than the 20 in stock, so the stock check refuses it; 5 then passes.
        expectToast("库存不足", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.number_et, "5");
        pickTime(activity, R.id.time_tv, 2026, 12, 18, 10, 30);
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        // The stored request keeps its quantity as a string inside the first entry of
        // materialList.
        JsonObject apply = backend.find("applies", "applyTitle", "手术室手套");
        assertEquals("5", apply.getAsJsonArray("materialList").get(0).getAsJsonObject().get("applyNum").getAsString());

        MyGoodsActivity list = open("我的物料申请", MyGoodsActivity.class);
        // The list grows from the fixture's two requests to three, and the new one is appended
        // last, at index 2.
        waitUntil(() -> count(list.getWindow().getDecorView(), R.id.frag_recycler) == 3);
        assertEquals("手术室手套", text(row(list.getWindow().getDecorView(), R.id.frag_recycler, 2), R.id.title_tv));
    }

    @Test
    public void editAnUnreviewedRequestAndViewAReviewedOne() {
        MyGoodsActivity list = open("我的物料申请", MyGoodsActivity.class);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.frag_recycler) == 2);
        // Row 0 is the unreviewed request and row 1 a reviewed one. The status on the row decides
        // how the form opens.
        assertEquals("未审核", text(row(root, R.id.frag_recycler, 0), R.id.status_tv));

        ShadowActivity.IntentForResult edit = openRow(list, 0);
        // Type 1 opens the form for editing an unreviewed request. Type 2, further down, opens a
        // reviewed one with the submit bar hidden.
        assertEquals("1", edit.intent.getStringExtra("type"));
        GoodsApplyActivity activity = launch(GoodsApplyActivity.class, edit.intent);
        // has_number_tv shows the saved quantity of 5 once the request has loaded, so the title
        // field is checked only after that.
        waitUntil(() -> text(activity, R.id.has_number_tv).equals("数量:5"));
        assertEquals("护士站用纸", text(activity, R.id.name_et));
        type(activity, R.id.name_et, "护士站用纸(加急)");
        type(activity, R.id.number_et, "8");
        pickTime(activity, R.id.time_tv, 2026, 12, 19, 9, 0);
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        finishLater();
        // Robolectric does not deliver activity results between launched activities on its own, so
        // the form's result code is handed to the list here. The wait below then expects row 0 to
        // show the edited title.
        shadowOf(list).receiveResult(edit.intent, shadowOf(activity).getResultCode(), null);
        waitUntil(() -> text(row(root, R.id.frag_recycler, 0), R.id.title_tv).equals("护士站用纸(加急)"));
        // Id 1 is the request shown in row 0; the edit replaced its quantity of 5 with 8.
        JsonObject apply = backend.find("applies", "id", "1");
        assertEquals("8", apply.getAsJsonArray("materialList").get(0).getAsJsonObject().get("applyNum").getAsString());

        ShadowActivity.IntentForResult view = openRow(list, 1);
        assertEquals("2", view.intent.getStringExtra("type"));
        GoodsApplyActivity reviewed = launch(GoodsApplyActivity.class, view.intent);
        waitUntil(() -> text(reviewed, R.id.has_goods_tv).equals("一次性手套"));
        assertEquals("数量:3", text(reviewed, R.id.has_number_tv));
        // A reviewed request hides both the submit bar and the quantity input, leaving only the
        // saved values on view.
        assertEquals(View.GONE, reviewed.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, reviewed.findViewById(R.id.number_input_layout).getVisibility());
    }

    @Test
    public void newRepairReportPromptsForEachField() {
        GoodsReportActivity activity = open("物料报修", GoodsReportActivity.class);
        waitUntil(() -> text(activity, R.id.goods_select_tv).equals("A4打印纸"));
        // Each press fails on the first missing field, in this order: title, description,
        // quantity, address, time.
        expectToast("请输入标题", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.title_input, "门诊灯管损坏");
        expectToast("请描述问题", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.remark_et, "候诊区灯管不亮");
        expectToast("请输入数量", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.number_et, "2");
        expectToast("请输入地址", () -> click(activity, R.id.confirm_button));
        type(activity, R.id.location_et, "门诊楼一层");
        expectToast("请选择时间", () -> click(activity, R.id.confirm_button));
        pickTime(activity, R.id.time_tv, 2026, 12, 18, 15, 0);
        // The form already had A4 paper preselected, so material is never one of the prompts
        // above; picking lamp tubes only replaces that choice.
        pickMaterial(activity, "日光灯管");
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));

        MyGoodsActivity list = open("我的报修", MyGoodsActivity.class);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.frag_recycler) == 3);
        // The list prefixes its labels, and the new report sits in row 2 after the fixture's two.
        assertEquals("标题:门诊灯管损坏", text(row(root, R.id.frag_recycler, 2), R.id.name_tv));
        assertEquals("所处位置:门诊楼一层", text(row(root, R.id.frag_recycler, 2), R.id.location_tv));
    }

    @Test
    public void withNoMaterialsInTheHospitalEachFormAsksForOne() {
        // The department is changed in the stored user before signing in again, so the new session
        // carries a department whose hospital has no materials.
        backend.find("users", "id", "6").addProperty("wxUserDept", "203");
        signInAs(6);

        GoodsApplyActivity apply = open("物料申请", GoodsApplyActivity.class);
        type(apply, R.id.name_et, "手术室手套");
        type(apply, R.id.number_et, "5");
        // With nothing preselected, the only check left to fail is the material one.
        expectToast("请选择物料", () -> click(apply, R.id.confirm_button));

        MyGoodsActivity applies = open("我的物料申请", MyGoodsActivity.class);
        waitUntil(() -> count(applies.getWindow().getDecorView(), R.id.frag_recycler) == 2);
        // An existing request, opened for editing with its saved quantity, is refused for lack of
        // a material in the same way.
        GoodsApplyActivity editApply = launch(GoodsApplyActivity.class, openRow(applies, 0).intent);
        waitUntil(() -> text(editApply, R.id.has_number_tv).equals("数量:5"));
        type(editApply, R.id.number_et, "8");
        expectToast("请选择物料", () -> click(editApply, R.id.confirm_button));

        GoodsReportActivity report = open("物料报修", GoodsReportActivity.class);
        type(report, R.id.title_input, "门诊灯管损坏");
        type(report, R.id.remark_et, "候诊区灯管不亮");
        type(report, R.id.number_et, "2");
        type(report, R.id.location_et, "门诊楼一层");
        pickTime(report, R.id.time_tv, 2026, 12, 18, 15, 0);
        expectToast("请选择物料", () -> click(report, R.id.confirm_button));

        MyGoodsActivity repairs = open("我的报修", MyGoodsActivity.class);
        waitUntil(() -> count(repairs.getWindow().getDecorView(), R.id.frag_recycler) == 2);
        GoodsReportActivity editReport = launch(GoodsReportActivity.class, openRow(repairs, 0).intent);
        waitUntil(() -> text(editReport, R.id.has_number_tv).equals("数量:2"));
        type(editReport, R.id.number_et, "3");
        expectToast("请选择物料", () -> click(editReport, R.id.confirm_button));
    }

    @Test
    public void editAnUnreviewedReportAndViewAReviewedOne() {
        MyGoodsActivity list = open("我的报修", MyGoodsActivity.class);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> count(root, R.id.frag_recycler) == 2);

        ShadowActivity.IntentForResult edit = openRow(list, 0);
        // Like a request, an unreviewed report opens for editing with type 1.
        assertEquals("1", edit.intent.getStringExtra("type"));
        GoodsReportActivity activity = launch(GoodsReportActivity.class, edit.intent);
        waitUntil(() -> text(activity, R.id.has_number_tv).equals("数量:2"));
        assertEquals("走廊灯不亮", text(activity, R.id.title_input));
        type(activity, R.id.remark_et, "三楼走廊三根灯管不亮");
        pickMaterial(activity, "日光灯管");
        // Reports store the quantity as receiveNum, where requests use applyNum.
        type(activity, R.id.number_et, "3");
        expectToast("提交成功", () -> click(activity, R.id.confirm_button));
        finishLater();
        shadowOf(list).receiveResult(edit.intent, shadowOf(activity).getResultCode(), null);
        JsonObject repair = backend.find("repairs", "id", "1");
        assertEquals("三楼走廊三根灯管不亮", repair.get("repairsContent").getAsString());
        assertEquals("3", repair.getAsJsonArray("materialList").get(0).getAsJsonObject().get("receiveNum").getAsString());

        ShadowActivity.IntentForResult view = openRow(list, 1);
        // A reviewed report opens with type 3, not the 2 used for a reviewed request.
        assertEquals("3", view.intent.getStringExtra("type"));
        GoodsReportActivity reviewed = launch(GoodsReportActivity.class, view.intent);
        waitUntil(() -> text(reviewed, R.id.has_goods_tv).equals("日光灯管"));
        assertEquals("行政楼二楼", text(reviewed, R.id.location_et));
        // The reviewed report shows its stored time in full, down to the seconds.
        assertEquals("2026-12-08 11:00:00", text(reviewed, R.id.has_time_tv));
        assertEquals(View.GONE, reviewed.findViewById(R.id.bottom_layout).getVisibility());
        // Row 1 is the report that was refused in review.
        assertTrue(text(row(root, R.id.frag_recycler, 1), R.id.status_tv).equals("审核未通过"));
    }
}
