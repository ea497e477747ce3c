// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the message
// shared to WeChat, made of a media object (a web page here), a title and a description. The
// stand-in WeChat shows no thumbnail, so setThumbImage keeps nothing.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

    /** The content of a message, e.g. WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }

    public final void setThumbImage(Bitmap bitmap) {
    }
}
