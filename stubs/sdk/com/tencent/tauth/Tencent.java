// Stands in for the QQ SDK (com.tencent.tauth.Tencent) and for the QQ app itself. The stand-in QQ
// accepts every share it is sent and keeps a copy of its parameters in sharedToQQ. QQ answers the
// activity that shared with onActivityResult(10103, resultCode, data), where data's string extra
// "qq_result" is "complete" (with the answer text in "qq_response"), "error" or anything else
// (or no data: the user left QQ); onActivityResultData and handleResultData read it back and call
// the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** The request code of the activity result that carries a QQ share's outcome. */
    private static final int REQUEST_QQ_SHARE = 10103;

    /** A copy of the parameters of every share QQ accepted, oldest first. A run reads (or clears) it. */
    public static final List<Bundle> sharedToQQ = Collections.synchronizedList(new ArrayList<Bundle>());

    private Tencent() {
    }

    /** No QQ server to register with, so appId and context are not needed. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The outcome arrives later through onActivityResultData or handleResultData. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Starts no QQ screen and never calls listener, unlike the SDK, which opens QQ from
        // activity.
        sharedToQQ.add(new Bundle(params));
    }

    /** Handles the result of a QQ share (request code 10103); other request codes are ignored. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode == REQUEST_QQ_SHARE) {
            handleResultData(data, listener);
        }
    }

    /** Passes the outcome in data to the listener. */
    public static void handleResultData(Intent data, IUiListener listener) {
        String result = data == null ? null : data.getStringExtra("qq_result");
        if ("complete".equals(result)) {
            listener.onComplete(data.getStringExtra("qq_response"));
        } else if ("error".equals(result)) {
            listener.onError(new UiError());
        } else {
            listener.onCancel();
        }
    }
}
