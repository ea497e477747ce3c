/*
 * Shows a full-screen dialog with one tappable row per string in the given array, one-pixel lines
 * between rows, and a cancel view. The rows are built in code during onCreate: initData fixes the
 * text size and row height, findView locates the container, and initView adds the rows in array
 * order. Tapping a row reports its index to the caller's DialogInterface listener and closes the
 * dialog; cancel only closes it.
 */
package conn.worker.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class DialogwithItemMenu extends AlertDialog {

	private Context mContext ;
	private String[] mItemNames ;
	private int itemHeight ;
	private float textSize ;
	private LinearLayout itemsContainer ;
	private DialogInterface.OnClickListener mListener ;
	private TextView tvCancel ;
	public DialogwithItemMenu(Context context, String[] items, DialogInterface.OnClickListener listener) {
		super(context);
		mContext = context;
		mItemNames = items ;
		mListener = listener ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both dimensions are MATCH_PARENT, with zero padding and a transparent background, so the
		// layout itself decides where the menu appears.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(R.layout.item_dialog_layout);
		// initData must run before initView, because addItem reads textSize and itemHeight.
		initData();
		findView();
		initView();
	}
	private void initData(){
		// The value is in scaled pixels, because setTextSize(float) uses sp units.
		textSize = 18f ;
		itemHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.items_dialog_item_height);
	}
	private void findView(){
		tvCancel = (TextView) findViewById(R.id.items_dialog_cancel);
		itemsContainer = (LinearLayout) findViewById(R.id.items_dialog_items_layout);
	}
	private void initView(){
		for(int i = 0 ; i< mItemNames.length ; i++){
			addItem(i);
			// Lines go only between rows, so three items give row, line, row, line, row; an empty
			// array adds nothing.
			if(i != mItemNames.length - 1)
				addSeparatorLine();
		}
		tvCancel.setOnClickListener(cancelListener);
	}
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DialogwithItemMenu.this.dismiss();
		}
	};
	private View.OnClickListener itemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the array index set in addItem; the listener receives null as its dialog
			// argument, not this dialog.
			int i = (Integer) v.getTag() ;
			if(mListener != null)
				mListener.onClick(null, i);
			DialogwithItemMenu.this.dismiss();
		}
	};
	private void addSeparatorLine(){
		View view = new View(mContext);
		view.setBackgroundColor(mContext.getResources().getColor(R.color.line));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		itemsContainer.addView(view,params);
	}
	private void addItem(int i){
		TextView textView = new TextView(mContext);
		textView.setTextSize(textSize);
		textView.setTextColor(mContext.getResources().getColor(R.color.word_color));
		textView.setText(mItemNames[i]);
		textView.setBackgroundResource(R.color.white);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
		itemsContainer.addView(textView, params);
		// Stores the index as an Integer, which itemListener unboxes to report the choice.
		textView.setTag(i);
		textView.setOnClickListener(itemListener);
	}
}
