// Stand-in for the Baidu Location SDK's LocationClientOption: the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    boolean mOpenGps;
    /** Kept as given; the stand-in passes the platform's coordinates on unconverted. */
    String mCoorType;
    /** Milliseconds between fixes; below 1000 means a single fix, as in the real SDK. */
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        this.mOpenGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.mScanSpan = scanSpan;
    }
}
