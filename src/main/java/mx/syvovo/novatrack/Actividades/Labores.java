/*
 * Shows the signed-in worker's tickets for the day in a list and opens a ticket's detail screen on
 * tap. onCreate reads the worker and group ids from default shared preferences, builds the list,
 * shows a progress dialog and posts a request. The response goes through parseTickets into
 * listLabores, which AdapterLabores reads directly, so every change to that list must be followed
 * by a notify call. The static novarest ids, read once in initElements, decide both how the
 * response is parsed and how each row's number is shown. Swipe-to-refresh and onRestart both go
 * through refreshItems, which clears the list and repeats the request.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ReporteTicket;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the list state; the adapter is an inner class so its bind code can read the
 * static novarest ids and the activity's resources.
 */
public class Labores extends AppCompatActivity{
    RecyclerView recycler;
    LinearLayout layout;
    ShowSnacky snack;
    ProgressDialog p;
    AdapterLabores adapter;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place,
     * never replaced, so the adapter keeps reading the same object.
     */
    ArrayList<Ticket> listLabores;
    /**
     * Questions of the blank survey; the same list is reused across responses and cleared before
     * each refill.
     */
    ArrayList<Pregunta> listPreguntas = new ArrayList<>();
    SwipeRefreshLayout refresh;
    SharedPreferences prefs;
    boolean terminado = false;
    String idUser = "",tr_username,grupo_comercial_id;
    /**
     * Blank survey built from the response's top-level questions and attached to an unfinished
     * ticket when it is opened; it stays null until a response carries at least one such question,
     * and keeps its last value when a later response has none.
     */
    Encuesta encGral;

