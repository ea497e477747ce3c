/*
 * Hosts a Cordova web page under a native header with a back button, share dialogs and IM login
 * handling. onCreate registers for JMessage events and lets a subclass read the launch intent
 * through initData. It then builds the layout, embeds the Cordova web view, registers the
 * "setTitle" receiver and finally loads the URL from getUrlToLoad; onDestroy undoes both
 * registrations. Title broadcasts change the header text, and the back key or button walks the web
 * history before closing the activity. onActivityResult passes results on to the Tencent SDK.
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

import com.tencent.tauth.Tencent;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.worker.yi_qizhuang.presenter.MapInit;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.MultipleShareDialog;
import conn.worker.yi_qizhuang.view.MultipleShareDialogForProjectMap;
import conn.worker.yi_qizhuang.view.ShareDialog;
import conn.worker.yi_qizhuang.wxapi.MyIUiListener;

public class BaseImCordovaActivity extends BaseCordovaActivity implements View.OnClickListener, MapInit {
    private ImageButton backBtn;
    private FrameLayout fl;
    private boolean flag;
    public TextView title_tv;
    private ShareDialog weChatShareDialog;
    private String strData = "";
    public String strTitle = "";
    /**
     * Consulted first in shareDialog, so a URL it accepts gets the multi-share dialog even if it
     * also contains "project/".
     */
    private ShareEntryCompleteProj shareEntryCompleteProj = new ShareEntryCompleteProj();
    /**
     * Registered in onCreate and unregistered in onDestroy; reacts only to the "setTitle" action
     * and reads the "title" extra.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("setTitle".equals(intent.getAction())) {
                String title = intent.getStringExtra("title");
                // Only a title containing "(" replaces strTitle, while every title is shown.
                if (title != null && title.contains("(")) {
                    BaseImCordovaActivity.this.strTitle = title;
                }
                BaseImCordovaActivity.this.title_tv.setText(intent.getStringExtra("title"));
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        JMessageClient.registerEventReceiver(this);
        // initData runs before setContentView, so an override cannot reach title_tv or the other
        // views yet and should only read the intent.
        initData(getIntent());
        // Read after initData, so any strTitle an override set there is replaced by the intent's
        // "title" extra, which may be null.
        this.strTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.common_h5_view);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        this.fl = (FrameLayout) findViewById(R.id.common_frameLayout);
        this.backBtn = (ImageButton) findViewById(R.id.btn_back);
        this.title_tv = (TextView) findViewById(R.id.title_tv);
        this.title_tv.setText(this.strTitle);
        this.backBtn.setOnClickListener(this);
        // The Cordova web view is placed inside the header layout's frame before any URL is loaded
        // into it.
        this.fl.addView(this.appView.getView());
        this.weChatShareDialog = new ShareDialog(this);
        this.weChatShareDialog.setCanceledOnTouchOutside(true);
        // The receiver is registered before loadUrl, so title broadcasts sent while the first page
        // loads already reach the header.
        registerBroadcastReceiver();
        super.loadUrl(getUrlToLoad());
    }

    @Override
    public void initData(Intent intent) {
    }

    @Override
    public String getUrlToLoad() {
        return "";
    }

    private void registerBroadcastReceiver() {
        // Only senders holding MainownerApplication.BROADCAST_PERMISSION can deliver "setTitle"
        // intents to this receiver.
        registerReceiver(this.receiver, new IntentFilter("setTitle"), MainownerApplication.BROADCAST_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        // Pairs with the registerEventReceiver call in onCreate, so login events stop arriving
        // once the activity is gone.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * Steps the web view back one page while it has history; only on the first page does it close
     * the activity through ActivityManager.
     */
    protected void handleBack() {
        if (!this.appView.canGoBack()) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            this.appView.backHistory();
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return super.onMessage(id, data);
    }

    // The back key is handled on press and swallowed on release; other keys go on to the page.
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Consuming UP too keeps the framework from handling back a second time.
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
                shareDialog(this.strData);
                return;
            default:
                return;
        }
    }

    /**
     * Chooses the dialog by URL: pages accepted by shareEntryCompleteProj or containing
     * "#/outside/" get MultipleShareDialog, others containing "project/" the project map variant,
     * the rest the WeChat dialog loaded with that URL's share info. url must not be null, since
     * contains would throw.
     */
    private void shareDialog(String url) {
        if (this.shareEntryCompleteProj.canShare(url) || url.contains("#/outside/")) {
            MultipleShareDialog multipleShareDialog = new MultipleShareDialog(this);
            multipleShareDialog.setCanceledOnTouchOutside(true);
            multipleShareDialog.show();
        } else if (url.contains("project/")) {
            MultipleShareDialogForProjectMap multipleShareDialogForProjectMap = new MultipleShareDialogForProjectMap(this);
            multipleShareDialogForProjectMap.setCanceledOnTouchOutside(true);
            multipleShareDialogForProjectMap.show();
        } else {
            this.weChatShareDialog.show();
            this.weChatShareDialog.getShareInfo(url);
        }
    }

    @Override
    public void onEventMainThread(LoginStateChangeEvent loginStateChangeEvent) {
        IMManager.getInstance(this).processLoginStateChange(this, loginStateChangeEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyIUiListener myIUiListener = new MyIUiListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, myIUiListener);
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, myIUiListener);
        }
    }
}
