/*
 * Robolectric tests of the Labores screen's ticket list, run against the test backend whose data
 * sit in BackendServer.datos. Each test logs in through Apoyo, opens Labores and waits for a known
 * row before it checks which ticket rows appear. The static helpers fila and abrirTicket find a
 * row by one of its text lines and tap it, and PickupsTest reuses fila. The reload test adds a
 * copied ticket to the shared backend data and removes it in a finally block, so later tests see
 * the seed as it was.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class LaboresTest {

    /** A tall phone, so that a whole day's list is on screen. */
    @Before
    public void pantallaAlta() {
        // Runs before each test, and so before the test creates any Activity, which is when the
        // qualifier has to be in place.
        RuntimeEnvironment.setQualifiers("+h1600dp");
    }

    /** The row of the list that shows this text on one of its lines, or null. */
    static View fila(RecyclerView lista, String texto) {
        // Only the attached children are searched, so a row scrolled off screen counts as absent;
        // the tall screen set in pantallaAlta keeps the day's rows attached.
        for (int i = 0; i < lista.getChildCount(); i++) {
            // Matching is by whole line: the row's texts are split on newlines and compared
            // exactly, so "#1" does not match a line that reads "#11".
            if (Arrays.asList(Apoyo.textos(lista.getChildAt(i)).split("\n")).contains(texto)) {
                return lista.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row showing the text and returns the ticket TicketCompleto opens with. */
    static Ticket abrirTicket(android.app.Activity pantalla, RecyclerView lista, String texto) {
        // When no row matches, fila returns null and this call throws, which fails the test at the
        // tap.
        fila(lista, texto).performClick();
        Intent siguiente = Apoyo.siguiente(pantalla);
        assertEquals(TicketCompleto.class.getName(), siguiente.getComponent().getClassName());
        // The ticket is taken from ComunicadorObjetos rather than from the Intent's extras, so the
        // tap has to leave it there before it starts TicketCompleto.
        return (Ticket) ComunicadorObjetos.getObjeto();
    }

    @Test
    public void listaLosTicketsDeHoyYUnToqueAbreElTicket() {
        Apoyo.entrar("tecnico", "tecnico123");
        Labores labores = Apoyo.abrir(Labores.class);
        RecyclerView lista = labores.findViewById(R.id.recyclerLabores);
        // Row #7 serves as the sign that the list has loaded; the checks below would otherwise run
        // before the backend's answer arrives.
        Apoyo.esperar(() -> fila(lista, "#7") != null);
        for (String id : new String[]{"#2", "#3", "#4", "#5", "#6"}) {
            assertNotNull(id, fila(lista, id));
        }
        // The absent ids show that the list holds only some of the seeded tickets, not every one.
        assertNull(fila(lista, "#1"));
        assertNull(fila(lista, "#8"));
        assertNotNull(fila(lista, "Reparación de campana de cocina"));

        // Ticket #3 brings a survey with three questions, and #2 brings its survey comment and one
        // photo URL, so both nested parts of a ticket reach TicketCompleto.
        Ticket enCurso = abrirTicket(labores, lista, "#3");
        assertEquals("3", enCurso.getNumTicket());
        assertEquals(3, enCurso.getEncuesta().getPreguntas().size());
        Ticket terminado = abrirTicket(labores, lista, "#2");
        assertEquals("Quedó funcionando", terminado.getEncuesta().getComentarios());
        assertEquals(1, terminado.getReporteTicket().getUrlFotos().size());
    }

    /** The pulled list empties while it reloads, and then shows the day's tickets again with the new one. */
    @Test
    public void jalarLaListaLaRecarga() throws Exception {
        Apoyo.entrar("tecnico", "tecnico123");
        Labores labores = Apoyo.abrir(Labores.class);
        RecyclerView lista = labores.findViewById(R.id.recyclerLabores);
        Apoyo.esperar(() -> fila(lista, "#7") != null);
        // This count is the baseline: after the reload the list must hold exactly one row more.
        int antes = lista.getAdapter().getItemCount();
        JSONArray tickets = BackendServer.datos.getJSONArray("tickets");
        // Every edit these tests make to the shared backend data is made while holding this same
        // monitor.
        synchronized (BackendServer.datos) {
            int i = 0;
            // Finds the index of ticket 5; if it is missing, getJSONObject runs past the end and
            // throws.
            while (!tickets.getJSONObject(i).getString("id").equals("5")) {
                i++;
            }
            // Copying through toString into a new JSONObject gives a separate object that differs
            // from ticket 5 only in its id, 90.
            tickets.put(new JSONObject(tickets.getJSONObject(i).toString()).put("id", "90"));
        }
        // The latch comes from Apoyo.retener for the tickets_dia route; the list is checked while
        // the latch is still up and is released by countDown.
        CountDownLatch red = Apoyo.retener("tickets_dia");
        try {
            Apoyo.jalar(labores.findViewById(R.id.RefreshLabores));
            // Runs the main looper's pending tasks so the pull's effect on the list is visible
            // before the latch is released.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(fila(lista, "#7"));
            red.countDown();
            Apoyo.esperar(() -> fila(lista, "#90") != null);
            assertEquals(antes + 1, lista.getAdapter().getItemCount());
        } finally {
            // A countDown on a latch already at zero does nothing, so this second call is harmless
            // when the test passes and releases the route when an assertion failed earlier.
            red.countDown();
            synchronized (BackendServer.datos) {
                // The copy was appended last, so removing the last element restores the seeded
                // list.
                tickets.remove(tickets.length() - 1);
            }
        }
    }

    /** A worker of a Novarest branch sees the order number of each ticket. */
    @Test
    public void elRepartidorVeElNumeroDePedido() {
        Apoyo.entrar("repartidor", "repartidor123");
        Labores labores = Apoyo.abrir(Labores.class);
        RecyclerView lista = labores.findViewById(R.id.recyclerLabores);
        // For this worker, the ticket line joins the ticket number and the order number with four
        // spaces, and fila matches that whole line.
        Apoyo.esperar(() -> fila(lista, "#11    # Pedido: 2003") != null);
        assertNull(fila(lista, "#15    # Pedido: 2007"));
    }
}
