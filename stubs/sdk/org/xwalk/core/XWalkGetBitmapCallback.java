// Stands in for Crosswalk (org.xwalk.core.XWalkGetBitmapCallback): receives the screenshot taken by
// XWalkCordovaView.captureBitmapAsync.
package org.xwalk.core;

import android.graphics.Bitmap;

public abstract class XWalkGetBitmapCallback {

    /** bitmap is null and response non-zero when the capture failed; response 0 on success. */
    public abstract void onFinishGetBitmap(Bitmap bitmap, int response);
}
