/*
 * Task-completed notice built once from a JSON payload. The title comes from string resources, the
 * detail embeds the task name, finish date and finisher, and the timestamp becomes a Chinese
 * year-month-day date.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;

import conn.worker.yi_qizhuang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageComplete implements IMessageItem {
	private Context mContext;
	private String title;
	private String detail;
	private String time;
	private String url = "";	// 点击事件

	/**
	 * If the taskName, finshDate or finishedBy key is missing, getString throws JSONException and
	 * the constructor fails. The time value is epoch milliseconds, formatted in the device's
	 * default time zone.
	 */
	public MessageComplete(Context c, JSONObject json, long time) throws JSONException {
		mContext = c;
		
		title = mContext.getResources().getString(R.string.task_notice_complete);
		detail = "您好，您的“" + json.getString("taskName") + "”任务已经在“" + json.getString("finshDate") + "“由“" + json.getString("finishedBy") + "”完成。";
		this.time = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	@Override
	public String getType() {
		return IMessageItem.TYPE_COMPLETE;
	}

	@Override
	public int getIconResource() {
		return R.drawable.green_dot;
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
