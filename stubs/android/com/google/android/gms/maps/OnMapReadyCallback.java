/*
 * Stand-in for Google Maps (com.google.android.gms.maps), a renderer that needs the Play services
 * app and is not rebuilt here: the callback that SupportMapFragment.getMapAsync hands the map to.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
