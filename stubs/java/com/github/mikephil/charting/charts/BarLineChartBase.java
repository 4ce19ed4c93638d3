// Replaces MPAndroidChart's BarLineChartBase (the library is served by no registry): draws bar and
// line data sets scaled to the view, with the axes, the labels their value formatters give, the
// value labels, the legend and the description; at most the visible x range is shown at a time,
// and a drag moves it when touch and drag are enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean dragXEnabled = true;
    private boolean dragYEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoomEnabled = true;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    /** Left end of the shown x range; the draw keeps it inside the data. */
    private float viewX = -Float.MAX_VALUE;

    // Ranges of the last draw: all x values, and the x and y values mapped onto the content area.
    private float xMinAll;
    private float xMaxAll;
    private float xLow;
    private float xHigh;
    private float yLow;
    private float yHigh;
    private float lastTouch;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDragXEnabled(boolean enabled) {
        dragXEnabled = enabled;
    }

    /** Stored only: a drag moves the x range alone. */
    public void setDragYEnabled(boolean enabled) {
        dragYEnabled = enabled;
    }

    /** Stored only, like the other zoom settings: this chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /** Stored only: this chart highlights no values. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /** A light grey background behind the data area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** At most this much of the x axis is shown at a time. */
    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleXRangeMaximum = maxXRange;
        invalidate();
    }

    /** Shows the x range from xValue on, moved back as far as needed to stay within the data. */
    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    /** True where the x axis runs up the side and the values grow to the right. */
    protected boolean isHorizontal() {
        return false;
    }

    /**
     * Handles only a one-finger drag along x, and only while part of the x range is hidden. Unlike
     * the library, there is no pinch or double-tap zoom, no fling that keeps moving after release,
     * and no highlight on tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled() || !dragEnabled || !dragXEnabled || xHigh - xLow >= xMaxAll - xMinAll) {
            return super.onTouchEvent(event);
        }
        RectF c = getViewPortHandler().getContentRect();
        float position = isHorizontal() ? event.getY() : event.getX();
        float size = isHorizontal() ? -c.height() : c.width();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            viewX -= (position - lastTouch) / size * (xHigh - xLow);
            invalidate();
        }
        lastTouch = position;
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas, T data) {
        BarData barData = data instanceof BarData ? (BarData) data
                : data instanceof CombinedData ? ((CombinedData) data).getBarData() : null;
        float halfBar = barData != null ? barData.getBarWidth() / 2f : 0f;
        XAxis xAxis = getXAxis();
        boolean horizontal = isHorizontal();

        // x: every entry, bars whole, of which at most the visible range is shown
        xMinAll = Float.isNaN(xAxis.getAxisMinimum()) ? data.getXMin() - halfBar : xAxis.getAxisMinimum();
        xMaxAll = Float.isNaN(xAxis.getAxisMaximum()) ? data.getXMax() + halfBar : xAxis.getAxisMaximum();
        if (xMaxAll - xMinAll <= 0) {
            xMinAll -= 0.5f;
            xMaxAll += 0.5f;
        }
        float shown = Math.min(visibleXRangeMaximum, xMaxAll - xMinAll);
        viewX = Math.max(xMinAll, Math.min(viewX, xMaxAll - shown));
        xLow = viewX;
        xHigh = viewX + shown;

        // y: every entry with a tenth of room above and below; bars grow from 0
        yLow = data.getYMin();
        yHigh = data.getYMax();
        if (barData != null) {
            yLow = Math.min(0f, yLow);
            yHigh = Math.max(0f, yHigh);
        }
        float space = yHigh > yLow ? (yHigh - yLow) * 0.1f : Math.max(1f, Math.abs(yHigh) * 0.1f);
        if (barData == null || yLow < 0) {
            yLow -= space;
        }
        yHigh += space;
        // Only the left axis' minimum and maximum are read, and the right axis shows the same
        // range and label positions. In the library, each y axis takes its own range from the data
        // sets that depend on it.
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            yLow = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yHigh = axisLeft.getAxisMaximum();
        }
        if (yHigh <= yLow) {
            yHigh = yLow + 1f;
        }

        // labels
        textPaint.setTextSize(dp(10));
        textPaint.setColor(Color.DKGRAY);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        float pad = dp(6);
        float gap = dp(4);
        float[] xTicks = ticks(xLow, xHigh, xAxis);
        float[] yTicks = ticks(yLow, yHigh, axisLeft);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        String[] xTexts = labels(xTicks, xAxis, xLabels);
        String[] leftTexts = labels(yTicks, axisLeft, axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled());
        String[] rightTexts = labels(yTicks, axisRight, axisRight.isEnabled() && axisRight.isDrawLabelsEnabled());

        List<IDataSet<? extends Entry>> legendSets = new ArrayList<>();
        if (getLegend().isEnabled()) {
            for (IDataSet<? extends Entry> set : data.getDataSets()) {
                if (set.getLabel() != null && set.getLabel().length() > 0) {
                    legendSets.add(set);
                }
            }
        }
        Description description = getDescription();
        boolean drawDescription = description != null && description.isEnabled()
                && description.getText() != null && description.getText().length() > 0;
        float bottomLine = legendSets.isEmpty() && !drawDescription ? 0f : textH + gap;

        // the content area, inside the labels
        float left;
        float top;
        float right;
        float bottom;
        if (!horizontal) {
            left = pad + widest(leftTexts, gap);
            right = getWidth() - pad - widest(rightTexts, gap);
            top = pad + (xLabels && !xAtBottom ? textH + gap : 0f);
            bottom = getHeight() - pad - bottomLine - (xLabels && xAtBottom ? textH + gap : 0f);
        } else {
            left = pad + (xAtBottom ? widest(xTexts, gap) : 0f);
            right = getWidth() - pad - (xAtBottom ? 0f : widest(xTexts, gap));
            top = pad + (leftTexts != null ? textH + gap : 0f);
            bottom = getHeight() - pad - bottomLine - (rightTexts != null ? textH + gap : 0f);
        }
        getViewPortHandler().setContentRect(left, top, right, bottom);
        RectF c = getViewPortHandler().getContentRect();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, paint);
        }

        // grid lines at the label positions
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(0.5f));
        paint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xTicks) {
                drawAcross(canvas, c, true, px(x, 0f), py(x, 0f));
            }
        }
        if ((axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled())
                || (axisRight.isEnabled() && axisRight.isDrawGridLinesEnabled())) {
            for (float y : yTicks) {
                drawAcross(canvas, c, false, px(xLow, y), py(xLow, y));
            }
        }

        // axis lines
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            if (!horizontal) {
                float y = xAtBottom ? c.bottom : c.top;
                canvas.drawLine(c.left, y, c.right, y, paint);
            } else {
                float x = xAtBottom ? c.left : c.right;
                canvas.drawLine(x, c.top, x, c.bottom, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            if (!horizontal) {
                canvas.drawLine(c.left, c.top, c.left, c.bottom, paint);
            } else {
                canvas.drawLine(c.left, c.top, c.right, c.top, paint);
            }
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            if (!horizontal) {
                canvas.drawLine(c.right, c.top, c.right, c.bottom, paint);
            } else {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, paint);
            }
        }

        // axis labels
        float centerShift = textH / 2f - fm.descent;
        if (xTexts != null) {
            for (int i = 0; i < xTicks.length; i++) {
                if (!horizontal) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = xAtBottom ? c.bottom + gap - fm.ascent : c.top - gap - fm.descent;
                    canvas.drawText(xTexts[i], px(xTicks[i], 0f), y, textPaint);
                } else {
                    textPaint.setTextAlign(xAtBottom ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    float x = xAtBottom ? c.left - gap : c.right + gap;
                    canvas.drawText(xTexts[i], x, py(xTicks[i], 0f) + centerShift, textPaint);
                }
            }
        }
        if (leftTexts != null) {
            for (int i = 0; i < yTicks.length; i++) {
                if (!horizontal) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(leftTexts[i], c.left - gap, py(xLow, yTicks[i]) + centerShift, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(leftTexts[i], px(xLow, yTicks[i]), c.top - gap - fm.descent, textPaint);
                }
            }
        }
        if (rightTexts != null) {
            for (int i = 0; i < yTicks.length; i++) {
                if (!horizontal) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(rightTexts[i], c.right + gap, py(xLow, yTicks[i]) + centerShift, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(rightTexts[i], px(xLow, yTicks[i]), c.bottom + gap - fm.ascent, textPaint);
                }
            }
        }

        // the data: bars under lines; with only part of the x range shown, the rest is cut off
        float margin = dp(8);
        RectF clip = new RectF(c.left - margin, c.top - margin, c.right + margin, c.bottom + margin);
        if (shown < xMaxAll - xMinAll) {
            if (horizontal) {
                clip.top = c.top;
                clip.bottom = c.bottom;
            } else {
                clip.left = c.left;
                clip.right = c.right;
            }
        }
        canvas.save();
        canvas.clipRect(clip);
        float phase = getPhaseY();
        RectF bar = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (!(set instanceof IBarDataSet)) {
                continue;
            }
            // Each set gives one colour to all its bars, and each entry makes a single bar of its
            // y value. The library can colour bars per entry and stack or group them.
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x0 = e.getX() - halfBar;
                float x1 = e.getX() + halfBar;
                float y = e.getY() * phase;
                bar.set(px(x0, 0f), py(x0, 0f), px(x1, y), py(x1, y));
                bar.sort();
                canvas.drawRect(bar, paint);
            }
        }
        for (IDataSet<? extends Entry> set : data.getDataSets()) {
            if (set instanceof ILineDataSet) {
                drawLine(canvas, (ILineDataSet) set, phase);
            }
        }
        canvas.restore();

        // value labels
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            // Value labels keep the dark grey set for the axis labels rather than the set's value
            // text colour, which the library uses.
            textPaint.setTextSize(dp(set.getValueTextSize()));
            Paint.FontMetrics vm = textPaint.getFontMetrics();
            float lift = set instanceof ILineDataSet ? dp(((ILineDataSet) set).getCircleRadius()) + gap : gap;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getX() < xLow || e.getX() > xHigh || e.getY() < yLow || e.getY() > yHigh) {
                    continue;
                }
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, getViewPortHandler());
                if (text == null || text.length() == 0) {
                    continue;
                }
                float y = e.getY() * phase;
                float x = px(e.getX(), y);
                float yPixel = py(e.getX(), y);
                if (horizontal) {
                    textPaint.setTextAlign(y >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, y >= 0 ? x + gap : x - gap, yPixel + (vm.descent - vm.ascent) / 2f - vm.descent, textPaint);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, x, y >= 0 ? yPixel - lift - vm.descent : yPixel + lift - vm.ascent, textPaint);
                }
            }
        }

        // legend on the left and description on the right of the bottom line
        textPaint.setTextSize(dp(10));
        float baseline = getHeight() - pad - fm.descent;
        float x = pad;
        textPaint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        for (IDataSet<? extends Entry> set : legendSets) {
            float box = textH * 0.6f;
            paint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, paint);
            x += box + gap;
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + 3 * gap;
        }
        if (drawDescription) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - pad, baseline, textPaint);
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set, float phase) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            xs[i] = px(e.getX(), e.getY() * phase);
            ys[i] = py(e.getX(), e.getY() * phase);
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            // Only the cubic mode curves, with a fixed smoothing of 0.2, and the set's cubic
            // intensity is not read. Every other mode, stepped and horizontal Bezier included, is
            // drawn as straight segments, unlike the library.
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                // the curve leaves each point along the line joining its neighbours
                int before = Math.max(i - 2, 0);
                int after = Math.min(i + 1, count - 1);
                float k = 0.2f;
                path.cubicTo(xs[i - 1] + (xs[i] - xs[before]) * k, ys[i - 1] + (ys[i] - ys[before]) * k,
                        xs[i] - (xs[after] - xs[i - 1]) * k, ys[i] - (ys[after] - ys[i - 1]) * k, xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        if (!set.isDrawCirclesEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        float radius = dp(set.getCircleRadius());
        for (int i = 0; i < count; i++) {
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(xs[i], ys[i], radius, paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(xs[i], ys[i], radius / 2f, paint);
            }
        }
    }

    /** A line across the content area at a label position of the x axis (alongX) or the y axis. */
    private void drawAcross(Canvas canvas, RectF c, boolean alongX, float x, float y) {
        if (alongX != isHorizontal()) {
            canvas.drawLine(x, c.top, x, c.bottom, paint);
        } else {
            canvas.drawLine(c.left, y, c.right, y, paint);
        }
    }

    /** Horizontal pixel of the value (x, y). */
    private float px(float x, float y) {
        RectF c = getViewPortHandler().getContentRect();
        if (isHorizontal()) {
            return c.left + (y - yLow) / (yHigh - yLow) * c.width();
        }
        return c.left + (x - xLow) / (xHigh - xLow) * c.width();
    }

    /** Vertical pixel of the value (x, y). */
    private float py(float x, float y) {
        RectF c = getViewPortHandler().getContentRect();
        if (isHorizontal()) {
            return c.bottom - (x - xLow) / (xHigh - xLow) * c.height();
        }
        return c.bottom - (y - yLow) / (yHigh - yLow) * c.height();
    }

    /**
     * Label positions from low to high: the multiples of a round step (1, 2 or 5 times a power of
     * ten, at least the axis granularity) that gives about the axis' label count.
     */
    private static float[] ticks(float low, float high, AxisBase axis) {
        double raw = (high - low) / axis.getLabelCount();
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude * 10;
        for (int m : new int[]{1, 2, 5}) {
            if (magnitude * m >= raw) {
                step = magnitude * m;
                break;
            }
        }
        step = Math.max(step, axis.getGranularity());
        long first = (long) Math.ceil(low / step - 1e-6);
        long last = (long) Math.floor(high / step + 1e-6);
        float[] ticks = new float[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = (float) ((first + i) * step);
        }
        return ticks;
    }

    /** The axis' labels at the positions, null when the axis draws none. */
    private static String[] labels(float[] ticks, AxisBase axis, boolean draw) {
        if (!draw) {
            return null;
        }
        String[] texts = new String[ticks.length];
        for (int i = 0; i < ticks.length; i++) {
            String text = axis.getValueFormatter().getAxisLabel(ticks[i]);
            texts[i] = text == null ? "" : text;
        }
        return texts;
    }

    /** Width of the widest text plus gap, 0 without texts. */
    private float widest(String[] texts, float gap) {
        if (texts == null) {
            return 0f;
        }
        float width = 0f;
        for (String text : texts) {
            width = Math.max(width, textPaint.measureText(text));
        }
        return width + gap;
    }
}
