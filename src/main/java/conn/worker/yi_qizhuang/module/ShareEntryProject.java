/*
 * Builds a WeChat share for a renovation project page. canShare matches the page URL and stores
 * the route path and project id. init must run next, because it sends that id to the project
 * detail API. Its handler fills the name, dates, status and image fields, sets isReady and starts
 * loading the thumbnail. getRequest then reads those fields to build the message and wraps the
 * route in an OAuth redirect link. Shared state lives in the fields and in the inherited
 * originUrl, mContext, logo and isReady.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.BitmapUtil;
import conn.worker.yi_qizhuang.util.CommonUtils;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.L;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEntryProject extends AbstractShareEntry {

    public static final String URL = "#/project/";

    private String strProjId;
    private String strReDirectUrl;
    private String strStatus;

    private String proImg;
    private String proName;
    private String startDate;
    private String endDate;


    /**
     * There are three alternatives. The first is a URL ending in "#/project/<digits>". The second
     * is the same route followed by "?from=create-project". The third is
     * "/project/<digits>?from=complete". Groups 1, 3 and 5 capture the route "project/<id>", and
     * groups 2, 4 and 6 capture the digits. For example, ".../#/project/42" gives group 1
     * "project/42" and group 2 "42".
     */
    private static Pattern pattern = Pattern
            .compile("#/(project/(\\d+))$|#/(project/(\\d+))\\?from=create-project$|/(project/(\\d+))\\?from=complete$");

    @Override
    protected String getRedirectURL(String url,int which) {

        // The matched route, such as "project/42", is sent as the redirect target, and share_from
        // records the scene value. This inner link is URL-encoded as a whole so it fits in a
        // single redirect_uri parameter. If encoding throws, null is returned.
        String step1String = Constant.BASE_REDIRECT + "redirect=" + strReDirectUrl + "&share_from=" + which;
        String finalString = null;
        try {
            finalString = Constant.BASE_OAUTHFORSHARE + "&redirect_uri=" + URLEncoder.encode(step1String, "UTF-8") +  Constant.BASE_REPOSE;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return finalString;
    }

    /**
     * Builds a sentence from the project dates and the current time, using a day count that is
     * one-based.
     */
    private String getDesc(int which){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String desc =  "还能这样装修？";
        String expire = "";
        String title = "";
        Date start;
        Date end;
        // If either date does not parse, expire stays empty. The description is then empty, or
        // only the fixed prefix when which is TYPE_CIRCLE.
        try {
            start = format.parse(startDate);
            end = format.parse(endDate);
            Date date = new Date();
            int days;
            // Three phases are told apart. Now after end means finished, and the count runs from
            // start to end. Now after start means in progress, and the count runs from start to
            // now. Otherwise the project has not started, and the count runs from now to start.
            // Each count from CommonUtils.getIntervalDays gets one added, so a project whose start
            // and end fall on the same day reads as 1 day.
            if (date.getTime() > end.getTime()) {
                days = CommonUtils.getIntervalDays(start, end);
                expire = proName + "装修历时" + (days + 1) + "天，过程图文互动，来看看吧!";
            } else {
                if (date.getTime() > start.getTime()) {
                    days = CommonUtils.getIntervalDays(start, date);
                    expire = proName + "进行到" + (days + 1) + "天，过程图文互动，来看看吧!";
                } else {
                    days = CommonUtils.getIntervalDays(date, start);
                    expire = proName + "差不多还有" + (days + 1) + "天开始，敬请期待!";
                }
            }
        } catch (ParseException e) {
            L.d(e.toString());
            e.printStackTrace();
        }

        // title keeps the fixed prefix, and desc is replaced by the date sentence.
        title = desc;
        desc = expire;
        // TYPE_CIRCLE gets the fixed prefix put in front of the date text.
        if(which == TYPE_CIRCLE){
            desc = title + desc;
        }
        return desc;
    }

    @Override
    public boolean canShare(String url) {
        Matcher matcher = pattern.matcher(url);
        // find() accepts a match anywhere in the URL, though each alternative is anchored or
        // suffixed. On no match the stored route and id keep their earlier values.
        boolean find = matcher.find();
        if (find) {
            if (matcher.group(1) != null) {
                strReDirectUrl = matcher.group(1);
                strProjId = matcher.group(2);
            } else if (matcher.group(3) != null) {
                strReDirectUrl = matcher.group(3);
                strProjId = matcher.group(4);
            } else if (matcher.group(5) != null) {
                strReDirectUrl = matcher.group(5);
                strProjId = matcher.group(6);
            }
        }
        return find;
    }

    @Override
    public SendMessageToWX.Req getRequest(int which) {
        WXWebpageObject webpage = new WXWebpageObject();


        webpage.webpageUrl = getRedirectURL(originUrl, which);
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // 竣工分享
        if(TextUtils.equals("Y", strStatus)){
            // A status of "Y" uses fixed completion text built from proName and ignores the dates.
            msg.title = which == TYPE_CIRCLE ? "新鲜出炉！" + proName + "完工啦，高清多图完工秀，速来踩！" : "新鲜出炉完工秀！";
            msg.description = proName + "完工啦，高清多图完工秀，速来踩！";
        }else{
            // For TYPE_CIRCLE the whole prefixed date sentence is the title. Other scenes use the
            // fixed prefix as the title, and the description is the date sentence without the
            // prefix.
            msg.title = which == TYPE_CIRCLE ? getDesc(which) : "还能这样装修？";
            msg.description = getDesc(which);
        }
        // Falls back to the app icon while logo is null, for example when the image has not loaded
        // yet or proImg was empty.
        Bitmap thumb = logo != null ? logo : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
        msg.setThumbImage(thumb);

        Req req = new Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // TYPE_FRIEND sends to a chat session. Every other value, TYPE_CIRCLE included, posts to the timeline.
        req.scene = which == TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        return req;
    }

    @Override
    public void init(Context c,String url) {
        // Cleared first, so a share started before the new response arrives sees the entry as not
        // ready.
        isReady = false;
        originUrl = url;
        mContext = c;

        String pid = User.getInstance().getPersonId();
        // strProjId comes from the last successful canShare, so canShare must be called before
        // init.
        YiQiZhuangApi.getProjectDetail(strProjId, pid, projectDetailHandler);
    }

    private AsyncHttpResponseHandler projectDetailHandler = new JsonHttpResponseHandler(){

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            L.d(response.toString());
            try {
                // getString throws when a key is missing. Fields assigned before the failing key
                // keep their new values, while isReady ends false.
                JSONObject jsonProj = response.getJSONObject("project");

                proImg = jsonProj.getString("projectImgOssUrl");
                proName = jsonProj.getString("projectName");
                startDate = jsonProj.getString("startDate");
                endDate = jsonProj.getString("endDate");
                strStatus = jsonProj.getString("projectStatus");


                if(TextUtils.isEmpty(proImg) == false){
                    // The image loads asynchronously. isReady is set right after, without waiting,
                    // so getRequest can still use the fallback icon.
                    ImageLoader.getInstance().loadImage(proImg + Constant.IMG_SIZE_NORMAL, BitmapUtil.getIconOption(), imageLoadingListener);
                }
                isReady = true;

            } catch (JSONException e) {
                e.printStackTrace();
                isReady = false;
            }


        }


    };

}
