/*
 * Stand-in for Google Maps (com.google.android.gms.maps), a renderer that needs the Play services
 * app and is not rebuilt here (no served play-services-maps still has SupportMapFragment.getMap()):
 * a map that draws nothing but keeps what is put on it, its camera and its listeners, and feeds
 * device location fixes to the my-location listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map. Markers, polylines and polygons added are kept in lists (their remove() takes them
 * out, clear() empties all); animateCamera keeps the last target and zoom. With my-location
 * enabled, fixes from the device's LocationManager go to the OnMyLocationChangeListener.
 */
public class GoogleMap {

    private static final String TAG = "GoogleMap";

    /** Told about each new fix of the device's location while my-location is enabled. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /** Told when a marker is tapped; returns true when it handled the tap. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when the map is tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told when the map is long-pressed. */
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /**
     * Supplies the info window of a marker. Only the type is needed: the KML layer of
     * android-maps-utils implements it, so its renderer does not load without it.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context mContext;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private final List<Polyline> mPolylines = new CopyOnWriteArrayList<>();
    private final List<Polygon> mPolygons = new CopyOnWriteArrayList<>();

    private volatile LatLng mCameraTarget;
    private volatile float mCameraZoom;
    private volatile OnMyLocationChangeListener mOnMyLocationChangeListener;
    private volatile OnMarkerClickListener mOnMarkerClickListener;
    private volatile OnMapClickListener mOnMapClickListener;
    private boolean mMyLocationEnabled;
    private boolean mListening;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            OnMyLocationChangeListener listener = mOnMyLocationChangeListener;
            if (listener != null && location != null) {
                listener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** A map whose my-location layer uses the LocationManager of context (may be null). */
    public GoogleMap(Context context) {
        mContext = context;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, polyline and polygon. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
    }

    /** Moves the camera at once to the update's target and zoom. */
    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.getTarget();
        mCameraZoom = update.getZoom();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** Starts (true) or stops (false) handing device location fixes to the my-location listener. */
    public void setMyLocationEnabled(boolean enabled) {
        synchronized (this) {
            mMyLocationEnabled = enabled;
        }
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
        }
    }

    public synchronized boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** The polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** The polygons on the map, oldest first. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    /** Target of the last camera move, or null before any. */
    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    /** Zoom of the last camera move, or 0 before any. */
    public float getCameraZoom() {
        return mCameraZoom;
    }

    public OnMyLocationChangeListener getOnMyLocationChangeListener() {
        return mOnMyLocationChangeListener;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return mOnMapClickListener;
    }

    /** Resumes location updates if my-location is on (the fragment's view came back). */
    void resumeLocationUpdates() {
        if (isMyLocationEnabled()) {
            startLocationUpdates();
        }
    }

    /** Stops location updates but keeps the my-location setting (the fragment's view went away). */
    void pauseLocationUpdates() {
        stopLocationUpdates();
    }

    private LocationManager locationManager() {
        if (mContext == null) {
            return null;
        }
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private synchronized void startLocationUpdates() {
        if (mListening) {
            return;
        }
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, 1000L, 0f, mLocationListener, Looper.getMainLooper());
                    mListening = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no location updates from " + provider + ": " + e);
            }
        }
    }

    private synchronized void stopLocationUpdates() {
        if (!mListening) {
            return;
        }
        mListening = false;
        LocationManager lm = locationManager();
        if (lm == null) {
            return;
        }
        try {
            lm.removeUpdates(mLocationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "removing location updates: " + e);
        }
    }
}
