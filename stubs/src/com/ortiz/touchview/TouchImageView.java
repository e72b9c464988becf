package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for MikeOrtiz's TouchImageView (com.ortiz.touchview), which no registry here serves: an
 * image view that zooms with a pinch (1x to 4x), toggles 2x with a double tap and pans when zoomed.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix base = new Matrix();
    private float zoom = 1f, panX, panY;
    private final ScaleGestureDetector scaler;
    private final GestureDetector gestures;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                panX -= dx;
                panY -= dy;
                apply();
                return zoom > 1f;
            }
        });
    }

    /** The current zoom, 1 when the whole image fits the view. */
    public float getCurrentZoom() {
        return zoom;
    }

    /** Zooms about the view's centre, kept between 1x and 4x; 1x recentres the image. */
    public void setZoom(float scale) {
        zoom = Math.max(1f, Math.min(4f, scale));
        if (zoom == 1f)
            panX = panY = 0;
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        // While zoomed the view keeps the touch, so a pager around it doesn't turn the page.
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        apply();
    }

    /** Fits the image in the view (centre inside), then applies zoom and pan within its bounds. */
    private void apply() {
        if (getDrawable() == null || getWidth() == 0 || getDrawable().getIntrinsicWidth() <= 0)
            return;
        float w = getDrawable().getIntrinsicWidth(), h = getDrawable().getIntrinsicHeight();
        float fit = Math.min(getWidth() / w, getHeight() / h) * zoom;
        float maxX = Math.max(0, (w * fit - getWidth()) / 2), maxY = Math.max(0, (h * fit - getHeight()) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
        base.setScale(fit, fit);
        base.postTranslate((getWidth() - w * fit) / 2 + panX, (getHeight() - h * fit) / 2 + panY);
        setImageMatrix(base);
    }
}
