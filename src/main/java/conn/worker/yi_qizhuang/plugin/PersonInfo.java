/*
 * For the "getInfo" action, sends the login state to the page as JSON through the success
 * callback. When the user is signed in, the JSON also includes the person id and the manager and
 * member degrees from the User singleton.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.L;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取私人信息
 */
public class PersonInfo extends CordovaPlugin {

	public static final String ACTION_GET_INFO = "getInfo";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION_GET_INFO)) {
			echo(callbackContext);
		}

		// True is returned for every action, even when echo is not called.
		return true;
	}
	
	private void echo(CallbackContext callbackContext) {
		JSONObject json = new JSONObject();
		try {
			// A user who is not logged in gets only {"isSignIn":"N"}, while a logged-in user gets
			// four fields with isSignIn "Y".
			if (User.getInstance().isLogin()) {
				json.put("personId", User.getInstance().getPersonId());
				json.put("managerDegree", User.getInstance().mUserEntity.getManagerDegree());
				json.put("memberDegree", User.getInstance().mUserEntity.getMemberDegree());
				json.put("isSignIn", "Y");
			} else {
				json.put("isSignIn", "N");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("persion info:" + json);
		callbackContext.success(json);
	}
	
}
