/*
 * Robolectric tests of the driver's pickup and delivery flow, run against the shared test backend:
 * the day's list in PickupDelivery, the tabs by type in ListaPickupDetalle, and a single stop in
 * PickupDetalle with its info, photos, survey and finish. The helpers chain the screens: dia logs
 * in as the driver and opens the list from Menu, pickup taps a row, detalle taps a stop under a
 * tab, and pagina and pantalla find a fragment's view. Tests that change backend data or a route's
 * handler save the old value and restore it in a finally block. Menu.enRuta,
 * PickupDetalle.datosEncuesta and ListaPickupDetalle.status are static values the tests set or
 * read across screens.
 */
package mx.syvovo.novatrack.Actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;
import backend.Handler;
import mx.syvovo.novatrack.R;

/** Pickups and deliveries, as the driver works them: the day's list, its details by type, a detail's info, photos, survey and finish. */
@RunWith(RobolectricTestRunner.class)
public class PickupsTest {

    @Test
    public void listaLosPickupsDelDia() {
        // dia(1) opens the day with Menu.enRuta at 1.
        RecyclerView filas = dia(1).findViewById(R.id.recyclerPickup);
        String texto = Apoyo.textos(filas);
        assertTrue(texto, texto.contains("#2") && texto.contains("#3") && texto.contains("#5"));
        // Today's date in dd/MM/yyyy must show, together with the 14:00:00 time.
        assertTrue(texto, texto.contains(new SimpleDateFormat("dd/MM/yyyy").format(new Date())) && texto.contains("14:00:00"));
        assertFalse("solo los de hoy: " + texto, texto.contains("#1") || texto.contains("#4"));
    }

    @Test
    public void sinEstarEnRutaNoAbreElPickup() {
        PickupDelivery dia = dia(0);
        // With enRuta at 0, tapping pickup #2 only shows text2 and starts no screen.
        Apoyo.fila(dia.findViewById(R.id.recyclerPickup), "#2").performClick();
        Apoyo.muestra(dia, R.string.text2);
        assertNull(shadowOf(dia).getNextStartedActivity());
    }

    /** Once every pickup of the day is finished, a reload points to none of them as the one to continue. */
    @Test
    public void conTodoTerminadoNoSeSigueUnPickupAnterior() throws Exception {
        PickupDelivery dia = dia(1);
        // Waits for text4 followed by " 2", the prompt that names pickup 2; the dialog it appears
        // in is dismissed before the reload.
        Apoyo.esperar(() -> Apoyo.textos(dia).contains(dia.getString(R.string.text4) + " 2"));
        ShadowDialog.getLatestDialog().dismiss();
        List<String> estatus = new ArrayList<>();
        // Each status is saved into estatus in the order 2, 3, 5 before it is set to FINALIZADO;
        // the finally block removes from the head in the same order, so each pickup gets its own
        // status back.
        for (String id : new String[]{"2", "3", "5"}) {
            estatus.add(pickupGuardado(id).getString("pickup_estatus"));
            // pickupGuardado returns the backend's own object, so this put changes what the next
            // reload serves.
            pickupGuardado(id).put("pickup_estatus", "FINALIZADO");
        }
        try {
            Apoyo.jalar(dia.findViewById(R.id.RefreshPickup));
            // Waits for dia.p.isShowing() to turn false before checking that text4 is no longer
            // shown.
            Apoyo.esperar(() -> !dia.p.isShowing());
            assertFalse(Apoyo.textos(dia).contains(dia.getString(R.string.text4)));
        } finally {
            for (String id : new String[]{"2", "3", "5"}) {
                pickupGuardado(id).put("pickup_estatus", estatus.remove(0));
            }
        }
    }

