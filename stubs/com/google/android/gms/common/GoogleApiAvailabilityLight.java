// Stand-in for Play services' GoogleApiAvailabilityLight (play-services-basement): the Play
// services version this stand-in answers for.
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
