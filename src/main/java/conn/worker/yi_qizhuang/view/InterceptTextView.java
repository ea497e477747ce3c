/*
 * An EditText that wraps its input connection to handle soft-keyboard deletes itself. A backspace
 * key press removes the last character of the text and moves the cursor to the end. A delete sent
 * as deleteSurroundingText with one character before and none after becomes a key down and up
 * pair, so both paths share the same handling.
 */
package conn.worker.yi_qizhuang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class InterceptTextView extends EditText {

	public InterceptTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptTextView(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new ZanyInputConnection(super.onCreateInputConnection(outAttrs),
				true);
	}

	private class ZanyInputConnection extends InputConnectionWrapper {

		public ZanyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// Trims the end of the whole text, not the text at the cursor; empty text is left
				// as it is.
				if (length() > 0) {
					setText(getText().subSequence(0, length() - 1));
					setSelection(length(), length());

				}
				// The trim above is the deletion, so the press is not passed on to delete again.
				return true;
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			boolean ret = false;
			if (beforeLength == 1 && afterLength == 0) {
				// The down event always returns true, so the up event is always sent and passed on
				// to the wrapped connection.
				ret = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_DEL));
			} else {
				ret = super.deleteSurroundingText(beforeLength, afterLength);
			}
			return ret;
		}
	}

}
