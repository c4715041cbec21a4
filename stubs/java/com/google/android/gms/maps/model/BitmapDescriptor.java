// Stand-in for Google Maps: a marker icon; the stand-in map draws no icons, so it holds nothing.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
