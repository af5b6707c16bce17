/*
 * Builds a centered, slightly translucent message dialog with a title, optional content text and
 * one button. AlertDialogBuilder collects the texts and one listener through chained setters.
 * create() inflates view_alert_dialog, sizes the window from MyApplication.screenWidth and wires
 * the button to the listener with the stored button code. Setters may be called in any order,
 * except that setButton resets the code, so setPositiveButton must apply its own code afterwards.
 */
package com.sellevia.agedcareathome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.MyApplication;

/**
 * 信息框，提示
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class AlertDialogBuilder{
        private Context context;
        private String title;
        private String content;
        private DialogInterface.OnClickListener buttonListener;
        private String buttonText;
        /**
         * Defaults to negative, so a builder set up only through setButton reports
         * BUTTON_NEGATIVE.
         */
        private int buttonWhich = DialogInterface.BUTTON_NEGATIVE;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setContent(String message) {
            this.content = message;
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setButton(String text, OnClickListener listener) {
            this.buttonText = text;
            this.buttonListener = listener;
            this.buttonWhich = DialogInterface.BUTTON_NEGATIVE;
            return this;
        }
        public AlertDialogBuilder setMessage(String message) {
            return setContent(message);
        }

        public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            // Calling setButton first matters: it resets the code to negative, and the next line
            // then overrides it.
            setButton(text, listener);
            this.buttonWhich = DialogInterface.BUTTON_POSITIVE;
            return this;
        }


        /**
         * The single button reports BUTTON_NEGATIVE to its listener, or BUTTON_POSITIVE when set via setPositiveButton.
         */
        private void onButtonClick(AlertDialog dialog, View v) {
            buttonListener.onClick(dialog, buttonWhich);
        }

        public AlertDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            final AlertDialog dialog = new AlertDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.view_alert_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 85 percent of the screen width, truncated to an int: with screenWidth 1080 this
            // gives 918 pixels.
            params.width = (int) (MyApplication.screenWidth * 0.85);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Alpha 0.9 makes the whole window, text included, slightly see-through.
            params.alpha = 0.9f;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);

            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            // Without button text, the layout's own label stays and no listener is attached here.
            // Button text with a null listener likewise leaves the button without a click handler.
            if (buttonText != null) {
                ((TextView) layout.findViewById(R.id.tv_btn)).setText(buttonText);
                if (buttonListener != null) {
                    layout.findViewById(R.id.tv_btn).setOnClickListener(v -> onButtonClick(dialog, v));
                }
            }
            if (content != null) {
                ((TextView) layout.findViewById(R.id.tv_content)).setText(content);
            }
            // The same inflated layout was already added above; setContentView now makes it the
            // dialog's only content.
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
