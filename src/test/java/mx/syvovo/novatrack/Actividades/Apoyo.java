package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import mx.syvovo.novatrack.R;

/** What the tests share: the backend stand-in, waiting for answers, a login, and what a screen shows. */
public final class Apoyo {

    private Apoyo() {
    }

    /** Runs the main looper, with short sleeps for the network threads, until the condition holds. */
    public static void esperar(BooleanSupplier condicion) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("La condición no se cumplió a tiempo");
    }

    public static <T extends Activity> T abrir(Class<T> pantalla) {
        return abrir(pantalla, new Intent());
    }

    public static <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** The next activity the screen started, waiting for it; null when none came. */
    public static Intent siguiente(Activity pantalla) {
        Intent[] intent = new Intent[1];
        try {
            esperar(() -> (intent[0] = shadowOf(pantalla).getNextStartedActivity()) != null);
        } catch (AssertionError e) {
            return null;
        }
        return intent[0];
    }

    /** Logs the worker in through Login, as a user does, and opens the Menu that Login starts. */
    public static Menu entrar(String usuario, String clave) {
        BackendServer.start();
        Login login = abrir(Login.class);
        ((TextView) login.findViewById(R.id.etUsuario)).setText(usuario);
        ((TextView) login.findViewById(R.id.etContraseña)).setText(clave);
        login.findViewById(R.id.btnIngresar).performClick();
        Intent menu = siguiente(login);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        return abrir(Menu.class, menu);
    }

    /** Every text shown in the view tree, one per line. */
    public static String textos(View vista) {
        StringBuilder sb = new StringBuilder();
        juntar(vista, sb);
        return sb.toString();
    }

    /** The texts of the screen and of the dialog it shows last. */
    public static String textos(Activity pantalla) {
        String texto = textos(pantalla.getWindow().getDecorView());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            texto += textos(dialogo.getWindow().getDecorView());
        }
        return texto;
    }

    private static void juntar(View vista, StringBuilder sb) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            sb.append(((TextView) vista).getText()).append('\n');
        }
        if (vista instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) vista;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                juntar(grupo.getChildAt(i), sb);
            }
        }
    }
}
