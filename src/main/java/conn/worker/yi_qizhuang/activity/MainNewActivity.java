/*
 * Runs the app's main screen: a Cordova web view shows H5 pages, and native header bars, bottom
 * menus, a search overlay, a drop-down option menu and two hidden conversation-list fragments
 * share the same layout. Each finished page load reaches onMessage, which stores the URL in
 * strData and hands it to MainPageUiManager; that manager calls back into updateUIListener to show
 * or hide the native parts that fit the page. Menu taps, the back key, broadcasts from other
 * screens and EventBus events navigate by loading URLs built by URLPathManager, and many branches
 * read strData to decide which page is current. Search text and payment results go back to the
 * page through the Cordova callback stored by setH5Callback. The registrations made in onCreate
 * (EventBus, IM events, location listener, broadcast receiver, layout listener) are undone in
 * onDestroy.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jauker.widget.BadgeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.tauth.Tencent;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.baidumap.LocationService;
import conn.worker.yi_qizhuang.bean.MerchantInfo;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.activity.ConversationListFragment;
import conn.worker.yi_qizhuang.im.activity.ConversationListFragmentForGroup;
import conn.worker.yi_qizhuang.im.chatting.ChatActivity;
import conn.worker.yi_qizhuang.im.entity.Event;
import conn.worker.yi_qizhuang.module.MainPageUiManager;
import conn.worker.yi_qizhuang.module.PushMsgManager;
import conn.worker.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.presenter.IShowShareIcon;
import conn.worker.yi_qizhuang.util.DensityUtils;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.DoubleClickExiteUtil;
import conn.worker.yi_qizhuang.util.GsonUtil;
import conn.worker.yi_qizhuang.util.InputMethodUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.SPUtils;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.BottomMenuBar;
import conn.worker.yi_qizhuang.view.BottomNavigationBar;
import conn.worker.yi_qizhuang.view.BottomNavigationItem;
import conn.worker.yi_qizhuang.view.MultipleShareDialog;
import conn.worker.yi_qizhuang.view.MultipleShareDialogForProject;
import conn.worker.yi_qizhuang.view.ShareDialog;
import conn.worker.yi_qizhuang.wxapi.MyIUiListener;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序主界面
 */
