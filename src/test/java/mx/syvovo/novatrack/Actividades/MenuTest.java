/*
 * Robolectric tests of the main menu after a login as the technician. The first test checks that
 * each option button is shown and starts its Activity; the two arrays are paired by index, each
 * button with the screen it must open. The second test sets two permission flags to 0 in shared
 * preferences and checks that their options, and Agenda's second tab, go away.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void muestraLasOpcionesPermitidasYAbreCadaPantalla() {
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        int[] opciones = {R.id.btnAsistencia, R.id.btnLabores, R.id.btnAgenda, R.id.btnBusqueda, R.id.btnRevision,
                R.id.btnCombustible, R.id.btnGastos, R.id.btnPickup, R.id.btnNotificaciones};
        Class<?>[] pantallas = {Asistencia.class, Labores.class, Agenda.class, ConsultaTickets.class, Revision.class,
                RecargaGasolina.class, RegistroGastos.class, PickupDelivery.class, Notificaciones.class};
        String textos = Apoyo.textos(menu);
        for (int i = 0; i < opciones.length; i++) {
            Button opcion = menu.findViewById(opciones[i]);
            // The button's label must appear among the menu's texts, which means the option is
            // shown.
            assertTrue(textos.contains(opcion.getText()));
            opcion.performClick();
            // getNextStartedActivity takes the recorded Intent off the queue, so each turn of the
            // loop checks only the Activity started by its own click.
            assertEquals(pantallas[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Login stores the worker's flags; a flag at 0 hides its option (and Agenda's delivery tab). */
    @Test
    public void unaBanderaEnCeroOcultaSuOpcion() {
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        // commit writes synchronously, so both flags are stored before the new Menu reads them.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putInt("busqueda", 0).putInt("pickupDelivery", 0).commit();
        // A new Menu is opened to read the flags; the menu from the login was built before they
        // were changed.
        String textos = Apoyo.textos(Apoyo.abrir(Menu.class));
        assertFalse(textos.contains(menu.getString(R.string.opcMenu4)));
        assertFalse(textos.contains(menu.getString(R.string.opcMenu10)));
        assertTrue(textos.contains(menu.getString(R.string.opcMenu3)));

        Agenda agenda = Apoyo.abrir(Agenda.class);
        TabLayout pestanas = agenda.findViewById(R.id.tabs);
        // With pickupDelivery at 0, Agenda keeps a single tab, the tickets tab, and still lists
        // tickets.
        assertEquals(1, pestanas.getTabCount());
        assertEquals(menu.getString(R.string.tickets), pestanas.getTabAt(0).getText());
        Apoyo.esperar(() -> Apoyo.textos(agenda).contains("Ticket #"));
    }
}
