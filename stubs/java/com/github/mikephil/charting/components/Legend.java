// Replaces MPAndroidChart's Legend (the library is served by no registry): when enabled, the chart
// draws each labelled data set's colour and label under the data.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
