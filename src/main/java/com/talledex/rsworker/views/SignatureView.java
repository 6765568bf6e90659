/*
 * Captures a handwritten signature. Finished strokes are drawn into an offscreen bitmap, the
 * stroke in progress is kept as a path, and onDraw paints the bitmap and then the path. The bitmap
 * only exists after the first layout, so touches, save and onDraw expect the view to be laid out
 * already. save writes that bitmap as a PNG, optionally cropped to the ink by clearBlank.
 */
package com.talledex.rsworker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指在白底上画黑色笔迹，可清除，可保存为 PNG
 */
public class SignatureView extends View {
    /**
     * Used both to paint the background and, in clearBlank, to tell ink from empty pixels.
     */
    private static final int BACK_COLOR = Color.WHITE;

    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    // 已画完的笔迹
    private Bitmap mCacheBitmap;
    private Canvas mCacheCanvas;
    private float mLastX, mLastY;
    // 是否签过名
    private boolean isTouched = false;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.BLACK);
        // 4 dp, so 12 px on a density-3 screen.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A fresh bitmap of the new size; old strokes are copied at the top-left, so shrinking the
        // view cuts off whatever lies past the new edges.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACK_COLOR);
        // 尺寸变化时保留已有笔迹
        if (mCacheBitmap != null) {
            canvas.drawBitmap(mCacheBitmap, 0, 0, null);
        }
        mCacheBitmap = bitmap;
        mCacheCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mCacheBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke starts a new path; the previous one is already in the bitmap after
                // ACTION_UP.
                mPath.reset();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line by ending each curve halfway to the new point, with the last
                // point as control: last (0,0) and now (10,0) adds a curve to (5,0).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                isTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Commits the stroke to the bitmap so it survives the reset on the next
                // ACTION_DOWN.
                mCacheCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                // Set on lift as well, so even a tap with no movement counts as signed.
                isTouched = true;
                break;
        }
        invalidate();
        // Returns true to keep receiving MOVE and UP for this gesture.
        return true;
    }

    /**
     * 清除签名
     */
    public void clear() {
        mPath.reset();
        // Null before the first layout, when there are no strokes to clear.
        if (mCacheCanvas != null) {
            mCacheCanvas.drawColor(BACK_COLOR);
        }
        isTouched = false;
        invalidate();
    }

    public boolean getTouched() {
        return isTouched;
    }

    /**
     * 保存签名为 PNG
     *
     * @param path       保存路径
     * @param clearBlank 是否裁掉笔迹外的空白
     * @param blank      裁剪时笔迹四周保留的边距(px)
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // Saves only the committed strokes; a stroke still being drawn is not included.
        Bitmap bitmap = mCacheBitmap;
        if (clearBlank) {
            bitmap = clearBlank(bitmap, blank);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * 裁到笔迹所占的范围再留出 blank 边距；找不到笔迹时原样返回
     */
    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starts with an inverted box so any ink pixel shrinks it; right still below 0 afterward
        // means no ink was found.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any pixel that is not exactly white counts as ink, including the grey
                // anti-aliased edges.
                if (pixels[y * width + x] != BACK_COLOR) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        left = Math.max(left - blank, 0);
        top = Math.max(top - blank, 0);
        // Margins are clamped to the bitmap: ink at x 10..50 with blank 20 in a 60-wide bitmap
        // gives left 0, right 59 and width 60.
        right = Math.min(right + blank, width - 1);
        bottom = Math.min(bottom + blank, height - 1);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
