package conn.worker.yi_qizhuang.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import conn.worker.yi_qizhuang.view.ConfirmDialog;
import conn.worker.yi_qizhuang.view.DialogwithItemMenu;
import conn.worker.yi_qizhuang.view.LoadingDialog;

/**
 * Builds the app's own dialogs (view.*); callers show them.
 */
public class DialogHelp {

    /**
     * A new dialog on every call; nothing is cached, so each caller shows and dismisses its own.
     * Same type as getWaitDialog, typed as a plain Dialog.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    /**
     * Spinner with a message that can be changed while shown (setMessage).
     */
    public static LoadingDialog getWaitDialog(Context context, String msg) {
        return new LoadingDialog(context, msg);
    }

    /**
     * Always a ConfirmDialog, so callers may cast it to change the button texts before show().
     */
    public static Dialog getConfirmDialog(Context context, String title, String message,
                                          View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return new ConfirmDialog(context, title, message, okListener, cancelListener);
    }

    /**
     * Also a new dialog per call; the listener goes to DialogwithItemMenu unchanged.
     */
    public static Dialog getItemsDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        return new DialogwithItemMenu(context, items, listener);
    }
}
