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

import com.sellevia.agedcareathome.data.model.StaffModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of StaffModel rows (typeMsg, and the price when set). A row whose whetherOrders is
 * not "true" is greyed out and cannot be picked; a tap on the others hands the model to the
 * listener (the caller dismisses).
 */
public class BottomDialogFragment extends DialogFragment {

    private List<StaffModel> staffList = new ArrayList<>();
    private OnStaffSelectedListener listener;
    private LinearLayout listLayout;

    public BottomDialogFragment() {
    }

    public BottomDialogFragment(List<StaffModel> staffList, Context context) {
        this.staffList = staffList;
    }

    public void setStaffList(List<StaffModel> staffList) {
        this.staffList = staffList;
        if (listLayout != null) {
            fillRows();
        }
    }

    public void setOnStaffSelectedListener(OnStaffSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the dialog if it is showing.
     */
    public void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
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
        for (StaffModel staff : staffList) {
            TextView row = new TextView(getContext());
            String price = staff.getPrice();
            row.setText(price == null || price.isEmpty() ? staff.getTypeMsg() : staff.getTypeMsg() + "  " + price);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            if ("true".equals(staff.getWhetherOrders())) {
                row.setTextColor(Color.parseColor("#333333"));
                row.setOnClickListener(v -> onRowClick(staff));
            } else {
                row.setTextColor(Color.parseColor("#BBBBBB"));
                row.setEnabled(false);
            }
            listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View divider = new View(getContext());
            divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
            listLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void onRowClick(StaffModel staff) {
        if (listener != null) {
            listener.onStaffSelected(staff);
        }
    }

    public interface OnStaffSelectedListener {
        void onStaffSelected(StaffModel staff);
    }
}
