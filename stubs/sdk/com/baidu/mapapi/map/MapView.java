// Stand-in for the Baidu Map SDK's MapView: a FrameLayout with no map tiles. Child 0 is the
// overlay layer, where each marker is an ImageView of its icon placed at its point (Mercator
// projection around the map centre, about 1 px per metre at zoom 18, halving per level below),
// and the user's position is drawn with the configured icon; child 1 is the logo.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    /** Radius of the spherical Mercator projection, in metres. */
    private static final double MERCATOR_RADIUS = 6378137.0d;
    private static final int MAX_OFFSET = 1000000;

    private final FrameLayout mLayer;
    private final ImageView mMyLocationView;
    private final BaiduMap mMap;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
        mLayer = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                layoutOverlays(right - left, bottom - top);
            }
        };
        addView(mLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("百度地图");
        logo.setTextColor(Color.GRAY);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        mMyLocationView = new ImageView(context);
        mMyLocationView.setVisibility(View.GONE);
        mLayer.addView(mMyLocationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMap = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty here, since this map draws no tiles; Baidu's MapView pauses and resumes its map
     * rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.destroy();
        mLayer.removeAllViews();
    }

    /** Main thread. */
    void showMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(marker.getIcon().getBitmap());
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.markerClicked(marker);
            }
        });
        marker.mView = view;
        mLayer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Main thread. */
    void updateMarker(Marker marker) {
        if (marker.mView != null) {
            marker.mView.setImageBitmap(marker.getIcon().getBitmap());
        }
    }

    /** Main thread: removes every marker view, keeping the user's position. */
    void removeMarkers() {
        for (int i = mLayer.getChildCount() - 1; i >= 0; i--) {
            View child = mLayer.getChildAt(i);
            if (child.getTag() instanceof Marker) {
                ((Marker) child.getTag()).mView = null;
                mLayer.removeViewAt(i);
            }
        }
    }

    /** Main thread. */
    void updateMyLocation() {
        MyLocationConfiguration configuration = mMap.getLocationConfiguration();
        boolean shown = mMap.isMyLocationEnabled() && mMap.getLocationData() != null
                && configuration != null && configuration.customMarker != null;
        if (shown) {
            mMyLocationView.setImageBitmap(configuration.customMarker.getBitmap());
        }
        mMyLocationView.setVisibility(shown ? View.VISIBLE : View.GONE);
        mLayer.requestLayout();
    }

    /** Main thread: places the overlays after a map move. */
    void relayout() {
        mLayer.requestLayout();
    }

    private void layoutOverlays(int width, int height) {
        MapStatus status = mMap.getMapStatus();
        for (int i = 0; i < mLayer.getChildCount(); i++) {
            View child = mLayer.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LatLng point;
            boolean anchorBottom;
            if (child.getTag() instanceof Marker) {
                point = ((Marker) child.getTag()).getPosition();
                anchorBottom = true;
            } else {
                MyLocationData data = mMap.getLocationData();
                point = data == null ? null : new LatLng(data.latitude, data.longitude);
                anchorBottom = false;
            }
            int x = width / 2;
            int y = height / 2;
            if (point != null && status.target != null) {
                double scale = Math.pow(2, status.zoom - 18);
                x += clamp((mercatorX(point.longitude) - mercatorX(status.target.longitude)) * scale);
                y -= clamp((mercatorY(point.latitude) - mercatorY(status.target.latitude)) * scale);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A marker's point is the middle of its icon's bottom edge; the user's position is the icon's centre.
            int l = x - w / 2;
            int t = anchorBottom ? y - h : y - h / 2;
            child.layout(l, t, l + w, t + h);
        }
    }

    private static int clamp(double offset) {
        return (int) Math.max(-MAX_OFFSET, Math.min(MAX_OFFSET, Math.round(offset)));
    }

    private static double mercatorX(double longitude) {
        return MERCATOR_RADIUS * Math.toRadians(longitude);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.0d, Math.min(85.0d, latitude));
        return MERCATOR_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }
}
