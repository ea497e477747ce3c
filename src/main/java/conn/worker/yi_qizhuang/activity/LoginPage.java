/*
 * Login screen: the account and password are checked locally, then sent in two network steps.
 * loginHandler reads the login reply and, when returnCode is "0", requests authority data through
 * getAuthDegree into personInfoHandler. That handler fills the User singleton, marks the user as
 * logged in, opens MainNewActivity, broadcasts ACTION_LOG with the personId and closes this page.
 * Errors are sent as messages to the handler, which first dismisses the loading dialog and then
 * shows an inline error text or a toast.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.FormValidateUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.SPUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */

public class LoginPage extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "LoginPage";

    private EditText etAccount,etPassword;

    private TextView tvLogin,tvTitle,tvRegister,tvForgetPassword;

    private TextView tvErrorNotice;

    private ImageButton btnBack;

    private Context context;

    public static IWXAPI WXapi;

    private String weixinCode;

    /**
     * Message codes for the handler; for MSG_LOGIN_ERROR and MSG_FORM_INVALID, obj carries the
     * text to show.
     */
    private static final int MSG_LOGIN_SUCCESS = 0x16;
    private static final int MSG_LOGIN_ERROR = 0x17;
    private static final int MSG_LOGIN_ERROR_UNKNOWN = 0x18;
    private static final int MSG_FORM_INVALID = 0x19;

    private Dialog dialogs;

    /**
     * Created with no arguments, so it runs on the looper of the thread that creates the activity,
     * the main thread; every message first closes the loading dialog, which onCreate must already
     * have created.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(dialogs.isShowing()){
                dialogs.dismiss();
            }
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    break;
                case MSG_LOGIN_ERROR:
                    tvErrorNotice.setText((String) msg.obj);
                    tvErrorNotice.setVisibility(View.VISIBLE);
                    break;
                case MSG_LOGIN_ERROR_UNKNOWN:
                    Toast.makeText(context,"失败了",Toast.LENGTH_SHORT).show();
                    break;
                case MSG_FORM_INVALID:
                    tvErrorNotice.setText((String) msg.obj);
                    tvErrorNotice.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * The reply must contain memberDegree, managerDegree and personId, while companyId is
     * optional; a missing required key throws JSONException and reports an unknown error, but
     * fields already set on the user stay set.
     */
    private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            L.d("person info: " + response.toString());
            try {
                User.getInstance().mUserEntity.setMemberDegree(response.getString("memberDegree"));
                User.getInstance().mUserEntity.setManagerDegree(response.getString("managerDegree"));
                if(response.has("companyId")){
                    User.getInstance().mUserEntity.setCompanyId(response.getString("companyId"));
                }
                User.getInstance().mUserEntity.setPersonId(response.getString("personId"));
                // Reached only after personId was read successfully, so the later
                // getString("personId") calls cannot throw.
                User.getInstance().setLogin();
                Intent it = new Intent(LoginPage.this, MainNewActivity.class);
                it.putExtra("personId", response.getString("personId"));
                startActivity(it);
                Intent intent = new  Intent(MainownerApplication.ACTION_LOG);
                intent.putExtra("personId", response.getString("personId"));
                sendBroadcast(intent);
                ActivityManager.getActivityManager().closeActivity(LoginPage.this);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
            }
        }
        // Both failure overloads, with a text body or a JSON body, report the same unknown error.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
        }
    };
    /**
     * Expects a JSON body with returnCode; "0" means success and supplies personId, and any other
     * code shows returnDescription, for example {"returnCode":"1","returnDescription":"..."}
     * becomes MSG_LOGIN_ERROR; a body that is not JSON reports an unknown error.
     */
    private AsyncHttpResponseHandler loginHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            L.d("loginHandler onSuccess: " + responseString);
            try {
                JSONObject resultObject = new JSONObject(responseString);

                String returnCode = resultObject.getString("returnCode");
                if(returnCode!=null&returnCode.equals("0")){
                    // The loading dialog stays up during this second request; the success path
                    // sends no handler message, so onDestroy dismisses the dialog if it is still
                    // showing.
                    YiQiZhuangApi.getAuthDegree(context, resultObject.getString("personId"), personInfoHandler);
                }else{
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_LOGIN_ERROR;
                    msg.obj = resultObject.getString("returnDescription");
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_LOGIN_ERROR_UNKNOWN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Built before any request can start, because the handler calls dialogs.isShowing() on
        // every message.
        dialogs = DialogHelp.createLoadingDialog(this,"数据加载中");
        setContentView(R.layout.login_page);
        initView();
    }

    private void initView() {
        View titleBar = findViewById(R.id.title_bar);
        btnBack = (ImageButton) titleBar.findViewById(R.id.btn_back);
        tvTitle = (TextView) titleBar.findViewById(R.id.title_tv);
        tvRegister = (TextView) titleBar.findViewById(R.id.btn_go);

        etAccount = (EditText) findViewById(R.id.login_account);
        etPassword = (EditText) findViewById(R.id.login_password);
        tvErrorNotice = (TextView) findViewById(R.id.login_error_notice);
        tvForgetPassword = (TextView) findViewById(R.id.login_forget_password);
        tvLogin = (TextView) findViewById(R.id.login_login);

        etAccount.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);

        btnBack.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        tvTitle.setText(getString(R.string.login));
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on either field hides the error; INVISIBLE keeps its space in the
        // layout.
        tvErrorNotice.setVisibility(View.INVISIBLE);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialogs!=null&&dialogs.isShowing()){
            dialogs.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivityManager.getActivityManager().closeActivity(this);
                break;
            case R.id.login_login:
                login();
                break;
            case R.id.btn_go:
                gotoRegisterPage();
            case R.id.login_forget_password:
                gotoForgetPasswordPage();
                break;
        }
    }



    private void login() {
        // Validation checks the raw text, while the request below sends trimmed values.
        int statcode = FormValidateUtil.validateLoginData(etAccount.getText().toString(),etPassword.getText().toString());
        if (statcode == FormValidateUtil.STATE_CODE_OK) {
            dialogs.show();
            YiQiZhuangApi.login(this, etAccount.getText().toString().trim(),etPassword.getText().toString().trim(),loginHandler);
        } else {
            // An invalid form makes no network call; the description for the status code from
            // FormValidateUtil is shown through MSG_FORM_INVALID.
            Message msg = handler.obtainMessage(MSG_FORM_INVALID,FormValidateUtil.getDesc(statcode));
            handler.sendMessage(msg);
        }
    }

    private void gotoForgetPasswordPage() {
    }

    private void gotoRegisterPage() {
        startActivity(new Intent(LoginPage.this, RegisterActivity.class));
    }

}
