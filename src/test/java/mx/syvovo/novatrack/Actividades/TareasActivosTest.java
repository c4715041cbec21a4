/*
 * Tests the asset's task and history screen as the app reaches it: the technician opens
 * Notificaciones and taps a maintenance or new-asset notification. Because that tap deletes the
 * notification in the backend, guardar copies the seed's notifications before each test and
 * devolver puts the copy back. Other tests reuse RevisionTest's row lookup and history search,
 * check computed due dates against today, and check the read-only view of a past maintenance. They
 * also complete a new maintenance and check the order of its validation messages.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backend.BackendServer;
import mx.syvovo.novatrack.R;

/** The asset's tasks and history, reached as the app reaches them: a tap on a maintenance or new-asset notification. */
@RunWith(RobolectricTestRunner.class)
public class TareasActivosTest {

    /**
     * Copy of the backend's notifications taken before each test and restored after it.
     */
    private JSONArray semilla;

    /** The tap deletes the notification in the backend: the seed's are kept and put back for the next test. */
    @Before
    public void guardar() throws Exception {
        // The backend is started before its data is read. The lock on datos is the same object
        // other helpers lock while the backend server works on it.
        BackendServer.start();
        synchronized (BackendServer.datos) {
            // Round-tripping through toString makes a deep copy, so the deletion caused by the tap
            // does not reach it.
            semilla = new JSONArray(BackendServer.datos.getJSONArray("notificaciones").toString());
        }
    }

    @After
    public void devolver() throws Exception {
        // Lets in-flight answers reach the screens first, so no late request runs against the
        // restored notifications or blocks a URL for the next test.
        TicketCompletoTest.recibirRespuestas();
        synchronized (BackendServer.datos) {
            // Replaces the whole array, which also undoes any notifications the test added.
            BackendServer.datos.put("notificaciones", semilla);
        }
    }

    /** Logs the technician in, opens Notificaciones and taps the seed's notification that shows the message. */
    private TareasActivos abrir(String mensaje) {
        Apoyo.entrar("tecnico", "tecnico123");
        Notificaciones notificaciones = Apoyo.abrir(Notificaciones.class);
        // Waits until the notification with this message is listed, then taps it.
        RevisionTest.fila(notificaciones.findViewById(R.id.recyclerNoti), mensaje).performClick();
        Intent intent = Apoyo.siguiente(notificaciones);
        assertEquals(TareasActivos.class.getName(), intent.getComponent().getClassName());
        return Apoyo.abrir(TareasActivos.class, intent);
    }

