// Stands in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's link to the
// installed WeChat app. Made by WXAPIFactory.createWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request (sign-in, share, pay) to WeChat; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /**
     * Reads a response that WeChat sent to the app's wxapi activity and passes it to
     * handler.onResp; false when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
