// Replaces MPAndroidChart's IndexAxisValueFormatter (the library is served by no registry): an axis
// position that is a whole index into the given labels shows that label; any other shows nothing.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> labels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        this.labels = new ArrayList<>(labels);
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= labels.size() || index != value) {
            return "";
        }
        return labels.get(index);
    }
}
