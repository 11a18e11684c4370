/*
 * Builds and shows a one-button alert dialog for an activity and hands it back to the caller.
 */
package other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

    /**
     * 确认对话框：一条消息和一个按钮，不可取消，按钮不关闭对话框
     */
    public static Dialog showConfirm(Activity activity, String message, String buttonText, View.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, null)
                .show();
        // The button exists only after show() has built the dialog; a View listener set here
        // replaces the dialog's own click handling, so the caller closes it through the returned
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onClickListener);
        return dialog;
    }
}
