// Stand-in for the Baidu Map SDK's Overlay: something drawn on a BaiduMap (here only markers).
package com.baidu.mapapi.map;

public class Overlay {
    final BaiduMap mMap;

    Overlay(BaiduMap map) {
        this.mMap = map;
    }
}
