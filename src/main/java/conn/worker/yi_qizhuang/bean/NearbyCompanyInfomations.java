package conn.worker.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * Answer of COMPANY_SITE_ON_MAP: the companies, under the key projectList.
 */
public class NearbyCompanyInfomations {

    /**
     * Field name is the JSON key projectList.
     */
    private ArrayList<NearbyCompanyInfo> projectList;

    public ArrayList<NearbyCompanyInfo> getProjectList() {
        return projectList;
    }
}
