/*
 * Runs the same two-button confirm flow, inflated from a separate delete layout. The title and
 * message are applied only when non-empty, and each button forwards to its optional listener and
 * then dismisses the dialog. Labels passed to the setters take effect only if set before the first
 * show, because onCreate reads them once.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class DeleteConConfirmDialog extends AlertDialog {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private View.OnClickListener mOkClickListener;
	private View.OnClickListener mCancelClickListener;

	private TextView tvTitle, tvMessage, tvCancel, tvConfirm;
	private String strCancel, strOk;

	public DeleteConConfirmDialog(Context context, String title, String msg,
			View.OnClickListener onOkClickListener,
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
		setContentView(R.layout.con_delete_comfirm_dialog_view);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		tvTitle = (TextView) findViewById(R.id.comfirm_dialog_title);
		tvMessage = (TextView) findViewById(R.id.comfirm_dialog_msg);
		tvCancel = (TextView) findViewById(R.id.comfirm_dialog_cancel);
		tvConfirm = (TextView) findViewById(R.id.comfirm_dialog_comfirm);

		// A null or empty label leaves the layout's default text in place.
		if (!TextUtils.isEmpty(strCancel)) {
			tvCancel.setText(strCancel);
		}
		if (!TextUtils.isEmpty(strOk)) {
			tvConfirm.setText(strOk);
		}

		tvConfirm.setOnClickListener(clickListener);
		tvCancel.setOnClickListener(clickListener);
		// 布局中可能没有标题
		if (!TextUtils.isEmpty(mTitle) && tvTitle != null) {
			tvTitle.setText(mTitle);
		}
		if (!TextUtils.isEmpty(mMessage)) {
			tvMessage.setText(mMessage);
		}

	}

	/**
	 * Routes by view id to the cancel or ok listener and skips null ones; every tap that reaches
	 * here ends with dismiss.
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
			// This runs after the forwarded listener, so the caller still sees the dialog open.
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
		// The text is only stored for onCreate; a call after the dialog has been created does not
		// change the visible label.
		strOk = text;
	}

}
