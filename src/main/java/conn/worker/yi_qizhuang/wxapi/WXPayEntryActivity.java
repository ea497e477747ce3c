package conn.worker.yi_qizhuang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here; the answer goes on as the package-scoped pay-result broadcast
 * (result 1 paid, 0 otherwise) that the main screen hands to the page. The activity closes at
 * once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Same action and "result" extra as WXPayModule.sendBroadCastPayResult; keep both in
            // step.
            Intent i = new Intent("conn.worker.yi_qizhuang.payresult");
            // Package set so only this app receives the result.
            i.setPackage(getPackageName());
            // Cancel and error both become 0; the page cannot tell them apart.
            i.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0);
            sendBroadcast(i);
        }
        finish();
    }
}
