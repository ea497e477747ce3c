/*
 * Handles "uniqueCompany" by copying the chosen company id and manager degree from the first
 * argument into the User singleton, marking the user logged in, and then opening MainNewActivity.
 * Which launch path is taken depends on whether the host is already a MainNewActivity.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniqueCompany extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("uniqueCompany")) {

            // A missing key throws before the login flags are set, which can leave user state
            // partly updated, but navigation below still happens.
            try {
                JSONObject jsObj = args.getJSONObject(0);
                User.getInstance().mUserEntity.setCompanyId(jsObj.getString("top_companyId"));
                User.getInstance().mUserEntity.setManagerDegree(jsObj.getString("top_managerDegree"));
                User.getInstance().mUserEntity.setLogin(true);
                User.getInstance().setLogin();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Inside MainNewActivity the main page URL is passed as the "url" extra; otherwise the
            // activity starts without it and the current one is closed through ActivityManager.
            if (cordova.getActivity() instanceof MainNewActivity) {
                Intent intent = new Intent(cordova.getActivity(), MainNewActivity.class);
                intent.putExtra("url", URLPathManager.getInstance().getPathMainPage(cordova.getActivity()));
                cordova.getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(cordova.getActivity(), MainNewActivity.class);
                cordova.getActivity().startActivity(intent);
                ActivityManager.getActivityManager().closeActivity(
                        cordova.getActivity());
            }

            return true;
        }
        return false;
    }
}
