// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayResp): WeChat's answer to a
// PayReq; errCode ERR_OK when paid, ERR_USER_CANCEL when the user backed out.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