    /** A reload that brings no pickups leaves no row of the earlier list on screen. */
    @Test
    public void unaRecargaSinPickupsQuitaLasFilas() throws Exception {
        PickupDelivery dia = dia(1);
        RecyclerView filas = dia.findViewById(R.id.recyclerPickup);
        // The replacement answer has success "true", an empty pickups array and the seed's pickup
        // survey.
        Handler propio = Apoyo.cambiar("pickups_delivery_dia", p -> new JSONObject().put("success", "true")
                .put("pickups", new JSONArray()).put("encuesta", BackendServer.datos.getJSONObject("encuesta_pickups")));
        try {
            Apoyo.jalar(dia.findViewById(R.id.RefreshPickup));
            Apoyo.muestra(dia, R.string.no_tickets_asignados);
            // Row #2 from the earlier load must be gone; LaboresTest.fila searches only the
            // attached rows.
            assertNull(LaboresTest.fila(filas, "#2"));
        } finally {
            Apoyo.cambiar("pickups_delivery_dia", propio);
        }
    }

    @Test
    public void muestraLosDetallesPorTipo() {
        // Pickup 2 has stops of both types, so both tabs are present.
        ListaPickupDetalle lista = pickup("2");
        String tabs = Apoyo.textos(lista.findViewById(R.id.tabs));
        assertTrue(tabs, tabs.contains("RECOLECCION") && tabs.contains("ENTREGA"));
        String recoleccion = Apoyo.textos(pagina(lista, "RECOLECCION"));
        // The RECOLECCION tab holds its single stop at 10:00:00 and none of the ENTREGA stops; the
        // ENTREGA tab below holds its two stops, one of them in PAUSA.
        assertTrue(recoleccion, recoleccion.contains("Farmacia San José") && recoleccion.contains("10:00:00"));
        assertFalse(recoleccion, recoleccion.contains("ENTREGA") || recoleccion.contains("Clínica Santa Rita"));
        String entrega = Apoyo.textos(pagina(lista, "ENTREGA"));
        assertTrue(entrega, entrega.contains("Clínica Santa Rita") && entrega.contains("Consultorio Médico Hidalgo") && entrega.contains("PAUSA"));
        assertFalse(entrega, entrega.contains("RECOLECCION") || entrega.contains("Farmacia San José"));
    }

