// Stand-in for the Baidu Location SDK's LocationClientOption: the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    /** Milliseconds between fixes. */
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        this.mOpenGps = openGps;
    }

    /** The stand-in passes the platform's coordinates on unconverted, so the type is not kept. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.mScanSpan = scanSpan;
    }
}
