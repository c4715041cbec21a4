/*
 * Robolectric tests of the Login screen against the test backend: an empty field, a refused
 * password, an unreadable answer and a good login. Before each test the backend is started and a
 * new Login is opened. ingresar fills both fields and taps the button, and each test then reads
 * what the screen shows or which Activity it asked to start.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.Handler;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    Login login;

    @Before
    public void abrir() {
        BackendServer.start();
        login = Apoyo.abrir(Login.class);
    }

    private void ingresar(String usuario, String clave) {
        ((TextView) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.etContraseña)).setText(clave);
        login.findViewById(R.id.btnIngresar).performClick();
    }

    @Test
    public void campoVacioMuestraSuError() {
        ingresar("tecnico", "");
        TextInputLayout til2 = login.findViewById(R.id.til2);
        // The empty password puts its error on til2, and the button stays enabled, so the user can
        // correct the field and try again.
        assertEquals(login.getString(R.string.error_campos), til2.getError().toString());
        assertTrue(login.findViewById(R.id.btnIngresar).isEnabled());
    }

    @Test
    public void claveEquivocadaMuestraElMensajeDelServidor() {
        ingresar("tecnico", "otra");
        // Only the fragment "incorrect" of the server's message is matched.
        Apoyo.esperar(() -> Apoyo.textos(login).contains("incorrect"));
        // A null next Intent means the login started no other screen.
        assertNull(Apoyo.siguiente(login));
    }

    /** An answer that is not the login's JSON shows the service error and lets the user try again. */
    @Test
    public void respuestaIlegibleDejaReintentar() {
        // Apoyo.cambiar swaps the dologinApp route's handler and returns the one it replaced; the
        // finally block puts that one back, so later tests get the real login.
        Handler propio = Apoyo.cambiar("dologinApp", p -> "<html>Mantenimiento</html>");
        try {
            ingresar("tecnico", "tecnico123");
            Apoyo.muestra(login, R.string.error_ws);
            assertTrue(login.findViewById(R.id.btnIngresar).isEnabled());
        } finally {
            Apoyo.cambiar("dologinApp", propio);
        }
        // The second attempt, made after the handler is restored, shows that the failed answer
        // left the screen usable and that the login then opens Menu.
        ingresar("tecnico", "tecnico123");
        assertEquals(Menu.class.getName(), Apoyo.siguiente(login).getComponent().getClassName());
    }

    @Test
    public void claveCorrectaGuardaLaSesionYAbreMenu() {
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        // The user id is stored as a string under idUser in the default shared preferences.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(menu).getString("idUser", ""));
        assertTrue(Apoyo.textos(menu).contains("Carlos Méndez"));
    }
}