    @Test
    public void unPickupQueNoEstaEnProcesoNoAbreSusDetalles() {
        ListaPickupDetalle lista = pickup("3");
        Apoyo.fila(pagina(lista, "RECOLECCION").findViewById(R.id.recyclerDetalle), "Papelería El Estudiante").performClick();
        Apoyo.esperar(() -> true);
        // Pickup 3 is not in process, so tapping its stop starts no screen.
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    /** On a phone set to Spanish (a decimal comma), the route to the detail still carries decimal points. */
    @Test
    @Config(qualifiers = "es-rES")
    public void elDetalleMuestraSuInformacionYSuMarcadorEnElMapa() {
        PickupDetalle detalle = detalle(pickup("2"), "ENTREGA", "Clínica Santa Rita");
        String info = Apoyo.textos(pantalla(detalle, FragmentPickup1.class));
        // The coordinates show both as degrees, minutes and seconds and as decimals: 22.7667 gives
        // 0.7667 × 60 ≈ 46.0 minutes, so 22°46'0"N, and -102.5683 gives 0.5683 × 60 = 34.098
        // minutes, with 0.098 × 60 ≈ 5.9 seconds shown as 6, so 102°34'6"W.
        for (String dato : new String[]{"Clínica Santa Rita\n", "4925551122", "RUTA", "ENTREGA", "Entregar pedido de medicamentos",
                "Dr. Ernesto Salas", "Blvd. López Mateos 902, Zacatecas", "22°46'0\"N\n102°34'6\"W", "Clínica Santa Rita: 22.7667, -102.5683"}) {
            assertTrue(dato + " en\n" + info, info.contains(dato));
        }
        // floating1 is a static field of PickupDetalle; tapping it opens a dialog, and item 0 of
        // that dialog is chosen.
        PickupDetalle.floating1.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The destination uses points and six decimals despite the Spanish locale: 22.7667 becomes
        // 22.766700.
        assertEquals("http://maps.google.com/maps?daddr=22.766700,-102.568300", Apoyo.siguiente(detalle).getDataString());
    }

    @Test
    public void unDetalleEnPausaAbreYCadaFotoSeMuestraUnaVez() {
        PickupDetalle detalle = detalle(pickup("2"), "ENTREGA", "Consultorio Médico Hidalgo");
        // A paused stop shows the reanudar text rather than a start action.
        assertTrue(Apoyo.textos(detalle).contains(detalle.getString(R.string.reanudar)));
        RecyclerView fotos = detalle.findViewById(R.id.item_pickerAsistencia);
        // The adapter must hold exactly two photos; a photo listed twice would raise the count.
        assertEquals(2, fotos.getAdapter().getItemCount());
    }

    @Test
    public void terminarPideFotoYLaEncuestaCompleta() throws Exception {
        PickupDetalle detalle = detalle(pickup("2"), "ENTREGA", "Consultorio Médico Hidalgo");
        // Finishing with no photo shows fotos_vacias.
        terminar(detalle);
        Apoyo.muestra(detalle, R.string.fotos_vacias);
        Apoyo.tomarFoto(detalle, detalle.findViewById(R.id.layoutTomarSelfie));
        // A survey with no answers and no signature is refused with error_firma and leaves
        // datosEncuesta false.
        encuesta(detalle, false, false);
        Apoyo.muestra(detalle, R.string.error_firma);
        assertFalse(PickupDetalle.datosEncuesta);
        // Signed but with its questions unrated, the survey is refused with completar_preguntas.
        encuesta(detalle, false, true);
        Apoyo.muestra(detalle, R.string.completar_preguntas);
        terminar(detalle);
        // Without a saved survey, finishing shows error_encuesta; the screen stays open and stop 9
        // stays PAUSA in the backend.
        Apoyo.muestra(detalle, R.string.error_encuesta);
        assertFalse(detalle.isFinishing());
        assertEquals("PAUSA", guardado("2", "9").getString("pickup_detalle_estatus"));
    }

    /**
     * Pickup 5 is this test's own: a RECOLECCION (no survey needed) and an ENTREGA (with survey). Each first upload is
     * refused by the server, and the retry goes through; the count of files sent is that of the photos sent.
     */
    @Test
    public void terminarSubeFotosYEncuestaYAlTerminarTodoElPickupQuedaFinalizado() throws Exception {
        List<String> archivos = new ArrayList<>();
        BackendServer.start();
        // The real handler is kept before the swap, so the wrapper can forward to it and the
        // finally block can restore it.
        Handler propio = BackendServer.RUTAS.get("pickup_detalle_update");
        Apoyo.cambiar("pickup_detalle_update", p -> {
            archivos.add(p.get("NumFiles"));
            // Checked after the add: call 1 gives size 1, which is odd and refused, and call 2
            // gives size 2, which is forwarded; so each stop's first upload fails and its retry
            // goes through.
            if (archivos.size() % 2 == 1) {
                return new JSONObject().put("success", "false").put("msg", "Intente de nuevo");
            }
            return propio.handle(p);
        });
        try {
            terminarAmbos();
        } finally {
            Apoyo.cambiar("pickup_detalle_update", propio);
        }
        // Four calls in all, two per stop, each one sending one file.
        assertEquals(Arrays.asList("1", "1", "1", "1"), archivos);
    }

    private void terminarAmbos() throws Exception {
        ListaPickupDetalle lista = pickup("5");
        PickupDetalle recoleccion = detalle(lista, "RECOLECCION", "Tienda Deportiva El Gol");
        // The later checks of one file sent and one photo stored require that this unreadable
        // photo is not counted.
        fotoIlegible(recoleccion);
        Apoyo.tomarFoto(recoleccion, recoleccion.findViewById(R.id.layoutTomarSelfie));
        ((TextView) recoleccion.findViewById(R.id.etReporte)).setText("Caja frágil, señal baja");
        terminar(recoleccion);
        // The refused first upload shows error_ws and leaves the stop open for the retry on the
        // next line.
        Apoyo.muestra(recoleccion, R.string.error_ws);
        terminar(recoleccion);
        Apoyo.esperar(recoleccion::isFinishing);
        JSONObject guardado = guardado("5", "10");
        assertEquals("FINALIZADO", guardado.getString("pickup_detalle_estatus"));
        assertEquals("Caja frágil, señal baja", guardado.getString("pickup_detalle_notas"));
        assertEquals(1, guardado.getJSONArray("fotos").length());
        // With the ENTREGA stop still open, the pickup as a whole stays PROCESO.
        assertEquals("PROCESO", pickupGuardado("5").getString("pickup_estatus"));

        Apoyo.volver(lista);
        // After the return, the RECOLECCION tab has to reload and show the stop as FINALIZADO.
        Apoyo.esperar(() -> Apoyo.textos(pagina(lista, "RECOLECCION")).contains("FINALIZADO"));
        PickupDetalle terminada = detalle(lista, "RECOLECCION", "Tienda Deportiva El Gol");
        // A finished stop opens without its finish control.
        assertEquals(View.GONE, terminada.findViewById(R.id.layoutTerminar).getVisibility());

        PickupDetalle entrega = detalle(lista, "ENTREGA", "Club Deportivo Zacatecas");
        Apoyo.tomarFoto(entrega, entrega.findViewById(R.id.layoutTomarSelfie));
        // Answered and signed, the survey is saved with firma_guardada.
        encuesta(entrega, true, true);
        Apoyo.muestra(entrega, R.string.firma_guardada);
        terminar(entrega);
        Apoyo.muestra(entrega, R.string.error_ws);
        // After the refused upload datosEncuesta is false again, so the survey is saved again
        // before the retry; the ratings from the first fill are kept.
        assertFalse(PickupDetalle.datosEncuesta);
        encuesta(entrega, false, true);
        Apoyo.esperar(() -> PickupDetalle.datosEncuesta);
        terminar(entrega);
        Apoyo.esperar(entrega::isFinishing);
        guardado = guardado("5", "11");
        assertEquals("FINALIZADO", guardado.getString("pickup_detalle_estatus"));
        assertEquals(1, guardado.getJSONArray("fotos").length());
        JSONObject encuesta = guardado.getJSONObject("encuesta");
        assertEquals("Jorge Núñez", encuesta.getString("encu_nombre_cliente"));
        assertEquals("Entregó completo", encuesta.getString("encu_comentarios"));
        assertEquals(3, encuesta.getJSONArray("preguntas").length());
        // The third question keeps the rating of 4 that encuesta set.
        assertEquals(4.0, encuesta.getJSONArray("preguntas").getJSONObject(2).getDouble("enc_tic_pre_nivel"), 0);
        // With both stops finished, the pickup itself becomes FINALIZADO.
        assertEquals("FINALIZADO", pickupGuardado("5").getString("pickup_estatus"));

        Apoyo.volver(lista);
        // The wait is on the static ListaPickupDetalle.status, which the list sets after the
        // return.
        Apoyo.esperar(() -> ListaPickupDetalle.status.equals("FINALIZADO"));
        Apoyo.fila(pagina(lista, "ENTREGA").findViewById(R.id.recyclerDetalle), "Club Deportivo Zacatecas").performClick();
        // A finished pickup's stop starts no screen when tapped.
        assertNull(shadowOf(lista).getNextStartedActivity());
    }

    /** The driver's day, opened from Menu; enRuta is what the attendance left: 1 en route, 0 not. */
    private static PickupDelivery dia(int enRuta) {
        Menu menu = Apoyo.entrar("repartidor", "repartidor123");
        // Set after the login and before the tap, so PickupDelivery reads this value when it
        // opens.
        Menu.enRuta = enRuta;
        return dia(menu);
    }

    /** The day's list, opened from the Menu's "Pickup y delivery" once its rows show. */
    static PickupDelivery dia(Menu menu) {
        menu.findViewById(R.id.btnPickup).performClick();
        PickupDelivery dia = Apoyo.abrir(PickupDelivery.class, Apoyo.siguiente(menu));
        // Returns only once the list has at least one attached row.
        Apoyo.esperar(() -> ((RecyclerView) dia.findViewById(R.id.recyclerPickup)).getChildCount() > 0);
        return dia;
    }

    private static ListaPickupDetalle pickup(String id) {
        return pickup(dia(1), id);
    }

    /** A tap on the pickup's row opens its details. */
    static ListaPickupDetalle pickup(PickupDelivery dia, String id) {
        Apoyo.fila(dia.findViewById(R.id.recyclerPickup), "#" + id).performClick();
        Intent lista = Apoyo.siguiente(dia);
        assertEquals(ListaPickupDetalle.class.getName(), lista.getComponent().getClassName());
        return Apoyo.abrir(ListaPickupDetalle.class, lista);
    }

    private static PickupDetalle detalle(ListaPickupDetalle lista, String tipo, String cliente) {
        Apoyo.fila(pagina(lista, tipo).findViewById(R.id.recyclerDetalle), cliente).performClick();
        return Apoyo.abrir(PickupDetalle.class, Apoyo.siguiente(lista));
    }

    private static View pagina(ListaPickupDetalle lista, String tipo) {
        for (Fragment f : lista.getSupportFragmentManager().getFragments()) {
            // The first fragment whose tipo argument matches wins; if none matches, the test fails
            // with an AssertionError.
            if (tipo.equals(f.getArguments().getString("tipo"))) {
                return f.getView();
            }
        }
        throw new AssertionError("Sin pestaña " + tipo);
    }

    private static View pantalla(PickupDetalle detalle, Class<? extends Fragment> clase) {
        for (Fragment f : detalle.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("Sin " + clase);
    }

    /** Fills the survey (rating each question, scrolling the list to it, only when responder), signs it (when firma) and saves it. */
    private static void encuesta(PickupDetalle detalle, boolean responder, boolean firma) {
        RecyclerView preguntas = detalle.findViewById(R.id.recyclerPreguntas);
        // responder is part of the loop condition, so with responder false no question is rated.
        for (int i = 0; responder && i < preguntas.getAdapter().getItemCount(); i++) {
            int posicion = i;
            // A row off screen has no view holder; scrolling and then waiting binds the row at
            // position i before its RatingBar is set.
            preguntas.scrollToPosition(i);
            Apoyo.esperar(() -> preguntas.findViewHolderForAdapterPosition(posicion) != null);
            ((RatingBar) preguntas.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ratingBarPregunta)).setRating(4);
        }
        ((TextView) detalle.findViewById(R.id.etComentarios)).setText("Entregó completo");
        ((TextView) detalle.findViewById(R.id.etNombrePersonaEnc)).setText("Jorge Núñez");
        if (firma) {
            TicketCompletoTest.firmar(detalle.findViewById(R.id.signature_pad));
        }
        detalle.findViewById(R.id.btnGuardar).performClick();
    }

    /** The camera answers OK, but its photo cannot be read. */
    private static void fotoIlegible(PickupDetalle detalle) {
        // Delivers RESULT_OK with an empty Intent to the request code that Apoyo.camara returns
        // for the selfie layout; idle then runs the main looper so the result gets handled.
        shadowOf(detalle).receiveResult(Apoyo.camara(detalle, detalle.findViewById(R.id.layoutTomarSelfie)), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void terminar(PickupDetalle detalle) {
        detalle.findViewById(R.id.layoutTerminar).performClick();
    }

    private static JSONObject pickupGuardado(String id) throws Exception {
        // Returns the backend's live object, so a caller's put changes the data the backend
        // serves.
        JSONArray pickups = BackendServer.datos.getJSONArray("pickups");
        for (int i = 0; i < pickups.length(); i++) {
            if (pickups.getJSONObject(i).getString("id").equals(id)) {
                return pickups.getJSONObject(i);
            }
        }
        throw new AssertionError("Sin pickup " + id);
    }

    private static JSONObject guardado(String pickup, String id) throws Exception {
        // The stop is looked up by id within the pickup's pick_up_detalle array; an unknown pickup
        // or stop fails with an AssertionError.
        JSONArray detalles = pickupGuardado(pickup).getJSONArray("pick_up_detalle");
        for (int i = 0; i < detalles.length(); i++) {
            if (detalles.getJSONObject(i).getString("id").equals(id)) {
                return detalles.getJSONObject(i);
            }
        }
        throw new AssertionError("Sin detalle " + id);
    }
}
