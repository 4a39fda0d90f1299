/*
 * Replacement for the PhotoView library (not served by any registry here): only what the app calls,
 * written from its callers. Shows the image fit-centred, reports flings, and a double tap toggles
 * 1x/2x around the tap.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private GestureDetector detector;
    private OnSingleFlingListener flingListener;
    private boolean zoomed;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return flingListener != null && e1 != null && flingListener.onFling(e1, e2, vx, vy);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomed = !zoomed;
                Matrix m = fitMatrix();
                if (zoomed) {
                    m.postScale(2f, 2f, e.getX(), e.getY());
                }
                setImageMatrix(m);
                return true;
            }
        });
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetZoom();
        }
    }

    private void resetZoom() {
        zoomed = false;
        setImageMatrix(fitMatrix());
    }

    private Matrix fitMatrix() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
            m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        return m;
    }
}
