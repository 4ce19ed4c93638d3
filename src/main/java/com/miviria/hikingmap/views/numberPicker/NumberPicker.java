/*
 * Wraps a range of whole numbers on a three-row wheel that is turned by dragging, tapping or
 * typing. The constructor reads sizes and drawables from the NumberPicker style attributes and
 * inflates a layout holding the EditText. Every value change goes through setValueInternal, which
 * fits the number to the range and refreshes the field. onLayout sets the row height that onDraw
 * and onTouchEvent both use. A drag adds its pixels to mScrollOffset and moves the value one step
 * for each row it covers; typed text is applied when the field loses focus or Done is pressed.
 */
package com.miviria.hikingmap.views.numberPicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;

/**
 * Vertical wheel of whole numbers from the min to the max value. The current value sits in the
 * middle in an EditText (the picker's child, so callers can colour it); the values before and
 * after it are drawn above and below with mSelectorWheelPaint. Dragging turns the wheel, tapping
 * above or below steps by one, tapping the middle lets the value be typed. When the range holds
 * more values than the wheel shows, it wraps from max to min and back.
 */
public class NumberPicker extends LinearLayout {

    /**
     * Called only for changes the user makes by dragging, tapping or typing; setValue and the
     * range setters pass no notification.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * The middle row plus one above and one below. It also sets the measured height (three field
     * heights) and the size of range above which the wheel wraps.
     */
    private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;
    /**
     * Default for the optional size attributes; onMeasure skips any bound still equal to it.
     */
    private static final int SIZE_UNSPECIFIED = -1;

    /**
     * Found in the inflated layout by R.id.numberPicker_input; the constructor casts it, so that
     * layout must hold an EditText with this id.
     */
    private final EditText mInputText;
    private final Paint mSelectorWheelPaint;
    private final Drawable mSelectionDivider;
    private final int mSelectionDividerHeight;
    /**
     * Gap between the two divider lines, centred on the wheel's middle; 48dp unless the style sets
     * it.
     */
    private final int mSelectionDividersDistance;
    private final int mSolidColor;
    private final Drawable mVirtualButtonPressedDrawable;
    private final int mMinHeight;
    private final int mMaxHeight;
    private final int mMinWidth;
    private final int mMaxWidth;
    /**
     * How far a finger may move after a press before the press counts as a drag.
     */
    private final int mTouchSlop;

    /**
     * The range and the value start at 0..0 with wrapping off, until setMinValue or setMaxValue is
     * called.
     */
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private boolean mWrapSelectorWheel;
    private OnValueChangeListener mOnValueChangeListener;

