/*
 * Routes four Cordova actions to native sharing. Two of them open a ShareDialog and hand it a URL
 * built from a class constant plus the first argument; the other two build a share entry object
 * and pass it the activity and the raw string arguments. Each handled action returns true even
 * when the argument checks fail and nothing is shared, and only unknown actions return false.
 */
package conn.worker.yi_qizhuang.plugin;

import conn.worker.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.worker.yi_qizhuang.module.ShareEntryInvitationComment;
import conn.worker.yi_qizhuang.module.ShareEntryInvitationCompany;
import conn.worker.yi_qizhuang.module.ShareEntryProject;
import conn.worker.yi_qizhuang.view.ShareDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareShow extends CordovaPlugin {

    /**
     * Holds the most recently opened dialog; each dialog-opening action replaces it with a new
     * instance.
     */
    private ShareDialog weChatShareDialog;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("shareCompanyShow")) {
            if (args != null && args.length() >= 2) {
                // The second argument is a status code compared as a string, so any value other
                // than "1", "2" or "3" opens no dialog.
                String showStatus = args.getString(1);
                // Statuses "1" and "2" share through the ShareEntryCompleteProj.URL prefix, while
                // "3" uses the ShareEntryProject.URL route.
                if (showStatus.equals("1") || showStatus.equals("2")) {
                    weChatShareDialog = new ShareDialog(cordova.getActivity());
                    // A touch outside the dialog cancels it, and the dialog is shown before its
                    // share URL is supplied.
                    weChatShareDialog.setCanceledOnTouchOutside(true);
                    weChatShareDialog.show();
                    weChatShareDialog.getShareInfo(ShareEntryCompleteProj.URL + args.getString(0));
                } else if (showStatus.equals("3")) {
                    weChatShareDialog = new ShareDialog(cordova.getActivity());
                    weChatShareDialog.setCanceledOnTouchOutside(true);
                    weChatShareDialog.show();
                    weChatShareDialog.getShareInfo(ShareEntryProject.URL + args.getString(0));
                }
            }
            return true;
        } else if (action.equals("inviteOwnerEvaluate")) {
            // Only an exact count of three triggers the share, and the arguments are passed
            // through in order.
            if (args.length() == 3) {
                ShareEntryInvitationComment shareEntry = new ShareEntryInvitationComment();
                shareEntry.share(cordova.getActivity(), args.getString(0), args.getString(1), args.getString(2));
            }
            return true;
        } else if (action.equals("shareProject")) {
            weChatShareDialog = new ShareDialog(cordova.getActivity());
            weChatShareDialog.setCanceledOnTouchOutside(true);
            weChatShareDialog.show();
            weChatShareDialog.getShareInfo(ShareEntryProject.URL + args.getString(0));
            return true;
        } else if (action.equals("inviteIntoCompany")) {
            if (args.length() == 4) {
                ShareEntryInvitationCompany shareEntry = new ShareEntryInvitationCompany();
                shareEntry.share(cordova.getActivity(), args.getString(0), args.getString(1), args.getString(2), args.getString(3));
            }
            return true;
        }
        return false;
    }

}
