/*
 * Builds a WeChat share for an events page. canShare matches the URL and stores the route and
 * promotion id, and init requests the promotion detail with that id. The success handler parses
 * the response into a Promotion, sets isReady and starts the image load. getRequest reads that
 * Promotion to fill the message, so it depends on the detail request having succeeded.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.Promotion;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareEntryPromotion extends AbstractShareEntry {
	
	/**
	 * The pattern is not anchored. Group 1 is "events/<a>/<b>" and group 2 is the first number.
	 * For example, "/events/7/3" gives the route "events/7/3" and the id "7".
	 */
	private static Pattern pattern = Pattern.compile("/(events/(\\d+)/(\\d+))");
	
	
	private Promotion promotion;
	
	private String strPromotionId;
	
	private String strReDirectUrl;
	

	@Override
	protected String getRedirectURL(String url,int which) {
		// Unlike the project and task entries, the link is the H5 base plus the hash route, with
		// no OAuth redirect wrapper around it.
		String shareUrl = Constant.BASE_H5_URL + "#/" + strReDirectUrl;
		
        try {
        	URLEncoder.encode(shareUrl,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		
		return shareUrl;
	}

	@Override
	public boolean canShare(String url) {
		Matcher matcher = pattern.matcher(url);
		boolean find = matcher.find();
		if(find){
			strReDirectUrl = matcher.group(1);
			strPromotionId = matcher.group(2);
		}
		
		return find;
	}

	@Override
	public Req getRequest(int which) {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl,which);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // TYPE_CIRCLE puts the content on a new line after the title. This requires promotion to be
        // non-null, which means the detail request must have succeeded first.
        msg.title = which == TYPE_CIRCLE ? promotion.promTitle + "\n" + promotion.content : promotion.promTitle;
        msg.description = promotion.content;
        Bitmap thumb = logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
        msg.setThumbImage(thumb);


        Req req = new Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // TYPE_FRIEND goes to a chat session, and any other value posts to the timeline.
        req.scene = which == TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        return req;
	}

	@Override
	public void init(Context c,String url) {
        isReady = false;
        originUrl = url;
        mContext = c;
        // strPromotionId comes from the last matching canShare call.
        YiQiZhuangApi.getPromotionDetail(strPromotionId, promotionHandler);
		
	}
	
	private AsyncHttpResponseHandler promotionHandler = new TextHttpResponseHandler(){

		// Leaves the state untouched, so isReady stays false as init set it.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			Gson gson = new Gson();
	        // Gson maps the whole response body onto Promotion. A null result keeps the entry not
	        // ready, and no image load is started.
	        promotion = gson.fromJson(responseString, Promotion.class);
	        isReady = promotion != null;

            if(promotion != null && TextUtils.isEmpty(promotion.promImgOssUrl) == false){
                ImageLoader.getInstance().loadImage(promotion.promImgOssUrl + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
            }


		}
		
	};

}
