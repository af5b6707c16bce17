/*
 * Feeds BottomListFragment a row for each string, all enabled, and sends the tapped string to the
 * listener. The list is kept as given, so later changes to it appear the next time the rows are
 * filled.
 */
package com.sellevia.agedcareathome.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of strings; a tap hands the chosen string to the listener (the caller dismisses).
 */
public class SimpleBottomFragment extends BottomListFragment {

    private List<String> items = new ArrayList<>();
    private OnChoiceSelectedListener listener;

    public SimpleBottomFragment() {
    }

    public SimpleBottomFragment(List<String> items, Context context) {
        this.items = items;
    }

    public void setItems(List<String> items) {
        // refreshRows rebuilds the rows only while the view exists; before that, onCreateView
        // calls fillRows and picks up the new list.
        this.items = items;
        refreshRows();
    }

    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void fillRows() {
        // Each lambda captures its own item, so a tap reports that row's string; duplicate strings
        // give separate rows.
        for (String item : items) {
            addRow(item, true, () -> onRowClick(item));
        }
    }

    private void onRowClick(String item) {
        // With no listener set, a tap does nothing and the dialog stays open.
        if (listener != null) {
            listener.onChoiceSelected(item);
        }
    }

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(String choice);
    }
}
