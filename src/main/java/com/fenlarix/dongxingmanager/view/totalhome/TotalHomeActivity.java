/*
 * Home screen that builds its entry rows from stored login data. The comma-separated "userType"
 * preference is split and trimmed, each value adds its rows, and the stored "post" decides between
 * manager and staff rows. It also starts LocationService, as a foreground service from Android O
 * on. Logout deletes the push alias for the stored userId, clears all preferences, and opens
 * LoginActivity after closing the task.
 */
package com.fenlarix.dongxingmanager.view.totalhome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.location.LocationService;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.TagAliasOperatorHelper;
import com.fenlarix.dongxingmanager.view.clean.CleanHomeActivity;
import com.fenlarix.dongxingmanager.view.equip.EquipHomeActivity;
import com.fenlarix.dongxingmanager.view.goods.MyGoodsActivity;
import com.fenlarix.dongxingmanager.view.goods.apply.GoodsApplyActivity;
import com.fenlarix.dongxingmanager.view.goods.report.GoodsReportActivity;
import com.fenlarix.dongxingmanager.view.green.GreenHomeActivity;
import com.fenlarix.dongxingmanager.view.login.LoginActivity;
import com.fenlarix.dongxingmanager.view.manager.ManagerHomeActivity;
import com.fenlarix.dongxingmanager.view.manager.operating.OpreatingManagerActivity;
import com.fenlarix.dongxingmanager.view.operating.count.OperatingCountActivity;
import com.fenlarix.dongxingmanager.view.operating.operatingtask.OperatingTaskActivity;
import com.fenlarix.dongxingmanager.view.report.QuestionReportActivity;
import com.fenlarix.dongxingmanager.view.road.roadformation.RoadFormationActivity;
import com.fenlarix.dongxingmanager.view.road.roadtask.RoadTaskListActivity;
import com.fenlarix.dongxingmanager.view.sample.SampleHomeActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 总首页: 按登录用户的类型列出各业务入口, 退出登录, 开启常驻服务
 */
public class TotalHomeActivity extends BaseActivity {

