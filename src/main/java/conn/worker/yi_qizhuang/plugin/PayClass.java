/*
 * Starts a WeChat Pay or Alipay payment chosen by the action. It first stores the callback context
 * on MainNewActivity through setH5Callback, and then hands the arguments to WXPayModule or
 * AlipayAction.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.alipay.AlipayAction;
import conn.worker.yi_qizhuang.wxapi.WXPayModule;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择支付方式
 */
public class PayClass extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action.equals("payViaWx")) {
			
			// Exactly three arguments are required; they reach pay in the order args[1], args[2],
			// args[0]. With any other count nothing is registered or paid, yet true is returned.
			if (args != null && args.length() == 3) {
				
				((MainNewActivity) cordova.getActivity()).setH5Callback(callbackContext);

				WXPayModule mWXPayModule = new WXPayModule(cordova.getActivity());
				mWXPayModule.pay(args.getString(1),args.getString(2), args.getString(0));
			}

			return true;
		} else if (action.equals("payViaAlipay")) {
			
			// Exactly two arguments are required; they are passed as args[1], then args[0].
			if (args != null && args.length() == 2) {
				
				((MainNewActivity) cordova.getActivity()).setH5Callback(callbackContext);
				
				AlipayAction mAlipayAction = new AlipayAction(cordova.getActivity());
				mAlipayAction.pay(args.getString(1), args.getString(0));
			}

			return true;
		}
		return false;
	}

}
