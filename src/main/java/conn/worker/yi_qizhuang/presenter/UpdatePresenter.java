/*
 * The server answer is kept in mUpdateInfo and checked in order. A forced update stops at a
 * dialog, and a recommended version not offered before also stops at a dialog. Otherwise, if an H5
 * bundle is offered, it is downloaded, unpacked on a worker thread and swapped in. Every other
 * path, failures included, ends in gotoNextPage. mView doubles as the liveness flag for all
 * callbacks, and mMainHandler carries work back from the install thread. The static helpers at the
 * end do the unzip, move, copy and recursive delete for installH5.
 */
package conn.worker.yi_qizhuang.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.activity.MainownerApplication;
import conn.worker.yi_qizhuang.activity.UpdatePageView;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup update check behind UpdateActivity. It asks the server (UPGRADE) about the installed app
 * and H5 versions, then shows the app update notice, or downloads and installs a newer H5 bundle,
 * and finally sends the user on to the main page or the login page. All view calls happen on the
 * main thread; once destroy() has run, late answers are ignored.
 */
public class UpdatePresenter implements Presenter {

    /**
     * Null before setView and after destroy(); every callback checks it before touching the view.
     */
    private UpdatePageView mView;

    // The server's last UPGRADE answer; checkH5Update reads the H5 part of it.
    private JSONObject mUpdateInfo;

