/*
 * Splits the raw string on ";" and keeps two values; memo and other items are dropped, and empty
 * input leaves both null.
 */
package conn.worker.yi_qizhuang.alipay;

import android.text.TextUtils;

/**
 * 解析支付宝 PayTask.pay 返回的结果串，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            // Tested first because "resultStatus" also starts with "result" and would otherwise
            // land in the next branch.
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item);
            } else if (item.startsWith("result")) {
                result = getValue(item);
            }
        }
    }

    private String getValue(String item) {
        // Takes the text between the first "={" and the last "}", so "resultStatus={9000}" gives
        // "9000".
        return item.substring(item.indexOf("={") + 2, item.lastIndexOf("}"));
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
