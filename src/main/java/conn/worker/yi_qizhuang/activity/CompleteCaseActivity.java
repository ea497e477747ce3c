/*
 * Shows a complete case page, addressed by the "showId" extra read in initData.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

//完整案例
public class CompleteCaseActivity extends BaseShareCordovaActivity {
	
	private String mShowId;

	@Override
	public void initData(Intent intent) {
		mShowId = getIntent().getStringExtra("showId");
	}

	@Override
	public String getUrlToLoad(){
		return URLPathManager.getInstance().getPathShow(this, mShowId);
	}
}
