/*
 * Stand-in for the com.daimajia.swipe library, which no registry serves: a FrameLayout whose last
 * child (the surface) slides aside to show a bottom view. Written from the app's calls only.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A row with a surface over one or more bottom views. The first child is the default bottom view,
 * the last child the surface. open/close move the surface by the bottom view's size; a horizontal
 * drag does the same when swiping is enabled, and a double tap is reported to the
 * DoubleClickListener.
 */
public class SwipeLayout extends FrameLayout {

    /** How the bottom view appears: lying under the surface, or pulled in with it. */
    public enum ShowMode { LayDown, PullOut }

    /** The edge a bottom view sits at. */
    public enum DragEdge { Left, Right, Top, Bottom }

    /** Told about every state change of the layout. */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    /** Told about a double tap; surface is true when the surface was tapped. */
    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SwipeListener> mSwipeListeners = new ArrayList<>();
    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);
    private DragEdge mCurrentEdge = DragEdge.Right;
    private ShowMode mShowMode = ShowMode.PullOut;
    private DoubleClickListener mDoubleClickListener;
    private boolean mSwipeEnabled = true;
    private boolean mOpen;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private float mStartOffset;
    private boolean mDragging;
    private boolean mMovedTooFar;
    private long mLastTapTime;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listener != null && !mSwipeListeners.contains(listener)) {
            mSwipeListeners.add(listener);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClickListener = listener;
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        applyOffset();
    }

    /** Sets the bottom view shown at the given edge; the first edge set becomes the current one. */
    public void addDrag(DragEdge edge, View bottomView) {
        if (mBottomViews.isEmpty()) {
            mCurrentEdge = edge;
        }
        mBottomViews.put(edge, bottomView);
        requestLayout();
    }

    /** The view slid aside: the last child. */
    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The bottom view of the current edge: the one set by addDrag, else the first child. */
    private View getCurrentBottomView() {
        return bottomViewFor(mCurrentEdge);
    }

    private View bottomViewFor(DragEdge edge) {
        if (!mBottomViews.isEmpty()) {
            return mBottomViews.get(edge);
        }
        return edge == mCurrentEdge && getChildCount() > 1 ? getChildAt(0) : null;
    }

    /** Slides the surface aside; the state changes at once, smooth or not. */
    public void open(boolean smooth) {
        if (mOpen) {
            applyOffset();
            return;
        }
        for (SwipeListener l : listeners()) {
            l.onStartOpen(this);
        }
        mOpen = true;
        applyOffset();
        notifyUpdate();
        for (SwipeListener l : listeners()) {
            l.onOpen(this);
        }
    }

    /** Slides the surface back; the state changes at once, smooth or not. */
    public void close(boolean smooth) {
        if (!mOpen) {
            applyOffset();
            return;
        }
        for (SwipeListener l : listeners()) {
            l.onStartClose(this);
        }
        mOpen = false;
        applyOffset();
        notifyUpdate();
        for (SwipeListener l : listeners()) {
            l.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each bottom view sits at its edge, under the surface.
        int width = right - left;
        int height = bottom - top;
        for (Map.Entry<DragEdge, View> e : mBottomViews.entrySet()) {
            placeAtEdge(e.getValue(), e.getKey(), width, height);
        }
        if (mBottomViews.isEmpty() && getChildCount() > 1) {
            placeAtEdge(getChildAt(0), mCurrentEdge, width, height);
        }
        applyOffset();
    }

    private void placeAtEdge(View v, DragEdge edge, int width, int height) {
        if (v == null || v.getParent() != this) {
            return;
        }
        int w = v.getMeasuredWidth();
        int h = v.getMeasuredHeight();
        int l = v.getLeft();
        int t = v.getTop();
        switch (edge) {
            case Right:
                l = width - w;
                break;
            case Left:
                l = 0;
                break;
            case Top:
                t = 0;
                break;
            case Bottom:
                t = height - h;
                break;
        }
        v.layout(l, t, l + w, t + h);
    }

    /** Distance the surface moves to be fully open at the current edge (signed). */
    private float openDistance() {
        View bottom = getCurrentBottomView();
        if (bottom == null) {
            return 0;
        }
        switch (mCurrentEdge) {
            case Right:
                return -bottom.getWidth();
            case Left:
                return bottom.getWidth();
            case Top:
                return bottom.getHeight();
            default:
                return -bottom.getHeight();
        }
    }

    private boolean horizontal() {
        return mCurrentEdge == DragEdge.Left || mCurrentEdge == DragEdge.Right;
    }

    private void applyOffset() {
        setSurfaceOffset(mOpen ? openDistance() : 0);
    }

    private void setSurfaceOffset(float offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (horizontal()) {
            surface.setTranslationX(offset);
            surface.setTranslationY(0);
        } else {
            surface.setTranslationY(offset);
            surface.setTranslationX(0);
        }
        View bottom = getCurrentBottomView();
        if (bottom != null && bottom != surface) {
            // PullOut: the bottom view comes in with the surface; LayDown: it stays put.
            float pull = mShowMode == ShowMode.PullOut ? offset - openDistance() : 0;
            if (horizontal()) {
                bottom.setTranslationX(pull);
            } else {
                bottom.setTranslationY(pull);
            }
        }
    }

    private float surfaceOffset() {
        View surface = getSurfaceView();
        if (surface == null) {
            return 0;
        }
        return horizontal() ? surface.getTranslationX() : surface.getTranslationY();
    }

    private void notifyUpdate() {
        View surface = getSurfaceView();
        int dx = surface == null ? 0 : (int) surface.getTranslationX();
        int dy = surface == null ? 0 : (int) surface.getTranslationY();
        for (SwipeListener l : listeners()) {
            l.onUpdate(this, dx, dy);
        }
    }

    private List<SwipeListener> listeners() {
        return new ArrayList<>(mSwipeListeners);
    }

    private boolean isOnSurface(float x, float y) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float l = surface.getLeft() + surface.getTranslationX();
        float t = surface.getTop() + surface.getTranslationY();
        return x >= l && x < l + surface.getWidth() && y >= t && y < t + surface.getHeight();
    }

    /** Watches every touch for taps (children still get them); a second quick tap is a double tap. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownTime = ev.getEventTime();
                mMovedTooFar = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mMovedTooFar = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMovedTooFar && !mDragging) {
                    long now = ev.getEventTime();
                    if (mLastTapTime != 0 && now - mLastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        mLastTapTime = 0;
                        if (mDoubleClickListener != null) {
                            mDoubleClickListener.onDoubleClick(this, isOnSurface(ev.getX(), ev.getY()));
                        }
                    } else {
                        mLastTapTime = now;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mStartOffset = surfaceOffset();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mStartOffset = surfaceOffset();
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfHorizontal(ev);
                }
                if (mDragging) {
                    dragTo(ev.getX() - mDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    release(ev);
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mDragging) {
            return true;
        }
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (!mOpen) {
            // The drag direction picks the edge whose bottom view is revealed.
            DragEdge edge = dx < 0 ? DragEdge.Right : DragEdge.Left;
            View bottom = bottomViewFor(edge);
            if (bottom == null || bottom.getWidth() == 0) {
                return false;
            }
            mCurrentEdge = edge;
        } else if (!horizontal()) {
            return false;
        }
        mDragging = true;
        mStartOffset = surfaceOffset();
        mDownX = ev.getX();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        for (SwipeListener l : listeners()) {
            if (mOpen) {
                l.onStartClose(this);
            } else {
                l.onStartOpen(this);
            }
        }
        return true;
    }

    private void dragTo(float dx) {
        float max = openDistance();
        float offset = mStartOffset + dx;
        float lo = Math.min(0, max);
        float hi = Math.max(0, max);
        offset = Math.max(lo, Math.min(hi, offset));
        setSurfaceOffset(offset);
        notifyUpdate();
    }

    private void release(MotionEvent ev) {
        mDragging = false;
        long dt = Math.max(1, ev.getEventTime() - mDownTime);
        float xvel = (ev.getX() - mDownX) * 1000f / dt;
        for (SwipeListener l : listeners()) {
            l.onHandRelease(this, xvel, 0);
        }
        float max = openDistance();
        boolean openIt = max != 0 && Math.abs(surfaceOffset()) > Math.abs(max) / 2;
        // The start listeners ran when the drag began; finish with the matching end state.
        mOpen = openIt;
        applyOffset();
        notifyUpdate();
        for (SwipeListener l : listeners()) {
            if (openIt) {
                l.onOpen(this);
            } else {
                l.onClose(this);
            }
        }
    }
}
