/*
 * Shows a full-width dialog anchored to the bottom of the screen that shares a project to WeChat
 * friends or moments (plain and fission-contest variants), a landing-page invite card, QQ, a QR
 * code, or the clipboard. Its payloads come from the ShareTask that ShareProject holds statically
 * when the dialog is constructed. Each target's ShareItem is looked up by a fixed key in the
 * task's item map. A click hands the matching item to WXShareUtil, the Tencent SDK, a broadcast or
 * the clipboard, then reports the share through YiQiZhuangApi.saveShareEvent, preferring the item
 * stored under "onEvent". Every click ends by dismissing the dialog.
 */
package conn.worker.yi_qizhuang.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.tauth.Tencent;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.BaseShareCordovaActivity;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.ShareItem;
import conn.worker.yi_qizhuang.bean.ShareTask;
import conn.worker.yi_qizhuang.plugin.ShareProject;
import conn.worker.yi_qizhuang.wxapi.MyIUiListener;
import conn.worker.yi_qizhuang.wxapi.WXShareUtil;

import cz.msebera.android.httpclient.Header;

import org.chromium.base.ApplicationStatus;

public class MultipleShareDialogForProjectMap extends Dialog implements View.OnClickListener {

    private ImageView imgShareCircle;
    private ImageView imgShareFriend;
    private ImageView imgShareFollow;
    private ImageView imgShareQQ;
    private ImageView imgShareErCode;
    private ImageView imgShareLianjie;
    private ImageView imgShareFissionFriend;   //裂变大赛分享微信好友
    private ImageView imgShareFissionCircle;   //裂变大赛分享朋友圈
    private Context mContext;
    /**
     * Passed to every saveShareEvent call; both callbacks are empty, so whether a report succeeds
     * or fails has no effect on the dialog.
     */
    private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

        }
    };
    /**
     * Read once, when the dialog is constructed; a later change to ShareProject.mTask is not seen
     * by a dialog that already exists, and a null task turns every click into a plain dismiss.
     */
    private ShareTask mTask = ShareProject.mTask;
    /**
     * Each dialog builds its own Tencent instance from the application context, not the dialog's
     * context, so creating it does not depend on which screen opened the dialog.
     */
    private Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ApplicationStatus.getApplicationContext());

    public MultipleShareDialogForProjectMap(Context context) {
        super(context, R.style.dialog_notitle_transparent);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findView runs, because findViewById on a dialog without
        // content returns null and the listener setup would throw.
        setContentView(R.layout.wechatshare_project_dialog);
        Window win = getWindow();
        win.setWindowAnimations(R.style.dialog_animation);
        // Clearing the decor padding and using MATCH_PARENT width lets the content span the whole
        // screen width while BOTTOM gravity pins it to the lower edge.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);

        findView();
    }

    /**
     * Each of the eight ids must exist in wechatshare_project_dialog, or the matching
     * setOnClickListener call throws; all eight views route to the one onClick below.
     */
    private void findView() {
        imgShareCircle = (ImageView) findViewById(R.id.iv_share);
        imgShareFriend = (ImageView) findViewById(R.id.wx_share);
        imgShareFollow = (ImageView) findViewById(R.id.follow_share);
        imgShareQQ = (ImageView) findViewById(R.id.qq_share);
        imgShareErCode = (ImageView) findViewById(R.id.er_code_share);
        imgShareLianjie = (ImageView) findViewById(R.id.lianjie_share);
        imgShareFissionFriend = (ImageView) findViewById(R.id.weixin_liebian_share);
        imgShareFissionCircle = (ImageView) findViewById(R.id.friends_liebian_share);

        imgShareCircle.setOnClickListener(this);
        imgShareFriend.setOnClickListener(this);
        imgShareFollow.setOnClickListener(this);
        imgShareQQ.setOnClickListener(this);
        imgShareErCode.setOnClickListener(this);
        imgShareLianjie.setOnClickListener(this);
        imgShareFissionFriend.setOnClickListener(this);
        imgShareFissionCircle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (mTask != null) {
            switch (v.getId()) {
                case R.id.wx_share://微信好友
                    // A missing key gives null here, and that null is passed to share2Friends
                    // unchanged.
                    ShareItem message = mTask.getItems().get("message");
                    WXShareUtil.getInstance(v.getContext()).share2Friends(message);
                    // An "onEvent" item takes precedence: its event id and person id are reported
                    // with the channel "message", and the link-based fallback below is skipped.
                    ShareItem messageEvent = mTask.getItems().get("onEvent");
                    if (messageEvent != null) {
                        YiQiZhuangApi.saveShareEvent(messageEvent.getEventId(), "message", "", "", "", handler, messageEvent.getPersonId());
                    } else {
                        // Fallback: the project id is cut out of the share link. For
                        // ".../project/123?from=app" the greedy pattern keeps "123"; a link
                        // containing "/project/" with no digits after it does not match, so id is
                        // the whole link unchanged.
                        if (message != null && message.getLink() != null && message.getLink().contains("/project/")) {
                            String id = message.getLink().replaceAll(".*project/(\\d+).*", "$1");
                            // A task type of exactly "1" reports a follow share; any other value,
                            // including null, reports a project share.
                            if ("1".equals(mTask.getType())) {
                                // For friend shares the id goes in the fifth argument, whereas the
                                // moments branch below passes it as the fourth.
                                YiQiZhuangApi.saveShareEvent("H5_SHARE_FOLLOW", "message", "", "", id, handler, "");
                            } else {
                                YiQiZhuangApi.saveShareEvent("H5_SHARE_PROJECT", "message", "", "", id, handler, "");
                            }
                        }
                    }
                    break;
                case R.id.iv_share://微信朋友圈
                    ShareItem timeline = mTask.getItems().get("timeline");
                    WXShareUtil.getInstance(v.getContext()).share2Circle(timeline);
                    ShareItem timelineEvent = mTask.getItems().get("onEvent");
                    if (timelineEvent != null) {
                        YiQiZhuangApi.saveShareEvent(timelineEvent.getEventId(), "timeline", "", "", "", handler, timelineEvent.getPersonId());
                    } else {
                        if (timeline != null && timeline.getLink() != null && timeline.getLink().contains("/project/")) {
                            String id = timeline.getLink().replaceAll(".*project/(\\d+).*", "$1");
                            if ("1".equals(mTask.getType())) {
                                YiQiZhuangApi.saveShareEvent("H5_SHARE_FOLLOW", "timeline", "", id, "", handler, "");
                            } else {
                                YiQiZhuangApi.saveShareEvent("H5_SHARE_PROJECT", "timeline", "", id, "", handler, "");
                            }
                        }
                    }
                    break;
                // The fission variants report only when an "onEvent" item exists, with no link
                // fallback, and add that item's company and project ids.
                case R.id.weixin_liebian_share://微信好友裂变大赛
                    ShareItem fissionMessage = mTask.getItems().get("fission_message");
                    WXShareUtil.getInstance(v.getContext()).share2Friends(fissionMessage);
                    ShareItem fissionMessageEvent = mTask.getItems().get("onEvent");
                    if (fissionMessageEvent != null) {
                        YiQiZhuangApi.saveShareEvent(fissionMessageEvent.getEventId(), "message", fissionMessageEvent.getCompanyId(), fissionMessageEvent.getProjectId(), "", handler, fissionMessageEvent.getPersonId());
                    }
                    break;
                case R.id.friends_liebian_share://微信朋友圈裂变大赛
                    ShareItem fissionTimeline = mTask.getItems().get("fission_timeline");
                    WXShareUtil.getInstance(v.getContext()).share2Circle(fissionTimeline);
                    ShareItem fissionTimelineEvent = mTask.getItems().get("onEvent");
                    if (fissionTimelineEvent != null) {
                        YiQiZhuangApi.saveShareEvent(fissionTimelineEvent.getEventId(), "timeline", fissionTimelineEvent.getCompanyId(), fissionTimelineEvent.getProjectId(), "", handler, fissionTimelineEvent.getPersonId());
                    }
                    break;
                case R.id.follow_share://一起装落地页分享
                    ShareItem inviteCard = mTask.getItems().get("inviteCard");
                    // Sent as an implicit broadcast, so the receiver registered for
                    // "share_inviteCard1" does the actual sharing; inviteCard must not be null or
                    // getLink throws.
                    Intent intent = new Intent("share_inviteCard1");
                    intent.putExtra("url", inviteCard.getLink());
                    mContext.sendBroadcast(intent);
                    ShareItem inviteCardEvent = mTask.getItems().get("onEvent");
                    if (inviteCardEvent != null) {
                        YiQiZhuangApi.saveShareEvent(inviteCardEvent.getEventId(), "inviteCard", inviteCardEvent.getCompanyId(), inviteCardEvent.getProjectId(), "", handler, inviteCardEvent.getPersonId());
                    }
                    break;
                case R.id.qq_share://QQ好友
                    ShareItem qq = mTask.getItems().get("qq");
                    // shareToQQ reads the item's fields directly, so a task without a "qq" entry
                    // throws there before any event is reported.
                    shareToQQ(qq);
                    ShareItem qqEvent = mTask.getItems().get("onEvent");
                    if (qqEvent != null) {
                        YiQiZhuangApi.saveShareEvent(qqEvent.getEventId(), "qqShare", qqEvent.getCompanyId(), qqEvent.getProjectId(), "", handler, qqEvent.getPersonId());
                    }
                    break;
                case R.id.er_code_share://二维码
                    ShareItem qrCode = mTask.getItems().get("qrcode");
                    // Handled by the receiver registered for "share_er_code1"; qrCode must be
                    // present in the map.
                    Intent qrCodeIntent = new Intent("share_er_code1");
                    qrCodeIntent.putExtra("url", qrCode.getLink());
                    mContext.sendBroadcast(qrCodeIntent);
                    ShareItem qrCodeEvent = mTask.getItems().get("onEvent");
                    if (qrCodeEvent != null) {
                        YiQiZhuangApi.saveShareEvent(qrCodeEvent.getEventId(), "qrCode", qrCodeEvent.getCompanyId(), qrCodeEvent.getProjectId(), "", handler, qrCodeEvent.getPersonId());
                    }
                    break;
                case R.id.lianjie_share://复制链接
                    ShareItem copyLink = mTask.getItems().get("copyLink");
                    ClipboardManager myClipboard;
                    // copyLink must be present, since its link is read without a null check.
                    myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", copyLink.getLink());
                    myClipboard.setPrimaryClip(myClip);
                    // The confirmation toast is shown once the clip is set, before the copy event
                    // is reported.
                    Toast.makeText(mContext, "已成功将工地链接复制到剪切板，快去粘贴吧！", Toast.LENGTH_LONG).show();
                    ShareItem copyLinkEvent = mTask.getItems().get("onEvent");
                    if (copyLinkEvent != null) {
                        YiQiZhuangApi.saveShareEvent(copyLinkEvent.getEventId(), "copyLink", copyLinkEvent.getCompanyId(), copyLinkEvent.getProjectId(), "", handler, copyLinkEvent.getPersonId());
                    }
                    break;
            }
        }
        // Runs after the switch for any click, including when mTask is null or the id matched no
        // case.
        dismiss();
    }

    /**
     * Appends the current time in milliseconds to the type: "img" at 1000 ms gives "img1000", and
     * a null type gives just "1000".
     */
    protected String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Holds the bundle from the most recent shareToQQ call; each call replaces it with a new one.
     */
    private Bundle params;

    /**
     * Builds the Tencent QQ share bundle from the item's title, description, link and image; item
     * must be non-null.
     */
    public void shareToQQ(ShareItem item) {
        final MyIUiListener mIUiListener = new MyIUiListener();
        params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", item.getTitle());
        params.putString("summary", item.getDesc());
        params.putString("targetUrl", item.getLink());
        params.putString("imageUrl", item.getImgUrl());
        params.putString("appName", "一起装");
        params.putString("cflag", "其它附加功能");

        // The context given to the constructor must be a BaseShareCordovaActivity, or this cast
        // throws ClassCastException; the result of the share goes to the new MyIUiListener.
        mTencent.shareToQQ(((BaseShareCordovaActivity) mContext), params, mIUiListener);
    }
}
