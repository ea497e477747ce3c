/*
 * Display-ready view of a nearby project, implemented by ProjectInfo: its images, task and status
 * text, coordinates and summary strings.
 */
package conn.worker.yi_qizhuang.module;

import java.util.List;

public interface IProjectInfo {
	List<String> getImgs();

	String getProjTaskDesc();
	String getProjWorkerImg();
	String getShowId();
	String getShowStatu();
	String getProjectStatus();

	double getLat();
	double getLng();
	String getProjImag();
	String getProjName();
	String getProjStage();
	String getProjId();
	String getProjDesc();
	String getProjComment();
	String getProjDistance();
}
