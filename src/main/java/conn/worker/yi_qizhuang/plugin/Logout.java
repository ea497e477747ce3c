/*
 * For the "exit" action, shows a confirmation dialog. Pressing OK runs logout(), which logs out
 * the User singleton and then calls ActivityManager.exitApp on the activity that showed the
 * dialog.
 */
package conn.worker.yi_qizhuang.plugin;

import android.app.Activity;
import android.view.View;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.ActivityManager;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.DialogHelp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 退出应用
 */

public class Logout extends CordovaPlugin {

	public static final String ACTION_LOGOUT = "exit";

	/**
	 * This is set in execute before the dialog shows, so logout() acts on that same activity.
	 */
	private Activity mActivity;
	
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			logout();
		}
	};
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals(ACTION_LOGOUT)) {
			mActivity = cordova.getActivity();
			String message = mActivity.getResources().getString(R.string.confirm_exit);
			// The cancel listener is null, so cancelling runs no code in this plugin.
			DialogHelp.getConfirmDialog(mActivity, null, message, okClickListener, null).show();
		}

		// True is returned for every action, and no callback result is sent.
		return true;
	}
	
	private void logout() {
		User.getInstance().logout();
		ActivityManager.getActivityManager().exitApp(mActivity);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
