/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: an icon, kept as the drawable resource id it came from.
 */
package com.google.android.gms.maps.model;

/**
 * A marker icon; nothing is decoded.
 */
public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** The drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() {
        return mResourceId;
    }
}
