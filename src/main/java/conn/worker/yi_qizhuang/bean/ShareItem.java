/*
 * Mutable holder of one share target, filled field by field through setters. Nothing is checked,
 * trimmed or defaulted, so a field never set stays null and readers must allow for that.
 */
package conn.worker.yi_qizhuang.bean;

/**
 * One share target filled from the page's share arguments: title, desc, link and imgUrl for a
 * WeChat/QQ share; eventId, personId, projectId, companyId and classicalId (page key
 * classicalProjectId) for the onEvent report.
 */
public class ShareItem {

    private String title;
    private String desc;
    private String link;
    private String imgUrl;
    /**
     * The ids are kept as the strings the page sends; none is parsed or checked here.
     */
    private String eventId;
    private String personId;
    private String projectId;
    private String companyId;
    /**
     * The field name differs from the page key, so a copier that goes by key names alone would
     * leave it null.
     */
    private String classicalId;

    public String getTitle() {
        return title;
    }

    /**
     * Each setter stores exactly what it gets, null or empty included, and a later call replaces
     * the earlier value.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getClassicalId() {
        return classicalId;
    }

    public void setClassicalId(String classicalId) {
        this.classicalId = classicalId;
    }
}
