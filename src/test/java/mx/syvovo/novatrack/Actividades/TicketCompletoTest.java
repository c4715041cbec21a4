/*
 * Tests the ticket screen TicketCompleto, opened from a row in Labores after login, with detail,
 * work and survey tabs. Each test adds tickets of today through nuevo, with ids from 9001 up, and
 * quitarPropios removes them afterward. Tests set the static Menu.enRuta before opening and check
 * how starting, pausing and finishing change it. They read TicketCompleto.datosEncuesta and
 * compare ticket statuses and route records in the backend before and after each action. The
 * static helpers are shared: TareasActivosTest calls recibirRespuestas in its teardown.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.R;

/** Job 8: the work on a ticket, on tickets of today that only these tests use (added to the backend, removed after). */
@RunWith(RobolectricTestRunner.class)
public class TicketCompletoTest {

    /**
     * Ids of the tickets this test added. JUnit makes a new instance for each test, so the list
     * starts empty every time.
     */
    private final List<String> propios = new ArrayList<>();

    @After
    public void quitarPropios() throws Exception {
        // In-flight answers are taken in first, so nothing still running touches a ticket that is
        // about to be removed.
        recibirRespuestas();
        synchronized (BackendServer.datos) {
            JSONArray tickets = BackendServer.datos.getJSONArray("tickets");
            // The loop runs from the end, so remove(i) does not shift elements not yet visited.
            for (int i = tickets.length() - 1; i >= 0; i--) {
                if (propios.contains(tickets.getJSONObject(i).getString("id"))) {
                    tickets.remove(i);
                }
            }
        }
    }

    /**
     * Lets the screens take in every answer still on its way. Volley holds back a request to a URL until the answer
     * of an earlier one to the same URL has reached the main thread, and the main looper is emptied between tests:
     * an answer left undelivered would block that URL for every later test.
     */
    static void recibirRespuestas() throws Exception {
        // Reads the singleton's private requestQueue by reflection, to get at the Volley queue the
        // screens use.
        Field campo = MySocialMediaSingleton.class.getDeclaredField("requestQueue");
        campo.setAccessible(true);
        RequestQueue cola = (RequestQueue) campo.get(MySocialMediaSingleton.getInstance(RuntimeEnvironment.getApplication()));
        Apoyo.esperar(() -> {
            int[] enCurso = {0};
            // The filter counts each queued request and returns false (the count only grows from
            // 0), so nothing is cancelled. cancelAll serves only to count what the queue still
            // holds, and the wait ends at zero.
            cola.cancelAll(peticion -> ++enCurso[0] < 0);
            return enCurso[0] == 0;
        });
    }

    private void nuevo(String id, String estatus, String lider, String... otros) throws Exception {
        // Starts the backend before its data is touched, in case this is the first use in the run.
        BackendServer.start();
        // The leader is the first worker in the list, followed by the others.
        JSONArray trabajadores = new JSONArray().put(lider);
        for (String otro : otros) {
            trabajadores.put(otro);
        }
        synchronized (BackendServer.datos) {
            // Scheduled at 00:01 today, so Labores lists it among today's work. Client "3" and
            // service "2" supply the names and duration the detail test expects.
            BackendServer.datos.getJSONArray("tickets").put(new JSONObject().put("id", id).put("table_id", "TK-" + id)
                    .put("tic_numero", "P" + id).put("tic_numero_id", "OS-" + id).put("tic_estatus", estatus)
                    .put("tecnico_lider_id", lider).put("trabajadores", trabajadores)
                    .put("tic_fecha_hora_programado", BackendServer.hoy(0) + " 00:01:00").put("cliente_id", "3")
                    .put("servicio_id", "2").put("tic_descripcion", "Prueba " + id).put("tic_observaciones", "Nota " + id));
        }
        propios.add(id);
    }

    /** Logs in, opens Labores and taps the ticket's row; enRuta as the worker's route state (1: checked in, waiting). */
    private TicketCompleto abrir(String usuario, String id, int enRuta) {
        // The password is built as usuario + "123", which matches both seeded accounts.
        Apoyo.entrar(usuario, usuario + "123");
        // Set before Labores opens, because the screen reads the route state when it opens. 1 is
        // "checked in, waiting"; after Comenzar the tests expect 0.
        Menu.enRuta = enRuta;
        Labores labores = Apoyo.abrir(Labores.class);
        RecyclerView lista = labores.findViewById(R.id.recyclerLabores);
        View[] fila = new View[1];
        // Rows show the ticket id as "#" + id.
        Apoyo.esperar(() -> (fila[0] = Apoyo.fila(lista, "#" + id)) != null);
        fila[0].performClick();
        return Apoyo.abrir(TicketCompleto.class, Apoyo.siguiente(labores));
    }

