/*
 * Shows one ticket, read from TicketCompleto.tic, and, when TicketCompleto.servicio_domicilio is
 * non-zero, turns the screen into a delivery view with a start action and a deliver button.
 * onActivityCreated binds the views through initElements, which fills the fields, picks the mode
 * and then posts a "seen" notice through ticketVisto. Starting and delivering go through
 * empezarTicket and terminarTicket. Both POST to the same update endpoint with status PROCESO or
 * FINALIZADO, on the queue from MySocialMediaSingleton. Their replies write SharedPreferences and
 * the static fields on Menu. Each network callback checks isAdded before it touches resources or
 * views.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDetalleTicket extends Fragment implements View.OnClickListener {

   /**
    * View references bound once in initElements; every click handler and network callback reads
    * them, so none may run before that binding.
    */
   TextView tvNumTick, tvTecnicos,tvPersonaContacto, tvFecha, tvHora, tvnombreCliente, tvDomicilio, tvTelCliente, tvTipoServ, tvDescripServ, tvtiempoEst, tic_numero, tvDes;
    ImageView imgWaze, imgLlamar;
    AlertDialog alert;
    LinearLayout laySnacky;
    ShowSnacky snack;
    Button inicio;
    /**
     * prefs and editor are set in initElements and used later by the reply handlers to store
     * enRuta and the current ticket id.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Created by initProgress just before terminarTicket sends its request, and dismissed in each
     * of that request's outcomes; the dismiss calls need initProgress to have run first.
     */
    ProgressDialog p;
    /**
     * The value terminarTicket stores as ticket_current_id, both in preferences and in Menu, after
     * a successful delivery.
     */
    String nextTicket = "";
    /**
     * Starts at 1, and nothing in this class changes it, so onActivityCreated takes the binding
     * branch on each call.
     */
    int firstTime = 1;
    Ticket tick;
    TextView coor, contactoUbi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_detalle_ticket,container,false);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        Log.e("FIRSTTIME",""+firstTime);
        if (firstTime > 0) {
            Log.e("VISTA","NUEVA");
            // The fragment keeps its own reference to the ticket for the text fields, though later
            // code reads TicketCompleto.tic directly.
            tick =TicketCompleto.tic;
            initElements(getView());

        } else {
            Log.e("VISTA", "ACTIVA");
        }

    }

    private void initElements(View v) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        tvNumTick = (TextView) v.findViewById(R.id.tvNumTickDetalle);
        tvtiempoEst = (TextView) v.findViewById(R.id.tvTiempoEstDetalle);
        tvTipoServ = (TextView) v.findViewById(R.id.tvTipoServDetalle);
        tvTecnicos = (TextView) v.findViewById(R.id.tvTecnicosDetalle);
        tvFecha = (TextView) v.findViewById(R.id.tvFechaDetalle);
        tvHora = (TextView) v.findViewById(R.id.tvHoraDetalle);
        tvnombreCliente = (TextView) v.findViewById(R.id.tvNombreClienDetalle);

        tvPersonaContacto = (TextView) v.findViewById(R.id.tvPersonaContDetalle);
        tvDomicilio = (TextView) v.findViewById(R.id.tvDomicilioClienDetalle);
        tvTelCliente = (TextView) v.findViewById(R.id.tvTelClieDetalle);
        tvDescripServ = (TextView) v.findViewById(R.id.tvDescripServDetalle);

        imgWaze = (ImageView) v.findViewById(R.id.imgWaze);
        imgLlamar = (ImageView) v.findViewById(R.id.imgLlamar);

        laySnacky = (LinearLayout) v.findViewById(R.id.laySnackyDetalleTicket);
        inicio = (Button) v.findViewById(R.id.btn_inicio);
        coor = (TextView)v.findViewById(R.id.coor);
        contactoUbi = (TextView)v.findViewById(R.id.contactoUbi);
        tic_numero = (TextView)v.findViewById(R.id.numero);
        tvDes = (TextView)v.findViewById(R.id.tvObservaciones);


        imgWaze.setOnClickListener(this);
        imgLlamar.setOnClickListener(this);

        tvNumTick.setText(tick.getTable_id());
        tvTecnicos.setText(tick.getTecnicosAsigandos());
        tvFecha.setText(tick.getFecha());
        tvHora.setText(tick.getHora());
        tvnombreCliente.setText(tick.getNombreCliente());
        tvPersonaContacto.setText(tick.getPersonaContacto());
        tvDomicilio.setText(tick.getDomicilioCliente());
        tvTelCliente.setText(tick.getTelefonoCliente());
        tvTipoServ.setText(tick.getDescripcion());
        // The estimate gets an " hrs" suffix, so "2" shows as "2 hrs"; in delivery mode this text
        // is replaced by the order number further down.
        tvtiempoEst.setText(tick.getTiempoEstimado() + " hrs");
        tic_numero.setText(tick.getTic_num_id());
        Log.e("tic_observaciones", ""+  tick.getObservaciones());
        tvDes.setText(tick.getObservaciones());
        // Coordinates are shown as degrees, minutes and seconds on two lines, latitude above
        // longitude, through convertidor.
        coor.setText(convertidor(Double.valueOf(TicketCompleto.tic.getLatCliente()) , Double.valueOf(TicketCompleto.tic.getLongCliente())));
        contactoUbi.setText(TicketCompleto.tic.getContactoUbicacion());
        // Zero selects the regular service view, where the only extra step is a notice shown when
        // the logged-in user, Menu.idUser, is not the ticket's lead technician.
        if(TicketCompleto.servicio_domicilio == 0) {

            if (!TicketCompleto.tic.getIdTecnicoLider().equals(Menu.idUser)) {
                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.trab_no_lider), 0, 3);

            }
        }else{
            // Delivery mode hides the service type, technician and description rows, and reuses
            // the estimated-time row to show the order number under a "# Pedido:" heading.
            TextView tvtiempoEstEnca = (TextView) v.findViewById(R.id.textViewTiempoEstimado);

            v.findViewById(R.id.textViewTipoServicio).setVisibility(View.GONE);
            v.findViewById(R.id.tvTipoServDetalle).setVisibility(View.GONE);

            v.findViewById(R.id.textViewTecnicosAsignados).setVisibility(View.GONE);
            v.findViewById(R.id.tvTecnicosDetalle).setVisibility(View.GONE);

            v.findViewById(R.id.textViewDescripcionServicio).setVisibility(View.GONE);
            v.findViewById(R.id.tvDescripServDetalle).setVisibility(View.GONE);

            tvtiempoEstEnca.setText("# Pedido:");
            tvtiempoEst.setText(tick.getTicNum());

            // The deliver button is made visible only in this branch; in the regular view it gets
            // no listener here.
            inicio.setVisibility(View.VISIBLE);
            inicio.setText("Entregar");
            inicio.setBackgroundResource(R.drawable.fondo_boton_start);

            // The button shows the progress dialog before it sends FINALIZADO. terminarTicket
            // dismisses that dialog again on success, on a network error or on an unreadable reply.
            inicio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initProgress();
                     terminarTicket();

                }
            });

            // Status RUTA disables delivery until the ticket is started, and FINALIZADO also hides
            // the Waze icon, which in this mode is the start action. The null checks come first
            // because equals is called on the status.
            if(TicketCompleto.tic.getEstatus()!=null && TicketCompleto.tic.getEstatus().equals("RUTA")){
                inicio.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                inicio.setEnabled(false);
            }else if(TicketCompleto.tic.getEstatus()!=null && TicketCompleto.tic.getEstatus().equals("FINALIZADO")){
                imgWaze.setVisibility(View.GONE);
                inicio.setBackgroundResource(R.drawable.fondo_boton_notenabled);
                inicio.setEnabled(false);
            }
        }
        // The seen notice is sent every time the views are bound, in both modes.
        ticketVisto();
    }

    private void initProgress() {
        p = new ProgressDialog(getActivity());
        //Configuramos el tipo
        p.setIndeterminate(false);
        // Si queremos que se pueda cancelar presionando BACK (Atras).
        p.setCancelable(true);
        // A transparent window background leaves only the custom layout visible.
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        p.show();
        // setContentView comes after show because the dialog builds its own layout when it is
        // first shown, which would replace a view set earlier.
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * Opens Waze navigation to the given point, or the store page for Waze when no app handles the
     * link.
     */
    public void comollegar(double lat1, double long1) {
        try {
            // Locale.US keeps a dot as the decimal separator, and %f gives six decimals, so
            // 19.4326 and -99.1332 become "ll=19.432600, -99.133200".
            String url = String.format(Locale.US, "waze://?ll=%f, %f&navigate=yes", lat1, long1);
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
            startActivity(intent2);
        }
    }

    private void dialogCall(final String tel) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.llamar)).setCancelable(false).setPositiveButton(getActivity().getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, and no call permission is needed.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                startActivity(i);
            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Asks for confirmation, then re-enables the deliver button and sends the start request. The
     * button is enabled before the server has replied.
     */
    private void empezar() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Seguro que desea empezar comenzar?").setCancelable(false).setPositiveButton(getActivity().getResources().getString(R.string.confirmar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {


                inicio.setBackgroundResource(R.drawable.fondo_boton_start);
                inicio.setEnabled(true);

                empezarTicket();

            }
        }).setNegativeButton(getActivity().getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert = builder.create();
        alert.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgWaze:
                // The Waze icon has two roles: it navigates for regular tickets, and it starts the
                // delivery in home-service mode.
                if(TicketCompleto.servicio_domicilio == 0 ) {

                    comollegar(TicketCompleto.tic.getLatCliente() , TicketCompleto.tic.getLongCliente());
                }else{
                    empezar();
                }
                break;
            case R.id.imgLlamar:
                // The number dialed is the text currently shown in the phone field, not a value
                // read again from the ticket.
                dialogCall(tvTelCliente.getText().toString());
                break;
        }
    }

    /**
     * Sends status FINALIZADO. On success it disables the button, marks the worker as en route
     * with nextTicket as the current ticket, shows a message and closes the activity about 1.5 s
     * later. On a server refusal, an unreadable reply or a network error, it dismisses the
     * progress dialog and re-enables the button so the user can try again.
     */
    private void terminarTicket() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracker.example/ticket_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP EMPEZAR", response);
                        // Once the fragment is detached, getResources and the views are no longer
                        // usable, so a late reply is ignored.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject respJson = new JSONObject(response);

                            // getString turns a JSON boolean true into "true", so both a boolean
                            // and the string pass this check; a missing "success" key throws and
                            // takes the catch path.
                            if (respJson.getString("success").equals("true")) {
                                inicio.setEnabled(false);

                                // Preferences keep the en-route state across restarts, while the
                                // Menu statics carry it for the running process; both are updated
                                // together.
                                editor.putString("ticket_current_id", nextTicket);
                                editor.putInt("enRuta", 1);
                                editor.apply();

                                Menu.ticket_current_id = nextTicket;
                                Menu.enRuta = 1;
                                Log.e("SE CAMBIO ESTADO", "EN RUTA " + Menu.enRuta);
                                // The 1500 ms wait leaves the snackbar on screen before the
                                // activity closes. The finish call sits in finally so the screen
                                // closes even if the sleep is interrupted; the activity is taken
                                // now, since the fragment may be detached by then.
                                final Activity actividad = getActivity();
                                Thread timerThread = new Thread() {
                                    public void run() {
                                        try {
                                            sleep(1500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                            actividad.finish();
                                        }

                                    }
                                };

                                timerThread.start();

                                // The dialog is dismissed and the message shown right after the
                                // timer starts, so both happen well before the activity finishes.
                                p.dismiss();
                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.ticket_terminado), 1, 2);

                            } else {
                                p.dismiss();
                                inicio.setEnabled(true);
                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            p.dismiss();
                            inicio.setEnabled(true);
                            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        p.dismiss();
                        inicio.setEnabled(true);
                        snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "2");
                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                params.put("tic_estatus", "FINALIZADO");
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Sends status PROCESO. On success it opens Waze to the client, clears the en-route flag in
     * preferences and in Menu, and shows a message. An unreadable reply is only logged, with no
     * message to the user.
     */
    private void empezarTicket() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracker.example/ticket_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP EMPEZAR", response);
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject respJson = new JSONObject(response);

                            if (respJson.getString("success").equals("true")) {

                                comollegar(TicketCompleto.tic.getLatCliente() , TicketCompleto.tic.getLongCliente());

                                // Starting a delivery sets enRuta to 0, while a finished delivery
                                // sets it to 1 with a new current ticket id.
                                editor.putInt("enRuta", 0);
                                editor.apply();
                                Menu.enRuta = 0;
                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.ticket_iniciado), 1, 2);

                            } else {

                                snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("app", "2");
                params.put("trabajador_id", Menu.idUser);
                params.put("tr_username", Menu.tr_username);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                params.put("tic_estatus", "PROCESO");
                params.put("ub_latitud", Menu.latitud);
                params.put("ub_longitud", Menu.longitud);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }



    /**
     * Converts decimal degrees to degrees, minutes and seconds, rounded to whole seconds. For
     * example, 19.4326 gives round(69957.36) = 69957 s, which is 19°, then 1557 s left over, which
     * is 25' 57". The result is 19°25'57"N. The hemisphere comes from the sign of the value itself,
     * since -0.5 has 0 whole degrees, and the remainder is made positive before it is split.
     */
    public static String convertidor(Double latitude, Double longitude) {

        String result = "";

        try {
            // The same steps run for longitude: -99.1332 gives round(-356879.52) = -356880 s,
            // which truncates to -99 degrees with 480 s left over, that is 8' 0", so it shows as
            // 99°8'0"W.
            int seconds = (int) Math.round(latitude * 3600);
            // Integer division truncates toward zero, so a negative value gives negative degrees;
            // the output line uses Math.abs and takes the letter from the sign.
            int degrees = seconds / 3600;
            seconds = Math.abs(seconds % 3600);
            int minutes = seconds / 60;
            seconds %= 60;

            int seconds2 = (int) Math.round(longitude * 3600);
            int degrees2 = seconds2 / 3600;
            seconds2 = Math.abs(seconds2 % 3600);
            int minutes2 = seconds2 / 60;
            seconds2 %= 60;

            String sign;
            String sign2;
            if (latitude >= 0) {
                sign = "N";
            } else {
                sign = "S";
            }

            if (longitude >= 0){
                sign2 = "E";
            }else{
                sign2 = "W";
            }




            result = Math.abs(degrees) + "°" + minutes + "'" + seconds + "\"" + sign  + "\n" +  Math.abs(degrees2) + "°" + minutes2 + "'" + seconds2 + "\"" + sign2 ;
        } catch (Exception e) {
            String latitudeDegrees = String.format("%8.5f", latitude);
            String longitudeDegrees = String.format("%8.5f", longitude);
            result = latitudeDegrees + " \n " + longitudeDegrees;
        }
        return result;
    }
    /**
     * Tells the server that this worker has seen the ticket. The reply body is only logged, and a
     * message appears only for a null reply or a network error.
     */
    private void ticketVisto(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tracker.example/ticket_update_visto",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP NOTI", response);
                        if (response == null && isAdded()) {
                            snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        snack = new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                Log.e("trabajador_id", Menu.idUser);
                Log.e("grupo_comercial_id", Menu.grupo_comercial_id);
                Log.e("ticket_id", TicketCompleto.tic.getNumTicket());

                params.put("trabajador_id", Menu.idUser);
                params.put("grupo_comercial_id", Menu.grupo_comercial_id);
                params.put("ticket_id", TicketCompleto.tic.getNumTicket());
                // Unlike the two status updates, this request also sends Menu.api_secret and
                // leaves out the app, username and location fields.
                params.put("api_secret", Menu.api_secret);

                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}
