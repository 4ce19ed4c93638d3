/*
 * Renders an image view through an optional mask drawable, with an optional border drawable drawn
 * on top and an optional grayscale look while pressed. setFrame records the view's size and sizes
 * both drawables to it. onDraw then composes mask, image and border into an offscreen ARGB_4444
 * bitmap and copies that bitmap to the screen. The bitmap is reallocated when the size changes;
 * otherwise it is cleared and redrawn when flagged invalid. Drawable-state and invalidation hooks
 * turn changes in the two extra drawables into redraws.
 */
package com.miviria.hikingmap.views.ImageViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.consts.Consts;

/**
 * An ImageView that can have its bounds masked from a drawable.
 * The resource must be set through app:maskDrawable="@drawable/my_mask".
 */
public class BezelImageView extends AppCompatImageView
{
    /**
     * Read from the desaturateOnPress attribute; when true, a zero-saturation filter is applied
     * while the view is pressed.
     */
    private boolean mDesaturateOnPress = false;

    private Drawable mMaskDrawable;
    private Drawable mBorderDrawable;
    /**
     * Uses SRC_IN, so a layer drawn with this paint survives only where the pixels already under
     * it (the mask) are non-transparent.
     */
    private Paint mMaskedPaint;
    private Paint mBlackPaint;

    /**
     * Frame-sized rectangle at the origin (0,0), set by setFrame; it is null until the first
     * layout, which onDraw checks for.
     */
    private Rect mBounds;
    private RectF mBoundsF;

    private boolean mCacheValid = false;
    private Bitmap mCacheBitmap;
    /**
     * Both sizes start at 0, so the first non-empty draw always allocates a bitmap of the real
     * size.
     */
    private int mCachedWidth;
    private int mCachedHeight;

    private ColorMatrixColorFilter mDesaturateColorFilter;

    public BezelImageView(Context context) {
        this(context, null);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BezelImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BezelImageView,defStyle,0);
        mMaskDrawable = a.getDrawable(R.styleable.BezelImageView_maskDrawable);
        if (mMaskDrawable != null) {
            // Registering the view as callback lets the drawable's invalidations reach
            // invalidateDrawable below.
            mMaskDrawable.setCallback(this);
        }
        mBorderDrawable = a.getDrawable(R.styleable.BezelImageView_borderDrawable);
        if (mBorderDrawable != null) {
            mBorderDrawable.setCallback(this);
        }
        mDesaturateOnPress = a.getBoolean(R.styleable.BezelImageView_desaturateOnPress,
                mDesaturateOnPress);
        a.recycle();

        // Opaque black fill used as a full-coverage mask when there is no mask drawable but the
        // image must still pass through mMaskedPaint's color filter.
        mBlackPaint = new Paint();
        mBlackPaint.setColor(0xFF000000);

        mMaskedPaint = new Paint();
        mMaskedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // A 1x1 placeholder, so the first resize in onDraw has a bitmap to pass to
        // Consts.recycleBitmap.
        mCacheBitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_4444);

        // The filter exists only when this flag is set, and onDraw reads it only under the same
        // flag.
        if(mDesaturateOnPress) {
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            mDesaturateColorFilter = new ColorMatrixColorFilter(colorMatrix);
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);

        // Example: l=10, t=20, r=110, b=70 gives a 100x50 rect at (0,0), the coordinates the view
        // draws in.
        mBounds = new Rect(0, 0, r - l, b - t);
        mBoundsF = new RectF(mBounds);

        if (mBorderDrawable != null) {
            mBorderDrawable.setBounds(mBounds);
        }

        if (mMaskDrawable != null) {
            mMaskDrawable.setBounds(mBounds);
        }

        // Only a changed frame marks the cache stale; onDraw also redraws on any size mismatch.
        if (changed) {
            mCacheValid = false;
        }

        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBounds == null) {
            // Not yet setup.
            return;
        }

        int width = mBounds.width();
        int height = mBounds.height();

        // Bitmap.createBitmap throws for a zero width or height, so an empty view must stop here.
        if (width == 0 || height == 0) {
            // Nothing to draw.
            return;
        }

        if (!mCacheValid || width != mCachedWidth || height != mCachedHeight) {
            // A new size needs a new bitmap; the same size only needs clearing to transparent
            // before redrawing.
            if (width != mCachedWidth || height != mCachedHeight) {
                Consts.recycleBitmap(mCacheBitmap);
                mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

                mCachedWidth = width;
                mCachedHeight = height;
            } else {
                mCacheBitmap.eraseColor(0x00000000);
            }

            Canvas cacheCanvas = new Canvas(mCacheBitmap);

            // Fill the cache with the bitmap.
            if (mMaskDrawable != null) {
                // restoreCount is taken before saveLayer, so the single restoreToCount pops both
                // and composites the image layer onto the mask with SRC_IN.
                int restoreCount = cacheCanvas.save();
                mMaskDrawable.draw(cacheCanvas);
                // The filter is set on every draw because the shared paint keeps whatever filter
                // the previous draw left on it.
                mMaskedPaint.setColorFilter(mDesaturateOnPress && isPressed() ?
                        mDesaturateColorFilter : null);
                cacheCanvas.saveLayer(mBoundsF,mMaskedPaint,Canvas.ALL_SAVE_FLAG);
                super.onDraw(cacheCanvas);
                cacheCanvas.restoreToCount(restoreCount);
            } else {
                if (mDesaturateOnPress && isPressed()) {
                    int restoreCount = cacheCanvas.save();
                    cacheCanvas.drawRect(0,0,mCachedWidth,mCachedHeight,mBlackPaint);
                    mMaskedPaint.setColorFilter(mDesaturateColorFilter);
                    cacheCanvas.saveLayer(mBoundsF,mMaskedPaint,Canvas.ALL_SAVE_FLAG);
                    super.onDraw(cacheCanvas);
                    cacheCanvas.restoreToCount(restoreCount);
                } else {
                    super.onDraw(cacheCanvas);
                }
            }

            // Drawn after the masked composite, so the border sits on top and is not clipped by
            // the mask.
            if (mBorderDrawable != null) {
                mBorderDrawable.draw(cacheCanvas);
            }
        }

        // mBounds.left and top are 0 here, because setFrame builds the rect at the origin.
        canvas.drawBitmap(mCacheBitmap, mBounds.left, mBounds.top, null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Forwarding the view's drawable state lets state-list mask or border drawables follow the
        // pressed and other states.
        if (mBorderDrawable != null && mBorderDrawable.isStateful()) {
            mBorderDrawable.setState(getDrawableState());
        }

        if (mMaskDrawable != null && mMaskDrawable.isStateful()) {
            mMaskDrawable.setState(getDrawableState());
        }

        // When the pressed state comes from the parent, a redraw is posted so that the
        // desaturation, which reads isPressed in onDraw, follows it.
        if (isDuplicateParentStateEnabled()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The base ImageView knows only its own image drawable, so changes in these two trigger a
        // full-view invalidate.
        if (drawable == mBorderDrawable || drawable == mMaskDrawable) {
            // Invalidates whole view bounds
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting these drawables lets the View honour their scheduling and invalidation
        // callbacks.
        return drawable == mBorderDrawable || drawable == mMaskDrawable || super.verifyDrawable(drawable);
    }
}
