/*
 * Static entry points that turn app actions into HTTP calls through HttpUtil: each method fills
 * RequestParams, often with the fixed platform values pl_company "1", pl_user "worker" and
 * pl_platform "2", and passes the caller's handler through unchanged, so every result reaches the
 * caller only through that handler. It also resolves where the H5 bundle lives on the device: the
 * zip is downloaded and unpacked under the cache directory, while the live copy sits in files/app
 * with a backup in files/app_back. Version helpers return the app version name, the latest version
 * saved in shared preferences, and the H5 version parsed from a script inside the live bundle.
 */
package conn.worker.yi_qizhuang.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import conn.worker.yi_qizhuang.activity.MainownerApplication;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.AppUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.HttpUtil;
import conn.worker.yi_qizhuang.util.SPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class YiQiZhuangApi {

    /**
     * 上传图片
     */
    public static void uploadPhotoFile(String tag, Context context, String personId,
                                       File photoFile, AsyncHttpResponseHandler handler) {
        // If photoFile does not exist, put throws FileNotFoundException, which is only logged; the
        // request is still posted, just without the "img" part.
        RequestParams requestParams = new RequestParams();
        try {
            requestParams.put("img", photoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The query string is built by plain concatenation, so tag and personId must already be
        // safe to place in a URL. Company id and manager degree come from the User singleton, so a
        // user entity must be loaded first. Example: tag "a" and personId "7" give a URL ending
        // "&pl_company=1&pl_platform=2&pl_personId=7".
        String url = Constant.PHOTO_UPLOAD + "?ownerId=1&projectId=1&taskId=1&pl_user=worker&tag="
                + tag + "&pl_company_id=" + User.getInstance().mUserEntity.getCompanyId() + "&pl_company_role="
                + User.getInstance().mUserEntity.getManagerDegree() + "&appV="
                + getAppVersion(MainownerApplication.getAppContext()) + "&pl_company=1&pl_platform=2&pl_personId="
                + personId;

        HttpUtil.post(context, url, requestParams, handler);
    }

    /**
     * 获得最新版本号
     */
    public static String getNewAppVersionCode(Context c) {
        // Reads the value saveNewAppVersion stores under "new_app_version"; returns "" if nothing
        // was ever saved.
        String version = (String) SPUtils.get(c, "new_app_version", "");
        return version;
    }

    /**
     * 保存最新版本号
     */
    public static void saveNewAppVersion(Context c, String v) {
        SPUtils.put(c, "new_app_version", v);
    }

    /**
     * Returns the external cache directory path, or the internal cache directory when external
     * storage is unavailable (getExternalCacheDir returns null and the resulting exception is
     * caught).
     */
    public static String getH5ZipDownloadDirect(Context c) {
        // getExternalCacheDir returns null when external storage is unavailable, so the
        // NullPointerException from getPath lands in the catch.
        String path = "";
        // mnt/mnt.sdcard/android/data/packagename/cache/
        try {
            path = c.getExternalCacheDir().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = c.getCacheDir().getPath();
        }
        return path;
    }

    /**
     * Only the file name; callers join it with the directory from getH5ZipDownloadDirect.
     */
    public static String getH5ZipFileName() {
        return "h5.zip";
    }

    /**
     * The archive is unpacked into the same directory it was downloaded to.
     */
    public static String getH5UnZipDirectPath(Context c) {
        return getH5ZipDownloadDirect(c);
    }

    /**
     * The unpacked bundle folder, e.g. "<cache>/app"; it has the same "app" name as the live
     * folder, so the layouts match when one replaces the other.
     */
    public static String getH5UnZipFolderPath(Context c) {
        return getH5UnZipDirectPath(c) + File.separator + "app";
    }

    /**
     * The live bundle lives under internal files storage, so it stays in place when the cache is
     * cleared.
     */
    public static String getCurrentH5FolderPath(Context c) {
        return c.getFilesDir().getPath() + File.separator + "app";
    }

    /**
     * A sibling of the live folder, "<files>/app_back", next to "<files>/app".
     */
    public static String getBackH5FolderPath(Context c) {
        return c.getFilesDir().getPath() + File.separator + "app_back";
    }


    /**
     * 获取当前APP版本名
     */
    public static String getAppVersion(Context c) {
        return AppUtil.getVersionName(c);
    }

    /**
     * 获取当前h5版本
     */
    public static String getH5Version(Context c) {

        try {
            // The version file sits at "<files>/app/com/app/h5v.js" inside the live bundle.
            File versionFile = new File(getCurrentH5FolderPath(c) + File.separator + "com/app/h5v.js");
            if (versionFile.exists()) {
                InputStream is = new FileInputStream(versionFile);
                // For a local file, available() gives the bytes still unread, so the buffer is
                // sized to the whole file and one read fills it.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // The version is the text between the first and last double quote: a file holding
                // var v = "1.0.1"; yields 1.0.1. With no quote, indexOf returns -1 and
                // substring(0, -1) throws; with a single quote the end index sits before the
                // start; both cases hit the IndexOutOfBoundsException catch.
                String text = new String(buffer, "utf-8");

                // "1.0.1";
                return text.substring(text.indexOf("\"") + 1, text.lastIndexOf("\""));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Returned when the file is missing, cannot be read, or holds no quoted value.
        return "0.0";
    }

    /**
     * The same "worker" string the request builders below write inline as pl_user.
     */
    public static String getPlatformUser() {
        return "worker";
    }

    /**
     * The same "2" the request builders below write inline as pl_platform.
     */
    public static String getPlatform() {
        return "2";
    }


    /**
     * 更新信息
     */
    public static void updateInfo(String appV, String h5V, String plUser, String plPlatform,
                                  AsyncHttpResponseHandler handler) {
        // Sends both the app and the H5 version so one request can report an update for either.
        RequestParams params = new RequestParams();
        params.put("appV", appV);
        params.put("h5V", h5V);
        params.put("pl_user", plUser);
        params.put("pl_platform", plPlatform);
        HttpUtil.get(Constant.UPGRADE, params, handler);
    }

    /**
     * 获取商户名称
     */
    public static void getMerchantName(String merchantId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("merchantId", merchantId);
        HttpUtil.get(Constant.MERCHANT_NAME, params, handler);
    }

    /**
     * 检查版本
     */
    public static void checkVersion(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // versionType is always sent with the fixed value "6"; callers cannot change it.
        params.put("versionType", "6");
        HttpUtil.get(Constant.URL_CHECK_CODE, params, handler);
    }

    public static void getPersonInfo(String tokenInfo, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The token goes in the POST body under "personInfo".
        params.put("personInfo", tokenInfo);
        HttpUtil.post(Constant.GETPERSONID, params, handler);
    }

    /**
     * 获得地图上服务商标记列表
     */
    public static void getMapCompany(Context context, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("pl_company", "1");
        HttpUtil.get(context, Constant.COMPANY_SITE_ON_MAP, params, handler);
    }

    /**
     * 获得地图上服务商信息
     */
    public static void getCompanyInfo(Context context, double latitude, double longitude, String companyId, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Latitude and longitude are sent as doubles, next to the id of the company being asked
        // about.
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("companyId", companyId);
        HttpUtil.get(context, Constant.COMPANY_INFO_ON_MAP, params, handler);
    }

    /**
     * 登陆
     */
    public static void login(Context context, String account, String password, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("pl_company", "1");
        requestParams.put("userName", account);
        requestParams.put("password", password);
        // A fixed appId is sent with every login, next to the user's credentials.
        requestParams.put("appId", "YOUR_WECHAT_APP_ID");
        HttpUtil.post(context, Constant.LOGIN_URL, requestParams, handler);
    }

    /**
     * 得到当前组权限
     */
    public static void getAuthDegree(Context context, String personId, AsyncHttpResponseHandler handler) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("pl_company", "1");
        requestParams.put("pl_platform", "2");
        requestParams.put("pl_user", "worker");
        // Sends the three fixed platform values together with the person whose permissions are
        // asked for.
        requestParams.put("personId", personId);
        HttpUtil.get(context, Constant.GET_AUTHDEGREE, requestParams, handler);
    }

    /**
     * 获得群组头像
     */
    public static void getGroupImg(Context context, String groupList, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("pl_company", "1");
        requestParams.put("pl_platform", "2");
        requestParams.put("pl_user", "worker");
        // groupList goes out as one "gids" string, so the caller must format the group ids
        // beforehand.
        requestParams.put("gids", groupList);
        HttpUtil.get(context, Constant.GROUP_HEAD_IMG, requestParams, handler);
    }

    /**
     * 请求验证码
     */
    public static void getCode(Context context, String phoneNumb, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", phoneNumb);
        HttpUtil.get(context, Constant.REQUEST_CODE, requestParams, handler);
    }

    /**
     * 注册
     */
    public static void register(Context context, String nickName, String account, String password, String code,
                                AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("nickName", nickName);
        // The account is sent under the key "login", not "userName" as in login.
        requestParams.put("login", account);
        requestParams.put("password", password);
        requestParams.put("verificationCode", code);
        requestParams.put("pl_company", "1");
        HttpUtil.post(context, Constant.REGISTER, requestParams, handler);
    }

    /**
     * 获得地图上某个项目的详细位置信息
     */
    public static void getMapProjectInfo(Context context, String projId, double latitude, double longitude,
                                         AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("projectId", projId);
        // The caller's position is sent as nowLatitude and nowLongitude, apart from the project's
        // own location.
        params.put("nowLatitude", latitude);
        params.put("nowLongitude", longitude);
        HttpUtil.get(context, Constant.PROJECT_INFO_ON_MAP, params, handler);
    }

    /**
     * 地图上获得自己的项目任务列表
     */
    public static void getMyMapProjectSite(Context context, String personId, String cityName,
                                           AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();

        // Unlike getMapProjectSite, this request also carries personId, limiting the result to the
        // caller's own projects.
        params.put("city", cityName);
        params.put("personId", personId);
        params.put("pl_company", "1");
        HttpUtil.get(context, Constant.MY_PROJECT_INFO_ADD, params, handler);

    }

    /**
     * 地图上获得附近的业主
     */
    public static void getMapProjectSite(Context context, String cityName, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("city", cityName);
        params.put("pl_company", "1");
        HttpUtil.get(context, Constant.PROJECT_INFO_ADD, params, handler);
    }

    public static void reportJPushInfo(Context context, String personId, String jpushKey, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("personId", personId);
        // Links the person to a push key under "jpushAppkey".
        params.put("jpushAppkey", jpushKey);
        HttpUtil.post(context, Constant.REPORT_JPUSH, params, handler);
    }

    public static void getGoodsDetail(Context context, String goodsId, String personId,
                                      AsyncHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("goodsId", goodsId);
        params.put("personId", personId);
        // Both ids are sent in the POST body.
        HttpUtil.post(context, Constant.GOODS_DETAIL, params, handler);
    }

    /**
     * 网络请求取消
     */
    public static void cancelRequest(Context context) {
        // Passes the same Context that the Context-taking methods here give to HttpUtil.
        HttpUtil.cancelAllRequests(context);
    }

    /**
     * 获取消息计数
     */
    public static void getMsgCenterInfo(JsonHttpResponseHandler handler, String personId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("personId", personId);
        requestParams.put("pl_user", "worker");
        requestParams.put("pl_company", "1");
        // Uses the HttpUtil overload that takes no Context.
        HttpUtil.get(Constant.MSG_NUMS, requestParams, handler);
    }

    /**
     * 获取消息列表
     */
    public static void getMessage(String personId, String msgType, int pageSize, String dates,
                                  AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("pl_user", "worker");
        requestParams.put("pl_platform", "2");
        requestParams.put("pl_company", "1");
        requestParams.put("personId", personId);
        requestParams.put("messageType", msgType);
        // pageSize is sent as an int; dates is sent under the singular key "date".
        requestParams.put("pageSize", pageSize);
        requestParams.put("date", dates);
        HttpUtil.get(Constant.MESSAGE_URL, requestParams, handler);
    }

    /**
     * 微信预支付
     */
    public static void getPrePayToken(Context c, String orderNo, String openId, String currentStatus,
                                      AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderNo", orderNo);
        requestParams.put("openId", openId);
        requestParams.put("currentStatus", currentStatus);
        // The WeChat request also carries openId; the Alipay request in getAliPrePayToken sends
        // only orderNo and currentStatus.
        HttpUtil.post(c, Constant.WX_PAY_PREPAY, requestParams, handler);
    }

    /**
     * 获得我的服务列表
     */
    public static void getRequirement(String personId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("personId", personId);
        HttpUtil.get(Constant.GET_REQUIREMENT, requestParams, handler);

    }

    /**
     * 创建需求
     */
    public static void createRequirement(Context c, String pId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("personId", pId);
        HttpUtil.post(c, Constant.CREATE_REQUIREMENT, requestParams, handler);
    }

    /**
     * 支付宝预支付
     */
    public static void getAliPrePayToken(Context c, String orderNo, String currentStatus,
                                         AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("orderNo", orderNo);
        requestParams.put("currentStatus", currentStatus);
        // Called by AlipayAction.pay, whose handler expects either a "status" or a "sign" field in
        // the reply.
        HttpUtil.post(c, Constant.ALI_PAY_PREPAY, requestParams, handler);
    }

    /**
     * 获得经典案例详情
     */
    public static void getClassicCase(String classicProjId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("classicalProjectId", classicProjId);
        // The id is sent under the key "classicalProjectId".
        HttpUtil.get(Constant.CLASSIC_CASE, requestParams, handler);
    }

    /**
     * 获取公司资料
     */
    public static void getCompanyProfile(String companyId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("companyId", companyId);
        // Only companyId is sent, with no platform fields.
        HttpUtil.get(Constant.MY_COMPANY_PROFILE, requestParams, handler);
    }

    /**
     * 获得项目秀详情
     */
    public static void getShareShowProject(String showId, String status, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("showId", showId);
        // status is sent under the key "showStatus".
        requestParams.put("showStatus", status);
        HttpUtil.get(Constant.SHARE_SHOW_PROJECT, requestParams, handler);
    }

    /**
     * 验证拉新者
     */
    public static void getVerifyInvite(String inviteId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("inviteId", inviteId);
        // Only inviteId is sent.
        HttpUtil.get(Constant.VERIFY_INVITE, requestParams, handler);
    }

    /**
     * 获得项目细节
     */
    public static void getProjectDetail(String projectId, String personId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("projectId", projectId);
        // personId goes out as "pl_personId", together with the three fixed platform values.
        requestParams.put("pl_personId", personId);
        requestParams.put("pl_company", "1");
        requestParams.put("pl_user", "worker");
        requestParams.put("pl_platform", "2");
        HttpUtil.get(Constant.PROJECT_DETAIL, requestParams, handler);
    }

    /**
     * 推广详情
     */
    public static void getPromotionDetail(String promotionId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("promotionId", promotionId);
        // Only promotionId is sent.
        HttpUtil.get(Constant.PROMOTION_DETAIL, requestParams, handler);
    }

    public static void getTaskDetail(String taskId, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("taskId", taskId);
        // The task id is sent to the SHARE_TASK endpoint.
        HttpUtil.get(Constant.SHARE_TASK, requestParams, handler);
    }

    /**
     * 根据access_token和open_id获得的用户信息
     */
    public static void getWXPersonInfo(Context c, String url, AsyncHttpResponseHandler handler) {
        // The caller builds the full URL with its query; the request adds no parameters of its
        // own.
        HttpUtil.get(c, url, new RequestParams(), handler);
    }

    /**
     * 登陆成功直接获得access_token的信息
     */
    public static void getWXAccessToken(Context c, String url, AsyncHttpResponseHandler handler) {
        // Same as getWXPersonInfo: the caller supplies a complete URL and empty params are sent.
        HttpUtil.get(c, url, new RequestParams(), handler);
    }

    public static void getVerificationCode(String mobile, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        // The phone number is sent as "telephone" with the three fixed platform values.
        requestParams.put("telephone", mobile);
        requestParams.put("pl_company", "1");
        requestParams.put("pl_user", "worker");
        requestParams.put("pl_platform", "2");
        HttpUtil.get(Constant.GET_VERIFICATIONCODE, requestParams, handler);
    }

    public static void loginByPhone(Context context, String mobile, String password, AsyncHttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("telephone", mobile);
        // The password argument is sent as "verificationCode", so this login uses the code from
        // getVerificationCode.
        requestParams.put("verificationCode", password);
        requestParams.put("pl_company", "1");
        requestParams.put("pl_user", "worker");
        requestParams.put("pl_platform", "2");
        HttpUtil.post(context, Constant.LOGIN_BY_PHONE_URL, requestParams, handler);
    }

    /**
     * 添加分享事件
     */
    public static void saveShareEvent(String eventId, String eventTo, String companyId, String projectId,
                                      String classicalProjectId, AsyncHttpResponseHandler handler, String personId) {
        RequestParams params = new RequestParams();
        params.put("pl_user", "worker");
        params.put("pl_platform", "2");
        params.put("eventId", eventId);
        params.put("eventTo", eventTo);
        params.put("companyId", companyId);
        params.put("projectId", projectId);
        params.put("personId", personId);
        params.put("classicalProjectId", classicalProjectId);
        // All ids, including the trailing personId argument, go in one POST body with pl_user and
        // pl_platform but no pl_company.
        HttpUtil.post(Constant.SHARE_ONEVENT, params, handler);
    }
}
