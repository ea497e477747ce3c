/*
 * Task-ending notice built from a JSON payload, with a red dot icon and an empty click URL.
 */
package conn.worker.yi_qizhuang.module;

import android.content.Context;

import conn.worker.yi_qizhuang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEnd implements IMessageItem {
	private Context mContext;
	private String title;
	private String detail;
	private String time;
	private String url = "";	// 点击事件

	/**
	 * Reads the taskName, endDate and endMsg keys, and a missing key throws JSONException out of
	 * the constructor. The time value is epoch milliseconds, so 0 formats as 1970年01月01日 in a UTC
	 * time zone.
	 */
	public MessageEnd(Context c, JSONObject json, long time) throws JSONException {
		mContext = c;
		
		title = mContext.getResources().getString(R.string.task_notice_will_complete);
		detail = "您好，您的“" + json.getString("taskName") + "”任务计划在“" + json.getString("endDate") + "“完成，" + json.getString("endMsg") ;
		this.time = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
	}

	@Override
	public String getType() {
		return IMessageItem.TYPE_END;
	}

	@Override
	public int getIconResource() {
		return R.drawable.red_dot;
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
