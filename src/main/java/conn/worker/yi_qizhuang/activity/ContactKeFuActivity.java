/*
 * Shows a contact page from URLPathManager. Back walks web history and closes the screen only from
 * its first page.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class ContactKeFuActivity extends BaseNoticeShareCordovaActivity {

    String mUrl;

    @Override
    void initData(Intent intent) {
        mUrl = URLPathManager.getInstance().getPathContactKeFu(this);
    }

    @Override
    String getUrlToLoad() {
        return mUrl;
    }

    @Override
    protected void handleBack() {
        if (appView.canGoBack() == false) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            appView.backHistory();
        }
    }
}
