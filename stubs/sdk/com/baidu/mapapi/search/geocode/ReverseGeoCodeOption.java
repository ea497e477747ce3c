// Stand-in for the Baidu Map SDK's ReverseGeoCodeOption: the point to turn into an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng mLocation;

    public ReverseGeoCodeOption location(LatLng location) {
        this.mLocation = location;
        return this;
    }
}
