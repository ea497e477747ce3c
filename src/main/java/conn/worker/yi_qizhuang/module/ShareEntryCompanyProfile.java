/*
 * Shares a company home page to WeChat. canShare finds "/company/profile/<digits>" in the URL and
 * keeps the path and the company id. init fetches the profile for that id. The response handler
 * stores profileInfo, sets isReady and loads the company logo into logo. getRequest needs the
 * profile loaded. It builds the link from the saved path, and the title and description from the
 * company name and the site counts in getDesc.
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
import conn.worker.yi_qizhuang.bean.ProfileInfo;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公司首页-分享实现
 */
public class ShareEntryCompanyProfile extends AbstractShareEntry {

	/**
	 * 正则-- 匹配公司首页详情
	 * */
	private static Pattern pattern = Pattern.compile("/(company/profile/(\\d+))");
	private ProfileInfo profileInfo;
	private String strReDirectUrl;
	/**
	 * The pattern has no end anchor, so text after the digits is ignored.
	 * "/company/profile/12/cases" gives "company/profile/12" and "12". A
	 * "/company/profile/project/..." URL does not match, because "project" is not digits.
	 */
	private String strCompId;
	
	@Override
	protected String getRedirectURL(String url,int type) {
		return Constant.BASE_H5_URL+"#/"+strReDirectUrl;
	}

	@Override
	public boolean canShare(String url) {
		Matcher m = pattern.matcher(url);
		boolean canShare= m.find();
		if(canShare){
			strReDirectUrl = m.group(1);
			strCompId = m.group(2);
		}
		return canShare;
	}
	
	/**
	 * Builds the second line from the site counts. With 2 working and 0 complete it gives "2个在建工地,
	 * 快来围观吧!". TYPE_CIRCLE puts the company line in front.
	 */
	private String getDesc(int workingN, int completeN,int type){
		// line1 is used only for the timeline text.
		String line1="要装修就找" +profileInfo.companyName+"!\n";
		String line2=null;
		// With no sites at all, the text invites the reader to book design and measuring online.
		if(workingN == 0 && completeN==0)
			line2="可在线预约设计和量房!";
		else{
			// Counts of zero or below both fall through to the same booking text.
			if(workingN > 0 && completeN > 0)
				line2 = workingN+ "个在建工地" +completeN + "个完工, 快来围观吧!";
			else if(workingN > 0)
				line2 = workingN+"个在建工地, 快来围观吧!";
			else if(completeN > 0)
				line2 = completeN + "个完工, 快来围观吧!";
			else
				line2="可在线预约设计和量房!";
		}
		if(type == TYPE_CIRCLE)
			line2 = line1+line2;
		
		return line2;
	}

	@Override
	public SendMessageToWX.Req getRequest(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getRedirectURL(originUrl,type);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// The counts come from the loaded profile, so profileInfo must be non-null (isReady)
		// before this call.
		String desc = getDesc(Integer.valueOf(profileInfo.workingProNum),
				Integer.valueOf(profileInfo.finishProNum),type);
		// For TYPE_CIRCLE the title is the full two-line description. Other types use a short title.
		msg.title = type == TYPE_CIRCLE ? desc : "要装修就找" +profileInfo.companyName;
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
	
	private AsyncHttpResponseHandler profileHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			profileInfo = new Gson().fromJson(responseString, ProfileInfo.class);
			isReady = (profileInfo != null);
			if(profileInfo != null && !TextUtils.isEmpty(profileInfo.logoOssUrl)){
				ImageLoader.getInstance().loadImage(profileInfo.logoOssUrl+Constant.IMG_SIZE_NORMAL,
						BitmapUtil.getIconOption(), imageLoadingListener);
			}
		}
	};

	@Override
	public void init(Context context, String url) {
		isReady = false;
		originUrl = url; 
		mContext = context;
		// This uses the company id saved by the last successful canShare.
		YiQiZhuangApi.getCompanyProfile(strCompId, profileHandler);
	}

}
