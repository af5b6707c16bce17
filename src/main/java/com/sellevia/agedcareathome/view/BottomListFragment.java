package com.sellevia.agedcareathome.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the bottom list dialogs: a full-width list of text rows at the bottom of the screen.
 */
public abstract class BottomListFragment extends DialogFragment {

    private LinearLayout listLayout;

    /**
     * Adds the rows through addRow; runs when the view is made and again after refreshRows.
     */
    protected abstract void fillRows();

    /**
     * Rebuilds the rows if the list is showing (the items changed).
     */
    protected void refreshRows() {
        if (listLayout != null) {
            listLayout.removeAllViews();
            fillRows();
        }
    }

    /**
     * A centred row with a divider under it; a disabled row is grey and takes no taps.
     */
    protected void addRow(String text, boolean enabled, Runnable onClick) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.parseColor(enabled ? "#333333" : "#BBBBBB"));
        row.setEnabled(enabled);
        if (enabled) {
            row.setOnClickListener(v -> onClick.run());
        }
        listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        listLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.WHITE);
        scrollView.addView(listLayout);
        fillRows();
        return scrollView;
    }

    @Override
    public void onStart() {
        super.onStart();
        toBottom(getDialog());
    }

    /**
     * Places the dialog's window at the bottom of the screen, full width.
     */
    static void toBottom(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listLayout = null;
    }
}
