// Stand-in for Google Maps' SupportMapFragment: a support Fragment showing a plain panel with each marker's title and position.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mapa = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int p = (int) (16 * getResources().getDisplayMetrics().density);
        mapa.panel = new TextView(getActivity());
        mapa.panel.setPadding(p, p, p, p);
        mapa.panel.setText(mapa.marcadores);
        return mapa.panel;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mapa);
    }
}
