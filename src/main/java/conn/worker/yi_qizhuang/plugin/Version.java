/*
 * Answers "getVersion" by reading the app's versionName through the PackageManager and returning
 * it to the web page as {"version": name} through the success callback.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.pm.PackageManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Version extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getVersion")) {
            echo(callbackContext);
            return true;
        }
        return false;
    }

    private void echo(CallbackContext callbackContext) {
        callbackContext.success(getApkVersion());
    }

    private JSONObject getApkVersion() {
        // The object is created only after the lookup succeeds, so if getPackageInfo throws
        // NameNotFoundException this stays null and echo passes null to success.
        JSONObject jsons = null;
        try {
            String versionName = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName;
            jsons = new JSONObject();
            jsons.put("version", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return jsons;
    }
}
