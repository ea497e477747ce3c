package conn.worker.yi_qizhuang.bean;

/**
 * A site task (SHARE_TASK answer); endDate is yyyy-MM-dd.
 */
public class ShareInfo {

    public String taskName;
    public String taskImgOssUrl;
    public String projectName;
    public String projectImgOssUrl;
    /**
     * A yyyy-MM-dd string such as 2020-01-31; parse it with that pattern.
     */
    public String endDate;
}
