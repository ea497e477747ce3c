/*
 * Follows the same flow as Share, but for the "shareProject" action. Args are [params,
 * triggerType], and each params key becomes a ShareItem. With "click", a single timeline or
 * message item is shared at once through WXShareUtil, and several items open a
 * MultipleShareDialogForProject. With "auto", the task is only stored in the static mTask, and the
 * activity is not touched.
 */
package conn.worker.yi_qizhuang.plugin;

import android.text.TextUtils;

import conn.worker.yi_qizhuang.bean.ShareItem;
import conn.worker.yi_qizhuang.bean.ShareTask;
import conn.worker.yi_qizhuang.view.MultipleShareDialogForProject;
import conn.worker.yi_qizhuang.wxapi.WXShareUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 分享加响应点击的方式触发
 */
public class ShareProject extends CordovaPlugin {
    private MultipleShareDialogForProject shareDialog;

    /**
     * Static and shared by every instance; kept until the next auto request replaces it.
     */
    public static ShareTask mTask;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean flag = false;
        if (action.equals("shareProject")) {
            try {
                ShareTask task = parseArgsToShareTask(args);
                if (task != null) {
                    if(TextUtils.equals(task.getTriggerType(), "click")) {
                        // The size counts every key, onEvent included, so only a lone timeline or
                        // message item is shared directly.
                        if (task.getItems().size() == 1) {
                            if (task.getItems().containsKey("timeline")) {
                                WXShareUtil.getInstance(cordova.getActivity()).share2Circle(task.getItems().get("timeline"));
                            } else if (task.getItems().containsKey("message")) {
                                WXShareUtil.getInstance(cordova.getActivity()).share2Friends(task.getItems().get("message"));
                            }
                        } else if (task.getItems().size() > 1) {
                            // Set only on the dialog path; direct shares leave the type untouched.
                            task.setType("1");
                            // execute runs on the web view's bridge thread; the sheet opens on the UI thread.
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareDialog = new MultipleShareDialogForProject(cordova.getActivity(), task);
                                    shareDialog.setCanceledOnTouchOutside(true);
                                    shareDialog.show();
                                }
                            });
                        }
                    } else if(TextUtils.equals(task.getTriggerType(), "auto")) {
                        // No share icon is requested here, unlike Share.
                        mTask = task;
                    }

                }
            } catch (JSONException e) {
                callbackContext.error(e.getMessage());
            }

            // Returns true even when args fail to parse; the page gets the parse error.
            flag = true;
        }
        return flag;
    }

    /**
     * Needs exactly two args or throws, and execute's catch passes the message to the page. A
     * params value that is not an object also throws, and missing fields become empty strings.
     */
    private ShareTask parseArgsToShareTask(JSONArray args) throws JSONException {
        if (args.length() != 2) {
            throw new JSONException("");
        }

        Map<String, ShareItem> items = new HashMap<>();
        String triggerType = args.getString(1);
        JSONObject params = args.getJSONObject(0);
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()){
            String key = iterator.next();
            JSONObject item = params.getJSONObject(key);
            ShareItem shareItem = new ShareItem();

            // Unlike Share, this onEvent branch reads no classicalProjectId, so that field is not
            // filled.
            if ("onEvent".equals(key)){
                shareItem.setEventId(item.optString("eventId"));
                shareItem.setPersonId(item.optString("personId"));
                shareItem.setCompanyId(item.optString("companyId"));
                shareItem.setProjectId(item.optString("projectId"));
            } else {
                shareItem.setTitle(item.optString("title"));
                shareItem.setDesc(item.optString("desc"));
                shareItem.setLink(item.optString("link"));
                shareItem.setImgUrl(item.optString("imgUrl"));
            }

            items.put(key, shareItem);
        }

        ShareTask task = new ShareTask();
        task.setItems(items);
        task.setTriggerType(triggerType);
        return task;
    }

}
