/*
 * Builds and sends a WeChat share for a project invitation. canShare pulls the numeric invite id
 * from a URL containing /project/invite/ followed by digits. init repeats that check, registers a
 * WeChat API instance and requests the invitation details. When they arrive, the handler stores
 * them as codeTwo, starts loading a logo and immediately sends a friend-session request built by
 * getRequest. The link points at the H5 invitation middle page and carries the invite id and fixed
 * pl_* query values.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.CodeTwo;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邀请码分享
 */
public class ShareEntryInvitationCode extends AbstractShareEntry {
    public static final String URL = "/project/invite/";
    /**
     * Group 2 holds the digits: for a path containing "/project/invite/42", find() succeeds and
     * group(2) is "42". Because find is used rather than matches, the path may sit anywhere in the
     * URL.
     */
    private static Pattern pattern = Pattern.compile("/(project/invite/(\\d+))");

    /**
     * Set by canShare and used both for the API request and for the share link.
     */
    public String strInviteId;
    public CodeTwo codeTwo;
    private IWXAPI wxApi;

    @Override
    protected String getRedirectURL(String originUrl, int shareCode) {
        String url;
        if(TextUtils.equals("3", "3")){
            // The invite id fills the first placeholder; pl_user, pl_company and pl_platform are
            // fixed at "owner", "1" and "2".
            url=String.format(Constant.BASE_H5_URL_OWNER+"tpl/project/middle.html?inviteId=%s&pl_user=%s&pl_company=%s&pl_platform=%s"
                    ,strInviteId,"owner","1","2");
        }else{
            url=String.format(Constant.BASE_H5_URL+"tpl/project/middle.html?inviteId=%s&pl_user=%s&pl_company=%s&pl_platform=%s"
                    ,strInviteId,"worker","1","2");
        }
        return url;
    }

    @Override
    public boolean canShare(String originUrl) {
        Matcher m = pattern.matcher(originUrl);
        boolean flag = m.find();
        if (flag) {
            strInviteId = m.group(2);
        }
        return flag;
    }

    private AsyncHttpResponseHandler codeHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A null parse leaves isReady false, and nothing is sent.
            codeTwo = new Gson().fromJson(responseString, CodeTwo.class);
            isReady = codeTwo != null;
            if (codeTwo == null) {
                return;
            }

            // Prefers the OSS image with the logo size suffix. When that URL is empty, the WeChat
            // image URL is used as it is.
            String logoUrl = TextUtils.isEmpty(codeTwo.imgUrlOssUrl) ? codeTwo.wxImgUrl : codeTwo.imgUrlOssUrl + Constant.IMG_SIZE_LOGO;
            ImageLoader.getInstance().loadImage(logoUrl, BitmapUtil.getIconOption(), imageLoadingListener);

            // 通过WXAPI接口，将请求发送给微信。
            wxApi.sendReq(getRequest(TYPE_FRIEND));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }
    };

    @Override
    public SendMessageToWX.Req getRequest(int shareCode) {
        // 初始化一个WXWebpageObject，填充URL
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, shareCode);

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // TYPE_CIRCLE names the project in the text; other codes name the inviter instead and put the
        // project in the title.
        String content = shareCode == TYPE_CIRCLE ? "邀请您作为" + codeTwo.roleName[0] + "加入" + codeTwo.projectName : codeTwo.nickName + "邀请您作为" + codeTwo.roleName[0] + "加入";
        msg.title = shareCode == TYPE_CIRCLE ? content : codeTwo.projectName;
        msg.description = content;

        // logo is replaced by its scaled copy, so later requests reuse the reduced bitmap.
        logo = getScaledBitmap(logo);
        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon));
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // TYPE_FRIEND targets a chat session; any other code posts to the timeline.
        req.scene = shareCode == TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        return req;
    }

    @Override
    public void init(Context context, String originUrl) {
        // For URLs that are not invitation pages, init returns early and leaves the previous state
        // untouched.
        if (!canShare(originUrl)) {
            return;
        }

        isReady = false;
        this.originUrl = originUrl;
        this.mContext = context;

        // Each init creates and registers a new API instance, and the response handler sends
        // through it.
        wxApi = WXAPIFactory.createWXAPI(mContext, WXUtil.APP_ID, true);
        wxApi.registerApp(WXUtil.APP_ID);
        YiQiZhuangApi.getVerifyInvite(strInviteId, codeHandler);
    }

    /**
     * Shrinks the bitmap so its longer side is at most 200 pixels and keeps the aspect ratio.
     * 400x300 gives scale 0.5 and a 200x150 result, while 150x100 is returned unchanged. A null
     * bitmap returns null.
     */
    private Bitmap getScaledBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int max = Math.max(width, height);
            if (max > 200) {
                float scale = 200f / max;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } else {
                return bitmap;
            }

        }
    }
}
