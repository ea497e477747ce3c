package conn.worker.yi_qizhuang.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import conn.worker.yi_qizhuang.activity.ActivityManager;

/**
 * Base of the IM and album screens: the screen size in px, and the app's list of open screens.
 */
public class BaseActivity extends Activity {

    protected int mWidth;
    protected int mHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full display size in pixels, read once in onCreate.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Registered after super.onCreate and unregistered before super.onDestroy, so the list
        // holds the activity only between the two.
        ActivityManager.getActivityManager().onCreateActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getActivityManager().onDestroyActivity(this);
        super.onDestroy();
    }
}
