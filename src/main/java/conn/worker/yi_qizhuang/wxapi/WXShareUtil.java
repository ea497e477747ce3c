/*
 * Both public share methods go through share. It gives up when the item is null or WeChat is
 * missing, and otherwise either sends at once or waits for ImageLoader. Every loader outcome ends
 * in send, so a started load always produces one request. send wraps the link as a webpage message
 * and picks the thumbnail, which scaleThumb shrinks so that its longer side is at most THUMB_SIZE.
 * One instance lives for the whole process, with a single registered API object.
 */
package conn.worker.yi_qizhuang.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.bean.ShareItem;
import conn.worker.yi_qizhuang.util.BitmapUtil;

/**
 * Shares a page (ShareItem: title, desc, link, imgUrl) to WeChat moments or to a friend. The
 * thumbnail is the item's picture, or the app icon when there is none or it cannot be loaded,
 * scaled to THUMB_SIZE pixels so it stays under WeChat's 32 KB limit. A null item shares nothing.
 */
public class WXShareUtil {

    private static final int THUMB_SIZE = 100;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WXShareUtil instance;

    private final Context mContext;
    private final IWXAPI api;

    private WXShareUtil(Context context) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, WXUtil.APP_ID, true);
        api.registerApp(WXUtil.APP_ID);
    }

    /**
     * Keeps the application context, not the caller's activity.
     */
    public static synchronized WXShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void share2Circle(ShareItem item) {
        share(item, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void share2Friends(ShareItem item) {
        share(item, SendMessageToWX.Req.WXSceneSession);
    }

    private void share(final ShareItem item, final int scene) {
        // checkWX shows its own toast when WeChat is missing; a null item returns silently.
        if (item == null || !WXUtil.checkWX(api, mContext)) {
            return;
        }
        if (TextUtils.isEmpty(item.getImgUrl())) {
            send(item, scene, null);
            return;
        }
        // The load runs in the background, and its callbacks can come after share has returned, so
        // item and scene are final and captured by the listener.
        ImageLoader.getInstance().loadImage(item.getImgUrl(), new ImageSize(THUMB_SIZE, THUMB_SIZE),
                BitmapUtil.getIconOption(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        send(item, scene, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        send(item, scene, null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        send(item, scene, null);
                    }
                });
    }

    private void send(ShareItem item, int scene, Bitmap image) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = item.getTitle();
        msg.description = item.getDesc();
        // Falls back to the app icon; if decoding that fails too, the message goes out without a
        // thumbnail.
        Bitmap thumb = scaleThumb(image != null ? image
                : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon));
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Each request gets a fresh time-based tag, so every send can be told apart.
        req.transaction = WXUtil.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private static Bitmap scaleThumb(Bitmap src) {
        if (src == null || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        // Scales so the longer side becomes THUMB_SIZE: 400x300 gives 0.25 and a 100x75 thumbnail.
        float scale = (float) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight());
        // A picture already within THUMB_SIZE, such as 80x60 with scale 1.25, is sent as it is
        // rather than enlarged.
        if (scale >= 1) {
            return src;
        }
        // Math.max keeps a very thin picture at least one pixel wide: 1000x4 gives 100 by
        // round(0.4)=0, which is raised to 1.
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }
}