    /**
     * Static so the adapter can read them; both equal to "0" selects the full parse and the plain
     * row number, while any other value selects the reduced parse.
     */
    static String novarest_grupo_comercial_id, novarest_sucursal_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labores);
        // Records this screen's class name in a global.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.Labores";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu2));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences fall back to empty strings, which are then sent as such in the
        // request.
        idUser = prefs.getString("idUser","");
        tr_username = prefs.getString("tr_username","");
        grupo_comercial_id = prefs.getString("grupo_comercial_id","");
        // Order matters: prefs must be set before initElements reads the novarest ids from it, and
        // initProgress must create p before getTicketsDia, whose callbacks dismiss it.
        initElements();
        initProgress();
        getTicketsDia();
    }

    private void initElements() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.RefreshLabores);
        refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshItems();
                    }
                }
        );
        layout = (LinearLayout)findViewById(R.id.laySnackLabores);
        //RECYCLER
        listLabores = new ArrayList<>();
        recycler = (RecyclerView) findViewById(R.id.recyclerLabores);
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);
        // The adapter keeps this same list object, so later clear and add calls on listLabores
        // show up after a notify.
        adapter = new AdapterLabores(listLabores,this);
        recycler.setAdapter(adapter);

        novarest_grupo_comercial_id = prefs.getString("novarest_grupo_comercial_id","");
        novarest_sucursal_id = prefs.getString("novarest_sucursal_id","");

        // Both branches hand the tapped ticket to TicketCompleto through the static holder in
        // ComunicadorObjetos; only an unfinished ticket first gets the blank survey encGral, since
        // a finished one already carries the survey parsed from the response. The row's position
        // comes from the recycler and indexes listLabores directly.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listLabores.get(recycler.getChildPosition(v)).getEstatus().equals("FINALIZADO")){
                    Log.e("NUEVO TICKET","FINALIZADO");
                    ComunicadorObjetos.setObjeto(listLabores.get(recycler.getChildPosition(v)));
                    startActivity(new Intent(Labores.this,TicketCompleto.class));
                }else{
                    listLabores.get(recycler.getChildPosition(v)).setEncuesta(encGral);
                    ComunicadorObjetos.setObjeto(listLabores.get(recycler.getChildPosition(v)));
                    startActivity(new Intent(Labores.this,TicketCompleto.class));
                }
            }
        });
    }

    /**
     * Runs on swipe and on onRestart. Emptying the list and notifying first removes old rows at
     * once; the old dialog is dismissed before initProgress overwrites p, which would otherwise
     * leave it on screen with no reference. The swipe spinner stops right away and the progress
     * dialog stands in for it until the response or error arrives.
     */
    void refreshItems(){
        System.out.println("Refrescandoooooo");
        listLabores.clear();
        adapter.notifyDataSetChanged();
        p.dismiss();
        initProgress();
        getTicketsDia();
        refresh.setRefreshing(false);
    }

    /**
     * Posts the worker id, username and group id as form fields; Volley runs both callbacks on the
     * main thread, and each dismisses the progress dialog first. An error shows the service-error
     * snackbar and leaves the list as it is.
     */
    private void getTicketsDia(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets-server.example/tickets_dia",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p.dismiss();
                        Log.e("RESP TIC DIA",response);
                        parseTickets(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0,2);
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String>params = new HashMap<String, String>();
                params.put("trabajador_id",idUser);
                params.put("tr_username",tr_username);
                params.put("grupo_comercial_id",grupo_comercial_id);
                Log.e("grupo_comercial_id",grupo_comercial_id);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Fills listLabores from the JSON body. The ticket array is read before the branch, so a body
     * without a "ticket" array goes to the JSONException handler in both modes. The full mode
     * reads workers, client, location, service time and, for finished tickets, survey and report;
     * the reduced mode keeps only number, status, schedule, client and location.
     */
    private void parseTickets(String response){
        // Each answer replaces the list, also when an earlier refresh answers late.
        listLabores.clear();
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("ticket");
            // Both novarest ids equal to "0" selects the full parse; if either differs, the
            // reduced parse at the else-if runs.
            if(novarest_grupo_comercial_id.equals("0") && novarest_sucursal_id.equals("0")){
                if(obj.getString("success").equals("true")){
                    // getJSONArray throws rather than returning null, so the length test is what
                    // matters: an empty array shows the no-tickets snackbar, yet the blank survey
                    // below is still read.
                    if(array != null && array.length() > 0){
                        for (int i=0;i < array.length();i++){
                            JSONObject objTick = array.getJSONObject(i);
                            Ticket t = new Ticket();
                            t.setTicNum(objTick.getString("tic_numero"));
                            t.setNumTicket(objTick.getString("id"));
                            t.setTable_id(objTick.getString("table_id"));
                            t.setEstatus(objTick.getString("tic_estatus"));
                            t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));
                            String trabajadores = "";
                            t.setTic_num_id(objTick.getString("tic_numero_id"));
                            t.setObservaciones(objTick.getString("tic_observaciones"));
                            JSONArray arrayTrab = objTick.getJSONArray("trabajadores");
                            // Worker names are joined one per line, each followed by a newline, so
                            // two workers A and B give "A\nB\n".
                            if(arrayTrab != null && arrayTrab.length() > 0 ){
                                for(int j = 0; j < arrayTrab.length(); j++){
                                    JSONObject trab = arrayTrab.getJSONObject(j);
                                    trabajadores += trab.getString("tr_nombre") + "\n";
                                }
                            }
                            t.setTecnicosAsigandos(trabajadores);
                            // The value is split at its first space: the part before is the date,
                            // the rest the time. Without a space, indexOf gives -1 and
                            // substring(0, -1) throws StringIndexOutOfBoundsException, which the
                            // JSONException handler does not catch.
                            String tiempoProgramado = objTick.getString("tic_fecha_hora_programado");
                            String f = tiempoProgramado.substring(0,tiempoProgramado.indexOf(" "));
                            SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                            // A zero date is stored unchanged; any other is converted from
                            // yyyy-MM-dd to dd/MM/yyyy. If parsing fails, the stack trace is
                            // printed and the ticket gets no date.
                            if(!f.equals("0000-00-00")){
                                try {
                                    Date date = parseador.parse(f);
                                    f = formateador.format(date);
                                    Log.e("F",f);
                                    t.setFecha(f);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                t.setFecha(f);
                            }
                            // Everything after the first space becomes the hour text.
                            t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ") + 1,tiempoProgramado.length()));
                            JSONObject objClient = objTick.getJSONObject("cliente");
                            t.setNombreCliente(objClient.getString("cl_razon_social"));
                            t.setPersonaContacto(objClient.getString("cl_contacto"));
                            t.setTelefonoCliente(objClient.getString("cl_telefono"));
                            t.setDescripcion(objTick.getString("tic_descripcion"));
                            JSONObject objUbi = objTick.getJSONObject("ubicacion");
                            t.setDomicilioCliente(objUbi.getString("ub_map"));
                            t.setLatCliente(objUbi.getDouble("ub_latitud"));
                            t.setLongCliente(objUbi.getDouble("ub_longitud"));
                            t.setContactoUbicacion(objUbi.getString("ub_persona_contacto"));
                            JSONArray arrayServ = objTick.getJSONArray("servicio");
                            Log.e("Servicio", arrayServ.length() + " logitus seerv icio");
                            // Only the first service's time is used; with no service the estimate
                            // is not set.
                            if (arrayServ.length() > 0) {
                                JSONObject trab = arrayServ.getJSONObject(0);
                                t.setTiempoEstimado(trab.getString("ser_tiempo"));
                            }

                            // Survey and report are read only for finished tickets, so other
                            // tickets need no "encuesta" or "reporte" keys; for a finished one a
                            // missing key throws JSONException and ends the whole parse.
                            if(objTick.getString("tic_estatus").equals("FINALIZADO")){
                                JSONObject enc = objTick.getJSONObject("encuesta");
                                Encuesta e = new Encuesta();
                                e.setIdEncuesta(enc.getString("id"));
                                e.setComentarios(enc.getString("encu_comentarios"));
                                e.setNombreCliente(enc.getString("encu_nombre_cliente"));
                                String url = enc.getString("encu_path_firma");
                                // A signature path containing fotos/ is cut to start there and
                                // prefixed with the server root, so x/fotos/f.png becomes the root
                                // plus fotos/f.png; a path without fotos/ yields a null URL.
                                url = url.contains("fotos/") ? "https://tickets-server.example/" + url.substring(url.indexOf("fotos/"),url.length()) : null;
                                e.setPath_firma(url);
                                ArrayList<Pregunta> listPreguntasTerm = new ArrayList<Pregunta>();
                                Log.e("PREGUNTAS NUEVO",listPreguntasTerm.size()+"");
                                JSONArray arrayPreguntas = enc.getJSONArray("preguntas");
                                if(arrayPreguntas != null && arrayPreguntas.length() > 0){
                                    Log.e("NUM PREGUNTAS", ""+arrayPreguntas.length());
                                    // Answered questions keep their stored level as a float value.
                                    for (int y = 0; y < arrayPreguntas.length(); y++) {
                                        JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                                        Pregunta p = new Pregunta();
                                        p.setId(objPreg.getString("id"));
                                        p.setDescrip(objPreg.getString("enc_tic_pre_descripcion"));
                                        p.setValor((float)objPreg.getDouble("enc_tic_pre_nivel"));
                                        listPreguntasTerm.add(p);
                                    }
                                }
                                Log.e("PREGUNTAS", listPreguntasTerm.size() + "");
                                e.setPreguntas(listPreguntasTerm);
                                t.setEncuesta(e);
                                Log.w("SE GUARDO ENCUESTA", t.getNumTicket() + " " + t.getEncuesta().getPreguntas().size());

                                // Only the first report entry is read; with none, the ticket still
                                // gets an empty ReporteTicket with an empty photo list.
                                JSONArray arrayRep = objTick.getJSONArray("reporte");
                                ReporteTicket rt = new ReporteTicket();
                                ArrayList<String> listFotos = new ArrayList<>();
                                if (arrayRep.length() > 0) {
                                    JSONObject objRep = arrayRep.getJSONObject(0);
                                    rt.setDescripcion(objRep.getString("rt_descripcion"));
                                    rt.setSolucion(objRep.getString("rt_solucion"));
                                    JSONArray arrayFotos = objRep.getJSONArray("fotos");
                                    for (int c = 0; c < arrayFotos.length(); c++) {
                                        JSONObject objFoto = arrayFotos.getJSONObject(c);
                                        String urlFoto = objFoto.getString("fot_path");
                                        Log.e("foto_agregada", urlFoto);
                                        // Unlike the signature, every photo path must contain
                                        // fotos/; without it substring(-1) throws
                                        // StringIndexOutOfBoundsException.
                                        urlFoto = "https://tickets-server.example/" + urlFoto.substring(urlFoto.indexOf("fotos/"), urlFoto.length());
                                        Log.e("foto_agregada", urlFoto);
                                        listFotos.add(urlFoto);
                                    }
                                }
                                rt.setUrlFotos(listFotos);
                                t.setReporteTicket(rt);

                            }

                            listLabores.add(t);
                            if(t.getEncuesta() != null){
                                Log.e("TICKET AGREGADO", t.getNumTicket() + " " + t.getEncuesta().getPreguntas().size());
                            }
                            // Notifying after each ticket redraws the list as it grows, and
                            // tickets added before an exception stay in the list.
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        snack = new ShowSnacky(layout, getResources().getString(R.string.no_tickets_asignados),0, 3);
                    }
                    // The blank survey's questions are refilled from the top-level encuesta
                    // object, each starting at value 0.
                    listPreguntas.clear();
                    JSONObject objEncuesta = obj.getJSONObject("encuesta");
                    JSONArray arrayPreguntas = objEncuesta.getJSONArray("preguntas");
                    if(arrayPreguntas != null && arrayPreguntas.length() > 0){
                        // A fresh Encuesta is made only when the response has at least one
                        // question.
                        encGral = new Encuesta();
                        for (int y = 0; y < arrayPreguntas.length(); y++) {
                            JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                            Pregunta p = new Pregunta();
                            p.setId(objPreg.getString("id"));
                            p.setDescrip(objPreg.getString("encp_descripcion"));
                            p.setValor(0f);
                            listPreguntas.add(p);
                        }
                        Log.e("PREGUNTAS CUEST", listPreguntas.size() + "");
                        encGral.setPreguntas(listPreguntas);
                    }
                }else{
                    // A success value other than "true" in the full mode shows the service-error
                    // snackbar over an empty list.
                    snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0, 2);
                }
            }else if (obj.getString("success").equals("true")) {
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objTick = array.getJSONObject(i);
                        Ticket t = new Ticket();
                        t.setTicNum(objTick.getString("tic_numero"));
                        t.setNumTicket(objTick.getString("id"));
                        t.setEstatus(objTick.getString("tic_estatus"));
                        t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));
                        String tiempoProgramado = objTick.getString("tic_fecha_hora_programado");
                        String f = tiempoProgramado.substring(0, tiempoProgramado.indexOf(" "));
                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        if (!f.equals("0000-00-00")) {
                            try {
                                Date date = parseador.parse(f);
                                f = formateador.format(date);
                                Log.e("F", f);
                                t.setFecha(f);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            t.setFecha(f);
                        }
                        t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ") + 1, tiempoProgramado.length()));
                        JSONObject objClient = objTick.getJSONObject("cliente");
                        t.setNombreCliente(objClient.getString("cl_razon_social"));
                        t.setPersonaContacto(objClient.getString("cl_contacto"));
                        t.setTelefonoCliente(objClient.getString("cl_telefono"));
                        t.setDescripcion(objTick.getString("tic_descripcion"));
                        JSONObject objUbi = objTick.getJSONObject("ubicacion");
                        t.setDomicilioCliente(objUbi.getString("ub_map"));
                        t.setLatCliente(objUbi.getDouble("ub_latitud"));
                        t.setLongCliente(objUbi.getDouble("ub_longitud"));
                        listLabores.add(t);
                    }
                }
                // One notify after the loop redraws all reduced-mode rows at once.
                adapter.notifyDataSetChanged();
            }
        }catch (JSONException e) {
            e.printStackTrace();
            adapter.notifyDataSetChanged();
            snack = new ShowSnacky(layout,getResources().getString(R.string.error_ws),0, 2);
        }
    }

    /**
     * Creates and shows a new dialog on each call, replacing p. The custom layout is set after
     * show because ProgressDialog builds its own content when first shown, which would replace a
     * layout set earlier; the transparent window background leaves only that layout visible. Being
     * cancelable, back closes the dialog but not the request.
     */
    private void initProgress(){
        p = new ProgressDialog(this);
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from TicketCompleto, reloads the list from the
        // server.
        refreshItems();
    }

    /**
     * Adapter over the activity's ticket list; each inflated row sends its clicks through this
     * adapter to the listener set from the activity.
     */
    public class AdapterLabores extends RecyclerView.Adapter<AdapterLabores.ViewHolder> implements View.OnClickListener{
        Activity activity;
        ArrayList<Ticket> items;
        private View.OnClickListener listener;

        public AdapterLabores(ArrayList<Ticket> items, Activity activity){
            this.activity = activity;
            this.items = items;
        }
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
            final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_labor, viewGroup, false);
            // Every row view uses the adapter as its click handler, so the one listener set later
            // reaches all rows.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        public void setOnClickListener(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before setOnClickListener is called are ignored.
            if(listener != null)
                listener.onClick(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            // Reads the item by the holder's position rather than i.
            viewHolder.tvfecha.setText(items.get(viewHolder.getPosition()).getFecha());
            viewHolder.tvhora.setText(items.get(viewHolder.getPosition()).getHora());
            // The order number is added only when both novarest ids differ from "0"; if exactly
            // one is "0", only the ticket id shows.
            if(!novarest_grupo_comercial_id.equals("0") && !novarest_sucursal_id.equals("0")){
                viewHolder.tvnumTicket.setText("#"+items.get(viewHolder.getPosition()).getNumTicket() + "    # Pedido: "+items.get(viewHolder.getPosition()).getTicNum()+"");
            }else{
                viewHolder.tvnumTicket.setText("#"+items.get(viewHolder.getPosition()).getNumTicket());
            }
            viewHolder.tvservicio.setText(items.get(viewHolder.getPosition()).getDescripcion());
            // Each of the four statuses sets a tint and icon; any other status leaves the button
            // as the last bind of this recycled view left it.
            String estatus = items.get(viewHolder.getPosition()).getEstatus();
            if(estatus.equals("RUTA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gris_notenable)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_local_shipping_white_36dp);
            }else if(estatus.equals("FINALIZADO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.verde)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_done_white);
            }
            else if(estatus.equals("PROCESO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_cached_white_36dp);
            }else if(estatus.equals("PAUSA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_pause_white_36dp);
            }
        }

        /**
         * Holds the row's views, looked up once when the row is inflated so binding does not
         * repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView tvfecha,tvhora,tvnumTicket,tvservicio,tvEstatus;
            FloatingActionButton floatingEstatus;
            private View.OnClickListener listener;
            public ViewHolder(View v) {
                super(v);
                tvfecha = (TextView)v.findViewById(R.id.tvFecha);
                tvhora = (TextView) v.findViewById(R.id.tvHora);
                tvnumTicket = (TextView) v.findViewById(R.id.tvNumTick);
                tvservicio = (TextView) v.findViewById(R.id.tvServicio);
                floatingEstatus = (FloatingActionButton)v.findViewById(R.id.floatingEstatus);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like back, closing this screen.
        this.onBackPressed();
        return false;
    }
}
