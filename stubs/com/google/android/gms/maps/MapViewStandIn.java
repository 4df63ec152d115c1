// Part of the Play services maps stand-in: the plain view shown where a map goes, and the queue of
// callbacks waiting for its map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

final class MapViewStandIn {
    final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean ready;

    View createView(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xAA, 0xD3, 0xDF));
        return view;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        if (ready) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }

    void onViewReady() {
        ready = true;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
