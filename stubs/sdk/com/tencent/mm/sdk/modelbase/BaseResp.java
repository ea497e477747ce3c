// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer to a
// request, handed to IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** One of the ConstantsAPI.COMMAND_* values. */
    public abstract int getType();

    /** Writes the fields into the extras of the intent that carries this response to the app. */
    public void toBundle(Bundle b) {
        b.putInt("wx_resp_type", getType());
        b.putInt("wx_resp_errCode", errCode);
    }

    /** Reads back what toBundle wrote. */
    public void fromBundle(Bundle b) {
        errCode = b.getInt("wx_resp_errCode");
    }
}
