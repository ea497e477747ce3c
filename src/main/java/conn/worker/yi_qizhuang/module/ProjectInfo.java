/*
 * Adapts a NearbyProjectInfo bean to IProjectInfo and rebuilds its display strings from raw fields
 * on every call. Image URLs get size suffixes from Constant, and the worker image falls back
 * through two sources to a bundled drawable. Coordinates are parsed with no fallback.
 */
package conn.worker.yi_qizhuang.module;

import android.text.TextUtils;

import conn.worker.yi_qizhuang.bean.NearbyProjectInfo;
import conn.worker.yi_qizhuang.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectInfo implements IProjectInfo, Serializable {
	NearbyProjectInfo mData;

	public ProjectInfo(NearbyProjectInfo npi) {
		mData = npi;
	}

	@Override
	public List<String> getImgs() {
		List<String> imgs = new ArrayList<String>();

		List<String> sourceData = mData.getPhotoListOssUrl();
		// A null or empty photo list yields an empty list, never null.
		if (sourceData == null || sourceData.size() == 0) {
			return imgs;
		}
		for (String string : sourceData) {
			imgs.add(string + Constant.IMG_SIZE_NORMAL);
		}

		return imgs;
	}

	@Override
	public String getProjTaskDesc() {
		// Joins the event date, role and person name, event name and a fixed suffix; any null part
		// appears as "null" through string concatenation.
		String s = mData.getEventDate();
		s += " "
				+ mData.getRoleName() + mData.getPersonName() + " ";
		s += mData.getEventName();
		s += "任务";

		return s;
	}

	@Override
	public String getProjWorkerImg() {
		if (!TextUtils.isEmpty(mData.getImgUrlOssUrl())) {
			return mData.getImgUrlOssUrl() + Constant.IMG_SIZE_SMALL;
		} else {
			if (!TextUtils.isEmpty(mData.getWxImgUrl())) {
				return mData.getWxImgUrl();
			} else {
				// fallback to a bundled drawable resource
				return "drawable://2130837527";
			}
		}
	}

	@Override
	public String getShowId() {
		return mData.getShowId();
	}

	@Override
	public String getShowStatu() {
		return mData.getShowStatus();
	}

	@Override
	public String getProjectStatus() {
		return mData.getProjectStatus();
	}

	@Override
	public double getLat() {
		// Unlike CompanyInfo, a latitude or longitude string that cannot be parsed is not caught,
		// so parseDouble throws to the caller.
		return Double.parseDouble(mData.getLatitude());
	}

	@Override
	public double getLng() {

		return Double.parseDouble(mData.getLongitude());
	}

	@Override
	public String getProjImag() {
		String s = "";
		// With no project image the result is an empty string rather than null.
		if (!TextUtils.isEmpty(mData.getProjectImgOssUrl())) {
			s = mData.getProjectImgOssUrl() + Constant.IMG_SIZE_SMALL;
		}
		return s;
	}

	@Override
	public String getProjName() {
		return mData.getProjectName();
	}

	@Override
	public String getProjStage() {
		return mData.getStage();
	}

	@Override
	public String getProjId() {
		return mData.getProjectId();
	}

	@Override
	public String getProjDesc() {
		// For example, an area of 90 and a budget of 15 give "90m2 <type> <style> 15万".
		String s = mData.getDecorationArea() + "m2 " + mData.getHouseType()
				+ " " + mData.getDecorationStyle() + " "
				+ mData.getDecorationBudget() + "万";

		return s;
	}

	@Override
	public String getProjComment() {
		String s = "";
		s = "评论:" + mData.getCommentNum() + " 赞:" + mData.getPraiseNum()
				+ " 图片:" + mData.getImgNum();
		return s;
	}

	@Override
	public String getProjDistance() {
		return mData.getDistance();
	}

}
