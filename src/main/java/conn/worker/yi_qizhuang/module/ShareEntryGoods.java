/*
 * Builds a WeChat webpage share for a mart goods detail page. canShare matches the page URL and
 * keeps its goods id. init then requests the goods detail for that id and the current person id,
 * and the response handler stores the first record, sets isReady and starts loading its logo
 * through the inherited image listener. getRequest later turns the stored goods into a message
 * whose link is an OAuth URL wrapping the mart goods redirect. canShare must run before init,
 * because init reads goodsId.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.GoodsDetail;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.GsonUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品分享
 */
public class ShareEntryGoods extends AbstractShareEntry {
    /**
     * First record of the goods detail response. getDesc and getRequest dereference it, so they
     * need a successful response first.
     */
    private GoodsDetail mGoods;
    /**
     * Empty until canShare matches a goods detail URL; init sends whatever value it holds at that
     * moment.
     */
    private String goodsId = "";
    private AsyncHttpResponseHandler goodsHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The response body is a JSON array, so it is parsed as a list and only its first
            // element is kept.
            Type type = new TypeToken<ArrayList<GoodsDetail>>() {
            }.getType();
            List<GoodsDetail> list = GsonUtil.getInstance().fromJson(responseString, type);
            if (list != null && list.size() > 0) {
                mGoods = list.get(0);
                isReady = true;
                // The logo URL is the goods image URL with the logo size suffix appended; the
                // loaded bitmap goes to the inherited listener.
                ImageLoader.getInstance()
                        .loadImage(mGoods.getGoodsImgOssUrl() + Constant.IMG_SIZE_LOGO, BitmapUtil.getIconOption(), imageLoadingListener);
            } else {
                // A null or empty list clears isReady but leaves mGoods as it was.
                isReady = false;
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Any HTTP failure marks the entry as not ready.
            isReady = false;
        }
    };

    @Override
    protected String getRedirectURL(String originUrl, int shareCode) {
        String urls = null;
        // The link depends only on goodsId and constants: goodsId 88 gives a redirect ending in
        // "redirect=mart/goods/88", which is URL-encoded as the redirect_uri parameter between the
        // OAuth prefix and suffix constants.
        String redirectURL = Constant.BASE_MARKET_REDIRECT + "redirect=" + "mart/goods/" + goodsId;
        try {
            // If encoding throws, the stack trace is printed and null is returned.
            urls = Constant.BASE_OAUTH + "&redirect_uri=" + URLEncoder.encode(redirectURL, "UTF-8") + Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return urls;
    }

    /**
     * TYPE_CIRCLE prefixes the "超值！" name line; every other code returns only the merchant and price
     * part.
     */
    private String getDesc(int shareCode){
        String desc1 = "超值！" + mGoods.getGoodsName();
        String desc2 = null;
        // 多规格商品
        if (TextUtils.equals("Y", mGoods.getMultiNorm())) {
            desc2 = mGoods.getMerchantName() + mGoods.getMinRetailPrice() + "元起";
        } else {
            desc2 = mGoods.getMerchantName() + "只要" + mGoods.getMaxRetailPrice() + "元";
        }

        if (shareCode == TYPE_CIRCLE) {
            return desc1+desc2;
        }else {
            return desc2;
        }
    }

    @Override
    public boolean canShare(String originUrl) {
        // A match also stores the goods id parsed from the URL for init and getRedirectURL.
        boolean flag = URLPathManager.getInstance().isPathMartGoodsDetailPage(originUrl);
        if (flag) {
            goodsId = URLPathManager.getInstance().getMartGoodsDetailId(originUrl);
        }
        return flag;
    }

    @Override
    public SendMessageToWX.Req getRequest(int shareCode) {
        // 初始化一个WXWebpageObject，填充URL
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl, shareCode);

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // For TYPE_CIRCLE the full description doubles as the title; otherwise the title is just the
        // name line.
        msg.title = shareCode == TYPE_CIRCLE ? getDesc(shareCode) : "超值！" + mGoods.getGoodsName();
        msg.description = getDesc(shareCode);
        // Falls back to the bundled app icon when no logo bitmap has been set.
        msg.setThumbImage(logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon));
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Only TYPE_FRIEND goes to a chat session; every other code, including TYPE_CIRCLE, posts to the
        // timeline.
        req.scene = shareCode == TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        return req;
    }

    @Override
    public void init(Context context, String originUrl) {
        // Cleared before the request, so the entry stays unready until the goods detail arrives.
        isReady = false;
        this.originUrl = originUrl;
        this.mContext = context;
        String personId = User.getInstance().getPersonId();
        YiQiZhuangApi.getGoodsDetail(mContext, goodsId, personId, goodsHandler);
    }
}
