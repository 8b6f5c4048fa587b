/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves:
 * only the members that MainActivity and InfoActivity call. The legend under a chart.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    LegendForm form = LegendForm.SQUARE;
    float formSize = 8f;
    int textColor = Color.BLACK;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getFormSize() {
        return formSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
