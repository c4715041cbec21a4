/*
 * Main menu: loads the logged-in worker's identifiers, counters and flags from default shared
 * preferences into static fields, shows each option button only when its permission key in
 * preferences equals 1, and opens the matching screen on tap. While the activity lives it also
 * registers one location listener on every location provider and writes the latest coordinates
 * into static strings. The listener is added on the first resume that has fine-location permission
 * and removed in onDestroy.
 */
package mx.syvovo.novatrack.Actividades;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.R;

public class Menu extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so other screens can read them without a reference; TicketCompleto, for instance,
     * passes Menu.idUser to its work tab. They are reloaded from preferences on every onCreate.
     */
    static String idUser, tr_username, grupo_comercial_id, ticket_current_id, api_secret;
    static int enRuta, labores, entregasRecolecciones, numNotis;
    static boolean tutorial;
    /**
     * Stay empty until the first location update arrives, then hold the last latitude and
     * longitude as text.
     */
    static String latitud = "", longitud = "";

    SharedPreferences prefs;
    TextView tvNombreUsuario;
    private LocationManager manejador;
    private LocationListener locListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.Menu";
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        idUser = prefs.getString("idUser", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        ticket_current_id = prefs.getString("ticket_current_id", "");
        api_secret = prefs.getString("api_secret", "");
        enRuta = prefs.getInt("enRuta", 0);
        labores = prefs.getInt("labores", 0);
        // Reads the same preference key that gates the pickup button in initElements.
        entregasRecolecciones = prefs.getInt("pickupDelivery", 0);
        numNotis = prefs.getInt("numNoti", 0);
        tutorial = prefs.getBoolean("tutorial", false);
        initElements();
    }

    private void initElements() {
        tvNombreUsuario = (TextView) findViewById(R.id.tvNombreUsuarioMenu);
        tvNombreUsuario.setText(prefs.getString("userName", ""));
        opcion(R.id.btnAsistencia, "asistencia");
        opcion(R.id.btnLabores, "labores");
        opcion(R.id.btnAgenda, "agenda");
        opcion(R.id.btnBusqueda, "busqueda");
        opcion(R.id.btnRevision, "revision");
        opcion(R.id.btnCombustible, "cargar_combustible");
        opcion(R.id.btnGastos, "registro_gastos");
        opcion(R.id.btnPickup, "pickupDelivery");
        // The notifications button has no permission key and keeps the visibility set in the
        // layout.
        findViewById(R.id.btnNotificaciones).setOnClickListener(this);
    }

    /**
     * The preference named by permiso must hold exactly 1 for the button to show; an absent key
     * reads as 0 and hides it. Example: labores=1 shows btnLabores, labores=2 hides it. The click
     * listener is attached either way.
     */
    private void opcion(int id, String permiso) {
        Button b = (Button) findViewById(id);
        if (prefs.getInt(permiso, 0) == 1) {
            b.setVisibility(View.VISIBLE);
        } else {
            b.setVisibility(View.GONE);
        }
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each option starts its screen on top of the menu without finishing it, so back returns
        // here.
        switch (v.getId()) {
            case R.id.btnAsistencia:
                startActivity(new Intent(Menu.this, Asistencia.class));
                break;
            case R.id.btnLabores:
                startActivity(new Intent(Menu.this, Labores.class));
                break;
            case R.id.btnAgenda:
                startActivity(new Intent(Menu.this, Agenda.class));
                break;
            case R.id.btnBusqueda:
                startActivity(new Intent(Menu.this, ConsultaTickets.class));
                break;
            case R.id.btnRevision:
                startActivity(new Intent(Menu.this, Revision.class));
                break;
            case R.id.btnCombustible:
                startActivity(new Intent(Menu.this, RecargaGasolina.class));
                break;
            case R.id.btnGastos:
                startActivity(new Intent(Menu.this, RegistroGastos.class));
                break;
            case R.id.btnPickup:
                startActivity(new Intent(Menu.this, PickupDelivery.class));
                break;
            case R.id.btnNotificaciones:
                startActivity(new Intent(Menu.this, Notificaciones.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a permission granted while the menu was in the background is
        // picked up the next time it returns.
        actualizarUbicacion();
    }

    private void actualizarUbicacion() {
        // Returns early once a listener exists, so repeated resumes never register a second one,
        // and also when fine location has not been granted.
        if (locListener != null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manejador = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitud = String.valueOf(location.getLatitude());
                longitud = String.valueOf(location.getLongitude());
            }

            @Override
            public void onStatusChanged(String proveedor, int estado, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String proveedor) {
            }

            @Override
            public void onProviderDisabled(String proveedor) {
            }
        };
        for (String proveedor : manejador.getAllProviders()) {
            // Minimum interval comes from Constants.UPDATE_INTERVAL and minimum distance is 0, so
            // updates are limited by time only. Every provider the manager lists is asked, whether
            // or not it is enabled.
            manejador.requestLocationUpdates(proveedor, Constants.UPDATE_INTERVAL, 0, locListener);
        }
    }

    @Override
    protected void onDestroy() {
        // manejador is assigned together with locListener, so it is non-null whenever this check
        // passes.
        if (locListener != null) {
            manejador.removeUpdates(locListener);
        }
        super.onDestroy();
    }
}
