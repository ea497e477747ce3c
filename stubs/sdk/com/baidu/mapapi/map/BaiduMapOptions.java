// Stand-in for the Baidu Map SDK's BaiduMapOptions: creation options of a MapView. The stand-in
// map draws no scale bar or zoom buttons, so the flags are only kept.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    private boolean mScaleControlEnabled = true;
    private boolean mZoomControlsEnabled = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        this.mScaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        this.mZoomControlsEnabled = enabled;
        return this;
    }
}
