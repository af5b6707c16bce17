// Stand-in for LoadingBar's LoadingDialog (com.dyhdyh.widget.loading.dialog.LoadingDialog), written
// from this app's calls: make() prepares a spinner dialog with a message, show() shows it, and the
// static cancel() closes the one made last.
package com.dyhdyh.widget.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private static LoadingDialog current;

    private final Dialog dialog;
    private final TextView messageView;

    private LoadingDialog(Context context) {
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
    }

    public static LoadingDialog make(Context context) {
        cancel();
        current = new LoadingDialog(context);
        return current;
    }

    public LoadingDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public static void cancel() {
        if (current != null) {
            current.dialog.dismiss();
            current = null;
        }
    }
}
