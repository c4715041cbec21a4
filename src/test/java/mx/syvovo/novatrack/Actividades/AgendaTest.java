/*
 * Robolectric tests that log a worker in, open the Agenda screen and drive each tab's CalendarView
 * to days counted from today, then wait for the rows the tab's list shows. Tabs are taken from the
 * fragment manager by position: the tests use 0 for tickets and 1 for deliveries. Each wait
 * repeats because answers come from the backend over the network. Some tests add records to
 * BackendServer.datos or swap a route's handler in BackendServer.RUTAS. Each such test puts the
 * data or handler back in a finally block, because that state outlives the test.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.CalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.Handler;

import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @Before
    public void pantallaAlta() {
        // Each test runs on a screen 1200dp high. The qualifier is set before any activity is
        // built, so every layout in the test uses that height.
        RuntimeEnvironment.setQualifiers("+h1200dp");
    }

    /** Pages the tab's calendar to today + dias and taps that day (through the calendar's accessibility click). */
    static void elegirDia(Fragment pestana, int dias) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, dias);
        CalendarView calendario = pestana.getView().findViewById(R.id.calendarViewAgenda);
        // Moving the calendar's date pages it to that day's month. Idling the looper then lets the
        // month view lay out, so a node exists for each of its days.
        calendario.setDate(dia.getTimeInMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // The description "dd MMMM yyyy" pins the exact month and year. For example, with dias 2
        // on the 30th of a 31-day month, the target is day 1 of the next month. Only that month's
        // view describes its node 1 with that date, so no other month's day 1 is tapped. The
        // assert fails the test when no view took the click.
        assertTrue(tocarDia(calendario, dia.get(Calendar.DAY_OF_MONTH), DateFormat.format("dd MMMM yyyy", dia).toString()));
    }

    /**
     * Depth-first search of the view tree. A view with an accessibility node provider is asked for
     * the virtual node whose id equals the day of the month. It is clicked only when that node's
     * description is the full date string.
     */
    private static boolean tocarDia(View vista, int dia, String fecha) {
        AccessibilityNodeProvider mes = vista.getAccessibilityNodeProvider();
        if (mes != null && fecha.equals(String.valueOf(mes.createAccessibilityNodeInfo(dia).getContentDescription()))) {
            return mes.performAction(dia, AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // group, so only groups are searched below.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            if (tocarDia(((ViewGroup) vista).getChildAt(i), dia, fecha)) {
                return true;
            }
        }
        return false;
    }

    private static Fragment pestana(Agenda agenda, int posicion) {
        // Relies on the fragment manager listing the tab fragments in tab order.
        return agenda.getSupportFragmentManager().getFragments().get(posicion);
    }

    @Test
    public void ticketsDelDiaElegidoYDeOtroMes() {
        Apoyo.entrar("tecnico", "tecnico123");
        Agenda agenda = Apoyo.abrir(Agenda.class);
        Fragment tickets = pestana(agenda, 0);
        RecyclerView lista = tickets.getView().findViewById(R.id.recyclerAgenda);
        // Today's month loads asynchronously; Ticket #3 is in today's list.
        Apoyo.esperar(() -> LaboresTest.fila(lista, "Ticket #3") != null);

        // Two days ahead, the list holds Ticket #8 and no longer shows today's Ticket #3. So the
        // list is filtered by the chosen day, not only by month.
        elegirDia(tickets, 2);
        Apoyo.esperar(() -> LaboresTest.fila(lista, "Ticket #8") != null);
        assertNull(LaboresTest.fila(lista, "Ticket #3"));

        // Forty days ahead is always in a later month, because no month has more than 31 days.
        // That forces a new month to be fetched before Ticket #16 can show.
        elegirDia(tickets, 40);
        Apoyo.esperar(() -> LaboresTest.fila(lista, "Ticket #16") != null);
        Ticket ticket = LaboresTest.abrirTicket(agenda, lista, "Ticket #16");
        assertEquals("Instalación de cortina de aire en el lobby", ticket.getDescripcion());
        assertEquals(3, ticket.getEncuesta().getPreguntas().size());
    }

    @Test
    public void entregasDelRepartidorYUnToqueAbreElPickup() {
        Apoyo.entrar("repartidor", "repartidor123");
        Agenda agenda = Apoyo.abrir(Agenda.class);
        Fragment entregas = pestana(agenda, 1);
        RecyclerView lista = entregas.getView().findViewById(R.id.recyclerAgenda);
        View ninguna = entregas.getView().findViewById(R.id.tvNoTickets);
        // The driver's deliveries tab shows deliveries #2 and #3 for today.
        Apoyo.esperar(() -> LaboresTest.fila(lista, "#2") != null && LaboresTest.fila(lista, "#3") != null);

        elegirDia(entregas, 40);
        // The later month has no deliveries, so the empty-list view becomes visible instead of
        // rows.
        Apoyo.esperar(() -> ninguna.getVisibility() == View.VISIBLE);
        assertNull(LaboresTest.fila(lista, "#2"));

        // Going back to today brings delivery #2 back into the list.
        elegirDia(entregas, 0);
        Apoyo.esperar(() -> LaboresTest.fila(lista, "#2") != null);
        LaboresTest.fila(lista, "#2").performClick();
        Intent detalle = Apoyo.siguiente(agenda);
        assertEquals(ListaPickupDetalle.class.getName(), detalle.getComponent().getClassName());
        assertEquals("2", detalle.getStringExtra("pickup_id"));
        assertEquals("PROCESO", detalle.getStringExtra("pickup_status"));
        assertTrue(detalle.getStringExtra("parceo").contains("Recoger pedido de medicamentos"));
        assertTrue(detalle.getStringExtra("encuesta").contains("¿El repartidor llegó a la hora acordada?"));
        // The detail screen gets the pickup's id, its status, its serialized data and survey, and
        // a "num" extra of 0.
        assertEquals(0, detalle.getIntExtra("num", -1));
        // The tickets tab of the same Agenda also loads for the driver and lists Ticket #11.
        Apoyo.esperar(() -> LaboresTest.fila(pestana(agenda, 0).getView().<RecyclerView>findViewById(R.id.recyclerAgenda), "Ticket #11") != null);
    }

    /** A ticket without a service, and a finished one without report nor signature, leave the month's list (and today's) whole. */
    @Test
    public void ticketsSinServicioNiReporteNoVacianLaLista() throws Exception {
        // Started first because its data is edited before the login, which would start it too.
        BackendServer.start();
        JSONArray tickets = BackendServer.datos.getJSONArray("tickets");
        // Writes are made under the data's lock, since the server's threads read the same
        // JSONArray.
        synchronized (BackendServer.datos) {
            // Ticket 9101 is a copy of ticket 3 whose servicio_id is "0".
            tickets.put(new JSONObject(TicketCompletoTest.ticket("3").toString()).put("id", "9101").put("servicio_id", "0"));
            JSONObject terminado = new JSONObject(TicketCompletoTest.ticket("2").toString()).put("id", "9102");
            // Ticket 9102 is a copy of ticket 2 with no "reporte" and an empty signature path.
            terminado.remove("reporte");
            terminado.getJSONObject("encuesta").put("encu_path_firma", "");
            tickets.put(terminado);
        }
        try {
            Apoyo.entrar("tecnico", "tecnico123");
            Agenda agenda = Apoyo.abrir(Agenda.class);
            RecyclerView lista = pestana(agenda, 0).getView().findViewById(R.id.recyclerAgenda);
            // Waits for both the odd ticket and the normal Ticket #3, proving the list is not
            // emptied by either odd record.
            Apoyo.esperar(() -> Apoyo.fila(lista, "Ticket #9101") != null && Apoyo.fila(lista, "Ticket #3") != null);
            Apoyo.fila(lista, "Ticket #9102").performClick();
            TicketCompleto terminado = Apoyo.abrir(TicketCompleto.class, Apoyo.siguiente(agenda));
            // The empty signature path reaches the opened ticket as null.
            assertNull(TicketCompleto.tic.getEncuesta().getPath_firma());
            TicketCompletoTest.pestaña(terminado, 2);
            // Tab 2 of TicketCompleto still renders for the ticket without a report.
            assertTrue(Apoyo.textos(terminado).contains("Quedó funcionando"));

            Labores labores = Apoyo.abrir(Labores.class);
            RecyclerView hoy = labores.findViewById(R.id.recyclerLabores);
            // Today's Labores list also keeps both added tickets.
            Apoyo.esperar(() -> Apoyo.fila(hoy, "#9101") != null && Apoyo.fila(hoy, "#9102") != null);
        } finally {
            synchronized (BackendServer.datos) {
                // Removes the two entries from the end. This assumes nothing else was appended to
                // the array after them during the test.
                tickets.remove(tickets.length() - 1);
                tickets.remove(tickets.length() - 1);
            }
        }
    }

    /** The agenda left before the server fails to answer does not close the app. */
    @Test
    public void dejarLaAgendaAntesDelErrorNoCierraLaApp() throws Exception {
        Apoyo.entrar("tecnico", "tecnico123");
        CountDownLatch red = new CountDownLatch(1);
        // The replacement handler holds each tickets_mes request for up to 5 seconds, then fails
        // it. The original handler is kept so it can be put back.
        Handler propio = Apoyo.cambiar("tickets_mes", p -> {
            red.await(5, TimeUnit.SECONDS);
            throw new IllegalStateException("Sin servicio");
        });
        try {
            // The screen is finished and destroyed while its month request is still held.
            Apoyo.salir(Apoyo.abrir(Agenda.class));
            // Releasing the latch makes the request fail only after the screen is gone. The test
            // passes when delivering that answer does not crash.
            red.countDown();
            TicketCompletoTest.recibirRespuestas();
        } finally {
            red.countDown();
            Apoyo.cambiar("tickets_mes", propio);
        }
    }

    /** A month of deliveries that fails to load says so, and the next day chosen in it asks for it again. */
    @Test
    public void unMesQueNoCargaLoDiceYSeVuelveAPedir() {
        Apoyo.entrar("repartidor", "repartidor123");
        // A one-element array, so the lambda can count requests; a local int could not be changed
        // inside it.
        int[] pedidos = {0};
        Handler propio = BackendServer.RUTAS.get("pickups_delivery_mes");
        Apoyo.cambiar("pickups_delivery_mes", p -> {
            // Only the second request fails. The first is today's month; the second is the month
            // forty days ahead.
            if (++pedidos[0] == 2) {
                throw new IllegalStateException("Sin servicio");
            }
            return propio.handle(p);
        });
        try {
            Agenda agenda = Apoyo.abrir(Agenda.class);
            Fragment entregas = pestana(agenda, 1);
            View ninguna = entregas.getView().findViewById(R.id.tvNoTickets);
            Apoyo.esperar(() -> LaboresTest.fila(entregas.getView().findViewById(R.id.recyclerAgenda), "#2") != null);
            elegirDia(entregas, 40);
            Apoyo.muestra(agenda, R.string.error_ws);
            Calendar dia = Calendar.getInstance();
            dia.add(Calendar.DAY_OF_MONTH, 40);
            // Picks another day in that same month. If day+40 is the 1st, day 39 would fall in the
            // previous month, so day 41 (the 2nd) is used; otherwise day 39 is used. Choosing
            // inside the failed month must ask for it again.
            elegirDia(entregas, dia.get(Calendar.DAY_OF_MONTH) == 1 ? 41 : 39);
            // The third request succeeds and that month has no deliveries, so the empty-list view
            // shows.
            Apoyo.esperar(() -> pedidos[0] == 3 && ninguna.getVisibility() == View.VISIBLE);
        } finally {
            Apoyo.cambiar("pickups_delivery_mes", propio);
        }
    }
}
