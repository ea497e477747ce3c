/*
 * Shows a bottom-anchored share sheet for a project with eight targets: WeChat timeline and
 * friends, their fission variants, QQ, an invite card, a QR code and copying the link. Each click
 * reads a ShareItem from the ShareTask's item map by a fixed key, acts on it, then logs the share
 * through YiQiZhuangApi, taking ids from the 'onEvent' item when it is present. The invite-card
 * and QR-code buttons do no work of their own: they broadcast the item's link under an action
 * string for whichever receiver listens for it. QQ sharing goes through a Tencent instance created
 * in the constructor, and the dialog closes after every click.
 */
package conn.worker.yi_qizhuang.view;

import android.app.Activity;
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
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.ShareItem;
import conn.worker.yi_qizhuang.bean.ShareTask;
import conn.worker.yi_qizhuang.plugin.ShareProject;
import conn.worker.yi_qizhuang.wxapi.MyIUiListener;
import conn.worker.yi_qizhuang.wxapi.WXShareUtil;

import cz.msebera.android.httpclient.Header;

import org.apache.cordova.CordovaWebView;
import org.chromium.base.ApplicationStatus;

public class MultipleShareDialogForProject extends Dialog implements android.view.View.OnClickListener {

    /**
     * Holds the request bundle built by the latest shareToQQ call; each call replaces it.
     */
    private Bundle params;
    /**
     * Created once per dialog from the application context rather than from the dialog's own
     * context.
     */
    private Tencent mTencent;
    private ImageView imgShareCircle;
    private ImageView imgShareFriend;
    private ImageView imgShareQQ;
    private ImageView imgShareErCode; // 生成二维码
    private ImageView imgShareLianjie; // 复制到粘贴板
    private ImageView imgShareFollow; //推荐
    private ImageView imgShareFissionFriend; //裂变 微信
    private ImageView imgShareFissionCircle; //裂变 朋友圈
    /**
     * Supplies every item the buttons read; when it is null, a click only closes the dialog.
     */
    private ShareTask mTask;
	private Context mContext;