    /**
     * Height of one row, a third of the content height; it is zero until the first layout.
     */
    private int mSelectorElementHeight;
    /**
     * Pixels dragged past the last whole step. onTouchEvent keeps it within about half a row and
     * resets it to 0 on down, up and cancel.
     */
    private int mScrollOffset;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /** -1 upper button pressed, 1 lower button pressed, 0 none. */
    private int mPressedButton;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberPickerStyle);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts the dp defaults below (2dp divider height, 48dp divider gap) to pixels.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker, defStyle, 0);
        int layoutResId = a.getResourceId(R.styleable.NumberPicker_internalLayout, R.layout.widget_np_with_selector_wheel);
        // Returned by getSolidColor, which the View framework uses when drawing fading edges.
        mSolidColor = a.getColor(R.styleable.NumberPicker_solidColor, 0);
        mSelectionDivider = a.getDrawable(R.styleable.NumberPicker_selectionDivider);
        mSelectionDividerHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividerHeight, (int) (2 * density));
        mSelectionDividersDistance = a.getDimensionPixelSize(R.styleable.NumberPicker_selectionDividersDistance, (int) (48 * density));
        mMinHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinHeight, SIZE_UNSPECIFIED);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxHeight, SIZE_UNSPECIFIED);
        mMinWidth = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMinWidth, SIZE_UNSPECIFIED);
        mMaxWidth = a.getDimensionPixelSize(R.styleable.NumberPicker_internalMaxWidth, SIZE_UNSPECIFIED);
        mVirtualButtonPressedDrawable = a.getDrawable(R.styleable.NumberPicker_virtualButtonPressedDrawable);
        a.recycle();

        setOrientation(VERTICAL);
        // LinearLayout skips onDraw when it has no background; without this the wheel rows and
        // dividers would not be drawn.
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        LayoutInflater.from(context).inflate(layoutResId, this, true);
        mInputText = (EditText) findViewById(R.id.numberPicker_input);
        mInputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mInputText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Gaining focus selects all, so typing replaces the number; losing focus commits what was
        // typed.
        mInputText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mInputText.selectAll();
                } else {
                    applyTypedValue();
                }
            }
        });
        mInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyTypedValue();
                    hideSoftInput();
                    mInputText.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Copies the field's text size and default colour, so the drawn rows match the middle
        // value.
        mSelectorWheelPaint = new Paint();
        mSelectorWheelPaint.setAntiAlias(true);
        mSelectorWheelPaint.setTextAlign(Paint.Align.CENTER);
        mSelectorWheelPaint.setTextSize(mInputText.getTextSize());
        mSelectorWheelPaint.setColor(mInputText.getTextColors().getDefaultColor());

        updateInputTextView();
    }

    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        mOnValueChangeListener = onValueChangedListener;
    }

    /**
     * Sets the value without telling the listener; a value outside the range is clamped.
     */
    public void setValue(int value) {
        setValueInternal(value, false);
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Raising the minimum above the maximum moves the maximum with it. For example, min 10 with
     * max 5 gives the range 10..10 and the value 10.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        if (mMaxValue < mMinValue)
            mMaxValue = mMinValue;
        if (mValue < mMinValue)
            mValue = mMinValue;
        updateWrapSelectorWheel();
        updateInputTextView();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > mMaxValue)
            mMinValue = mMaxValue;
        if (mValue > mMaxValue)
            mValue = mMaxValue;
        updateWrapSelectorWheel();
        updateInputTextView();
        invalidate();
    }

    @Override
    public int getSolidColor() {
        return mSolidColor;
    }

    /**
     * Wrapping needs more values than rows. For example, 0..2 has 3 values and does not wrap; 0..3
     * has 4 and does.
     */
    private void updateWrapSelectorWheel() {
        mWrapSelectorWheel = (mMaxValue - mMinValue + 1) > SELECTOR_WHEEL_ITEM_COUNT;
    }

    /**
     * Wraps around when the wheel wraps, otherwise clamps to the range. For example, with 0..59 the
     * value after 59 is 0.
     */
    private int fitToRange(int value) {
        // Java's % keeps the sign of the dividend, hence the second modulo. With 0..59: 60 gives
        // (0 + 60) % 60 = 0, and -1 gives (-1 + 60) % 60 = 59.
        int count = mMaxValue - mMinValue + 1;
        if (mWrapSelectorWheel) {
            return mMinValue + (((value - mMinValue) % count) + count) % count;
        }
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    /**
     * Even an unchanged value rewrites the field, so a rejected edit is overwritten with the
     * current number. The listener runs after mValue and the text are updated.
     */
    private void setValueInternal(int value, boolean notify) {
        value = fitToRange(value);
        if (value == mValue) {
            updateInputTextView();
            return;
        }
        int previous = mValue;
        mValue = value;
        updateInputTextView();
        if (notify && mOnValueChangeListener != null)
            mOnValueChangeListener.onValueChange(this, previous, value);
        invalidate();
    }

    /**
     * Without wrapping, the wheel stops at the ends.
     */
    private boolean canChangeBy(int increment) {
        // For example, with 0..2 and the value 2, an increment of 1 is refused, because that range
        // does not wrap.
        return mWrapSelectorWheel || (mValue + increment >= mMinValue && mValue + increment <= mMaxValue);
    }

    private void changeValueBy(int increment) {
        if (canChangeBy(increment))
            setValueInternal(mValue + increment, true);
    }

    private void updateInputTextView() {
        // Compared first so the field, with its cursor and selection, is left alone when it
        // already shows the value.
        String text = String.valueOf(mValue);
        if (!text.contentEquals(mInputText.getText()))
            mInputText.setText(text);
    }

    /**
     * A typed number within the range becomes the value; anything else restores the current one.
     */
    private void applyTypedValue() {
        // Typed numbers are not wrapped. With 0..59, typing 75 restores the shown value; empty or
        // non-numeric text throws NumberFormatException and does the same.
        String text = mInputText.getText().toString();
        try {
            int typed = Integer.parseInt(text.trim());
            if (typed >= mMinValue && typed <= mMaxValue) {
                setValueInternal(typed, true);
                return;
            }
        } catch (NumberFormatException e) {
            // falls through to restore the shown value
        }
        updateInputTextView();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The field is measured with no height limit, so it takes its natural height. For example,
        // a 40px field with no padding gives a 120px picker before the style bounds and the
        // parent's spec apply.
        measureChild(mInputText, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = mInputText.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = mInputText.getMeasuredHeight() * SELECTOR_WHEEL_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        if (mMinWidth != SIZE_UNSPECIFIED)
            width = Math.max(width, mMinWidth);
        if (mMaxWidth != SIZE_UNSPECIFIED)
            width = Math.min(width, mMaxWidth);
        if (mMinHeight != SIZE_UNSPECIFIED)
            height = Math.max(height, mMinHeight);
        if (mMaxHeight != SIZE_UNSPECIFIED)
            height = Math.min(height, mMaxHeight);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Lays out only the EditText, centred in the content area and no wider than it. The row
        // height is kept at least 1 so the drawing and touch arithmetic never work on zero.
        int contentWidth = right - left - getPaddingLeft() - getPaddingRight();
        int contentHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int inputWidth = Math.min(mInputText.getMeasuredWidth(), contentWidth);
        int inputHeight = mInputText.getMeasuredHeight();
        int inputLeft = getPaddingLeft() + (contentWidth - inputWidth) / 2;
        int inputTop = getPaddingTop() + (contentHeight - inputHeight) / 2;
        mInputText.layout(inputLeft, inputTop, inputLeft + inputWidth, inputTop + inputHeight);
        mSelectorElementHeight = Math.max(1, contentHeight / SELECTOR_WHEEL_ITEM_COUNT);
    }

    private int centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = centerY();
        int half = mSelectorElementHeight / 2;

        // The pressed highlight covers everything above the middle row's top edge or below its
        // bottom edge.
        if (mVirtualButtonPressedDrawable != null && mPressedButton != 0) {
            if (mPressedButton < 0)
                mVirtualButtonPressedDrawable.setBounds(0, 0, getWidth(), cy - half);
            else
                mVirtualButtonPressedDrawable.setBounds(0, cy + half, getWidth(), getHeight());
            mVirtualButtonPressedDrawable.draw(canvas);
        }

        // Baseline offset that centres the text on a row's middle.
        float textOffset = -(mSelectorWheelPaint.descent() + mSelectorWheelPaint.ascent()) / 2;
        // range = 3 / 2 + 1 = 2, so rows -2..2 are drawn. The outer two are off the wheel while
        // idle and slide into view during a drag.
        int range = SELECTOR_WHEEL_ITEM_COUNT / 2 + 1;
        for (int i = -range; i <= range; i++) {
            // While idle the middle value is the EditText's; while dragging all rows are drawn.
            if (i == 0 && !mDragging)
                continue;
            int value = mValue + i;
            if (!mWrapSelectorWheel && (value < mMinValue || value > mMaxValue))
                continue;
            value = fitToRange(value);
            // For example, with cy 60, a 40px row and an offset of 10, row -1 lands at 60 - 40 +
            // 10 = 30, before the text offset.
            float y = cy + i * mSelectorElementHeight + mScrollOffset + textOffset;
            canvas.drawText(String.valueOf(value), cx, y, mSelectorWheelPaint);
        }

        if (mSelectionDivider != null) {
            // The top divider ends exactly distance/2 above the centre, and the bottom one starts
            // distance/2 below it.
            int topOfTop = cy - mSelectionDividersDistance / 2 - mSelectionDividerHeight;
            mSelectionDivider.setBounds(0, topOfTop, getWidth(), topOfTop + mSelectionDividerHeight);
            mSelectionDivider.draw(canvas);
            int topOfBottom = cy + mSelectionDividersDistance / 2;
            mSelectionDivider.setBounds(0, topOfBottom, getWidth(), topOfBottom + mSelectionDividerHeight);
            mSelectionDivider.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch is the wheel's: the middle field only takes focus from a tap (see onTouchEvent).
        return isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float y = event.getY();
        int half = mSelectorElementHeight / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over a vertical drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                mDownY = y;
                mLastY = y;
                mDragging = false;
                mScrollOffset = 0;
                // A press above the middle row is -1 and one below is 1; this value is reused as
                // the step on release.
                mPressedButton = y < centerY() - half ? -1 : (y > centerY() + half ? 1 : 0);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving past the slop starts a drag, drops the button press and hides the field,
                // so onDraw draws the middle row as well.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mPressedButton = 0;
                    mInputText.setVisibility(INVISIBLE);
                }
                if (mDragging) {
                    // For example, with 40px rows (half = 20), a 25px pull down makes 25 > 20, so
                    // the offset becomes -15 and the value drops by one. At an end of a range that
                    // does not wrap, the offset snaps to 0 and the wheel stops.
                    mScrollOffset += (int) (y - mLastY);
                    // Pulling down brings the smaller values into the middle.
                    while (mScrollOffset > half) {
                        if (!canChangeBy(-1)) {
                            mScrollOffset = 0;
                            break;
                        }
                        mScrollOffset -= mSelectorElementHeight;
                        changeValueBy(-1);
                    }
                    while (mScrollOffset < -half) {
                        if (!canChangeBy(1)) {
                            mScrollOffset = 0;
                            break;
                        }
                        mScrollOffset += mSelectorElementHeight;
                        changeValueBy(1);
                    }
                    invalidate();
                }
                mLastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                // Releasing after a drag snaps back to whole rows, a tap on either button steps by
                // its ±1, and a tap in the middle focuses the field and opens the keyboard.
                if (mDragging) {
                    mDragging = false;
                    mScrollOffset = 0;
                    mInputText.setVisibility(VISIBLE);
                } else if (mPressedButton != 0) {
                    changeValueBy(mPressedButton);
                } else {
                    mInputText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(mInputText, 0);
                }
                mPressedButton = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the idle look without changing the value.
                mDragging = false;
                mScrollOffset = 0;
                mPressedButton = 0;
                mInputText.setVisibility(VISIBLE);
                invalidate();
                return true;
        }
        return false;
    }
}
