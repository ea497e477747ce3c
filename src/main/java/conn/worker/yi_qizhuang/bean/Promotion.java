package conn.worker.yi_qizhuang.bean;

/**
 * A promotion (PROMOTION_DETAIL answer).
 */
public class Promotion {

    /**
     * Field names are the JSON keys.
     */
    public String promTitle;
    public String content;
    public String promImgOssUrl;
}
