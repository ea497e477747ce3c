// Stands in for Chromium inside Crosswalk (org.chromium.base.ApplicationStatus): the application
// context. The process's current Application (android.app.ActivityThread) is asked first, since
// code may ask before any engine exists; the context recorded when XWalkWebViewEngine was made is
// the fallback.
package org.chromium.base;

import android.content.Context;

public class ApplicationStatus {

    private static volatile Context sApplicationContext;

    public static void initialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return (Context) app;
            }
        } catch (Exception e) {
            // not in an app process: use the recorded context
        }
        return sApplicationContext;
    }
}
