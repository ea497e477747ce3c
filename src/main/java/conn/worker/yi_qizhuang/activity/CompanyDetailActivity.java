/*
 * Shows a company profile page whose address URLPathManager builds from the "companyId" extra read
 * in initData.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

/**
 * 公司详情
 */
public class CompanyDetailActivity extends BaseShareCordovaActivity {
    public static final String KEY_COM_ID = "companyId";
    /**
     * The default "0" is replaced in initData, becoming null if the extra is absent.
     */
    private String compId = "0";
    @Override
    public void initData(Intent intent) {
        compId = getIntent().getStringExtra(KEY_COM_ID);
    }

    @Override
    public String getUrlToLoad(){
        return URLPathManager.getInstance().getPathCompanyProfile(this, compId);
    }
}
