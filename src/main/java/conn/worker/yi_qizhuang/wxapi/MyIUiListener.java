/*
 * Turns each of the three QQ share outcomes into a short toast.
 */
package conn.worker.yi_qizhuang.wxapi;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import conn.worker.yi_qizhuang.activity.MainownerApplication;

/**
 * Result of a QQ share: a toast for success, failure or cancel.
 */
public class MyIUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        toast("分享成功");
    }

    @Override
    public void onError(UiError error) {
        toast("分享失败");
    }

    @Override
    public void onCancel() {
        toast("分享取消");
    }

    private void toast(String msg) {
        // Uses the application context, so the toast does not depend on the sharing screen still
        // being alive.
        Toast.makeText(MainownerApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
