// Stand-in for the Baidu Map SDK's Marker: an icon at a point of the map, shown by the MapView as
// a clickable child view; a click reaches BaiduMap's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng mPosition;
    private volatile BitmapDescriptor mIcon;
    private volatile Bundle mExtraInfo;
    /** The view showing this marker; set and read on the main thread. */
    ImageView mView;
    volatile boolean mRemoved;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
        super(map);
        this.mPosition = position;
        this.mIcon = icon;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.mIcon = icon;
        mMap.iconChanged(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    /**
     * The view showing this marker in its MapView (null until the main thread has shown it, or
     * after clear()); performClick() on it is a tap on the marker.
     */
    public View getView() {
        return mView;
    }
}
