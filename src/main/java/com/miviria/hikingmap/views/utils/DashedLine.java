package com.miviria.hikingmap.views.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.miviria.hikingmap.R;

public class DashedLine extends View {
    private static final String TAG = "DashedLine";
    private static final Boolean DEBUG = false;
    private static final int SPACE_X = 0;
    private static final int SPACE_Y = 20;

    /**
     * Field initialisers run after the super constructor and before setColor, so this default is
     * in place and setColor can replace it.
     */
    private int color = getResources().getColor(R.color.main_green);
    private float endX;

    public DashedLine(Context context, AttributeSet attrs){
        super(context, attrs);
        setColor(context, attrs);
    }

    public DashedLine(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setColor(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        if(DEBUG) Log.d(TAG, "onDraw color: "+color);
        paint.setColor(color);
        paint.setStrokeWidth(5);

        Path path = new Path();
        path.moveTo(SPACE_X, SPACE_Y);
        path.lineTo(endX - SPACE_X, SPACE_Y);
        // 5 px dashes with 5 px gaps, with a phase offset of 1 px.
        paint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the measure spec's size rather than the measured width, so under an
        // AT_MOST spec the line spans the whole width it is offered.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if(DEBUG) Log.d(TAG, "onMeasure, w: "+w+", h: "+h);

        endX = w;
    }

    /**
     * Reads the attribute as a string, so it must be something Color.parseColor accepts, such as
     * "#RRGGBB". An unparsable string makes parseColor throw IllegalArgumentException.
     */
    private void setColor(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashedLine);
        String colorString = typedArray.getString(0);
        // keep the default color when the attribute is not set
        if (colorString != null) {
            color = Color.parseColor(colorString);
        }
        // The TypedArray is recycled only after the value has been read.
        typedArray.recycle();
    }
}
