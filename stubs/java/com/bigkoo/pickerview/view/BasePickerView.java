// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview.view.BasePickerView), written from this
// app's calls: a dialog at the bottom of the screen whose container holds the picker's views.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public class BasePickerView {

    protected final Context context;
    protected final PickerOptions options;
    protected final Dialog dialog;
    protected final LinearLayout contentContainer;

    public BasePickerView(PickerOptions options) {
        this.context = options.context;
        this.options = options;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        FrameLayout root = new FrameLayout(context);
        root.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // A dialog is always made here; the library makes one only when built with isDialog(true),
        // otherwise showing the picker in the activity's decor view, where getDialog gives null.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /** Cancel, title and submit; submit hands the choice to onSubmit and closes the picker. */
    protected void addTopBar(Runnable onSubmit) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(options.textContentCancel);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(context);
        title.setText(options.textContentTitle);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText(options.textContentConfirm);
        submit.setOnClickListener(v -> {
            onSubmit.run();
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        contentContainer.addView(bar);
    }

    protected void addWheels(WheelView... wheels) {
        LinearLayout row = new LinearLayout(context);
        for (WheelView wheel : wheels) {
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        contentContainer.addView(row);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }
}
