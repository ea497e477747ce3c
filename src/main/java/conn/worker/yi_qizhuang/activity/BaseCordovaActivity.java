package conn.worker.yi_qizhuang.activity;

import android.os.Bundle;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import conn.worker.yi_qizhuang.im.IMManager;

import org.apache.cordova.CordovaActivity;

/**
 * Base of the Cordova page hosts. cordova-android creates the web view only on the first
 * loadUrl, so onCreate creates it at once: subclasses use appView right after super.onCreate.
 * It registers on no event bus; subclasses that want IM events register themselves.
 */
public class BaseCordovaActivity extends CordovaActivity {

    // 屏幕高度(px)
    protected int mHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full display height in pixels, read once at creation. It is not updated on rotation.
        mHeight = getResources().getDisplayMetrics().heightPixels;
        // Must follow super.onCreate and come before any subclass code that uses appView.
        init();
        ActivityManager.getActivityManager().onCreateActivity(this);
    }

    @Override
    public void onDestroy() {
        // The entry is dropped before the Cordova teardown runs.
        ActivityManager.getActivityManager().onDestroyActivity(this);
        super.onDestroy();
    }

    /**
     * IM 登录状态变化（如被其他设备踢下线）
     */
    public void onEventMainThread(LoginStateChangeEvent e) {
        IMManager.getInstance(this).processLoginStateChange(this, e);
    }
}
