package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field of the application forms; a plain EditText under the name the layouts use.
 */
public class InterViewEditText extends AppCompatEditText {

    public InterViewEditText(Context context) {
        super(context);
    }

    public InterViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