    private static String texto(View pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    private static String fecha(int dias) {
        // Dates in dd/MM/yyyy counted from today, in the form the screens show them. For example,
        // fecha(-27) is the date 27 days ago.
        return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** Asset 1 in the seed: its maintenance is due in 3 days (warned 7 before), its last one was 27 days ago. */
    @Test
    public void mantenimientoProximoMuestraTareasCalculadasEHistorialDeSoloLectura() {
        TareasActivos tareas = abrir("Mantenimiento próximo: Cambio de aceite y filtro");
        View vista = tareas.getWindow().getDecorView();
        assertEquals("1", texto(vista, R.id.tvIdActivoTarea));
        assertEquals("Camioneta Nissan NP300", texto(vista, R.id.tvNombreActTareas));
        assertEquals("Carlos Méndez", texto(vista, R.id.tvResponsableHistorial));
        // The oil change is due in three days at 09:00, so its row carries the date, the "3 días"
        // countdown and the time.
        String fila = Apoyo.textos(RevisionTest.fila(tareas.findViewById(R.id.recyclerTareas), "Cambio de aceite y filtro"));
        assertTrue(fila, fila.contains(fecha(3)) && fila.contains("3 días") && fila.contains("09:00"));
        fila = Apoyo.textos(RevisionTest.fila(tareas.findViewById(R.id.recyclerTareas), "Afinación mayor"));
        assertTrue(fila, fila.contains(fecha(40)) && fila.contains("40 días"));

        // A history row is found by its date, 27 days back.
        View pasado = RevisionTest.fila(tareas.findViewById(R.id.recyclerHistorial), fecha(-27));
        fila = Apoyo.textos(pasado);
        assertTrue(fila, fila.contains("Cambio de aceite y filtro") && fila.contains("10:15:00") && fila.contains("A TIEMPO"));
        // Tapping a past record opens RealizarMantenimiento filled with the stored cost, comment
        // and one photo. The fields are disabled and the send container is gone, so it cannot be
        // sent again.
        pasado.performClick();
        RealizarMantenimiento mant = Apoyo.abrir(RealizarMantenimiento.class, Apoyo.siguiente(tareas));
        assertEquals("Cambio de aceite y filtro", mant.getSupportActionBar().getTitle().toString());
        TextView monto = mant.findViewById(R.id.etMontoMant);
        assertEquals("850.00", monto.getText().toString());
        assertFalse(monto.isEnabled());
        assertEquals("Aceite 5W-30 y filtro nuevo", texto(mant.getWindow().getDecorView(), R.id.etComentariosMant));
        assertFalse(mant.findViewById(R.id.etComentariosMant).isEnabled());
        assertEquals(View.GONE, mant.findViewById(R.id.layContEnviar).getVisibility());
        assertEquals(1, ((RecyclerView) mant.findViewById(R.id.item_pickerMant)).getAdapter().getItemCount());
    }

    /** A row that showed an exceeded task, bound again to an on-time one (as scrolling does), shows its time left. */
    @Test
    public void filaReusadaNoQuedaExcedida() throws Exception {
        // Asset 1's second maintenance is the major tune-up. Moving its due date two days into the
        // past makes it exceeded; the finally restores it.
        JSONObject afinacion = BackendServer.datos.getJSONArray("activos").getJSONObject(0).getJSONArray("mantenimientos").getJSONObject(1);
        String proxima = afinacion.getString("fecha_proxima");
        afinacion.put("fecha_proxima", BackendServer.hoy(-2));
        try {
            TareasActivos tareas = abrir("Mantenimiento próximo: Cambio de aceite y filtro");
            RecyclerView lista = tareas.findViewById(R.id.recyclerTareas);
            View excedida = RevisionTest.fila(lista, "Afinación mayor");
            assertTrue(Apoyo.textos(excedida).contains(tareas.getString(R.string.tiempo_excedido)));
            // Position of the on-time oil-change row in the adapter.
            int aTiempo = lista.getChildAdapterPosition(RevisionTest.fila(lista, "Cambio de aceite y filtro"));
            // Rebinding the exceeded row's ViewHolder to the oil change's position imitates a
            // recycled row. The row must then show the remaining-time label, not keep the exceeded
            // text.
            lista.getAdapter().bindViewHolder(lista.getChildViewHolder(excedida), aTiempo);
            String fila = Apoyo.textos(excedida);
            assertTrue(fila, fila.contains("Cambio de aceite y filtro") && fila.contains(tareas.getString(R.string.etq_tiempo_restante)));
        } finally {
            afinacion.put("fecha_proxima", proxima);
        }
    }

    /** Asset 3 (new to the technician): its maintenance 4 opens RealizarMantenimiento. */
    private RealizarMantenimiento realizar() {
        // The new-asset notification leads to asset 3, whose carburettor cleaning is maintenance
        // "4".
        TareasActivos tareas = abrir("Se te asignó un nuevo activo: Planta de luz Honda EU22i");
        RevisionTest.fila(tareas.findViewById(R.id.recyclerTareas), "Limpieza de carburador").performClick();
        Intent intent = Apoyo.siguiente(tareas);
        assertEquals(RealizarMantenimiento.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("id_mant"));
        // TareasActivos finishes itself when it opens RealizarMantenimiento.
        assertTrue(tareas.isFinishing());
        return Apoyo.abrir(RealizarMantenimiento.class, intent);
    }

    /** The screen is made again while the camera is open (a rotation): the photo still arrives. */
    @Test
    public void mantenimientoRealizadoSeSube() throws Exception {
        RealizarMantenimiento abierta = realizar();
        // The recreated instance is used from here on.
        RealizarMantenimiento mant = Apoyo.tomarFotoRecreando(abierta, abierta.findViewById(R.id.layoutAgregarFotoMant));
        // The photo taken before recreation is listed once in the picker.
        assertEquals(1, ((RecyclerView) mant.findViewById(R.id.item_pickerMant)).getAdapter().getItemCount());
        assertEquals("Limpieza de carburador", mant.getSupportActionBar().getTitle().toString());
        JSONArray historial = RevisionTest.historial("mantenimientos", "4");
        int antes = historial.length();
        ((TextView) mant.findViewById(R.id.etMontoMant)).setText("275.00");
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Carburador limpio, arranque rápido");
        mant.findViewById(R.id.layEnviarMant).performClick();
        // The success message appears, and then the screen finishes itself.
        Apoyo.muestra(mant, R.string.mante_exitosos);
        Apoyo.esperar(mant::isFinishing);
        assertEquals(antes + 1, historial.length());
        JSONObject hecho = historial.getJSONObject(antes);
        // The cost, the comment text and the worker go to the backend as entered.
        assertEquals("275.00", hecho.getString("act_mant_hist_costo"));
        assertEquals("Carburador limpio, arranque rápido", hecho.getString("act_mant_hist_datos"));
        assertEquals("1", hecho.getString("trabajador_id"));
        assertEquals(1, hecho.getJSONArray("fotos").length());
    }

    @Test
    public void faltanMontoComentarioOFotosSeRechaza() throws Exception {
        RealizarMantenimiento mant = realizar();
        int antes = RevisionTest.historial("mantenimientos", "4").length();
        View enviar = mant.findViewById(R.id.layEnviarMant);
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Sin monto");
        // The amount is checked first, then comments, then photos; the messages below follow that
        // order.
        enviar.performClick();
        Apoyo.muestra(mant, R.string.monto_vacio);
        ((TextView) mant.findViewById(R.id.etMontoMant)).setText("100");
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("");
        enviar.performClick();
        Apoyo.muestra(mant, R.string.error_comentarios);
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Sin fotos");
        enviar.performClick();
        Apoyo.muestra(mant, R.string.no_fotos_mant);
        // None of the refusals closes the screen or adds a history record.
        assertFalse(mant.isFinishing());
        assertEquals(antes, RevisionTest.historial("mantenimientos", "4").length());
    }
}
