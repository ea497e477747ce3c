package conn.worker.yi_qizhuang;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.apache.cordova.CordovaPreferences;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Under Robolectric a web view never finishes loading by itself (a run reports pages with
 * AppRun.page), so Cordova's 20 s page-load timeout would fire "Application Error" into whatever
 * test runs later. The host turns that timeout off (robolectric.properties registers this shadow).
 */
@Implements(CordovaPreferences.class)
public class NoLoadTimeout {

    @RealObject
    private CordovaPreferences real;

    @Implementation
    public int getInteger(String name, int defaultValue) {
        // Only this preference is replaced. Per the class comment, 0 is what keeps Cordova's
        // page-load timeout from firing.
        if ("LoadUrlTimeoutValue".equals(name)) {
            return 0;
        }
        // @Direct calls CordovaPreferences' own method. Without it the call would come back to
        // this shadow and recurse.
        return reflector(Real.class, real).getInteger(name, defaultValue);
    }

    @ForType(CordovaPreferences.class)
    interface Real {
        @Direct
        int getInteger(String name, int defaultValue);
    }
}
