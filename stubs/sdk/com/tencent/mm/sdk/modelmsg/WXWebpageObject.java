// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a link shared
// as the content of a WXMediaMessage.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
