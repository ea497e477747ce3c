/*
 * Abstract Cordova page screen with a native header, back button and WeChat share button.
 * Subclasses supply initData, which reads the launch intent before the layout exists, and
 * getUrlToLoad, whose page is loaded last in onCreate. Each finished page reports its URL through
 * onMessage; that URL decides whether the share button shows and is what the share dialog fetches.
 * "setTitle" broadcasts update the header, and back steps through web history before closing the
 * activity.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.ShareDialog;

public abstract class BaseNoticeShareCordovaActivity extends BaseNotificationActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private FrameLayout fl;
    private ImageButton imb_share;
    /**
     * URL of the last finished page, set in onMessage; null until a page has finished.
     */
    private String strData;
    private TextView title_tv;
    private ShareDialog weChatShareDialog;
    private String strTitle = "";
    /**
     * Shows the "title" extra of every "setTitle" broadcast without storing it in strTitle.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("setTitle".equals(intent.getAction())) {
                BaseNoticeShareCordovaActivity.this.title_tv.setText(intent.getStringExtra("title"));
            }
        }
    };

    /**
     * Package-private abstract hooks, so only subclasses in this package can implement them.
     */
    abstract String getUrlToLoad();

    abstract void initData(Intent intent);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JMessageClient.registerEventReceiver(this);
        // Runs before setContentView, so implementations cannot reach the views yet.
        initData(getIntent());
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        // Read after initData, so the header starts with the intent's "title" extra.
        this.strTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.test_view);
        this.fl = (FrameLayout) findViewById(R.id.frameLayout);
        this.backBtn = (ImageButton) findViewById(R.id.btn_back);
        this.title_tv = (TextView) findViewById(R.id.title_tv);
        this.title_tv.setText(this.strTitle);
        this.imb_share = (ImageButton) findViewById(R.id.imb_share);
        this.imb_share.setOnClickListener(this);
        this.backBtn.setOnClickListener(this);
        // The Cordova web view is placed inside the header layout's frame before any URL is
        // loaded.
        this.fl.addView(this.appView.getView());
        this.weChatShareDialog = new ShareDialog(this);
        this.weChatShareDialog.setCanceledOnTouchOutside(true);
        // Registered before loadUrl, so title broadcasts sent while the first page loads already
        // reach the header.
        registerBroadcastReceiver();
        super.loadUrl(getUrlToLoad());
    }

    @Override
    public void onDestroy() {
        // Pairs with registerBroadcastReceiver in onCreate.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * Steps back one page while the web view has history and closes the activity only on the first
     * page.
     */
    protected void handleBack() {
        if (!this.appView.canGoBack()) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            this.appView.backHistory();
        }
    }

    private void registerBroadcastReceiver() {
        // Only senders holding MainownerApplication.BROADCAST_PERMISSION can deliver "setTitle"
        // intents here.
        registerReceiver(this.receiver, new IntentFilter("setTitle"), MainownerApplication.BROADCAST_PERMISSION, null);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Show the share button only for pages that can be shared
        if ("onPageFinished".equals(id)) {
            // data is expected to be the loaded URL, and it must not be null. That URL is the share
            // target.
            this.strData = data.toString();
            // Hidden as INVISIBLE, so the button keeps its space in the layout.
            this.imb_share.setVisibility(this.weChatShareDialog.canShare(this.strData) ? View.VISIBLE : View.INVISIBLE);
        }
        return super.onMessage(id, data);
    }

    // The back key is handled on press and swallowed on release; other keys go on to the page.
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        } else if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(keyEvent);
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                handleBack();
                return;
            case R.id.imb_share:
                // Shares the URL recorded by the last onPageFinished message.
                shareDialog(this.strData);
                return;
            default:
                return;
        }
    }

    private void shareDialog(String url) {
        // Opens the WeChat dialog, then asks it to load share info for the given URL.
        this.weChatShareDialog.show();
        this.weChatShareDialog.getShareInfo(url);
    }

    @Override
    public void onEventMainThread(LoginStateChangeEvent loginStateChangeEvent) {
        // Delivered on the main thread after the registration in onCreate; login changes are
        // handed to IMManager.
        IMManager.getInstance(this).processLoginStateChange(this, loginStateChangeEvent);
    }
}
