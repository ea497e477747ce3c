// Stand-in for the Baidu Map SDK's BaiduMap: the state of one MapView (overlays, map status, the
// user's position) and its listeners. It may be called from any thread; views change and
// listeners run on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Zoom level of a new map, as in the real SDK. */
    private static final float DEFAULT_ZOOM = 12.0f;

    private final MapView mMapView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private volatile MapStatus mStatus = new MapStatus(null, DEFAULT_ZOOM);
    private volatile MyLocationData mLocationData;
    private volatile MyLocationConfiguration mLocationConfiguration;
    private volatile boolean mMyLocationEnabled;
    private volatile OnMarkerClickListener mMarkerClickListener;
    private volatile OnMapStatusChangeListener mStatusChangeListener;
    private volatile boolean mDestroyed;

    BaiduMap(MapView mapView) {
        this.mMapView = mapView;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.mMarkerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.mStatusChangeListener = listener;
    }

    /**
     * Moves the map; the status changes at once, and the status listener hears start, change and
     * finish on the main thread, as after a real move.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        final MapStatus from;
        final MapStatus to;
        synchronized (this) {
            from = mStatus;
            to = update.applyTo(from);
            mStatus = to;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mMapView.relayout();
                OnMapStatusChangeListener listener = mStatusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(from);
                    listener.onMapStatusChange(to);
                    listener.onMapStatusChangeFinish(to);
                }
            }
        });
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        final Overlay overlay = options.newOverlay(this);
        synchronized (mOverlays) {
            mOverlays.add(overlay);
        }
        if (overlay instanceof Marker) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Marker marker = (Marker) overlay;
                    if (!mDestroyed && !marker.mRemoved) {
                        mMapView.showMarker(marker);
                    }
                }
            });
        }
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        synchronized (mOverlays) {
            for (Overlay overlay : mOverlays) {
                if (overlay instanceof Marker) {
                    ((Marker) overlay).mRemoved = true;
                }
            }
            mOverlays.clear();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mMapView.removeMarkers();
            }
        });
    }

    /** The markers on the map, in the order they were added (for tests; not in the real SDK). */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        synchronized (mOverlays) {
            for (Overlay overlay : mOverlays) {
                if (overlay instanceof Marker) {
                    markers.add((Marker) overlay);
                }
            }
        }
        return markers;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.mMyLocationEnabled = enabled;
        myLocationChanged();
    }

    public void setMyLocationData(MyLocationData data) {
        this.mLocationData = data;
        myLocationChanged();
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.mLocationConfiguration = configuration;
        myLocationChanged();
    }

    boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    MyLocationConfiguration getLocationConfiguration() {
        return mLocationConfiguration;
    }

    void iconChanged(final Marker marker) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mMapView.updateMarker(marker);
            }
        });
    }

    /** Main thread: a tap on a marker's view. */
    void markerClicked(Marker marker) {
        OnMarkerClickListener listener = mMarkerClickListener;
        if (!mDestroyed && listener != null) {
            listener.onMarkerClick(marker);
        }
    }

    /** Called by MapView.onDestroy: nothing more reaches the listeners. */
    void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private void myLocationChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    mMapView.updateMyLocation();
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
