/*
 * Opens the native chat screen for a group whose id arrives as the "gid" field of the first
 * argument object.
 */
package conn.worker.yi_qizhuang.plugin;

import android.content.Intent;

import conn.worker.yi_qizhuang.im.chatting.ChatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ToChatPage extends CordovaPlugin {
    public static final String ACTION_TO_CHAT_PAGE = "toChatPage";

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_TO_CHAT_PAGE)) {
            String groupId = args.getJSONObject(0).getString("gid");
            Intent ints = new Intent(cordova.getActivity(), ChatActivity.class);
            ints.putExtra("conv_title", "88888");
            // The id arrives as a string and is parsed to a Long, so a non-numeric value makes
            // Long.valueOf throw NumberFormatException.
            ints.putExtra("groupId", Long.valueOf(groupId));
            cordova.getActivity().startActivity(ints);
        }
        return true;
    }
}
