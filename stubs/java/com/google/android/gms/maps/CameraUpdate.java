// Stand-in for Google Maps: a camera move; the stand-in map draws no tiles, so it holds nothing.
package com.google.android.gms.maps;

public class CameraUpdate {
    CameraUpdate() {
    }
}
