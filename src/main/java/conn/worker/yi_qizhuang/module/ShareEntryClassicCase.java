/*
 * Shares a classic renovation case page to WeChat. canShare must run first: it matches the page
 * URL and keeps the path and project id. init uses that id to fetch the case. The handler fills
 * classical, sets isReady and starts loading the cover image into logo through
 * imageLoadingListener. getRequest needs classical loaded and builds a webpage message that points
 * at the H5 copy of the page.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.Classical;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 经典案例分享
 */
public class ShareEntryClassicCase extends AbstractShareEntry {
	/**
	 * 正则-- 匹配项目详情项目
	 * */
	private static Pattern pattern = Pattern.compile("/(company/profile/project/\\d+/(\\d+))$");
	/**
	 * 经典案例信息
	 * */
	private Classical classical;
	/**
	 * canShare sets these from the URL. For example, ".../company/profile/project/3/45" gives
	 * "company/profile/project/3/45" and "45".
	 */
	private String strReDirectUrl;
	private String strProjId;

	@Override
	protected String getRedirectURL(String url,int type) {
		// Both arguments are ignored; the link comes only from the path saved by canShare.
		return Constant.BASE_H5_URL+"#/"+strReDirectUrl;
	}

	@Override
	public boolean canShare(String url) {
		Matcher m = pattern.matcher(url);
		boolean canShare= m.find();
		if(canShare){
			strReDirectUrl = m.group(1);
			strProjId = m.group(2);
		}
		return canShare;
	}

	@Override
	public SendMessageToWX.Req getRequest(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getRedirectURL(originUrl,type);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// This joins style, house type and area with two spaces, for example "简约  三室  90平".
		String desc = classical.decorationStyle+"  "+
				classical.houseType+"  "+classical.area+"平";
		// TYPE_CIRCLE puts the description into the title, since the timeline scene shows only the
		// title. TYPE_FRIEND sends to a chat.
		msg.title = type == TYPE_CIRCLE ? classical.title+desc : classical.title;
		msg.description = desc;
		msg.setThumbImage(logo!=null?logo:BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.app_icon));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Any type other than TYPE_FRIEND is sent to the timeline.
		req.scene = type == TYPE_FRIEND?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		return req;
	}

	private AsyncHttpResponseHandler classicalHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			classical = new Gson().fromJson(responseString, Classical.class);
			isReady = (classical != null);
			if(classical != null && !TextUtils.isEmpty(classical.faceImgOssUrl)){
				ImageLoader.getInstance().loadImage(classical.faceImgOssUrl+Constant.IMG_SIZE_NORMAL,
						BitmapUtil.getIconOption(), imageLoadingListener);
			}
		}
	};
	
	@Override
	public void init(Context context, String url) {
		isReady = false;
		originUrl = url; 
		mContext = context;
		// This uses strProjId from the last successful canShare, so it is null if canShare never
		// matched.
		YiQiZhuangApi.getClassicCase(strProjId, classicalHandler);
	}

}
