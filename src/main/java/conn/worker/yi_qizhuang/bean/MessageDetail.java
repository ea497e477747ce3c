package conn.worker.yi_qizhuang.bean;

/**
 * One appointment of the message list (MESSAGE_URL answer, message.<date>[]); field names are
 * the JSON keys. sex "1" is male.
 */
public class MessageDetail {

    private String name;
    /**
     * Kept as sent: "1" is male, and any other value is not.
     */
    private String sex;
    private String phone;
    private String community;
    private String area;
    /**
     * The date stays as the string sent; the list groups entries under message.<date>.
     */
    private String appointDate;
    private String companyName;
    private String imgUrlOssUrl;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getPhone() {
        return phone;
    }

    public String getCommunity() {
        return community;
    }

    public String getArea() {
        return area;
    }

    public String getAppointDate() {
        return appointDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getImgUrlOssUrl() {
        return imgUrlOssUrl;
    }
}
