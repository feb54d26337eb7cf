/*
 * Confirms arrival at a route node. It shows the room name from the intent, and the confirm button
 * posts taskId, nodeId as locationId and the stored userId as executor to updateOperatingNode. The
 * request runs on the io scheduler and its reply is handled on the main thread. A code of 0 hands
 * RESULT_OK back and closes the screen; any other code shows the server's msg.
 */
package com.fenlarix.dongxingmanager.view.operating.node;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.utils.DialogBuild;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 路线节点: 显示扫到的房间, 确认执行人已到达
 */
public class OperatingNodeActivity extends BaseActivity {

    /**
     * 0 when the intent carries no "taskId".
     */
    private int taskId;
    /**
     * Boxed, so a missing extra stays null, and String.valueOf then sends the text "null" as
     * locationId.
     */
    private Integer nodeId;
    /**
     * Shared by confirmArrival and its callbacks. It is not assigned while the activity is
     * finishing, which is why both callbacks check for null.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operating_node);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        taskId = getIntent().getIntExtra("taskId", 0);
        nodeId = (Integer) getIntent().getSerializableExtra("nodeId");
        ((TextView) findViewById(R.id.title_tv)).setText("到达确认");
        ((TextView) findViewById(R.id.room_tv)).setText(getIntent().getStringExtra("roomName"));
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmArrival();
            }
        });
    }

    private void confirmArrival() {
        // No dialog is created on a finishing activity, whose window may already be going away.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        Map<String, String> map = new HashMap<>();
        map.put("taskId", String.valueOf(taskId));
        map.put("locationId", String.valueOf(nodeId));
        // The executor comes from the userId saved in shared preferences, not from the intent.
        map.put("executor", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        mService.updateOperatingNode(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // Dismissed before parsing, so the spinner closes whatever the reply
                        // holds.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String json = responseBody.string();
                            // A body that fails isGoodJson is dropped with no toast, and the
                            // screen stays open for another try.
                            if (Utils.isGoodJson(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("code") == 0) {
                                    ToastUtils.showShortToast(mContext, "提交成功");
                                    // RESULT_OK tells the opener the node was confirmed, set
                                    // before finish so it is delivered.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtils.showShortToast(mContext, jsonObject.getString("msg"));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // A network error only closes the dialog and logs. The user sees no
                        // message and can press confirm again.
                        throwable.printStackTrace();
                    }
                });
    }
}
