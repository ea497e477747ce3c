/*
 * Shows the group list page from URLPathManager, and finishes on restart, so returning to this
 * screen closes it.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;

import conn.worker.yi_qizhuang.module.URLPathManager;

public class GroupImActivity extends BaseImCordovaActivity {
	
	@Override
	public void initData(Intent intent) {

	}

	@Override
	public String getUrlToLoad(){
		return URLPathManager.getInstance().getGroupList(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		finish();
	}
}
