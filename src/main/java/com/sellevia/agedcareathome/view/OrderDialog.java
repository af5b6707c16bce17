/*
 * Builds a centered confirmation dialog with a title, message text that may be plain or HTML, and
 * up to two buttons. OrderDialogBuilder stores values from chained setters, several of which are
 * aliases. create() inflates view_order_dialog, hides each button whose text was never set, and
 * routes button and content taps to the stored listeners. The window wraps its content rather than
 * taking a share of the screen width.
 */
package com.sellevia.agedcareathome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;

/**
 * 订单确认框
 */
public class OrderDialog extends Dialog {

    public OrderDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Holds settings until create(). Each create() call builds a new dialog from the current
     * values, so one builder can produce several dialogs.
     */
    public static class OrderDialogBuilder{
        private Context context;
        private String title;
        private String message;
        private Spanned messageHtml;
        private OrderDialog.OnContentClickListener contentClickListener;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private String confirmText;
        private String cancelText;

        public OrderDialogBuilder(Context context) {
            this.context = context;
        }

        public OrderDialogBuilder setMessageHtml(String messageHtml) {
            // The markup is parsed here once, and every later create() call reuses the resulting
            // spans.
            this.messageHtml = Html.fromHtml(messageHtml);
            return this;
        }

        public OrderDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public OrderDialogBuilder setTitleRes(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public OrderDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public OrderDialogBuilder setConfirmButton(String text,
                                                  OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public OrderDialogBuilder setCancelButton(String text,
                                                  OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public OrderDialogBuilder setTitle(int title) {
            return setTitleRes(title);
        }

        /**
         * setPositiveButton and setNegativeButton use the platform AlertDialog.Builder names and
         * map to the confirm and cancel buttons.
         */
        public OrderDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            return setConfirmButton(text, listener);
        }

        public OrderDialogBuilder setNegativeButton(String text, OnClickListener listener) {
            return setCancelButton(text, listener);
        }

        public OrderDialogBuilder setContentClickListener(OrderDialog.OnContentClickListener contentClickListener) {
            this.contentClickListener = contentClickListener;
            return this;
        }

        /**
         * create() attaches each of these handlers only when its listener is non-null.
         */
        private void onConfirmClick(OrderDialog dialog, View v) {
            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }

        private void onCancelClick(OrderDialog dialog, View v) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }

        private void onContentClick(View v) {
            contentClickListener.onClick();
        }

        public OrderDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            final OrderDialog dialog = new OrderDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.view_order_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Unlike the other dialogs, the width follows the content rather than the screen
            // width.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 0.9f;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);

            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            // A null text hides the button entirely. Text with a null listener shows the button
            // but gives it no click handler.
            if (confirmText != null) {
                ((TextView) layout.findViewById(R.id.tv_btn_sure)).setText(confirmText);
                if (confirmListener != null) {
                    layout.findViewById(R.id.tv_btn_sure).setOnClickListener(v -> onConfirmClick(dialog, v));
                }
            } else {
                layout.findViewById(R.id.tv_btn_sure).setVisibility(View.GONE);
            }
            if (cancelText != null) {
                ((TextView) layout.findViewById(R.id.tv_btn_cancel)).setText(cancelText);
                if (cancelListener != null) {
                    layout.findViewById(R.id.tv_btn_cancel).setOnClickListener(v -> onCancelClick(dialog, v));
                }
            } else {
                layout.findViewById(R.id.tv_btn_cancel).setVisibility(View.GONE);
            }
            if (messageHtml != null) {
                ((TextView) layout.findViewById(R.id.tv_content)).setText(messageHtml);
            }
            // Runs after the HTML branch, so a plain message overrides the HTML text when both are
            // set.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tv_content)).setText(message);
            }
            // Makes the message area clickable. The listener receives no view or dialog, so it
            // must capture whatever it needs.
            if (contentClickListener != null) {
                layout.findViewById(R.id.tv_content).setOnClickListener(v -> onContentClick(v));
            }
            // setContentView replaces the content added above with the same layout, now filled in.
            dialog.setContentView(layout);
            return dialog;
        }

    }

    /**
     * The same builder under the name some screens use.
     */
    public static class Builder extends OrderDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

    /**
     * Callback for taps on the message text; it takes no arguments.
     */
    public interface OnContentClickListener{
        void onClick();
    }

}
