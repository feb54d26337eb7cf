/*
 * Stand-in for the Tencent location SDK's TencentLocation (the SDK is not served here): a
 * platform Location; the address is its coordinates, as no geocoding service is at hand.
 */
package com.tencent.map.geolocation;

import android.location.Location;

import java.util.Locale;

public class TencentLocation {

    /** The error code of a good location. */
    public static final int ERROR_OK = 0;

    private final Location mLocation;

    TencentLocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public String getAddress() {
        return String.format(Locale.CHINA, "纬度%.6f, 经度%.6f", getLatitude(), getLongitude());
    }
}