    //用户类型 1-6 的业务名称
    private static final String[] TRADES = {"标本配送(病人陪护)", "保洁", "绿化", "巡检", "巡更", "物料"};
    /**
     * Container that addEntry fills, in the order the user types are stored.
     */
    private LinearLayout mEntryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_home);
        initView();
        Intent service = new Intent(mContext, LocationService.class);
        // Android O and later require startForegroundService here. The started service then has
        // only a short time to call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
    }

    private void initView() {
        TextView nameTv = findViewById(R.id.name_tv);
        // Header text is userName and post joined by a dash.
        nameTv.setText(SharedPreferenceUtils.getString(mContext, "userName") + "-" +
                SharedPreferenceUtils.getString(mContext, "post"));
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_tv));
        findViewById(R.id.out_login_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOutLoginDialog();
            }
        });
        mEntryLayout = findViewById(R.id.entry_layout);
        // Manager mode needs an exact match of the stored post with the manager title. Any other
        // post, including a missing one, gets staff rows.
        boolean manager = "主管".equals(SharedPreferenceUtils.getString(mContext, "post"));
        // For a stored value "1, 5", split gives "1" and " 5", and trim turns them into "1" and
        // "5", so two entry groups are added in that order.
        for (String type : SharedPreferenceUtils.getString(mContext, "userType").split(",")) {
            addTypeEntries(type.trim(), manager);
        }
    }

    /**
     * 一个用户类型的入口, 员工进该业务的首页, 主管进管理首页
     */
    private void addTypeEntries(String type, boolean manager) {
        // Managers get at most one row per type, and the return keeps them out of the staff
        // switch.
        if (manager) {
            if (type.matches("[1-6]")) {
                // Types 1 to 6 index TRADES from zero: type "4" gives TRADES[3] plus the
                // management suffix. The type is passed on as a String.
                addEntry(TRADES[Integer.parseInt(type) - 1] + "管理",
                        new Intent(mContext, ManagerHomeActivity.class).putExtra("userType", type));
            } else if (type.equals("8") || type.equals("9")) {
                // Types 8 and 9 pass userType as an int, unlike types 1 to 6. Any other value,
                // such as "7", adds nothing for a manager.
                addEntry((type.equals("8") ? "手术室" : "产科") + "管理",
                        new Intent(mContext, OpreatingManagerActivity.class).putExtra("userType", Integer.parseInt(type)));
            }
            return;
        }
        // Staff rows. A type matching no case, such as "7", falls out of the switch with no row.
        switch (type) {
            case "1":
                addEntry("标本配送(病人陪护)", new Intent(mContext, SampleHomeActivity.class));
                break;
            case "2":
                addEntry("保洁", new Intent(mContext, CleanHomeActivity.class));
                break;
            case "3":
                addEntry("绿化", new Intent(mContext, GreenHomeActivity.class));
                break;
            case "4":
                addEntry("巡检", new Intent(mContext, EquipHomeActivity.class));
                break;
            case "5":
                // The same list screen is opened with type 0 or 1 to pick which set of tasks it
                // lists.
                addEntry("巡更任务", new Intent(mContext, RoadTaskListActivity.class).putExtra("type", 0));
                addEntry("巡更历史", new Intent(mContext, RoadTaskListActivity.class).putExtra("type", 1));
                addEntry("巡更线路", new Intent(mContext, RoadFormationActivity.class));
                addEntry("创建巡更任务", new Intent(mContext, QuestionReportActivity.class).putExtra("userType", "5"));
                break;
            case "6":
                // These two pass type as the String "0", while the MyGoodsActivity rows pass an
                // int. Each receiver must read the extra with the matching type.
                addEntry("物料申请", new Intent(mContext, GoodsApplyActivity.class).putExtra("type", "0"));
                addEntry("物料报修", new Intent(mContext, GoodsReportActivity.class).putExtra("type", "0"));
                addEntry("我的物料申请", new Intent(mContext, MyGoodsActivity.class).putExtra("type", 0));
                addEntry("我的报修", new Intent(mContext, MyGoodsActivity.class).putExtra("type", 1));
                break;
            case "8":
            case "9":
                // Only "8" or "9" reach this parse; 8 selects the operating-room label and 9 the
                // obstetrics one for all three rows.
                int userType = Integer.parseInt(type);
                String trade = userType == 8 ? "手术室" : "产科";
                addEntry(trade + "任务", new Intent(mContext, OperatingTaskActivity.class).putExtra("type", 0).putExtra("userType", userType));
                addEntry(trade + "历史任务", new Intent(mContext, OperatingTaskActivity.class).putExtra("type", 1).putExtra("userType", userType));
                addEntry(trade + "任务统计", new Intent(mContext, OperatingCountActivity.class).putExtra("userType", userType));
                break;
        }
    }

    private void addEntry(String name, final Intent intent) {
        // Inflated with attachToRoot false so the row gets the container's layout params without
        // being attached; addView attaches it once below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_total_home, mEntryLayout, false);
        ((TextView) view.findViewById(R.id.entry_tv)).setText(name);
        // Each row captures its own prebuilt intent, so a tap launches exactly the screen and
        // extras chosen for that row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        mEntryLayout.addView(view);
    }

    private void createOutLoginDialog() {
        // The cancel label is on the positive button and only closes. The confirm label is on the
        // negative button and performs the logout.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("确定退出登录吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //删除推送别名, 须在清空用户信息之前
                        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
                        bean.action = TagAliasOperatorHelper.ACTION_DELETE;
                        bean.isAliasAction = true;
                        // The int userId becomes the alias text; user 42 becomes "42".
                        bean.alias = String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId"));
                        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 1, bean);
                        // Clears every stored preference, so the next launch has no userType, post
                        // or userId to build from.
                        SharedPreferenceUtils.clear(mContext);
                        startActivity(new Intent(mContext, LoginActivity.class));
                        // finishAffinity closes this and every activity below it in the task, so
                        // back from the login screen cannot return to signed-in screens.
                        finishAffinity();
                    }
                })
                .create();
        // The dialog is not shown on a finishing activity.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
