package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText whose left and right compound drawables (a search icon, say) act as buttons. A touch
 * that ends on one goes to the DrawableClickListener, and the view sees it cancelled; it is caught
 * before any OnTouchListener, so a listener that consumes every touch does not hide it.
 */
public class CustomEditText extends EditText {

    public interface DrawableClickListener {
        enum DrawablePosition { LEFT, RIGHT }

        void onClick(DrawablePosition target);
    }

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (clickListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            int x = (int) event.getX();
            Drawable right = drawables[2];
            Drawable left = drawables[0];
            // The padding beside a drawable counts as part of it.
            if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                cancelTouch(event);
                clickListener.onClick(DrawableClickListener.DrawablePosition.RIGHT);
                return true;
            }
            if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
                cancelTouch(event);
                clickListener.onClick(DrawableClickListener.DrawablePosition.LEFT);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void cancelTouch(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }
}
