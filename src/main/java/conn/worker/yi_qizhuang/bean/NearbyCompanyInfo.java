/*
 * Read-only holder of one company and one of its sites. With no setters, values come only from
 * filling the private fields directly, and any absent key stays null.
 */
package conn.worker.yi_qizhuang.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A decoration company near a position (COMPANY_SITE_ON_MAP list item, COMPANY_INFO_ON_MAP
 * answer). Serializable because module.CompanyInfo travels in a Bundle.
 */
public class NearbyCompanyInfo implements Serializable {

    /**
     * Fixed so that a copy written into a Bundle reads back under the same class version.
     */
    private static final long serialVersionUID = 1L;

    private String companyId;
    private String companyName;
    private String shortName;
    private String logoOssUrl;
    private String projectNum;
    private String stage;
    private String projectName;
    private String houseType;
    private String decorationStyle;
    /**
     * Distance and coordinates are kept as text, not numbers, so any arithmetic needs them parsed
     * first.
     */
    private String distance;
    private String latitude;
    private String longitude;
    private ArrayList<String> photoListOssUrl;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLogoOssUrl() {
        return logoOssUrl;
    }

    public String getProjectNum() {
        return projectNum;
    }

    public String getStage() {
        return stage;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes show in this object; it may
     * be null.
     */
    public ArrayList<String> getPhotoListOssUrl() {
        return photoListOssUrl;
    }
}
