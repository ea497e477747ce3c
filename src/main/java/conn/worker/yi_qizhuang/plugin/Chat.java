/*
 * Opens an instant-messaging conversation for the "chat" action by reading pl_user and personId
 * from the first argument's JSON object and passing them to IMManager.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.im.IMManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Chat extends CordovaPlugin {

    public static final String ACTION_OPEN = "chat";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals(ACTION_OPEN) && args.length() >= 1) {
            try {
                // If either key is missing, getString throws and the exception is caught here, so
                // no conversation starts.
                String plUser = args.getJSONObject(0).getString("pl_user");
                String personId = args.getJSONObject(0).getString("personId");

                IMManager.getInstance(cordova.getActivity()).startAConversation(personId, plUser);

            } catch (JSONException e) {

            }
        }
        // True is returned for every action, including unknown ones, and no callback result is
        // ever sent.
        return true;
    }
}
