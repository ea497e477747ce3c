/*
 * Shows a bottom sheet offering two WeChat share targets for a page URL. The caller checks a URL
 * with canShare. getShareInfo then picks and initialises the matching share entry from a fixed
 * list, but only when WXUtil.checkWX passes. A tap on either button sends that entry's request
 * with the friend or circle type, logs company-profile shares to the server and closes the dialog.
 * The WeChat API handle is only created in onCreate, so getShareInfo depends on the dialog having
 * been created first.
 */
package conn.worker.yi_qizhuang.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.module.AbstractShareEntry;
import conn.worker.yi_qizhuang.module.ShareEntryClassicCase;
import conn.worker.yi_qizhuang.module.ShareEntryCompleteProj;
import conn.worker.yi_qizhuang.module.ShareEntryCompanyProfile;
import conn.worker.yi_qizhuang.module.ShareEntryGoods;
import conn.worker.yi_qizhuang.module.ShareEntryInvitationCode;
import conn.worker.yi_qizhuang.module.ShareEntryProject;
import conn.worker.yi_qizhuang.module.ShareEntryPromotion;
import conn.worker.yi_qizhuang.module.ShareEntryTaskDetail;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import cz.msebera.android.httpclient.Header;

public class ShareDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private ImageView imgShareCircle;
    private ImageView imgShareFriend;
    private IWXAPI wxApi;

    public ShareDialog(Context context) {
        super(context, R.style.dialog_notitle_transparent);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechatshare_dialog);
        Window win = getWindow();
        win.setWindowAnimations(R.style.dialog_animation);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        regToWx();
        findView();
    }

    /**
     * Creates the WeChat API handle with the app id and registers it; this runs again on each
     * onCreate.
     */
    private void regToWx() {
        wxApi = WXAPIFactory.createWXAPI(mContext, WXUtil.APP_ID, true);
        wxApi.registerApp(WXUtil.APP_ID);
    }

    private void findView() {
        imgShareCircle = (ImageView) findViewById(R.id.iv_share);
        imgShareFriend = (ImageView) findViewById(R.id.wx_share);
        imgShareCircle.setOnClickListener(this);
        imgShareFriend.setOnClickListener(this);
    }

    /**
     * Candidate share types, checked in this order; each entry decides for itself whether it
     * handles a URL.
     */
    private AbstractShareEntry[] shareArray = {
            new ShareEntryProject(),
            new ShareEntryClassicCase(),
            new ShareEntryCompanyProfile(),
            new ShareEntryInvitationCode(),
            new ShareEntryPromotion(),
            new ShareEntryTaskDetail(),
            new ShareEntryGoods(),
            new ShareEntryCompleteProj()
    };
    /**
     * Entry chosen by getShareInfo. It stays null until a URL matches and keeps its previous value
     * if a later URL matches nothing.
     */
    private AbstractShareEntry mShareEntry;
    @Override
    public void onClick(View view) {
        // Without a chosen, ready entry a tap does nothing and the dialog stays open.
        if (mShareEntry != null && mShareEntry.isReady()) {
            switch (view.getId()) {
                case R.id.wx_share:
                    String weburl = mShareEntry.originUrl;
                    // TYPE_FRIEND is used for the wx_share button and TYPE_CIRCLE for iv_share;
                    // the saved share event labels them "message" and "timeline".
                    wxApi.sendReq(mShareEntry.getRequest(AbstractShareEntry.TYPE_FRIEND));
                    // Company shares are logged with the text after the last "profile/"; for
                    // example, ".../company/profile/42" logs "42".
                    if (weburl.contains("company/")) {
                        YiQiZhuangApi.saveShareEvent("H5_SHARE_COMP", "message",
                                weburl.substring(weburl.lastIndexOf("profile/") + 8),
                                "", "", handler, "");
                    }
                    break;
                case R.id.iv_share:
                    String sweburl = mShareEntry.originUrl;
                    wxApi.sendReq(mShareEntry.getRequest(AbstractShareEntry.TYPE_CIRCLE));
                    // Same logging, but the id is taken from after the first "profile/".
                    if (sweburl.contains("company/")) {
                        YiQiZhuangApi.saveShareEvent("H5_SHARE_COMP", "timeline",
                                sweburl.substring(sweburl.indexOf("profile/") + 8),
                                "", "", handler, "");
                    }
                    break;
            }
            this.dismiss();
        }
    }

    /**
     * The result of share logging is not used; both callbacks are empty.
     */
    private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }
    };

    /**
     * Returns true as soon as any entry accepts the URL; the chosen entry does not change.
     */
    public boolean canShare(String url) {

        for (int i = 0; i < shareArray.length; i++) {
            if(shareArray[i].canShare(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every matching entry is initialised and the loop never breaks, so the last match in
     * shareArray becomes mShareEntry. If WXUtil.checkWX fails, nothing is chosen.
     */
    public void getShareInfo(String url) {
        if (WXUtil.checkWX(wxApi, mContext)) {
            for (int i = 0; i < shareArray.length; i++) {
                AbstractShareEntry shareEntry = shareArray[i];
                if(shareEntry.canShare(url)) {
                    mShareEntry = shareArray[i];
                    mShareEntry.init(mContext, url);
                }
            }
        }
    }
}
