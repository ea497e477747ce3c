// Stands in for Chromium inside Crosswalk (org.chromium.base.ApplicationStatus): the application
// context, recorded when XWalkWebViewEngine is made.
package org.chromium.base;

import android.content.Context;

public class ApplicationStatus {

    private static volatile Context sApplicationContext;

    public static void initialize(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
