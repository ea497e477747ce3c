// Stand-in for the Baidu Map SDK's BaiduMapOptions: creation options of a MapView. The stand-in
// map draws no scale bar or zoom buttons, so the flags change nothing and are not kept.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
