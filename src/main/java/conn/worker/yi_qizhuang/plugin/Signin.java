/*
 * Answers the "doSignin" action with one JSON object that mixes fixed platform markers with values
 * read from the shared User singleton and the URL manager, and sends it through the success
 * callback.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Signin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("doSignin")) {
            echo(callbackContext);
            return true;
        }
        return false;
    }

    /**
     * Always reports success; if a put throws JSONException, the stack trace is printed and the
     * object is sent with only the keys added before the failure.
     */
    private void echo(CallbackContext callbackContext) {
        JSONObject json = new JSONObject();
        try {
            // These three values are constants and are not read from user state.
            json.put("pl_company", "1");
            json.put("pl_platform", "2");
            json.put("pl_user", "worker");
            json.put("assetServer", URLPathManager.getInstance().getComApp(cordova.getActivity()));
            json.put("personId", User.getInstance().getPersonId());
            json.put("top_memberDegree", User.getInstance().mUserEntity.getMemberDegree());
            json.put("top_managerDegree", User.getInstance().mUserEntity.getManagerDegree());
            json.put("top_companyId", User.getInstance().mUserEntity.getCompanyId());
            json.put("openId", User.getInstance().mUserEntity.getOpenId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callbackContext.success(json);
    }
}
