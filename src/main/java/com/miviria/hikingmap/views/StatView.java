/*
 * Draws one filled bar per lap, its height proportional to that lap's speed relative to the
 * fastest lap shown. setLaps turns lap distances and times into speeds, keeping only the most
 * recent MAX_SIGNAL_NUM laps, then notifyUpdate passes the bar count and the maximum speed to
 * DrawPosition and requests a redraw. onSizeChanged gives DrawPosition the inset bounds that
 * DpHelper computes from the view size. onDraw then asks DrawPosition for each bar's rectangle.
 * Bar width depends on both the bounds and the lap count, so it is recomputed whenever either
 * changes.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StatView extends View {
    private DpHelper _dp_values;
    private DrawPosition _draw_helper;
    public final int MIN_SIGNAL_NUM = 10;
    public final int MAX_SIGNAL_NUM = 25;

    private final int SIGNAL_MARGIN_DP = 2;
    private final int SIGNAL_SIZE_DP = 6;
    private List<Double> _laps_speed = new ArrayList<Double>();

    int _signal_color;

    int _workout_type = 6;
    int _unit_type = 1;

    Path _path = new Path();

    public StatView(Context ctx, int week_type, int workout_type, List<Long> laps_time, List<Double> laps_dist) {
        super(ctx);
        _dp_values = new DpHelper(ctx.getResources().getDisplayMetrics().density);
        _draw_helper = new DrawPosition(ctx.getResources().getDisplayMetrics().density);
        _signal_color = Color.parseColor("#eaffb8");
        _unit_type = week_type;
        setWorkoutType(workout_type);
        setLaps(laps_time, laps_dist);
    }

    public void setWorkoutType(int t) {
    }

    public DpHelper getDpHelper() {
        return _dp_values;
    }

    public void setLaps(List<Long> laps_time, List<Double> laps_dist) {
        _laps_speed.clear();
        if (laps_time != null && laps_time.size() > 0) {
            int last_idx = laps_time.size() - 1;
            // Keeps at most MAX_SIGNAL_NUM trailing laps. With 30 laps, last_idx is 29 and
            // first_idx is 29 - 24 = 5, so laps 5..29 give 25 speeds. With 10 laps, first_idx is
            // 0.
            int first_idx = last_idx > MAX_SIGNAL_NUM - 1 ? last_idx - (MAX_SIGNAL_NUM - 1) : 0;
            for (int i = first_idx; i <= last_idx; i++) {
                // laps_dist is indexed in step with laps_time, so it must hold at least as many
                // entries. For example, a distance of 0.5 over a time of 300 gives 0.5 * 3600 /
                // 300 = 6.0.
                double speed = (laps_dist.get(i) * 3600) / (double)laps_time.get(i);
                _laps_speed.add(speed);
            }
        }
        notifyUpdate();
    }

    public void notifyUpdate() {
        // The bar count is clamped to at least MIN_SIGNAL_NUM, so 3 laps still use 10 slots: 3
        // narrow bars are drawn at the left, with empty slots to their right.
        _draw_helper.setSignalNo(_laps_speed.size());
        double max_speed = 0.0;
        if (_laps_speed.size() > 0) {
            for (int i = 0; i < _laps_speed.size(); i++) {
                if (_laps_speed.get(i) > max_speed) max_speed = _laps_speed.get(i);
            }
        }
        // Bar heights are scaled against the unrounded maximum.
        _draw_helper.setMaxValue(max_speed);
        invalidate();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _dp_values.setWH(w, h);
        // DrawPosition copies the rectangle into its own _bound. The bound rectangle exists from
        // this point on, because setWH has just created it through calcBound.
        _draw_helper.setRect(getDpHelper().getBoundRect());
        // bar width depends on the bounds, so recompute it for the new size
        _draw_helper.setSignalNo(_laps_speed.size());
    }

    protected void onDraw(Canvas c) {
        Paint mpaint = new Paint();
        mpaint.setAntiAlias(true);
        if (_laps_speed != null && _laps_speed.size() > 0) {
            int workout_size = _laps_speed.size();
            for (int si = 0; si < workout_size; si++) {
                c.save();
                mpaint.setColor(_signal_color);
                mpaint.setStyle(Paint.Style.FILL);
                // si is the slot position, so bars are laid out left to right in lap order, oldest
                // kept lap first.
                c.drawRect(_draw_helper.getSignalRect(si, _laps_speed.get(si)), mpaint);
                c.restore();
            }
        }
        super.onDraw(c);
    }

    class DrawPosition {
        public Rect _bound;
        public int _signal_margin;
        public int _signal_size;
        /**
         * The starting value only holds until setSignalNo first runs, which the constructor
         * triggers through setLaps.
         */
        public int _signal_num = 10;
        public double _signal_max_value;
        private float _density = 1.0f;

        public DrawPosition(float density) {
            _bound = new Rect();
            _density = density;
            _signal_margin = (int) (SIGNAL_MARGIN_DP * density);
            _signal_size = (int) (SIGNAL_SIZE_DP * density);
        }

        void setMaxValue(double max_value) {_signal_max_value = max_value;}

        void setRect(Rect bound) {_bound.set(bound);}

        Rect getBoundRect() {return _bound;}

        void setSignalNo(int signal_no) {
            if (signal_no < MIN_SIGNAL_NUM) _signal_num = MIN_SIGNAL_NUM;
            else if (signal_no > MAX_SIGNAL_NUM) _signal_num = MAX_SIGNAL_NUM;
            else _signal_num = signal_no;

            // Slot width is what remains of the bound width after one margin per slot. With a
            // width of 300, a margin of 4 and 10 slots, this is (300 - 40) / 10 = 26.
            int viewOfMargin = (_bound.right - _bound.left) - (_signal_margin * _signal_num);
            _signal_size = viewOfMargin / _signal_num;
        }

        Rect getSignalRect(int pos, double value) {
            Rect bound = getBoundRect();

            Rect signal_rect = new Rect();
            // Each bar is preceded by its own margin. With margin 4 and size 26, slot 0 starts at
            // left + 4 and slot 1 starts at left + 8 + 26 = left + 34.
            signal_rect.left = bound.left + (_signal_margin * (pos + 1)) + (pos * _signal_size);
            signal_rect.right = signal_rect.left + _signal_size;
            signal_rect.bottom = bound.bottom;
            // The fastest lap spans the full bound height. A lap at half the maximum speed rises
            // half that height from the bottom edge.
            signal_rect.top = bound.bottom - (int) ((bound.bottom - bound.top + 1) * (value / _signal_max_value));
            return signal_rect;
        }
    }

    public class DpHelper {
        private Rect _bound_rect;
        private int _bound_margin_size;
        private float _density = 1.0f;
        private int _w = 0;
        private int _h = 0;
        public final int BOUND_MARGIN = 10;

        public DpHelper(float density) {
            setDensity(density);
        }

        public void setDensity(float density) {
            _density = density + 0.5f;
            // The margin uses the density as passed in, not the adjusted _density. A density of
            // 2.0 gives 20 px on every side.
            _bound_margin_size = (int) (density * BOUND_MARGIN);
            // The bound can only be recomputed once setWH has supplied a positive size.
            if (_w > 0 && _h > 0) {
                calcBound();
            }
        }

        public void setWH(int w, int h) {
            _w = w;
            _h = h;
            calcBound();
        }

        public int getBoundMarginSize() { return _bound_margin_size; }

        /**
         * Returns null until setWH has been called, because calcBound creates the rectangle
         * lazily.
         */
        public Rect getBoundRect() {
            return _bound_rect;
        }

        private void calcBound() {
            if (_bound_rect == null) _bound_rect = new Rect();
            _bound_rect.left = _bound_margin_size;
            _bound_rect.top = _bound_margin_size;
            // Right and bottom are measured in from the view size. A 400 x 200 view with a 20 px
            // margin gives the bound (20, 20, 380, 180).
            _bound_rect.right = _w - _bound_margin_size;
            _bound_rect.bottom = _h - _bound_margin_size;
        }
    }
}
