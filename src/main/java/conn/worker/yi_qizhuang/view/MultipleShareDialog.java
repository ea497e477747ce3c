/*
 * Shows a bottom-anchored share sheet with four image buttons: WeChat timeline, WeChat friends,
 * and a fission variant of each. A click passes a ShareTask item to WXShareUtil and then reports
 * the share through YiQiZhuangApi. The task comes either from the caller or from the static
 * Share.mTask, which is read once at construction, so that static must be set before the dialog is
 * built. Each click looks up a ShareItem by a fixed key in the task's item map, shares it, logs an
 * event and closes the dialog. deal() is separate: it captures the Cordova web view as a bitmap,
 * saves it as a PNG on external storage and reports the result.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.api.YiQiZhuangApi;
import conn.worker.yi_qizhuang.bean.ShareItem;
import conn.worker.yi_qizhuang.bean.ShareTask;
import conn.worker.yi_qizhuang.plugin.Share;
import conn.worker.yi_qizhuang.wxapi.WXShareUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.CordovaWebView;
import org.crosswalk.engine.XWalkCordovaView;
import org.xwalk.core.XWalkGetBitmapCallback;

public class MultipleShareDialog extends Dialog implements
		android.view.View.OnClickListener {

	private IWXAPI wxApi;
	private ImageView imgShareCircle; // 分享到朋友圈
	private ImageView imgShareFriend;// 分享给朋友
	private ImageView imgShareCircleFission; // 分享到裂变朋友圈
	private ImageView imgShareFriendFission;// 分享到裂变朋友
	/**
	 * Source of every ShareItem the buttons use; when it is null, a click only closes the dialog.
	 */
	private ShareTask mTask;
	/**
	 * Set only by the WebView constructor, and deal() reads it without a check, so deal() needs an
	 * instance built that way.
	 */
	private CordovaWebView appView;
	private Context mContext;


	/**
	 * Both callbacks are empty, so the outcome of each saveShareEvent request is discarded and
	 * never affects the dialog.
	 */
	private AsyncHttpResponseHandler handler = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	};

	public MultipleShareDialog(Context context, ShareTask task) {
		super(context, R.style.dialog_notitle_transparent);
		this.mTask = task;
		this.mContext = context;
	}

	/**
	 * Copies Share.mTask at this moment; a later change to that static does not reach this dialog.
	 */
	public MultipleShareDialog(Context context) {
		super(context, R.style.dialog_notitle_transparent);
		this.mTask = Share.mTask;
		this.mContext = context;
	}

	public MultipleShareDialog(Context context, CordovaWebView webView) {
		super(context, R.style.dialog_notitle_transparent);
		this.mTask = Share.mTask;
		this.appView = webView;
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wechatshare_dialog);
		Window window = getWindow();
		window.setWindowAnimations(R.style.dialog_animation); // 添加动画
		// With the decor padding removed and the width set to MATCH_PARENT, the sheet spans the
		// full screen width, and BOTTOM gravity pins it to the lower edge.
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		// Must come after setContentView, because the id lookups search the layout inflated there.
		findView();
	}

	public void deal() {
		// The cast assumes the Cordova engine is Crosswalk; with any other engine view it throws
		// ClassCastException before any capture starts.
		XWalkCordovaView xWebView = (XWalkCordovaView) appView.getEngine().getView();
		xWebView.setDrawingCacheEnabled(true);
		xWebView.captureBitmapAsync(new XWalkGetBitmapCallback() {
			@Override
			public void onFinishGetBitmap(Bitmap bitmap, int response) {
				// The capture result arrives asynchronously; any failure in this block, including a
				// null bitmap or unmounted storage, shows a failure notice instead of the success
				// dialog.
				try {
					// The current millisecond time names the file, for example
					// <root>/1234567890.png, so successive captures get distinct names unless two
					// land in the same millisecond.
					String filepath = getSDCardPath() + "/" + System.currentTimeMillis() + ".png";
					File file = new File(filepath);
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(file);
					if (out != null) {
						// PNG is lossless, so the quality argument 100 has no effect on the
						// output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					}
					// The media-scan broadcast asks the system to index the new file so that
					// gallery apps can list it.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					mediaScanIntent.setData(uri);
					mContext.sendBroadcast(mediaScanIntent);

					// 保存图片结果提示框
					AlertDialog  alertDialog = new AlertDialog.Builder(mContext).setTitle("保存图片结果提示").setMessage("保存图片成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
					// Reached only if the file write and the broadcast did not throw.
					alertDialog.show();


				} catch ( Exception e) {
					Toast.makeText(mContext, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Connects all four buttons to this dialog's onClick; a view id missing from the layout would
	 * give a null view and throw on setOnClickListener.
	 */
	private void findView() {
		imgShareCircle = (ImageView) findViewById(R.id.iv_share);
		imgShareFriend = (ImageView) findViewById(R.id.wx_share);
		imgShareCircleFission = (ImageView) findViewById(R.id.friends_liebian_share);
		imgShareFriendFission = (ImageView) findViewById(R.id.weixin_liebian_share);

		imgShareCircle.setOnClickListener(this);
		imgShareFriend.setOnClickListener(this);
		imgShareCircleFission.setOnClickListener(this);
		imgShareFriendFission.setOnClickListener(this);
	}


	/**
	 * Every case follows one pattern: share the item for its key, then log. An 'onEvent' item,
	 * when present, supplies the event id and the ids for the log. Otherwise the event is derived
	 * from the shared item's link, and nothing is logged when that link lacks '/project/'.
	 */
	@Override
	public void onClick(View v) {
		if (mTask != null) {
			switch (v.getId()) {
				case R.id.iv_share:
					ShareItem items = mTask.getItems().get("timeline");
					WXShareUtil.getInstance(v.getContext()).share2Circle(items);

					// The variable is reused for the 'onEvent' item; if that item is absent, the
					// shared item is looked up again below.
					items = mTask.getItems().get("onEvent");
					if (items != null) {
						YiQiZhuangApi.saveShareEvent(items.getEventId(), "timeline", items.getCompanyId(), items.getProjectId(), items.getClassicalId(), handler, items.getPersonId());
					}else {
						String event = "";
						items = mTask.getItems().get("timeline");
						if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
							// The greedy match keeps the digits after the last 'project/', so
							// '.../project/123/detail' becomes '123'. If no digits follow, the
							// pattern does not match and the whole link is sent unchanged.
							String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
							// Task type '1' logs H5_SHARE_FOLLOW; any other type, null included,
							// logs H5_SHARE_PROJECT.
							if("1".equals(mTask.getType())){
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
							}else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
							}

						}
					}
					break;

				case R.id.wx_share:
					items = mTask.getItems().get("message");
					WXShareUtil.getInstance(v.getContext()).share2Friends(items);
					items = mTask.getItems().get("onEvent");
					if (items != null) {
						YiQiZhuangApi.saveShareEvent(
								items.getEventId(), "message",
								items.getCompanyId(), items.getProjectId(),
								items.getClassicalId(), handler,
								items.getPersonId());
					} else {
						String event = "";
						items = mTask.getItems().get("message");
						if (items != null && items.getLink() != null
								&& items.getLink().contains("/project/")) {
							String projectId = items.getLink().replaceAll(
									".*project/(\\d+).*", "$1");
							if ("1".equals(mTask.getType())) {
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event, "message",
										"", projectId, "", handler, "");
							} else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event, "message",
										"", projectId, "", handler, "");
							}

						}
					}
					break;
				case R.id.friends_liebian_share:
					// The fission buttons read their own item keys but log under the same
					// 'timeline' and 'message' channels as the plain buttons.
					items = mTask.getItems().get("fission_timeline");
					WXShareUtil.getInstance(v.getContext()).share2Circle(items);

					items = mTask.getItems().get("onEvent");
					if (items != null) {
						YiQiZhuangApi.saveShareEvent(items.getEventId(), "timeline", items.getCompanyId(), items.getProjectId(), items.getClassicalId(), handler, items.getPersonId());
					}else {
						String event = "";
						items = mTask.getItems().get("fission_timeline");
						if(items != null && items.getLink() != null && items.getLink().contains("/project/")) {
							String projectId = items.getLink().replaceAll(".*project/(\\d+).*", "$1");
							if("1".equals(mTask.getType())){
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
							}else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event,"timeline","", projectId,"",handler,"");
							}
						}
					}
					break;
				case R.id.weixin_liebian_share:
					items = mTask.getItems().get("fission_message");
					WXShareUtil.getInstance(v.getContext()).share2Friends(items);
					items = mTask.getItems().get("onEvent");
					if (items != null) {
						YiQiZhuangApi.saveShareEvent(
								items.getEventId(), "message",
								items.getCompanyId(), items.getProjectId(),
								items.getClassicalId(), handler,
								items.getPersonId());
					} else {
						String event = "";
						items = mTask.getItems().get("fission_message");
						if (items != null && items.getLink() != null
								&& items.getLink().contains("/project/")) {
							String projectId = items.getLink().replaceAll(
									".*project/(\\d+).*", "$1");
							if ("1".equals(mTask.getType())) {
								event = "H5_SHARE_FOLLOW";
								YiQiZhuangApi.saveShareEvent(event, "message",
										"", projectId, "", handler, "");
							} else {
								event = "H5_SHARE_PROJECT";
								YiQiZhuangApi.saveShareEvent(event, "message",
										"", projectId, "", handler, "");
							}

						}
					}
					break;
			default:
				break;
			}
		}
		// Runs after every click, so the sheet closes whether or not anything was shared.
		dismiss();
	}

	/**
	 * Appends the current millisecond time to the type, so 'img' gives 'img' followed by the
	 * timestamp; a null type gives the timestamp alone.
	 */
	protected String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Only the MEDIA_MOUNTED state yields a directory; in any other state sdcardDir stays null and
	 * the toString() call throws.
	 */
	private  String getSDCardPath(){
		File sdcardDir = null;
		// 判断sd卡是否存在
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			//获取根目录
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir.toString();
	}

}
