// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview.view.TimePickerView), written from this
// app's calls: wheels for year, month, day, hour, minute and second (those the type shows), kept
// inside the range; submit or returnData() hands the date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerView extends BasePickerView {

    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] wheels = new WheelView[6];
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            for (int i = 0; i < 6; i++) {
                wheels[i] = custom.findViewById(context.getResources().getIdentifier(WHEEL_IDS[i], "id", context.getPackageName()));
            }
            options.customListener.customLayout(custom);
        } else {
            addTopBar(this::returnData);
            for (int i = 0; i < 6; i++) {
                wheels[i] = new WheelView(context);
            }
            addWheels(wheels);
        }
        startDate = options.startDate != null ? options.startDate : new GregorianCalendar(1900, 0, 1);
        endDate = options.endDate != null ? options.endDate : new GregorianCalendar(2100, 11, 31);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        int[] min = {startDate.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {endDate.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            wheels[i].setCyclic(options.cyclic);
            wheels[i].setRange(min[i], max[i], options.labels[i]);
            wheels[i].setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> {
                limitMonthsAndDays();
                if (options.timeSelectChangeListener != null) {
                    options.timeSelectChangeListener.onTimeSelectChanged(getTime());
                }
            });
        }
        limitMonthsAndDays();
    }

    /** Offers only the months and days of the chosen year and month that lie inside the range. */
    private void limitMonthsAndDays() {
        int year = wheels[0].getValue();
        boolean firstYear = year == startDate.get(Calendar.YEAR);
        boolean lastYear = year == endDate.get(Calendar.YEAR);
        wheels[1].setRange(firstYear ? startDate.get(Calendar.MONTH) + 1 : 1,
                lastYear ? endDate.get(Calendar.MONTH) + 1 : 12, options.labels[1]);
        int month = wheels[1].getValue();
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean firstMonth = firstYear && month == startDate.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month == endDate.get(Calendar.MONTH) + 1;
        wheels[2].setRange(firstMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                lastMonth ? Math.min(days, endDate.get(Calendar.DAY_OF_MONTH)) : days, options.labels[2]);
    }

    private Date getTime() {
        return new GregorianCalendar(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue()).getTime();
    }

    /** Hands the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        // The view passed on is always null here, and a missing OnTimeSelectListener is not
        // checked for. The library passes the view given to show(View) and skips the call when no
        // listener is set.
        options.timeSelectListener.onTimeSelect(getTime(), null);
    }
}
