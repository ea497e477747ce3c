package conn.worker.yi_qizhuang.bean;

/**
 * An invitation to a site (VERIFY_INVITE answer): who invites (nickName, imgUrlOssUrl or
 * wxImgUrl), to which site, in which roles.
 */
public class CodeTwo {

    public String nickName;
    public String imgUrlOssUrl;
    public String wxImgUrl;
    public String projectName;
    /**
     * Field names are the JSON keys. roleName holds one entry per role.
     */
    public String[] roleName;
}
