/*
 * Shares a company member-management invitation to a WeChat chat session, using a title and
 * description supplied by the caller. share stores the invite id and texts and checks WeChat. It
 * then either sends at once when there is no photo, or loads a thumbnail first and sends from the
 * image listener. Both the success and failure paths of that listener send and dismiss the loading
 * dialog. The link is the worker H5 middle page and carries the invite id.
 */
package conn.worker.yi_qizhuang.module;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import java.util.regex.Pattern;

/**
 * 成员管理分享
 */
public class ShareEntryInvitationCompany {
    private Context mContext;
    private Dialog dialog;
    protected Bitmap logo;
    private String mInviteId;
    private String mTitle;
    private String mDesc;

    private IWXAPI wxApi;

    /**
     * Decides whether photoId is a bare numeric id or a full image URL.
     */
    private static Pattern pattern = Pattern.compile("^\\d+$");

    public void share(Context context, String inviteId, String title, String desc, String photoId) {
        mContext = context;
        dialog = DialogHelp.createLoadingDialog(mContext, "数据加载中");

        wxApi = WXAPIFactory.createWXAPI(context, WXUtil.APP_ID, true);
        wxApi.registerApp(WXUtil.APP_ID);

        mInviteId = inviteId;
        mTitle = title;
        mDesc = desc;
        if (!WXUtil.checkWX(wxApi, mContext)) return;
        // With no photo, the share is sent at once using logo or the app icon, and the dialog is
        // never shown.
        if (TextUtils.isEmpty(photoId)) {
            sendShare();
        } else {
            // photoId "57" loads IMG_URL plus "photoId=57&width=100&height=100". Any other value
            // is taken as an image URL and gets the normal size suffix.
            if (pattern.matcher(photoId).matches()) {
                ImageLoader.getInstance()
                        .loadImage(Constant.IMG_URL + "photoId=" + photoId + "&width=100&height=100", BitmapUtil.getIconOption(), imageLoadingListener);
            } else {
                ImageLoader.getInstance()
                        .loadImage(photoId + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
            }
            // Shown after loadImage is called; the listener dismisses it once the send is done.
            dialog.show();
        }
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
        msg.title = mTitle;
        msg.description = mDesc;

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
        // The invite id fills the first placeholder; pl_user, pl_company and pl_platform are fixed
        // at "worker", "1" and "2".
        String url = String.format(Constant.BASE_H5_URL_WORKER + "tpl/company/manage/middle.html?inviteId=%s&pl_user=%s&pl_company=%s&pl_platform=%s"
                , mInviteId, "worker", "1", "2");
        return url;
    }

    protected SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loaded image is stored before sendShare builds the request, so it becomes the
            // thumbnail.
            logo = loadedImage;
            sendShare();
            dialog.dismiss();
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            // A failed load still sends, with logo as it was, or the app icon when that is null.
            sendShare();
            dialog.dismiss();
        }
    };
}
