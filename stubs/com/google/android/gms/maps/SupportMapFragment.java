// Stand-in for Google Play services' SupportMapFragment: the host program (and its map renderer) is absent here; the view is a plain map-coloured area.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffe5e3df);
        return view;
    }

    public GoogleMap getMap() {
        // This never returns null here, while the real getMap can return null before the map is
        // ready.
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}
