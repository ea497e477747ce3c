// Stand-in for the Baidu Map SDK's OnGetGeoCoderResultListener: receives GeoCoder results on the
// main thread.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
