/*
 * pay checks for WeChat, starts the prepay request through YiQiZhuangApi and shows the wait
 * dialog. The shared handler closes the dialog, then either builds a PayReq from the JSON answer
 * and sends it to WeChat, or broadcasts 0. The activity passed in supplies the context for the
 * dialog, the toasts and the broadcast.
 */
package conn.worker.yi_qizhuang.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.util.DialogHelp;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat payment of an order: asks the server for a prepay order, then hands it to WeChat, whose
 * answer comes back to WXPayEntryActivity. Whenever no payment is started (no WeChat, request
 * failed, server declined with "status", answer unreadable) the pay result 0 is broadcast at once,
 * like AlipayAction, so the page always gets an answer.
 */
public class WXPayModule {

    private Activity mActivity;
    private Dialog waitDialog;
    /**
     * Registered with the app id in the constructor, before any sendReq.
     */
    private IWXAPI api;

    public WXPayModule(Activity activity) {
        mActivity = activity;
        waitDialog = DialogHelp.getWaitDialog(activity, "数据加载中");
        api = WXAPIFactory.createWXAPI(activity, WXUtil.APP_ID, true);
        api.registerApp(WXUtil.APP_ID);
    }

    public void pay(String orderNo, String openId, String currentStatus) {
        if (!WXUtil.checkWX(api, mActivity)) {
            // checkWX has already shown its toast; the broadcast still tells the page that no
            // payment happened.
            sendBroadCastPayResult(0);
            return;
        }
        YiQiZhuangApi.getPrePayToken(mActivity, orderNo, openId, currentStatus, httpResponseHandler);
        waitDialog.show();
    }

    private void sendBroadCastPayResult(int result) {
        Intent i = new Intent("conn.worker.yi_qizhuang.payresult");
        // Limited to this app's package, with the same action and extra that WXPayEntryActivity
        // uses, so the receiver needs no separate case for a payment that never started.
        i.setPackage(mActivity.getPackageName());
        i.putExtra("result", result);
        mActivity.sendBroadcast(i);
    }

    private TextHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            waitDialog.dismiss();
            sendBroadCastPayResult(0);
            Toast.makeText(mActivity, "生成预订单失败，支付取消", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            waitDialog.dismiss();
            try {
                JSONObject jobj = new JSONObject(responseString);
                // Any status field counts as a refusal, whatever its value: only 0 is broadcast,
                // and no toast is shown.
                if (jobj.has("status")) {
                    sendBroadCastPayResult(0);
                    return;
                }
                PayReq req = new PayReq();
                req.appId = jobj.getString("appid");
                req.partnerId = jobj.getString("partnerid");
                req.prepayId = jobj.getString("prepayid");
                req.packageValue = jobj.getString("package");
                req.nonceStr = jobj.getString("noncestr");
                req.timeStamp = jobj.getString("timestamp");
                req.sign = jobj.getString("sign");
                // WeChat's answer to this request arrives later in WXPayEntryActivity, not here.
                api.sendReq(req);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "预订单数据解析出错，支付取消！", Toast.LENGTH_LONG).show();
                sendBroadCastPayResult(0);
            }
        }
    };
}
