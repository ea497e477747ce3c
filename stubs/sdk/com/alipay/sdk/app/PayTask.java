// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask) and for Alipay's cashier: billing.
// Every order it is handed is kept in sentOrders. It answers unpaid, resultStatus 6001 (the user
// left the cashier), unless a test's own call set the next answer with setNextResultStatus.
// The answer is Alipay's result string: resultStatus={..};memo={..};result={..}.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayTask {

    /** Every orderInfo handed to pay, oldest first. A run reads (or clears) it. */
    public static final List<String> sentOrders = Collections.synchronizedList(new ArrayList<String>());

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** The status (e.g. "9000", "8000", "4000", "6002") that the next pay call answers; used once. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return status;
    }

    /** Blocks until the cashier is done; call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        sentOrders.add(orderInfo);
        String status = takeResultStatus();
        String memo;
        if ("9000".equals(status)) {
            memo = "订单支付成功";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("4000".equals(status)) {
            memo = "订单支付失败";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else if ("6002".equals(status)) {
            memo = "网络连接出错";
        } else {
            memo = "";
        }
        // A paid order's result echoes the order with success="true"; other outcomes carry none.
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
