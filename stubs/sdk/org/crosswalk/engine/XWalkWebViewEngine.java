// Stands in for the Crosswalk Cordova engine (org.crosswalk.engine.XWalkWebViewEngine): Cordova's
// system WebView engine built on an XWalkCordovaView, chosen in config.xml with
// <preference name="webview" value="org.crosswalk.engine.XWalkWebViewEngine" />.
package org.crosswalk.engine;

import android.content.Context;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.chromium.base.ApplicationStatus;

public class XWalkWebViewEngine extends SystemWebViewEngine {

    /** Used by Cordova, which makes the engine named by the "webview" preference by reflection. */
    public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
        super(new XWalkCordovaView(context), preferences);
        ApplicationStatus.initialize(context);
    }
}
