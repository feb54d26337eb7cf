/*
 * Stand-in for the Tencent location SDK's TencentLocationManager (the SDK is not served here):
 * hands on to the platform's LocationManager and reports each fix to the listener.
 */
package com.tencent.map.geolocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {

    private final LocationManager mManager;
    private final Map<TencentLocationListener, LocationListener> mListeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static TencentLocationManager getInstance(Context context) {
        // Each call makes a new manager with its own listener map, unlike the SDK's single shared
        // instance, so removeUpdates only stops listeners registered through the same object.
        return new TencentLocationManager(context);
    }

    @SuppressLint("MissingPermission")
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        String provider = request.allowGPS && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener platform = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new TencentLocation(location), TencentLocation.ERROR_OK, "");
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusUpdate(name, status, "");
            }

            @Override
            public void onProviderEnabled(String name) {
            }

            @Override
            public void onProviderDisabled(String name) {
            }
        };
        removeUpdates(listener);
        mListeners.put(listener, platform);
        mManager.requestLocationUpdates(provider, request.interval, 0, platform, Looper.getMainLooper());
        Location last = mManager.getLastKnownLocation(provider);
        if (last != null) {
            platform.onLocationChanged(last);
        }
        // Always the SDK's success code; the SDK can return other codes when a request fails, but
        // this stub never does.
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platform = mListeners.remove(listener);
        if (platform != null) {
            mManager.removeUpdates(platform);
        }
    }
}
