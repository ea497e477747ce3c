/*
 * Shows a confirm dialog with a title, a message and two buttons. Each button tap is forwarded to
 * the caller's optional listener, and then the dialog closes. The button labels can be replaced
 * through the setters, but only if they are called before the dialog is first shown, because
 * onCreate reads them once.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class ConfirmDialog extends AlertDialog {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;

	private TextView tvTitle, tvMessage, tvCancel, tvConfirm;
	private String strCancel, strOk;

	public ConfirmDialog(Context context, String title, String msg, View.OnClickListener onOkClickListener,
			View.OnClickListener onCancelClickListener) {
		super(context);
		mTitle = title;
		mMessage = msg;
		mContext = context;
		mOkClickListener = onOkClickListener;
		mCancelClickListener = onCancelClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comfirm_dialog_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		tvTitle = (TextView) findViewById(R.id.comfirm_dialog_title);
		tvMessage = (TextView) findViewById(R.id.comfirm_dialog_msg);
		tvCancel = (TextView) findViewById(R.id.comfirm_dialog_cancel);
		tvConfirm = (TextView) findViewById(R.id.comfirm_dialog_comfirm);

		// A null or empty text keeps the label from the layout; the title and message below follow
		// the same rule.
		if (!TextUtils.isEmpty(strCancel)) {
			tvCancel.setText(strCancel);
		}
		if (!TextUtils.isEmpty(strOk)) {
			tvConfirm.setText(strOk);
		}

		tvConfirm.setOnClickListener(clickListener);
		tvCancel.setOnClickListener(clickListener);
		if (!TextUtils.isEmpty(mTitle)) {
			tvTitle.setText(mTitle);
		}
		if (!TextUtils.isEmpty(mMessage)) {
			tvMessage.setText(mMessage);
		}

	}

	/**
	 * Both buttons share this listener. The view id picks which caller listener runs, a null
	 * listener is skipped, and the dialog is dismissed after either tap.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comfirm_dialog_cancel:
				if (mCancelClickListener != null) {
					mCancelClickListener.onClick(v);
				}
				break;
			case R.id.comfirm_dialog_comfirm:
				if (mOkClickListener != null) {
					mOkClickListener.onClick(v);
				}
				break;
			}
			// Dismissal comes after the caller's listener, so that listener runs while the dialog
			// is still showing.
			dismiss();
		}
	};

	/**
	 * 设置取消按钮文字
	 */
	public void setCancelButtonText(String text) {
		strCancel = text;
	}

	/**
	 * 设置确定按钮文字
	 */
	public void setOkButtonText(String text) {
		strOk = text;
	}

}
