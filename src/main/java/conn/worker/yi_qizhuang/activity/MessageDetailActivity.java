/*
 * Shows one message's detail page in the embedded web view, choosing the page from intent extras.
 * onCreate reads the extras, binds the title bar, places appView's view in the frame layout,
 * prepares the share dialog and then loads the chosen URL. "onPageFinished" messages from the web
 * side decide whether the share button shows and give the share dialog its data. The hardware back
 * key and the title bar back button both go through processBack, which steps back through web
 * history before closing the screen.
 */
package conn.worker.yi_qizhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.module.URLPathManager;
import conn.worker.yi_qizhuang.util.StatusBarCompat;
import conn.worker.yi_qizhuang.view.ShareDialog;

public class MessageDetailActivity extends BaseNotificationActivity implements View.OnClickListener {

	/**
	 * True when opened from a notification; closing the page with no web history left then starts
	 * the main activity first.
	 */
	private boolean fromNotice;

	private ImageButton backBtn;

	private TextView title_tv;

	private ImageButton imbShare;

	private ShareDialog weChatShareDialog;

	/**
	 * Data from the last "onPageFinished" message, empty until a page finishes loading; passed to
	 * the share dialog when the share button is tapped.
	 */
	private String strData = "";

	private FrameLayout fl;

	private String proid, taskId, eventId, taskType;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are read here because initPage chooses the URL from taskType and the matching
		// id.
		fromNotice = getIntent().getBooleanExtra("fromNotice", false);
		proid = getIntent().getStringExtra("projectId");
		taskId = getIntent().getStringExtra("taskId");
		eventId = getIntent().getStringExtra("eventId");
		taskType = getIntent().getStringExtra("taskType");
		setContentView(R.layout.test_view);

		StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.head_color));

		fl = (FrameLayout) findViewById(R.id.frameLayout);
		backBtn = (ImageButton) findViewById(R.id.btn_back);
		title_tv = (TextView) findViewById(R.id.title_tv);
		imbShare = (ImageButton) findViewById(R.id.imb_share);
		imbShare.setOnClickListener(this);
		title_tv.setText("消息");
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processBack();
			}

		});

		// appView's view is placed inside the frame layout so the page renders below the title
		// bar.
		fl.addView(appView.getView());

		weChatShareDialog = new ShareDialog(this);
		weChatShareDialog.setCanceledOnTouchOutside(true);

		initPage();

	}


	private void initPage() {
		String urlToLoad;
		// taskType "0" loads the project profile by projectId, "1" the material detail by taskId
		// and "2" the event detail by eventId. Any other value, null included, falls through to
		// the task detail by taskId. Calling equals on the literal keeps a missing extra from
		// throwing.
		if("0".equals(taskType)){
			urlToLoad = URLPathManager.getInstance().getPathProjectProfile(this,proid);
		}else if("1".equals(taskType)){
			urlToLoad =URLPathManager.getInstance().getPathMaterialDetail(this,taskId);
		}else if("2".equals(taskType)){
			urlToLoad =URLPathManager.getInstance().getPathEventDetail(this,eventId);
		}else {
			urlToLoad = URLPathManager.getInstance().getPathTaskDetail(this, taskId);
		}
		super.loadUrl(urlToLoad);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			processBack();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			return true;
		else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageFinished".equals(id)) {
			strData = data.toString();
			// The share button is visible only when the dialog accepts this page's data.
			imbShare.setVisibility(weChatShareDialog.canShare(strData) ? View.VISIBLE : View.INVISIBLE);
		}
		return super.onMessage(id, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imb_share:
				weChatShareDialog.show();
				weChatShareDialog.getShareInfo(strData);
				break;
			default:
				break;
		}
	}


	/**
	 * 处理返回按钮事件
	 */
	private void processBack() {
		// Web history is stepped back first, and the activity closes only from the first page.
		if (!appView.canGoBack()) {
			if (fromNotice) {
				Intent intent = new Intent(MessageDetailActivity.this, MainNewActivity.class);
				startActivity(intent);
			}
			ActivityManager.getActivityManager().closeActivity(this);
		} else {
			appView.backHistory();
		}
	}
}
