/*
 * Stand-in for the progress dialog of the maker's separate recharge SDK, which no registry serves:
 * Android's ProgressDialog with a message.
 */
package cn.m4399.recharge.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    private MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog create(Context context, String message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public void showDialog() {
        show();
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
