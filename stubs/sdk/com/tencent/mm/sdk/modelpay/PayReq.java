// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): a WeChat Pay request
// built from the prepay order that the app's server obtained.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
