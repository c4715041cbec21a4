/*
 * Robolectric tests of the ticket search screen. Before each test a technician logs in and
 * ConsultaTickets opens on a 1600dp-high screen. The test waits for the filter dialog, which shows
 * once the catalogues have loaded. Each test fills the dialog's spinners, dates or ticket number,
 * then taps search through buscar, which waits for the dialog to close. It then looks for rows in
 * the results list. The filter field is replaced when a test reopens the dialog from the menu.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class ConsultaTicketsTest {

    ConsultaTickets consulta;
    Dialog filtro;
    RecyclerView lista;

    /** Logs the technician in, opens the search and waits for the filter the catalogues open. */
    @Before
    public void abrir() {
        RuntimeEnvironment.setQualifiers("+h1600dp");
        Apoyo.entrar("tecnico", "tecnico123");
        consulta = Apoyo.abrir(ConsultaTickets.class);
        lista = consulta.findViewById(R.id.recyclerConsulTicks);
        // Requiring tvBuscar tells the filter dialog apart from any other dialog shown last.
        Apoyo.esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvBuscar) != null);
        filtro = ShadowDialog.getLatestDialog();
    }

    /**
     * Reads every adapter item as a string, so a choice can be found by its label; index 0 is the
     * "Seleccionar" placeholder.
     */
    private static List<String> opciones(Spinner spinner) {
        List<String> opciones = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            opciones.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return opciones;
    }

    private void buscar() {
        filtro.findViewById(R.id.tvBuscar).performClick();
        // A search closes the dialog, so the wait ends once results were requested.
        Apoyo.esperar(() -> !filtro.isShowing());
    }

    @Test
    public void losCatalogosLlenanElFiltro() {
        List<String> clientes = opciones(filtro.findViewById(R.id.spClienteFiltro));
        List<String> servicios = opciones(filtro.findViewById(R.id.spTipoServiciofiltro));
        assertEquals("Seleccionar", clientes.get(0));
        assertTrue(clientes.contains("Clínica Santa Rita") && clientes.contains("Hotel Plaza Zacatecas"));
        assertEquals("Seleccionar", servicios.get(0));
        assertTrue(servicios.contains("Reparación") && servicios.contains("Entrega a domicilio"));
    }

    @Test
    public void filtrarPorClienteMuestraSusTicketsYUnToqueAbreElTicket() {
        Spinner clientes = filtro.findViewById(R.id.spClienteFiltro);
        // The spinner is set by the label's position in its adapter.
        clientes.setSelection(opciones(clientes).indexOf("Clínica Santa Rita"));
        buscar();
        assertNotNull(LaboresTest.fila(lista, "#4"));
        assertNotNull(LaboresTest.fila(lista, "#8"));
        // The client filter keeps tickets #4 and #8 and leaves out #3.
        assertNull(LaboresTest.fila(lista, "#3"));

        Ticket ticket = LaboresTest.abrirTicket(consulta, lista, "#4");
        assertEquals("Mantenimiento de planta de emergencia", ticket.getDescripcion());
        assertEquals(3, ticket.getEncuesta().getPreguntas().size());
    }

    /** A search by the dates the pickers give (today) lists rows; a later one with no match says so and lists none. */
    @Test
    public void sinResultadoLoDiceYQuitaLasFilas() {
        // Each date button opens a DatePickerDialog. Its positive button accepts the picker's
        // default day, today, and idling delivers the choice to the filter.
        for (int boton : new int[]{R.id.imgFechaInicialFiltro, R.id.imgFechaFinalFiltro}) {
            filtro.findViewById(boton).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The field shows the date as dd/MM/yyyy, so today is formatted the same way to compare.
        String hoy = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertEquals(hoy, ((TextView) filtro.findViewById(R.id.tvFechaFinalFiltro)).getText().toString());
        buscar();
        assertNotNull(LaboresTest.fila(lista, "#3"));

        // The toolbar's filter item reopens the dialog, so the field is pointed at the new one.
        shadowOf(consulta).clickMenuItem(R.id.action_filter);
        filtro = ShadowDialog.getLatestDialog();
        ((TextView) filtro.findViewById(R.id.etNumTicketFiltro)).setText("999");
        buscar();
        Apoyo.muestra(consulta, R.string.no_busqueda);
        assertEquals(0, lista.getAdapter().getItemCount());
        // No "#" anywhere on screen means no ticket number row was left from the earlier search.
        assertFalse(Apoyo.textos(consulta).contains("#"));
    }
}
