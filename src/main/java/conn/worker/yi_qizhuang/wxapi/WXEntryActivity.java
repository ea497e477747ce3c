package conn.worker.yi_qizhuang.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import conn.worker.yi_qizhuang.util.Constant;

/**
 * WeChat answers sign-in and share requests here. A granted sign-in leaves its code in
 * Constant.CODE, which the login screen's onResume hands to User.loginWithWx; a share answer is
 * told in a toast. The activity closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXUtil.APP_ID, true);
        // Not a WeChat intent: no callback will come, so close at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Only a granted sign-in writes the code; a refused or cancelled one leaves
                // Constant.CODE as it was.
                Constant.CODE = ((SendAuth.Resp) resp).code;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            String msg;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                msg = "分享成功";
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                msg = "分享取消";
            } else {
                msg = "分享失败";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        // Every answer closes the activity, whatever its type.
        finish();
    }
}
