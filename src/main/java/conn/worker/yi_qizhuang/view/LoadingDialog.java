/*
 * Shows a loading dialog with an animated image and a text message. The view is inflated and the
 * animation started in the constructor, so setMessage works even before the dialog is first shown.
 * onCreate then installs that prebuilt view.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class LoadingDialog extends AlertDialog {
	
	public LoadingDialog(Context context, String msg) {
		super(context);
		mContext = context;
		strMsg = msg;
		view = LayoutInflater.from(mContext).inflate(R.layout.loading_dialog, null);
		spaceshipImage =  (ImageView)view.findViewById(R.id.img);
		tvMsg = (TextView) view.findViewById(R.id.tipTextView);
		
		Animation hyperspaceJumpAnimation =AnimationUtils.loadAnimation(mContext, R.anim.loading_animotion);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tvMsg.setText(strMsg);
	}

	Context mContext ;
	View view;
	ImageView spaceshipImage;
	TextView tvMsg;
	String strMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Taps outside the window do not close it; the back key still follows the dialog's
		// cancelable setting.
		setCanceledOnTouchOutside(false);
		setContentView(view);	
	}

	@Override
	public void setMessage(CharSequence message) {
		// Overrides AlertDialog's own message handling and writes to the custom text view instead.
		tvMsg.setText(message);
	}
}