    /**
     * Both callbacks are empty, so server responses to the share logs are ignored and a failed log
     * goes unnoticed by the dialog.
     */
    private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }
    };

    public MultipleShareDialogForProject(Context context, ShareTask task) {
        super(context, R.style.dialog_notitle_transparent);
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",ApplicationStatus.getApplicationContext());
        this.mTask = task;
		this.mContext = context;
    }

    /**
     * The webView argument is not kept; the task is copied from the static ShareProject.mTask at
     * this moment, so that static must be set before construction.
     */
    public MultipleShareDialogForProject(Context context, CordovaWebView webView) {
        super(context, R.style.dialog_notitle_transparent);
        this.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",ApplicationStatus.getApplicationContext());
        this.mTask = ShareProject.mTask;
		this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechatshare_project_dialog);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation);
        // Removing the decor padding and using MATCH_PARENT width makes the sheet span the screen;
        // BOTTOM gravity anchors it to the lower edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        // Must follow setContentView, because the id lookups search the layout inflated there.
        findView();
    }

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
        // The WeChat and fission cases share one pattern: log from the 'onEvent' item if it
        // exists, else derive the event from the shared link. The remaining cases log only when
        // 'onEvent' exists.
        if (mTask != null) {
            switch (v.getId()) {
                case R.id.iv_share:
                    ShareItem items = mTask.getItems().get("timeline");
                    WXShareUtil.getInstance(v.getContext()).share2Circle(items);

                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        // Unlike the general share dialog, this one always sends an empty
                        // classical id.
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "timeline", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }else {
                        String event = "";
                        items = mTask.getItems().get("timeline");
                        if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
                            String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
                            if("1".equals(mTask.getType())){
                                event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
                            }else {
                                event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
                            }

                        }
					}
                    break;

                case R.id.wx_share:
                    items = mTask.getItems().get("message");
                    WXShareUtil.getInstance(v.getContext()).share2Friends(items);
                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "message", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }else {
                        String event = "";
						items = mTask.getItems().get("message");
                        if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
                            String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
							if("1".equals(mTask.getType())){
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"message","", projectId,"",handler,"");
							}else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"message","", projectId,"",handler,"");
							}

                        }
                    }
                    break;
                case R.id.qq_share:

                    // QQ, invite card, QR code and copy link have no fallback derived from the
                    // link: without an 'onEvent' item, nothing is logged for them.
                    items = mTask.getItems().get("qq");
                    shareToQQ(items);
                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        // Each target logs under its own channel name: 'qqShare' here, and
                        // 'inviteCard', 'qrCode' and 'copyLink' below, besides 'timeline' and
                        // 'message'.
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "qqShare", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }
                    break;

                case R.id.friends_liebian_share:
                    // Reads the fission item but logs it under the plain 'timeline' channel, the
                    // same as the ordinary timeline button.
                    items = mTask.getItems().get("fission_timeline");
                    WXShareUtil.getInstance(v.getContext()).share2Circle(items);

					items = mTask.getItems().get("onEvent");
					if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "timeline", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }else {
                        String event = "";
						items = mTask.getItems().get("fission_timeline");
                        if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
                            // The greedy pattern keeps the digits after the last 'project/', so
                            // '.../project/45?x=1' yields '45'. With no digits after it, the
                            // pattern does not match and the full link is sent as the project id.
                            String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
                            // Task type '1' logs H5_SHARE_FOLLOW; any other value, null included,
                            // logs H5_SHARE_PROJECT.
                            if("1".equals(mTask.getType())){
                                event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
                            }else {
                                event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
                            }
                        }
					}
                    break;
                case R.id.weixin_liebian_share:
                    items = mTask.getItems().get("fission_message");
                    WXShareUtil.getInstance(v.getContext()).share2Friends(items);
                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "message", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }else {
                        String event = "";
						items = mTask.getItems().get("fission_message");
                        if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
                            String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
							if("1".equals(mTask.getType())){
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"message","", projectId,"",handler,"");
							}else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"message","", projectId,"",handler,"");
							}

                        }
                    }
                    break;


                case R.id.follow_share:
                    items = mTask.getItems().get("inviteCard");
                    // The dialog only broadcasts the link as the 'url' extra under the action
                    // 'share_inviteCard'; building the invite card is left to the receiver of that
                    // action.
                    Intent inviteCardIntent = new Intent("share_inviteCard");
                    inviteCardIntent.putExtra("url", items.getLink());
                    mContext.sendBroadcast(inviteCardIntent);
                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "inviteCard", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }
                    break;
                case R.id.er_code_share:
                    items = mTask.getItems().get("qrcode");
                    // Same hand-off as the invite card, under the action 'share_er_code', so QR
                    // generation happens in whichever receiver handles that action.
                    Intent intent = new Intent("share_er_code");
                    intent.putExtra("url", items.getLink());
                    mContext.sendBroadcast(intent);
                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "qrCode", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }
                    break;
                case R.id.lianjie_share:
                    items = mTask.getItems().get("copyLink");
                    // Puts the link on the system clipboard as a plain-text clip labelled 'text',
                    // which replaces the previous clip, then confirms with a long toast.
                    ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("text", items.getLink());
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(mContext, "已成功将工地链接复制到剪切板，快去粘贴吧！", Toast.LENGTH_LONG).show();

                    items = mTask.getItems().get("onEvent");
                    if (items != null) {
                        YiQiZhuangApi.saveShareEvent(items.getEventId(), "copyLink", items.getCompanyId(), items.getProjectId(), "", handler, items.getPersonId());
                    }
                    break;
			default:
				break;
			}
		}
		// Runs for every click, including when mTask is null or the id matches no case.
		dismiss();
	}

	/**
	 * Appends the current millisecond time to the type; a null type gives the timestamp alone.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * mContext must be an Activity, because the Tencent SDK launches QQ from an Activity.
	 */
	public void shareToQQ(ShareItem item) {
        // A fresh listener is created on each call to receive this share's result from the Tencent
        // SDK.
        MyIUiListener mIUiListener = new MyIUiListener();
        params = new Bundle();
        params.putInt("req_type", 1);
        // Title, summary, target URL and image URL are copied from the item unchanged, while
        // appName and cflag are fixed strings.
        params.putString("title", item.getTitle());//标题
        params.putString("summary",  item.getDesc());// 摘要
        params.putString("targetUrl", item.getLink());//内容地址
        params.putString("imageUrl", item.getImgUrl());//图片地址
        params.putString("appName", "示例应用");// 应用名称
        params.putString("cflag","其它附加功能");
        mTencent.shareToQQ((Activity) mContext,params, mIUiListener);
    }
}
