// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: icons from a bitmap drawable resource
// or a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return fromBitmap(((BitmapDrawable) SDKInitializer.getAppContext().getResources().getDrawable(resId)).getBitmap());
    }

    /** The icon is a copy: callers recycle their bitmap once the marker is added. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
