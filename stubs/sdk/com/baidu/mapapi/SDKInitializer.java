// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context that the other
// map stand-ins (icons from resources, the reverse geocoder) need, since they take no context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** For the other stand-ins: the context given to initialize(). */
    public static Context getAppContext() {
        return sContext;
    }
}
