// Replaces MPAndroidChart's ComponentBase (the library is served by no registry): a part of a
// chart (axis, legend, description) that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
