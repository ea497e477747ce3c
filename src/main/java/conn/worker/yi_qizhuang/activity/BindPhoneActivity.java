/*
 * Shows the phone-binding page, whose address URLPathManager supplies in initData. It reports
 * RESULT_CODE_BIND_OK to the caller after setBindPhoneResultCode(true), and otherwise leaves
 * RESULT_OK as the result on back.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class BindPhoneActivity extends BaseNoticeShareCordovaActivity {

    /**
     * Request code for callers that start this screen for a result.
     */
    public static final int REQ_BIND = 88;
    public static final int RESULT_CODE_BIND_OK = 1;

    String mUrl;

    /**
     * Starts as Activity.RESULT_OK (-1) and changes to RESULT_CODE_BIND_OK only on a successful
     * bind.
     */
    int resultCode = RESULT_OK;

    @Override
    void initData(Intent intent) {
        mUrl = URLPathManager.getInstance().getPathBindTelephone(this);
    }

    @Override
    String getUrlToLoad() {
        return mUrl;
    }

    /**
     * A false argument does nothing, so the screen stays open with its current result.
     */
    public void setBindPhoneResultCode(boolean isOk){
        if(isOk) {
            resultCode = RESULT_CODE_BIND_OK;
            setResult(resultCode);
            ActivityManager.getActivityManager().closeActivity(this);
        }
    }

    @Override
    protected void handleBack() {
        // The result is set on every back press, even when only stepping back in web history, so
        // the latest value stands when the screen closes.
        setResult(resultCode);
        if (appView.canGoBack() == false) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            appView.backHistory();
        }
    }
}
