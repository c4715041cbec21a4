// Stand-in for Google Maps: a map without tiles that lists its markers' titles and positions in its fragment's panel.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    final StringBuilder marcadores = new StringBuilder();
    TextView panel;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        marcadores.append(options.getTitle()).append(": ")
                .append(options.getPosition().latitude).append(", ")
                .append(options.getPosition().longitude).append("\n");
        if (panel != null) {
            panel.setText(marcadores);
        }
    }

    public void moveCamera(CameraUpdate update) {
    }
}