    /**
     * Bound to the main looper so the install thread can hand its result back to the main thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void setView(UpdatePageView view) {
        mView = view;
    }

    /**
     * 请求版本更新信息
     */
    public void requestUpdateInfo() {
        Context c = MainownerApplication.getAppContext();
        YiQiZhuangApi.updateInfo(YiQiZhuangApi.getAppVersion(c), YiQiZhuangApi.getH5Version(c),
                YiQiZhuangApi.getPlatformUser(), YiQiZhuangApi.getPlatform(), new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (mView == null) {
                            return;
                        }
                        // Cleared first so an empty or unparsable body leaves null, which
                        // handleUpdateInfo turns into gotoNextPage.
                        mUpdateInfo = null;
                        if (responseString != null) {
                            try {
                                mUpdateInfo = new JSONObject(responseString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        handleUpdateInfo();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed request never blocks startup; the user goes on as if no update
                        // existed.
                        gotoNextPage();
                    }
                });
    }

    private void handleUpdateInfo() {
        Context c = MainownerApplication.getAppContext();
        if (mUpdateInfo == null) {
            gotoNextPage();
            return;
        }
        // 强制更新
        if ("Y".equals(mUpdateInfo.optString("forceUpdate"))) {
            // The flow ends here, and the dialog decides what happens next.
            mView.showForceUpdateDialog();
            return;
        }
        // 推荐更新：同一个新版本只提示一次
        String appVersion = mUpdateInfo.optString("appVersion");
        // Offered once per version. With a server appVersion of "2.1" and "2.0" stored, the dialog
        // shows and "2.1" is stored, so the next start with the same answer goes straight to
        // checkH5Update.
        if ("Y".equals(mUpdateInfo.optString("appUpdate"))
                && !appVersion.equals(YiQiZhuangApi.getNewAppVersionCode(c))) {
            YiQiZhuangApi.saveNewAppVersion(c, appVersion);
            mView.showPromotionUpdateDialog();
            return;
        }
        checkH5Update();
    }

    /**
     * 检查h5包更新：有新包时下载、解压并替换 files/app
     */
    public void checkH5Update() {
        // Reads only the H5 part of mUpdateInfo; a missing flag, URL or download folder skips to
        // the next page.
        final Context c = MainownerApplication.getAppContext();
        if (mUpdateInfo == null || !"Y".equals(mUpdateInfo.optString("h5Update"))) {
            gotoNextPage();
            return;
        }
        String h5Url = mUpdateInfo.optString("h5Url");
        String downloadDir = YiQiZhuangApi.getH5ZipDownloadDirect(c);
        if (TextUtils.isEmpty(h5Url) || TextUtils.isEmpty(downloadDir)) {
            gotoNextPage();
            return;
        }
        // The progress view appears only once a download really starts.
        mView.showDownLoadView();
        File zipFile = new File(downloadDir, YiQiZhuangApi.getH5ZipFileName());
        HttpUtil.get(h5Url, null, new FileAsyncHttpResponseHandler(zipFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (mView != null && totalSize > 0) {
                    // Multiplying before dividing keeps the percentage exact in long arithmetic:
                    // 512 of 2048 bytes gives 25. An unknown total of 0 or less leaves the
                    // progress unchanged.
                    mView.setProgressValue((int) (bytesWritten * 100 / totalSize));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, final File file) {
                // After destroy() the downloaded zip is left as it is and nothing is installed.
                if (mView == null) {
                    return;
                }
                // 解压和替换在子线程进行，完成后回到主线程继续
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // installH5 catches its own IOExceptions, so the next page follows whether
                        // or not the install worked.
                        installH5(c, file);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // gotoNextPage checks mView again, because destroy() may have run
                                // during the install.
                                gotoNextPage();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // A failed download keeps the current bundle and lets startup continue.
                gotoNextPage();
            }
        });
    }

    /**
     * 根据登录状态进入主页或登录页
     */
    private void gotoNextPage() {
        if (mView == null) {
            return;
        }
        if (User.getInstance().isLogin()) {
            // Chosen from User's login state at the moment the flow ends.
            mView.gotoMainPage();
        } else {
            mView.gotoLoginPage();
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
        // Only drops the view; requests in flight still complete, but their callbacks stop at the
        // null check.
        mView = null;
    }

    /**
     * Unzips the bundle (its entries start with "app/"), keeps the current files/app as
     * files/app_back and puts the new one in its place. On any failure the current bundle stays.
     */
    private static void installH5(Context c, File zipFile) {
        // The unzip folder is where the zip's "app/" entries land; checking it after unzipping
        // tells whether the bundle held that folder.
        File newApp = new File(YiQiZhuangApi.getH5UnZipFolderPath(c));
        File current = new File(YiQiZhuangApi.getCurrentH5FolderPath(c));
        File back = new File(YiQiZhuangApi.getBackH5FolderPath(c));
        try {
            // Clears what an earlier unpack left behind, so the new bundle holds only files from
            // this zip.
            deleteFile(newApp);
            unzip(zipFile, new File(YiQiZhuangApi.getH5UnZipDirectPath(c)));
            if (!newApp.isDirectory()) {
                return;
            }
            // Only one backup is kept: the old app_back is discarded before the current bundle
            // takes its place.
            deleteFile(back);
            // With no current bundle the backup step is skipped; if the rename fails, the install
            // stops and the current bundle is untouched.
            if (current.exists() && !current.renameTo(back)) {
                return;
            }
            try {
                move(newApp, current);
            } catch (IOException e) {
                // 新包放置失败，恢复旧包
                deleteFile(current);
                // Puts the backup back as the current bundle, then rethrows so the outer catch
                // logs the error.
                back.renameTo(current);
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The zip is deleted on every outcome, the early returns included.
            zipFile.delete();
        }
    }

    private static void unzip(File zipFile, File targetDir) throws IOException {
        // The trailing separator makes the prefix check exact: with target /data/x, an entry
        // resolving to /data/xy/f fails because it does not start with "/data/x/".
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Any entry whose canonical path lies outside the target directory, such as
                // "../f", aborts the whole unzip.
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(out);
                } else {
                    // Parent folders are created even when the zip has no directory entries for
                    // them.
                    mkdirs(out.getParentFile());
                    // write reads only the current entry from zis and does not close it, so the
                    // loop can move on to the next entry.
                    write(zis, out);
                }
            }
        } finally {
            zis.close();
        }
    }

    // The unzip folder may lie on external storage, where a rename into files/ fails: copy then.
    private static void move(File from, File to) throws IOException {
        // A rename is tried first because within one file system it moves the whole tree in a
        // single step.
        if (from.renameTo(to)) {
            return;
        }
        copy(from, to);
        // The source is removed only after the whole copy has succeeded; a copy exception leaves
        // it in place.
        deleteFile(from);
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            mkdirs(to);
            File[] children = from.listFiles();
            // listFiles returns null on an I/O error, and that is reported as an IOException
            // instead of copying an empty folder.
            if (children == null) {
                throw new IOException("cannot list " + from);
            }
            for (File child : children) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            InputStream in = new FileInputStream(from);
            try {
                write(in, to);
            } finally {
                in.close();
            }
        }
    }

    private static void write(InputStream in, File to) throws IOException {
        OutputStream out = new FileOutputStream(to);
        try {
            // Copies in 8 KB chunks until read returns -1; FileOutputStream truncates any existing
            // target first.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void mkdirs(File dir) throws IOException {
        // An existing directory is accepted; a failed mkdirs throws so the caller stops.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    private static void deleteFile(File f) {
        // listFiles returns null for plain files and missing paths, so this one method removes a
        // file, a whole tree or nothing; failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        f.delete();
    }
}
