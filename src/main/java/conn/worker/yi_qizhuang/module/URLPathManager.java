/*
 * Builds file URLs for web pages unpacked under the app's internal files directory, and classifies
 * loaded URLs by matching regular expressions against them. Each page builder joins a root
 * directory, one of two single-page-app segments (the "com" app or the "mart" app), and a route.
 * Each classifier calls find(), so a pattern may match anywhere in the URL, and a trailing $ means
 * the URL must end right after the route. One lazily created instance holds the patterns. A static
 * field carries one pending URL from saveUrltoBeLoaded to the next getUrltoBeLoaded call.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.text.TextUtils;

import conn.worker.yi_qizhuang.util.SPUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLPathManager {
    /**
     * Equals MART_PACKAGE_SEGMENT plus "mart/goods/", so appending a numeric id gives a route that
     * mPMartGoodsDetailPage recognises.
     */
    public static final String MART_GOODS_DETAIL_URL_BASE = "mart/app/index.html#/mart/goods/";
    /**
     * Same asset prefix that getPathMsgCenter and getPathMsgCenterForGroup write out in full.
     */
    public static final String ROOT_PATH_COMONT = "file:///android_asset/";
    private static final String COM_PACKAGE_SEGMENT = "com/app/app.html#/";
    private static final String MART_PACKAGE_SEGMENT = "mart/app/index.html#/";
    /**
     * Has no "#/" route marker, so text appended to it lands directly after "app.html".
     */
    private static final String COM_PACKAGE_SEGMENT_TANG = "com/app/app.html";
    private static URLPathManager sURLPathManager;
    private Pattern mPMainIndexPage = Pattern.compile("#/worker/index");
    private Pattern mPPersonPage = Pattern.compile("#/person/index");
    private Pattern mPDiscoverPage = Pattern.compile("#/discover/");
    private Pattern mPMsgCenterPage = Pattern.compile("blank");
    /**
     * Anchored with $, so "...#/mart/index" matches but "...#/mart/index?tab=1" does not.
     */
    private Pattern mPMartIndexPage = Pattern.compile("mart/index$");


    private Pattern mPCustomerPage = Pattern.compile("company/customer/list$");
    private Pattern mPExtensionPage = Pattern.compile("extension/index$");
    /**
     * The company and project list patterns are anchored, so a list route followed by another
     * segment or a query does not count as the list page.
     */
    private Pattern mCompanyListPattern = Pattern.compile("#/company/list$");
    private Pattern mProjListPattern = Pattern.compile("#/project/list$");
    /**
     * Not anchored: "#/project/12/edit" still matches, but "project/event/7" from
     * getPathEventDetail does not, because "event" is not digits.
     */
    private Pattern mProjectPattern = Pattern.compile("#/project/(\\d+)");
    private Pattern mFinishProjectPattern = Pattern.compile("#/person/project");
    private Pattern mGroupPattern = Pattern.compile("chat/groups/static$");

    /**
     * The "?" is escaped to match the literal query start produced by getPathMartSearch.
     */
    private Pattern mPMartSearchFromMain = Pattern.compile("mart/goods/list\\?keyword=");
    private Pattern mPMartBurst = Pattern.compile("mart/burst/models");
    /**
     * The three goods-list patterns split cases: "list?keyword=x" matches only
     * mPMartSearchFromMain, "list/15" matches only mPMartSearchFromMerchant, and bare "list"
     * matches only this one.
     */
    private Pattern mPMartSearchFromCategory = Pattern.compile("mart/goods/list$");
    private Pattern mPMartSearchFromMerchant = Pattern.compile("mart/goods/list/(\\d+)");
    /**
     * Needs digits right after "mart/goods/" at the end, so "mart/goods/42" yields 42 while
     * "mart/goods/list/42" does not match.
     */
    private Pattern mPMartGoodsDetailPage = Pattern.compile("mart/goods/(\\d+)$");
    private Pattern mPMartOrderPage = Pattern.compile("mart/order/list$");
    private Pattern mPMainMessagePage = Pattern.compile("android_asset/blank.html");
    private Pattern mPGroupMessagePage = Pattern.compile("group.html");
    private Pattern mPGroupListPage = Pattern.compile("mygroups/index");

    private Pattern mPOutSitePage = Pattern.compile("#/outside/");
    /**
     * Mirrors the preference stored under PACKAGE_FROM_ASSETS, and reads as true when nothing has
     * been stored.
     */
    private boolean isFromAssets;
    /**
     * Pending URL kept across calls until getUrltoBeLoaded takes it. It is static, so it lives
     * apart from the instance.
     */
    private static String urlBeLoaded;

    private static final String PACKAGE_FROM_ASSETS = "conn.worker.yi_qizhuang.packagefrom";

    private URLPathManager(){
    }

    /**
     * Creates the instance on first use. Later calls return the same object and the same compiled
     * patterns.
     */
    public static URLPathManager getInstance(){
        if (sURLPathManager == null){
            sURLPathManager = new URLPathManager();
        }

        return sURLPathManager;
    }

    /**
     * Loads the persisted flag, falling back to true on a first run before setBasePathFromAssets
     * has ever been called.
     */
    public void init(Context c) {
        isFromAssets = (boolean) SPUtils.get(c, PACKAGE_FROM_ASSETS ,true);
    }

    public String getComApp(Context c){
        return getRootDir(c) + "com/app";
    }

    public String getComBasePath(Context c){
        return getRootDir(c) + COM_PACKAGE_SEGMENT;
    }

    public String getComBasePathForTang(Context c){
        return getRootDir(c) + COM_PACKAGE_SEGMENT_TANG;
    }

    public String getMartBasePath(Context c){
        return getRootDir(c) + MART_PACKAGE_SEGMENT;
    }

    private String getRootDir(Context c) {
        return "file:///" + c.getFilesDir().getPath() + "/app/";
    }


    /**
     * Sets the in-memory flag and persists it, so a later init reads back the same value.
     */
    public void setBasePathFromAssets(Context c,boolean fromAssets) {
        isFromAssets = fromAssets;
        SPUtils.put(c,PACKAGE_FROM_ASSETS ,fromAssets);
    }

    /**
     * Covers main index, extension, group message, message center, person index and group-static
     * pages. Only the main-index and extension checks return false on a null URL. The remaining
     * checks pass the URL straight to Pattern.matcher, which throws on null.
     */
    public boolean isTopLevelPage (String url){
        return isPathMainIndexPage(url) || isPathExtensionPage(url) ||isPathMsgGroupCenterPage(url) ||isPathMsgCenterPage(url) || isPathPersonPage(url) ||isGroupPersonPage(url);
    }

    public boolean isCustomer(String url){
        return isPathCustomerPage(url);
    }

    public boolean isMessagePage(String url) {
         return isPathMessagePage(url);
    }

    public boolean isProjectPage(String url){
        return isPathProjectPage(url);
    }

    public boolean isFinishPage(String url){
        return isPathFinishPage(url);
    }

    public boolean isGrMessagePage(String url) {
        return isGroupMessagePage(url);
    }

    /**
     * A narrower set than isTopLevelPage: only the main index, message center and person pages.
     */
    public boolean isTopLevelPageExceptMart(String url) {
        return isPathMainIndexPage(url) || isPathMsgCenterPage(url) || isPathPersonPage(url);
    }


    public String getPathCreateCompany(Context c) {
        return getComBasePath(c) + "company/manage/create";
    }

    /**
     * For projectId "12" this gives com base + "project/12", which isPathProjectPage then
     * recognises.
     */
    public String getPathProjectProfile(Context c, String projectId){
        return getComBasePath(c) + "project/" + projectId;
    }

    public boolean isPathCompanyListPage(String url){
        return mCompanyListPattern.matcher(url).find();
    }

    public boolean isPathProjectListPage(String url) {
        return mProjListPattern.matcher(url).find();
    }

    public String getPathProjectList(Context c) {
        return getComBasePath(c) + "project/list";
    }

    public String getPathCompanyProfile(Context c, String companyId) {
        return getComBasePath(c) + "company/profile/" + companyId;
    }

    public String getPathMaterialDetail(Context c, String materialId) {
        return getComBasePath(c) + "material/detail/" + materialId;
    }

    public String getPathEventDetail(Context c, String eventId) {
        return getComBasePath(c) + "project/event/" + eventId;
    }

    public String getPathTaskDetail(Context c, String taskId) {
        return getComBasePath(c) + "task/detail/" + taskId;
    }

    public String getPathShow(Context c,String showId){
        return getComBasePath(c) + "show/" + showId;

    }

    public String getPathMyCompanyList(Context c) {
        return getComBasePath(c) + "company/list/mine";
    }

    public String getPathPerson(Context c, String personId) {
        // personId is appended to the query as given, with no encoding.
        return getComBasePath(c) + "person/index?pl_user=worker&personId=" + personId;
    }

    public String getPathMsgCenter(Context c) {
        // Ignores the context and always returns the same asset URL, which matches both
        // mPMsgCenterPage and mPMainMessagePage.
        return "file:///android_asset/blank.html";
    }

    public String getPathMsgCenterForGroup(Context c) {
        return "file:///android_asset/group.html";
    }

    public String getPathMainPage(Context c) {
        return getComBasePath(c) + "worker/index";
    }

    public  String getPathDiscoverPage(Context c) {
        return getComBasePath(c) + "discover/1";
    }

    public String getPathMartMainPage(Context c,String workerId){
        return getMartBasePath(c) + "mart/index";
    }

    public String getPathCustomerMainPage(Context c){
        return getComBasePath(c) + "company/customer/list";
    }

    public String getPathExtensionPage(Context c){
        return getComBasePath(c) + "extension/index";
    }

    public String getPathGroupImg(Context c){
        return getComBasePath(c) + "chat/groups/static";
    }

    public boolean isPathMartMainPage(String url) {
        return mPMartIndexPage.matcher(url).find();
    }

    public boolean isPathCustomerPage(String url){
        return mPCustomerPage.matcher(url).find();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so such input returns false without building
     * a Matcher.
     */
    public boolean isPathExtensionPage(String url){
        if (!TextUtils.isEmpty(url)) {
            return mPExtensionPage.matcher(url).find();
        } else {
            return false;
        }
    }

    public boolean isPathMessagePage(String url){
        return mPMainMessagePage.matcher(url).find();
    }

    public boolean isPathProjectPage(String url){
        return mProjectPattern.matcher(url).find();
    }

    public boolean isPathFinishPage(String url){
        return mFinishProjectPattern.matcher(url).find();
    }

    public boolean isGroupMessagePage(String url) {return mPGroupMessagePage.matcher(url).find();}

    public boolean isGroupListPage(String url) {return mPGroupListPage.matcher(url).find();}

    public boolean isOutSitePage(String url) {return mPOutSitePage.matcher(url).find();}


    public boolean isPathMainIndexPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            return mPMainIndexPage.matcher(url).find();
        } else {
            return false;
        }
    }

    public boolean isPathDiscoverPage(String url) {
        return mPDiscoverPage.matcher(url).find();
    }

    public boolean isPathMsgCenterPage(String url) {
        return mPMsgCenterPage.matcher(url).find();
    }

    public boolean isPathMsgGroupCenterPage(String url) {
        // Uses the same pattern as isGroupMessagePage, so the two always agree.
        return mPGroupMessagePage.matcher(url).find();
    }

    public boolean isPathPersonPage(String url) {
        return mPPersonPage.matcher(url).find();
    }

    public boolean isGroupPersonPage(String url) {return mGroupPattern.matcher(url).find();}

    /**
     * The keyword is appended as given. The result is what isPathSearchFromMain detects.
     */
    public String getPathMartSearch(Context c, String keyword) {
        return getMartBasePath(c) + "mart/goods/list?keyword=" + keyword;
    }

    public boolean isPathSearchFromMain(String url) {
        return mPMartSearchFromMain.matcher(url).find();
    }

    public boolean isPathBurst(String url) {
        return mPMartBurst.matcher(url).find();
    }

    public boolean isPathSearchFromCategory(String url) {
        return mPMartSearchFromCategory.matcher(url).find();
    }

    public boolean isPathSearchFromMerchant(String url) {
        return mPMartSearchFromMerchant.matcher(url).find();
    }

    /**
     * For "...#/mart/goods/list/88" this returns "88". With no match it returns an empty string,
     * whereas getMartGoodsDetailId returns null.
     */
    public String getMerchantIdFromUrl(String url) {
        Matcher m = mPMartSearchFromMerchant.matcher(url);
        if (m.find()) {
            return m.group(1);
        } else {
            return "";
        }
    }

    public String getPathMartCartPage(Context c) {
        return getMartBasePath(c) + "mart/cart/list";
    }

    public String getPathMartOrderPage(Context c) {
        return getMartBasePath(c) + "mart/order/list";
    }

    public String getPathQuotePage(Context c){
        return getMartBasePath(c) + "mart/inquiry/list";
    }

    // 商品询价
    public String getPathQuoteItemPage(Context c,String goodId){
        // goodId is appended after the inquiry route with no separator other than the slash
        // written here.
        return getMartBasePath(c) + "mart/inquiry/realease/workIndex/" +goodId;
    }
    public String getPathMartReportPage(Context c,String personId,String comId){
        // Produces a fixed remote HTTPS address instead of a local file path, filling personId and
        // then comId into the query in that order.
        return String.format("https://cdn.h5host.example/remote_h5_prod/report/purchase?personId=%s&companyId=%s",personId,comId);
    }
    public String getPathQuotedPage(Context c){
        return getMartBasePath(c) + "mart/dreamFolder/list";
    }
    public String getPathCreditPage(Context c){
        return getMartBasePath(c) + "account/customer/list";
    };

    public boolean isPathMartOrderPage(String url) {
        return mPMartOrderPage.matcher(url).find();
    }

    public boolean isPathMartGoodsDetailPage(String url) {
        return mPMartGoodsDetailPage.matcher(url).find();
    }

    /**
     * For "...mart/goods/42" this returns "42". Callers must handle null when the URL is not a
     * goods detail page.
     */
    public String getMartGoodsDetailId(String url) {
        Matcher m = mPMartGoodsDetailPage.matcher(url);
        if (m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    public String getPathOrderMsgList(Context c) {
        return getMartBasePath(c) + "message/order";
    }

    /**
     * The trailing slash lets callers append an id or status directly. The order-detail and
     * dreamFolder base paths below work the same way.
     */
    public String getPathOrderListBasePath(Context c){
        return getMartBasePath(c) + "mart/order/list/";
    }

    public String getPathOrderDetailBasePath(Context c){
        return getMartBasePath(c) + "mart/order/";
    }

    public String getPathDreamFolderBasePath(Context c){
        return getMartBasePath(c) + "mart/dreamFolder/";
    }

    public String getPathBindTelephone(Context c){
        return getComBasePath(c) + "person/profile/bindTelephone";
    }

    public String getPathContactKeFu(Context c){
        return getComBasePath(c) + "person/customer-service";
    }

    public String getPathForInviteCard(Context c, String cardId) {
        // Whatever separator the card route needs must come from cardId, because it is appended
        // straight after "app.html". getPathForErCode works the same way.
        return getComBasePathForTang(c) + cardId;
    }

    public String getPathForErCode(Context c, String msg) {
        return getComBasePathForTang(c) + msg;
    }


    public String getPathAppointMsgList(Context c) {
        return getComBasePath(c) + "message/appoint";
    }

    public String getPathTaskMsgList(Context c) {
        // The four message-list builders differ only in the messageType value, 1 to 4, in the
        // query.
        return getMartBasePath(c) + "message/list?messageType=1";
    }

    public String getPathCommentMsgList(Context c) {
        return getMartBasePath(c) + "message/list?messageType=2";
    }

    public String getPathLikeMsgList(Context c) {
        return getMartBasePath(c) + "message/list?messageType=3";
    }

    public String getPathAtMeMsgList(Context c) {
        return getMartBasePath(c) + "message/list?messageType=4";
    }

    public String getPathFinishProjectPage(Context c){
        String url =   getComBasePath(c) + "finished/index";
        return url;
    }

    public String getPathCouponList(Context c, String code) {
        return getComBasePath(c) + "person/coupon/" + code;
    }

    public String getPathPageView(Context c) {
        return getComBasePath(c) + "scan/record";
    }

    public String getPathMyCompany(Context c) {
        return getComBasePath(c) + "company/list/mine";
    }

    public void saveUrltoBeLoaded(Context c,String url) {
        if (!url.endsWith("://") && url.contains("://")) {
            // Limit 2 keeps any later "://" inside the remainder rather than splitting on it
            // again.
            String tempsArray[] = url.split("://", 2);
            if (tempsArray.length > 1) {
               if (tempsArray[1].startsWith("mart") ) {
                    urlBeLoaded = getMartBasePath(c) +tempsArray[1];
                } else if(tempsArray[1].startsWith("merchant")){
                    // merchant links are not stored
                    } else {
                   urlBeLoaded = getComBasePath(c) +tempsArray[1];
               }
            }
        }
    }
    /**
     * Read-once: the pending URL is returned and cleared, so a second call returns null until
     * saveUrltoBeLoaded stores another.
     */
    public String getUrltoBeLoaded(Context c) {
        String tempUrl = null;
        if (urlBeLoaded != null) {
            tempUrl = urlBeLoaded;
            urlBeLoaded = null;
        }
        return tempUrl;
    }

    public String getPathOrderMsg(Context c) {
        return getMartBasePath(c) + "mart/message/order?from=messageList";
    }

    public String getPathAppointMsg(Context c) {
        return getComBasePath(c) + "message/appoint";
    }

    public String getPathProjMsg(Context c) {
        return getComBasePath(c) + "message/project";
    }
    public String getPathSysMsg(Context c) {
        return getComBasePath(c) + "message/system";
    }

    public String getGroupList(Context c) {
        return getComBasePath(c) + "mygroups/index";
    }

    public String getGroupMemberInfor(Context c, String personId) {
        // A ":" is written before personId, giving routes such as "person/customer/:7".
        return getComBasePath(c) + "person/customer/:" + personId;
    }

    public String getGroupEdit(Context c, String groupId) {
        return getComBasePath(c) + "chat/groups/edit/" + groupId;
    }
}
