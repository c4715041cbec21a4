/*
 * Tests the general-expense screen, reached from the menu's expenses button as the technician. An
 * attached file comes back through the file chooser's activity result, and a camera photo is taken
 * while the screen is recreated. The first test checks the stored expense and its two files. The
 * second test checks the order in which description, amount and photo are demanded.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.aditya.filebrowser.FileChooser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class RegistroGastosTest {

    /**
     * Storage write is granted alongside the camera because adjuntar writes the attached file to
     * external storage.
     */
    private static RegistroGastos abrir() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Menu menu = Apoyo.entrar("tecnico", "tecnico123");
        menu.findViewById(R.id.btnGastos).performClick();
        return Apoyo.abrir(RegistroGastos.class, Apoyo.siguiente(menu));
    }

    /** The file chooser: the screen starts it for a result and gets back the Uri of the file picked. */
    private static void adjuntar(RegistroGastos gastos, String nombre) throws Exception {
        // Writes a small file into Robolectric's external storage; adjuntar hands it back as the
        // chosen file. Only its .pdf name is checked later.
        File archivo = new File(Environment.getExternalStorageDirectory(), nombre);
        Files.write(archivo.toPath(), "%PDF-1.4 ticket de caseta".getBytes());
        gastos.findViewById(R.id.layoutAgregarArchivoGasto).performClick();
        Intent selector = Apoyo.siguiente(gastos);
        assertEquals(FileChooser.class.getName(), selector.getComponent().getClassName());
        // Delivers RESULT_OK with a file Uri to the request the screen started, as the chooser
        // would.
        shadowOf(gastos).receiveResult(selector, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archivo)));
        // Waits until the screen lists the file by name, which shows the result was taken in.
        Apoyo.esperar(() -> Apoyo.textos(gastos).contains(nombre));
    }

    private static void enviar(RegistroGastos gastos, int mensaje) {
        Apoyo.enviar(gastos, R.id.layEnviarGasto, mensaje);
    }

    /** The screen is made again while the camera is open (a rotation): the photo still arrives. */
    @Test
    public void gastoConArchivoYFotoRegistrado() throws Exception {
        RegistroGastos antes = abrir();
        // tomarFotoRecreando returns the new activity instance, so every later step uses gastos
        // and not antes.
        RegistroGastos gastos = Apoyo.tomarFotoRecreando(antes, antes.findViewById(R.id.layoutAgregarFotoGastos));
        adjuntar(gastos, "caseta.pdf");
        Apoyo.escribir(gastos, R.id.etDescripGasto, "Caseta Zacatecas-Fresnillo, vía rápida");
        Apoyo.escribir(gastos, R.id.etMontoGasto, "148.00");
        enviar(gastos, R.string.gasto_exitoso);

        JSONArray lista = BackendServer.datos.getJSONArray("gastos");
        JSONObject gasto = lista.getJSONObject(lista.length() - 1);
        assertEquals("GASTO", gasto.getString("gas_tipo"));
        assertEquals("Caseta Zacatecas-Fresnillo, vía rápida", gasto.getString("gas_descripcion"));
        assertEquals("148.00", gasto.getString("gas_monto"));
        assertEquals("1", gasto.getString("trabajador_id"));
        JSONArray fotos = gasto.getJSONArray("fotos");
        // Two files: the attached document and the photo.
        assertEquals(2, fotos.length());
        // The stored order puts the attached .pdf first and the .jpg photo second, even though the
        // photo was taken first here.
        assertTrue(fotos.getJSONObject(0).getString("fot_path").endsWith(".pdf"));
        assertTrue(fotos.getJSONObject(1).getString("fot_path").endsWith(".jpg"));
        Intent menu = Apoyo.siguiente(gastos);
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void sinDescripcionMontoOFotoNoSeEnvia() throws Exception {
        RegistroGastos gastos = abrir();
        int antes = BackendServer.datos.getJSONArray("gastos").length();
        Apoyo.escribir(gastos, R.id.etMontoGasto, "90");
        // The amount is filled but the description is empty, so the description check comes first.
        enviar(gastos, R.string.descrip_vacio);
        Apoyo.escribir(gastos, R.id.etMontoGasto, "");
        Apoyo.escribir(gastos, R.id.etDescripGasto, "Estacionamiento");
        enviar(gastos, R.string.monto_vacio);
        Apoyo.escribir(gastos, R.id.etMontoGasto, "90");
        // Even with a file attached, the send is refused with fotos_vacias, so an attached
        // document does not count as a photo.
        adjuntar(gastos, "recibo.pdf");
        enviar(gastos, R.string.fotos_vacias);
        assertEquals(antes, BackendServer.datos.getJSONArray("gastos").length());
    }
}
