/*
 * Mutable holder of the signed-in user's state. Each setter overwrites one field as given, with no
 * checks, so an unset field reads null and login reads false.
 */
package conn.worker.yi_qizhuang.bean;

/**
 * The signed-in user: login state plus the fields read from the server's person answers
 * (keys of the same names) and kept by User.
 */
public class UserEntity {

    /**
     * The only field that is not text; it is false by default, so a fresh entity counts as signed
     * out until setLogin(true).
     */
    private boolean login;
    private String personId;
    private String companyId;
    /**
     * Both degrees stay as the server's strings; nothing here maps them to levels.
     */
    private String memberDegree;
    private String managerDegree;
    private String openId;
    private String telephone;
    private String nickName;
    /**
     * Two avatar sources are stored side by side; choosing between them is left to readers.
     */
    private String imgUrlOssUrl;
    private String wxHeadImgUrl;

    public boolean isLogin() {
        return login;
    }

    /**
     * Setting login to false leaves every other field as it was; clearing them needs their own
     * setters.
     */
    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getMemberDegree() {
        return memberDegree;
    }

    public void setMemberDegree(String memberDegree) {
        this.memberDegree = memberDegree;
    }

    public String getManagerDegree() {
        return managerDegree;
    }

    public void setManagerDegree(String managerDegree) {
        this.managerDegree = managerDegree;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgUrlOssUrl() {
        return imgUrlOssUrl;
    }

    public void setImgUrlOssUrl(String imgUrlOssUrl) {
        this.imgUrlOssUrl = imgUrlOssUrl;
    }

    public String getWxHeadImgUrl() {
        return wxHeadImgUrl;
    }

    public void setWxHeadImgUrl(String wxHeadImgUrl) {
        this.wxHeadImgUrl = wxHeadImgUrl;
    }
}
