// Stand-in for the NavigationTabStrip library (com.gigamole.navigationtabstrip; not served by any registry).
package com.gigamole.navigationtabstrip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of equal tabs with titles and a strip under (or over) the active one. A tap on another tab
 * makes it active, slides the strip there and tells the listener.
 */
public class NavigationTabStrip extends View {

    public enum StripType {
        /** A bar along the tab's edge. */
        LINE,
        /** A dot under the tab's middle. */
        POINT
    }

    public enum StripGravity {
        BOTTOM,
        TOP
    }

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    private String[] titles = new String[0];
    private int tabIndex;
    // Where the strip is drawn, in tabs (moves from the old index to the new one).
    private float stripPosition;
    private float titleSize;
    private int stripColor = Color.RED;
    private float stripWeight;
    private float stripFactor = 1;
    private StripType stripType = StripType.LINE;
    private StripGravity stripGravity = StripGravity.BOTTOM;
    private float cornersRadius;
    private long animationDuration = 200;
    private int inactiveColor = Color.GRAY;
    private int activeColor = Color.BLACK;
    private OnTabStripSelectedIndexListener listener;
    private ValueAnimator animator;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF stripBounds = new RectF();

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        titleSize = 14 * density;
        stripWeight = 3 * density;
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        invalidate();
    }

    /**
     * Makes the tab active. force jumps the strip there at once; otherwise it slides. The listener
     * hears of it unless the tab was already active.
     */
    public void setTabIndex(int index, boolean force) {
        if (index == tabIndex && !force) {
            return;
        }
        int from = tabIndex;
        tabIndex = index;
        if (listener != null) {
            listener.onStartTabSelected(titles[index], index);
        }
        if (animator != null) {
            animator.cancel();
        }
        if (force || animationDuration <= 0) {
            stripPosition = index;
            invalidate();
        } else {
            animator = ValueAnimator.ofFloat(stripPosition, index);
            animator.setDuration(animationDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    stripPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        if (listener != null) {
            listener.onEndTabSelected(titles[index], index);
        }
    }

    /** Title text size in pixels. */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        invalidate();
    }

    public void setStripColor(int stripColor) {
        this.stripColor = stripColor;
        invalidate();
    }

    /** Strip thickness in pixels. */
    public void setStripWeight(float stripWeight) {
        this.stripWeight = stripWeight;
        invalidate();
    }

    /** The LINE strip is the tab's width divided by this. */
    public void setStripFactor(float stripFactor) {
        this.stripFactor = stripFactor;
        invalidate();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        invalidate();
    }

    public void setStripGravity(StripGravity stripGravity) {
        this.stripGravity = stripGravity;
        invalidate();
    }

    /** Corner radius of the LINE strip in pixels. */
    public void setCornersRadius(float cornersRadius) {
        this.cornersRadius = cornersRadius;
        invalidate();
    }

    /** Milliseconds the strip takes to slide to a new tab. */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    public void setActiveColor(int activeColor) {
        this.activeColor = activeColor;
        invalidate();
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(Math.round(titleSize * 2.5f + stripWeight), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tabWidth = (float) getWidth() / titles.length;
        titlePaint.setTextSize(titleSize);
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < titles.length; i++) {
            titlePaint.setColor(i == tabIndex ? activeColor : inactiveColor);
            canvas.drawText(titles[i], tabWidth * i + tabWidth / 2f, baseline, titlePaint);
        }

        stripPaint.setColor(stripColor);
        float stripCenterX = tabWidth * stripPosition + tabWidth / 2f;
        if (stripType == StripType.LINE) {
            float halfLength = tabWidth / stripFactor / 2f;
            float top = stripGravity == StripGravity.BOTTOM ? getHeight() - stripWeight : 0;
            stripBounds.set(stripCenterX - halfLength, top, stripCenterX + halfLength, top + stripWeight);
            canvas.drawRoundRect(stripBounds, cornersRadius, cornersRadius, stripPaint);
        } else {
            float radius = stripWeight / 2f;
            float cy = stripGravity == StripGravity.BOTTOM ? getHeight() - radius : radius;
            canvas.drawCircle(stripCenterX, cy, radius, stripPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return titles.length > 0;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                if (x >= 0 && x < getWidth() && event.getY() >= 0 && event.getY() < getHeight()) {
                    int index = (int) (x / ((float) getWidth() / titles.length));
                    setTabIndex(index, false);
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
