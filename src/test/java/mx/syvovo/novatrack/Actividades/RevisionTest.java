/*
 * Tests the revision flow as the technician. Revision lists the worker's assets; a tap opens
 * Revision2 with that asset's services; a tap on an available service opens Revision3, which sends
 * the completed service. The static helpers fila and historial are reused by TareasActivosTest.
 * Tests that alter backend data restore the changed fields in finally, so later tests see the seed
 * again.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class RevisionTest {

    /**
     * Every test in this class runs with the technician's session, so the screens open without
     * further login.
     */
    @Before
    public void entrar() {
        Apoyo.entrar("tecnico", "tecnico123");
    }

    /** The row that shows the text, once the list shows it. */
    static View fila(RecyclerView lista, String texto) {
        // The one-element array lets the lambda store the row it finds. The assignment inside the
        // condition both saves the row and tests it for null, and the wait repeats until the list
        // shows the text.
        View[] fila = new View[1];
        Apoyo.esperar(() -> (fila[0] = Apoyo.fila(lista, texto)) != null);
        return fila[0];
    }

    /** Revision lists the worker's assets; a tap on one opens Revision2 with its services. */
    private Revision2 serviciosDe(String activo) {
        Revision revision = Apoyo.abrir(Revision.class);
        fila(revision.findViewById(R.id.recyclerRevActivos), activo).performClick();
        Intent intent = Apoyo.siguiente(revision);
        // The asserted target guards against a tap that started some other screen.
        assertEquals(Revision2.class.getName(), intent.getComponent().getClassName());
        return Apoyo.abrir(Revision2.class, intent);
    }

    /** What the backend stored for the asset's service or maintenance (lista "servicios" or "mantenimientos") with that id. */
    static JSONArray historial(String lista, String id) throws Exception {
        // Searches every asset's list named lista for the id. getJSONArray returns the backend's
        // own array, so the caller's later length() calls see records the backend appends. A
        // missing id throws AssertionError and fails the test.
        JSONArray activos = BackendServer.datos.getJSONArray("activos");
        for (int i = 0; i < activos.length(); i++) {
            JSONArray tareas = activos.getJSONObject(i).getJSONArray(lista);
            for (int j = 0; j < tareas.length(); j++) {
                if (tareas.getJSONObject(j).getString("id").equals(id)) {
                    return tareas.getJSONObject(j).getJSONArray("historial");
                }
            }
        }
        throw new AssertionError("No existe " + lista + " " + id);
    }

    @Test
    public void activosDelTrabajadorYServiciosDelTocado() {
        Revision revision = Apoyo.abrir(Revision.class);
        RecyclerView lista = revision.findViewById(R.id.recyclerRevActivos);
        View planta = fila(lista, "Planta de luz Honda EU22i");
        // The asset id column shows 3 and the category shows "Equipo" for this row.
        assertEquals("3", ((TextView) planta.findViewById(R.id.tvIdActivo)).getText().toString());
        assertTrue(Apoyo.textos(planta).contains("Equipo"));
        // The delivery truck belongs to another worker, so the technician's list must not show it.
        assertFalse(Apoyo.textos(lista).contains("Camión de reparto Isuzu ELF"));

        fila(lista, "Camioneta Nissan NP300").performClick();
        Revision2 revision2 = Apoyo.abrir(Revision2.class, Apoyo.siguiente(revision));
        RecyclerView servicios = revision2.findViewById(R.id.recyclerRevision);
        String frenos = Apoyo.textos(fila(servicios, "Revisión de frenos"));
        // The expected date is built from today, so the backend data must place the brake service
        // five days ahead. The row shows both the dd/MM/yyyy date and the "En 5 días" countdown.
        assertTrue(frenos, frenos.contains(LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        assertTrue(frenos, frenos.contains("En 5 días"));
        fila(servicios, "Revisión de niveles de aceite");
        fila(servicios, "Limpieza de cabina");
    }

    @Test
    public void servicioVisibleSeCompletaConFotosYComentario() throws Exception {
        Revision2 revision2 = serviciosDe("Planta de luz Honda EU22i");
        fila(revision2.findViewById(R.id.recyclerRevision), "Prueba de arranque").performClick();
        Intent intent = Apoyo.siguiente(revision2);
        assertEquals(Revision3.class.getName(), intent.getComponent().getClassName());
        // Revision2 finishes itself when it opens Revision3.
        assertTrue(revision2.isFinishing());
        Revision3 revision3 = Apoyo.abrir(Revision3.class, intent);
        // Service "7" is the start-up test that was tapped. Its history length is taken before any
        // send, for comparison.
        JSONArray historial = historial("servicios", "7");
        int antes = historial.length();

        revision3.findViewById(R.id.layEnviarServ).performClick();
        // With no photo the screen shows no_fotos_serv before anything else.
        Apoyo.muestra(revision3, R.string.no_fotos_serv);
        Apoyo.tomarFoto(revision3, revision3.findViewById(R.id.layoutAgregarFotoServ));
        revision3.findViewById(R.id.layEnviarServ).performClick();
        Dialog envio = ShadowDialog.getLatestDialog();
        // With a photo but no comment, no sending dialog appears. A missing or hidden dialog is
        // taken as the sign that nothing was sent.
        assertTrue("sin comentario no se envía", envio == null || !envio.isShowing());

        ((TextView) revision3.findViewById(R.id.etComentariosServ)).setText("Arrancó al segundo intento");
        revision3.findViewById(R.id.layEnviarServ).performClick();
        // Revision3 finishes once the send is done; only then is the appended record checked.
        Apoyo.esperar(revision3::isFinishing);
        assertEquals(antes + 1, historial.length());
        JSONObject hecho = historial.getJSONObject(antes);
        assertEquals("1", hecho.getString("trabajador_id"));
        assertEquals("tecnico", hecho.getString("tr_username"));
        assertEquals("Arrancó al segundo intento", hecho.getString("act_serv_hist_datos"));
        // The appended record carries the worker, the username, the comment and the one photo.
        assertEquals(1, hecho.getJSONArray("fotos").length());
    }

    /** A service that asks for neither data nor photos is sent as it is. */
    @Test
    public void servicioSinDatosNiFotosSeEnvia() throws Exception {
        // Reaches the service by position (third asset, first service) and asserts its id, so a
        // reordered seed fails here instead of silently testing another service.
        JSONObject servicio = BackendServer.datos.getJSONArray("activos").getJSONObject(2).getJSONArray("servicios").getJSONObject(0);
        assertEquals("7", servicio.getString("id"));
        // A deep copy made through toString, so the original values survive the puts below.
        JSONObject antes = new JSONObject(servicio.toString());
        // Zero photos and zero data means the service asks for neither. The due date is moved to
        // today, so the service can be opened for completion.
        servicio.put("fotos", 0).put("datos", 0).put("fecha_proxima", BackendServer.hoy(0));
        try {
            Revision2 revision2 = serviciosDe("Planta de luz Honda EU22i");
            fila(revision2.findViewById(R.id.recyclerRevision), "Prueba de arranque").performClick();
            Revision3 revision3 = Apoyo.abrir(Revision3.class, Apoyo.siguiente(revision2));
            JSONArray historial = historial("servicios", "7");
            int registros = historial.length();
            revision3.findViewById(R.id.layEnviarServ).performClick();
            Apoyo.esperar(revision3::isFinishing);
            assertEquals(registros + 1, historial.length());
            assertEquals(0, historial.getJSONObject(registros).getJSONArray("fotos").length());
        } finally {
            // Restores only the three changed fields, leaving the history record the test
            // appended.
            for (String campo : new String[]{"fotos", "datos", "fecha_proxima"}) {
                servicio.put(campo, antes.get(campo));
            }
        }
    }

    /** The pulled list of assets empties while it reloads, then shows them again. */
    @Test
    public void jalarLaListaLaRecarga() {
        Revision revision = Apoyo.abrir(Revision.class);
        RecyclerView lista = revision.findViewById(R.id.recyclerRevActivos);
        fila(lista, "Planta de luz Honda EU22i");
        // Holds the backend's answer to activos_getActivos until the latch is counted down, so the
        // list can be seen while it is empty.
        CountDownLatch red = Apoyo.retener("activos_getActivos");
        try {
            Apoyo.jalar(revision.findViewById(R.id.RefreshRevision));
            // Running the main looper lets the pull-to-refresh clear the list before the answer
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
            // LaboresTest.fila is used because it gives null for a missing row instead of waiting
            // for it.
            assertNull(LaboresTest.fila(lista, "Planta de luz Honda EU22i"));
            red.countDown();
            fila(lista, "Planta de luz Honda EU22i");
        } finally {
            // Releases the held answer even when an assertion fails, so the backend is not left
            // blocked for later tests.
            red.countDown();
        }
    }

    @Test
    public void servicioOcultoSeRechaza() {
        Revision2 revision2 = serviciosDe("Camioneta Nissan NP300");
        fila(revision2.findViewById(R.id.recyclerRevision), "Revisión de frenos").performClick();
        // The brake service is due in five days, so the screen refuses it with
        // servicio_no_disponible, starts no activity and stays open.
        Apoyo.muestra(revision2, R.string.servicio_no_disponible);
        assertNull(shadowOf(revision2).getNextStartedActivity());
        assertFalse(revision2.isFinishing());
    }
}
