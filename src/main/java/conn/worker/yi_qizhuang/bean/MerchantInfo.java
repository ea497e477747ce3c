package conn.worker.yi_qizhuang.bean;

/**
 * Merchant shown on a merchant's search page (MERCHANT_NAME answer).
 */
public class MerchantInfo {

    /**
     * Filled by field name from the JSON keys. There are no setters, so keep the names.
     */
    private String merchantName;
    private String phone;
    private String personId;

    public String getMerchantName() {
        return merchantName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPersonId() {
        return personId;
    }
}
