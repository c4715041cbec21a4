package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Historico;
import mx.syvovo.novatrack.Objetos.Mantenimiento;
import mx.syvovo.novatrack.R;

@RunWith(RobolectricTestRunner.class)
public class TareasActivosTest {

    TareasActivos tareas;

    /** Opens the tasks of asset 3 (its maintenance 4 is in the seed) with an Activo built as Notificaciones builds it. */
    @Before
    public void abrir() {
        Apoyo.entrar("tecnico", "tecnico123");
        Mantenimiento tarea = new Mantenimiento();
        tarea.setId("4");
        tarea.setDescripcion("Limpieza de carburador");
        tarea.setFechaProxima("12/05/2025");
        tarea.setTiempoRestante("2 días");
        tarea.setEstatus("A TIEMPO");
        tarea.setResponsable("Carlos Méndez");
        tarea.setHoraInicio("11:00");
        tarea.setFlagVisible(1);
        Historico pasado = new Historico();
        pasado.setId("1");
        pasado.setFechaRealizado("10/02/2025");
        pasado.setHoraRealizado("10:15:00");
        pasado.setDescripcion("Limpieza de carburador");
        pasado.setCosto("320.50");
        pasado.setDatos("Carburador &amp; filtro de aire");
        pasado.setEstado("A TIEMPO");
        pasado.setUrlsFotos(new ArrayList<>(Collections.singletonList("http://api.example/fotos/mantenimientos/m1_1.jpg")));
        Activo activo = new Activo();
        activo.setId("3");
        activo.setNombre("Planta de luz Honda EU22i");
        activo.setResponsable("Carlos Méndez");
        activo.setCategoria("Equipo");
        activo.setLitsMantenimientos(new ArrayList<>(Collections.singletonList(tarea)));
        activo.setListHistorial(new ArrayList<>(Collections.singletonList(pasado)));
        ComunicadorObjetos.setObjeto(activo);
        tareas = Apoyo.abrir(TareasActivos.class);
    }

    private RealizarMantenimiento realizar() {
        RevisionTest.fila(tareas.findViewById(R.id.recyclerTareas), "Limpieza de carburador").performClick();
        Intent intent = Apoyo.siguiente(tareas);
        assertEquals(RealizarMantenimiento.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("id_mant"));
        assertTrue(tareas.isFinishing());
        return Apoyo.abrir(RealizarMantenimiento.class, intent);
    }

    private static String texto(View pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    @Test
    public void tareasEHistorialConElIdDelActivo() {
        View vista = tareas.getWindow().getDecorView();
        assertEquals("3", texto(vista, R.id.tvIdActivoTarea));
        assertEquals("3", texto(vista, R.id.tvIdActivoHistorial));
        assertEquals("Planta de luz Honda EU22i", texto(vista, R.id.tvNombreActTareas));
        assertEquals("Carlos Méndez", texto(vista, R.id.tvResponsableHistorial));
        String fila = Apoyo.textos(RevisionTest.fila(tareas.findViewById(R.id.recyclerTareas), "Limpieza de carburador"));
        assertTrue(fila, fila.contains("12/05/2025") && fila.contains("2 días") && fila.contains("11:00"));
        fila = Apoyo.textos(RevisionTest.fila(tareas.findViewById(R.id.recyclerHistorial), "Limpieza de carburador"));
        assertTrue(fila, fila.contains("10/02/2025") && fila.contains("10:15:00") && fila.contains("A TIEMPO"));
    }

    @Test
    public void mantenimientoRealizadoSeSube() throws Exception {
        RealizarMantenimiento mant = realizar();
        assertEquals("Limpieza de carburador", mant.getSupportActionBar().getTitle().toString());
        JSONArray historial = RevisionTest.historial("mantenimientos", "4");
        int antes = historial.length();
        Apoyo.tomarFoto(mant, mant.findViewById(R.id.layoutAgregarFotoMant));
        ((TextView) mant.findViewById(R.id.etMontoMant)).setText("275.00");
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Carburador limpio");
        mant.findViewById(R.id.layEnviarMant).performClick();
        RevisionTest.muestra(mant, R.string.mante_exitosos);
        Apoyo.esperar(mant::isFinishing);
        assertEquals(antes + 1, historial.length());
        JSONObject hecho = historial.getJSONObject(antes);
        assertEquals("275.00", hecho.getString("act_mant_hist_costo"));
        assertEquals("Carburador limpio", hecho.getString("act_mant_hist_datos"));
        assertEquals("1", hecho.getString("trabajador_id"));
        assertEquals(1, hecho.getJSONArray("fotos").length());
    }

    @Test
    public void faltanMontoComentarioOFotosSeRechaza() throws Exception {
        RealizarMantenimiento mant = realizar();
        int antes = RevisionTest.historial("mantenimientos", "4").length();
        View enviar = mant.findViewById(R.id.layEnviarMant);
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Sin monto");
        enviar.performClick();
        RevisionTest.muestra(mant, R.string.monto_vacio);
        ((TextView) mant.findViewById(R.id.etMontoMant)).setText("100");
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("");
        enviar.performClick();
        RevisionTest.muestra(mant, R.string.error_comentarios);
        ((TextView) mant.findViewById(R.id.etComentariosMant)).setText("Sin fotos");
        enviar.performClick();
        RevisionTest.muestra(mant, R.string.no_fotos_mant);
        assertFalse(mant.isFinishing());
        assertEquals(antes, RevisionTest.historial("mantenimientos", "4").length());
    }

    @Test
    public void mantenimientoPasadoSoloLectura() {
        RevisionTest.fila(tareas.findViewById(R.id.recyclerHistorial), "10/02/2025").performClick();
        Intent intent = Apoyo.siguiente(tareas);
        assertEquals(RealizarMantenimiento.class.getName(), intent.getComponent().getClassName());
        RealizarMantenimiento mant = Apoyo.abrir(RealizarMantenimiento.class, intent);
        assertEquals("Limpieza de carburador", mant.getSupportActionBar().getTitle().toString());
        TextView monto = mant.findViewById(R.id.etMontoMant);
        assertEquals("320.50", monto.getText().toString());
        assertFalse(monto.isEnabled());
        assertEquals("Carburador & filtro de aire", texto(mant.getWindow().getDecorView(), R.id.etComentariosMant));
        assertFalse(mant.findViewById(R.id.etComentariosMant).isEnabled());
        assertEquals(View.GONE, mant.findViewById(R.id.layContEnviar).getVisibility());
        assertFalse(mant.findViewById(R.id.layoutAgregarFotoMant).isEnabled());
        assertEquals(1, ((RecyclerView) mant.findViewById(R.id.item_pickerMant)).getAdapter().getItemCount());
    }
}
