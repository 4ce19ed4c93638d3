package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A small text badge (a count) drawn over the corner or edge of a target view. It is drawn in the
 * target's overlay, so the target stays where it is in its parent (a RadioButton stays in its
 * RadioGroup). It starts hidden; show() and hide() put it on and take it off.
 *
 * Positions follow a phone keypad over the target: 1 2 3 along the top (left, centre, right),
 * 4 5 6 across the middle, 7 8 9 along the bottom.
 */
public class BadgeView extends TextView {

    private final View target;
    private int badgePosition = 3;
    private boolean showing = false;
    private final BadgeDrawable badgeDrawable;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (4 * density);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        badgeDrawable = new BadgeDrawable();
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                badgeDrawable.setBounds(0, 0, right - left, bottom - top);
            }
        });
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        target.invalidate();
    }

    public void show() {
        if (!showing) {
            showing = true;
            badgeDrawable.setBounds(0, 0, target.getWidth(), target.getHeight());
            target.getOverlay().add(badgeDrawable);
        }
        target.invalidate();
    }

    public void hide() {
        if (showing) {
            showing = false;
            target.getOverlay().remove(badgeDrawable);
        }
        target.invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from TextView's constructor, before target is set.
        if (target != null)
            target.invalidate();
    }

    /**
     * Draws this badge, measured to its text and at least as wide as it is tall, at the chosen
     * place within the target's bounds.
     */
    private class BadgeDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            if (getVisibility() != VISIBLE)
                return;
            int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(spec, spec);
            int h = getMeasuredHeight();
            int w = Math.max(getMeasuredWidth(), h);
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            layout(0, 0, w, h);

            int index = Math.max(1, Math.min(9, badgePosition)) - 1;
            int row = index / 3;
            int col = index % 3;
            int width = getBounds().width();
            int height = getBounds().height();
            int x = col == 0 ? 0 : (col == 1 ? (width - w) / 2 : width - w);
            int y = row == 0 ? 0 : (row == 1 ? (height - h) / 2 : height - h);

            int save = canvas.save();
            canvas.translate(getBounds().left + x, getBounds().top + y);
            BadgeView.this.draw(canvas);
            canvas.restoreToCount(save);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
