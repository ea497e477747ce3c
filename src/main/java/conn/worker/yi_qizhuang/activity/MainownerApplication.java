/*
 * Sets up process-wide services at app start and keeps push and IM state in step with the User
 * login state. onCreate initialises User, the album helper, the image loader, crash reporting, the
 * map SDK, JMessage and JPush. It then reconciles the stored login with the IM session and starts
 * or stops push. Later login changes reach loginChangeListener, which drives operateJPush and
 * operateJIM. An ACTION_LOG broadcast triggers the IM login, and photoObserver forwards new
 * gallery images to AlbumHelper.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.baidumap.LocationService;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.chatting.utils.SharePreferenceManager;
import conn.worker.yi_qizhuang.im.receiver.NotificationClickEventReceiver;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.AlbumHelper;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.L;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainownerApplication extends Application {
    private static final String TAG = "MainownerApplication";
    /**
     * Set in onCreate; getAppContext returns null before that has run.
     */
    private static Context mContext;
    public LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        User.getInstance().init(this);
        // Registered right after init and before the check below that may call logout.
        User.getInstance().setLoginStateChangeListener(loginChangeListener);
        AlbumHelper.init(this);
        initImageLoader(getApplicationContext());//初始化imageloader
        CrashReport.initCrashReport(getApplicationContext(),
                Constant.BUGLY_APPID, false);//初始化bugly
        if (getApplicationContext() != null) {
            SDKInitializer.initialize(getApplicationContext());         /***在使用SDK各组间之前初始化context信息，传入ApplicationContext**/
        }
        JMessageClient.setDebugMode(true);
        JMessageClient.init(getApplicationContext(), true);
        JMessageClient.setNotificationMode(1);
        new NotificationClickEventReceiver(getApplicationContext());
        //jpush初始化
        JPushInterface.init(this);
        // Keeps at most the 30 most recent notifications on display.
        JPushInterface.setLatestNotificationNumber(this, 30);
        // IM 用户信息缺失时登出
        if (JMessageClient.getMyInfo() == null && User.getInstance().isLogin()) {
            // Logs out when User still reports a login but JMessage has no current user info; the
            // push check that follows then sees the logged-out state.
            User.getInstance().logout();
        }
        //按登录状态开启或停止jpush
        if (User.getInstance().isLogin()) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        URLPathManager.getInstance().init(this);
        // Only senders holding BROADCAST_PERMISSION can deliver ACTION_LOG here. No handler is
        // given, so onReceive runs on the main thread.
        registerReceiver(imLoginReceiver, new IntentFilter(ACTION_LOG), BROADCAST_PERMISSION, null);
        locationService = new LocationService(getApplicationContext());
        //注册一个监听相册图片变化的监听
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, photoObserver);
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Caches to a folder under the app's own cache directory, using MD5-hashed file names. Memory
     * holds 2 MB under a use-frequency limit, decoded images are capped at 480x800, and only one
     * size per image is kept. Three threads load at priority NORM_PRIORITY - 2, which is 3. The
     * newest requests run first, and downloads use a 5 s connect timeout and a 30 s read timeout.
     */
    private void initImageLoader(Context context) {
        // 初始化图片缓存路径
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "universalimageloader/Cache");
        // 创建ImageLoaderConfiguration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // 初始化ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * Has no overrides, so the response to the JPush report is not acted on.
     */
    private JsonHttpResponseHandler jpushHandler = new JsonHttpResponseHandler() {
    };

    /* 注册登录登出状态监听 */
    private User.LoginStateChangeListener loginChangeListener = new User.LoginStateChangeListener() {

        @Override
        public void loginstateChange(boolean islogin) {
            // Push is handled first, then IM; on the IM side only a logout does anything.
            operateJPush(islogin);
            operateJIM(islogin);

        }
    };

    /* 登录状态改变时操作极光推送 */
    private void operateJPush(boolean start) {
        // On login, push resumes and the alias is set to personId so pushes can target this user,
        // then the registration is reported to the server. On logout, the alias is reset, push
        // stops and all shown notifications are cleared.
        if (start) {
            JPushInterface.resumePush(this);
            JPushInterface.setAlias(this, User.getInstance().getPersonId(), null);
            YiQiZhuangApi.reportJPushInfo(this, User.getInstance().mUserEntity.getPersonId(), "JPUSH_APP_KEY_PLACEHOLDER", jpushHandler);
        } else {
            JPushInterface.setAlias(this, "", null);
            JPushInterface.stopPush(this);
            JPushInterface.clearAllNotifications(this);
        }

    }

    /* 登录状态改变时操作极光IM */
    private void operateJIM(boolean islogin) {
        // IM login is not done here; it comes from imLoginReceiver or from the login pages.
        if (!islogin) IMManager.getInstance(this).logout();
    }

    /**
     * Receivers match the action string exactly, so senders must use this constant.
     */
    public static final String ACTION_LOG = "conn.owner.yi_qizhuang.activity.MainApplication.log";
    /* 应用内广播的接收者只收同签名应用（即本应用）发来的广播 */
    public static final String BROADCAST_PERMISSION = "conn.worker.yi_qizhuang.permission.BROADCAST";
    /* 账号密码登录、注册后发来 ACTION_LOG，登录极光IM */
    private BroadcastReceiver imLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No listener is passed, so this receiver does not react to the outcome of the IM
            // login.
            IMManager.getInstance(context).login(intent.getStringExtra("personId"), null);
        }
    };
    private Pattern mPattern = Pattern.compile("^content://media/external/images/media/\\d+$");
    /**
     * 监听系统中新增图片的操作
     **/
    private ContentObserver photoObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            L.d("add img url:" + uri + " selfChange:" + selfChange);
            // Only URIs of single images reach AlbumHelper.update; other changes under the
            // observed URI are only logged.
            Matcher matcher = mPattern.matcher(uri.toString());
            if (matcher.matches()) {
                AlbumHelper.getInstance().update(MainownerApplication.this, uri);
            }
        }
    };

    /**
     * Public and mutable; setPicturePath rewrites it for each app key.
     */
    public static String PICTURE_DIR = "sdcard/JChatDemo/pictures/";
    public static void setPicturePath(String appKey) {
        // Writes the cached key only when it differs, but rebuilds the path on every call; key
        // "k1" gives a folder ending in "pictures/k1/".
        if (!SharePreferenceManager.getCachedAppKey().equals(appKey)) {
            SharePreferenceManager.setCachedAppKey(appKey);
        }
        PICTURE_DIR = "sdcard/JChatDemo/pictures/" + appKey + "/";
    }
}
