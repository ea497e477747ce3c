/*
 * Maps a loaded page URL onto the visibility of the main screen's bars, icons and panels.
 * processURL asks the URLPathManager singleton to classify the URL into page kinds, then pushes
 * the resulting flags to the UpdateUIListener, which decides how views change. The ShareDialog is
 * consulted only to decide whether the share icon applies.
 */
package conn.worker.yi_qizhuang.module;

import android.text.TextUtils;

import conn.worker.yi_qizhuang.view.ShareDialog;

public class MainPageUiManager {
	
	/**
	 * Icon codes for showTitleBarRightIcon; processURL sends only the share, company list and
	 * project list codes.
	 */
	public static final int TYPE_HIDE = 0;
	public static final int TYPE_SHARE = 1;
	public static final int TYPE_COMPANY_LIST = 2;
	public static final int TYPE_PROJECT_LIST = 3;
	public static final int TYPE_GROUP = 4;
	
	private UpdateUIListener listener = null;
	private URLPathManager urlPathManager = null;
	
	private ShareDialog shareDialog;
	
	public MainPageUiManager(UpdateUIListener listener, ShareDialog shareDialog) {
		super();
		this.listener = listener;
		urlPathManager = URLPathManager.getInstance();
		this.shareDialog = shareDialog;
	}
	
	public void processURL(String url) {
		// An empty or null URL leaves the UI untouched, with no listener calls at all.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		boolean isMainPage = urlPathManager.isTopLevelPage(url);
		boolean isCustomerServices = urlPathManager.isCustomer(url);
		boolean isSubLevelMainSearch = urlPathManager.isPathSearchFromMain(url);
		boolean isSubLevelCategorySearch = urlPathManager.isPathSearchFromCategory(url);
		boolean isSubLevelSearch = urlPathManager.isPathSearchFromMerchant(url);
		boolean isProductDetail = urlPathManager.isPathMartGoodsDetailPage(url);
		boolean isCommunityPage = urlPathManager.isPathMartMainPage(url);
		boolean isCompanyList = urlPathManager.isPathCompanyListPage(url);
		boolean isMyProject = urlPathManager.isPathProjectListPage(url);
		
		boolean isBurst = urlPathManager.isPathBurst(url);
		
		boolean isMsgCenter = urlPathManager.isPathMsgCenterPage(url);
		boolean isGroupMessagePage = urlPathManager.isPathMsgGroupCenterPage(url);
		
		boolean isMainPageIndex = urlPathManager.isPathMainIndexPage(url);
		
		boolean isMessagePage = urlPathManager.isMessagePage(url);

		boolean isGroupPersonPage = urlPathManager.isGroupPersonPage(url);
		urlPathManager.isGroupListPage(url);
		
		boolean isFiniPage = urlPathManager.isFinishPage(url);
		
		boolean isOutSide = urlPathManager.isOutSitePage(url);

		listener.showMainMenubar(isMainPage);
		listener.showMartMenubar(isSubLevelMainSearch||isSubLevelCategorySearch||isProductDetail||isBurst);
		listener.showShopMenubar(isSubLevelSearch);
		// The main title bar shows on every page except the mart main page and the three search
		// pages, which use their own title bars.
		listener.showMainTitleBar(!isCommunityPage&&!isSubLevelCategorySearch&&!isSubLevelSearch&&!isSubLevelMainSearch);
		listener.showMartTitleBar(isCommunityPage);
		listener.showMartSubLevelTitleBar(isSubLevelMainSearch || isSubLevelCategorySearch || isSubLevelSearch);
		listener.showMsgCenterPage(isMsgCenter);
		listener.showGroupMessageContent(isGroupMessagePage);
		// The right icon follows a priority order: company list, then project list, then share; if
		// none matches, showTitleBarRightIcon is not called. Because && binds tighter than ||,
		// share applies when the dialog can share the URL on a page that is not a product detail
		// page, or on any outside or project page.
		if (isCompanyList) {
			listener.showTitleBarRightIcon(TYPE_COMPANY_LIST);
		} else if (isMyProject) {
			listener.showTitleBarRightIcon(TYPE_PROJECT_LIST);
		} else if (shareDialog.canShare(url) && !isProductDetail || isOutSide || URLPathManager.getInstance().isProjectPage(url)) {
			listener.showTitleBarRightIcon(TYPE_SHARE);
		}
		
		listener.showMartMenuShareIcon(isProductDetail);
		
		// Every page other than a top-level one gets a back icon.
		listener.showBackIcon(!isMainPage);
		listener.updateSearchHit(isSubLevelSearch);
		
		listener.showCustomebar(isCustomerServices);
		listener.showMessageContent(isMessagePage);
		listener.showFinishPage(isFiniPage);
		
		// processURL only ever passes true here, so it never hides the right text.
		if (isGroupMessagePage || isGroupPersonPage || isFiniPage) {
			listener.showRightText(true);
		}
		
		// showMainPage fires only for the main index path, after all the visibility updates above.
		if (isMainPageIndex) {
			listener.showMainPage();
		}
	}
	
	/**
	 * Callbacks the host screen implements; processURL calls 13 of them on every non-empty URL,
	 * each with a flag from the classification.
	 */
	public interface UpdateUIListener {
		public void showTitleBarRightIcon(int iconType);
		public void showMainMenubar(boolean isShow);
		public void showShopMenubar(boolean isShow);
		public void showMartMenubar(boolean isShow);
		public void showMainTitleBar(boolean isShow);
		public void showMartTitleBar(boolean isShow);
		public void showMartSubLevelTitleBar(boolean isShow);
		public void showMsgCenterPage(boolean isShow);
		public void showGroupMessageContent(boolean isShow);
		public void showMartMenuShareIcon(boolean isShow);
		public void showBackIcon(boolean isShow);
		public void updateSearchHit(boolean isShow);
		public void showCustomebar(boolean isShow);
		public void showMessageContent(boolean isShow);
		public void showFinishPage(boolean isShow);
		public void showRightText(boolean isShow);
		public void showMainPage();
	}
}
