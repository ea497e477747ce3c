/*
 * Opens a promotion page from the "type" and "url" extras, and goes to the main activity when the
 * user backs out past the first page.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class PromotionActivity extends BaseNoticeShareCordovaActivity {

    String mType, mUrl;

    private static final String TYPE_INNER = "1";
    private static final String TYPE_OUTER = "2";

    @Override
    void initData(Intent intent) {
        mType = intent.getStringExtra("type");
        mUrl = intent.getStringExtra("url");
    }

    /**
     * url 替换
     */
    @Override
    String getUrlToLoad() {
        String urlPath;
        if (TYPE_INNER.equals(mType)) {
            urlPath = URLPathManager.getInstance().getComBasePath(this);
            urlPath += mUrl.substring(mUrl.indexOf('#') + 2);
            return urlPath;
        }else {
            urlPath = mUrl;
        }
        return urlPath;
    }

    @Override
    protected void handleBack() {
        if (!appView.canGoBack()) {
            Intent intent = new Intent(PromotionActivity.this, MainNewActivity.class);
            startActivity(intent);
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            appView.backHistory();
        }
    }
}
