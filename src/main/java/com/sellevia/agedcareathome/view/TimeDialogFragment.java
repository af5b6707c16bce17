/*
 * Shows a two-column dialog built in code. A tap on a day in the left column refills the right
 * column with that day's times. A tap on a time sends the day and the time, joined by a space, to
 * the listener. The shared state is the models list and the selectedDay index. setModels may be
 * called before or after the view exists, because the columns are only filled while the adapters
 * are alive.
 */
package com.sellevia.agedcareathome.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.sellevia.agedcareathome.data.model.SelectTimeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom two-column picker: days on the left, the chosen day's times on the right. A tap on a
 * time hands "day time" (day, a space, the time) to the listener (the caller dismisses).
 */
public class TimeDialogFragment extends DialogFragment {

    private List<SelectTimeModel> models = new ArrayList<>();
    private OnTimeSelectedListener listener;
    /**
     * Index into models of the day whose times are shown. setModels resets it to 0, and fillDays
     * sets it back to 0 when the list has shrunk below it.
     */
    private int selectedDay;
    private ArrayAdapter<String> dayAdapter;
    private ArrayAdapter<String> timeAdapter;
    private ListView dayList;

    public TimeDialogFragment() {
    }

    public TimeDialogFragment(List<SelectTimeModel> models, Context context) {
        this.models = models;
    }

    /**
     * Before onCreateView, or after onDestroyView, the adapters are null. The list is then only
     * stored, and the next onCreateView fills both columns from it.
     */
    public void setModels(List<SelectTimeModel> models) {
        this.models = models;
        selectedDay = 0;
        if (dayAdapter != null) {
            fillDays();
        }
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 260 dp converted to pixels and shared by both columns; at a density of 2.0 this is 520
        // px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);

        dayList = new ListView(getContext());
        dayList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        dayList.setBackgroundColor(Color.parseColor("#F5F5F5"));
        dayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, new ArrayList<>());
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener((parent, view, position, id) -> onDayClick(position));
        // Zero width with weights 1 and 2 gives the days one third of the row and the times two
        // thirds.
        layout.addView(dayList, new LinearLayout.LayoutParams(0, height, 1));

        ListView timeList = new ListView(getContext());
        timeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        timeList.setAdapter(timeAdapter);
        timeList.setOnItemClickListener((parent, view, position, id) -> onTimeClick(position));
        layout.addView(timeList, new LinearLayout.LayoutParams(0, height, 2));

        // Must run after both lists exist, since fillDays uses dayList, dayAdapter and
        // timeAdapter.
        fillDays();
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomListFragment.toBottom(getDialog());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dayAdapter = null;
        timeAdapter = null;
        dayList = null;
    }

    private void fillDays() {
        dayAdapter.clear();
        for (SelectTimeModel model : models) {
            dayAdapter.add(model.day);
        }
        // Clamps a stale index so the check and fillTimes stay in range; for example, selectedDay
        // 4 with three models becomes 0.
        if (selectedDay >= models.size()) {
            selectedDay = 0;
        }
        if (!models.isEmpty()) {
            // An empty list has no row 0 to check, so the check is skipped.
            dayList.setItemChecked(selectedDay, true);
        }
        fillTimes();
    }

    private void fillTimes() {
        timeAdapter.clear();
        // An out-of-range day, or a day whose time list is null, leaves the right column empty.
        if (selectedDay < models.size() && models.get(selectedDay).time != null) {
            timeAdapter.addAll(models.get(selectedDay).time);
        }
    }

    private void onDayClick(int position) {
        // The list's single-choice mode marks the tapped row itself, so only the times need
        // refilling.
        selectedDay = position;
        fillTimes();
    }

    private void onTimeClick(int position) {
        if (listener != null) {
            // The position indexes the same time list fillTimes loaded; a day of Monday and a time
            // of 09:00 give "Monday 09:00".
            listener.onTimeSelected(models.get(selectedDay).day + " " + models.get(selectedDay).time.get(position));
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }
}
