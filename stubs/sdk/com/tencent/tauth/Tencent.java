// Stands in for the QQ SDK (com.tencent.tauth.Tencent) and for the QQ app itself. The stand-in QQ
// accepts every share it is sent and keeps its parameters in sharedToQQ. QQ answers the activity
// that shared with onActivityResult(REQUEST_QQ_SHARE, resultCode, data): a run builds data with
// completeIntent, cancelIntent or errorIntent and delivers it (under Robolectric:
// shadowOf(activity).callOnActivityResult). onActivityResultData and handleResultData read it back
// and call the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** The request code of the activity result that carries a QQ share's outcome. */
    public static final int REQUEST_QQ_SHARE = 10103;

    /** A copy of the parameters of every share QQ accepted, oldest first. A run reads (or clears) it. */
    public static final List<Bundle> sharedToQQ = Collections.synchronizedList(new ArrayList<Bundle>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The outcome arrives later through onActivityResultData or handleResultData. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Bundle kept = new Bundle(params);
        kept.putString("appId", appId);
        sharedToQQ.add(kept);
    }

    /** Handles the result of a QQ share (REQUEST_QQ_SHARE); false for any other request code. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        return handleResultData(data, listener);
    }

    /** Passes the outcome in data to the listener; no data means the user left QQ: onCancel. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        String result = data == null ? null : data.getStringExtra("qq_result");
        if ("complete".equals(result)) {
            String response = data.getStringExtra("qq_response");
            try {
                listener.onComplete(new JSONObject(response == null ? "{}" : response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", response));
            }
        } else if ("error".equals(result)) {
            listener.onError(new UiError(data.getIntExtra("qq_error_code", 0),
                    data.getStringExtra("qq_error_message"), data.getStringExtra("qq_error_detail")));
        } else {
            listener.onCancel();
        }
        return true;
    }

    /** QQ's answer when the share went through; response is the JSON text QQ returns. */
    public static Intent completeIntent(String response) {
        return new Intent().putExtra("qq_result", "complete").putExtra("qq_response", response);
    }

    public static Intent cancelIntent() {
        return new Intent().putExtra("qq_result", "cancel");
    }

    public static Intent errorIntent(int errorCode, String errorMessage, String errorDetail) {
        return new Intent().putExtra("qq_result", "error").putExtra("qq_error_code", errorCode)
                .putExtra("qq_error_message", errorMessage).putExtra("qq_error_detail", errorDetail);
    }
}
