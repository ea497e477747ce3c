// Stand-in for the Baidu Location SDK's LocationClient: hands on to the platform LocationManager
// (last known fix of the GPS/network providers, then updates every scan span) and delivers each
// fix as a BDLocation to the registered listeners on the main thread. No fix, no delivery.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the platform LocationManager: start() picks the newest last-known fix from the chosen
 * providers, then requests updates; deliver() hands each fix to every listener while started.
 */
public class LocationClient {
    private final LocationManager mLocationManager;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private volatile boolean mStarted;
    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mLocationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.mOption = option;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        List<String> providers = providers();
        Location last = null;
        for (String provider : providers) {
            try {
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException e) {
                // No location permission: nothing to read.
            }
        }
        if (last != null) {
            final Location fix = last;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
        for (String provider : providers) {
            try {
                // A scan span below 1000 ms asks the platform for updates as often as it gives
                // them, whereas the Baidu SDK locates only once for such a span.
                mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0f, mPlatformListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission: no updates.
            }
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mMainHandler.removeCallbacksAndMessages(null);
        mLocationManager.removeUpdates(mPlatformListener);
    }

    private List<String> providers() {
        List<String> all = mLocationManager.getAllProviders();
        List<String> wanted = new ArrayList<String>();
        if (mOption.mOpenGps && all.contains(LocationManager.GPS_PROVIDER)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (all.contains(LocationManager.NETWORK_PROVIDER)) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    /** Runs on the main thread. */
    private void deliver(Location location) {
        if (!mStarted) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
