/*
 * Sets no layout; it asks the navigator for the update-check screen, then finishes so back never
 * returns here.
 */
package conn.worker.yi_qizhuang.activity;

import android.os.Bundle;

/**
 * 引导页：启动的第二步，直接进入检查更新页面
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator.navigateToUpdateActivity(this);
        finish();
    }
}
