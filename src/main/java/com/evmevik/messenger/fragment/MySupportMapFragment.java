/*
 * Map fragment that wraps the map's view in a TouchableWrapper, so touches on the map pass through
 * that wrapper first.
 */
package com.evmevik.messenger.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.evmevik.messenger.views.TouchableWrapper;

public class MySupportMapFragment extends SupportMapFragment {

    public View mapView;
    public TouchableWrapper touchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The wrapper is what gets attached to the layout, while getView returns the inner map
        // view, so callers of getView receive the map rather than the wrapper.
        mapView = super.onCreateView(inflater, parent, savedInstanceState);
        touchView = new TouchableWrapper(getActivity());
        touchView.addView(mapView);
        return touchView;
    }

    @Override
    public View getView() {
        return mapView;
    }

}
