/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), which no registry here serves:
 * only the members that MainActivity and InfoActivity call. A View that draws each line of its
 * LineData over the visible x range, scaled to the values shown, with the legend below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private LineData data;
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "";
    private String noDataText = "";
    private boolean drawBorders, drawGridBackground = true;
    private int gridBackgroundColor = Color.LTGRAY;
    private float visibleXRange = Float.MAX_VALUE;
    private float firstX;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** 替代品不处理触摸 */
    public void setTouchEnabled(boolean enabled) {
    }

    /** 替代品不处理触摸 */
    public void setDragEnabled(boolean enabled) {
    }

    /** 替代品不处理触摸 */
    public void setScaleEnabled(boolean enabled) {
    }

    /** 替代品不处理触摸 */
    public void setPinchZoom(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    /** 不做动画，直接重绘 */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRange = range;
        invalidate();
    }

    public void moveViewToX(float x) {
        firstX = Math.max(0, x);
        invalidate();
    }

    /**
     * Unlike MPAndroidChart's LineChart, which also draws x and y axes with labels and grid lines,
     * this draws only the background, border, lines, fills, circles, description and legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float legendHeight = legend.getFormSize() * 3;
        float w = getWidth(), h = getHeight() - legendHeight;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(0, 0, w, h, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawRect(0, 0, w, h, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(legend.getTextColor());
        paint.setTextSize(legend.getFormSize() * 2);
        if (data == null || data.dataSets.isEmpty()) {
            canvas.drawText(noDataText, 0, h / 2, paint);
            return;
        }
        canvas.drawText(description, w - paint.measureText(description), h - 2, paint);
        // 可见范围内的最大最小值
        float lastX = Math.min(firstX + visibleXRange, Math.max(data.getXValCount() - 1, 1));
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.dataSets) {
            for (Entry e : set.entries) {
                if (e.getXIndex() >= firstX && e.getXIndex() <= lastX) {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        } else if (min == max) {
            min -= 1;
            max += 1;
        }
        float xScale = w / Math.max(lastX - firstX, 1), yScale = h / (max - min);
        float legendX = 0;
        for (LineDataSet set : data.dataSets) {
            Path line = new Path();
            boolean started = false;
            float startX = 0, endX = 0;
            for (Entry e : set.entries) {
                float x = (e.getXIndex() - firstX) * xScale, y = h - (e.getVal() - min) * yScale;
                if (!started) {
                    line.moveTo(x, y);
                    startX = x;
                    started = true;
                } else {
                    line.lineTo(x, y);
                }
                endX = x;
            }
            canvas.save();
            canvas.clipRect(0, 0, w, h);
            if (set.drawFilled && started) {
                Path fill = new Path(line);
                fill.lineTo(endX, h);
                fill.lineTo(startX, h);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color);
            paint.setStrokeWidth(set.lineWidth);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.circleColor);
            for (Entry e : set.entries) {
                canvas.drawCircle((e.getXIndex() - firstX) * xScale, h - (e.getVal() - min) * yScale, set.circleSize, paint);
            }
            canvas.restore();
            // 图例
            float r = legend.getFormSize() / 2;
            paint.setColor(set.color);
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(legendX + r, h + legendHeight / 2, r, paint);
            } else {
                canvas.drawRect(legendX, h + legendHeight / 2 - r, legendX + 2 * r, h + legendHeight / 2 + r, paint);
            }
            paint.setColor(legend.getTextColor());
            String label = set.label == null ? "" : set.label;
            canvas.drawText(label, legendX + 3 * r, h + legendHeight / 2 + r, paint);
            legendX += 4 * r + paint.measureText(label);
        }
    }
}
