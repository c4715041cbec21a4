/*
 * Robolectric tests of the technician's notification list, run on notifications the tests add
 * themselves. Before each test the seed's notifications are swapped for an empty array, a ticket
 * with id 9100 is added, and one notification for worker 1 is added per PROPIAS row. After each
 * test the seed array is put back and every ticket whose id starts with 910 is removed. One test
 * checks each row's date, detail and color; the other taps each kind, checks the screen it opens,
 * and waits until the backend no longer holds that notification.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

/**
 * Job 10: the technician's notifications, one of each kind that only these tests use (added to the backend, removed
 * after); the seed's own notifications are set aside meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificacionesTest {

    /**
     * id, message, ticket_id, activo_id, servicio, mantenimiento: a ticket (one with no service yet, which leaves the
     * list whole), a service, a maintenance, a new asset.
     */
    static final String[][] PROPIAS = {
            {"9101", "Prueba: ticket asignado", "9100", "0", "0", "0"},
            {"9102", "Prueba: servicios por hacer", "0", "1", "1", "0"},
            {"9103", "Prueba: mantenimiento próximo", "0", "1", "0", "1"},
            {"9104", "Prueba: activo nuevo", "0", "3", "0", "0"}};

    /**
     * Holds the seed's own notifications array from agregar to quitar; quitar puts this same
     * object back.
     */
    private JSONArray semilla;

    @Before
    public void agregar() throws Exception {
        BackendServer.start();
        synchronized (BackendServer.datos) {
            semilla = BackendServer.datos.getJSONArray("notificaciones");
            // Replacing the array, rather than emptying it, leaves the seed's entries untouched in
            // semilla.
            BackendServer.datos.put("notificaciones", new JSONArray());
            // Ticket 9100 is the one the first notification points to; it is led by worker 1, has
            // status RUTA, a servicio_id of 0 and a time from BackendServer.hoy(1).
            BackendServer.datos.getJSONArray("tickets").put(new JSONObject().put("id", "9100").put("table_id", "TK-9100")
                    .put("tic_numero", "P9100").put("tic_numero_id", "OS-9100").put("tic_estatus", "RUTA")
                    .put("tecnico_lider_id", "1").put("trabajadores", new JSONArray().put("1"))
                    .put("tic_fecha_hora_programado", BackendServer.hoy(1) + " 09:00:00").put("cliente_id", "2")
                    .put("servicio_id", "0").put("tic_descripcion", "Prueba 9100").put("tic_observaciones", ""));
            for (int i = 0; i < PROPIAS.length; i++) {
                String[] n = PROPIAS[i];
                // Times go down one minute per row on the day from BackendServer.hoy(0): row 0
                // gets "23:59:00" and row 3 gets "23:56:00", the same strings the list test looks
                // for.
                BackendServer.datos.getJSONArray("notificaciones").put(new JSONObject().put("id", n[0]).put("trabajador_id", "1")
                        .put("notf_mensaje", n[1]).put("created_at", BackendServer.hoy(0) + " 23:5" + (9 - i) + ":00")
                        .put("ticket_id", n[2]).put("activo_id", n[3])
                        .put("servicio", Integer.parseInt(n[4])).put("mantenimiento", Integer.parseInt(n[5])));
            }
        }
    }

    @After
    public void quitar() throws Exception {
        TicketCompletoTest.recibirRespuestas();
        synchronized (BackendServer.datos) {
            BackendServer.datos.put("notificaciones", semilla);
            JSONArray a = BackendServer.datos.getJSONArray("tickets");
            // Walking backwards keeps each removal from shifting the elements still to be checked.
            for (int i = a.length() - 1; i >= 0; i--) {
                // The 910 prefix matches the added ticket 9100.
                if (a.getJSONObject(i).getString("id").startsWith("910")) {
                    a.remove(i);
                }
            }
        }
    }

    private static Notificaciones abrirLista() {
        Apoyo.entrar("tecnico", "tecnico123");
        Notificaciones n = Apoyo.abrir(Notificaciones.class);
        RecyclerView lista = n.findViewById(R.id.recyclerNoti);
        // The last PROPIAS message appearing is the sign that the list has loaded.
        Apoyo.esperar(() -> Apoyo.fila(lista, PROPIAS[PROPIAS.length - 1][1]) != null);
        return n;
    }

    private static boolean guardada(String id) {
        // Reads under the same lock the edits use; the result is true while the backend still
        // holds a notification with this id.
        synchronized (BackendServer.datos) {
            JSONArray a = BackendServer.datos.optJSONArray("notificaciones");
            for (int i = 0; i < a.length(); i++) {
                if (a.optJSONObject(i).optString("id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listaMuestraCadaTipoConSuColor() {
        Notificaciones n = abrirLista();
        RecyclerView lista = n.findViewById(R.id.recyclerNoti);
        // The row shows created_at as dd/MM/yyyy followed by the time, so row 0 must contain
        // today's date and " 23:59:00".
        String hoy = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // Both arrays are paired by index with PROPIAS: the ticket row is green and shows its
        // description, the service row yellow, the maintenance row purple, and the new-asset row
        // red.
        String[] detalles = {"Prueba 9100", "Camioneta Nissan NP300", "Camioneta Nissan NP300", "Planta de luz Honda EU22i"};
        int[] colores = {R.color.verde, R.color.amarillo, R.color.morado, R.color.rojo};
        for (int i = 0; i < PROPIAS.length; i++) {
            View fila = Apoyo.fila(lista, PROPIAS[i][1]);
            String textos = Apoyo.textos(fila);
            assertTrue(textos, textos.contains(hoy + " 23:5" + (9 - i) + ":00") && textos.contains(detalles[i]));
            // The color is read from the background ColorDrawable of layoutEstadoNoti and compared
            // with the resource's value.
            assertEquals(n.getResources().getColor(colores[i]), ((ColorDrawable) fila.findViewById(R.id.layoutEstadoNoti).getBackground()).getColor());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tocarCadaTipoAbreSuPantallaYLaBorra() {
        Notificaciones n = abrirLista();
        RecyclerView lista = n.findViewById(R.id.recyclerNoti);
        Class<?>[] pantallas = {TicketCompleto.class, Revision2.class, TareasActivos.class, TareasActivos.class};
        String[] muestra = {"TK-9100", "Revisión de niveles de aceite", "Cambio de aceite y filtro", "Planta de luz Honda EU22i"};
        for (int i = 0; i < PROPIAS.length; i++) {
            // The one-element array lets the lambda store the row it finds, because a lambda can
            // capture only effectively final locals.
            View[] fila = new View[1];
            String mensaje = PROPIAS[i][1];
            Apoyo.esperar(() -> (fila[0] = Apoyo.fila(lista, mensaje)) != null);
            fila[0].performClick();
            Intent intent = Apoyo.siguiente(n);
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
            // The Intent from the tap is used to open the target screen, which then has to show
            // the expected text.
            Activity pantalla = Apoyo.abrir((Class<Activity>) pantallas[i], intent);
            String visto = muestra[i];
            Apoyo.esperar(() -> Apoyo.textos(pantalla).contains(visto));
            String id = PROPIAS[i][0];
            // After the tap, the test waits until the backend no longer holds this notification.
            Apoyo.esperar(() -> !guardada(id));
            // Goes back to the list so that the next row can be tapped.
            Apoyo.volver(n);
        }
        // Once all four are gone, the list shows the no_notificaciones text and has no rows left.
        Apoyo.esperar(() -> Apoyo.textos(n).contains(n.getString(R.string.no_notificaciones)) && lista.getChildCount() == 0);
        assertEquals(0, lista.getAdapter().getItemCount());
    }
}
