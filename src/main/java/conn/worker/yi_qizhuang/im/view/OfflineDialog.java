/*
 * Builds a confirmation dialog for the offline notice from a custom layout and wires its confirm
 * and cancel buttons to listeners given at construction. The views are looked up only in onCreate,
 * which runs when the dialog is first shown.
 */
package conn.worker.yi_qizhuang.im.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import conn.worker.yi_qizhuang.R;

public class OfflineDialog extends AlertDialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvConfirm;
    private TextView tvCancel;
    private Context mContext;
    private android.view.View.OnClickListener okListener;
    private android.view.View.OnClickListener cancelListener;

    public OfflineDialog(Context context, android.view.View.OnClickListener okListener, android.view.View.OnClickListener cancelListener) {
        super(context);
        this.mContext = context;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comfirm_dialog_view);
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tvTitle = (TextView) findViewById(R.id.comfirm_dialog_title);
        tvMessage = (TextView) findViewById(R.id.comfirm_dialog_msg);
        tvCancel = (TextView) findViewById(R.id.comfirm_dialog_cancel);
        tvConfirm = (TextView) findViewById(R.id.comfirm_dialog_comfirm);
        // Clicks go only to the supplied listeners; nothing here dismisses the dialog, so that is
        // left to them.
        tvConfirm.setOnClickListener(okListener);
        tvCancel.setOnClickListener(cancelListener);
        tvMessage.setText(R.string.offline_notice);
    }
}
