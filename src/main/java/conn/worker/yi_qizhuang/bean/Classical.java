package conn.worker.yi_qizhuang.bean;

/**
 * A classic case (CLASSIC_CASE answer); field names are the JSON keys.
 */
public class Classical {

    /**
     * Fields are public and named as the JSON keys; renaming one breaks the mapping.
     */
    public String title;
    public String decorationStyle;
    public String houseType;
    public String area;
    public String faceImgOssUrl;
}
