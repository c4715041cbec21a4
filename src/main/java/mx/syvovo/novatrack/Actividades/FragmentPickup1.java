/*
 * Shows the details of one pickup: client, phone, status, type, notes, contact, address,
 * coordinates in degrees-minutes-seconds and a map marker. Values enter through the argument
 * bundle built by newInstance, are copied into fields in onCreateView, and from there feed the
 * text views, the map callback and the click listeners. Two buttons held as static fields of
 * PickupDetalle are rebound on each view creation, one to a dial confirmation and one to a Google
 * Maps or Waze chooser. Latitude and longitude are static, so every instance shares the pair
 * stored by the latest onCreateView.
 */
package mx.syvovo.novatrack.Actividades;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import mx.syvovo.novatrack.R;

public class FragmentPickup1 extends Fragment implements OnMapReadyCallback {




        /**
         * View references, valid only between onCreateView and onDestroyView.
         */
        TextView tvNombreCliente,tvTelefonoCliente,tvEstatus,tvTipo,tvNotas,tvContacto,tvDireccion,tvCoor;
        String cliente_nombre,detalle_tipo,detalle_descripcion,detalle_estatus,cliente_telefono,id,pickup_id,contacto,direccion;
        ImageView imgLlamar,imgWaze;
        private GoogleMap mMap;
        private SupportMapFragment mapFragment;
    LatLng pos;
    /**
     * Static, so the chooser opened from floating1 uses whatever coordinates the most recently
     * created view stored, not necessarily this instance's.
     */
    static double detalle_latitud,detalle_longitud;

