package com.sellevia.agedcareathome.view;

import android.content.Context;

import com.sellevia.agedcareathome.data.model.StaffModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom list of StaffModel rows (typeMsg, and the price when set). A row whose whetherOrders is
 * not "true" is greyed out and cannot be picked; a tap on the others hands the model to the
 * listener (the caller dismisses).
 */
public class BottomDialogFragment extends BottomListFragment {

    private List<StaffModel> staffList = new ArrayList<>();
    private OnStaffSelectedListener listener;

    public BottomDialogFragment() {
    }

    public BottomDialogFragment(List<StaffModel> staffList, Context context) {
        this.staffList = staffList;
    }

    public void setStaffList(List<StaffModel> staffList) {
        this.staffList = staffList;
        refreshRows();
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
    protected void fillRows() {
        for (StaffModel staff : staffList) {
            String price = staff.getPrice();
            String text = price == null || price.isEmpty() ? staff.getTypeMsg() : staff.getTypeMsg() + "  " + price;
            addRow(text, "true".equals(staff.getWhetherOrders()), () -> onRowClick(staff));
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
