/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: a line kept in the GoogleMap stand-in's list.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line on a map. remove() takes it off the map it was added to.
 */
public final class Polyline {

    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;
    private final Collection<Polyline> mOwner;

    /** Made by GoogleMap.addPolyline; owner is the map's list of lines. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        mPoints = new ArrayList<>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
        mOwner = owner;
    }

    public void remove() {
        if (mOwner != null) {
            mOwner.remove(this);
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}
