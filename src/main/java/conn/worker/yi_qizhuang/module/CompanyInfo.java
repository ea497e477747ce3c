/*
 * Adapts a NearbyCompanyInfo bean to ICompanyInfo by turning its raw fields into display values.
 * Image URLs get a size suffix from Constant, the short name is truncated, and coordinates are
 * parsed with 0.0 as the fallback. Every getter reads the wrapped bean again on each call, so
 * later changes to that bean show through.
 */
package conn.worker.yi_qizhuang.module;

import conn.worker.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.worker.yi_qizhuang.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;

public class CompanyInfo implements ICompanyInfo, Serializable {

	NearbyCompanyInfo mNearbyCompanyInfo;

	public CompanyInfo(NearbyCompanyInfo nci) {
		mNearbyCompanyInfo = nci;
	}

	@Override
	public String getCompanyLogo() {
		return mNearbyCompanyInfo.getLogoOssUrl() + Constant.IMG_SIZE_SMALL;
	}

	@Override
	public String getCompanyName() {
		return mNearbyCompanyInfo.getCompanyName();
	}

	@Override
	public String getCompanyShortName() {
		String name = mNearbyCompanyInfo.getShortName();
		// A name longer than four characters is cut to four plus "...", so "ABCDEFG" becomes
		// "ABCD..."; a null name or one of four characters or fewer is returned unchanged.
		if (name != null && name.length() > 4) {
			return name.substring(0, 4) + "...";
		}
		return mNearbyCompanyInfo.getShortName();
	}

	@Override
	public String getCompanyDesc() {
		// The project count is placed in front of a fixed Chinese phrase as it stands, with no
		// number formatting.
		return mNearbyCompanyInfo.getProjectNum() + "个在建工地 快去围观吧！";
	}

	@Override
	public String getNewProjectStage() {
		return mNearbyCompanyInfo.getStage();
	}

	@Override
	public String getNewProjectName() {
		return mNearbyCompanyInfo.getProjectName() + mNearbyCompanyInfo.getHouseType() + " " + mNearbyCompanyInfo.getDecorationStyle();
	}

	@Override
	public String getNewProjectStyle() {
		return mNearbyCompanyInfo.getHouseType();
	}

	@Override
	public ArrayList<String> getNewProjectImages() {
		ArrayList<String> imgs = new ArrayList<String>();
		
		ArrayList<String> sourceData = mNearbyCompanyInfo.getPhotoListOssUrl();
		// A null or empty photo list yields an empty list rather than null.
		if (sourceData == null || sourceData.size() == 0) {
			return imgs;
		}
		for (String string : sourceData) {
			imgs.add(string + Constant.IMG_SIZE_NORMAL);
		}
		
		return imgs;
	}

	@Override
	public String getCompanyDistance() {
		return "距离你" + mNearbyCompanyInfo.getDistance();
	}

	@Override
	public double getLat() {
		double d = 0.0D;
		// A latitude string that cannot be parsed leaves the 0.0 default in place.
		try {
			d = Double.parseDouble(mNearbyCompanyInfo.getLatitude());
		} catch (NumberFormatException e) {
		}
		return d;
	}

	@Override
	public double getLng() {
		double d = 0.0D;
		// A longitude string that cannot be parsed falls back to 0.0, the same as latitude.
		try {
			d = Double.parseDouble(mNearbyCompanyInfo.getLongitude());
		} catch (NumberFormatException e) {
		}
		return d;
	}

	@Override
	public String getProjectNum() {
		return mNearbyCompanyInfo.getProjectNum();
	}

	@Override
	public String getCompanyId() {
		return mNearbyCompanyInfo.getCompanyId();
	}

}
