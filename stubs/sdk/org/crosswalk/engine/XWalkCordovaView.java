// Stands in for the Crosswalk Cordova view (org.crosswalk.engine.XWalkCordovaView): the web view of
// XWalkWebViewEngine, here Cordova's SystemWebView, which can take a screenshot of itself.
package org.crosswalk.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.engine.SystemWebView;
import org.xwalk.core.XWalkGetBitmapCallback;

public class XWalkCordovaView extends SystemWebView {

    public XWalkCordovaView(Context context) {
        super(context);
    }

    /**
     * Draws the view as it is now into a bitmap of the size it was measured to (at least 1x1) and hands it to
     * callback on the main thread: (bitmap, 0), or (null, 1) when drawing failed.
     */
    public void captureBitmapAsync(final XWalkGetBitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    bitmap = Bitmap.createBitmap(Math.max(1, getMeasuredWidth()), Math.max(1, getMeasuredHeight()),
                            Bitmap.Config.ARGB_8888);
                    draw(new Canvas(bitmap));
                } catch (RuntimeException e) {
                    callback.onFinishGetBitmap(null, 1);
                    return;
                }
                callback.onFinishGetBitmap(bitmap, 0);
            }
        });
    }
}
