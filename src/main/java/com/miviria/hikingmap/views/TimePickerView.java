/*
 * Wraps an inflated layout holding three NumberPickers for hours (0–23), minutes (0–59) and
 * seconds (0–59). The wrapper stores itself as the layout's tag, so code holding only the view can
 * get back to it. The seconds picker can be hidden, but it still keeps a value that setTime writes
 * and getSec reads.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.numberPicker.NumberPicker;

public class TimePickerView {
    Context _cxt;
    LinearLayout _parent_view;
    NumberPicker _hour_picker;
    NumberPicker _min_picker;
    NumberPicker _sec_picker;

    public TimePickerView(Context cxt, boolean disable_sec) {
        _cxt = cxt;
        LayoutInflater inflate = LayoutInflater.from(cxt);
        _parent_view = (LinearLayout) inflate.inflate(R.layout.view_time_select, null);
        _hour_picker = (NumberPicker) _parent_view.findViewById(R.id.hour_picker);
        _min_picker = (NumberPicker) _parent_view.findViewById(R.id.min_picker);
        _sec_picker = (NumberPicker) _parent_view.findViewById(R.id.sec_picker);
        // The tag maps the returned view back to this wrapper.
        _parent_view.setTag(this);


        // Hiding only affects display. getSec still returns the picker's current value.
        if (disable_sec) _sec_picker.setVisibility(View.GONE);
        else _sec_picker.setVisibility(View.VISIBLE);


        initView();
    }

    void initView() {
        // Ranges are set in the constructor, before any setTime call can apply a value.
        _hour_picker.setMinValue(0);
        _hour_picker.setMaxValue(23);

        _min_picker.setMinValue(0);
        _min_picker.setMaxValue(59);

        _sec_picker.setMinValue(0);
        _sec_picker.setMaxValue(59);
    }

    public LinearLayout getView() {
        return _parent_view;
    }

    /**
     * Each value goes to its own picker. Callers should pass values inside the ranges set in
     * initView.
     */
    public void setTime(int hour, int min, int sec) {
        _hour_picker.setValue(hour);
        _min_picker.setValue(min);
        _sec_picker.setValue(sec);
    }

    public int getHour() {
        return _hour_picker.getValue();
    }

    public int getMin() {
        return _min_picker.getValue();
    }

    public int getSec() {
        return _sec_picker.getValue();
    }
}
