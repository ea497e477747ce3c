/*
 * Cordova plugin for the "broadCastAppWebUrl" action. When the host activity is a MainNewActivity
 * and the first argument is a URL that URLPathManager recognizes as the mart main page, the
 * activity broadcasts that the H5 search keywords should be cleared.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.module.URLPathManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 服务网进入首页，清空H5里面的搜索关键字
 */
public class BroadCastAppWebUrl extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("broadCastAppWebUrl")) {
            if (cordova.getActivity() instanceof MainNewActivity) {
                // Any other URL, or a different host activity, is still acknowledged with true but
                // changes nothing.
                if (URLPathManager.getInstance().isPathMartMainPage(args.getString(0))) {
                    ((MainNewActivity) cordova.getActivity()).sendBroadcastClearSearchKeyWords(cordova.getActivity());// 清空搜索文字，更新UI
                }
            }
            return true;
        }
        return false;
    }

}
