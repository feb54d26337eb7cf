/*
 * Shows the user's cleaning areas in two parts: a Tencent map marked at the location stored in
 * preferences, and a vertical list of areas fetched from the server. onCreate builds the views
 * first and then sends the area request. The reply, handled on the main thread, refills the list
 * the adapter reads and sets the location label from the first area. The marker is placed once the
 * map reports it has loaded, and every lifecycle callback below forwards to the MapView.
 */
package com.fenlarix.dongxingmanager.view.clean.area;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.CleanAreaEntry;
import com.fenlarix.dongxingmanager.utils.SharedPreferenceUtils;
import com.fenlarix.dongxingmanager.utils.ToastUtils;
import com.fenlarix.dongxingmanager.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 保洁区域
 */
public class CleanAreaActivity extends BaseActivity {

    private MapView mapView;
    private TencentMap mTencentMap;
    private TextView mLocationTv;

    private CommonAdapter<CleanAreaEntry.DataBean> commonAdapter;
    /**
     * The adapter reads this same list object. It is cleared and refilled in place, so the adapter
     * keeps seeing the current data after notifyDataSetChanged.
     */
    private List<CleanAreaEntry.DataBean> mList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_area);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        queryCleanArea();
    }

    private void initView() {
        mLocationTv = findViewById(R.id.location_tv);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("保洁区域");
        mapView = findViewById(R.id.map_view);
        mTencentMap = mapView.getMap();
        // The marker is added only after the map has finished loading, not straight away in
        // onCreate.
        mTencentMap.addOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                addMarker();
            }
        });
        RecyclerView areaRecycler = findViewById(R.id.area_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        areaRecycler.setLayoutManager(layoutManager);
        // Binds each area row to its area name, tower, storey and room, each with its Chinese
        // label prefix.
        commonAdapter = new CommonAdapter<CleanAreaEntry.DataBean>(this, R.layout.item_area, mList) {
            @Override
            protected void convert(ViewHolder holder, CleanAreaEntry.DataBean dataBean, int position) {
                TextView areaNameTv = holder.getView(R.id.area_name_tv);
                TextView floorNameTv = holder.getView(R.id.floor_name_tv);
                TextView floorNumTv = holder.getView(R.id.floor_num_tv);
                TextView roomTv = holder.getView(R.id.room_tv);
                areaNameTv.setText(dataBean.getBjareaName());
                floorNameTv.setText("楼宇:" + dataBean.getTower());
                floorNumTv.setText("楼层:" + dataBean.getStorey());
                roomTv.setText("房间编号:" + dataBean.getRoom());
            }
        };
        areaRecycler.setAdapter(commonAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // MapView must receive the activity's lifecycle events, so onStart and the callbacks below
        // each forward to it.
        mapView.onStart();
    }

    /**
     * Requests the areas for the stored userId on an IO thread and handles the reply on the main
     * thread. Both a body-read IOException and a failed request show the same network-error toast.
     */
    private void queryCleanArea() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.queryCleanArea(userId)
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
                            String all = responseBody.string();
                            if (Utils.isGoodJson(all)) {
                                CleanAreaEntry entry = new Gson().fromJson(all, CleanAreaEntry.class);
                                if (entry.getCode() == 0) {
                                    // Null or empty data leaves both the previous list and the
                                    // location label unchanged, and shows no message.
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        // The label uses only the first area's department name,
                                        // even when there are several areas.
                                        mLocationTv.setText(entry.getData().get(0).getDeptName());
                                        mList.clear();
                                        mList.addAll(entry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            ToastUtils.showShortToast(mContext, "网络错误");
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showShortToast(mContext, "网络错误");
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The stored "location" string is split on the comma. split[0] is used as the longitude and
     * split[1] as the latitude, because LatLng takes latitude first. For example, "116.40,39.90"
     * becomes LatLng(39.90, 116.40). A string with no comma throws ArrayIndexOutOfBoundsException,
     * and a non-numeric part throws NumberFormatException.
     */
    private void addMarker() {
        String locationStr = SharedPreferenceUtils.getString(mContext, "location");
        String[] split = locationStr.split(",");
        LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
        mTencentMap.addMarker(new MarkerOptions(latLng));
        // moveCamera centres the map on the marker immediately, without animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
        mTencentMap.moveCamera(cameraUpdate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to MapView after super.onDestroy, releasing the map's resources
        // along with the activity.
        mapView.onDestroy();
    }
}
