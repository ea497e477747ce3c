/*
 * Handles login with a phone number and a verification code. The get-code button and the login
 * button both check the number with isChinaPhoneLegal before calling YiQiZhuangApi.
 * verificationCodeHandler then starts a countdown on the get-code button, and personInfoHandler
 * acts on the server's returnCode. Code 3 fills the shared User singleton and logs into the
 * JMessage client; code 4 stores only the telephone and starts a WeChat authorization. After that
 * round trip, onResume asks User.loginWithWx to finish, listener logs into IMManager, and
 * loginIMListener opens InfoActivity, with the loading dialog in dialogs dismissed by whichever
 * callback ends the flow.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.im.chatting.utils.IdHelper;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.CountDownTimerUtils;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPageWithPhone extends BaseActivity implements View.OnClickListener {
    /**
     * Public and static, so it can be reached without an instance of this activity; WXLogin
     * replaces it with a new API object on each call.
     */
    public static IWXAPI WXapi;
    Context context;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvLogin;
    private Button btnGetCode;
    private Dialog dialogs;
    /**
     * Static reference to the User singleton, assigned only when a login response arrives with
     * code 3 or 4.
     */
    private static User mUser;
    private ImageButton btnBack;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoginPageWithPhone.this;
        // Pan mode keeps the focused field visible above the keyboard instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_phone);
        btnBack = (ImageButton) findViewById(R.id.login_phone_btn_back);
        btnGetCode = (Button) findViewById(R.id.btn_djs);
        btnBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.login_phone);
        etCode = (EditText) findViewById(R.id.login_password);
        tvLogin = (TextView) findViewById(R.id.login_login);
        tvLogin.setOnClickListener(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        mDialog = new Dialog(this, R.style.jmui_default_dialog_style);
    }

    /**
     * Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9. For
     * example, "13812345678" matches, "12812345678" fails on the second digit, and a 10-digit
     * number fails on length. The pattern is compiled again on every call.
     */
    public static boolean isChinaPhoneLegal(String phone) {
        String regExp = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    public void onClick(View v) {
        // Back closes through the shared ActivityManager rather than finish(). Both other buttons
        // validate in the same order, emptiness first and pattern second, so an empty field gets
        // the empty-number toast rather than the format error.
        switch (v.getId()) {
            case R.id.login_phone_btn_back:
                ActivityManager.getActivityManager().closeActivity(this);
                break;
            case R.id.btn_djs:
                String value = etPhone.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    if (isChinaPhoneLegal(value)) {
                        // No countdown starts here; it waits until verificationCodeHandler sees a
                        // returnCode of 0 or 1.
                        YiQiZhuangApi.getVerificationCode(value, verificationCodeHandler);
                    } else {
                        Toast.makeText(context, R.string.phone_num_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.phone_num_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.login_login:
                String code = etCode.getText().toString();
                String phone = etPhone.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    if (isChinaPhoneLegal(phone)) {
                        // The code is only checked for emptiness here; whether it is correct is
                        // judged by the server and reported through returnCode.
                        if (!TextUtils.isEmpty(code)) {
                            YiQiZhuangApi.loginByPhone(context, phone, code, personInfoHandler);
                        } else {
                            Toast.makeText(context, R.string.yazheng_num_empty, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.phone_num_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.phone_num_empty, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Dispatches on returnCode as text: 0, 1 and 2 only show a toast, 3 completes a login, 4
     * switches to WeChat authorization, and any other value does nothing.
     */
    private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // optString does not throw when the key is missing, so such a response simply matches
            // no branch.
            String returnCode = response.optString("returnCode");
            if ("0".equals(returnCode)) {
                Toast.makeText(LoginPageWithPhone.this.context, R.string.phone_yazheng_num_empty, Toast.LENGTH_SHORT).show();
            } else if ("1".equals(returnCode)) {
                Toast.makeText(LoginPageWithPhone.this.context, R.string.yazheng_num_error, Toast.LENGTH_SHORT).show();
            } else if ("2".equals(returnCode)) {
                Toast.makeText(LoginPageWithPhone.this.context, R.string.yazheng_num_expire, Toast.LENGTH_SHORT).show();
            } else if ("3".equals(returnCode)) {
                // The dialog is shown before the IM login so it covers the wait; both outcomes in
                // gotResult dismiss it.
                dialogs = DialogHelp.createLoadingDialog(LoginPageWithPhone.this.context, getString(R.string.loading));
                dialogs.show();
                mUser = User.getInstance();
                mUser.mUserEntity.setMemberDegree(response.optString("memberDegree"));
                mUser.mUserEntity.setManagerDegree(response.optString("managerDegree"));
                mUser.mUserEntity.setPersonId(response.optString("personId"));
                mUser.mUserEntity.setCompanyId(response.optString("companyId"));
                mUser.mUserEntity.setTelephone(response.optString("telephone"));
                mUser.mUserEntity.setNickName(response.optString("nickName"));
                mUser.mUserEntity.setImgUrlOssUrl(response.optString("imgUrlOssUrl"));
                mUser.mUserEntity.setWxHeadImgUrl(response.optString("wxHeadImgUrl"));
                // Marks the user as logged in only when the response carried a non-empty personId.
                mUser.mUserEntity.setLogin(!TextUtils.isEmpty(response.optString("personId")));
                // The IM user name is the fixed prefix "timon" joined to personId, so personId
                // 1024 gives "timon1024". A responseCode of 0 opens InfoActivity; any other code
                // dismisses the dialog and clears the User state.
                JMessageClient.login("timon" + mUser.mUserEntity.getPersonId(), "IM_PASSWORD_PLACEHOLDER", new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        if (responseCode == 0) {
                            if (dialogs.isShowing()) {
                                dialogs.dismiss();
                            }
                            gotoNextPage();
                        } else {
                            if (dialogs.isShowing()) {
                                dialogs.dismiss();
                            }
                            User.getInstance().logout();
                        }
                    }
                });
            } else if ("4".equals(returnCode)) {
                // Only the telephone is stored here; loginIMListener later requires it to be
                // non-empty before leaving this page.
                mUser = User.getInstance();
                mUser.mUserEntity.setTelephone(response.optString("telephone"));
                // This dialog stays up across the WeChat round trip and is dismissed by listener
                // or loginIMListener.
                dialogs = DialogHelp.createLoadingDialog(LoginPageWithPhone.this.context, getString(R.string.loading));
                dialogs.show();
                WXLogin();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Shows a fixed message asking the user to contact customer service; neither the HTTP
            // status nor the error body is inspected.
            Toast.makeText(LoginPageWithPhone.this.context, "登录失败请联系客服", Toast.LENGTH_SHORT).show();
        }
    };

    /** 通过微信登录 **/
    private void WXLogin() {
        // Builds a fresh API object each time with signature checking on, runs WXUtil.checkWX, and
        // registers the app id. It then sends an auth request for the snsapi_userinfo scope; the
        // state string travels unchanged with the request.
        WXapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        WXUtil.checkWX(WXapi, this);
        WXapi.registerApp("WX_APP_ID_PLACEHOLDER");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        WXapi.sendReq(req);
    }

    /**
     * Receives the outcome of the User.loginWithWx call made in onResume. A result of 0 goes on to
     * the IM login with the stored personId; any other code drops the dialog and shows a short
     * failure toast.
     */
    private User.LoginListener listener = new User.LoginListener() {
        @Override
        public void loginResult(int resultCode, String msg) {
            if (resultCode == 0) {
                IMManager.getInstance(LoginPageWithPhone.this).login(User.getInstance().getPersonId(), loginIMListener);
            } else {
                if (dialogs.isShowing()) {
                    dialogs.dismiss();
                }
                Toast.makeText(LoginPageWithPhone.this.context, "失败了", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * On success it leaves this page only when a telephone is stored, which the code 4 branch
     * provides; on error it dismisses the dialog and logs the User out.
     */
    private IMManager.LoginStateListener loginIMListener = new IMManager.LoginStateListener() {
        @Override
        public void onLoginOK() {
            if (dialogs.isShowing()) {
                dialogs.dismiss();
            }
            if (!TextUtils.isEmpty(User.getInstance().mUserEntity.getTelephone())) {
                gotoNextPage();
            }
        }

        @Override
        public void onLoginError() {
            if (dialogs.isShowing()) {
                dialogs.dismiss();
            }
            User.getInstance().logout();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one and the return from the WeChat
        // authorization, and hands its result to listener.
        User.getInstance().loginWithWx(listener);
    }

    /** 创建重新验证的dialog **/
    public static Dialog createResendDialog(Context context,
                                            View.OnClickListener listener) {
        // Resources are looked up by name through IdHelper rather than by R constants. Both
        // buttons share one listener, so that listener must tell them apart by view id. The dialog
        // closes on back or on a touch outside it.
        Dialog dialog = new Dialog(context, IdHelper.getStyle(context,
                "jmui_default_dialog_style"));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(IdHelper.getLayout(context,
                "login_phone_dialog_base_with_button"), null);
        dialog.setContentView(view);
        Button cancelBtn = (Button) view.findViewById(IdHelper.getViewID(context,
                "login_kankan_btn"));
        Button resendBtn = (Button) view.findViewById(IdHelper.getViewID(context,
                "login_kefu_btn"));
        cancelBtn.setOnClickListener(listener);
        resendBtn.setOnClickListener(listener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Starts InfoActivity without finishing this page, so pressing back returns here.
     */
    private void gotoNextPage() {
        Intent intent = new Intent(this,
                InfoActivity.class);
        startActivity(intent);
    }

    /**
     * Reads returnCode with getString, so a missing field throws into the catch and the user sees
     * nothing.
     */
    private JsonHttpResponseHandler verificationCodeHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                String returnCode = response.getString("returnCode");
                // throws if the response carries no verification code
                response.getString("verificationCode");
                if ("1".equals(returnCode) || "0".equals(returnCode)) {
                    // Codes 0 and 1 both start a countdown on the get-code button, with 60000 ms
                    // as the total and 1000 ms as the tick; a new timer is created for each
                    // success.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(btnGetCode, 60000, 1000);
                    mCountDownTimerUtils.start();
                } else if ("2".equals(returnCode)) {
                    // Code 2 shows a toast saying codes are being requested too often; other codes
                    // are ignored.
                    Toast.makeText(context, "获取验证码太频繁啦，亲，稍后再试！", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
