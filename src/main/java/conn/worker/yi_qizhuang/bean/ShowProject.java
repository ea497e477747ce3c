/*
 * Has no constructor or setters: both values come from filling the private fields directly, and
 * absent keys stay null.
 */
package conn.worker.yi_qizhuang.bean;

/**
 * A finished site's show (SHARE_SHOW_PROJECT answer).
 */
public class ShowProject {

    private String projectName;
    private String imgUrlOssUrl;

    public String getProjectName() {
        return projectName;
    }

    public String getImgUrlOssUrl() {
        return imgUrlOssUrl;
    }
}
