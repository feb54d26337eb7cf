/*
 * Stand-in for the Tencent map SDK's TencentMap (the SDK is not served here; a map renderer is
 * outside): keeps the markers and the camera target, and has its MapView redrawn.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mView;
    final List<OnMapLoadedCallback> loadedCallbacks = new ArrayList<>();
    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private LatLng mCameraTarget;

    TencentMap(MapView view) {
        mView = view;
    }

    public void addOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallbacks.add(callback);
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mView.invalidate();
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }
}
