// Stand-in for the Baidu Location SDK's BDLocation: a position fix, built from a platform
// android.location.Location (coordinates passed on as the platform gives them).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;

    BDLocation(Location location) {
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
