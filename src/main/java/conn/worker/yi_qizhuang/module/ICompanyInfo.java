/*
 * Read-only view of a nearby company and its project as display-ready values, implemented by
 * CompanyInfo, with coordinates as doubles and images as a list of URLs.
 */
package conn.worker.yi_qizhuang.module;

import java.util.ArrayList;

public interface ICompanyInfo {
	public abstract String getCompanyLogo();

	public abstract String getCompanyName();

	public abstract String getCompanyShortName();

	public abstract String getCompanyDesc();

	public abstract String getNewProjectStage();

	public abstract String getNewProjectName();

	public abstract String getNewProjectStyle();

	public abstract ArrayList<String> getNewProjectImages();

	public abstract String getCompanyDistance();

	public abstract double getLat();

	public abstract double getLng();
	
	public abstract String getProjectNum();
	public abstract String getCompanyId();
}
