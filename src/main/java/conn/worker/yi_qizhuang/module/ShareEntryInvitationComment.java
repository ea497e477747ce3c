/*
 * Shares a project's completion show to a WeChat chat session and invites a comment. share stores
 * the show id, person id and status, checks WeChat, requests the show project and shows a loading
 * dialog. On success the project image is loaded, and either outcome of that load sends the
 * request built from the project name and an owner OAuth link, then dismisses the dialog. A null
 * project or a failed request only dismisses the dialog, so nothing is shared.
 */
package conn.worker.yi_qizhuang.module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.ShowProject;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.view.ShareDialog;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 邀请评价分享
 */
public class ShareEntryInvitationComment {
    private Context mContext;
    private Dialog dialog;
    /**
     * Stays null until an image load succeeds; getRequest then uses the app icon.
     */
    protected Bitmap logo;
    private ShareDialog weChatShareDialog;
    /**
     * getRequest reads the project name from this, so it must be set before sendShare runs.
     */
    private ShowProject projInfo;

    private String mShowId;
    private String mPersonId;
    private String mShowStatus;
    private IWXAPI wxApi;

    private AsyncHttpResponseHandler taskHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            projInfo = new Gson().fromJson(responseString, ShowProject.class);
            if (projInfo != null) {
                ImageLoader.getInstance()
                        .loadImage(projInfo.getImgUrlOssUrl() + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
            } else {
                dialog.dismiss();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            dialog.dismiss();
        }
    };

    public void share(Context context, String showId, String personId, String showStatus) {
        mContext = context;
        // The dialog is created before the WeChat check but shown only after the request is sent,
        // so a failed check leaves it hidden.
        dialog = DialogHelp.createLoadingDialog(mContext, "数据加载中");

        wxApi = WXAPIFactory.createWXAPI(context, WXUtil.APP_ID, true);
        wxApi.registerApp(WXUtil.APP_ID);

        mShowId = showId;
        mPersonId = personId;
        mShowStatus = showStatus;
        // When checkWX returns false, share stops here and makes no network request.
        if (!WXUtil.checkWX(wxApi, mContext)) return;

        YiQiZhuangApi.getShareShowProject(showId, showStatus, taskHandler);
        dialog.show();
    }

    private void sendShare() {
        wxApi.sendReq(getRequest());
    }

    private SendMessageToWX.Req getRequest() {
        // 初始化一个WXWebpageObject，填充URL
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL();

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mContext.getString(R.string.complet_show_title);
        // The description is the project name followed by the invite_comment string resource.
        msg.description = projInfo.getProjectName() + mContext.getString(R.string.invite_comment);


        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon));
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = WXUtil.buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Always a chat session, never the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        return req;
    }

    protected String getRedirectURL() {
        String urls = null;
        // Path segments are the show id, status and person id in that order: show 5, status 1 and
        // person 9 give "share/evaluation/5/1/9" after the owner redirect prefix. The whole
        // redirect is then URL-encoded into the owner OAuth URL.
        String redirectURL = Constant.BASE_REDIRECT_OWNER + "redirect=" + "share/evaluation/" + mShowId + "/" + mShowStatus + "/" + mPersonId;
        try {
            // An encoding exception is printed, and null is returned.
            urls = Constant.BASE_OAUTH_OWNER + "&redirect_uri=" + URLEncoder.encode(redirectURL, "UTF-8") + Constant.BASE_REPOSE_OWNER;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    protected SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loaded image must become the thumbnail before sendShare builds the request, so
            // these two lines keep this order.
            logo = loadedImage;
            sendShare();
            dialog.dismiss();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            // A failed load still shares. logo keeps its earlier value, null on first use, so the
            // app icon stands in.
            sendShare();
            dialog.dismiss();
        }
    };
}
