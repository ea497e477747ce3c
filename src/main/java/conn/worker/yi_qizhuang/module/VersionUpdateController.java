/*
 * Asks the server for the current app version and tells a callback whether an update should be
 * offered. checkVersion starts the request, and the success handler passes appVersion to
 * needUpdate. needUpdate compares dotted numeric versions and remembers the last newer server
 * version, so the same version is reported only once. A failure with a text body shows a toast and
 * does not call the callback.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.SPUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class VersionUpdateController {
    public static final String KEY_SERVER_APK_VERSION = "serverAPKVersion";
    private Context mContext;
    private IUpdateCheck mCallback;

    public VersionUpdateController(Context context, IUpdateCheck callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Last newer server version seen, or "" if none has been stored.
     */
    private String getStoredApkVersion() {
        return (String) SPUtils.get(mContext, KEY_SERVER_APK_VERSION, "");
    }

    private void storeAPKVersion(String version) {
        SPUtils.put(mContext, KEY_SERVER_APK_VERSION, version);
    }

    /**
     * Installed versionName, or "" when the lookup fails; isNewVersion treats "" as not newer.
     */
    private String getApkVersion() {
        String code = "";
        try {
            code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Compares dot-separated parts as integers from the left, and the first difference decides.
     * Empty, equal or non-numeric input gives false. If all shared parts match, newV wins only
     * when an extra part is not "0": "1.2.9" vs "1.10" is true because 2 < 10, "1.2" vs "1.2.0" is
     * false, and "1.2" vs "1.2.1" is true.
     */
    private boolean isNewVersion(String curV, String newV) {
        if (TextUtils.isEmpty(curV) || TextUtils.isEmpty(newV) || TextUtils.equals(curV, newV)) {
            return false;
        }
        String[] curVArray = curV.split("\\.");
        String[] newVArray = newV.split("\\.");
        int lenth = Math.min(curVArray.length, newVArray.length);
        for (int index = 0; index < lenth; index++) {
            int curPart;
            int newPart;
            try {
                curPart = Integer.valueOf(curVArray[index]);
                newPart = Integer.valueOf(newVArray[index]);
            } catch (NumberFormatException e) {
                return false;
            }
            if (curPart < newPart) {
                return true;
            } else if (curPart > newPart) {
                return false;
            }
        }
        if (newVArray.length > curVArray.length) {
            for (int i = curVArray.length; i < newVArray.length; i++) {
                if (!TextUtils.equals(newVArray[i], "0")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void checkVersion() {
        YiQiZhuangApi.checkVersion(versionHandler);
    }

    private void handleVersion(String rcvAPKVersion) {
        if (needUpdate(rcvAPKVersion)) {
            mCallback.needUpdate(true);
        } else {
            mCallback.needUpdate(false);
        }
    }

    /**
     * The newer version is stored before the check, so only the first report of it returns true.
     * With installed "1.0", server "1.1" and "" stored, it returns true and stores "1.1"; the next
     * check with "1.1" returns false.
     */
    public boolean needUpdate(String rcvVersion) {
        String curV = getApkVersion();
        String storeV = getStoredApkVersion();
        if (isNewVersion(curV, rcvVersion)) {
            storeAPKVersion(rcvVersion);
            if (!TextUtils.equals(storeV, rcvVersion)) {
                return true;
            }
            return false;
        }
        return false;
    }

    private JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A missing appVersion becomes "", which never counts as an update.
            handleVersion(response.optString("appVersion"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Toast.makeText(mContext, "失败了", Toast.LENGTH_SHORT).show();
        }
    };

    public interface IUpdateCheck {
        void needUpdate(boolean isNeeded);
    }
}
