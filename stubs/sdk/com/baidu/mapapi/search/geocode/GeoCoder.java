// Stand-in for the Baidu Map SDK's GeoCoder: reverse geocoding is handed to the platform's
// android.location.Geocoder on a worker thread, and the result goes to the listener on the main
// thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GeoCoder {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GeoCoder");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile OnGetGeoCoderResultListener mListener;
    private volatile boolean mDestroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns false when no lookup is started (no point, or destroyed); otherwise the result
     * arrives later through the listener.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option.mLocation == null) {
            return false;
        }
        final LatLng point = option.mLocation;
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(point);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnGetGeoCoderResultListener listener = mListener;
                        if (!mDestroyed && listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mWorker.shutdownNow();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    private ReverseGeoCodeResult lookUp(LatLng point) {
        String city = null;
        if (Geocoder.isPresent()) {
            try {
                // Baidu answers in Chinese (the app cuts the trailing "市"), so Chinese names are asked for.
                List<Address> addresses = new Geocoder(SDKInitializer.getAppContext(), Locale.SIMPLIFIED_CHINESE)
                        .getFromLocation(point.latitude, point.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // Only the city is filled in; Baidu's result also carries the province,
                    // district and street.
                    city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                }
            } catch (IOException e) {
                // No geocoding service reachable: reported as nothing found.
            } catch (IllegalArgumentException e) {
                // Point out of range: nothing found.
            }
        }
        if (city == null) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.city = city;
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, detail);
    }
}
