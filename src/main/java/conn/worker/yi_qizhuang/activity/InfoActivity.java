/*
 * Web-content screen whose page address comes from URLPathManager.getPathMyCompany; it reads
 * nothing from the launching intent.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class InfoActivity extends BaseShareCordovaActivity {


    @Override
    public void initData(Intent intent) {

    }

    @Override
    public String getUrlToLoad() {
        return URLPathManager.getInstance().getPathMyCompany(this);
    }
}
