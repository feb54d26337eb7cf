/*
 * Fetches the user's green areas into mList, which both the reply handler and the picker dialog's
 * adapter read, so a picker opened before the reply arrives lists nothing. Picking an area only
 * rewrites the three text views; the map is not moved. The map marker comes from the stored
 * "location" preference, not from the area data, and is placed once the map reports it has loaded.
 */
package com.fenlarix.dongxingmanager.view.green.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlarix.dongxingmanager.R;
import com.fenlarix.dongxingmanager.base.BaseActivity;
import com.fenlarix.dongxingmanager.entry.GreenAreaEntry;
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
 * Shows the green areas assigned to the user: the first area fills the text fields, a picker
 * lets the user switch areas, and a map marks the stored location.
 */
public class GreenAreaActivity extends BaseActivity {


    /**
     * Shows the selected area's deptName.
     */
    private TextView mLocationTv;
    /**
     * Shows the selected area's remark.
     */
    private TextView mContentTv;
    /**
     * Shows the selected area's lhareaName and opens the picker when tapped.
     */
    private TextView mSelectAreaTv;

    /**
     * Filled by queryGreenArea and handed by reference to each picker adapter; it is cleared and
     * refilled in place, so adapters keep pointing at the same list instance.
     */
    private List<GreenAreaEntry.DataBean> mList = new ArrayList<>();
    private MapView mapView;
    private TencentMap mTencentMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_green_area);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        queryGreenArea();
    }

    /**
     * The dialog is shown before setContentView because an AlertDialog installs its own content
     * while it is being shown, which would replace a view set earlier.
     */
    private void createAreaDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (!isFinishing()) alertDialog.show();
        View areaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_layout, null);
        alertDialog.setContentView(areaView);
        View closeView = areaView.findViewById(R.id.close_iv);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        RecyclerView recyclerView = areaView.findViewById(R.id.select_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter over mList is built each time the picker opens; tapping a row dismisses
        // the dialog and copies that row's dept name, area name and remark into the text views.
        CommonAdapter<GreenAreaEntry.DataBean> adapter = new CommonAdapter<GreenAreaEntry.DataBean>(this, R.layout.item_select_layout, mList) {
            @Override
            protected void convert(ViewHolder holder, final GreenAreaEntry.DataBean dataBean, int position) {
                TextView mTv = holder.getView(R.id.select_tv);
                mTv.setText(dataBean.getLhareaName());
                mTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        mLocationTv.setText(dataBean.getDeptName());
                        mSelectAreaTv.setText(dataBean.getLhareaName());
                        mContentTv.setText(dataBean.getRemark());
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * Only a code-0 reply with a non-empty list replaces mList and fills the views from its first
     * entry; an empty list leaves both untouched, a nonzero code shows the server message, and
     * read or stream errors show a network-error toast.
     */
    private void queryGreenArea() {
        mService.getGreenArea(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                            String str = responseBody.string();
                            if (Utils.isGoodJson(str)){
                                GreenAreaEntry entry = new Gson().fromJson(str, GreenAreaEntry.class);
                                if (entry.getCode() == 0){
                                    if (entry.getData().size() > 0){
                                        // Clear and addAll refill the same list instance rather
                                        // than assigning a new one, so adapters built over mList
                                        // stay valid.
                                        mList.clear();
                                        mList.addAll(entry.getData());
                                        mLocationTv.setText(entry.getData().get(0).getDeptName());
                                        mSelectAreaTv.setText(entry.getData().get(0).getLhareaName());
                                        mContentTv.setText(entry.getData().get(0).getRemark());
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

    private void initView() {
        TextView topTitleTv = findViewById(R.id.title_tv);
        topTitleTv.setText("绿化区域");

        mLocationTv = findViewById(R.id.location_tv);
        mContentTv  = findViewById(R.id.content_tv);
        mSelectAreaTv = findViewById(R.id.area_tv);
        mapView = findViewById(R.id.map_view);//获取地图控件
        mTencentMap = mapView.getMap();//获取地图对象

        // The marker and camera move are deferred until the map has loaded, so addMarker runs only
        // after the map is ready.
        mTencentMap.addOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                addMarker();
            }
        });

        mSelectAreaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAreaDialog();
            }
        });
    }

    /**
     * The MapView is forwarded each lifecycle callback of the activity (start, resume, pause,
     * stop, destroy), which is why each override below calls the matching mapView method.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }



    /**
     * 添加标注
     */
    private void addMarker() {
        String location = SharedPreferenceUtils.getString(mContext,"location");
        // The stored value is read as "longitude,latitude": index 0 is the longitude and index 1
        // the latitude, and LatLng takes latitude first, so "113.5,22.3" becomes LatLng(22.3,
        // 113.5).
        String[] split = location.split(",");
        final LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
        //先创建一个MarkerOptions来存放被标注物信息，然后通过addMarker方法把被标注的信息添加上去
        mTencentMap.addMarker(new MarkerOptions(latLng));
        //再通过CameraUpdate描述地图状态，将地图状态移动到此经纬度
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLng(latLng);
        //最后调用moveCamera方法，将“镜头”移动到所需地址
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
        mapView.onDestroy();
    }
}