public class MainNewActivity extends BaseCordovaActivity implements
        View.OnClickListener, IShowShareIcon {
    /**
     * Set to this activity in initData and used as the context for URL building, dialogs and
     * startActivity calls from the inner listeners.
     */
    private Context mContext;

    //主菜单
    private BottomMenuBar menubarMain;
    //超市主购物功能菜单
    private BottomNavigationBar menubarMart;
    //店铺功能菜单
    private BottomNavigationBar menubarShop;

    /**
     * Handles the extras of "msg_sync" broadcasts in the receiver below.
     */
    private PushMsgManager mPushMsgManager = new PushMsgManager();
    private ShareEntryCompleteProj shareEntryCompleteProj = new ShareEntryCompleteProj();
    /**
     * Both conversation lists are added hidden in initView, and showMsgPage, showGroupMsgPage and
     * the "setGroupBack" broadcast switch which one is shown.
     */
    private ConversationListFragment mConversationListFragment;
    private ConversationListFragmentForGroup mConversationListForGroup;
    //是否显示小键盘
    private boolean mIsSoftKeyboardShowing;
    /**
     * Read once in initData from the User singleton and later used to build the personal page URL
     * for the person tab.
     */
    private String mPersonId;
    private String mOpenId;
    //判断软件盘弹起收起的对象
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Filled with the part of the window not covered by system UI or the soft keyboard.
            Rect r = new Rect();
            //获取当前界面可视部分
            MainNewActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //此处就是键盘的高度
            final int keyBoardHeight = mHeight - r.bottom;
            //如果高度是屏幕的1/3就是软键盘弹出
            final boolean isKeyboardShowing = keyBoardHeight > mHeight / 3;
            // Acts only when the keyboard state changes, so repeated layout passes with the same
            // state do not reset the padding each time.
            if ((mIsSoftKeyboardShowing && !isKeyboardShowing) || (!mIsSoftKeyboardShowing && isKeyboardShowing)) {
                // The flag is updated before the visibility check, so it keeps tracking the
                // keyboard while the web view is hidden, and no padding is applied for a keyboard
                // that opened during that time.
                mIsSoftKeyboardShowing = isKeyboardShowing;
                if (appView.getView() == null || appView.getView().getVisibility() != View.VISIBLE)
                    return;
                //若显示 就添加填充
                if (isKeyboardShowing) {

                    // Worked example: with mHeight 1920 and a visible bottom of 1100,
                    // keyBoardHeight is 820, which is above 640 (a third of 1920), so 820 px of
                    // bottom padding lifts the web content above the keyboard.
                    appView.getView().setPadding(0, 0, 0, keyBoardHeight);
                } else {
                    //若隐藏就去除填充
                    appView.getView().setPadding(0, 0, 0, 0);
                }
            }
        }
    };

    /**
     * The order of the calls matters: views must be found before initView wires them, initView
     * builds menubarMain before startFirstPage clicks it, and mainPageUiManager from initData must
     * exist before the first page finishes and onMessage uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity1);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        //注册EventBus
        EventBus.getDefault().register(this);
        // Registers this activity for IM events; onDestroy unregisters it together with EventBus.
        JMessageClient.registerEventReceiver(this);
        initData();
        findView();
        initView();
        initBaiduMap();
        registerBroadcastReceiver();



        // startFirstPage has already run inside initView, so when the activity is opened from a
        // group chat the group tab is highlighted and the group message center replaces whatever
        // page was loaded first.
        String convTitle = getIntent().getStringExtra(ChatActivity.EXTRA_CONV_TITLE);
        if (ChatActivity.GROUP_MARK.equals(convTitle)){
            //显示群
            titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
            menubarMain.updateItemUI(MAIN_MENU_MART, true);
            menubarMain.updateItemUI(MAIN_MENU_MAIN, false);
            loadUrl(URLPathManager.getInstance().getPathMsgCenterForGroup(mContext));
        }
    }

    private void initData() {
        mContext = this;
        setFinishOnTouchOutside(true);
        // Assumes the User singleton is already filled; mUserEntity is dereferenced with no null
        // check.
        mPersonId = User.getInstance().getPersonId();
        mOpenId = User.getInstance().mUserEntity.getOpenId();
        // The same share dialog is passed to MainPageUiManager and used by shareDialog(), so both
        // show one shared dialog instance.
        weChatShareDialog = new ShareDialog(this);
        weChatShareDialog.setCanceledOnTouchOutside(true);
        mainPageUiManager = new MainPageUiManager(updateUIListener,
                weChatShareDialog);
    }

    /**
     * The location service belongs to the application object; this activity only adds its listener
     * and starts the service, and onDestroy removes the listener and stops the service.
     */
    private void initBaiduMap() {
        loclistener = new MyLocationListener();
        locService = ((MainownerApplication) getApplication()).locationService;
        locService.registerListener(loclistener); // 注册监听函数
        locService.start();
    }

    /**
     * Holds the web view, which initView inserts at child index 1; showBackIcon changes its
     * margins.
     */
    private FrameLayout fl;
    private View headerBar;
    private TextView titleTv;
    private ImageButton imbGo;
    private TextView rightTitle;
    private LinearLayout searchBar;
    private LinearLayout searchInputLayout;
    private ImageButton btnMartBack, btnCar, btnOption, btnSubMartBack;
    private LinearLayout martSubSearchBar;
    private TextView etSearchFrame;

    /**
     * Overlay search bar with the editable field; it starts INVISIBLE and is shown over the page
     * by a tap on either search field.
     */
    private LinearLayout searchMaskBar;
    private TextView btnSearchMaskCancel;
    private ImageButton btnSearchMaskBack;
    /**
     * Text typed here is copied into etSearchFrame, and its search action sends the query to the
     * page.
     */
    private EditText etSearchMaskFrame;
    private ImageButton imbtuBack;
    /**
     * Covers the web view while the search overlay is open; hideSearchMaskBar and the message-page
     * methods hide it again.
     */
    private View webViewMask;

    /**
     * Every lookup is scoped to its parent bar where ids repeat, so this must run after
     * setContentView and before initView uses any of these fields.
     */
    private void findView() {
        //H5网页
        fl = (FrameLayout) findViewById(R.id.frameLayout);
        //超市下面的菜单栏
        menubarMart = (BottomNavigationBar) findViewById(R.id.menubar_mart);
        //店铺下面的菜单栏
        menubarShop = (BottomNavigationBar) findViewById(R.id.menubar_shop);
        headerBar = findViewById(R.id.header);
        //返回按钮
        imbtuBack = (ImageButton) headerBar.findViewById(R.id.imbtu_back);
        //标题
        titleTv = (TextView) headerBar.findViewById(R.id.title_tv);
        //扩展标题内的图标
        imbGo = (ImageButton) headerBar.findViewById(R.id.imb_map);
        //扩展标题内的完成按钮
        rightTitle = (TextView) headerBar.findViewById(R.id.finish_page);
        searchBar = (LinearLayout) findViewById(R.id.mart_header);
        btnMartBack = (ImageButton) searchBar.findViewById(R.id.mart_header_search_back);
        searchInputLayout = (LinearLayout) findViewById(R.id.mart_header_search);
        btnCar = (ImageButton) searchBar.findViewById(R.id.mart_header_cart);
        btnOption = (ImageButton) searchBar.findViewById(R.id.mart_header_opt);

        martSubSearchBar = (LinearLayout) findViewById(R.id.mart_header_sub_search);
        // Uses the same id as btnMartBack but is looked up inside the sub search bar, so each bar
        // gets its own button; onClick sends both to handleKeyBack through that shared id.
        btnSubMartBack = (ImageButton) martSubSearchBar.findViewById(R.id.mart_header_search_back);
        etSearchFrame = (TextView) martSubSearchBar.findViewById(R.id.mart_header_search_search);
        searchMaskBar = (LinearLayout) findViewById(R.id.mart_header_search_maskbar);
        btnSearchMaskCancel = (TextView) searchMaskBar.findViewById(R.id.mart_header_search_mask_cancel);
        btnSearchMaskBack = (ImageButton) searchMaskBar.findViewById(R.id.mart_header_search_mask_back);
        etSearchMaskFrame = (EditText) searchMaskBar.findViewById(R.id.mart_header_search_mask_search);
        webViewMask = findViewById(R.id.webView_mask);
    }

    /**
     * Builds the three bottom bars, wires every click listener, adds the web view and the
     * fragments, loads the first page, and finally starts watching layout changes for the
     * keyboard.
     */
    private void initView() {

        menubarMain = new BottomMenuBar(this, mainMenuBarItemSeleteListener);
        menubarMain.init();

        // The mart bar items are added in the order mall, cart, orders, which must match
        // MART_MENU_MART, MART_MENU_CART and MART_MENU_ORDER, since getItem and the listener use
        // those indexes.
        menubarMart.addItem(new BottomNavigationItem(this,
                R.drawable.mart_selecte, R.drawable.mart_unselecte,
                getString(R.string.mall), R.color.head_color,
                R.color.grey_color));
        menubarMart.addItem(new BottomNavigationItem(this,
                R.drawable.mart_cart_select, R.drawable.mart_cart_unselect,
                getString(R.string.shoppingcart), R.color.head_color,
                R.color.grey_color));
        menubarMart.addItem(new BottomNavigationItem(this,
                R.drawable.mart_order_select, R.drawable.mart_order_unselect,
                getString(R.string.orders), R.color.head_color,
                R.color.grey_color));
        menubarMart.setNeedUpdateUI(false);
        menubarMart.initialBar();
        menubarMart.setItemClickListener(martMenuBarItemSeleteListener);


        // The shop bar items are added in the order cart, orders, call, message, which must match
        // the SHOP_MENU_* indexes used by getItem and the shop listener.
        menubarShop.addItem(new BottomNavigationItem(this,
                R.drawable.mart_cart_select, R.drawable.mart_cart_unselect,
                getString(R.string.shoppingcart), R.color.head_color,
                R.color.grey_color));
        menubarShop.addItem(new BottomNavigationItem(this,
                R.drawable.mart_order_select, R.drawable.mart_order_unselect,
                getString(R.string.orders), R.color.head_color,
                R.color.grey_color));
        menubarShop.addItem(new BottomNavigationItem(this,
                R.drawable.make_call, R.drawable.make_call,
                getString(R.string.call), R.color.head_color,
                R.color.grey_color));
        menubarShop.addItem(new BottomNavigationItem(this,
                R.drawable.send_message, R.drawable.send_message,
                getString(R.string.send_msg), R.color.head_color,
                R.color.grey_color));

        menubarShop.setNeedUpdateUI(false);
        menubarShop.initialBar();
        menubarShop.setItemClickListener(shopMenuBarItemSeleteListener);

        imbGo.setOnClickListener(this);
        imbtuBack.setOnClickListener(this);
        btnMartBack.setOnClickListener(this);
        searchInputLayout.setOnClickListener(this);
        searchMaskBar.setVisibility(View.INVISIBLE);
        btnSubMartBack.setOnClickListener(this);
        btnSearchMaskBack.setOnClickListener(this);
        btnSearchMaskCancel.setOnClickListener(this);
        etSearchMaskFrame.setOnClickListener(this);



        etSearchMaskFrame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the overlay text into the header's display field, so the header still
                // shows the last query after the overlay closes.
                etSearchFrame.setText(s.toString());
            }
        });

        etSearchMaskFrame
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean result = false;

                        try {
                            // Starts a search on the keyboard's search action or on an Enter key
                            // event; any other editor action returns false and is left to the
                            // platform.
                            if (actionId == EditorInfo.IME_ACTION_SEARCH
                                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                // Everything sits in the try block, so an exception here, for
                                // example no focused view, makes the handler return false without
                                // searching.
                                InputMethodManager imm = (InputMethodManager) MainNewActivity.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(MainNewActivity.this
                                                .getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                //搜索关键字
                                doSearch();
                                result = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });

        // addView with an index puts the web view at position 1 among the frame's children, above
        // child 0 in drawing order; the frame must already have at least one child, or addView
        // throws.
        fl.addView(appView.getView(), 1);

        // The group list is added before the plain list; both go into the same container and start
        // hidden.
        initConversationGroupFragment();
        initConversationFragment();

        // The back button starts hidden; showBackIcon in updateUIListener shows it on pages that
        // need it.
        imbtuBack.setVisibility(View.INVISIBLE);
        initOptionMenu();
        etSearchFrame.setOnClickListener(this);

        titleTv.setOnClickListener(this);
        rightTitle.setOnClickListener(this);

        btnCar.setOnClickListener(this);
        btnOption.setOnClickListener(this);

        // Badge on the cart button in the mart header; the "syncCat" broadcast sets its text.
        goodsNumInTitleBar = new BadgeView(this);
        goodsNumInTitleBar.setTargetView(btnCar);
        goodsNumInTitleBar.setBackground(6,
                Color.parseColor("#ff0000"));
        goodsNumInTitleBar.setBadgeGravity(Gravity.RIGHT
                | Gravity.TOP);
        goodsNumInTitleBar.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, 8);

        getLayoutInflater().inflate(R.layout.drop_down_menu, null);

        // Runs only once every view, menu bar and listener exists, because it may click the main
        // tab, which loads a URL at once.
        startFirstPage(getIntent());
        // Adds the keyboard listener; onDestroy removes it with the method that matches the
        // platform version.
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(globalLayoutListener);

    }

    /**
     * Adds the plain conversation list to content_msg in a hidden state, so later code only has to
     * show or hide it.
     */
    private void initConversationFragment() {
        mConversationListFragment = new ConversationListFragment();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(R.id.content_msg, mConversationListFragment);
        transaction.hide(mConversationListFragment);
        transaction.commit();
    }

    /**
     * Same as initConversationFragment but for the group list; both fragments live in the same
     * container.
     */
    private void initConversationGroupFragment() {
        mConversationListForGroup = new ConversationListFragmentForGroup();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.add(R.id.content_msg, mConversationListForGroup);
        transaction.hide(mConversationListForGroup);
        transaction.commit();
    }

    /**
     * Called for the "sharePage" broadcast; it hands the current web view to the dialog's deal()
     * and never calls show() on the dialog.
     */
    private void savePageImage() {
        MultipleShareDialog shareDialog = new MultipleShareDialog(
                this, appView);
        shareDialog.deal();
    }

    /**
     * Indexes of the main bottom bar tabs; they are also used as indexes into TITLE_ARRAY, and
     * index 2 is the tab that loads the group message center.
     */
    private static final int MAIN_MENU_MAIN = 0;
    private static final int MAIN_MENU_DISCOVER = 1;
    private static final int MAIN_MENU_MART = 2;
    private static final int MAIN_MENU_MSG = 3;
    private static final int MAIN_MENU_PERSON = 4;

    /**
     * Must match the order of the items added to menubarShop in initView.
     */
    private static final int SHOP_MENU_CART = 0;
    private static final int SHOP_MENU_ORDER = 1;
    private static final int SHOP_MENU_CALL = 2;
    private static final int SHOP_MENU_MSG = 3;

    /**
     * Must match the order of the items added to menubarMart in initView.
     */
    private static final int MART_MENU_MART = 0;
    private static final int MART_MENU_CART = 1;
    private static final int MART_MENU_ORDER = 2;

    /**
     * Entries 0 to 4 line up with the MAIN_MENU_* indexes; entries 5 and 6 are used directly as
     * the right-hand header text for the group tab and for finish pages.
     */
    private static final int TITLE_ARRAY[] = {R.string.tiny_marketing_title,
            R.string.extension, R.string.mall, R.string.title_message, R.string.person_title, R.string.phone_list, R.string.finish_page};
    /**
     * Indexed by the type codes that MainPageUiManager passes to showTitleBarRightIcon and by
     * TYPE_SHARE in show(), so those codes must stay within 0 to 4; entry 0 is resource id 0,
     * which leaves the image button with no image.
     */
    private static final int ICON_ARRAY[] = {0, R.drawable.share_img, R.drawable.map_iub, R.drawable.map_iub, R.drawable.group_img};

    /**
     * URL of the last page reported as finished; it stays empty until the first page load, so the
     * page checks made earlier all see an empty string.
     */
    private String strData = "";
    /**
     * Filled by merchantNameHandler and read by the call and message items of the shop bar; it is
     * null until a merchant lookup succeeds.
     */
    private MerchantInfo merchantInfo;
    private LocationService locService;
    private ShareDialog weChatShareDialog;
    private PopupWindow optionWindow;
    /**
     * Callback from the Cordova plugin set through setH5Callback; doSearch sends with keepCallback
     * so the same callback can receive more results later.
     */
    private CallbackContext mH5PlugInCallback;
    private BadgeView goodsNumInTitleBar;
    private MainPageUiManager mainPageUiManager;
    private String menuTag;
    private BDLocationListener loclistener;

    /**
     * setIntent makes later getIntent() calls see the new intent before the first page is chosen
     * again from it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        startFirstPage(intent);
    }

    /**
     * Picks the page in priority order: a URL waiting in URLPathManager, then the intent's "url"
     * extra, then a click on the main tab. For example, an intent with a "url" extra and no
     * waiting URL loads that extra straight into the web view.
     */
    private void startFirstPage(Intent intent) {
        String urlFromH5 = URLPathManager.getInstance().getUrltoBeLoaded(this);
        if (urlFromH5 != null) {
            appView.loadUrl(urlFromH5);
        } else {
            String url = intent.getStringExtra("url");
            if (url != null) {
                appView.loadUrl(url);
            } else {
                menubarMain.clickItem(MAIN_MENU_MAIN);
            }
        }
    }

    /**
     * The same receiver object is unregistered and registered again, which assumes it is still
     * registered from onCreate; unregisterReceiver throws IllegalArgumentException otherwise.
     */
    @Override
    public void onRestart() {
        unregisterReceiver(receiver);
        registerBroadcastReceiver();
        super.onRestart();

        // Restores the group title when the user comes back while a group page is current, because
        // another screen may have changed the header text.
        if (URLPathManager.getInstance().isGroupMessagePage(strData) || URLPathManager.getInstance()
                .isGroupPersonPage(strData))
            titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 销毁生命周期
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            EventBus.getDefault().unregister(this);
            JMessageClient.unRegisterEventReceiver(this);
            locService.unregisterListener(loclistener); //注销掉监听
            locService.stop(); //停止定位服务
            // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older versions only
            // have the earlier removeGlobalOnLayoutListener name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                getWindow().getDecorView().getViewTreeObserver()
                        .removeOnGlobalLayoutListener(globalLayoutListener);
            } else {

                getWindow().getDecorView().getViewTreeObserver()
                        .removeGlobalOnLayoutListener(globalLayoutListener);
            }


        } catch (Exception e) {

        }

    }

    /**
     * 恢复方法启动
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Asks for fresh unread counts each time the screen comes back to the front.
        getMsgNum();
    }

    /**
     * Only posts a request event on EventBus; this method computes no counts itself.
     */
    private void getMsgNum() {
        EventBus.getDefault().post(new Event.UpdateMsgCenterEvent());
    }

    /**
     * One click handler for every wired view, dispatched by view id; the two header back buttons
     * share one case because they share an id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_tv:
                L.triggerDebug(this);
                break;
            case R.id.imbtu_back:
            case R.id.mart_header_search_back:
                handleKeyBack();
                break;
            case R.id.imb_map:
                // The share plugin flag or a project page leads to a share dialog, using the
                // project-specific dialog only on project pages; company and project list pages
                // open the matching map screen; group pages do nothing here; every other page gets
                // the generic share dialog.
                if (useUnitSharePlugin || URLPathManager.getInstance().isProjectPage(strData)) {
                    if (URLPathManager.getInstance().isProjectPage(strData)) {
                        MultipleShareDialogForProject shareDialog = new MultipleShareDialogForProject(
                                this, appView);
                        shareDialog.setCanceledOnTouchOutside(true);
                        shareDialog.show();
                    } else {
                        MultipleShareDialog shareDialog = new MultipleShareDialog(
                                this, appView);
                        shareDialog.setCanceledOnTouchOutside(true);
                        shareDialog.show();
                    }

                } else if (URLPathManager.getInstance().isGroupMessagePage(strData) || URLPathManager.getInstance().isGroupPersonPage(strData)
                        || URLPathManager.getInstance().isPathCompanyListPage(strData) || URLPathManager.getInstance().isPathProjectListPage(strData)) {
                    if (URLPathManager.getInstance().isPathCompanyListPage(strData)) {
                        startActivity(new Intent(this, MapCompanyActivity.class));
                    } else if (URLPathManager.getInstance().isPathProjectListPage(strData)) {
                        startActivity(new Intent(this, MapProjectActivity.class));
                    }
                } else {
                    MultipleShareDialog shareDialog = new MultipleShareDialog(
                            this, appView);
                    shareDialog.setCanceledOnTouchOutside(true);
                    shareDialog.show();
                }
                break;
            case R.id.finish_page:
                //如果是群列表页
                if (URLPathManager.getInstance().isGroupMessagePage(strData) || URLPathManager.getInstance().isGroupPersonPage(strData)) {
                    //启动还未退出的条目进入群聊
                    Intent intent = new Intent(mContext, GroupImActivity.class);
                    mContext.startActivity(intent);
                }
                if (URLPathManager.getInstance().isFinishPage(strData)) {
                    loadUrl(URLPathManager.getInstance().getPathFinishProjectPage(mContext));
                }
                break;
            case R.id.mart_header_search:
            case R.id.mart_header_search_search:
                // Opens the overlay and the mask, then focuses the field so the soft keyboard can
                // be shown for it.
                searchMaskBar.setVisibility(View.VISIBLE);
                webViewMask.setVisibility(View.VISIBLE);
                etSearchMaskFrame.requestFocus();
                InputMethodUtil.showSoftInputFrame(this, true, etSearchMaskFrame);
                break;
            case R.id.mart_header_cart:
                loadUrl(URLPathManager.getInstance().getPathMartCartPage(this));
                break;
            case R.id.mart_header_opt:
                showOptionMenu();
                break;
            case R.id.mart_header_search_mask_back:
                hideSearchMaskBar();
                break;
            case R.id.mart_header_search_mask_cancel:
                hideSearchMaskBar();
                break;
            // Both option menu entries load their page and then dismiss the popup.
            case R.id.mart_option_men_myorder:
                showWebPageFromPopupwindow(URLPathManager.getInstance().getPathMartOrderPage(this));
                break;
            case R.id.mart_option_men_quoted_price:
                showWebPageFromPopupwindow(URLPathManager.getInstance().getPathQuotedPage(this));
                break;
            case R.id.imb_share:
                shareDialog(strData);
                break;
            default:
        }
    }

    /**
     * Closes the search overlay and its mask and hides the soft keyboard; handleKeyBack calls it
     * first, so Back always closes the overlay.
     */
    private void hideSearchMaskBar() {
        searchMaskBar.setVisibility(View.INVISIBLE);
        webViewMask.setVisibility(View.INVISIBLE);
        InputMethodUtil.showSoftInputFrame(this, false, etSearchMaskFrame);
    }

    /**
     * The trimmed text is URL-encoded as UTF-8 before it is sent, for example "red brick" becomes
     * "red+brick", and the page receives {"queryString": "red+brick"}. With no callback set, the
     * overlay still closes but nothing is sent; UTF-8 is always supported, so the encoding
     * exception does not occur in practice.
     */
    private void doSearch() {
        hideSearchMaskBar();
        JSONObject json = new JSONObject();
        try {
            String keyValue = URLEncoder.encode(etSearchMaskFrame.getText().toString().trim(), "UTF-8");
            json.put("queryString", keyValue);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            pluginResult.setKeepCallback(true);
            if (mH5PlugInCallback != null) {
                mH5PlugInCallback.sendPluginResult(pluginResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the chosen page and closes the option popup if it is open.
     */
    private void showWebPageFromPopupwindow(String url) {
        loadUrl(url);
        if (optionWindow != null && optionWindow.isShowing()) {
            optionWindow.dismiss();
        }
    }

    /**
     * The popup is built once and shown again by showOptionMenu; focusable, outside-touchable and
     * a background drawable together let a tap outside the popup dismiss it.
     */
    private void initOptionMenu() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.mart_option_menu, null);
        TextView tvMyOrder = (TextView) contentView.findViewById(R.id.mart_option_men_myorder);
        TextView tvQuotedPrice = (TextView) contentView.findViewById(R.id.mart_option_men_quoted_price);
        tvMyOrder.setOnClickListener(this);
        tvQuotedPrice.setOnClickListener(this);
        optionWindow = new PopupWindow(this);
        optionWindow.setContentView(contentView);
        optionWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionWindow.setTouchable(true);
        optionWindow.setFocusable(true);
        optionWindow.setBackgroundDrawable(new BitmapDrawable());
        optionWindow.setOutsideTouchable(true);
    }

    private void showOptionMenu() {
        if (optionWindow != null) {
            // Places the popup 12 dp below the option button, converted to pixels for the current
            // screen density.
            int yoffset = DensityUtils.dp2px(this, 12);
            optionWindow.showAsDropDown(btnOption, 0, yoffset);
        }
    }

    /**
     * Shows the shared dialog first, then asks it to load the share data for the given page URL.
     */
    private void shareDialog(String url) {
        weChatShareDialog.show();
        weChatShareDialog.getShareInfo(url);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Both the down and the up event of Back are consumed, so handleKeyBack runs once per
        // press and the default Back handling never finishes the activity; all other keys go to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleKeyBack();
            result = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            result = true;
        }
        return result || super.dispatchKeyEvent(event);
    }

    private void handleKeyBack() {
        hideSearchMaskBar();
        // The history check uses strData, but the top-level check below uses the live appView URL,
        // so the two can judge different pages when they differ.
        if (appView.canGoBack() && !URLPathManager.getInstance().isTopLevelPage(strData)) {
            backHistory();
            return;
        }
        // On a top-level page the exit confirmation appears only when
        // DoubleClickExiteUtil.needExite() returns true; on any other page with no usable history
        // the main page is loaded instead.
        if (URLPathManager.getInstance().isTopLevelPage(appView.getUrl())) {
            if(DoubleClickExiteUtil.needExite()){
                DialogHelp.getConfirmDialog(this,null,"确定要退出吗", exitClickListener,null).show();
            }
        } else {
            appView.loadUrl(URLPathManager.getInstance().getPathMainPage(this));
        }
    }

    /**
     * 退出系统
     */
    View.OnClickListener exitClickListener=new View.OnClickListener() {
        // Runs when the exit dialog is confirmed and ends the whole app through ActivityManager.
        @Override
        public void onClick(View v) {
            ActivityManager.getActivityManager().exitApp(MainNewActivity.this);
        }
    };

    private void backHistory() {
        // From the order page with the flag set, Back goes to the message tab instead of the
        // previous page, and clearing the flag makes the next Back use normal history.
        if (URLPathManager.getInstance().isPathMartOrderPage(appView.getUrl()) &&
                needGotoMainPageFromOrderPage) {
            menubarMain.clickItem(MAIN_MENU_MSG);
            needGotoMainPageFromOrderPage = false;
        } else {
            appView.backHistory();
        }
    }

    /**
     * Read only in backHistory; it is cleared there after use and when a payment result arrives.
     */
    private boolean needGotoMainPageFromOrderPage;

    @Override
    public Object onMessage(String id, Object data) {
        // Only "onPageFinished" is handled here; every message, handled or not, still goes to
        // super.onMessage.
        if ("onPageFinished".equals(id)) {
            StatusBarCompat.setStatusBarColor(this,
                    getResources().getColor(R.color.head_color));
            // Records the finished URL before anything else, because processURL and all later
            // click and Back handling read strData.
            strData = data.toString();

            // Pages whose URL has no "http", such as local file pages, lose the right-hand icon.
            if (!strData.contains("http")) {
                imbGo.setVisibility(View.INVISIBLE);
            }

            // Both right-hand controls are reset before processURL, so the manager's callbacks can
            // show them again and always win for the new page.
            rightTitle.setVisibility(View.INVISIBLE);
            mainPageUiManager.processURL(strData);
            /**
             * '/#/worker/index'pattern常量
             */
            String regMatching = "#/worker/index";
            Pattern p = Pattern.compile(regMatching);
            Matcher m = p.matcher(strData);
            if (m.find()) {
                getMsgNum();
            }
        }
        return super.onMessage(id, data);
    }

    /**
     * With show true the web view is hidden and the plain conversation list is shown in place of
     * the group list; with show false only the web view comes back, and the fragments keep their
     * current state.
     */
    public void showMsgPage(boolean show) {
        try {
            appView.getView().setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            webViewMask.setVisibility(View.INVISIBLE);
            useUnitSharePlugin = false;
            if (show) {
                if (mConversationListFragment == null)
                    mConversationListFragment = new ConversationListFragment();
                // commitAllowingStateLoss lets these switches run even after the activity state
                // has been saved, at the cost of the change possibly being lost on restore.
                getFragmentManager().beginTransaction().hide(mConversationListForGroup).commitAllowingStateLoss();
                getFragmentManager().beginTransaction().show(mConversationListFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like showMsgPage but for the group list; it first broadcasts "setGroupList", then hides the
     * plain list and shows the group list.
     */
    public void showGroupMsgPage(boolean show) {
        try {
            appView.getView().setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            webViewMask.setVisibility(View.INVISIBLE);
            useUnitSharePlugin = false;
            if (show) {
                if (mConversationListForGroup == null)
                    mConversationListForGroup = new ConversationListFragmentForGroup();
                Intent intent = new Intent("setGroupList");
                sendBroadcast(intent);
                getFragmentManager().beginTransaction().hide(mConversationListFragment).commitAllowingStateLoss();
                getFragmentManager().beginTransaction().show(mConversationListForGroup).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks that MainPageUiManager calls while processing a finished URL, each showing or
     * hiding one native part of the screen.
     */
    private MainPageUiManager.UpdateUIListener updateUIListener = new MainPageUiManager.UpdateUIListener() {

        public void showMainMenubar(boolean show) {
            menubarMain.show(show);
            // Showing the main menu bar always hides the right-hand header icon.
            if (show) {
                imbGo.setVisibility(View.INVISIBLE);
            }
        }

        public void showMartMenubar(boolean show) {
            menubarMart.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showShopMenubar(boolean show) {
            menubarShop.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void showMartTitleBar(boolean show) {
            searchBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            if (show) {
                // Each time the mart header is shown its hint goes back to the generic goods hint
                // and any old text is cleared.
                etSearchFrame.setHint(getString(R.string.search_goods));
                etSearchFrame.setText("");
            }
        }

        public void showMartSubLevelTitleBar(boolean show) {
            martSubSearchBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        public void showMainTitleBar(boolean show) {
            headerBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        // Sets the group title and selects the group tab, which index 2 of the main bar stands
        // for.
        public void showCustomebar(boolean show) {
            if (show) {
                titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);

                menubarMain.selectItem(MAIN_MENU_MART);
            }
        }

        public void showTitleBarRightIcon(int type) {
            // TYPE_HIDE hides the button, but the image is still set from ICON_ARRAY[type], so
            // every type must be a valid index.
            imbGo.setVisibility(type == MainPageUiManager.TYPE_HIDE ? View.INVISIBLE : View.VISIBLE);
            imbGo.setImageResource(ICON_ARRAY[type]);
            if (type == MainPageUiManager.TYPE_GROUP) {
                titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
            }
        }

        public void showMartMenuShareIcon(boolean show) {
            if (show) {
                menubarMart.getItem(MART_MENU_ORDER).setItemResource(R.drawable.mart_share_select,
                        R.drawable.mart_share_unselect, getString(R.string.str_share));
            } else {
                menubarMart.getItem(MART_MENU_ORDER).setItemResource(R.drawable.mart_order_select,
                        R.drawable.mart_order_unselect, getString(R.string.orders));
            }
        }


        // Keeps a menu-bar-height top margin for the header; the bottom margin is 0 when the back
        // button shows and one menu bar height otherwise, leaving room for the bottom bar on
        // top-level pages.
        public void showBackIcon(boolean show) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fl
                    .getLayoutParams();
            int marginDP = getResources().getDimensionPixelSize(R.dimen.menu_bar_height);

            params.setMargins(0, marginDP, 0, show ? 0 : marginDP);
            imbtuBack.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }

        // Starts the merchant lookup that fills the search hints and merchantInfo.
        public void updateSearchHit(boolean show) {
            if (show) {
                getMerchantName();
            }
        }

        public void showMsgCenterPage(boolean show) {
            showMsgPage(show);
        }

        public void showMainPage() {
            menubarMain.selectItem(MAIN_MENU_MAIN);
        }

        public void showMessageContent(boolean show) {

            if (show) {
                getMsgNum();
                titleTv.setText(TITLE_ARRAY[MAIN_MENU_MSG]);
            }
        }

        // Sets the finish label from TITLE_ARRAY[6]; showRightText decides whether it is visible.
        public void showFinishPage(boolean show) {
            if (show) {
                rightTitle.setText(TITLE_ARRAY[6]);
            }
        }

        // Replaces the icon with the text label and clears the share plugin flag, so an imb_map
        // tap on these pages no longer opens the generic plugin share.
        public void showRightText(boolean show) {
            if (show) {
                useUnitSharePlugin = false;
                imbGo.setVisibility(View.GONE);
                rightTitle.setVisibility(View.VISIBLE);
            }
        }

        //群聊
        public void showGroupMessageContent(boolean show) {
            if (show) {
                showGroupMsgPage(show);
                titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
            }
        }
    };
    /**
     * Set by show() and cleared by the message pages and showRightText; onClick reads it to decide
     * whether the header icon opens a share dialog.
     */
    private boolean useUnitSharePlugin = false;

    /**
     * Posts to the icon's message queue, so it can be called from a non-UI thread; the flag and
     * the share icon are set there on the UI thread.
     */
    public void show(final boolean show) {
        imbGo.post(new Runnable() {
            @Override
            public void run() {
                useUnitSharePlugin = true;
                imbGo.setImageResource(ICON_ARRAY[MainPageUiManager.TYPE_SHARE]);
                imbGo.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each main tab sets its title where needed and loads its page; the main tab sets no title
     * here and leaves the header to the page flow.
     */
    private BottomMenuBar.ItemSelectListener mainMenuBarItemSeleteListener = new BottomMenuBar.ItemSelectListener() {
        @Override
        public void onSelected(int index) {
            switch (index) {
                case MAIN_MENU_MAIN:
                    loadUrl(URLPathManager.getInstance().getPathMainPage(mContext));
                    break;
                case MAIN_MENU_DISCOVER:
                    titleTv.setText(TITLE_ARRAY[MAIN_MENU_DISCOVER]);
                    loadUrl(URLPathManager.getInstance().getPathExtensionPage(mContext));
                    break;
                case MAIN_MENU_MART:
                    titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
                    // The group tab also sets the right-hand text to TITLE_ARRAY[5].
                    rightTitle.setText(TITLE_ARRAY[5]);
                    loadUrl(URLPathManager.getInstance().getPathMsgCenterForGroup(mContext));
                    break;

                case MAIN_MENU_MSG:
                    titleTv.setText(TITLE_ARRAY[MAIN_MENU_MSG]);
                    loadUrl(URLPathManager.getInstance().getPathMsgCenter(mContext));
                    break;
                case MAIN_MENU_PERSON:
                    titleTv.setText(TITLE_ARRAY[MAIN_MENU_PERSON]);
                    loadUrl(URLPathManager.getInstance().getPathPerson(mContext, mPersonId));
                    break;
            }
        }
    };

    /**
     * Maps the shop bar indexes to actions; tapping an item that is already selected runs the same
     * action again.
     */
    private BottomNavigationBar.ItemSelecteListener shopMenuBarItemSeleteListener = new BottomNavigationBar.ItemSelecteListener() {
        @Override
        public void onItemSelecte(int index) {
            switch (index) {
                case SHOP_MENU_CART:
                    loadUrl(URLPathManager.getInstance().getPathMartCartPage(mContext));
                    break;
                case SHOP_MENU_ORDER:
                    // On a goods detail page the order slot acts as a share button and the order
                    // page is not loaded.
                    if (URLPathManager.getInstance().isPathMartGoodsDetailPage(strData)) {
                        //店铺下面分享
                        shareDialog(strData);
                        return;
                    }
                    loadUrl(URLPathManager.getInstance().getPathMartOrderPage(mContext));
                    break;
                case SHOP_MENU_CALL:
                    // merchantInfo comes from the merchant lookup; if it is missing or has no
                    // phone, the tap does nothing.
                    if (merchantInfo == null || TextUtils.isEmpty(merchantInfo.getPhone())) {
                        return;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + merchantInfo.getPhone()));
                    mContext.startActivity(intent);
                    break;
                case SHOP_MENU_MSG:
                    // Opens an IM conversation with the merchant's person id; nothing happens
                    // until a lookup has supplied that id.
                    if (merchantInfo == null || TextUtils.isEmpty(merchantInfo.getPersonId())) {
                        return;
                    }
                    IMManager.getInstance(mContext).startAConversation(
                            merchantInfo.getPersonId(), "merchant");
                    break;
            }
        }

        @Override
        public void onItemReSelecte(int index) {
            onItemSelecte(index);
        }

        @Override
        public void onItemUnSelecte(int index) {

        }
    };

    /**
     * Mart bar actions; the mall item routes through the main bar's group tab click, so the main
     * listener does the loading.
     */
    private BottomNavigationBar.ItemSelecteListener martMenuBarItemSeleteListener = new BottomNavigationBar.ItemSelecteListener() {
        @Override
        public void onItemSelecte(int index) {
            switch (index) {
                case MART_MENU_MART:
                    menubarMain.clickItem(MAIN_MENU_MART);
                    break;
                case MART_MENU_CART:
                    loadUrl(URLPathManager.getInstance().getPathMartCartPage(mContext));
                    break;
                case MART_MENU_ORDER:
                    // On a goods detail page the order slot shares the current page, the same as
                    // in the shop bar.
                    if (URLPathManager.getInstance().isPathMartGoodsDetailPage(strData)) {
                        //超市的详情下面分享
                        shareDialog(strData);
                        return;
                    }
                    loadUrl(URLPathManager.getInstance().getPathMartOrderPage(mContext));
                    break;
            }
        }

        @Override
        public void onItemReSelecte(int index) {
            onItemSelecte(index);
        }

        @Override
        public void onItemUnSelecte(int index) {

        }
    };

    /**
     * Sends BROADCAST_MENU_HIDE through the given context; the receiver below then switches the
     * header and bottom bars.
     */
    public void hideMartMenuBar(Context context, boolean hide) {
        Intent intent = new Intent(BROADCAST_MENU_HIDE);
        intent.putExtra("hide", hide);
        context.sendBroadcast(intent);
    }

    public static final String BROADCAST_MENU_HIDE = "conn.worker.yi_qizhuang.menu.hide";
    public static final String BROADCAST_CLEAR_KEY_WORDS = "conn.worker.yi_qizhuang.menu.clear";
    public static final String BROADCAST_PAY_RESULT = "conn.worker.yi_qizhuang.payresult";

    /**
     * Registering with MainownerApplication.BROADCAST_PERMISSION means only senders holding that
     * permission are delivered; the null scheduler runs onReceive on the main thread.
     */
    private void registerBroadcastReceiver() {
        IntentFilter f = new IntentFilter("mainpage");
        f.addAction("syncCat");
        f.addAction("msg_sync");
        f.addAction(BROADCAST_PAY_RESULT);
        f.addAction(BROADCAST_MENU_HIDE);
        f.addAction(BROADCAST_CLEAR_KEY_WORDS);
        f.addAction("sharePage");
        f.addAction("setTitle");
        //接下小硅圈的广播
        f.addAction("setGroupListResh");
        f.addAction("setGroupBack");
        f.addAction("share_inviteCard");
        f.addAction("share_er_code");
        registerReceiver(receiver, f, MainownerApplication.BROADCAST_PERMISSION, null);
    }

    /**
     * Handles the broadcasts registered above, dispatched by action string; unknown actions fall
     * through every branch and do nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if ("syncCat".equals(intent.getAction())) {
                // Caps the cart count text: 5 becomes "5", 120 becomes "99+", and a missing extra
                // gives "0"; the same text goes to the header badge and both cart items.
                int num = intent.getIntExtra("number", 0);
                String s = num > 99 ? "99+" : num + "";
                goodsNumInTitleBar.setText(s);
                menubarMart.getItem(MART_MENU_CART).setMsgNume(s);
                menubarShop.getItem(SHOP_MENU_CART).setMsgNume(s);
            } else if ("mainpage".equals(intent.getAction())) {
                loadUrl(URLPathManager.getInstance().getPathMainPage(mContext));
            } else if ("msg_sync".equals(intent.getAction())) {
                // A "msg_sync" broadcast without extras is ignored completely, and unread counts
                // are not refreshed for it.
                if (intent.getExtras() == null) {
                    return;
                }
                getMsgNum();
                mPushMsgManager.handleRecvMsg(context, intent.getExtras());
            } else if (BROADCAST_PAY_RESULT.equals(intent.getAction())) {
                if (mH5PlugInCallback != null) {
                    // Passes the payment result code to the page, 0 when the extra is missing.
                    mH5PlugInCallback.success(intent.getIntExtra("result", 0));
                }
                needGotoMainPageFromOrderPage = false;
            } else if (BROADCAST_MENU_HIDE.equals(intent.getAction())) {
                boolean hide = intent.getBooleanExtra("hide", false);
                boolean isMerchantPage = URLPathManager.getInstance().isPathSearchFromMerchant(strData);
                // hide true shows the main header and hides the sub search bar and both bottom
                // bars; hide false shows the sub search bar plus the shop bar on merchant pages or
                // the mart bar on others.
                headerBar.setVisibility(hide ? View.VISIBLE : View.INVISIBLE);
                martSubSearchBar.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                searchBar.setVisibility(View.INVISIBLE);
                if (hide) {
                    menubarMart.setVisibility(View.GONE);
                    menubarShop.setVisibility(View.GONE);
                } else {
                    menubarMart.setVisibility(isMerchantPage ?
                            View.INVISIBLE : View.VISIBLE);
                    menubarShop.setVisibility(isMerchantPage ?
                            View.VISIBLE : View.INVISIBLE);
                }
            } else if (BROADCAST_CLEAR_KEY_WORDS.equals(intent.getAction())) {
                etSearchMaskFrame.setHint(getString(R.string.search_goods));
                etSearchMaskFrame.setText("");
            } else if ("sharePage".equals(intent.getAction())) {
                savePageImage();
            } else if ("setTitle".equals(intent.getAction())) {


                titleTv.setText(intent.getStringExtra("title"));
            } else if ("setGroupListResh".equals(intent.getAction())) {//接H5
                //隐藏H5页面
                appView.getView().setVisibility(View.INVISIBLE);
                if (mConversationListForGroup == null)
                    mConversationListForGroup = new ConversationListFragmentForGroup();
                titleTv.setText(TITLE_ARRAY[MAIN_MENU_MART]);
                loadUrl(URLPathManager.getInstance().getPathMsgCenterForGroup(mContext));
                menubarMain.updateItemUI(MAIN_MENU_MART, true);
                menubarMain.updateItemUI(MAIN_MENU_MAIN, false);
                menubarMain.updateItemUI(MAIN_MENU_DISCOVER, false);
                menubarMain.updateItemUI(MAIN_MENU_MSG, false);
                menubarMain.updateItemUI(MAIN_MENU_PERSON, false);
            } else if ("setGroupBack".equals(intent.getAction())) {
                if (mConversationListForGroup == null)
                    mConversationListForGroup = new ConversationListFragmentForGroup();
                if (mConversationListFragment == null)
                    mConversationListFragment = new ConversationListFragment();
                // Hides both conversation lists and loads the group image page into the web view.
                getFragmentManager().beginTransaction().hide(mConversationListFragment).commitAllowingStateLoss();
                getFragmentManager().beginTransaction().hide(mConversationListForGroup).commitAllowingStateLoss();
                loadUrl(URLPathManager.getInstance().getPathGroupImg(mContext));
            } else if ("share_inviteCard".equals(intent.getAction())) {
                // Both share actions wrap the passed "url" extra into a local page URL through
                // URLPathManager and load it.
                String url = intent.getStringExtra("url");
                loadUrl(URLPathManager.getInstance().getPathForInviteCard(MainNewActivity.this, url));
            } else if ("share_er_code".equals(intent.getAction())) {
                String url = intent.getStringExtra("url");
                loadUrl(URLPathManager.getInstance().getPathForErCode(MainNewActivity.this, url));
            }
        }
    };

    /**
     * Sends BROADCAST_CLEAR_KEY_WORDS, which makes the receiver reset the overlay's hint and text.
     */
    public void sendBroadcastClearSearchKeyWords(Context context) {
        context.sendBroadcast(new Intent(BROADCAST_CLEAR_KEY_WORDS));
    }

    /**
     * Each call replaces the stored callback; doSearch and the payment result broadcast only reach
     * the latest one.
     */
    public void setH5Callback(CallbackContext cb) {
        this.mH5PlugInCallback = cb;
    }

    private void getMerchantName() {
        // The merchant id is taken from the live web view URL; with no id found no request is made
        // and the old merchantInfo is kept.
        String merchantId = URLPathManager.getInstance().getMerchantIdFromUrl(appView.getUrl());
        if (TextUtils.isEmpty(merchantId)) {
            return;
        }
        YiQiZhuangApi.getMerchantName(merchantId, merchantNameHandler);
    }

    /**
     * Parses the merchant reply and, while the merchant search page is still current, stores it in
     * merchantInfo and puts the merchant's name into both search hints.
     */
    private AsyncHttpResponseHandler merchantNameHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            try {
                // The request is asynchronous, so the URL is checked again and the reply is
                // dropped if the user has left the merchant search page meanwhile.
                if (URLPathManager.getInstance().isPathSearchFromMerchant(appView.getUrl())) {
                    merchantInfo = GsonUtil.getInstance().fromJson(responseString,
                            MerchantInfo.class);
                    etSearchFrame.setHint(String.format(getString(R.string.search_shop), merchantInfo.getMerchantName()));
                    etSearchMaskFrame.setHint(String.format(getString(R.string.search_shop), merchantInfo.getMerchantName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Failures change nothing; any earlier merchantInfo stays in use.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
        }
    };

    /**
     * EventBus calls onEventMainThread methods on the main thread. The web view is restored first,
     * then items 1 to 4 each load their message page; any other index only restores the web view
     * with its current page.
     */
    public void onEventMainThread(Event.ClickMsgCenterItemEvent event) {
        showMsgPage(false);
        switch (event.getItemIndex()) {
            case 1:
                loadUrl(URLPathManager.getInstance().getPathOrderMsg(mContext));
                break;
            case 2:
                loadUrl(URLPathManager.getInstance().getPathAppointMsg(mContext));
                break;
            case 3:
                loadUrl(URLPathManager.getInstance().getPathProjMsg(mContext));
                break;
            case 4:
                loadUrl(URLPathManager.getInstance().getPathSysMsg(mContext));
                break;
        }
    }

    public void onEventMainThread(Event.UpdateUnreadMsgNum event) {
        // The number is shown as is up to 99; for example 150 is shown as "99+".
        if (event.getUnreadNumber() <= 99) {
            menubarMain.setMsgCount(event.getUnreadNumber() + "");
        } else {
            menubarMain.setMsgCount("99+");
        }
    }

    /**
     * Same capping as above, but for the chat unread badge on the main bar.
     */
    public void onEventMainThread(Event.UpdateUnreadMsgNumChat event) {
        if (event.getUnreadNumber() <= 99) {
            menubarMain.setMsgCountChat(event.getUnreadNumber() + "");
        } else {
            menubarMain.setMsgCountChat("99+");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the Tencent SDK with a fresh listener; requests with code
        // 10100 and one of the three listed result codes are also handed to handleResultData.
        MyIUiListener mIUiListener = new MyIUiListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);

        // QQ 分享结果回调
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
    }

    /**
     * Stores each location fix in shared preferences as latitude and longitude strings for other
     * screens to read.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // With no location, fixed fallback coordinates are stored, so the keys always hold
            // some value after the first callback.
            if (null == location) {
                SPUtils.put(MainNewActivity.this, "curLatitude", "31.236305");
                SPUtils.put(MainNewActivity.this, "curLongitude", "121.480237");
                return;
            } else {
                // Numbers are stored as strings, for example a latitude of 31.2 is saved as
                // "31.2".
                SPUtils.put(MainNewActivity.this, "curLatitude", location.getLatitude() + "");
                SPUtils.put(MainNewActivity.this, "curLongitude", location.getLongitude() + "");
            }

        }
    }

}
