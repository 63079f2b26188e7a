/*
 * Shows an image that the user can pinch-zoom and drag with one finger, with all changes kept in
 * one Matrix that is applied to the view. The matrix is set to a centred fit whenever a bitmap
 * arrives or the view is resized, and that fit counts as scale 1. The pinch listener multiplies
 * the matrix by a clamped factor, so the tracked scale stays within 1x to 5x of the fit. Touch
 * handling passes every event to the scale detector first, then turns single-finger moves into
 * translations, using the previous event's position as the anchor.
 */
package mobility.ge.lilomall.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that starts fitted to its size and can be pinch-zoomed (1x to 5x) and dragged.
 */
public class ZoomableImageView extends ImageView {
    /**
     * Upper zoom limit, relative to the fitted image rather than the bitmap's own pixels.
     */
    private static final float MAX_SCALE = 5f;
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fit; fitImage resets it to 1, and onScale keeps it within [1,
     * MAX_SCALE].
     */
    private float scale = 1f;
    private float lastX, lastY;
    /**
     * Set when a finger lifts, so the next move only re-anchors lastX/lastY and does not jump.
     */
    private boolean skipNextMove;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that scale times factor stays within [1, 5]. For example, at
                // scale 2 a pinch factor of 3 becomes min(3, 2.5) = 2.5, giving scale 5. A factor
                // of 0.2 becomes max(0.5, 0.2) = 0.5, giving scale 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the whole image in the view, which is the 1x zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before the first layout, width and height are 0, so a bitmap set early is fitted later
        // by onSizeChanged.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Any earlier zoom and pan are discarded, because the matrix was replaced with a fresh
        // fit.
        scale = 1f;
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, including moves, so a pinch is tracked while the drag
        // code below also runs.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only one finger drags; after a finger lifts, the first move just re-anchors.
                if (event.getPointerCount() == 1 && !skipNextMove) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(imageMatrix);
                }
                skipNextMove = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                skipNextMove = true;
                break;
        }
        // Updated on every event, ACTION_DOWN included, so the first move's delta is measured from
        // the touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
