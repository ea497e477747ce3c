/*
 * Opens a project's profile page in the shared web-view base, reading the project id from the
 * "projectId" extra in initData before the URL is built.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class ProFileActivity extends  BaseShareCordovaActivity {

    private String proid;

    @Override
    public void initData(Intent intent) {
        proid = getIntent().getStringExtra("projectId");
    }

    @Override
    public String getUrlToLoad() {
        return URLPathManager.getInstance().getPathProjectProfile(this, proid);
    }

}
