/*
 * Builds a centered text-entry dialog with an optional title, a confirm button and a cancel button
 * around a multi-line input held to three lines. EditDialogBuilder stores texts, visibility flags
 * and listeners. create() inflates edit_dialog and applies them, then attaches a watcher that
 * copies every edit into the public content field, so callers can read the typed text from the
 * builder. The same watcher trims input that wraps past three lines. Builder is a subclass with
 * identical behavior.
 */
package com.sellevia.agedcareathome.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.MyApplication;

/**
 * 编辑框
 */
public class EditDialog extends Dialog {

    public EditDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class EditDialogBuilder{
        private Context context;
        private String title;
        /**
         * Public: before create() it holds the initial text, and afterwards the latest typed text,
         * kept current by the watcher.
         */
        public String content;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private Boolean showTitle = true;
        private Boolean showConfirm = false;
        /**
         * Copies showTitle's initial value, so the cancel button starts out visible.
         */
        private Boolean showCancel = showTitle;
        private Boolean editable = true;


        public EditDialogBuilder(Context context) {
            this.context = context;
        }

        public EditDialogBuilder setContent(String message) {
            this.content = message;
            return this;
        }

        public EditDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public EditDialogBuilder setConfirmButton(String text,
                                                  OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Also drops any cancel listener, so the cancel button falls back to cancelling the
         * dialog.
         */
        public EditDialogBuilder setShowCancel(Boolean val) {
            this.showCancel = val;
            this.cancelListener = null;
            return this;
        }

        /**
         * Also clears any confirm listener set earlier.
         */
        public EditDialogBuilder setShowConfirm(Boolean val) {
            this.showConfirm = val;
            this.confirmListener = null;
            return this;
        }

        public EditDialogBuilder setCancelable(Boolean val) {
            return setShowCancel(val);
        }

        /**
         * False makes the text read-only.
         */
        public EditDialogBuilder setEditable(Boolean val) {
            this.editable = val;
            return this;
        }

        /**
         * Shows the confirm button with this text and listener.
         */
        public EditDialogBuilder setPositiveButton(String text, OnClickListener listener) {
            // Order matters: setShowConfirm runs first because it clears the confirm listener,
            // which setConfirmButton then stores.
            setShowConfirm(true);
            return setConfirmButton(text, listener);
        }



        /**
         * Attached in create() only when confirmListener is non-null, so this call never meets a
         * null listener.
         */
        private void onConfirmClick(EditDialog dialog, View v) {
            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }

        private void onCancelClick(EditDialog dialog, View v) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }

        public EditDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
            final EditDialog dialog = new EditDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.edit_dialog, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Three quarters of the screen width in integer math: a width of 1080 becomes 810
            // pixels.
            params.width = MyApplication.screenWidth * 3 / 4;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 0.9f;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);

            if (showTitle) {
                layout.findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            } else {
                layout.findViewById(R.id.tv_title).setVisibility(View.GONE);
            }
            // Confirm is hidden by default; only setShowConfirm(true) or setPositiveButton reveals
            // it.
            if (showConfirm) {
                layout.findViewById(R.id.tv_btn_confirm).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.tv_btn_confirm)).setText(confirmText);
            } else {
                layout.findViewById(R.id.tv_btn_confirm).setVisibility(View.GONE);
            }
            if (showCancel) {
                layout.findViewById(R.id.tv_btn_cancel).setVisibility(View.VISIBLE);
                // Without cancel text the layout's own text stays.
                if (cancelText != null) {
                    ((TextView) layout.findViewById(R.id.tv_btn_cancel)).setText(cancelText);
                }
            } else {
                layout.findViewById(R.id.tv_btn_cancel).setVisibility(View.GONE);
            }
            // A visible confirm button without a listener does nothing when tapped; cancel then cancels.
            if (confirmListener != null) {
                layout.findViewById(R.id.tv_btn_confirm).setOnClickListener(v -> onConfirmClick(dialog, v));
            }
            if (cancelListener != null) {
                layout.findViewById(R.id.tv_btn_cancel).setOnClickListener(v -> onCancelClick(dialog, v));
            } else {
                layout.findViewById(R.id.tv_btn_cancel).setOnClickListener(v -> dialog.cancel());
            }

            ((EditText) layout.findViewById(R.id.et_content)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    EditText et_content = layout.findViewById(R.id.et_content);
                    // Records the text before any trimming, and again on the re-entrant call that
                    // the trim causes.
                    content = s.toString();
                    //如果超过3行就删除最后一个字符
                    if(et_content.getLineCount() > 3)
                    {
                        String temp = s.toString();

                        int selectedEndIndex = et_content.getSelectionStart();
                        // Removes the character just before a collapsed cursor inside the text:
                        // "abcd" with the cursor at 2 becomes "acd". A selection, or a cursor at
                        // the end or at position 0, goes to the else branch instead.
                        if (selectedEndIndex == et_content.getSelectionEnd() && selectedEndIndex < temp.length() && selectedEndIndex >= (0+ 1))
                        {
                            temp =  temp.substring(0, selectedEndIndex-1) + temp.substring(selectedEndIndex);
                        }
                        else
                        {
                            // Drops the last character: "abcd" becomes "abc".
                            temp = temp.substring(0, s.length() - 1);
                        }
                        // setText fires this watcher again, so trimming repeats one character per
                        // call until the text fits in three lines.
                        et_content.setText(temp);
                        // After each trim the cursor moves to the end, so a cursor position in
                        // mid-text is lost.
                        et_content.setSelection(et_content.length());
                    }
                }

            });
            //有赋值过就显示
            if(content != null)
                ((EditText) layout.findViewById(R.id.et_content)).setText(content);
            // setKeyListener(null) stops keyboard input while keeping the text shown, including
            // content set above.
            if (!editable)
                ((EditText) layout.findViewById(R.id.et_content)).setKeyListener(null);

            dialog.setContentView(layout);
            return dialog;
        }

    }

    /**
     * The same builder under the name some screens use.
     */
    public static class Builder extends EditDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }

}
