/*
 * Splash screen that shows its layout for one second, then opens GuideActivity with a fade
 * transition and closes itself. When launched with a data URI, for example from a web link, the
 * full URI string is handed to URLPathManager to be loaded later.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.module.URLPathManager;

/**
 * 启动页面
 */
public class IndexActivity extends BaseActivity {

	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_index);
		initView();
		init();
        checkOpenByWeb(getIntent());
	}

	private void initView() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relativity);
	}

	/**
	 * 做启动页跳转
	 */
	private void init() {
		// Posted on the decor view with a 1000 ms delay; finish() removes the splash from the back
		// stack.
		getWindow().getDecorView().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(IndexActivity.this, GuideActivity.class));
				overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
				finish();
			}
		}, 1000);
	}

    private void checkOpenByWeb(Intent intent) {
        Uri uri = intent.getData();
        // Only intents that carry data are recorded.
        if (uri != null) {
            URLPathManager.getInstance().saveUrltoBeLoaded(IndexActivity.this, intent.getDataString());
        }

    }
}
