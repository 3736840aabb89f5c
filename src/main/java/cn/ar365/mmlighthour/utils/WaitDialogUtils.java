/*
 * Builds a small wait dialog in code and remembers the last one shown in a static field, so a
 * caller that kept no reference can still close it. closeDialog(Dialog) dismisses any given dialog
 * and forgets it only when it is the remembered one.
 */
package cn.ar365.mmlighthour.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WaitDialogUtils {

    /**
     * Holds only the most recent dialog; showing a second one replaces the reference, and the
     * no-arg close then reaches only that second one.
     */
    private static Dialog mDialog;

    /**
     * Shows a non-cancelable dialog with a spinner and the message, and returns it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // 20dp of padding converted to px with the screen density.
        int padding = AppFunctionTool.dpTopx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(msg);
        layout.addView(textView);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Back and outside taps don't close it, so it has to be closed through closeDialog or
        // dismiss.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mDialog = dialog;
        return dialog;
    }

    public static void closeDialog(Dialog dialog) {
        // A null or already hidden dialog is skipped without error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == mDialog) {
            mDialog = null;
        }
    }

    /**
     * Dismisses the last dialog shown, if any.
     */
    public static void closeDialog() {
        closeDialog(mDialog);
    }
}
