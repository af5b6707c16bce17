/*
 * Intercepts text context menu commands and drops both paste variants. Every other command, such
 * as copy or select all, still reaches the normal handling.
 */
package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Password field that refuses paste from its text menu.
 */
public class CanNotPasteEditView extends AppCompatEditText {

    public CanNotPasteEditView(Context context) {
        super(context);
    }

    public CanNotPasteEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanNotPasteEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning false reports the item as unhandled, so clipboard text is never inserted
        // through the menu.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