    static void tocar(View boton) {
        // performClick runs the listener even on a disabled view, so the assertion keeps tests
        // from pressing a button a user could not.
        assertTrue("botón deshabilitado", boton.isEnabled());
        boton.performClick();
    }

    /** Waits, letting the clock run (snackbar animations), until the screen shows the text. */
    static void mostrado(Activity pantalla, String texto) {
        try {
            Apoyo.esperar(() -> {
                // Each try moves the main looper's clock forward 100 ms, so delayed posts and
                // snackbar animations run before the text is checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return Apoyo.textos(pantalla).contains(texto);
            });
        } catch (AssertionError e) {
            // Rethrown with every text on screen, to show what was shown instead.
            throw new AssertionError("No se mostró «" + texto + "» en:\n" + Apoyo.textos(pantalla));
        }
    }

    /**
     * Returns the backend's own ticket object, so changes the backend makes later are seen, or
     * null when no ticket has that id.
     */
    static JSONObject ticket(String id) {
        synchronized (BackendServer.datos) {
            JSONArray tickets = BackendServer.datos.optJSONArray("tickets");
            for (int i = 0; i < tickets.length(); i++) {
                if (tickets.optJSONObject(i).optString("id").equals(id)) {
                    return tickets.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /**
     * Counts route records of one type, such as "INICIO TICKET". Tests compare the count before
     * and after an action.
     */
    static int rutas(String tipo) {
        int n = 0;
        synchronized (BackendServer.datos) {
            JSONArray rutas = BackendServer.datos.optJSONArray("rutas");
            for (int i = 0; i < rutas.length(); i++) {
                n += rutas.optJSONObject(i).optString("ub_tipo").equals(tipo) ? 1 : 0;
            }
        }
        return n;
    }

    static void pestaña(TicketCompleto tc, int i) {
        ((TabLayout) tc.findViewById(R.id.tabs)).getTabAt(i).select();
        // Idling lets the selected page build its views before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws a stroke from (20,20) through (80,60) and (140,30) to (150,40) as DOWN, two MOVEs and
     * UP, 40 ms apart. The UP comes at t + 120.
     */
    static void firmar(View pad) {
        long t = SystemClock.uptimeMillis();
        int[][] trazo = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 80, 60}, {MotionEvent.ACTION_MOVE, 140, 30}, {MotionEvent.ACTION_UP, 150, 40}};
        for (int i = 0; i < trazo.length; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, trazo[i][0], trazo[i][1], trazo[i][2], 0));
        }
    }

    /** Fills the survey with questions: comments, the customer's name, signature (when firma) and a rating per question, then saves. */
    static void encuesta(TicketCompleto tc, float valor, boolean firma) {
        // The survey is the third tab.
        pestaña(tc, 2);
        ((TextView) tc.findViewById(R.id.etComentarios)).setText("Quedó limpio");
        ((TextView) tc.findViewById(R.id.etNombrePersonaEnc)).setText("Carmen Núñez");
        if (firma) {
            firmar(tc.findViewById(R.id.signature_pad));
        }
        RecyclerView preguntas = tc.findViewById(R.id.recyclerPreguntas);
        // Only the question rows currently laid out are rated.
        for (int i = 0; i < preguntas.getChildCount(); i++) {
            ((RatingBar) preguntas.getChildAt(i).findViewById(R.id.ratingBarPregunta)).setRating(valor);
        }
        tocar(tc.findViewById(R.id.btnGuardar));
    }

    @Test
    public void detalleMuestraElTicketYLoMarcaVisto() throws Exception {
        // Worker "1", the technician, leads the ticket.
        nuevo("9001", "RUTA", "1");
        TicketCompleto tc = abrir("tecnico", "9001", 1);
        String textos = Apoyo.textos(tc);
        // Expected texts: tab titles, table id, client data, the 3-hour duration, the
        // observations, and the coordinates in degrees, minutes and seconds.
        for (String visto : new String[]{"Detalle", "Trabajo", "Encuesta", "TK-9001", "Clínica Santa Rita", "Carmen Ruiz", "3 hrs",
                "Nota 9001", "22°46'0\"N\n102°34'6\"W"}) {
            assertTrue(visto + " en " + textos, textos.contains(visto));
        }
        // The technician is the leader, so no not-leader notice is shown.
        assertFalse(textos.contains(tc.getString(R.string.trab_no_lider)));
        // Opening the ticket marks it seen in the backend once the request answers, so the test
        // waits for it.
        Apoyo.esperar(() -> ticket("9001").optInt("tic_visto") == 1);
    }

    @Test
    public void comenzarPausarYReanudar() throws Exception {
        nuevo("9002", "RUTA", "1");
        TicketCompleto tc = abrir("tecnico", "9002", 1);
        int inicios = rutas("INICIO TICKET");
        tocar(tc.findViewById(R.id.layoutComenzar));
        // The start message is followed by the ticket's duration, " 3hrs".
        mostrado(tc, tc.getString(R.string.ticket_iniciado) + " 3hrs");
        assertEquals("PROCESO", ticket("9002").optString("tic_estatus"));
        assertEquals(inicios + 1, rutas("INICIO TICKET"));
        // Working on a ticket sets the route state to 0; pausing sets it back to 1.
        assertEquals(0, Menu.enRuta);

        tocar(tc.findViewById(R.id.layoutPausa));
        mostrado(tc, tc.getString(R.string.ticket_pausa));
        assertEquals("PAUSA", ticket("9002").optString("tic_estatus"));
        assertEquals(1, Menu.enRuta);
        // While paused, the ticket cannot be finished, and the start button reads reanudar.
        assertFalse(tc.findViewById(R.id.layoutTerminar).isEnabled());
        assertEquals(tc.getString(R.string.reanudar), ((TextView) tc.findViewById(R.id.tvBtnComenzar)).getText().toString());

        tocar(tc.findViewById(R.id.layoutComenzar));
        Apoyo.esperar(() -> tc.findViewById(R.id.layoutPausa).isEnabled());
        assertEquals("PROCESO", ticket("9002").optString("tic_estatus"));
        // Resuming records another INICIO TICKET route, two in all since the first start.
        assertEquals(inicios + 2, rutas("INICIO TICKET"));
    }

    @Test
    public void marcarPendiente() throws Exception {
        nuevo("9003", "RUTA", "1");
        TicketCompleto tc = abrir("tecnico", "9003", 1);
        tocar(tc.findViewById(R.id.layoutPendiente));
        mostrado(tc, tc.getString(R.string.ticket_pendiente));
        assertEquals("PENDIENTE", ticket("9003").optString("tic_estatus"));
        // A pending ticket can no longer be started.
        assertFalse(tc.findViewById(R.id.layoutComenzar).isEnabled());
    }

    @Test
    public void terminarSinFotoOSinEncuestaSeNiega() throws Exception {
        nuevo("9004", "PROCESO", "1");
        // A ticket already in PROCESO is opened with route state 0, as if work were under way.
        TicketCompleto tc = abrir("tecnico", "9004", 0);
        pestaña(tc, 1);
        tocar(tc.findViewById(R.id.layoutTerminar));
        // Finishing checks photos before the survey.
        mostrado(tc, tc.getString(R.string.fotos_vacias));

        Apoyo.tomarFoto(tc, tc.findViewById(R.id.layoutAgregarFoto));
        assertEquals(1, ((RecyclerView) tc.findViewById(R.id.recyclerFotosTicket)).getAdapter().getItemCount());
        tocar(tc.findViewById(R.id.layoutTerminar));
        mostrado(tc, tc.getString(R.string.error_encuesta));
        // After the refusal the finish button is enabled again and the status stays PROCESO.
        assertTrue(tc.findViewById(R.id.layoutTerminar).isEnabled());
        assertEquals("PROCESO", ticket("9004").optString("tic_estatus"));
    }

    @Test
    public void encuestaConPreguntasPideComentariosYRespuestas() throws Exception {
        nuevo("9005", "PROCESO", "1");
        TicketCompleto tc = abrir("tecnico", "9005", 0);
        pestaña(tc, 2);
        assertTrue(Apoyo.textos(tc).contains("¿Se resolvió el problema reportado?"));
        // An empty survey is refused first for missing comments.
        tocar(tc.findViewById(R.id.btnGuardar));
        mostrado(tc, tc.getString(R.string.error_comentarios));
        encuesta(tc, 4, false);
        mostrado(tc, tc.getString(R.string.error_firma));
        // Ratings without a signature are refused, and the survey flag stays false.
        assertFalse(TicketCompleto.datosEncuesta);
        // With a signature but a rating of 0, completar_preguntas is shown, so 0 counts as
        // unanswered.
        encuesta(tc, 0, true);
        mostrado(tc, tc.getString(R.string.completar_preguntas));
    }

    @Test
    public void encuestaSinPreguntasPideSatisfaccionYSeEnviaAlTerminar() throws Exception {
        nuevo("9006", "PROCESO", "1");
        // The question list is emptied only while the screen loads it and is restored in finally.
        // The screen keeps the empty survey, so it shows a single satisfaction rating and no
        // customer-name field.
        JSONObject general = BackendServer.datos.getJSONObject("encuesta");
        JSONArray preguntas = general.getJSONArray("preguntas");
        TicketCompleto tc;
        try {
            general.put("preguntas", new JSONArray());
            tc = abrir("tecnico", "9006", 0);
        } finally {
            general.put("preguntas", preguntas);
        }
        pestaña(tc, 2);
        assertNull(tc.findViewById(R.id.etNombrePersonaEnc));
        tocar(tc.findViewById(R.id.btnGuardar));
        // Without questions the survey demands the satisfaction rating, then the signature, before
        // firma_guardada.
        mostrado(tc, tc.getString(R.string.error_satisfaccion));
        ((RatingBar) tc.findViewById(R.id.ratingBar)).setRating(4);
        tocar(tc.findViewById(R.id.btnGuardar));
        mostrado(tc, tc.getString(R.string.error_firma));
        assertFalse(TicketCompleto.datosEncuesta);
        firmar(tc.findViewById(R.id.signature_pad));
        tocar(tc.findViewById(R.id.btnGuardar));
        mostrado(tc, tc.getString(R.string.firma_guardada));

        pestaña(tc, 1);
        Apoyo.tomarFoto(tc, tc.findViewById(R.id.layoutAgregarFoto));
        // The list of crashes is taken before finishing, and checked empty after the worker
        // leaves.
        List<Throwable> caidas = Apoyo.caidas();
        tocar(tc.findViewById(R.id.layoutTerminar));
        mostrado(tc, tc.getString(R.string.ticket_terminado));
        // The worker leaves before the screen closes itself.
        Apoyo.salir(tc);
        // Two seconds let any delayed work of the closed screen run before the crash check.
        Thread.sleep(2000);
        assertTrue(caidas.toString(), caidas.isEmpty());
        JSONObject enc = ticket("9006").getJSONObject("encuesta");
        assertEquals(0, enc.getJSONArray("preguntas").length());
        // The signature path begins with fotos/firmas/ followed by the worker id 1.
        assertTrue(enc.getString("encu_path_firma").startsWith("fotos/firmas/1"));
    }

    @Test
    public void terminarSubeReporteFotosEncuestaYFirmaYCierra() throws Exception {
        nuevo("9007", "PROCESO", "1");
        TicketCompleto tc = abrir("tecnico", "9007", 0);
        // Count of FIN TICKET routes before finishing, for comparison.
        int fines = rutas("FIN TICKET");
        pestaña(tc, 1);
        ((TextView) tc.findViewById(R.id.etReporte)).setText("Instalación rápida, señal baja");
        ((TextView) tc.findViewById(R.id.etSolucion)).setText("Funciona sin ruido");
        Apoyo.tomarFoto(tc, tc.findViewById(R.id.layoutAgregarFoto));
        encuesta(tc, 5, true);
        mostrado(tc, tc.getString(R.string.firma_guardada));
        pestaña(tc, 1);
        tocar(tc.findViewById(R.id.layoutTerminar));
        // A complete finish closes the screen by itself.
        Apoyo.esperar(tc::isFinishing);

        JSONObject t = ticket("9007");
        assertEquals("FINALIZADO", t.getString("tic_estatus"));
        assertEquals(fines + 1, rutas("FIN TICKET"));
        JSONObject reporte = t.getJSONObject("reporte");
        assertEquals("Instalación rápida, señal baja", reporte.getString("rt_descripcion"));
        assertEquals("Funciona sin ruido", reporte.getString("rt_solucion"));
        assertEquals(1, reporte.getJSONArray("fotos").length());
        JSONObject enc = t.getJSONObject("encuesta");
        assertEquals("Quedó limpio", enc.getString("encu_comentarios"));
        assertEquals("Carmen Núñez", enc.getString("encu_nombre_cliente"));
        assertEquals(3, enc.getJSONArray("preguntas").length());
        // The third question keeps the rating of 5.
        assertEquals(5.0, enc.getJSONArray("preguntas").getJSONObject(2).getDouble("enc_tic_pre_nivel"), 0);
        String firma = enc.getString("encu_path_firma");
        // The stored path minus its "fotos/" prefix names a file under the backend.files
        // directory.
        assertTrue(firma, new File(System.getProperty("backend.files"), firma.substring("fotos/".length())).isFile());
        // Finishing puts the route state back to 1.
        assertEquals(1, Menu.enRuta);

        // Reopening the finished ticket shows the stored report.
        TicketCompleto terminado = abrir("tecnico", "9007", 1);
        pestaña(terminado, 1);
        assertEquals("Instalación rápida, señal baja", ((TextView) terminado.findViewById(R.id.etReporte)).getText().toString());
    }

    @Test
    public void soloElLiderConRutaIniciadaPuedeTrabajar() throws Exception {
        // Worker 3 leads and the technician is only a helper, so the screen shows trab_no_lider
        // and disables the work controls.
        nuevo("9008", "RUTA", "3", "1");
        TicketCompleto tc = abrir("tecnico", "9008", 1);
        mostrado(tc, tc.getString(R.string.trab_no_lider));
        for (int id : new int[]{R.id.layoutComenzar, R.id.layoutPendiente, R.id.layoutAgregarFoto, R.id.etReporte}) {
            assertFalse(tc.findViewById(id).isEnabled());
        }
        nuevo("9009", "RUTA", "1");
        // The leader with route state 0 still cannot start the ticket or mark it pending.
        tc = abrir("tecnico", "9009", 0);
        assertFalse(tc.findViewById(R.id.layoutComenzar).isEnabled());
        assertFalse(tc.findViewById(R.id.layoutPendiente).isEnabled());
    }

    /** On a phone set to Spanish (a decimal comma), the route link still carries decimal points. */
    @Test
    @Config(qualifiers = "es-rES")
    public void repartidorIniciaYEntregaUnPedido() throws Exception {
        nuevo("9010", "RUTA", "2");
        TicketCompleto tc = abrir("repartidor", "9010", 1);
        // A driver's delivery has a single page instead of the three tabs.
        assertEquals(1, ((ViewPager) tc.findViewById(R.id.viewpager)).getAdapter().getCount());
        String textos = Apoyo.textos(tc);
        assertTrue(textos, textos.contains("# Pedido:\nP9010") && textos.contains("Entregar"));
        View entregar = tc.findViewById(R.id.btn_inicio);
        // Entregar stays disabled until navigation has started.
        assertFalse(entregar.isEnabled());

        tocar(tc.findViewById(R.id.imgWaze));
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the navigation link and moves the ticket to PROCESO.
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent waze = Apoyo.siguiente(tc);
        // Even under a decimal-comma locale, the coordinates in the link use decimal points.
        assertTrue(waze.getDataString(), waze.getDataString().startsWith("waze://?ll=22.766700, -102.568300"));
        assertEquals("PROCESO", ticket("9010").optString("tic_estatus"));

        tocar(entregar);
        mostrado(tc, tc.getString(R.string.ticket_terminado));
        Apoyo.esperar(tc::isFinishing);
        assertEquals("FINALIZADO", ticket("9010").optString("tic_estatus"));
        // Delivering finishes the ticket, closes the screen and sets the route state back to 1.
        assertEquals(1, Menu.enRuta);
    }

    /** The driver leaves the delivery's screen before the server answers Entregar, and right after it answers. */
    @Test
    public void dejarLaEntregaNoCierraLaApp() throws Exception {
        // Crashes are collected from the start, across both leave-the-screen cases.
        List<Throwable> caidas = Apoyo.caidas();
        nuevo("9011", "PROCESO", "2");
        nuevo("9012", "PROCESO", "2");
        // Holds the backend's ticket_update answer so the screen can be left before it arrives.
        CountDownLatch red = Apoyo.retener("ticket_update");
        try {
            TicketCompleto tc = abrir("repartidor", "9011", 1);
            tocar(tc.findViewById(R.id.btn_inicio));
            Apoyo.salir(tc);
            red.countDown();
            // Releasing the answer and waiting for delivery means it reaches a screen the driver
            // has already left.
            recibirRespuestas();
        } finally {
            red.countDown();
        }
        assertEquals("FINALIZADO", ticket("9011").optString("tic_estatus"));

        // Second case: the driver leaves right after the answer shows ticket_terminado, and the
        // sleep lets the closing work run.
        TicketCompleto tc = abrir("repartidor", "9012", 1);
        tocar(tc.findViewById(R.id.btn_inicio));
        mostrado(tc, tc.getString(R.string.ticket_terminado));
        Apoyo.salir(tc);
        Thread.sleep(2000);
        assertTrue(caidas.toString(), caidas.isEmpty());
    }
}
