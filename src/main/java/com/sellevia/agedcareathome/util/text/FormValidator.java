/*
 * Validates form fields against regular expressions. Each FieldRule ties a view to a pattern and
 * an error message and is stored under the view's id, so a second rule for the same id replaces
 * the first. TextInputLayout fields get a watcher that revalidates after every edit, and other
 * fields are checked only when validateAll or validateById is called. A failing rule shows an
 * error or toast, takes focus and animates its view.
 */
package com.sellevia.agedcareathome.util.text;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sellevia.agedcareathome.util.ToastUtils;
import com.sellevia.agedcareathome.util.view.anim.ViewAnimator;

/*
 * 表单校验
 */
public class FormValidator {
    public Activity activity;
    private SparseArray<FieldRule> rules = new SparseArray<>();

    public FormValidator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only a TextInputLayout with an inner EditText gets live validation; plain TextView rules are
     * skipped here.
     */
    private void attachWatcher(FieldRule rule) {
        if (!(rule.getView() instanceof TextInputLayout)) {
            return;
        }
        TextView editText = rule.getEditText();
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new ValidateWatcher(rule));
    }

    public void addRule(FieldRule rule) {
        if (rule != null) {
            // Keyed by view id, so rules for views without distinct ids overwrite one another.
            rules.put(rule.getView().getId(), rule);
            attachWatcher(rule);
        }
    }

    /**
     * SparseArray keeps keys sorted, so rules run in ascending view-id order, and the first
     * failure returns so only that field shows feedback.
     */
    public boolean validateAll() {
        try {
            for (int i = 0; i < rules.size(); i++) {
                if (!rules.valueAt(i).validate(activity)) {
                    return false;
                }
            }
            return true;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            return true;
        }
    }

    /**
     * 根据规则id，表单校验
     */
    public boolean validateById(int id) {
        try {
            FieldRule rule = rules.get(id);
            if (rule != null) {
                return rule.validate(activity);
            }
            // An id with no registered rule yields false.
            return false;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            return true;
        }

    }

    public static class FieldRule {
        String message;
        String pattern;
        View view;

        /**
         * The string resource is resolved through the view's context once, when the rule is built.
         */
        public FieldRule(View view, String pattern, int msg) {
            this.pattern = pattern;
            this.view = view;
            this.message = view.getContext().getString(msg);
        }

        public FieldRule(View view, String pattern, String msg) {
            this.pattern = pattern;
            this.view = view;
            this.message = msg;
        }

        public boolean validate(Activity activity) {
            // All whitespace is stripped before matching, so "138 0013 8000" is tested as
            // "13800138000"; String.matches requires the pattern to cover the whole value.
            String value = getEditText().getText().toString().replaceAll("\\s*", "");

            if (view != null && value.matches(pattern)) {
                // On success a visible error is cleared, but only when the layout has error
                // display enabled.
                if (this.view instanceof TextInputLayout &&
                        ((TextInputLayout) this.view).isErrorEnabled()) {
                    ((TextInputLayout) this.view).setError("");
                }
                return true;
            }

            // A TextInputLayout gets an inline error plus a toast when isErrorEnabled() holds. Otherwise only a
            // toast is shown, through the activity while it is not finishing.
            if (this.view instanceof TextInputLayout &&
                    ((TextInputLayout) this.view).isErrorEnabled()) {
                ((TextInputLayout) this.view).setError(message);
                ToastUtils.show(activity, message);
            } else {
                if (activity != null && !activity.isFinishing()) {
                    ToastUtils.showInActivity(activity, message);
                } else {
                    ToastUtils.show(activity, message);
                }

            }
            // After any failure the field takes focus and is animated so the user sees which one
            // failed.
            this.view.requestFocus();
            ViewAnimator.animate(this.view, 0.85f, 6);
            return false;
        }

        public TextView getEditText() {
            TextView editText = null;
            if (this.view instanceof TextInputLayout) {
                editText = ((TextInputLayout) this.view).getEditText();
            } else if (this.view instanceof TextView) {
                editText = (TextView) this.view;
            }
            return editText;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Non-static so afterTextChanged can pass the enclosing validator's activity to the rule.
     */
    public class ValidateWatcher implements TextWatcher {

        FieldRule rule;

        public ValidateWatcher(FieldRule rule) {
            this.rule = rule;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Revalidates after each edit, so errors appear and clear while the user types.
            rule.validate(activity);
        }
    }


}
