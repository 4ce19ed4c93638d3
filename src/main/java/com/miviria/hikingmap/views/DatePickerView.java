package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.numberPicker.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Year, month and day wheels. Months are 1-based here (January is 1), and the day wheel always
 * ends at the last day of the chosen month, so 31 becomes 30 when April is chosen.
 */
public class DatePickerView {
    Context _cxt;
    LinearLayout _parent_view;
    NumberPicker _year_picker;
    NumberPicker _month_picker;
    NumberPicker _day_picker;

    public DatePickerView(Context cxt) {
        _cxt = cxt;
        LayoutInflater inflate = LayoutInflater.from(cxt);
        _parent_view = (LinearLayout) inflate.inflate(R.layout.view_date_select, null);
        _year_picker = (NumberPicker) _parent_view.findViewById(R.id.year_picker);
        _month_picker = (NumberPicker) _parent_view.findViewById(R.id.month_picker);
        _day_picker = (NumberPicker) _parent_view.findViewById(R.id.day_picker);
        // The tag lets code holding only the returned view get back to this wrapper.
        _parent_view.setTag(this);

        initView();
    }

    void initView() {
        // Until setYearPickerRange narrows it, any year from 1900 to 2100 can be picked.
        _year_picker.setMinValue(1900);
        _year_picker.setMaxValue(2100);

        _month_picker.setMinValue(1);
        _month_picker.setMaxValue(12);

        _day_picker.setMinValue(1);
        _day_picker.setMaxValue(31);

        // Today until setDate is called.
        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        _year_picker.setOnValueChangedListener(listener);
        _month_picker.setOnValueChangedListener(listener);
    }

    public LinearLayout getView() {
        return _parent_view;
    }

    /**
     * month is 1-based. A year outside the wheel's range shows the nearest end of the range.
     */
    public void setDate(int year, int month, int day) {
        _year_picker.setValue(year);
        _month_picker.setValue(month);
        updateDayRange();
        _day_picker.setValue(day);
    }

    /**
     * The year now shown is kept if it lies in the new range, otherwise the nearest end is shown.
     */
    public void setYearPickerRange(int minYear, int maxYear) {
        int year = _year_picker.getValue();
        _year_picker.setMinValue(minYear);
        _year_picker.setMaxValue(maxYear);
        _year_picker.setValue(Math.max(minYear, Math.min(year, maxYear)));
        updateDayRange();
    }

    /**
     * The chosen date at midnight; Calendar.MONTH is 0-based as usual.
     */
    public Calendar getCalendar() {
        return new GregorianCalendar(_year_picker.getValue(), _month_picker.getValue() - 1, _day_picker.getValue());
    }

    private void updateDayRange() {
        Calendar calendar = new GregorianCalendar(_year_picker.getValue(), _month_picker.getValue() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = _day_picker.getValue();
        _day_picker.setMaxValue(maxDay);
        if (day > maxDay) {
            _day_picker.setValue(maxDay);
        }
    }
}
