package conn.worker.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * Answer of PROJECT_INFO_ADD / MY_PROJECT_INFO_ADD: the sites, under the key projectList.
 */
public class NearbyProjectInfomations {

    /**
     * Field name is the JSON key projectList.
     */
    private ArrayList<NearbyProjectInfo> projectList;

    public ArrayList<NearbyProjectInfo> getProjectList() {
        return projectList;
    }
}
