// Replaces MPAndroidChart's Description (the library is served by no registry): a text drawn in a
// chart's bottom right corner; a new one holds no text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
