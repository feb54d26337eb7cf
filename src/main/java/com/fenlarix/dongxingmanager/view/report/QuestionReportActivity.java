/*
 * Lets a user create a task from a title, a content text and, for most kinds, an address, then
 * posts it to one of four service endpoints chosen by the numeric userType extra from the
 * launching intent. onCreate styles the status bar and reads that extra, then initView binds the
 * form and installs the confirm handler. The handler validates the fields and dispatches by type
 * to one create method. Each create method shows the shared loading dialog and sends the form plus
 * the stored department id and user name. It reads the JSON reply on the main thread and closes
 * the screen one second after a zero result code.
 */
package com.fenlarix.dongxingmanager.view.report;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class QuestionReportActivity extends BaseActivity {

    /**
     * Raw userType extra from the intent; both initView and the confirm handler parse it as an
     * integer, where 2, 3, 4 and 5 select the clean, green, equip and road request and 5 also
     * hides the address row.
     */
    private String userType;
    private EditText mTitleEt;
    private EditText mContentEt;
    private EditText mAddressEt;
    /**
     * Loading dialog shared by all four create methods; each submit that runs while the activity
     * is not finishing replaces it, and both callbacks dismiss whatever it holds, so it stays null
     * if no dialog was ever built.
     */
    private KProgressHUD kProgressHUD;

    /**
     * userType must be read before initView, because initView parses it at once to decide whether
     * the address row is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_report);
        StatusBarUtil.setLightMode(this);
        // Paints the status bar white with an alpha of 0, after light mode has been set on it for
        // this white background.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        userType = getIntent().getStringExtra("userType");
        initView();
    }

    /**
     * Sends the form to the service's createCleanTask endpoint, with title, address and content
     * under bjtask-prefixed keys plus deptId and the stored userName as createBy.
     */
    private void createCleanTask() {
        // No dialog is built for a finishing activity; the field then keeps its earlier value or
        // null, which is why the callbacks null-check it.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(QuestionReportActivity.this, "正在提交");
        }
        Map<String, String> map = new HashMap<>();
        map.put("bjtaskName", mTitleEt.getText().toString());
        map.put("bjtaskAddress", mAddressEt.getText().toString());
        map.put("bjtaskContent", mContentEt.getText().toString());
        // deptId and userName are read from shared preferences at submit time, so each request
        // carries the values stored at that moment, not at screen creation.
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        map.put("createBy", SharedPreferenceUtils.getString(mContext, "userName"));
        // The request runs on an io thread and both callbacks run on the main thread, so they can
        // dismiss the dialog, show toasts and finish the activity directly.
        mService.createCleanTask(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    // Identity step: the response body is passed through unchanged to the
                    // subscriber.
                    @Override
                    public ResponseBody call(ResponseBody s) {
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    // The dialog is dismissed before the body is read, so it closes even when
                    // reading fails or the reply is not JSON; a body rejected by Utils.isGoodJson
                    // is dropped with no message to the user.
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        String string;
                        try {
                            // string() consumes the body, so it is read once here; a read failure
                            // lands in the IOException catch and only prints a stack trace.
                            string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    // getInt and getString throw JSONException when code or msg is
                                    // absent, which skips both toasts; for example a reply of
                                    // {"code":0} with no msg never reports success or closes the
                                    // screen.
                                    int resultCode = jsonObject.getInt("code");
                                    String resultDesc = jsonObject.getString("msg");
                                    if (resultCode == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        // Finishing is delayed by 1000 ms so the success toast is
                                        // visible before the screen closes; a non-zero code
                                        // instead shows the server's msg and keeps the filled form
                                        // for another try.
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        ToastUtils.showShortToast(mContext, resultDesc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Any error from the request only dismisses the dialog and prints the trace,
                    // so the user gets no message and the form stays as typed.
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as createCleanTask but sent to createGreenTask for user type 3, with title,
     * address and content under lhtask-prefixed keys.
     */
    private void createGreenTask() {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(QuestionReportActivity.this, "正在提交");
        }
        Map<String, String> map = new HashMap<>();
        map.put("lhtaskName", mTitleEt.getText().toString());
        map.put("lhtaskAddress", mAddressEt.getText().toString());
        map.put("lhtaskContent", mContentEt.getText().toString());
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        map.put("createBy", SharedPreferenceUtils.getString(mContext, "userName"));
        mService.createGreenTask(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody s) {
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        String string;
                        try {
                            string = responseBody.string();
                            // As in the clean task, a body that is not valid JSON ends here
                            // silently after the dialog has already been dismissed.
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int resultCode = jsonObject.getInt("code");
                                    String resultDesc = jsonObject.getString("msg");
                                    // Code 0 toasts success and finishes after one second; any
                                    // other code shows the server's msg text.
                                    if (resultCode == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        ToastUtils.showShortToast(mContext, resultDesc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Error path mirrors the clean task: dismiss the dialog if one exists and log
                    // the throwable.
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same flow again, for user type 4: sends title, address and content under xjtask-prefixed
     * keys to createEquipTask.
     */
    private void createEquipTask() {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(QuestionReportActivity.this, "正在提交");
        }
        Map<String, String> map = new HashMap<>();
        map.put("xjtaskName", mTitleEt.getText().toString());
        map.put("xjtaskAddress", mAddressEt.getText().toString());
        map.put("xjtaskContent", mContentEt.getText().toString());
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        map.put("createBy", SharedPreferenceUtils.getString(mContext, "userName"));
        mService.createEquipTask(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody s) {
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        String string;
                        try {
                            string = responseBody.string();
                            // Only a body accepted by Utils.isGoodJson is parsed for code and msg;
                            // anything else is ignored.
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int resultCode = jsonObject.getInt("code");
                                    String resultDesc = jsonObject.getString("msg");
                                    // Zero means success here too, closing the screen one second
                                    // after the toast.
                                    if (resultCode == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        ToastUtils.showShortToast(mContext, resultDesc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Road variant for user type 5: it sends only name and content under xgtask keys, matching the
     * address row that initView hides for this type.
     */
    private void createRoadTask() {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(QuestionReportActivity.this, "正在提交");
        }
        Map<String, String> map = new HashMap<>();
        map.put("xgtaskName", mTitleEt.getText().toString());
        // No address key is put in this map, so text left in the hidden address field is never
        // sent.
        map.put("xgtaskContent", mContentEt.getText().toString());
        map.put("deptId", SharedPreferenceUtils.getString(mContext, "deptId"));
        map.put("createBy", SharedPreferenceUtils.getString(mContext, "userName"));
        mService.createRoadTask(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody s) {
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        String string;
                        try {
                            string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int resultCode = jsonObject.getInt("code");
                                    String resultDesc = jsonObject.getString("msg");
                                    // Result handling is the same as in the other three create
                                    // methods.
                                    if (resultCode == 0) {
                                        ToastUtils.showShortToast(mContext, "提交成功");
                                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    } else {
                                        ToastUtils.showShortToast(mContext, resultDesc);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Dismisses the dialog on error just as the success path does, so it never
                        // stays on screen after a failed request.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sets the header text, binds the three inputs, shows or hides the address row by user type
     * and installs the confirm handler, which validates first and then dispatches.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("创建任务");
        mTitleEt = findViewById(R.id.title_et);
        mContentEt = findViewById(R.id.content_et);
        mAddressEt = findViewById(R.id.address_et);
        // Road tasks (user type 5) carry no address
        if (Integer.parseInt(userType) == 5) {
            // With the row hidden, the confirm handler's visibility check also skips the address
            // requirement, so validation follows this one decision.
            findViewById(R.id.location_layout).setVisibility(View.GONE);
        } else {
            // Every type other than 5 shows the row, and the handler then requires a non-empty
            // address.
            findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order title, content, address, and the first empty field shows
                // its toast and returns, so one tap yields at most one message.
                if (TextUtils.isEmpty(mTitleEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(mContentEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入任务内容");
                    return;
                }
                // A hidden address row (road tasks) is not required.
                if (findViewById(R.id.location_layout).getVisibility() == View.VISIBLE && TextUtils.isEmpty(mAddressEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入地址");
                    return;
                }
                // userType is checked as non-empty digits before parsing; for example "3" routes
                // to createGreenTask, while a digit string outside 2 to 5 such as "1" matches no
                // case and the tap does nothing after validation.
                if (!TextUtils.isEmpty(userType) && TextUtils.isDigitsOnly(userType)) {
                    int type = Integer.parseInt(userType);
                    // Each case calls one create method, which reads the current field texts
                    // itself; each tap that passes validation starts a new request.
                    switch (type) {
                        case 2:
                            createCleanTask();
                            break;
                        case 3:
                            createGreenTask();
                            break;
                        case 4:
                            createEquipTask();
                            break;
                        case 5:
                            createRoadTask();
                            break;
                    }
                }
            }
        });
    }

}
