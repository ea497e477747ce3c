// Stands in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and for the WeChat
// app itself. The stand-in WeChat is installed (a run may say otherwise with setWXAppInstalled),
// accepts every request it is sent and keeps it in sentRequests. WeChat answers by starting the
// app's wxapi.WXEntryActivity (sign-in, share) or wxapi.WXPayEntryActivity (pay): a run builds
// that intent from a response with toIntent and starts it; the activity reads it back with
// IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Every request WeChat accepted, oldest first. A run reads (or clears) it. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private static volatile boolean installed = true;

    /**
     * Ignores context, appId and checkSignature, unlike the SDK, whose api is bound to appId and
     * may check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    /** The last request WeChat accepted, or null. */
    public static BaseReq lastRequest() {
        synchronized (sentRequests) {
            return sentRequests.isEmpty() ? null : sentRequests.get(sentRequests.size() - 1);
        }
    }

    public static void setWXAppInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /**
     * The intent WeChat sends back with resp: to <package>.wxapi.WXPayEntryActivity for a
     * PayResp, to <package>.wxapi.WXEntryActivity otherwise.
     */
    public static Intent toIntent(Context context, BaseResp resp) {
        String pkg = context.getPackageName();
        String activity = resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX
                ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + activity);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static class StandInApi implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed) {
                return false;
            }
            sentRequests.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("wx_resp_type")) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("wx_resp_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
