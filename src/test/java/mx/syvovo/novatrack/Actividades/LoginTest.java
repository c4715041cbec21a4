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
        assertEquals(login.getString(R.string.error_campos), til2.getError().toString());
        assertTrue(login.findViewById(R.id.btnIngresar).isEnabled());
    }

    @Test
    public void claveEquivocadaMuestraElMensajeDelServidor() {
        ingresar("tecnico", "otra");
        Apoyo.esperar(() -> Apoyo.textos(login).contains("incorrect"));
        assertNull(Apoyo.siguiente(login));
    }

    @Test
    public void claveCorrectaGuardaLaSesionYAbreMenu() {
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(menu).getString("idUser", ""));
        assertTrue(Apoyo.textos(menu).contains("Carlos Méndez"));
    }
}
