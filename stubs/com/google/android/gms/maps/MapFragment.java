// Stand-in for Play services maps' MapFragment (play-services-maps), the platform-fragment form:
// shows a plain view where the map goes and hands out its in-memory map once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends android.app.Fragment {
    private final MapViewStandIn standIn = new MapViewStandIn();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return standIn.createView(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        standIn.onViewReady();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        standIn.getMapAsync(callback);
    }
}
