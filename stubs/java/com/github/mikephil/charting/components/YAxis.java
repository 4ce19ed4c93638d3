// Replaces MPAndroidChart's YAxis (the library is served by no registry): the left or right axis of
// the entries' y values.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
