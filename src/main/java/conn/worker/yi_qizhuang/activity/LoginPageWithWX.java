/*
 * Serves as the login entry page with three routes: WeChat authorization, phone login in
 * LoginPageWithPhone, and account login in LoginPage. A WeChat tap shows a loading dialog and
 * sends the auth request. On each resume, User.loginWithWx reports to listener, which logs into
 * IMManager with the personId. loginIMListener then sends users without a telephone to
 * BindPhoneActivity for a result and everyone else to InfoActivity, and onActivityResult continues
 * to InfoActivity once binding reports success.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.im.IMManager;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.wxapi.WXUtil;

public class LoginPageWithWX extends BaseActivity {
    private LinearLayout imgWeixin;
    private LinearLayout imgPhone;
    /**
     * Public and static like the phone page's field of the same name; WXLogin overwrites it on
     * each call.
     */
    public static IWXAPI WXapi;
    Context context;
    private Dialog dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoginPageWithWX.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head_color));
        imgWeixin = (LinearLayout) findViewById(R.id.login_weixin_text);
        // The switch has a single case because this listener is attached to one view only.
        imgWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_weixin_text:
                        dialogs = DialogHelp.createLoadingDialog(v.getContext(), getString(R.string.loading));
                        dialogs.show();
                        WXLogin();
                        break;
                }
            }
        });

        imgPhone = (LinearLayout) findViewById(R.id.login_phone_text);
        imgPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_phone_text:
                        Intent intent = new Intent(LoginPageWithWX.this, LoginPageWithPhone.class);
                        // The phone page receives its title through this extra.
                        intent.putExtra("title", getString(R.string.login_with_phone));
                        LoginPageWithWX.this.startActivity(intent);
                        break;
                }
            }
        });

        findViewById(R.id.login_account_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginPageWithWX.this, LoginPage.class));
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reads the extra from getIntent(), the intent this activity holds. Only the exact string
        // "true" restarts the WeChat flow; any other value, or no extra at all, does nothing.
        String wxLoginByPhone = getIntent().getStringExtra("login_weixin_byphone");
        if ("true".equals(wxLoginByPhone)) {
            dialogs = DialogHelp.createLoadingDialog(context, getString(R.string.loading));
            dialogs.show();
            WXLogin();
        }
    }

    /**
     * 通过微信登录
     **/
    private void WXLogin() {
        // Same steps as the phone page: a new API object with signature checking, WXUtil.checkWX,
        // app registration, then an auth request for snsapi_userinfo.
        WXapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        WXUtil.checkWX(WXapi, this);
        WXapi.registerApp("WX_APP_ID_PLACEHOLDER");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        WXapi.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, so the outcome of an auth request sent from this page arrives in
        // listener once the user comes back.
        User.getInstance().loginWithWx(listener);
    }

    private void gotoNextPage() {
        Intent intent = new Intent(this,
                InfoActivity.class);
        startActivity(intent);
    }

    /**
     * A result of 0 continues to the IM login; other codes dismiss the dialog and show a short
     * failure toast.
     */
    private User.LoginListener listener = new User.LoginListener() {
        @Override
        public void loginResult(int resultCode, String msg) {
            if (resultCode == 0) {
                IMManager.getInstance(LoginPageWithWX.this).login(User.getInstance().getPersonId(), loginIMListener);
            } else {
                if (dialogs.isShowing()) {
                    dialogs.dismiss();
                }
                Toast.makeText(LoginPageWithWX.this.context, "失败了", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private IMManager.LoginStateListener loginIMListener = new IMManager.LoginStateListener() {
        @Override
        public void onLoginOK() {
            if (dialogs.isShowing()) {
                dialogs.dismiss();
            }
            // Unlike the phone page, an empty telephone leads to phone binding instead of stopping
            // here.
            if (TextUtils.isEmpty(User.getInstance().mUserEntity.getTelephone())) {
                gotoBindPhonePage(User.getInstance().mUserEntity.getPersonId());
            } else {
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

    /*跳转到绑定手机界面*/
    private void gotoBindPhonePage(String personId) {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("title", getString(R.string.bind_phone));
        // Started for a result so that onActivityResult can continue to InfoActivity after
        // binding.
        startActivityForResult(intent, BindPhoneActivity.REQ_BIND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the bind-OK result must match; cancelling the bind page leaves
        // the user here.
        if (requestCode == BindPhoneActivity.REQ_BIND && resultCode == BindPhoneActivity.RESULT_CODE_BIND_OK) {
            gotoNextPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is null when no WeChat login was started; a dialog still showing is dismissed
        // so it does not outlive the activity's window.
        if (dialogs != null) {
            if (dialogs.isShowing()) {
                dialogs.dismiss();
            }

        }

    }

}
