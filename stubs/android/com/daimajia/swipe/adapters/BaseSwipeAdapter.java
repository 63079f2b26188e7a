/*
 * Stand-in for the com.daimajia.swipe library, which no registry serves: a list adapter whose rows
 * contain a SwipeLayout.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds every row with generateView, then fills it with fillValues. Recycled views are not
 * reused, since subclasses may bind everything in generateView. In Single mode (the default), opening the
 * SwipeLayout of one row (found by getSwipeLayoutResourceId) closes the other open rows.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mMode = Attributes.Mode.Single;
    private final List<SwipeLayout> mOpenLayouts = new ArrayList<>();

    /** Id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** Creates the row view for this position. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Binds the values of this position to a row view made by generateView. */
    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, parent);
        View found = v == null ? null : v.findViewById(getSwipeLayoutResourceId(position));
        if (found instanceof SwipeLayout) {
            ((SwipeLayout) found).addSwipeListener(new OpenTracker());
        }
        fillValues(position, v);
        return v;
    }

    /** Keeps the open rows and, in Single mode, closes the others when one starts opening. */
    private class OpenTracker extends SimpleSwipeListener {

        @Override
        public void onStartOpen(SwipeLayout layout) {
            if (mMode != Attributes.Mode.Single) {
                return;
            }
            for (SwipeLayout other : new ArrayList<>(mOpenLayouts)) {
                if (other != layout) {
                    other.close(true);
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            if (!mOpenLayouts.contains(layout)) {
                mOpenLayouts.add(layout);
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            mOpenLayouts.remove(layout);
        }
    }
}
