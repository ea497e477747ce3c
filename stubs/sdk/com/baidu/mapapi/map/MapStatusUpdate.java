// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    /** Null keeps the centre. */
    private final LatLng mTarget;
    /** NaN keeps the zoom. */
    private final float mZoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.mTarget = target;
        this.mZoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(mTarget != null ? mTarget : status.target, Float.isNaN(mZoom) ? status.zoom : mZoom);
    }
}
