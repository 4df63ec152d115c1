// Stand-in for Play services maps' OnMapReadyCallback (play-services-maps).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
