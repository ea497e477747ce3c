package conn.worker.yi_qizhuang.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.module.Navigator;

/**
 * Base of the native (non-Cordova) screens. It adds nothing to the window in onCreate, so
 * subclasses may still call requestWindowFeature after super.onCreate. It registers on no event
 * bus; subclasses that want IM events register themselves.
 */
public class BaseActivity extends Activity {

    protected Navigator navigator = new Navigator();

    // True while the screen is in front.
    protected boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded after super.onCreate, so every subclass is listed without doing it itself.
        ActivityManager.getActivityManager().onCreateActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super so it only turns true once the screen has really resumed.
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        // The entry is dropped before super.onDestroy, so the manager stops listing this screen as
        // soon as destruction starts.
        ActivityManager.getActivityManager().onDestroyActivity(this);
        super.onDestroy();
    }

    /**
     * IM 登录状态变化（如被其他设备踢下线）
     */
    public void onEventMainThread(LoginStateChangeEvent e) {
        // Reached only when a subclass has registered itself for IM events.
        IMManager.getInstance(this).processLoginStateChange(this, e);
    }
}
