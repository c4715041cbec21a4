/*
 * Robolectric tests of the attendance screen. The abrir helper grants location, storage and
 * camera, logs in, taps the menu's attendance button and builds Asistencia from the intent the
 * menu started. It then waits until the activity's p stops showing. The entrada helper feeds the
 * device a GPS fix, takes a selfie only when none is held yet, and taps start until a check-in
 * time appears. Tests check the entries the backend holds in BackendServer.datos ("asistencias",
 * "rutas") and the static Menu.enRuta.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import backend.BackendServer;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class AsistenciaTest {

    private static Asistencia abrir(String usuario, String clave) {
        // All three permissions are granted before the screen exists, so it does not stop to ask
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Menu menu = Apoyo.entrar(usuario, clave);
        menu.findViewById(R.id.btnAsistencia).performClick();
        Asistencia asistencia = Apoyo.abrir(Asistencia.class, Apoyo.siguiente(menu));
        Apoyo.esperar(() -> !asistencia.p.isShowing());
        return asistencia;
    }

    private static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The worker is here (the device's location), takes a selfie (when none is taken yet) and checks in. */
    private static void entrada(Asistencia asistencia) throws Exception {
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(22.7709);
        aqui.setLongitude(-102.5832);
        aqui.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and pushed through the location manager's
        // shadow. Idling the looper then delivers it to the screen's listeners.
        shadowOf((LocationManager) asistencia.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        shadowOf(Looper.getMainLooper()).idle();
        // Skipping the photo when one is held lets a test that already took a selfie reuse this
        // helper.
        if (asistencia.listFotos.isEmpty()) {
            Apoyo.tomarFoto(asistencia, asistencia.findViewById(R.id.layoutTomarSelfie));
        }
        asistencia.findViewById(R.id.layoutEmpezar).performClick();
        // The check-in time field gets a ":" only once a time is written there, after the backend
        // answered.
        Apoyo.esperar(() -> texto(asistencia, R.id.tvHoraCheckin).contains(":"));
    }

    /** The driver's day as the README tells it: he checks in, Asistencia keeps his open entry, and a pickup opens. */
    @Test
    public void elRepartidorRegistraSuEntradaYAbreUnPickup() throws Exception {
        Asistencia asistencia = abrir("repartidor", "repartidor123");
        entrada(asistencia);
        // A driver's check-in sets Menu.enRuta to 1.
        assertEquals(1, Menu.enRuta);

        // A fresh screen restores the open entry from the backend: same time, start and selfie
        // disabled, checkout enabled, and the one photo listed.
        Asistencia despues = Apoyo.abrir(Asistencia.class);
        Apoyo.esperar(() -> !despues.p.isShowing());
        assertEquals(texto(asistencia, R.id.tvHoraCheckin), texto(despues, R.id.tvHoraCheckin));
        assertFalse(despues.findViewById(R.id.layoutEmpezar).isEnabled());
        assertFalse(despues.findViewById(R.id.layoutTomarSelfie).isEnabled());
        assertTrue(despues.findViewById(R.id.layoutCheckout).isEnabled());
        assertEquals(1, ((RecyclerView) despues.findViewById(R.id.item_pickerAsistencia)).getAdapter().getItemCount());

        ListaPickupDetalle lista = PickupsTest.pickup(PickupsTest.dia(Apoyo.abrir(Menu.class)), "2");
        assertTrue(Apoyo.textos(lista).contains("Farmacia San José"));
    }

    /**
     * The worker allows the location when Asistencia first asks: until the phone knows where it is the entry waits,
     * then it goes with the place; leaving the screen stops its following of the location.
     */
    @Test
    public void laUbicacionSeSigueAlPermitirlaYSeSueltaAlSalir() throws Exception {
        // Location is left out here, unlike in abrir, so the screen opens without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        menu.findViewById(R.id.btnAsistencia).performClick();
        Asistencia asistencia = Apoyo.abrir(Asistencia.class, Apoyo.siguiente(menu));
        Apoyo.esperar(() -> !asistencia.p.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission grant is delivered as the screen's permission callback, with request code
        // 101.
        asistencia.onRequestPermissionsResult(101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Apoyo.tomarFoto(asistencia, asistencia.findViewById(R.id.layoutTomarSelfie));
        // The array is read before the check-in, so the entry appended later is seen through the
        // same object.
        JSONArray lista = BackendServer.datos.getJSONArray("asistencias");
        int rutas = BackendServer.datos.getJSONArray("rutas").length();
        asistencia.findViewById(R.id.layoutEmpezar).performClick();
        // Without any fix yet, tapping start shows the connection-location message, and no route
        // is added.
        Apoyo.muestra(asistencia, R.string.error_conexion_ubi);
        assertEquals(rutas, BackendServer.datos.getJSONArray("rutas").length());
        try {
            entrada(asistencia);
            assertEquals("22.7709", lista.getJSONObject(lista.length() - 1).getString("ub_latitud"));
        } finally {
            synchronized (BackendServer.datos) {
                // Only the entry of worker "1" is removed, so a check-in that never got stored
                // leaves others' entries in place.
                if (lista.getJSONObject(lista.length() - 1).getString("trabajador_id").equals("1")) {
                    lista.remove(lista.length() - 1);
                }
            }
        }
        ShadowLocationManager ubicacion = shadowOf((LocationManager) asistencia.getSystemService(Context.LOCATION_SERVICE));
        int oyentes = ubicacion.getLocationUpdateListeners().size();
        Apoyo.salir(asistencia);
        // Leaving the screen unregisters exactly one location listener.
        assertEquals(oyentes - 1, ubicacion.getLocationUpdateListeners().size());
    }

    @Test
    public void sinSelfieNoHayEntrada() throws Exception {
        Asistencia asistencia = abrir("tecnico", "tecnico123");
        int rutas = BackendServer.datos.getJSONArray("rutas").length();
        asistencia.findViewById(R.id.layoutEmpezar).performClick();
        // With no selfie, start only shows the selfie prompt, and no route is added.
        Apoyo.muestra(asistencia, R.string.seleccionar_selfie);
        assertEquals(rutas, BackendServer.datos.getJSONArray("rutas").length());
    }

    @Test
    public void selfieEntradaConUbicacionYSalida() throws Exception {
        Asistencia asistencia = abrir("checador", "checador123");
        entrada(asistencia);
        JSONObject entrada = null;
        JSONArray lista = BackendServer.datos.getJSONArray("asistencias");
        // Keeps the last entry of worker "4", which is the one this check-in appended.
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString("trabajador_id").equals("4")) {
                entrada = lista.getJSONObject(i);
            }
        }
        assertEquals("22.7709", entrada.getString("ub_latitud"));
        assertEquals(1, entrada.getJSONArray("fotos").length());
        assertTrue(Apoyo.textos(asistencia).contains(asistencia.getString(R.string.asistencia_registrada)));

        asistencia.findViewById(R.id.layoutCheckout).performClick();
        // Checkout is read from the same JSONObject as before, so the backend must update that
        // stored entry in place.
        Apoyo.esperar(() -> texto(asistencia, R.id.tvHoraCheckout).contains(":"));
        assertFalse(entrada.getString("asis_salida").equals("00:00:00"));
        assertEquals("-102.5832", entrada.getString("ub_longitud_salida"));
        // Checking out sets Menu.enRuta back to 0.
        assertEquals(0, Menu.enRuta);

        Asistencia despues = Apoyo.abrir(Asistencia.class);
        Apoyo.esperar(() -> !despues.p.isShowing());
        assertTrue(texto(despues, R.id.tvHoraCheckout).contains(entrada.getString("asis_salida")));
        assertFalse(despues.findViewById(R.id.layoutCheckout).isEnabled());
    }

    @Test
    public void noMasDeTresSelfies() throws Exception {
        Asistencia asistencia = abrir("tecnico", "tecnico123");
        for (int i = 0; i < 3; i++) {
            Apoyo.tomarFoto(asistencia, asistencia.findViewById(R.id.layoutTomarSelfie));
        }
        // A fourth tap after three photos shows the limit message, starts no camera, and leaves
        // the list at three.
        asistencia.findViewById(R.id.layoutTomarSelfie).performClick();
        Apoyo.muestra(asistencia, R.string.tres_fotos_asistencia);
        assertNull(shadowOf(asistencia).getNextStartedActivity());
        assertEquals(3, ((RecyclerView) asistencia.findViewById(R.id.item_pickerAsistencia)).getAdapter().getItemCount());
    }
}
