/*
 * Task-start notice built from a JSON payload, with a blue dot icon and an empty click URL.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;

import conn.worker.yi_qizhuang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageStart implements IMessageItem {
	private Context mContext;
	private String title;
	private String detail;
	private String time;
	private String url = "";	// 点击事件

	/**
	 * Reads the taskName, startDate and endMsg keys, and a missing key throws JSONException. The
	 * time value is epoch milliseconds in the default time zone, so the day shown depends on the
	 * device setting.
	 */
	public MessageStart(Context c, JSONObject json, long time) throws JSONException {
		mContext = c;
		
		title = mContext.getResources().getString(R.string.task_notice_start);
		detail = "您好，您的“" + json.getString("taskName") + "”任务将于“" + json.getString("startDate") + "“开始，" + json.getString("endMsg") ;
		this.time = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	@Override
	public String getType() {
		return IMessageItem.TYPE_START;
	}

	@Override
	public int getIconResource() {
		return R.drawable.blue_dot;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
