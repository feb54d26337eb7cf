/*
 * Stand-in for the Tencent map SDK's MapView (the SDK is not served here; a map renderer is
 * outside): a plain view that draws its markers as dots around the camera target and calls the
 * map's loaded callbacks once it is attached.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class MapView extends View {

    //每度经纬度对应的像素
    private static final float PIXELS_PER_DEGREE = 20000f;
    private final TencentMap mMap = new TencentMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE3, 0xF2, 0xE1));
        mPaint.setColor(Color.RED);
    }

    public TencentMap getMap() {
        return mMap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                for (TencentMap.OnMapLoadedCallback callback : mMap.loadedCallbacks) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LatLng center = mMap.getCameraTarget();
        for (MarkerOptions marker : mMap.getMarkers()) {
            LatLng p = marker.getPosition();
            float x = getWidth() / 2f + (center == null ? 0 : (float) (p.longitude - center.longitude) * PIXELS_PER_DEGREE);
            float y = getHeight() / 2f - (center == null ? 0 : (float) (p.latitude - center.latitude) * PIXELS_PER_DEGREE);
            canvas.drawCircle(x, y, 12, mPaint);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
