/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves:
 * only the members that MainActivity and InfoActivity call. The x values and the lines of a chart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    public final List<String> xVals;
    public final List<LineDataSet> dataSets;

    public LineData() {
        this(new ArrayList<String>(), new ArrayList<LineDataSet>());
    }

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    public boolean removeDataSet(LineDataSet set) {
        return set != null && dataSets.remove(set);
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getXValCount() {
        return xVals.size();
    }

    /**
     * This stub only appends; in MPAndroidChart, addEntry also updates the y range and entry
     * count.
     */
    public void addEntry(Entry entry, int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.entries.add(entry);
        }
    }
}
