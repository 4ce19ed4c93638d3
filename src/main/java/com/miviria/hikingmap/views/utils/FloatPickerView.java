package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.views.numberPicker.NumberPicker;

/**
 * Not a View itself: it inflates a picker pair, whole part and decimals, exposed by getView().
 * With 1 decimal the value runs 0.0 to 999.9 in steps of 0.1.
 */
public class FloatPickerView {
    private static final int MAX_WHOLE = 999;

    Context _cxt;
    LinearLayout _parent_view;
    NumberPicker _i_picker;
    NumberPicker _f_picker;
    int _scale = 1;

    public FloatPickerView(Context cxt, int decimals) {
        _cxt = cxt;
        for (int i = 0; i < decimals; i++)
            _scale *= 10;
        LayoutInflater inflate = LayoutInflater.from(cxt);
        _parent_view = (LinearLayout) inflate.inflate(R.layout.view_float_select, null);
        _i_picker = (NumberPicker) _parent_view.findViewById(R.id.i_picker);
        _f_picker = (NumberPicker) _parent_view.findViewById(R.id.f_picker);
        // The tag lets code holding only the returned view get back to this wrapper.
        _parent_view.setTag(this);

        _i_picker.setMinValue(0);
        _i_picker.setMaxValue(MAX_WHOLE);
        _f_picker.setMinValue(0);
        _f_picker.setMaxValue(_scale - 1);
    }

    public LinearLayout getView() {
        return _parent_view;
    }

    /**
     * Rounds to the picker's decimals: with 1 decimal, 5.26 shows as 5.3.
     */
    public void setValue(double value) {
        long steps = Math.round(value * _scale);
        _i_picker.setValue((int) (steps / _scale));
        _f_picker.setValue((int) (steps % _scale));
    }

    /**
     * Divides the whole number of steps once, so 5 and 3 give exactly 5.3.
     */
    public double getValue() {
        return (double) (_i_picker.getValue() * _scale + _f_picker.getValue()) / _scale;
    }
}
