// Stand-in for Play services maps' SupportMapFragment (play-services-maps): shows a plain view
// where the map goes and hands out its in-memory map once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final MapViewStandIn standIn = new MapViewStandIn();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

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