    /**
     * Android recreates fragments through this public no-argument constructor, so all data must
     * travel in the arguments bundle rather than constructor parameters.
     */
    public FragmentPickup1(){}
    AlertDialog alert;
    //es como un constructor
    public static FragmentPickup1 newInstance(String id,String pickup_id,String cliente_nombre,
                                              String cliente_telefono,String detalle_estatus,
                                              String detalle_tipo,String detalle_descripcion,
                                              Double detalle_latitud,Double detalle_longitud,String contacto,String direccion){
        Bundle args= new Bundle();
        args.putString("id",id);
        args.putString("pickup_id",pickup_id);
        args.putString("cliente_nombre",cliente_nombre);
        args.putString("cliente_telefono",cliente_telefono);
        args.putString("detalle_estatus",detalle_estatus);
        args.putString("detalle_tipo",detalle_tipo);
        args.putString("detalle_descripcion",detalle_descripcion);
        args.putString("contacto",contacto);
        // putDouble takes a primitive, so a null latitude or longitude unboxes and throws
        // NullPointerException here.
        args.putDouble("detalle_latitud",detalle_latitud);
        args.putDouble("detalle_longitud",detalle_longitud);
        args.putString("direccion",direccion);

        FragmentPickup1 fragment=new FragmentPickup1();
        fragment.setArguments(args);
        Log.e("coor_frag",detalle_latitud+" "+detalle_longitud);

        return fragment;
    }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);



        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_pickup1, container, false);
            //Inicializar cosas

            tvNombreCliente=(TextView) v.findViewById(R.id.tvNombreCliente);
            tvTelefonoCliente=(TextView) v.findViewById(R.id.tvTelefonoCliente);
            tvEstatus=(TextView) v.findViewById(R.id.tvEstatus);
            tvTipo=(TextView) v.findViewById(R.id.tvTipo);
            tvNotas=(TextView) v.findViewById(R.id.tvNotas);
            imgWaze=(ImageView) v.findViewById(R.id.imgWaze);
            imgLlamar=(ImageView) v.findViewById(R.id.imgLlamar);
            tvContacto=(TextView) v.findViewById(R.id.tvContanto);
            tvDireccion=(TextView) v.findViewById(R.id.tvDirec);
            tvCoor=(TextView) v.findViewById(R.id.tvCoor);

            // getArguments() is only non-null when the fragment came from newInstance; one built
            // with the bare constructor fails on this line.
            id=getArguments().getString("id");
           pickup_id=getArguments().getString("pickup_id");
            cliente_nombre=getArguments().getString("cliente_nombre");
            cliente_telefono=getArguments().getString("cliente_telefono");
            detalle_estatus=getArguments().getString("detalle_estatus");
            detalle_tipo=getArguments().getString("detalle_tipo");
            detalle_descripcion=getArguments().getString("detalle_descripcion");
            detalle_latitud=getArguments().getDouble("detalle_latitud");
            detalle_longitud=getArguments().getDouble("detalle_longitud");
            contacto=getArguments().getString("contacto");
            direccion=getArguments().getString("direccion");

         tvNombreCliente.setText(cliente_nombre);


        tvTelefonoCliente.setText(cliente_telefono);
        tvEstatus.setText(detalle_estatus);
        tvTipo.setText(detalle_tipo);
        tvNotas.setText(detalle_descripcion);
        tvContacto.setText(contacto);
        tvDireccion.setText(direccion);
        // The doubles are autoboxed, so convertidor never receives null from this call.
        tvCoor.setText(convertidor(detalle_latitud,detalle_longitud));

        v.findViewById(R.id.imgLlamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
            // Replaces any listener a previous instance set, so the last fragment whose view was
            // created decides which number is offered; PickupDetalle.floating2 must already be
            // assigned.
            PickupDetalle.floating2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    dialogCall(cliente_telefono);
                }
            });
            PickupDetalle.floating1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // When PickupDetalle.positionanterior is 2 the button does nothing.
                   if(PickupDetalle.positionanterior!=2) {
                       comollegar(detalle_latitud, detalle_longitud);
                   }

                }
            });

            // pos must be set before getMapAsync, because onMapReady reads it when the map is
            // ready.
            pos=new LatLng(detalle_latitud,detalle_longitud);
            // Requires the inflated layout to contain a SupportMapFragment with id map; the lookup
            // goes through the child manager because that map fragment is nested inside this one.
            mapFragment=(SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

              return v;


        }

        @Override
        public void onDestroyView() {


            super.onDestroyView();

        }
    public void comollegar( final double lat1, final double long1) {

        // The order matters: index 0 and 1 are the which values handled by the switch below.
        final CharSequence[] opciones = {"Google Maps", "Waze"};


                android.app.AlertDialog.Builder builder= new android.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.abrir));


                builder.setItems(opciones, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:

                                // Locale.US keeps the decimal separator a dot; %f prints six
                                // decimals, so 23.68753 becomes 23.687530.
                                final String uri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%f,%f", lat1, long1);
                                Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                // Pins the intent to the Google Maps app, so without it installed
                                // startActivity throws ActivityNotFoundException and a toast is
                                // shown instead.
                                navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                try {
                                    dialog.dismiss();
                                    startActivity(navigation);
                                } catch (ActivityNotFoundException ex) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_direccion), Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case 1:

                                try {

                                    String url = String.format(Locale.US, "waze://?ll=%f,%f&navigate=yes", lat1, long1);
                                    Intent intentw = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intentw);
                                } catch (ActivityNotFoundException ex) {
                                    // Without a handler for the waze scheme, the Waze listing in
                                    // the store is opened instead.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                                    startActivity(intent);
                                }

                                break;


                        }
                    }




                });
                builder.show();


    }
    private void dialogCall(final String tel){
        // Not cancelable by back or outside touch; the user must pick confirm or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getResources().getString(R.string.llamar))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        startActivity(i);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap=googleMap;
        // Blue marker titled with the client name at the pickup coordinates, camera zoom 17.
        mMap.addMarker(new MarkerOptions().position(pos).title(cliente_nombre).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 17));
    }
    /**
     * Turns decimal degrees into two DMS lines, latitude then longitude. Rounding is done on total
     * seconds before splitting, so seconds never reach 60. Example from the comment: 23.68753 ×
     * 3600 = 85275.108 rounds to 85275; 85275 / 3600 = 23 degrees, remainder 2475, 2475 / 60 = 41
     * minutes, 15 seconds.
     */
    public static String convertidor(Double latitude,Double longitude){
        //EJEMPLO
        //entrada 23.68753, -102.40944
        //output 23°41'15"N
        //           102°24'34"W
        try {

            int secondsLat = (int) Math.round(latitude * 3600);
            int degreesLat = secondsLat / 3600;
            // Java division truncates toward zero and the remainder keeps the sign, so for
            // -102.40944, -368674 gives -102 degrees and remainder -1474; abs makes that 24
            // minutes 34 seconds.
            secondsLat = Math.abs(secondsLat % 3600);
            int minutesLat = secondsLat / 60;
            secondsLat %= 60;


            int secondsLong = (int) Math.round(longitude * 3600);
            int degreesLong = secondsLong / 3600;
            secondsLong = Math.abs(secondsLong % 3600);
            int minutesLong = secondsLong / 60;
            secondsLong %= 60;

            // The hemisphere comes from the input sign, not from degrees, so -0.5 still prints
            // 0°30'0"S even though its truncated degrees are 0.
            String latDegree = latitude >= 0 ? "N" : "S";
            String longDegrees = longitude >= 0 ? "E" : "W";

            // Degrees are printed unsigned because the sign is carried by the N/S and E/W letter.
            return Math.abs(degreesLat)+"°"+minutesLat+"'"+secondsLat+"\""+latDegree +"\n" +
                   Math.abs(degreesLong)+"°"+minutesLong+"'"+secondsLong+"\""+longDegrees;


        }
        catch (Exception e)
        {

            // Fallback prints plain decimal degrees, five decimals in an eight-wide field using
            // the default locale.
            return String.format("%8.5f", latitude) + " \n " +
                    String.format("%8.5f",longitude) ;
        }

    }

}
