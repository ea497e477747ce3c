/*
 * Keeps one process-wide user record, loading it from storage through SPUtils and writing it back
 * on save, and runs a three-step WeChat login. loginWithWx takes a pending authorization code from
 * Constant and exchanges it for an access token and openid. That step's success handler fetches
 * the WeChat profile, whose handler posts the profile with extra fields to the app's own server.
 * The last handler fills the record, treats a returned personId as a successful login, and
 * notifies both the login-state listener and the per-call login listener. init must run first,
 * because it supplies the context that storage and requests use.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;

import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.UserEntity;
import conn.worker.yi_qizhuang.util.Constant;
import conn.worker.yi_qizhuang.util.SPUtils;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    /**
     * Keys shared by saveUser2Disk and getUserFromDisk, so renaming one strands values stored
     * under the old name; nickname and avatar URLs have no key, so they are not restored after a
     * restart.
     */
    private static final String STORE_KEY_IS_LOGIN = "isLogin";
    private static final String STORE_KEY_MEMBER_DEGREE = "memberDegree";
    private static final String STORE_KEY_MANAGER_DEGREE = "managerDegree";
    private static final String STORE_KEY_COMPANY_ID = "companyId";
    private static final String STORE_KEY_OPEN_ID = "openId";
    private static final String STORE_KEY_PERSON_ID = "personId";
    private static final String STORE_KEY_TELEPHONE = "telephone";

    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static User mUser;
    /**
     * Application context set by init; save, logout and the login requests pass it on, so init
     * should run before them.
     */
    private Context mAppContext;

    /**
     * Replaced as a whole by init; every other method changes it in place.
     */
    public UserEntity mUserEntity;
    /**
     * Called by setLogin, logout and the last login step without a null check, so it must be set
     * before any of them runs.
     */
    private LoginStateChangeListener mLoginStateChangeListener;

    //微信
    public static String GetCodeRequest = Constant.WX_API + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code&lang=zh_CN";
    /**
     * Filled by getUserInfo with access token and openid.
     */
    public static String GetUserInfo = Constant.WX_API + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";

    public static User getInstance() {
        if (mUser == null) {
            mUser = new User();
        }
        return mUser;
    }

    private User() {
        mUserEntity = new UserEntity();
    }

    /**
     * Reloads the record from storage, then forces logged-out when personId is empty, so a stored
     * login flag without a person id does not count as logged in.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
        mUser.mUserEntity = getUserFromDisk(mAppContext);
        if (TextUtils.isEmpty(mUser.mUserEntity.getPersonId()) || TextUtils.isEmpty(mUser.mUserEntity.getPersonId())) {
            mUser.mUserEntity.setLogin(false);
        }
    }

    /**
     * Persists only the seven fields written by saveUser2Disk.
     */
    public void save(){
        saveUser2Disk(mUserEntity);
    }
    private void saveUser2Disk(UserEntity userEntity) {
        SPUtils.put(mAppContext, STORE_KEY_IS_LOGIN, userEntity.isLogin());
        SPUtils.put(mAppContext, STORE_KEY_OPEN_ID, userEntity.getOpenId());
        SPUtils.put(mAppContext, STORE_KEY_MEMBER_DEGREE, userEntity.getMemberDegree());
        SPUtils.put(mAppContext, STORE_KEY_MANAGER_DEGREE, userEntity.getManagerDegree());
        SPUtils.put(mAppContext, STORE_KEY_PERSON_ID, userEntity.getPersonId());
        SPUtils.put(mAppContext, STORE_KEY_COMPANY_ID, userEntity.getCompanyId());
        SPUtils.put(mAppContext, STORE_KEY_TELEPHONE, userEntity.getTelephone());

    }

    /**
     * The login flag defaults to false; the other fields are read only when it is true and
     * otherwise set to "", so these six getters return "" rather than null after a logged-out
     * start.
     */
    private UserEntity getUserFromDisk(Context context) {
        UserEntity userEntity = new UserEntity();
        userEntity.setLogin((Boolean) SPUtils.get(context, STORE_KEY_IS_LOGIN, false));
        if (userEntity.isLogin()) {
            userEntity.setMemberDegree((String) SPUtils.get(context, STORE_KEY_MEMBER_DEGREE, ""));
            userEntity.setManagerDegree((String) SPUtils.get(context, STORE_KEY_MANAGER_DEGREE, ""));
            userEntity.setPersonId((String) SPUtils.get(context, STORE_KEY_PERSON_ID, ""));
            userEntity.setCompanyId((String) SPUtils.get(context, STORE_KEY_COMPANY_ID, ""));
            userEntity.setOpenId((String) SPUtils.get(context, STORE_KEY_OPEN_ID, ""));
            userEntity.setTelephone((String) SPUtils.get(context, STORE_KEY_TELEPHONE, ""));
        } else {
            userEntity.setMemberDegree("");
            userEntity.setManagerDegree("");
            userEntity.setPersonId("");
            userEntity.setCompanyId("");
            userEntity.setOpenId("");
            userEntity.setTelephone("");
        }
        return userEntity;
    }

    public boolean isLogin() {
        return mUser.mUserEntity.isLogin();
    }


    /**
     * Storage is updated before the listener is told, so a listener that reads storage already
     * sees the new state.
     */
    public void setLogin() {
        mUserEntity.setLogin(true);
        save();
        mLoginStateChangeListener.loginstateChange(true);
    }


    public String getPersonId() {
        return mUser.mUserEntity.getPersonId();
    }

    /**
     * TextUtils.isEmpty also covers null, so a missing OSS URL falls back to the WeChat head
     * image; an OSS URL gets Constant.IMG_SIZE_LOGO appended.
     */
    public String getAvatarUrl() {
        return TextUtils.isEmpty(mUser.mUserEntity.getImgUrlOssUrl()) ? mUser.mUserEntity.getWxHeadImgUrl() : mUser.mUserEntity.getImgUrlOssUrl()+ Constant.IMG_SIZE_LOGO;
    }
    public String getNickName() {
        return mUser.mUserEntity.getNickName();
    }

    /**
     * Only the login flag is written to storage; the other stored fields stay but are ignored by
     * getUserFromDisk while the flag is false. The listener is notified before the in-memory
     * fields are cleared, and nickname and avatar URLs are kept.
     */
    public void logout() {
        SPUtils.put(mAppContext, STORE_KEY_IS_LOGIN, false);
        mLoginStateChangeListener.loginstateChange(false);
        mUser.mUserEntity.setMemberDegree("");
        mUser.mUserEntity.setManagerDegree("");
        mUser.mUserEntity.setPersonId("");
        mUser.mUserEntity.setCompanyId("");
        mUser.mUserEntity.setOpenId("");
        mUser.mUserEntity.setTelephone("");
        mUser.mUserEntity.setLogin(false);
    }

    /**
     * Does nothing unless Constant.CODE holds a code, which is cleared before the request so the
     * same code is not sent twice. The listener goes into a field shared by all three handlers, so
     * a second call replaces the one that receives the result.
     */
    public void loginWithWx(LoginListener listener) {
        if (!Constant.CODE.equals("")) {
            String code = Constant.CODE;
            Constant.CODE = "";
            this.listener = listener;
            //使用code获取access_token和openid;
            YiQiZhuangApi.getWXAccessToken(mAppContext, getCodeRequest(code), wxAccessTokenHandler);
        }
    }
    private LoginListener listener;
    /**
     * First step: a response without access_token or openid throws JSONException and ends the
     * login with LOGIN_ERROR; the two onFailure overloads cover text and JSON error bodies.
     */
    private JsonHttpResponseHandler wxAccessTokenHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                String get_user_info_url = null;

                //获取个人信息
                get_user_info_url = getUserInfo(response.getString("access_token"), response.getString("openid"));
                YiQiZhuangApi.getWXPersonInfo(mAppContext, get_user_info_url, wxUserInfohandler);

            } catch (JSONException e) {
                e.printStackTrace();
                if(listener!=null){
                    listener.loginResult(LoginListener.LOGIN_ERROR,"");
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            if(listener!=null){
                listener.loginResult(LoginListener.LOGIN_ERROR,"");
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if(listener!=null){
                listener.loginResult(LoginListener.LOGIN_ERROR,"");
            }
        }
    };

    /**
     * Second step: adds fixed fields, the app id and the current telephone to the WeChat profile
     * JSON, then sends the whole object URL-encoded to the server.
     */
    private JsonHttpResponseHandler wxUserInfohandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            //发送个人信息，登陆公司
            try {
                response.put("plPlatform", "2");
                response.put("plCompany", "1");
                response.put("plUser", "worker");
                response.put("appId", WXUtil.APP_ID);
                response.put("telephone", mUser.mUserEntity.getTelephone());
                //记录openid
                mUser.mUserEntity.setOpenId(response.getString("openid"));

                YiQiZhuangApi.getPersonInfo(URLEncoder.encode(response.toString(), "utf-8"), personInfoHandler);
            } catch (JSONException e) {
                e.printStackTrace();
                if(listener!=null){
                    listener.loginResult(LoginListener.LOGIN_ERROR,"");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                if(listener!=null){
                    listener.loginResult(LoginListener.LOGIN_ERROR,"");
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if(listener!=null){
                listener.loginResult(LoginListener.LOGIN_ERROR,"");
            }
        }
    };

    /**
     * Last step: optString gives "" for a missing key, so absent fields become empty strings
     * instead of errors. Login succeeds only when personId is non-empty. Nothing here writes to
     * storage, so the result survives a restart only after save or setLogin.
     */
    private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            mUser.mUserEntity.setMemberDegree(response.optString("memberDegree"));
            mUser.mUserEntity.setManagerDegree(response.optString("managerDegree"));
            mUser.mUserEntity.setPersonId(response.optString("personId"));
            mUser.mUserEntity.setCompanyId(response.optString("companyId"));
            mUser.mUserEntity.setTelephone(response.optString("telephone"));
            mUser.mUserEntity.setNickName(response.optString("nickName"));
            mUser.mUserEntity.setImgUrlOssUrl(response.optString("imgUrlOssUrl"));
            mUser.mUserEntity.setWxHeadImgUrl(response.optString("wxHeadImgUrl"));
            boolean isLogin = !TextUtils.isEmpty(response.optString("personId"));
            mUser.mUserEntity.setLogin(isLogin);
            mLoginStateChangeListener.loginstateChange(isLogin);
            listener.loginResult(isLogin ? LoginListener.LOGIN_OK : LoginListener.LOGIN_ERROR,"");

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if(listener!=null){
                listener.loginResult(LoginListener.LOGIN_ERROR,"");
            }
        }
    };

    /**
     * Both values are URL-encoded before they are put into the template.
     */
    public static String getUserInfo(String access_token, String openid) {
        String result = String.format(GetUserInfo, User.urlEncodeUTF8(access_token), User.urlEncodeUTF8(openid));
        return result;
    }

    public static String getCodeRequest(String code) {
        String result = null;
        // App id and secret are URL-encoded, while the code is inserted as given.
        result = String.format(GetCodeRequest, User.urlEncodeUTF8(WXUtil.APP_ID), User.urlEncodeUTF8("YOUR_WX_APP_SECRET"), code);
        Constant.CODE = "";
        return result;
    }

    /**
     * Returns the input unchanged if encoding throws; spaces become '+', so "a b&c" becomes
     * "a+b%26c".
     */
    public static String urlEncodeUTF8(String str) {
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //用户名正则表达式
    private static Pattern pAccount = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
    private static Pattern pPsw = Pattern.compile("^\\D+$");

    /**
     * 用户名校验
     *
     * @param inputText
     * @return 正确 true or false
     */
    public static boolean isAccountPattern(CharSequence inputText) {
        // matches() tests the whole input, not a substring.
        Matcher m = pAccount.matcher(inputText);
        return m.matches();
    }

    /**
     * 密码校验，目前总是通过
     *
     * @param inputText
     * @return 总是 true
     */
    public static boolean isPasswordPattern(CharSequence inputText) {
        pPsw.matcher(inputText);
        return true;
    }



    public void setLoginStateChangeListener(LoginStateChangeListener listener) {
        mUser.mLoginStateChangeListener = listener;
    }

    public interface LoginStateChangeListener {
        void loginstateChange(boolean isLogin);
    }

    /**
     * Every call in this class passes "" as msg.
     */
    public interface LoginListener {
        public static final int LOGIN_OK = 0;
        public static final int LOGIN_ERROR = -1;
        public void loginResult(int result, String msg);
    }
}
