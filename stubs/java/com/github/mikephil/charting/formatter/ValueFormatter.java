// Replaces MPAndroidChart's ValueFormatter (the library is served by no registry): turns axis
// values and data values into label text. Override the form you need; the others lead to it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /** Whole numbers without decimals, others with one: 12 gives "12", 3.25 gives "3.2". */
    public String getFormattedValue(float value) {
        return new DecimalFormat("#,##0.#").format(value);
    }

    /** The label a chart draws at a data value: a bar's or a point's label. */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        if (entry instanceof BarEntry) {
            return getBarLabel((BarEntry) entry);
        }
        return getPointLabel(entry);
    }

    public String getPointLabel(Entry entry) {
        return getFormattedValue(entry.getY());
    }

    public String getBarLabel(BarEntry barEntry) {
        return getFormattedValue(barEntry.getY());
    }

    /** The label a chart draws at an axis position. */
    public String getAxisLabel(float value) {
        return getFormattedValue(value);
    }
}
