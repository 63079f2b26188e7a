/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: a polygon kept in the GoogleMap stand-in's list (added by
 * the KML layer of android-maps-utils).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A polygon on a map. remove() takes it off the map it was added to.
 */
public final class Polygon {

    private final List<LatLng> mPoints;
    private final int mStrokeColor;
    private final int mFillColor;
    private final Collection<Polygon> mOwner;
    private boolean mVisible = true;
    private float mZIndex;

    /** Made by GoogleMap.addPolygon; owner is the map's list of polygons. */
    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        mPoints = new ArrayList<>(options.getPoints());
        mStrokeColor = options.getStrokeColor();
        mFillColor = options.getFillColor();
        mOwner = owner;
    }

    public void remove() {
        if (mOwner != null) {
            mOwner.remove(this);
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setZIndex(float zIndex) {
        mZIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
