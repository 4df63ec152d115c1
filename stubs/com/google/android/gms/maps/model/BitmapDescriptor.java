// Stand-in for Play services maps' BitmapDescriptor (play-services-maps): the image of a marker;
// null stands for the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
