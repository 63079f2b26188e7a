/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: a marker kept in the GoogleMap stand-in's list.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a map. remove() takes it off the map it was added to.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;
    private final Collection<Marker> mOwner;

    /** Made by GoogleMap.addMarker; owner is the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
        mOwner = owner;
    }

    public void remove() {
        if (mOwner != null) {
            mOwner.remove(this);
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
