/*
 * Stand-in for the Tencent location SDK's TencentLocationUtils (the SDK is not served here).
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocationUtils {

    /** Metres between two points, by the platform's computation. */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
