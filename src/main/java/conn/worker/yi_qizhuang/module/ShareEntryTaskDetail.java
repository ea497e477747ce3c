/*
 * Builds a WeChat share for a task or material detail page. canShare matches the URL and stores
 * the route and an id, and init sends that id to the task detail API. The handler parses a
 * ShareInfo, sets isReady and loads a thumbnail: the task image if present, otherwise the project
 * image. getRequest chooses its wording by whether the task's end date has passed and links
 * through an OAuth redirect wrapping the stored route.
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
import conn.worker.yi_qizhuang.bean.ShareInfo;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareEntryTaskDetail extends AbstractShareEntry {
	
	
	/**
	 * There are three alternatives. The first is "/material/detail/<id>" at the end. The second is
	 * "/task/detail/<id>" followed by "?project=<digits>". The third is "/task/detail/<id>" at the
	 * end. The odd groups capture the route and the even groups the id. For example,
	 * ".../task/detail/9?project=5" gives route "task/detail/9" and id "9". A material id is
	 * stored in strTaskId as well.
	 */
	private static Pattern pattern = Pattern.compile("/(material/detail/(\\d+))$|/(task/detail/(\\d+))\\?project=\\d+|/(task/detail/(\\d+))$");
	
	private String strReDirectUrl;

	private String strTaskId;
	
	/**
	 * 分享的内容
	 */
	private ShareInfo shareInfo;

    /**
     * Success parses the response. Failure does nothing, so isReady keeps whatever value it had.
     */
    private AsyncHttpResponseHandler taskHandler = new TextHttpResponseHandler(){

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
            Gson gson = new Gson();
            shareInfo = gson.fromJson(responseString, ShareInfo.class);
            isReady = shareInfo != null;

            if(shareInfo != null){

                if(TextUtils.isEmpty(shareInfo.taskImgOssUrl) == false) {
                    ImageLoader.getInstance().loadImage(shareInfo.taskImgOssUrl + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
                }else{// 无任务图片，用项目图片代替
                    if(TextUtils.isEmpty(shareInfo.projectImgOssUrl) == false) {
                        ImageLoader.getInstance().loadImage(shareInfo.projectImgOssUrl + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
                    }
                }
            }

        }

    };

	@Override
	protected String getRedirectURL(String url,int which) {
		// hash and question are computed but not read. The redirect relies only on
		// strReDirectUrl.
		int hash = url.lastIndexOf("#");
		int question = url.lastIndexOf("?");
		
		// Unlike the project entry, no share_from parameter is added, so the scene is not passed
		// on.
		String step1String = Constant.BASE_REDIRECT + "redirect=" + strReDirectUrl;
		String finalString = null;
		try {
			finalString = Constant.BASE_OAUTHFORSHARE + "&redirect_uri=" + URLEncoder.encode(step1String, "UTF-8") + Constant.BASE_REPOSE;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return finalString;
	}

	@Override
	public boolean canShare(String url) {
		Matcher matcher = pattern.matcher(url);
		boolean find = matcher.find();
		if(find){
			// Exactly one alternative matched, so exactly one of groups 1, 3 and 5 is non-null.
			if(matcher.group(1) != null){
				strReDirectUrl = matcher.group(1);
				strTaskId = matcher.group(2);
			}else if(matcher.group(3) != null){
				strReDirectUrl = matcher.group(3);
				strTaskId = matcher.group(4);
			}else if(matcher.group(5) != null){
				strReDirectUrl = matcher.group(5);
				strTaskId = matcher.group(6);
			}
		}
		return find;
	}
	
	private String getTitle(){
		// The wording is chosen by the same end-date test used for the description.
		String title = isUnComplete() ? "装修施工进行中！" :"还能这么装修?";
		return title;
	}

    /**
     * The task counts as ongoing through the whole end date: "yyyy-MM-dd" parses to the start of
     * that day, so a day is added. If the date cannot be parsed, end is taken as now, and the
     * result comes out true.
     */
    private boolean isUnComplete(){
        Date end;
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            end = format.parse(shareInfo.endDate);
        } catch (ParseException e) {
            end = new Date();
            e.printStackTrace();
        }
        return date.getTime() < end.getTime() + 24 * 60 * 60 * 1000L;
    }
	
	private String getDesc(int which){
		String title = isUnComplete() ? "装修施工进行中!\n" :"还能这么装修?\n";
        // For example, while ongoing, project name "A" and task name "B" give "AB有新进展啦，来看看吧!".
        // TYPE_CIRCLE then puts the title line in front of it.
        String desc =  isUnComplete() ? shareInfo.projectName + shareInfo.taskName + "有新进展啦，来看看吧!" : shareInfo.projectName + shareInfo.taskName + "过程图文互动，来看看吧!";
		desc = which == TYPE_CIRCLE ? title + desc : desc;
		return desc;
	}

	@Override
	public Req getRequest(int which) {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getRedirectURL(originUrl,which);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // TYPE_CIRCLE uses the combined title plus description as its title. Other scenes use the
        // short title.
        msg.title = which == TYPE_CIRCLE ? getDesc(which) : getTitle();
        // For TYPE_CIRCLE the title and description end up the same text. Both read shareInfo, so
        // they need a successful detail response first.
        msg.description = getDesc(which);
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

        originUrl = url;
        mContext = c;
		
       // Uses the id from the last matching canShare call. isReady is set from the success
       // handler's parse result.
       YiQiZhuangApi.getTaskDetail(strTaskId, taskHandler);
		
	}

}
