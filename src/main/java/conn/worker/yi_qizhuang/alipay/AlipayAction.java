/*
 * Runs an Alipay payment in two steps: pay posts the order to the server for a signed order string
 * while a wait dialog shows. The response handler either broadcasts a status the server gave or
 * passes the "sign" field to sendPay, which calls the blocking SDK on a new thread. The SDK result
 * returns to mHandler, which shows a toast and broadcasts 1 for "9000", 0 for "8000", "4000",
 * "6001" and "6002", and nothing for any other code.
 */
package conn.worker.yi_qizhuang.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.DialogHelp;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayAction {

	private static final int SDK_PAY_FLAG = 1;
	private Context mContext;
	/**
	 * Built in the constructor so pay can show it at once; both HTTP callbacks dismiss it.
	 */
	private Dialog waitDialog = null;

	public AlipayAction(Context c) {
		this.mContext = c;
		waitDialog = DialogHelp.getWaitDialog(c, c.getString(R.string.alipay));
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs this object,
	 * moving the SDK result off the payment thread before toasts are shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断是否成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					sendBroadCastPayResult(1);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						sendBroadCastPayResult(0);
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						if (TextUtils.equals(resultStatus, "4000")) {
							sendBroadCastPayResult(0);
							Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6001")) {
							sendBroadCastPayResult(0);
							Toast.makeText(mContext, "支付取消", Toast.LENGTH_SHORT).show();
						} else if (TextUtils.equals(resultStatus, "6002")) {
							sendBroadCastPayResult(0);
							Toast.makeText(mContext, "网络连接出错", Toast.LENGTH_SHORT).show();
						}

					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void sendBroadCastPayResult(int result) {
		Intent i = new Intent("conn.worker.yi_qizhuang.payresult");
		// Restricting the broadcast to this app's package keeps the result inside the app.
		i.setPackage(mContext.getPackageName());
		i.putExtra("result", result);
		mContext.sendBroadcast(i);
	}

	/**
	 * 支付宝预支付
	 */
	public void pay(String orderNO, String currentStatus) {
		YiQiZhuangApi.getAliPrePayToken(mContext, orderNO, currentStatus, httpResponseHandler);
		waitDialog.show();
	}

	private void sendPay(final String payinfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payinfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	private AsyncHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			waitDialog.dismiss();
			sendBroadCastPayResult(0);
			Toast.makeText(mContext, "生成预订单失败，支付取消", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			waitDialog.dismiss();
			try {
				JSONObject jobj = new JSONObject(responseString);
				// A "status" field means no payment is started: its int is broadcast as is, e.g.
				// {"status":0} sends 0 with no toast.
				if (jobj.has("status")) {
					sendBroadCastPayResult(jobj.getInt("status"));
				} else {
					// A reply with neither field throws JSONException and falls to the catch
					// below.
					sendPay(jobj.getString("sign"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "预订单数据解析出错，支付取消！", Toast.LENGTH_LONG).show();
				sendBroadCastPayResult(0);
			}
		}
	};

}
