// Stands in for the QQ SDK (com.tencent.tauth.IUiListener): told how a QQ share ended.
package com.tencent.tauth;

public interface IUiListener {

    /** QQ finished the request; response is the text QQ answered with. */
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
