// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask) and for Alipay's cashier: billing.
// Every order it is handed is kept in sentOrders. It answers unpaid, resultStatus 6001 (the user
// left the cashier), unless a test's own call set the next answer with setNextResultStatus.
// The answer is Alipay's result string, resultStatus={..};memo={..};result={..}, with only the
// status filled in (the app reads nothing else).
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
        // Answers at once and shows nothing; Alipay's PayTask opens its cashier and waits for the
        // user.
        sentOrders.add(orderInfo);
        return "resultStatus={" + takeResultStatus() + "};memo={};result={}";
    }
}
