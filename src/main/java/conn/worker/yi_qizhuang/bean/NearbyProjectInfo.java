/*
 * Read-only holder of one building site: identity, stage and status, position, decoration details,
 * counts, an event with its person and role, image URLs and show fields. With no setters, values
 * come only from filling the private fields directly, and every absent key stays null.
 */
package conn.worker.yi_qizhuang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A building site (PROJECT_INFO_ADD / MY_PROJECT_INFO_ADD list item, PROJECT_INFO_ON_MAP
 * answer). Serializable because module.ProjectInfo travels in a Bundle. showStatus "Y" means the
 * site has a show page.
 */
public class NearbyProjectInfo implements Serializable {

    /**
     * Fixed so that a copy written into a Bundle reads back under the same class version.
     */
    private static final long serialVersionUID = 1L;

    private String projectId;
    private String projectName;
    private String projectImgOssUrl;
    private String projectStatus;
    private String stage;
    /**
     * Coordinates, distance, area and budget are all strings as received; arithmetic or comparison
     * needs them parsed.
     */
    private String latitude;
    private String longitude;
    private String distance;
    private String decorationArea;
    private String houseType;
    private String decorationStyle;
    private String decorationBudget;
    /**
     * These counts are strings too; compare them only after parsing, since as text "10" sorts
     * before "9".
     */
    private String commentNum;
    private String praiseNum;
    private String imgNum;
    private String eventDate;
    private String roleName;
    private String personName;
    private String eventName;
    private String imgUrlOssUrl;
    private String wxImgUrl;
    private String showId;
    private String showStatus;
    /**
     * Declared as the List interface, so serializing this object works only when the list stored
     * here is itself Serializable.
     */
    private List<String> photoListOssUrl;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectImgOssUrl() {
        return projectImgOssUrl;
    }

    public String getProjectStatus() {
        return projectStatus;
    }

    public String getStage() {
        return stage;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getDecorationArea() {
        return decorationArea;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getDecorationBudget() {
        return decorationBudget;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public String getImgNum() {
        return imgNum;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getImgUrlOssUrl() {
        return imgUrlOssUrl;
    }

    public String getWxImgUrl() {
        return wxImgUrl;
    }

    public String getShowId() {
        return showId;
    }

    public String getShowStatus() {
        return showStatus;
    }

    /**
     * Returns the held list itself, not a copy; it may be null.
     */
    public List<String> getPhotoListOssUrl() {
        return photoListOssUrl;
    }
}
