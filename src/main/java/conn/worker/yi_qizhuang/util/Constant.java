/*
 * Holds the app's endpoints as string constants, each joining the shared base address to a fixed
 * path, grouped by area: account, version, map, messages, mart and payment, sharing, pictures and
 * share links. Every value is computed once when the class first loads, so all of them agree on
 * the same base. The WeChat authorize URL opens its query with '?appid=', and the BASE_REPOSE
 * suffixes start with '&' so they can continue that query.
 */
package conn.worker.yi_qizhuang.util;

/**
 * Every backend URL as the callers use it: complete URLs built on one base address, which is a
 * setting (system property "yqz.server"). Endpoint values carry no '?': the callers add their own
 * query (IMG_URL ends with its '?'; the IMG_SIZE_* suffixes go after an image URL).
 */
public class Constant {

    /**
     * Read once, when the class initializes, so the property must be set before any constant here
     * is first touched; later changes reach none of them. Without the property, every URL uses the
     * default shown.
     */
    public static final String BASE = System.getProperty("yqz.server", "http://localhost:8765");

    // 账号
    public static final String LOGIN_URL = BASE + "/user/login";
    public static final String GET_AUTHDEGREE = BASE + "/user/authDegree";
    public static final String REQUEST_CODE = BASE + "/user/requestCode";
    public static final String REGISTER = BASE + "/user/register";
    public static final String GET_VERIFICATIONCODE = BASE + "/user/verificationCode";
    public static final String LOGIN_BY_PHONE_URL = BASE + "/user/loginByPhone";
    public static final String GETPERSONID = BASE + "/user/personInfo";
    public static final String REPORT_JPUSH = BASE + "/user/jpush";

    // 版本
    public static final String UPGRADE = BASE + "/app/upgrade";
    public static final String URL_CHECK_CODE = BASE + "/app/version";

    // 地图
    public static final String COMPANY_SITE_ON_MAP = BASE + "/map/companies";
    public static final String COMPANY_INFO_ON_MAP = BASE + "/map/company";
    public static final String PROJECT_INFO_ADD = BASE + "/map/projects";
    public static final String MY_PROJECT_INFO_ADD = BASE + "/map/myProjects";
    public static final String PROJECT_INFO_ON_MAP = BASE + "/map/project";

    // 消息、群组、需求
    public static final String MESSAGE_URL = BASE + "/message/list";
    public static final String MSG_NUMS = BASE + "/message/nums";
    public static final String GROUP_HEAD_IMG = BASE + "/group/headImg";
    public static final String GET_REQUIREMENT = BASE + "/requirement/list";
    public static final String CREATE_REQUIREMENT = BASE + "/requirement/create";

    // 商城、支付
    public static final String MERCHANT_NAME = BASE + "/mart/merchant";
    public static final String GOODS_DETAIL = BASE + "/mart/goods";
    public static final String WX_PAY_PREPAY = BASE + "/pay/wx/prepay";
    public static final String ALI_PAY_PREPAY = BASE + "/pay/ali/prepay";

    // 分享
    public static final String CLASSIC_CASE = BASE + "/share/classicCase";
    public static final String MY_COMPANY_PROFILE = BASE + "/share/companyProfile";
    public static final String SHARE_SHOW_PROJECT = BASE + "/share/show";
    public static final String VERIFY_INVITE = BASE + "/share/invite";
    public static final String PROJECT_DETAIL = BASE + "/share/project";
    public static final String PROMOTION_DETAIL = BASE + "/share/promotion";
    public static final String SHARE_TASK = BASE + "/share/task";
    public static final String SHARE_ONEVENT = BASE + "/share/event";

    // 图片
    public static final String PHOTO_UPLOAD = BASE + "/photo/upload";
    /**
     * A caller appends its query directly after the trailing '?': IMG_URL + "id=5" reads
     * BASE/img?id=5.
     */
    public static final String IMG_URL = BASE + "/img?";
    /**
     * Each suffix brings its own leading '?': an image URL BASE/a.jpg plus IMG_SIZE_SMALL reads
     * BASE/a.jpg?size=small.
     */
    public static final String IMG_SIZE_LOGO = "?size=logo";
    public static final String IMG_SIZE_SMALL = "?size=small";
    public static final String IMG_SIZE_NORMAL = "?size=normal";

    // 微信网页接口（sns/oauth2/access_token、sns/userinfo），与后台同址
    public static final String WX_API = BASE + "/";

    // 分享链接（只放进分享消息里）
    public static final String BASE_H5_URL = BASE + "/h5/";
    public static final String BASE_H5_URL_OWNER = BASE + "/h5/owner/";
    public static final String BASE_H5_URL_WORKER = BASE + "/h5/worker/";
    /**
     * The three redirect targets end in '?', like IMG_URL, so a query can be appended directly.
     */
    public static final String BASE_REDIRECT = BASE + "/h5/redirect?";
    public static final String BASE_MARKET_REDIRECT = BASE + "/h5/mart/redirect?";
    public static final String BASE_REDIRECT_OWNER = BASE + "/h5/owner/redirect?";
    public static final String BASE_OAUTHFORSHARE = BASE + "/connect/oauth2/authorize?appid=YOUR_WX_APP_ID";
    /**
     * Both aliases hold the same authorize URL as BASE_OAUTHFORSHARE, so worker and owner links
     * differ only in the suffix that follows.
     */
    public static final String BASE_OAUTH = BASE_OAUTHFORSHARE;
    public static final String BASE_OAUTH_OWNER = BASE_OAUTHFORSHARE;
    /**
     * The state value is the only difference from BASE_REPOSE_OWNER: worker here, owner there. The
     * '#wechat_redirect' fragment must stay last, because anything appended after it would fall
     * into the fragment.
     */
    public static final String BASE_REPOSE = "&response_type=code&scope=snsapi_userinfo&state=worker#wechat_redirect";
    public static final String BASE_REPOSE_OWNER = "&response_type=code&scope=snsapi_userinfo&state=owner#wechat_redirect";

    public static final String BUGLY_APPID = "YOUR_BUGLY_APPID";

    // 最近一次微信授权得到的 code，由 WXEntryActivity 写入，User.loginWithWx 读取后清空
    public static String CODE = "";
}
