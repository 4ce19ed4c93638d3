package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.DragIcon;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

/**
 * A floating icon the home screen puts over every window: an optional top area (a background
 * image with a text) above the icon. It can be dragged anywhere; a tap sends its click action as
 * an app command. An animatable icon cycles through its images, and a text with an animate text
 * alternates between the two, every animation gap seconds.
 */
public class MyFloatView extends LinearLayout {

    private Context mContext;
    private DragIcon mDragIcon;

    private RelativeLayout layoutTop;
    private ImageView imageViewTop;
    private TextView textViewTop;
    private ImageView imageViewIcon;

    private Handler handler = new Handler(Looper.getMainLooper());
    private int animationIndex = 0;

    private WindowManager.LayoutParams mParams = null;
    private float touchStartX, touchStartY;
    private int paramsStartX, paramsStartY;
    private boolean isDragging = false;
    private int touchSlop;

    public MyFloatView(Context context, AttributeSet attrs, DragIcon dragIcon) {
        super(context, attrs);
        inflate(context, R.layout.view_myfloat, this);

        mContext = context;
        mDragIcon = dragIcon;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        findViews();
        initViews();
    }

    /**
     * Width of the icon's design: the wider of the top area and the icon. Only the ratio to
     * getViewHeight matters to the caller, which scales the view to the screen.
     */
    public int getViewWidth() {
        int width = 0;
        if (mDragIcon.getAreaIcon() != null) {
            width = mDragIcon.getAreaIcon().getWidth();
        }
        if (mDragIcon.getAreaTop() != null) {
            width = Math.max(width, mDragIcon.getAreaTop().getWidth());
        }
        return width;
    }

    /**
     * Height of the icon's design: the top area stacked on the icon.
     */
    public int getViewHeight() {
        int height = 0;
        if (mDragIcon.getAreaIcon() != null) {
            height += mDragIcon.getAreaIcon().getHeight();
        }
        if (mDragIcon.getAreaTop() != null) {
            height += mDragIcon.getAreaTop().getHeight();
        }
        return height;
    }

    private void findViews() {
        layoutTop = (RelativeLayout) findViewById(R.id.viewMyFloat_top);
        imageViewTop = (ImageView) findViewById(R.id.viewMyFloat_topImage);
        textViewTop = (TextView) findViewById(R.id.viewMyFloat_topText);
        imageViewIcon = (ImageView) findViewById(R.id.viewMyFloat_icon);
    }

    private void initViews() {
        DragIcon.AreaTop areaTop = mDragIcon.getAreaTop();
        DragIcon.AreaIcon areaIcon = mDragIcon.getAreaIcon();

        // The two parts share the view's height in the proportion of their design heights.
        if (areaTop != null) {
            ((LinearLayout.LayoutParams) layoutTop.getLayoutParams()).weight = areaTop.getHeight();
            Glide.with(mContext).load(areaTop.getBgImage()).into(imageViewTop);
            textViewTop.setText(areaTop.getText());
            // The alpha is 0 to 1 and is applied over the colour's own full opacity.
            int alpha = areaTop.getTextAlpha() > 0 ? (int) Math.round(areaTop.getTextAlpha() * 255) : 255;
            int color = areaTop.getTextColor();
            textViewTop.setTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            layoutTop.setVisibility(View.GONE);
        }

        if (areaIcon != null) {
            ((LinearLayout.LayoutParams) imageViewIcon.getLayoutParams()).weight = areaIcon.getHeight();
            // A gif for android wins over the image list.
            if (!TextUtils.isEmpty(areaIcon.getImageGif())) {
                Glide.with(mContext).load(areaIcon.getImageGif()).asGif().into(imageViewIcon);
            } else if (areaIcon.getImages() != null && areaIcon.getImages().size() > 0) {
                Glide.with(mContext).load(areaIcon.getImages().get(0)).into(imageViewIcon);
            }
        } else {
            imageViewIcon.setVisibility(View.GONE);
        }
    }

    private boolean hasAnimation() {
        DragIcon.AreaIcon areaIcon = mDragIcon.getAreaIcon();
        DragIcon.AreaTop areaTop = mDragIcon.getAreaTop();
        boolean animateIcon = areaIcon != null && areaIcon.getAnimatable() == 1
                && TextUtils.isEmpty(areaIcon.getImageGif())
                && areaIcon.getImages() != null && areaIcon.getImages().size() > 1;
        boolean animateText = areaTop != null && !TextUtils.isEmpty(areaTop.getTextAnimate());
        return animateIcon || animateText;
    }

    /**
     * The gap comes in seconds; one second is used when none is given.
     */
    private long getAnimationGapMillis() {
        double gap = mDragIcon.getAreaIcon() != null ? mDragIcon.getAreaIcon().getAnimationGap() : 0;
        return gap > 0 ? (long) (gap * 1000) : 1000L;
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            animationIndex++;

            DragIcon.AreaIcon areaIcon = mDragIcon.getAreaIcon();
            if (areaIcon != null && areaIcon.getAnimatable() == 1 && TextUtils.isEmpty(areaIcon.getImageGif())) {
                ArrayList<String> images = areaIcon.getImages();
                if (images != null && images.size() > 1) {
                    Glide.with(mContext).load(images.get(animationIndex % images.size())).into(imageViewIcon);
                }
            }

            DragIcon.AreaTop areaTop = mDragIcon.getAreaTop();
            if (areaTop != null && !TextUtils.isEmpty(areaTop.getTextAnimate())) {
                textViewTop.setText(animationIndex % 2 == 0 ? areaTop.getText() : areaTop.getTextAnimate());
            }

            handler.postDelayed(this, getAnimationGapMillis());
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasAnimation()) {
            handler.postDelayed(animationRunnable, getAnimationGapMillis());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(animationRunnable);
    }

    /**
     * A move beyond the touch slop drags the view; a touch that never moved that far is a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prepareParams();
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                if (mParams != null) {
                    paramsStartX = mParams.x;
                    paramsStartY = mParams.y;
                }
                isDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - touchStartX;
                float dy = event.getRawY() - touchStartY;
                if (!isDragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    isDragging = true;
                }
                if (isDragging && mParams != null) {
                    mParams.x = paramsStartX + (int) dx;
                    mParams.y = paramsStartY + (int) dy;
                    WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.updateViewLayout(this, mParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isDragging) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (!TextUtils.isEmpty(mDragIcon.getAction())) {
            UtilsMgr.sendMwAppCmd(mContext, mDragIcon.getAction());
        }
        return true;
    }

    /**
     * The window parameters the caller added this view with are shared by all its icons, so each
     * view moves a copy of its own, sized to the view.
     */
    private void prepareParams() {
        if (mParams == null && getLayoutParams() instanceof WindowManager.LayoutParams) {
            mParams = new WindowManager.LayoutParams();
            mParams.copyFrom((WindowManager.LayoutParams) getLayoutParams());
            mParams.width = getWidth();
            mParams.height = getHeight();
        }
    }
}
