package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static final String[] PERMISOS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    @Test
    public void sinSesionAbreLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent siguiente = null;
        for (int i = 0; i < 100 && siguiente == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            siguiente = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(Login.class.getName(), siguiente.getComponent().getClassName());
    }
}
