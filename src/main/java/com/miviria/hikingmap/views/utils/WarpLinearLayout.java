/*
 * Measures children in one greedy pass into rows and rowHeights, then onLayout places them from
 * those lists, so layout relies on the most recent onMeasure. A row ends when the next child would
 * overflow the content width, and addRow re-measures a row's children wider when isFull is set.
 * Every child carries MarginLayoutParams, and margins count in all widths and heights.
 */
package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.miviria.hikingmap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new row when the next one does not fit, with
 * horizontal_Space between children and vertical_Space between rows. grivate places each row
 * (a Gravity value: LEFT, RIGHT or CENTER_HORIZONTAL); with isFull the children of a row are
 * widened evenly until the row fills the width.
 */
public class WarpLinearLayout extends ViewGroup {

    private int grivate = Gravity.LEFT;
    private int horizontalSpace = 0;
    private int verticalSpace = 0;
    private boolean isFull = false;

    /**
     * Filled by onMeasure and read by onLayout; the same index in both lists is one row, and both
     * are cleared on each measure.
     */
    private final List<List<View>> rows = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();

    public WarpLinearLayout(Context context) {
        this(context, null);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from XML keep the field defaults written above.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WarpLinearLayout, defStyleAttr, 0);
        grivate = a.getInt(R.styleable.WarpLinearLayout_grivate, grivate);
        horizontalSpace = a.getDimensionPixelSize(R.styleable.WarpLinearLayout_horizontal_Space, horizontalSpace);
        verticalSpace = a.getDimensionPixelSize(R.styleable.WarpLinearLayout_vertical_Space, verticalSpace);
        isFull = a.getBoolean(R.styleable.WarpLinearLayout_isFull, isFull);
        a.recycle();
    }

    /**
     * Gravity is used only in onLayout, so requestLayout is needed for rows to be placed again.
     */
    public void setGrivate(int grivate) {
        this.grivate = grivate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so rows never wrap; Integer.MAX_VALUE also tells
        // addRow not to widen.
        int available = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        rows.clear();
        rowHeights.clear();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        int maxRowWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // No width is counted as used, so each child may take the whole content width; rows
            // are split only after measuring.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = outerWidth(child);
            int h = outerHeight(child);
            // A child wider than the row still gets a row of its own.
            if (!row.isEmpty() && rowWidth + horizontalSpace + w > available) {
                addRow(row, rowWidth, rowHeight, available);
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                row = new ArrayList<>();
                rowWidth = 0;
                rowHeight = 0;
            }
            // Spacing goes only between children: widths 40 and 50 with a space of 8 make a row 98
            // wide.
            rowWidth += (row.isEmpty() ? 0 : horizontalSpace) + w;
            rowHeight = Math.max(rowHeight, h);
            row.add(child);
        }
        if (!row.isEmpty()) {
            addRow(row, rowWidth, rowHeight, available);
            maxRowWidth = Math.max(maxRowWidth, rowWidth);
        }

        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < rowHeights.size(); i++)
            height += rowHeights.get(i) + (i > 0 ? verticalSpace : 0);
        int width = maxRowWidth + getPaddingLeft() + getPaddingRight();
        // Widened rows fill the content width, so the view takes the whole offered width rather
        // than its widest row.
        if (isFull && widthMode != MeasureSpec.UNSPECIFIED)
            width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private void addRow(List<View> row, int rowWidth, int rowHeight, int available) {
        // The remainder of the integer division is not handed out: a row 31 px short over 3
        // children gives each 10 px and leaves 1 px.
        if (isFull && available != Integer.MAX_VALUE && rowWidth < available) {
            // Example: 3 children in a row 30 px short each get 10 px more.
            int extra = (available - rowWidth) / row.size();
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // The height spec is built from rowHeight, so a MATCH_PARENT child becomes exactly
                // the row's height and a WRAP_CONTENT child is capped by it.
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extra, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY), 0, lp.height));
            }
        }
        rows.add(row);
        rowHeights.add(rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        // START and END become LEFT or RIGHT for the layout direction, and only the horizontal
        // bits are kept; any value other than centre or right lays the row out from the left.
        int gravity = Gravity.getAbsoluteGravity(grivate, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            List<View> row = rows.get(i);
            // Recomputed from measured sizes, so it includes any widening done in addRow.
            int rowWidth = 0;
            for (int j = 0; j < row.size(); j++)
                rowWidth += (j > 0 ? horizontalSpace : 0) + outerWidth(row.get(j));
            int left = getPaddingLeft();
            if (gravity == Gravity.CENTER_HORIZONTAL)
                left += (contentWidth - rowWidth) / 2;
            else if (gravity == Gravity.RIGHT)
                left += contentWidth - rowWidth;
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                left += outerWidth(child) + horizontalSpace;
            }
            // Row heights include child margins, so the next row starts below the tallest outer
            // height of this one.
            top += rowHeights.get(i) + verticalSpace;
        }
    }

    private static int outerWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int outerHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // outerWidth, outerHeight and onLayout cast every child's params to MarginLayoutParams, so
        // only those are accepted.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams)
            return new MarginLayoutParams((MarginLayoutParams) p);
        // Params without margins keep only their width and height, with margins of zero.
        return new MarginLayoutParams(p);
    }
}
