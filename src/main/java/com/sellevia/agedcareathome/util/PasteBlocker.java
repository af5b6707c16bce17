/*
 * Blocks the menus in two ways: view flags remove long press and text selection, and one callback
 * refuses to create any action mode. The same callback serves for selection and, from API 23, for
 * the insertion handle, where Paste is offered.
 */
package com.sellevia.agedcareathome.util;

import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Turns off long press, text selection and the copy/paste action menus of a field. block is an
 * alias of disablePaste.
 */
public class PasteBlocker {

    public static void disablePaste(EditText editText) {
        ActionMode.Callback noMenu = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode before it starts, so no menu is ever
                // shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        // Long press is the usual way to start selection and the paste menu, so it is switched off
        // first.
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setCustomSelectionActionModeCallback(noMenu);
        // setCustomInsertionActionModeCallback only exists from API 23; older devices get the
        // selection callback alone.
        if (Build.VERSION.SDK_INT >= 23) {
            editText.setCustomInsertionActionModeCallback(noMenu);
        }
    }

    public static void block(EditText editText) {
        disablePaste(editText);
    }
}
