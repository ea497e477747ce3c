// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request the app sends
// to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Chosen by the app to recognise the response; WeChat hands it back in BaseResp.transaction. */
    public String transaction;
}
