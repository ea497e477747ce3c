// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context that the other
// map stand-ins (icons from resources, the reverse geocoder) need, since they take no context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * For the other stand-ins: the context given to initialize(), as the real SDK requires it
     * before any map class is used.
     */
    public static Context getAppContext() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return sContext;
    }
}
