/*
 * Turns JPush notification data into navigation inside the app. When the app is in the foreground,
 * handleRecvMsg shows a confirm dialog for an incoming message. It stores the bundle in
 * pushMsgData so that the dialog's OK button can pass it to handleClickMsg. handleClickMsg reads
 * the JSON in EXTRA_EXTRA and picks a target by which key is present: "url", then "key2", then
 * "key3". Each private goto helper then starts one Activity with a page URL or ids as extras.
 * mNoticeDialog is the only other shared state; it keeps a second dialog from opening while one is
 * showing.
 */
package conn.worker.yi_qizhuang.module;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import conn.worker.yi_qizhuang.R;
import conn.worker.yi_qizhuang.activity.MainNewActivity;
import conn.worker.yi_qizhuang.activity.MessageDetailActivity;
import conn.worker.yi_qizhuang.activity.PromotionActivity;
import conn.worker.yi_qizhuang.util.AppUtil;
import conn.worker.yi_qizhuang.util.DialogHelp;
import conn.worker.yi_qizhuang.view.ConfirmDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgManager {
	private Dialog mNoticeDialog;
	private Bundle pushMsgData;
	/**
	 * 处理点击离线消息的事件
	 * */
	public void handleClickMsg(Context c,Bundle data){
		try {
			// A malformed extra makes this constructor throw JSONException, which the catch at the
			// end handles, so nothing is opened.
			JSONObject json= new JSONObject(data.getString(JPushInterface.EXTRA_EXTRA, ""));
			// 点击的是消息中心的促销消息
			if(json.has("url")){
				// getString throws if "type" is absent, so a "url" payload without "type" also
				// ends in the catch and opens nothing.
				gotoPromotionWebPage(c, json.getString("type"), json.getString("url"));
			}// 点击的是没有url,只有订单id的action类型的
			else if(json.has("key2")){
				// "key2" holds a second JSON document as text, so it is parsed again.
				String taskMsg=json.optString("key2");
				JSONObject jsonTask=new JSONObject(taskMsg);
				
				 String taskId=jsonTask.optString("taskId");
				 String strOrdrDetailId=jsonTask.optString("subOrderId");
				 String strDreamFolderId=jsonTask.optString("dreamFolderId");
				 String strCouponId=jsonTask.optString("coupon");
				 String strPageView=jsonTask.optString("pageView");
				 String strProjectId=jsonTask.optString("projectId");
				 String strEventId=jsonTask.optString("eventId");
				 String systemJpush=jsonTask.optString("systemJpush");
				 
				 // Each flag below counts an absent key (optString gives "") and the literal text
				 // "null" as empty. isSystemJpush uses the same test, so it is true when
				 // systemJpush is empty.
				 boolean isEmptyTaskId=TextUtils.isEmpty(taskId) || TextUtils.equals(taskId, "null") ? true:false;
				 boolean isEmptyOrdrDetailId=TextUtils.isEmpty(strOrdrDetailId) || TextUtils.equals(strOrdrDetailId, "null") ? true:false;
				 boolean isEmptyDreamFolderId=TextUtils.isEmpty(strDreamFolderId) || TextUtils.equals(strDreamFolderId, "null") ? true:false;
				 boolean isEmptyCouponId=TextUtils.isEmpty(strCouponId) || TextUtils.equals(strCouponId, "null") ? true:false;
				 boolean isEmptyPageView=TextUtils.isEmpty(strPageView) || TextUtils.equals(strPageView, "null") ? true:false;
				 boolean isEmptyProjectId=TextUtils.isEmpty(strProjectId) || TextUtils.equals(strProjectId, "null") ? true:false;
				 boolean isEmptyEventId=TextUtils.isEmpty(strEventId) || TextUtils.equals(strEventId, "null") ? true:false;
				 boolean isSystemJpush=TextUtils.isEmpty(systemJpush) || TextUtils.equals(systemJpush, "null") ? true:false;
				 // Branch order sets the priority, and the event id wins over every other id. A
				 // non-digit eventId opens nothing rather than falling through to the later
				 // branches.
				 if(!isEmptyEventId){
					 if(TextUtils.isDigitsOnly(strEventId))
						 gotoEventDetailPage(c, strEventId);
				 }else if(isEmptyTaskId && !isEmptyOrdrDetailId && isEmptyDreamFolderId){
					 gotoOrderDetailPage(c, strOrdrDetailId);
				 }else if(isEmptyTaskId && isEmptyOrdrDetailId && !isEmptyDreamFolderId){
					 gotoDreamFolderPage(c, strDreamFolderId);
				 }else if(!isEmptyCouponId ){
					 gotoCouponPage(c);
				 }else if(!isEmptyPageView){
					 gotoPageView(c);
				 }else if(!isEmptyProjectId){
					 gotoProjectDetail(c, strProjectId);
				 }else if( !isEmptyTaskId && isEmptyOrdrDetailId && isEmptyDreamFolderId){
					 if(TextUtils.isDigitsOnly(taskId)){
						 gotoMessageDetailPage(c, taskId);
					 }
				 }else if(!isSystemJpush){
					 // This branch runs when systemJpush has a value, and that value is used as a
					 // path suffix.
					 gotoSystemMessage(c, systemJpush);
				 }else{
					 // This is the fallback when no id in the payload selects a page.
					 gotoAppointListPage(c);
				 }
			}
			else if(json.has("key3")){
				String taskMsg=json.optString("key3");
				JSONObject jsonTask=new JSONObject(taskMsg);
				String url=jsonTask.optString("url");
				url="file:///" + c.getFilesDir().getPath() + "/app/" + "com/app/app.html" + url;
				Intent i = new Intent(c, MainNewActivity.class);
				// FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity Context.
				// CLEAR_TOP reuses an existing MainNewActivity and finishes the activities above
				// it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("url", url);
				c.startActivity(i);
			
			}
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
	}
	
	/**
	 * 进入项目详情页
	 * */
	private void gotoProjectDetail(Context c , String id){
		String url = URLPathManager.getInstance().getPathProjectProfile(c, id);
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		c.startActivity(i);
	}
	
	/**
	 * 进入推广活动的页面
	 * */
	private void gotoPromotionWebPage(Context c , String type,String url){
		Intent i = new Intent(c, PromotionActivity.class);
		i.putExtra("url", url);
		i.putExtra("type", type);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(i);
	}
	
	/**
	 * 进入我的预约的页面
	 * */
	private void gotoAppointListPage(Context c){
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", URLPathManager.getInstance().getPathAppointMsgList(c));
		c.startActivity(i);
	}
	
	/**
	 * 进入到订单的详情页
	 */
	private void gotoOrderDetailPage(Context c, String orderId) {
		// The order id is concatenated directly onto the base path, so the base path is expected
		// to end where the id belongs.
		String url = URLPathManager.getInstance().getPathOrderDetailBasePath(c)
				+ orderId;
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		c.startActivity(i);
	}
	
	/**
	 * 进入到抵用券的页面
	 */
	private void gotoCouponPage(Context c) {
		// The coupon list URL needs the current user's person id, not an id from the payload.
		String url = URLPathManager.getInstance().getPathCouponList(c, User.getInstance().getPersonId());
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		c.startActivity(i);
	}
	
	/**
	 * 进入到系统消息的页面
	 */
	private void gotoSystemMessage(Context c, String url) {
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The systemJpush value is appended to the common base path.
		i.putExtra("url", URLPathManager.getInstance().getComBasePath(c)+url);
		c.startActivity(i);
	}
	
	/**
	 * 进入到pageView的页面
	 */
	private void gotoPageView(Context c) {
		String url = URLPathManager.getInstance().getPathPageView(c);
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		c.startActivity(i);
	}
	
	/**
	 * 进入某一个梦想团的tab
	 * */
	private void gotoDreamFolderPage(Context c, String dreamFolderId){
		// The "from=messageList" query is added after the folder id.
		String url = URLPathManager.getInstance().getPathDreamFolderBasePath(c)+dreamFolderId+"?from=messageList"; 
		Intent i = new Intent(c, MainNewActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("url", url);
		c.startActivity(i);
	}
	
	/**
	 * 进入服务清单的详情页--任务
	 * */
	private void gotoMessageDetailPage(Context c, String taskId){
		// A task opens with taskType "1" and an event with taskType "2". Both use projectId "0"
		// and fromNotice true.
		Intent i = new Intent(c, MessageDetailActivity.class);
		i.putExtra("fromNotice", true);
		i.putExtra("projectId", "0");
		i.putExtra("taskId", taskId);
		i.putExtra("taskType", "1");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(i);
	}
	
	/**
	 * 进入服务清单的详情页--事件
	 * */
	private void gotoEventDetailPage(Context c, String eventId){
		Intent i = new Intent(c, MessageDetailActivity.class);
		i.putExtra("fromNotice", true);
		i.putExtra("projectId", "0");
		i.putExtra("eventId", eventId);
		i.putExtra("taskType", "2");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(i);
	}
	
	/**
	 * 处理接收到的离线消息
	 * */
	public void handleRecvMsg(Context c,Bundle data){
		// The dialog is shown only while the app is in the foreground; in the background this does
		// nothing.
		if(!AppUtil.isAppOnForeground(c)){
			return;
		}
		// While a dialog is showing, a new message is dropped and pushMsgData keeps the earlier
		// bundle.
		if(mNoticeDialog != null && mNoticeDialog.isShowing()){
			return;
		}
		this.pushMsgData = data;
		String msg = data.getString(JPushInterface.EXTRA_ALERT);
		// The tray notification is cleared because the dialog takes its place.
		int msgId = data.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		// 清除离线消息
		JPushInterface.clearNotificationById(c, msgId);
		// 显示对话框
		mNoticeDialog=DialogHelp.getConfirmDialog(c, c.getString(R.string.recv_push_message),
				msg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener reads the field rather than the parameter, so it always uses
				// the bundle of the dialog being shown.
				handleClickMsg(v.getContext(), pushMsgData);
				
			}
		}, null );
		((ConfirmDialog)mNoticeDialog).setCancelButtonText(c.getString(R.string.later));
		((ConfirmDialog)mNoticeDialog).setOkButtonText(c.getString(R.string.have_a_look));
		mNoticeDialog.show();
	}
}
