/*
 * Hosts a Cordova web view in a screen with a title bar, a back button and a share button, and
 * picks which share dialog to offer for the loaded page. onCreate registers for chat login events
 * and calls initData so subclasses can read the intent. It then builds the layout, registers a
 * broadcast receiver and finally loads the address from getUrlToLoad, so subclasses supply both
 * hooks. When the web view reports onPageFinished, the address is kept in strData, which drives
 * the share button's visibility and, on click, the choice among three dialogs. Broadcasts can
 * retitle the screen, pass the web view to a MultipleShareDialog, or load invite-card and code
 * pages, and back walks web history before closing.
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
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.presenter.IShowShareIcon;
import conn.worker.yi_qizhuang.presenter.MapInit;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.MultipleShareDialog;
import conn.worker.yi_qizhuang.view.MultipleShareDialogForProjectMap;
import conn.worker.yi_qizhuang.view.ShareDialog;
import conn.worker.yi_qizhuang.wxapi.MyIUiListener;

/**
 * Cordova的Actvity
 */
public class BaseShareCordovaActivity extends BaseCordovaActivity implements View.OnClickListener, IShowShareIcon,MapInit {
    private ImageButton backBtn;
    private FrameLayout fl;
    private ImageButton imb_share;
    private TextView title_tv;
    private ShareDialog weChatShareDialog;
    /**
     * Address of the last finished page, set in onMessage and read when the share button is
     * clicked.
     */
    private String strData;
    /**
     * Overwritten in onCreate by the "title" extra, which is null when the intent does not carry
     * it.
     */
    private String strTitle = "";
    /**
     * Used only to test whether an address qualifies for the multiple share dialog.
     */
    private ShareEntryCompleteProj shareEntryCompleteProj = new ShareEntryCompleteProj();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册聊天消息接收
        JMessageClient.registerEventReceiver(this);
        // Runs before getUrlToLoad at the end of onCreate, so subclasses can store intent extras
        // that the address is built from.
        initData(getIntent());
        strTitle = getIntent().getStringExtra("title");
        setContentView(R.layout.test_view);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        fl = (FrameLayout) findViewById(R.id.frameLayout);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
        title_tv = (TextView) findViewById(R.id.title_tv);
        imb_share = (ImageButton) findViewById(R.id.imb_share);
        imb_share.setOnClickListener(this);
        title_tv.setText(strTitle);
        backBtn.setOnClickListener(this);
        // Must follow setContentView, since the frame that receives the Cordova view only exists
        // once the layout is inflated.
        fl.addView(appView.getView());
        weChatShareDialog = new ShareDialog(this);
        weChatShareDialog.setCanceledOnTouchOutside(true);
        // Only senders holding the application's broadcast permission reach the receiver; it is
        // unregistered in onDestroy.
        registerBroadcastReceiver();
        // Loading comes last, so the title bar, share dialog and receiver are ready before any
        // page event arrives.
        super.loadUrl(getUrlToLoad());
    }

    /**
     * Empty hook for subclasses that need data from the intent.
     */
    @Override
    public void initData(Intent intent){

    }

    /**
     * Empty default address; subclasses return the page to show.
     */
    @Override
    public String getUrlToLoad(){
        return "";
    }

    private void registerBroadcastReceiver() {
        // One filter carries all four actions handled by receiver.
        IntentFilter filter = new IntentFilter("sharePage");
        filter.addAction("setTitle");
        filter.addAction("share_inviteCard1");
        filter.addAction("share_er_code1");
        registerReceiver(receiver, filter, MainownerApplication.BROADCAST_PERMISSION, null);
    }

    private void savePageImage() {
        MultipleShareDialog shareDialog = new MultipleShareDialog(BaseShareCordovaActivity.this, appView);
        shareDialog.deal();
    }

    /**
     * Each matching action returns after its work, and other actions are ignored. For the two
     * share_ actions, the "url" extra is turned by URLPathManager into the address loaded in this
     * same web view.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("sharePage".equals(intent.getAction())) {
                savePageImage();
                return;
            }
            if ("setTitle".equals(intent.getAction())) {
                title_tv.setText(intent.getStringExtra("title"));
                return;
            }
            if ("share_inviteCard1".equals(intent.getAction())){
                String url = intent.getStringExtra("url");
                loadUrl(URLPathManager.getInstance().getPathForInviteCard(context, url));
                return;
            }
            if ("share_er_code1".equals(intent.getAction())){
                String url = intent.getStringExtra("url");
                loadUrl(URLPathManager.getInstance().getPathForErCode(context, url));
                return;
            }
        }
    };
    @Override
    public void onDestroy() {
        // receiver is assigned at declaration, so it is unregistered here as registered in
        // onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        //注销聊天消息接收
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * Steps back in web history while possible and closes the screen through ActivityManager only
     * from the first page; subclasses override this.
     */
    protected void handleBack() {
        if (appView.canGoBack() == false) {
            ActivityManager.getActivityManager().closeActivity(this);
        } else {
            appView.backHistory();
        }
    }

    /**
     * 页面加载完成时，根据地址决定是否显示分享按钮
     */
    @Override
    public Object onMessage(String id, Object data) {
        if ("onPageFinished".equals(id)) {
            strData = data.toString();
            // Shown when ShareDialog accepts the address or it contains "#/outside/"; otherwise
            // INVISIBLE, which keeps the button's layout space.
            imb_share.setVisibility(weChatShareDialog.canShare(strData) || strData.contains("#/outside/") ? View.VISIBLE : View.INVISIBLE);
        }
        // Every message, including onPageFinished, is still forwarded to the base class.
        return super.onMessage(id, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of back are consumed, so one press calls handleBack only
        // once (on down) and never reaches the default back handling.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)// 按下"back"键时
        {
            handleBack();
            ret = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)// 抬起"back"键时
        {
            ret = true;
        }
        return ret || super.dispatchKeyEvent(event);
    }

        @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                handleBack();
                break;
            case R.id.imb_share:
                shareDialog(strData);
                break;
        }
    }



    /**
     * The first match wins. ShareEntryCompleteProj or "#/outside/" gives the multiple dialog, then
     * "project/" gives the project map dialog, and anything else gets the WeChat dialog. An
     * address containing both "#/outside/" and "project/" therefore opens the multiple dialog.
     */
    private void shareDialog(String url) {
        if (shareEntryCompleteProj.canShare(url) || url.contains("#/outside/")) {
            MultipleShareDialog shareDialog = new MultipleShareDialog(this);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    } else if (url.contains("project/")) {
        MultipleShareDialogForProjectMap shareDialog = new MultipleShareDialogForProjectMap(this);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show(); }
        else {
            // 微信好友分享
            weChatShareDialog.show();
            // The dialog is shown first and then asked for the share data of this address.
            weChatShareDialog.getShareInfo(url);
        }
    }


    @Override
    public void show(boolean canShare) {
        imb_share.post(new Runnable() {
            @Override
            public void run() {
                imb_share.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 处理登录状态变化
     * @param event
     */
    @Override
    public void onEventMainThread(LoginStateChangeEvent event) {
        // Login state changes from the chat client are handed to IMManager with this screen as
        // context.
        IMManager.getInstance(this).processLoginStateChange(this, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new listener is created for each result and passed to both Tencent calls.
        MyIUiListener mIUiListener = new MyIUiListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        // QQ/QQ空间分享结果
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, mIUiListener);
            }
        }
    }
}
