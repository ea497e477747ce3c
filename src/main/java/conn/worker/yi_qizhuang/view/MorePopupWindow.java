/*
 * A focusable pop-up menu with two clickable areas, both reporting to the single listener passed
 * in, which tells them apart by view. The content is sized to wrap in both directions.
 */
package conn.worker.yi_qizhuang.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import conn.worker.yi_qizhuang.R;

public class MorePopupWindow extends PopupWindow{
	private View mMenuView;
	private RelativeLayout relaB;
	private RelativeLayout relaA;

	public MorePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.more_popupwindow, null);
		
		relaB = (RelativeLayout) mMenuView.findViewById(R.id.bac_b);
		relaA = (RelativeLayout) mMenuView.findViewById(R.id.bac_a);

		// 设置按钮监听
		relaB.setOnClickListener(itemsOnClick);
		relaA.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout within the root view is the threshold for dismissing.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Releasing a touch below that top dismisses the pop-up: if pop_layout starts
					// at y 40, a release at y 120 closes it.
					if (y > height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including down and move events.
				return true;
			}
		});

	}

}
