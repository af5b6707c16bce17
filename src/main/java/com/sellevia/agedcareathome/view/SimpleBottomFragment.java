package com.sellevia.agedcareathome.view;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of strings; a tap hands the chosen string to the listener (the caller dismisses).
 */
public class SimpleBottomFragment extends DialogFragment {

    private List<String> items = new ArrayList<>();
    private OnChoiceSelectedListener listener;
    private LinearLayout listLayout;

    public SimpleBottomFragment() {
    }

    public SimpleBottomFragment(List<String> items, Context context) {
        this.items = items;
    }

    public void setItems(List<String> items) {
        this.items = items;
        if (listLayout != null) {
            fillRows();
        }
    }

    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
        this.listener = listener;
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
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listLayout = null;
    }

    private void fillRows() {
        listLayout.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(16);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> onRowClick(item));
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View divider = new View(getContext());
            divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
            listLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onRowClick(String item) {
        if (listener != null) {
            listener.onChoiceSelected(item);
        }
    }

    public interface OnChoiceSelectedListener {
        void onChoiceSelected(String choice);
    }
}
