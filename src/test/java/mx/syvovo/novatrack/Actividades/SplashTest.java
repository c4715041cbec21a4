/*
 * Checks where the splash screen leads after its pause: to Login with no session, and to Menu once
 * a login has been saved.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The runtime permissions the splash asks for. Granting them all lets it go on without a
     * permission request.
     */
    static final String[] PERMISOS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    /** The screen the splash goes to after its pause, with every permission allowed. */
    private static String destino() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        Splash splash = Apoyo.abrir(Splash.class);
        return Apoyo.siguiente(splash).getComponent().getClassName();
    }

    @Test
    public void sinSesionAbreLogin() {
        assertEquals(Login.class.getName(), destino());
    }

    @Test
    public void conSesionGuardadaAbreMenu() {
        // Logging in first leaves a saved session, which makes the splash skip Login.
        Apoyo.entrar("tecnico", "tecnico123");
        assertEquals(Menu.class.getName(), destino());
    }
}
