/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves:
 * only the members that MainActivity and InfoActivity call. One line: its entries, label and style.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    /**
     * Public here, unlike the library, which keeps a data set's entries and style protected and
     * reaches them through methods such as getYVals.
     */
    public final List<Entry> entries;
    public final String label;
    public float lineWidth = 1f;
    public float circleSize = 3f;
    public int color = Color.BLUE;
    public int circleColor = Color.BLUE;
    public int fillColor = Color.BLUE;
    public boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** 替代品不画数值 */
    public void setValueTextColor(int color) {
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    /** 替代品不做高亮 */
    public void setHighLightColor(int color) {
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
