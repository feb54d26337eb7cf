/*
 * Shows a searchable list of equipment records for the signed-in user. initView wires a
 * RecyclerView adapter to mList and puts text watchers on the name and address fields. Every edit
 * re-runs getEquipList, which sends the stored userId and both field texts to
 * mService.findEquipList. The result replaces mList's contents in place and toggles the no-data
 * layout. onCreate must call initView before the first fetch, because getEquipList reads the edit
 * texts and the adapter.
 */
package com.fenlarix.dongxingmanager.view.equip.formation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.EquipFormationEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.fenlarix.dongxingmanager.utils.glide.GlideApp;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EquipFormationActivity extends BaseActivity {

    /**
     * Search inputs whose current text is sent as the name and address filters on every query.
     */
    private EditText mEquipNameEt, mEquipAddressEt;
    private CommonAdapter<EquipFormationEntry.DataBean> commonAdapter;

    /**
     * The adapter is built over this exact list instance, so it must only be cleared and refilled
     * in place and never reassigned, or the adapter would keep showing the old list.
     */
    private List<EquipFormationEntry.DataBean> mList = new ArrayList<>();

    /**
     * The query in flight; a new query cancels it, so an older reply cannot replace a newer one.
     */
    private Subscription mQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equip_formation);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // Must come before getEquipList, which dereferences mEquipNameEt, mEquipAddressEt and
        // commonAdapter.
        initView();
        getEquipList();
    }

    private void getEquipList() {
        // The server is queried with this stored id, together with both filters, which are empty
        // strings on the first load.
        final int id = SharedPreferenceUtils.getInt(mContext, "userId");
        if (mQuery != null) {
            mQuery.unsubscribe();
        }
        mQuery = mService.findEquipList(id, mEquipNameEt.getText().toString(), mEquipAddressEt.getText().toString())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                               @Override
                               public void call(ResponseBody responseBody) {
                                   try {
                                       String result = responseBody.string();
                                       // A body that fails the JSON check is dropped silently,
                                       // leaving the list and the no-data layout as they were.
                                       if (Utils.isGoodJson(result)) {
                                           EquipFormationEntry equipFormationEntry = new Gson().fromJson(result, EquipFormationEntry.class);
                                           // Code 0 means success; any other code shows the
                                           // server's msg as a toast and keeps the current list.
                                           if (equipFormationEntry.getCode() == 0) {
                                               if (equipFormationEntry.getData() != null && equipFormationEntry.getData().size() > 0) {
                                                   findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                                   // Contents are replaced rather than appended, so
                                                   // each query shows only the latest result set.
                                                   mList.clear();
                                                   mList.addAll(equipFormationEntry.getData());
                                                   commonAdapter.notifyDataSetChanged();
                                               } else {
                                                   // A null or empty data array still counts as
                                                   // success: the list is emptied and the placeholder
                                                   // is shown, so results from an earlier filter do not
                                                   // linger.
                                                   findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                                   mList.clear();
                                                   commonAdapter.notifyDataSetChanged();
                                               }
                                           } else {
                                               ToastUtils.showShortToast(mContext, equipFormationEntry.getMsg());
                                           }
                                       }
                                   } catch (IOException e) {
                                       e.printStackTrace();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Network or parsing errors are only printed; the UI is not
                                // changed.
                                throwable.printStackTrace();
                            }
                        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("设备信息");
        mEquipNameEt = findViewById(R.id.equip_name_et);
        mEquipAddressEt = findViewById(R.id.address_et);
        RecyclerView equipRecycler = findViewById(R.id.equip_recycler);
        // Vertical, non-reversed list.
        equipRecycler.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL, false));
        // Binds one DataBean per row from mList into item_equip_formation.
        commonAdapter = new CommonAdapter<EquipFormationEntry.DataBean>(mContext, R.layout.item_equip_formation, mList) {
            @Override
            protected void convert(ViewHolder holder, EquipFormationEntry.DataBean item, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                TextView specTv = holder.getView(R.id.spec_tv);
                TextView addressTv = holder.getView(R.id.address_tv);
                ImageView qrIv = holder.getView(R.id.qr_iv);

                nameTv.setText("设备名称:" + item.getFacilityName());
                specTv.setText("规格:" + item.getSpecification());
                addressTv.setText("存放位置:" + item.getLocation());

                // Loads the item's QR code image into the row, falling back to the default
                // drawable when the load fails.
                GlideApp.with(mContext).load(item.getQrCode()).error(R.drawable.ease_default_image).into(qrIv);
            }
        };
        equipRecycler.setAdapter(commonAdapter);

        mEquipNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character change, so typing "ab" sends two queries, one with "a"
                // and one with "ab".
                getEquipList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEquipAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same refresh for the address filter; both fields are always sent together.
                getEquipList();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}
