/*
 * Stand-in for Google Maps (com.google.android.gms.maps), a renderer that needs the Play services
 * app and is not rebuilt here: a fragment showing a plain coloured view in place of the map tiles
 * and handing out the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map fragment. The GoogleMap is made with the activity when the view is first created and is
 * returned by getMap() while the fragment has a view.
 */
public class SupportMapFragment extends Fragment {

    /** Light land colour shown where the tiles would be. */
    private static final int BACKGROUND = 0xffebe8e0;

    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            mMap = new GoogleMap(getActivity());
        } else {
            mMap.resumeLocationUpdates();
        }
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(BACKGROUND);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (OnMapReadyCallback callback : mCallbacks) {
            callback.onMapReady(mMap);
        }
        mCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        if (mMap != null) {
            mMap.pauseLocationUpdates();
        }
        super.onDestroyView();
    }

    /** The map, or null while the fragment has no view. */
    public GoogleMap getMap() {
        return getView() == null ? null : mMap;
    }

    /** Hands the map to the callback once the fragment's activity is created, at once if it is already. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mMap);
        } else {
            mCallbacks.add(callback);
        }
    }
}
