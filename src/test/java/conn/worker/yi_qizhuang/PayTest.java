/*
 * Tests the payment plugin from the page's side. Each test stores an order record on the
 * in-process server, calls PayClass through AppRun.exec, and reads the PluginResult list that the
 * page's callback fills. Alipay runs against the PayTask stub: the test sets its next result
 * status, and sentOrders records each order string sent. WeChat runs against the WXAPIFactory
 * stub: its sentRequests list is checked, and its answer arrives by starting WXPayEntryActivity
 * with a PayResp. Both stubs keep static state, so setUp and tearDown reset it around each test.
 */
package conn.worker.yi_qizhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.wxapi.WXPayEntryActivity;
import server.Backend;

/** Payment: the page's pay call, the server's order, the pay app, the result back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private Backend server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // The request list is static, so it is cleared here to keep counts and lastRequest free of
        // an earlier test's requests.
        WXAPIFactory.sentRequests.clear();
    }

    @After
    public void tearDown() {
        // Puts back the stub defaults that a test may change, so the next test finds WeChat
        // installed and Alipay on its default status.
        WXAPIFactory.setWXAppInstalled(true);
        PayTask.setNextResultStatus(null);
    }

    private String order(String price) {
        // Keys a new "order" record by a number built from ShareTest.id(), with the price stored
        // as a string such as "12.50".
        String orderNo = "NO" + ShareTest.id();
        server.put("order", ShareTest.rec("orderNo", orderNo, "price", price, "subject", "瓷砖订单"));
        return orderNo;
    }

    /** Pays by Alipay from the page and returns what the page's callback got. */
    private static String alipay(MainNewActivity main, String orderNo) throws Exception {
        List<PluginResult> page = AppRun.exec(main, "PayClass", "payViaAlipay", "['1', '" + orderNo + "']");
        // The answer comes back later, so the list is polled until the callback has added it.
        AppRun.waitFor("pay result", () -> !page.isEmpty());
        return page.get(0).getMessage();
    }

    @Test
    public void alipay() throws Exception {
        MainNewActivity main = ShareTest.main();
        String orderNo = order("12.50");
        // With no status set, the stubbed Alipay result gives the page "0" and the cancel toast.
        assertEquals("0", alipay(main, orderNo));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        String sent = PayTask.sentOrders.get(PayTask.sentOrders.size() - 1);
        // The order string sent to Alipay must carry this order number and the price, as in
        // total_fee="12.50".
        assertTrue(sent, sent.contains("out_trade_no=\"" + orderNo + "\"") && sent.contains("total_fee=\"12.50\""));
        PayTask.setNextResultStatus("9000");
        assertEquals("1", alipay(main, orderNo));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPay() throws Exception {
        MainNewActivity main = ShareTest.main();
        String orderNo = order("30");
        List<PluginResult> page = AppRun.exec(main, "PayClass", "payViaWx", "['1', '" + orderNo + "', 'openid-1']");
        // Waits until a PayReq reaches the WeChat stub and its prepayId equals the "prepayid" the
        // server wrote on this order's record.
        AppRun.waitFor("prepay order", () -> WXAPIFactory.lastRequest() instanceof PayReq
                && ((PayReq) WXAPIFactory.lastRequest()).prepayId.equals(server.list("order").stream()
                .filter(o -> orderNo.equals(o.get("orderNo"))).findFirst().get().get("prepayid")));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // WeChat's answer comes back through WXPayEntryActivity, and an ERR_OK PayResp must end as
        // "1" on the page.
        Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.toIntent(main, resp)).setup();
        AppRun.waitFor("pay result", () -> !page.isEmpty());
        assertEquals("1", page.get(0).getMessage());
    }

    @Test
    public void payOutcomesToPageResult() throws Exception {
        MainNewActivity main = ShareTest.main();
        String orderNo = order("8");
        String[][] ali = {{"8000", "支付结果确认中"}, {"4000", "支付失败"}, {"6002", "网络连接出错"}};
        // Each Alipay status in this table gives the page "0" but a different toast, for example
        // 4000 gives the failure text.
        for (String[] status : ali) {
            PayTask.setNextResultStatus(status[0]);
            assertEquals(status[0], "0", alipay(main, orderNo));
            assertEquals(status[1], ShadowToast.getTextOfLatestToast());
        }
        // An order the server refuses to sign: its status goes to the page and Alipay is not opened.
        int orders = PayTask.sentOrders.size();
        // A missing order number fails on the server, so the count taken just before must not
        // change.
        assertEquals("0", alipay(main, "NO-SUCH-" + orderNo));
        assertEquals(orders, PayTask.sentOrders.size());
        // Any other Alipay status: no answer reaches the page.
        PayTask.setNextResultStatus("7777");
        List<PluginResult> page = AppRun.exec(main, "PayClass", "payViaAlipay", "['1', '" + orderNo + "']");
        AppRun.waitFor("Alipay", () -> PayTask.sentOrders.size() > orders);
        // The page must get no answer, and nothing signals that, so the test waits a fixed time
        // and then idles before checking.
        Thread.sleep(300);
        AppRun.idleFor(10);
        assertTrue(page.isEmpty());

        // WeChat: cancelled in WeChat, order refused by the server, WeChat not installed -> 0.
        List<PluginResult> cancelled = AppRun.exec(main, "PayClass", "payViaWx", "['1', '" + orderNo + "', 'openid-1']");
        AppRun.waitFor("prepay order", () -> WXAPIFactory.lastRequest() instanceof PayReq);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, WXAPIFactory.toIntent(main, resp)).setup();
        AppRun.waitFor("pay result", () -> !cancelled.isEmpty());
        assertEquals("0", cancelled.get(0).getMessage());
        int requests = WXAPIFactory.sentRequests.size();
        List<PluginResult> refused = AppRun.exec(main, "PayClass", "payViaWx", "['1', 'NO-SUCH-" + orderNo + "', 'openid-1']");
        AppRun.waitFor("pay result", () -> !refused.isEmpty());
        assertEquals("0", refused.get(0).getMessage());
        // With WeChat reported as not installed, the answer is read at once with no wait, and
        // neither this call nor the refused one adds to the stub's requests.
        WXAPIFactory.setWXAppInstalled(false);
        List<PluginResult> noWeChat = AppRun.exec(main, "PayClass", "payViaWx", "['1', '" + orderNo + "', 'openid-1']");
        assertEquals("0", noWeChat.get(0).getMessage());
        assertEquals(requests, WXAPIFactory.sentRequests.size());
    }
}
