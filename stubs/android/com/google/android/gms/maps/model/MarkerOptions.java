/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model), a renderer that needs the Play
 * services app and is not rebuilt here: the settings of a marker to add.
 */
package com.google.android.gms.maps.model;

/**
 * Position, title and icon of a marker; the setters return this for chaining.
 */
public final class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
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
