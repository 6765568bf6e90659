/*
 * A checkbox drawn by hand as a rounded square: a grey outline when off, filled with a white tick
 * when on. It implements Checkable, a click goes through performClick to toggle, and setChecked
 * redraws only when the state changes.
 */
package com.talledex.rsworker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 圆角方框勾选框，点击切换选中状态
 */
public class SmoothCheckBox extends View implements Checkable {
    private static final int DEFAULT_SIZE_DP = 20;
    private static final int COLOR_CHECKED = Color.parseColor("#FB4846");
    private static final int COLOR_UNCHECKED = Color.parseColor("#DFDFDF");

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mTickPath = new Path();
    private boolean mChecked = false;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBoxPaint.setStrokeWidth(1.5f * density);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setColor(Color.WHITE);
        mTickPaint.setStrokeWidth(2 * density);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 20 dp by default, so 60 px at density 3; resolveSize lets an exact or smaller size from
        // the parent win.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mBoxPaint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the outline is not clipped; only the smaller side is used,
        // so a non-square view draws a square at its top-left.
        mRect.set(stroke, stroke, side - stroke, side - stroke);
        // The corner radius scales with the size: a 60 px box gets 10 px corners.
        float radius = side / 6;
        if (mChecked) {
            mBoxPaint.setStyle(Paint.Style.FILL);
            mBoxPaint.setColor(COLOR_CHECKED);
            canvas.drawRoundRect(mRect, radius, radius, mBoxPaint);
            mTickPath.reset();
            // Tick points are fractions of the side, so the tick scales: at 60 px the path goes
            // (15,30) to (25.8,40.8) to (45,20.4).
            mTickPath.moveTo(side * 0.25f, side * 0.5f);
            mTickPath.lineTo(side * 0.43f, side * 0.68f);
            mTickPath.lineTo(side * 0.75f, side * 0.34f);
            canvas.drawPath(mTickPath, mTickPaint);
        } else {
            mBoxPaint.setStyle(Paint.Style.STROKE);
            mBoxPaint.setColor(COLOR_UNCHECKED);
            canvas.drawRoundRect(mRect, radius, radius, mBoxPaint);
        }
    }

    @Override
    public boolean performClick() {
        // Toggles before super so click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // The same state skips invalidate, avoiding needless redraws.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
