package conn.worker.yi_qizhuang.bean;

/**
 * A company's profile (MY_COMPANY_PROFILE answer); the two counts are whole numbers.
 */
public class ProfileInfo {

    public String companyName;
    /**
     * Both counts are whole numbers sent as strings.
     */
    public String workingProNum;
    public String finishProNum;
    public String logoOssUrl;
}
