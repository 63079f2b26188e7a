/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: makes icons that keep their resource id.
 */
package com.google.android.gms.maps.model;

/**
 * Creates BitmapDescriptors.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** An icon for the drawable with this resource id. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
