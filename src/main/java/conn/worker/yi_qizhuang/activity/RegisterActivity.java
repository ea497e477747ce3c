/*
 * Registers a new account from nickname, phone number, SMS code and password, then logs the user
 * in. getCode checks the phone number locally and requests a code; a positive returnCode starts a
 * 60-second countdown driven by delayed messages on handler. Registering validates the form and
 * posts it; on returnCode 0 the person's degrees are fetched, the shared User entity is filled and
 * marked logged in, the main activity starts, a login broadcast goes out and the page closes.
 * Failures reach the error line as MSG_GET_REGISTER_ERROR messages.
 */
package conn.worker.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.module.User;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.util.FormValidateUtil;
import conn.worker.yi_qizhuang.util.L;
import conn.worker.yi_qizhuang.util.SPUtils;
import conn.worker.yi_qizhuang.util.StatusBarCompat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Server returnCode values for a failed registration. showRegisterErrorMessage maps these four
	 * to texts, and -9 is also posted for network and parse failures.
	 */
	private static final int REGISTER_ERROR_CODE_CODE_ERROR = 1;

	private static final int REGISTER_ERROR_CODE_CODE_TIMEOUT = 2;

	private static final int REGISTER_ERROR_CODE_ACCOUNT_USED = -6;

	private static final int REGISTER_ERROR_CODE_UNKNOWN = -9;

	private EditText etNickName, etAccount, etCode, etPassword;

    private ImageView imgDelete;

    private TextView tvGetCode, tvTitle, tvGo, tvRegister, tvErrorNotice;

	private ImageButton btnBack;

	private Dialog dialogs;

	/**
	 * Countdown length in seconds. After a successful code request the first tick comes one second
	 * later, so the button stays disabled about 61 seconds in all.
	 */
	private static final int WAIT_TIME = 60;

    /**
     * handler message types: a countdown tick whose obj is the seconds left, a failed code
     * request, and a register error whose obj is the error code.
     */
    private static final int MSG_WAIT = 11;

    private static final int MSG_GET_CODE_ERROR = 12;

    private static final int MSG_GET_REGISTER_ERROR = 13;

	/**
	 * Localized error texts, null until initView loads them; they are separate from the int codes
	 * above with similar names.
	 */
	private String REGISTER_ERROR_CODE_TIMEOUT = null;
	private String REGISTER_ERROR_CODE_ERROR = null;
	private String REGISTER_ERROR_ACCOUT_USED = null;
	private String REGISTER_ERROR_UNKNOWN = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.head_color));
		findView();
		initView();
	}

    /**
     * Back, title and go views are looked up inside the title bar view, and the form fields in the
     * whole layout.
     */
    private void findView() {
        View titleBar = findViewById(R.id.title_bar);
        btnBack = (ImageButton) titleBar.findViewById(R.id.btn_back);
        tvTitle = (TextView)titleBar.findViewById(R.id.title_tv);
        tvGo = (TextView)titleBar.findViewById(R.id.btn_go);
        etNickName = (EditText) findViewById(R.id.register_nikename);
        etAccount = (EditText) findViewById(R.id.register_account);
        imgDelete = (ImageView) findViewById(R.id.register_delete);
        tvGetCode = (TextView) findViewById(R.id.register_get_code);
        etCode = (EditText) findViewById(R.id.register_validate_code);
        etPassword = (EditText) findViewById(R.id.register_password);
        tvErrorNotice = (TextView) findViewById(R.id.error_error_notice);
        tvRegister = (TextView) findViewById(R.id.register_register);
    }

	private void initView() {
		btnBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvTitle.setText("注册");
        tvGo.setVisibility(View.INVISIBLE);
        tvGetCode.setText("获取验证码");
		tvGetCode.setEnabled(true);
		// One watcher serves all four fields, so an edit in any of them hides the error line.
		etNickName.addTextChangedListener(this);
		etAccount.addTextChangedListener(this);
		etCode.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);
		dialogs = DialogHelp.createLoadingDialog(this, "数据加载中");
		REGISTER_ERROR_ACCOUT_USED = getResources().getString(R.string.register_error_account_used);
		REGISTER_ERROR_CODE_ERROR = getResources().getString(R.string.register_error_code_error);
		REGISTER_ERROR_CODE_TIMEOUT = getResources().getString(R.string.register_error_code_timeout);
		REGISTER_ERROR_UNKNOWN = getResources().getString(R.string.register_error_unknown);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				ActivityManager.getActivityManager().closeActivity(this);
				break;
			case R.id.register_delete:
				etAccount.setText("");
				etAccount.requestFocus();
				break;
			case R.id.register_get_code:
				getCode();
				break;
			case R.id.register_register:
				// The button is disabled and the loading dialog shown while the request runs, so a
				// second tap cannot post the form again; registerHandler undoes both.
				if (checkData()) {
					dialogs.show();
					tvRegister.setEnabled(false);
					YiQiZhuangApi.register(this, etNickName.getText().toString(), etAccount.getText()
							.toString(), etPassword.getText()
							.toString(), etCode.getText()
							.toString(), registerHandler);
				}
				break;
			default:
				break;
		}
	}

	private boolean checkData() {
		boolean result = false;
		// Returns a state code; anything but STATE_CODE_OK shows its description and stops the
		// submit.
		int statecode = FormValidateUtil.validateRegisterData(etAccount.getText()
						.toString(),
				etPassword.getText()
						.toString(),
				etCode.getText()
						.toString(),
				etNickName.getText()
						.toString());
		if (statecode != FormValidateUtil.STATE_CODE_OK) {
			tvErrorNotice.setVisibility(View.VISIBLE);
			tvErrorNotice.setText(FormValidateUtil.getDesc(statecode));
		} else {
			result = true;
		}
		return result;
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //edittext text 已改变，文字未改变
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //新输入文字时
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the account field decides the clear icon, whichever field changed; it shows while
        // the account has at least one character.
        imgDelete.setVisibility(etAccount.getText()
                .length() > 0 ? View.VISIBLE : View.INVISIBLE);
        tvErrorNotice.setVisibility(View.GONE);
    }

	public void getCode() {
		//进行手机号的有效性校验，不进行后台校验
		String strAccount = etAccount.getText()
				.toString();
		if (TextUtils.isEmpty(strAccount)) {
			tvErrorNotice.setVisibility(View.VISIBLE);
			tvErrorNotice.setText(FormValidateUtil.getDesc(FormValidateUtil.STATE_CODE_ACCOUNT_EMPTY));
			etAccount.requestFocus();
		} else if (!FormValidateUtil.isPhone(strAccount)) {
			tvErrorNotice.setVisibility(View.VISIBLE);
			tvErrorNotice.setText(FormValidateUtil.getDesc(FormValidateUtil.STATE_CODE_ACCOUNT_INVALIDE));
			etAccount.requestFocus();
		} else {
			// Disabled before the request; a failed request re-enables it through
			// MSG_GET_CODE_ERROR, otherwise the countdown does at zero.
			tvGetCode.setEnabled(false);
			YiQiZhuangApi.getCode(this, strAccount, codeHandler);
		}
	}

    /**
     * There is no default branch, so a returnCode outside the four known values leaves the error
     * line unchanged.
     */
    private void showRegisterErrorMessage(Integer errorCode) {
		switch (errorCode) {
			case REGISTER_ERROR_CODE_CODE_ERROR:
				tvErrorNotice.setVisibility(View.VISIBLE);
				tvErrorNotice.setText(REGISTER_ERROR_CODE_ERROR);
				break;
			case REGISTER_ERROR_CODE_ACCOUNT_USED:
				tvErrorNotice.setVisibility(View.VISIBLE);
				tvErrorNotice.setText(REGISTER_ERROR_ACCOUT_USED);
				break;
			case REGISTER_ERROR_CODE_CODE_TIMEOUT:
				tvErrorNotice.setVisibility(View.VISIBLE);
				tvErrorNotice.setText(REGISTER_ERROR_CODE_TIMEOUT);
				break;
			case REGISTER_ERROR_CODE_UNKNOWN:
				tvErrorNotice.setVisibility(View.VISIBLE);
				tvErrorNotice.setText(REGISTER_ERROR_UNKNOWN);
				break;
		}

	}

    /**
     * 60秒倒数读秒
     * @param time
     */
	private void processWaitTime(int time) {
		// Each tick shows the seconds left and queues the next value one second later: 60 shows
		// "(60)" and queues 59, and so on until 0 restores the button's text, color and enabled
		// state.
		if (time > 0) {
			tvGetCode.setText("重新获取(" + time + ")");
			Message waitMsg = handler.obtainMessage(MSG_WAIT, time - 1);
			handler.sendMessageDelayed(waitMsg, 1000);
		} else {
			tvGetCode.setEnabled(true);
			tvGetCode.setTextColor(getResources().getColor(R.color.word_color));
			tvGetCode.setText("获取验证码");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing every queued message keeps pending countdown ticks from touching views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		if (dialogs.isShowing()) {
			dialogs.dismiss();
		}
	}

	private AsyncHttpResponseHandler codeHandler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			try {
				JSONObject result = new JSONObject(responseString);
				int returnCode = result.getInt("returnCode");
				// Any positive returnCode counts as sent: the text turns white and the first tick,
				// carrying 60, is queued one second out. Zero or below, bad JSON and network
				// failure only re-enable the button.
				if (returnCode > 0) {
					tvGetCode.setTextColor(Color.WHITE);
					Message waitMsg = handler.obtainMessage(MSG_WAIT, WAIT_TIME);
					handler.sendMessageDelayed(waitMsg, 1000);
				} else {
					handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			handler.sendEmptyMessage(MSG_GET_CODE_ERROR);
		}
	};

    /**
     * Built without a Looper, so messages run on the thread that constructs the activity. obj
     * values are boxed ints, cast back to Integer here.
     */
    private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
                case MSG_WAIT:
                    processWaitTime((Integer) msg.obj);

					break;
                case MSG_GET_CODE_ERROR:
					tvGetCode.setEnabled(true);
					break;
                case MSG_GET_REGISTER_ERROR:
					showRegisterErrorMessage((Integer) msg.obj);
					break;

				default:
					break;
			}
		}

	};

	private AsyncHttpResponseHandler registerHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// On both outcomes the register button is re-enabled and the loading dialog dismissed
			// before anything else.
			tvRegister.setEnabled(true);
			if (dialogs.isShowing()) {
				dialogs.dismiss();
			}
			handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR, REGISTER_ERROR_CODE_UNKNOWN));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			tvRegister.setEnabled(true);
			if (dialogs.isShowing()) {
				dialogs.dismiss();
			}
			L.d("registerHandler: " + responseString);
			try {
				JSONObject result = new JSONObject(responseString);
				int returnCode = result.getInt("returnCode");
				// returnCode 0 means the account was created, and its personId is used to fetch
				// the degrees that complete the login. Any other code goes to the error line
				// unchanged.
				if (returnCode == 0) {
					YiQiZhuangApi.getAuthDegree(RegisterActivity.this, result.getString("personId"), personInfoHandler);
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR, returnCode));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR, REGISTER_ERROR_CODE_UNKNOWN));
			}
		}
	};

	private JsonHttpResponseHandler personInfoHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			L.d("person info: " + response.toString());

			try {
				// The user entity is filled and marked logged in before the main activity starts
				// and the broadcast is sent, so both see the new personId. companyId is set only
				// when present; a missing required key throws and is only printed.
				User.getInstance().mUserEntity.setMemberDegree(response.getString("memberDegree"));
				User.getInstance().mUserEntity.setManagerDegree(response.getString("managerDegree"));
				if (response.has("companyId")) {
					User.getInstance().mUserEntity.setCompanyId(response.getString("companyId"));
				}
				User.getInstance().mUserEntity.setPersonId(response.getString("personId"));
				User.getInstance().setLogin();
				Intent intent = new Intent(RegisterActivity.this, MainNewActivity.class);
				intent.putExtra("personId", response.getString("personId"));
				startActivity(intent);

				Intent loginBroadcast = new Intent(MainownerApplication.ACTION_LOG);
				loginBroadcast.putExtra("personId", response.getString("personId"));
				sendBroadcast(loginBroadcast);
				ActivityManager.getActivityManager().closeActivity(RegisterActivity.this);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// Both failure overloads, for text and JSON error bodies, post the unknown-error code.
			super.onFailure(statusCode, headers, responseString, throwable);
			handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR, REGISTER_ERROR_CODE_UNKNOWN));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			handler.sendMessage(handler.obtainMessage(MSG_GET_REGISTER_ERROR, REGISTER_ERROR_CODE_UNKNOWN));
		}
	};


}
