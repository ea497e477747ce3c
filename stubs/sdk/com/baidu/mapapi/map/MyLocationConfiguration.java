// Stand-in for the Baidu Map SDK's MyLocationConfiguration: how the user's position is drawn. The
// stand-in draws the custom icon only (no mode, no direction arrow).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    /** Icon drawn at the user's position; null draws nothing. */
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
