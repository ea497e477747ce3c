// Stands in for the old WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the message
// shared to WeChat, made of a media object (a web page here), a title, a description and a thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** The content of a message, e.g. WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** The thumbnail as JPEG bytes. */
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }

    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
