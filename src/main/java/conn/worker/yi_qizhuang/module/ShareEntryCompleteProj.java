/*
 * Shares a completed-project show page to WeChat. canShare accepts three URL forms of
 * "#/show/<id>" and keeps the path and show id from whichever form matched. init fetches the show
 * project by that id. The handler stores projInfo, sets isReady and loads its image into logo.
 * getRequest sends the link wrapped in an OAuth address, with the show path passed as an encoded
 * redirect.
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
import conn.worker.yi_qizhuang.bean.ShowProject;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareEntryCompleteProj extends AbstractShareEntry {
	public static String URL = "#/show/" ;
	
	/**
	 * canShare sets both fields; for example "#/show/7" gives "show/7" and "7".
	 */
	private String strReDirectUrl,strShowId;
	private ShowProject projInfo;
	/**
	 * 匹配完工秀页面的三种地址形式
	 */
	private static Pattern pattern = Pattern.compile("#/(show/(\\d+))$|#/(show/(\\d+))\\?from=edit-show$|#/(show/(\\d+))\\?from=create-complete-show");

	@Override
	protected String getRedirectURL(String url, int shareScene) {
		String urls = null;
		// For "show/7", this builds BASE_REDIRECT + "redirect=show/7". Encoded, that becomes the
		// redirect_uri parameter between BASE_OAUTHFORSHARE and BASE_REPOSE.
		String redirectURL = Constant.BASE_REDIRECT+"redirect="+strReDirectUrl;
		try {
			 // UTF-8 is always supported, so the catch is not reached in practice; if it were, the
			 // method would return null.
			 urls = Constant.BASE_OAUTHFORSHARE + "&redirect_uri="+ URLEncoder.encode(redirectURL, "UTF-8") + Constant.BASE_REPOSE;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return urls;
	}

	@Override
	public boolean canShare(String url) {
		Matcher m = pattern.matcher(url);
		boolean canShare= m.find();
		if(canShare){
			// Only one alternative can match, so exactly one of groups 1, 3 and 5 is non-null.
			// "#/show/7?from=edit-show" fails the first alternative, which needs the end of input
			// after the digits, and fills groups 3 and 4.
			if(m.group(1)!=null){
				strReDirectUrl=m.group(1);
				strShowId=m.group(2);
			}
			else if(m.group(3)!=null){
				strReDirectUrl=m.group(3);
				strShowId=m.group(4);
			}
			else if(m.group(5)!=null){
				strReDirectUrl=m.group(5);
				strShowId=m.group(6);
			}
			
		}
		return canShare;
	}

	@Override
	public SendMessageToWX.Req getRequest(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getRedirectURL(originUrl,type);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Only the TYPE_CIRCLE title includes the project name.
		msg.title = type == TYPE_CIRCLE ? ("新鲜出炉！"+projInfo.getProjectName()+"完工啦，高清多图完工秀，速来踩！") : "新鲜出炉完工秀！";
		// The description always names the project; only the timeline title repeats it.
		msg.description = projInfo.getProjectName()+"完工啦，高清多图完工秀，速来踩！";
		msg.setThumbImage(logo!=null?logo:BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.app_icon));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Any type other than TYPE_FRIEND is sent to the timeline.
		req.scene = type == TYPE_FRIEND?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
		return req;
	}
	private AsyncHttpResponseHandler taskHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			projInfo = new Gson().fromJson(responseString,ShowProject.class) ;
			isReady = (projInfo != null);
			if(projInfo != null && !TextUtils.isEmpty(projInfo.getImgUrlOssUrl())){
				ImageLoader.getInstance().loadImage(projInfo.getImgUrlOssUrl()+Constant.IMG_SIZE_NORMAL,
						BitmapUtil.getIconOption(), imageLoadingListener);
			}
		}
	};

	@Override
	public void init(Context context, String url) {
		isReady = false;
		originUrl = url;
		mContext = context;
		// This uses the show id saved by the last successful canShare.
		YiQiZhuangApi.getShareShowProject(strShowId, "1", taskHandler);
	}


}
