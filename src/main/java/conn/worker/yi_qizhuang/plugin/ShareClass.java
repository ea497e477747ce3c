/*
 * Opens a ShareDialog on each shareAction call and loads its share data from
 * URLPathManager.MART_GOODS_DETAIL_URL_BASE followed by the page's first argument; other actions
 * return false.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.view.ShareDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * @describ: 多分享
 */
public class ShareClass extends CordovaPlugin{
    private ShareDialog weChatShareDialog;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals("shareAction")){

            weChatShareDialog = new ShareDialog(cordova.getActivity());
            weChatShareDialog.setCanceledOnTouchOutside(true);
            weChatShareDialog.show();
            String suf = URLPathManager.MART_GOODS_DETAIL_URL_BASE;
            String url = args.getString(0);
            // Plain concatenation with no separator added: an argument "123" is appended directly
            // after the base.
            weChatShareDialog.getShareInfo(suf + url);

            return true;
        }
        return false;
    }

}
