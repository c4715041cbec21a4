/*
 * Tests the fuel-refill screen against the in-process backend. Each test logs in, taps the menu's
 * fuel button, and fills the kilometre, litre and amount fields, the asset spinner and one photo
 * before sending. The first test checks the stored expense record, then checks that a second
 * refill below the new reading is refused. The second test adds the required values one at a time
 * and checks each refusal message, and that the backend's expense count does not change.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import backend.BackendServer;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class RecargaGasolinaTest {

    /**
     * Grants the camera permission before anything opens, so the photo step never stops for a
     * permission request. It then logs in, taps the fuel button and starts RecargaGasolina with
     * the intent the menu fired.
     */
    private static RecargaGasolina abrir(String usuario, String clave) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Menu menu = Apoyo.entrar(usuario, clave);
        menu.findViewById(R.id.btnCombustible).performClick();
        RecargaGasolina gasolina = Apoyo.abrir(RecargaGasolina.class, Apoyo.siguiente(menu));
        // The asset list fills after the screen opens. More than one entry means at least one real
        // asset beyond position 0, and a send with position 0 left selected is refused with
        // selecciona_activo2.
        Apoyo.esperar(() -> ((Spinner) gasolina.findViewById(R.id.spinnerActivos)).getCount() > 1);
        return gasolina;
    }

    /**
     * Taps the send layout layEnviarGas through Apoyo.enviar, with the message resource the screen
     * must show as the outcome.
     */
    private static void enviar(RecargaGasolina gasolina, int mensaje) {
        Apoyo.enviar(gasolina, R.id.layEnviarGas, mensaje);
    }

    @Test
    public void recargaRegistradaYSuKmQuedaComoElUltimo() throws Exception {
        RecargaGasolina gasolina = abrir("tecnico", "tecnico123");
        ((Spinner) gasolina.findViewById(R.id.spinnerActivos)).setSelection(1);
        // 46000.5 is above the seed's last reading of 45210, so this refill is accepted. Values go
        // to the backend as text, so the trailing zero in "810.50" survives to the assertion.
        Apoyo.escribir(gasolina, R.id.etKmsGas, "46000.5");
        Apoyo.escribir(gasolina, R.id.etLtsGas, "35");
        Apoyo.escribir(gasolina, R.id.etMontoGas, "810.50");
        Apoyo.tomarFoto(gasolina, gasolina.findViewById(R.id.layoutAgregarFotoGas));
        enviar(gasolina, R.string.solicitud_exitosa);

        // The backend appends records, so the last element of "gastos" is the refill just sent.
        JSONArray gastos = BackendServer.datos.getJSONArray("gastos");
        JSONObject recarga = gastos.getJSONObject(gastos.length() - 1);
        // Worker "1" is the technician who logged in, and asset "1" is the one at spinner position
        // 1.
        assertEquals("1", recarga.getString("trabajador_id"));
        assertEquals("1", recarga.getString("activo_id"));
        assertEquals("GASOLINA", recarga.getString("gas_tipo"));
        assertEquals("46000.5", recarga.getString("gas_km_actual"));
        assertEquals("35", recarga.getString("gas_litros_cargados"));
        assertEquals("810.50", recarga.getString("gas_monto"));
        assertEquals(1, recarga.getJSONArray("fotos").length());
        // A successful send leaves the screen by starting the menu.
        Intent menu = Apoyo.siguiente(gasolina);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());

        // Above the seed's last reading (45210) but not above the new one.
        RecargaGasolina otra = abrir("tecnico", "tecnico123");
        ((Spinner) otra.findViewById(R.id.spinnerActivos)).setSelection(1);
        // 45500 is above the seed's 45210 but below the 46000.5 just stored. The refusal shows the
        // screen compares against the newest stored reading, not the seed's.
        Apoyo.escribir(otra, R.id.etKmsGas, "45500");
        Apoyo.escribir(otra, R.id.etLtsGas, "20");
        Apoyo.escribir(otra, R.id.etMontoGas, "400");
        Apoyo.tomarFoto(otra, otra.findViewById(R.id.layoutAgregarFotoGas));
        enviar(otra, R.string.ingresar_mayor_km);
        // JSONObject does not override equals, so this checks that the same record object is still
        // last and nothing was appended.
        assertEquals(recarga, gastos.getJSONObject(gastos.length() - 1));
    }

    @Test
    public void cadaCampoQueFaltaYUnKmNoMayorSeNiegan() throws Exception {
        RecargaGasolina gasolina = abrir("repartidor", "repartidor123");
        // Count taken before any send, so the final assertion proves none of the refused attempts
        // reached the backend.
        int gastos = BackendServer.datos.getJSONArray("gastos").length();
        // The expected messages follow the order of the screen's checks: kilometres, litres,
        // amount, photos, asset, then the kilometre comparison.
        enviar(gasolina, R.string.km_vacio);
        Apoyo.escribir(gasolina, R.id.etKmsGas, "88340");
        enviar(gasolina, R.string.lt_vacio);
        Apoyo.escribir(gasolina, R.id.etLtsGas, "50");
        enviar(gasolina, R.string.monto_vacio);
        Apoyo.escribir(gasolina, R.id.etMontoGas, "1200");
        enviar(gasolina, R.string.fotos_vacias);
        Apoyo.tomarFoto(gasolina, gasolina.findViewById(R.id.layoutAgregarFotoGas));
        enviar(gasolina, R.string.selecciona_activo2);
        ((Spinner) gasolina.findViewById(R.id.spinnerActivos)).setSelection(1);
        // With every field filled and an asset chosen, 88340 is still refused, so that asset's
        // stored reading is at least 88340.
        enviar(gasolina, R.string.ingresar_mayor_km);
        // The send button is enabled again after a refusal, so the worker can correct a value and
        // resend.
        assertTrue(gasolina.findViewById(R.id.layEnviarGas).isEnabled());
        assertEquals(gastos, BackendServer.datos.getJSONArray("gastos").length());
    }
}
