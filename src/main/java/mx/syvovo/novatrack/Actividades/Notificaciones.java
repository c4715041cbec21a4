/*
 * Shows the signed-in worker's notifications in a pull-to-refresh list, loaded from a web service
 * by a POST that carries the worker id, username and commercial group id read from default shared
 * preferences. parseNoti turns the JSON reply into Notificacion objects and tags most of them with
 * a type from 1 to 4. That type picks both the row color in AdapterNoti and, on tap, which screen
 * opens. For types 1 to 4 a tap first queues a delete request for that notification, then passes
 * the ticket or asset to the next screen through ComunicadorObjetos. listNoti is shared by
 * reference between the activity and the adapter, so each change to it is followed by
 * notifyDataSetChanged. A progress dialog is shown before each fetch and dismissed by the request
 * callbacks.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import mx.syvovo.novatrack.Objetos.Activo;
import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.Historico;
import mx.syvovo.novatrack.Objetos.Mantenimiento;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.Notificacion;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.Servicio;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notificaciones extends AppCompatActivity {

    RecyclerView recycler;
    AdapterNoti adapter;
    /**
     * Backing list handed to AdapterNoti by reference, so it is cleared and refilled in place and
     * never replaced.
     */
    ArrayList<Notificacion> listNoti = new ArrayList<>();
    /**
     * Recreated by initProgress before every fetch; each request callback dismisses whichever
     * dialog this field holds when the callback runs.
     */
    ProgressDialog pdialog;

    LinearLayout laySnacky;
    /**
     * Holds the last ShowSnacky built by an error or empty-list path; each message creates a new
     * instance.
     */
    ShowSnacky snack;
    SwipeRefreshLayout refresh;

    SharedPreferences prefs;
    /**
     * Editor used by parseNoti to write the stored "numNoti" count back to 0 after a successful
     * reply.
     */
    SharedPreferences.Editor editor;
    /**
     * Session values read once in onCreate from default SharedPreferences; each is "" when its key
     * is missing, and they are sent unchanged as form parameters.
     */
    String idUser="",tr_username,grupo_comercial_id,nombreUser="";

    /**
     * Counts the entries parsed since the last refresh; refreshItems resets it, and an empty reply
     * forces it to 0 before it is copied into Menu.numNotis.
     */
    int contNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);
        // Sets the shared static marker of the active activity as soon as this screen is created.
        Constants.ACTIVITY_ACTIVA="mx.syvovo.rotalift.Actividades.Notificaciones";
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu9));

        // The preferences must be read before getNotifications runs, because its request
        // parameters are built from these fields.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor=prefs.edit();
        idUser = prefs.getString("idUser", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        nombreUser = prefs.getString("userName","");
        // Order matters: initElements creates the adapter that the reply adds rows to, and
        // initProgress creates pdialog, which the reply callbacks dismiss.
        initElements();
        initProgress();
        getNotifications();

    }

    /**
     * Sets up pull-to-refresh, a vertical list backed by listNoti, and one click handler that
     * routes each row by its notification type.
     */
    private void initElements() {
        refresh = (SwipeRefreshLayout) findViewById(R.id.RefreshNoti);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        laySnacky = (LinearLayout) findViewById(R.id.laySnackyNoti);
        recycler = (RecyclerView) findViewById(R.id.recyclerNoti);
        LinearLayoutManager lmanager = new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);
        adapter = new AdapterNoti(listNoti,this);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row view's adapter position indexes listNoti, because the adapter
                // shows that list in order; the same lookup is repeated in each case below.
                int tipo = listNoti.get(recycler.getChildPosition(v)).getTipo();
                Log.e("TIPO NOTI",""+tipo);
                // tipo comes from parseNoti: 1 opens TicketCompleto with the ticket, 2 opens
                // Revision2 with the asset, and 3 and 4 both open TareasActivos with the asset;
                // any other value does nothing and deletes nothing.
                switch (tipo){
                    case 1:
                        // The delete request is only queued here and not awaited, so the next
                        // screen starts right away.
                        borrarNotifications(listNoti.get(recycler.getChildPosition(v)).getId());
                        // The ticket goes into the static ComunicadorObjetos holder rather than
                        // into the Intent, and is set before startActivity is called.
                        ComunicadorObjetos.setObjeto(listNoti.get(recycler.getChildPosition(v)).getNotiTicket());
                        startActivity(new Intent(Notificaciones.this, TicketCompleto.class));
                        break;
                    case 2:
                        borrarNotifications(listNoti.get(recycler.getChildPosition(v)).getId());
                        // For service notifications the asset built in parseNoti, with its service
                        // list, is passed on instead of a ticket.
                        ComunicadorObjetos.setObjeto(listNoti.get(recycler.getChildPosition(v)).getNotiActivo());
                        startActivity(new Intent(Notificaciones.this, Revision2.class));
                        break;
                    case 3:
                        borrarNotifications(listNoti.get(recycler.getChildPosition(v)).getId());
                        ComunicadorObjetos.setObjeto(listNoti.get(recycler.getChildPosition(v)).getNotiActivo());
                        startActivity(new Intent(Notificaciones.this, TareasActivos.class));
                        break;
                    // Type 4, an asset whose two flags are both 0, goes to the same screen as type
                    // 3; both carry the asset with its maintenance list and flat history.
                    case 4:
                        borrarNotifications(listNoti.get(recycler.getChildPosition(v)).getId());
                        ComunicadorObjetos.setObjeto(listNoti.get(recycler.getChildPosition(v)).getNotiActivo());
                        startActivity(new Intent(Notificaciones.this, TareasActivos.class));
                        break;
                }
            }
        });
    }

    /**
     * Reloads from scratch. It empties the list and notifies the adapter first so old rows vanish,
     * resets contNoti, shows a new progress dialog, then fetches again. Both pull-to-refresh and
     * onRestart call it.
     */
    void refreshItems()
    {
        System.out.println("Refrescandoooooo");
        listNoti.clear();
        adapter.notifyDataSetChanged();
        contNoti = 0;
        initProgress();
        getNotifications();
        // The spinner stops as soon as the request is queued rather than when the reply arrives;
        // the progress dialog covers the wait instead.
        refresh.setRefreshing(false);
    }


    /**
     * Queues a delete for one notification. The id is wrapped in a one-element JSON array and sent
     * as its text, so id "15" goes out as notificacion_id=["15"].
     */
    private void borrarNotifications(final String idNoti) {
        final JSONArray idsNoti = new JSONArray();
        idsNoti.put(idNoti);
        Log.e("Log borrado",idsNoti.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/notificacion_destroy",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is only logged and the list is left as it is, so the tapped
                        // row stays until the next fetch.
                        Log.e("RESP NOTI",response);
                        pdialog.dismiss();
                        // Only a null body counts as failure here; any text the server returns is
                        // accepted without checking.
                        if (response==null){
                            snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the generic service-error message, using the
                // same ShowSnacky arguments as the other error paths.
                pdialog.dismiss();
                snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("notificacion_id", idsNoti.toString());
                params.put("trabajador_id", idUser);
                params.put("grupo_comercial_id", grupo_comercial_id);
                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Queues a POST for the worker's notifications and hands the reply to parseNoti; both the
     * success and error paths dismiss the dialog shown by initProgress.
     */
    private void getNotifications() {
        Log.e("trabajador_id",idUser);
        Log.e("tr_username",tr_username);
        Log.e("grupo_comercial_id",grupo_comercial_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/notificaciones_show",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP NOTI",response);
                        pdialog.dismiss();
                        // A non-null body goes to parseNoti, which catches JSON errors itself and
                        // shows the error message.
                        if (response!=null){
                            parseNoti(response);
                        }
                        else{
                            snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the three session values; empty strings go out as they are when the
                // preferences lacked a key.
                Map<String, String> params = new HashMap<>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object whose "success" reads "true" and whose "notificaciones" array holds the
     * entries to append. The whole method sits in one try block, so a missing key or a wrong-typed
     * value stops parsing at that point and shows the service-error message, while rows already
     * added stay listed.
     */
    private void parseNoti(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // getString turns a JSON boolean true into "true", so both the boolean and the string
            // form pass this check.
            if (obj.getString("success").equals("true")){
                JSONArray arrayNoti = obj.getJSONArray("notificaciones");
                // An empty array takes the else branch, which clears the list, resets the stored
                // count and shows the no-notifications message.
                if (arrayNoti!=null&&arrayNoti.length()>0){
                    for (int i = 0; i < arrayNoti.length(); i++) {
                        // contNoti counts each parsed entry, but on success the stored count is
                        // reset to 0 afterwards rather than set to this value.
                        contNoti = contNoti + 1;
                        Notificacion noti = new Notificacion();
                        //FECHA Y HORA
                        JSONObject objNoti = arrayNoti.getJSONObject(i);
                        noti.setDescipcion(objNoti.getString("notf_mensaje"));
                        noti.setId(objNoti.getString("id"));
                        String created = objNoti.getString("created_at");
                        // created_at is split at its first space: the part before it is the date
                        // and everything after it is the time.
                        String fecha = created.substring(0,created.indexOf(" "));
                        String hora = created.substring(created.indexOf(" ")+1,created.length());
                        // Both formatters are built once per entry and reused for every date in
                        // it: the input is read as yyyy-MM-dd and written as dd/MM/yyyy, so
                        // year-month-day becomes day/month/year.
                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            Date date=parseador.parse(fecha);
                            fecha = formateador.format(date);
                            Log.e("F", fecha);
                            // If the date fails to parse, the stack trace is printed and setFecha
                            // is skipped; the time is still set below.
                            noti.setFecha(fecha);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        noti.setHora(hora);
                        //SI "TICKET_ID" NO ES 0 ENTONCES EXISTE UN TICKET, DE LO CONTRARIO PUEDE SER UN ACTIVO
                        if (!objNoti.getString("ticket_id").equals("0")){
                            Log.e("ENTRO","NOTI 1");
                            // For a ticket notification the nested "ticket" object must be
                            // present; getJSONObject throws if it is missing or null.
                            JSONObject objTick = objNoti.getJSONObject("ticket");
                            noti.setTipo(1);
                            noti.setDetalle(objTick.getString("tic_descripcion"));
                            Ticket t = new Ticket();
                            t.setTicNum(objTick.getString("tic_numero"));
                            t.setNumTicket(objTick.getString("id"));
                            t.setTable_id(objTick.getString("table_id"));
                            t.setEstatus(objTick.getString("tic_estatus"));
                            t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));

                            // A newline follows each technician name, so two workers A and B give
                            // "A\nB\n"; an empty array gives "".
                            String trabajadores = "";
                            JSONArray arrayTrab = objTick.getJSONArray("trabajadores");
                            if (arrayTrab!=null&&arrayTrab.length()>0){
                                for (int j = 0; j < arrayTrab.length(); j++) {
                                    JSONObject trab = arrayTrab.getJSONObject(j);
                                    trabajadores = trabajadores + trab.getString("tr_nombre") + "\n";
                                }
                            }
                            t.setTecnicosAsigandos(trabajadores);

                            // The scheduled date-time is split at its first space like created_at;
                            // only the date part is reformatted, and the time part is stored
                            // unchanged.
                            String tiempoProgramado = objTick.getString("tic_fecha_hora_programado");
                            String f = tiempoProgramado.substring(0,tiempoProgramado.indexOf(" "));
                            try {
                                Date date=parseador.parse(f);
                                f = formateador.format(date);
                                Log.e("F", f);
                                t.setFecha(f);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ")+1,tiempoProgramado.length()));

                            // cliente may be JSON null; in that case the ticket's client name,
                            // contact and phone are left unset.
                            if (!objTick.isNull("cliente")){
                                JSONObject objClient = objTick.getJSONObject("cliente");
                                t.setNombreCliente(objClient.getString("cl_razon_social"));
                                t.setPersonaContacto(objClient.getString("cl_contacto"));
                                t.setTelefonoCliente(objClient.getString("cl_telefono"));
                            }
                            t.setDescripcion(objTick.getString("tic_descripcion"));

                            // Unlike cliente, ubicacion is required: a missing or null value
                            // throws and ends the parse. The latitude and longitude must be
                            // numeric for getDouble.
                            JSONObject objUbi=objTick.getJSONObject("ubicacion");
                            t.setDomicilioCliente(objUbi.getString("ub_map"));
                            t.setLatCliente(objUbi.getDouble("ub_latitud"));
                            t.setLongCliente(objUbi.getDouble("ub_longitud"));
                            t.setContactoUbicacion(objUbi.getString("ub_persona_contacto"));
                            JSONArray arrayServ = objTick.getJSONArray("servicio");
                            Log.e("Servicio",arrayServ.length()+" logitus seerv icio");
                            // Only the first service entry's ser_tiempo becomes the ticket's
                            // estimated time; an empty array leaves it unset.
                            if (arrayServ.length() > 0) {
                                JSONObject trab = arrayServ.getJSONObject(0);
                                t.setTiempoEstimado(trab.getString("ser_tiempo"));
                            }

                            ArrayList<Pregunta> listPreguntas = new ArrayList<>();
                            // The survey is read from the top-level reply object, not from the
                            // ticket, so every ticket in one reply gets questions from the same
                            // "encuesta". Each ticket still gets its own new Pregunta objects.
                            JSONObject objEncuesta = obj.getJSONObject("encuesta");
                            JSONArray arrayPreguntas = objEncuesta.getJSONArray("preguntas");
                            // With no questions, no Encuesta is attached to the ticket.
                            if (arrayPreguntas!=null&&arrayPreguntas.length()>0){
                                Encuesta encGral = new Encuesta();
                                for (int y = 0; y < arrayPreguntas.length(); y++) {
                                    JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                                    Pregunta p = new Pregunta();
                                    p.setId(objPreg.getString("id"));
                                    p.setDescrip(objPreg.getString("encp_descripcion"));
                                    // Each question's answer value starts at 0.
                                    p.setValor(0);
                                    listPreguntas.add(p);
                                }
                                Log.e("PREGUNTAS CUEST",""+listPreguntas.size());
                                encGral.setPreguntas(listPreguntas);
                                t.setEncuesta(encGral);
                            }
                            noti.setNotiTicket(t);
                        }
                        else if (!objNoti.isNull("activo")){
                            JSONObject objAct = objNoti.getJSONObject("activo");
                            // The two flags choose the kind. Both 0 gives type 4. Otherwise
                            // servicio 1 is checked before mantenimiento 1 and gives type 2, and
                            // mantenimiento 1 gives type 3. So servicio 1 with mantenimiento 1
                            // becomes a service notification.
                            int flagMante = objNoti.getInt("mantenimiento");
                            int flagServ = objNoti.getInt("servicio");
                            Activo a = new Activo();
                            a.setId(objAct.getString("id"));
                            a.setNombre(objAct.getString("act_descripcion"));
                            // The responsible person is the signed-in user's name from
                            // preferences, not a value from the reply.
                            a.setResponsable(nombreUser);
                            noti.setDetalle(objAct.getString("act_descripcion"));

                            // The asset's "categoria" object is required for every asset
                            // notification.
                            JSONObject objCat = objAct.getJSONObject("categoria");
                            a.setCategoria(objCat.getString("cat_descripcion"));

                            ArrayList<Mantenimiento> Mantenimientos = new ArrayList<>();
                            ArrayList<Servicio> Servicios = new ArrayList<>();
                            // Both arrays are read before the branch, so each must exist in activo
                            // even when the chosen branch ignores it; getJSONArray throws if
                            // either is missing.
                            JSONArray arrayMant = objAct.getJSONArray("mantenimientos");
                            JSONArray arrayServ = objAct.getJSONArray("servicios");
                            if (flagServ==0&&flagMante==0){
                                noti.setTipo(4);
                                Log.e("ENTRO","NOTI NUEVO ACTIVO");
                                ArrayList<Historico> listHisto = new ArrayList<>();
                                // Builds the same maintenance list and history as the type-3
                                // branch below. Unlike types 2 and 3, type 4 was set above, so it
                                // applies even when this array is empty.
                                if (arrayMant!=null&&arrayMant.length()>0){
                                    for (int k = 0; k < arrayMant.length(); k++) {
                                        JSONObject objMan = arrayMant.getJSONObject(k);
                                        Mantenimiento mt = new Mantenimiento();
                                        mt.setId(objMan.getString("id"));
                                        JSONObject descripMant = objMan.getJSONObject("descripcion");
                                        mt.setDescripcion(descripMant.getString("mant_descripcion"));
                                        // fecha_proxima and tiempo are first stored raw. The date
                                        // is replaced by its dd/MM/yyyy form only if it parses,
                                        // and the remaining time is always overwritten by the
                                        // EXCEDIDO choice below.
                                        mt.setFechaProxima(objMan.getString("fecha_proxima"));
                                        mt.setTiempoRestante(objMan.getString("tiempo"));
                                        mt.setEstatus(objMan.getString("estado_mantenimiento"));
                                        mt.setResponsable(nombreUser);
                                        mt.setHoraInicio(objMan.getString("hora"));
                                        mt.setFlagVisible(objMan.getInt("flag_visible"));

                                        String f = objMan.getString("fecha_proxima");
                                        Log.e("FECHA_I",f);
                                        try {
                                            Date date=parseador.parse(f);
                                            f = formateador.format(date);
                                            Log.e("F", f);
                                            mt.setFechaProxima(f);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Only a state of exactly "EXCEDIDO" takes the
                                        // remaining-time text from excedido_texto; any other state
                                        // uses tiempo_restante.
                                        if (objMan.getString("estado_mantenimiento").equals("EXCEDIDO")){
                                            mt.setTiempoRestante(objMan.getString("excedido_texto"));
                                        }
                                        else{
                                            mt.setTiempoRestante(objMan.getString("tiempo_restante"));
                                        }
                                        JSONArray arrayHist = objMan.getJSONArray("historial");
                                        if (arrayHist!=null&&arrayHist.length()>0){
                                            for (int h = 0; h < arrayHist.length(); h++) {
                                                JSONObject objHisto = arrayHist.getJSONObject(h);
                                                if (objHisto!=null){
                                                    Historico hst = new Historico();
                                                    hst.setId(objHisto.getString("id"));
                                                    String created1 = objHisto.getString("created_at");
                                                    // Each history entry's created_at is split at its
                                                    // first space like the notification's own timestamp;
                                                    // the time part is kept as it is.
                                                    String fecha1 = created1.substring(0,created1.indexOf(" "));
                                                    String hora1 = created1.substring(created1.indexOf(" ")+1,created1.length());
                                                    try {
                                                        Date date=parseador.parse(fecha1);
                                                        fecha1 = formateador.format(date);
                                                        Log.e("F", fecha1);
                                                        hst.setFechaRealizado(fecha1);

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    hst.setHoraRealizado(hora1);
                                                    // Each history row takes its description from the
                                                    // parent maintenance. Rows from all maintenances go
                                                    // into one flat list on the asset.
                                                    hst.setDescripcion(mt.getDescripcion());
                                                    hst.setCosto(objHisto.getString("act_mant_hist_costo"));
                                                    hst.setDatos(objHisto.getString("act_mant_hist_datos"));
                                                    hst.setEstado(objHisto.getString("estado_mantenimiento"));

                                                    ArrayList<String> urlsFotos = new ArrayList<>();
                                                    JSONArray arrayFotos = objHisto.getJSONArray("fotos");
                                                    for (int fo = 0; fo < arrayFotos.length(); fo++) {
                                                        JSONObject objFotos = arrayFotos.getJSONObject(fo);
                                                        // Each photo path is appended to the fixed server
                                                        // base to form a full URL; every element of "fotos"
                                                        // needs a fot_path.
                                                        urlsFotos.add("https://api.example/"+objFotos.getString("fot_path"));
                                                    }

                                                    hst.setUrlsFotos(urlsFotos);
                                                    // Only history rows are added here; the maintenance
                                                    // itself is added after all of its history has been
                                                    // read.
                                                    listHisto.add(hst);
                                                }

                                            }
                                        }

                                        Mantenimientos.add(mt);
                                    }
                                }
                                // The asset gets both lists even when they are empty.
                                a.setLitsMantenimientos(Mantenimientos);
                                a.setListHistorial(listHisto);

                            }
                            else if (flagServ==1){
                                // Type 2 is set only when the services array has entries. With an
                                // empty array the entry keeps no type but still gets an empty
                                // service list.
                                if (arrayServ!=null&&arrayServ.length()>0){
                                    noti.setTipo(2);
                                    Log.e("ENTRO","NOTI SERVICIO");
                                    for (int k = 0; k < arrayServ.length(); k++) {
                                        JSONObject objServ = arrayServ.getJSONObject(k);
                                        Servicio ri = new Servicio();
                                        ri.setId(objServ.getString("id"));
                                        String f = objServ.getString("fecha_proxima");
                                        try {
                                            Date date=parseador.parse(f);
                                            f = formateador.format(date);
                                            Log.e("F", f);
                                            ri.setFechaProxima(f);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // proximo becomes the remaining time and tiempo becomes
                                        // the tolerance; both are kept as text.
                                        ri.setTiempoRestante(objServ.getString("proximo"));
                                        ri.setHoraInicio(objServ.getString("hora"));
                                        ri.setTolerancia(objServ.getString("tiempo"));
                                        // fotos, datos and flag_visible are read with getInt and
                                        // must be numbers or numeric strings, otherwise parsing
                                        // stops.
                                        ri.setFlagFotos(objServ.getInt("fotos"));
                                        ri.setFlagDatos(objServ.getInt("datos"));
                                        ri.setFlagVisible(objServ.getInt("flag_visible"));
                                        JSONObject objDescrip = objServ.getJSONObject("descripcion");
                                        ri.setNombre(objDescrip.getString("serv_descripcion"));

                                        Servicios.add(ri);
                                    }
                                }
                                a.setListServicios(Servicios);
                            }
                            else if (flagMante==1){
                                ArrayList<Historico> listHisto = new ArrayList<>();
                                if (arrayMant!=null&&arrayMant.length()>0){
                                    // As with services, type 3 is set only when at least one
                                    // maintenance exists; the lists are still attached when it is
                                    // empty.
                                    noti.setTipo(3);
                                    Log.e("ENTRO","NOTI MANTE");
                                    for (int k = 0; k < arrayMant.length(); k++) {
                                        JSONObject objMan = arrayMant.getJSONObject(k);
                                        Mantenimiento mt = new Mantenimiento();
                                        mt.setId(objMan.getString("id"));
                                        JSONObject descripMant = objMan.getJSONObject("descripcion");
                                        mt.setDescripcion(descripMant.getString("mant_descripcion"));
                                        mt.setFechaProxima(objMan.getString("fecha_proxima"));
                                        mt.setTiempoRestante(objMan.getString("tiempo"));
                                        mt.setEstatus(objMan.getString("estado_mantenimiento"));
                                        mt.setResponsable(nombreUser);
                                        mt.setHoraInicio(objMan.getString("hora"));
                                        mt.setFlagVisible(objMan.getInt("flag_visible"));
                                        String f = objMan.getString("fecha_proxima");
                                        Log.e("FECHA_I",f);
                                        try {
                                            Date date=parseador.parse(f);
                                            f = formateador.format(date);
                                            Log.e("F", f);
                                            mt.setFechaProxima(f);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // Same EXCEDIDO rule as the type-4 branch: that state
                                        // shows excedido_texto, any other state shows
                                        // tiempo_restante.
                                        if (objMan.getString("estado_mantenimiento").equals("EXCEDIDO")){
                                            mt.setTiempoRestante(objMan.getString("excedido_texto"));
                                        }
                                        else{
                                            mt.setTiempoRestante(objMan.getString("tiempo_restante"));
                                        }
                                        JSONArray arrayHist = objMan.getJSONArray("historial");
                                        if (arrayHist!=null&&arrayHist.length()>0){
                                            for (int h = 0; h < arrayHist.length(); h++) {
                                                JSONObject objHisto = arrayHist.getJSONObject(h);
                                                if (objHisto!=null){
                                                    Historico hst = new Historico();
                                                    hst.setId(objHisto.getString("id"));
                                                    String created1 = objHisto.getString("created_at");
                                                    String fecha1 = created1.substring(0,created1.indexOf(" "));
                                                    String hora1 = created1.substring(created1.indexOf(" ")+1,created1.length());
                                                    try {
                                                        Date date=parseador.parse(fecha1);
                                                        fecha1 = formateador.format(date);
                                                        Log.e("F", fecha1);
                                                        hst.setFechaRealizado(fecha1);

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    hst.setHoraRealizado(hora1);
                                                    hst.setDescripcion(mt.getDescripcion());
                                                    hst.setCosto(objHisto.getString("act_mant_hist_costo"));
                                                    hst.setDatos(objHisto.getString("act_mant_hist_datos"));
                                                    hst.setEstado(objHisto.getString("estado_mantenimiento"));

                                                    ArrayList<String> urlsFotos = new ArrayList<>();
                                                    JSONArray arrayFotos = objHisto.getJSONArray("fotos");
                                                    for (int fo = 0; fo < arrayFotos.length(); fo++) {
                                                        JSONObject objFotos = arrayFotos.getJSONObject(fo);
                                                        urlsFotos.add("https://api.example/"+objFotos.getString("fot_path"));
                                                    }

                                                    hst.setUrlsFotos(urlsFotos);
                                                    listHisto.add(hst);
                                                }

                                            }
                                        }
                                        Mantenimientos.add(mt);
                                    }
                                }
                                a.setLitsMantenimientos(Mantenimientos);
                                a.setListHistorial(listHisto);
                            }
                            // The asset is attached in every asset case, including when neither
                            // flag matched a branch.
                            noti.setNotiActivo(a);
                        }
                        // Each entry is added and announced on its own, so if a later entry fails,
                        // the rows before it remain shown.
                        listNoti.add(noti);
                        adapter.notifyDataSetChanged();
                    }
                    // After a non-empty reply, the unread count is cleared both in Menu's static
                    // field and in stored preferences.
                    Menu.numNotis = 0;
                    editor.putInt("numNoti",0);
                    editor.apply();
                }
                else{
                    // An empty array clears the counts the same way, removes any rows still shown
                    // and shows the no-notifications message.
                    contNoti = 0;
                    Menu.numNotis = contNoti;
                    editor.putInt("numNoti",contNoti);
                    editor.apply();
                    listNoti.clear();
                    adapter.notifyDataSetChanged();
                    snack = new ShowSnacky(laySnacky,getResources().getString(R.string.no_notificaciones),0,3);
                }

            }
            else{
                // Any "success" value other than "true" shows the generic error and leaves the
                // list unchanged.
                snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
            }
        } catch (JSONException e) {
            // On a JSON error the rows already parsed stay listed, and the counts are not reset.
            e.printStackTrace();
            snack = new ShowSnacky(laySnacky,getResources().getString(R.string.error_ws),0,2);
        }
    }

    /**
     * Binds listNoti rows to item_notificacion views. The adapter is itself the click listener on
     * each inflated row and passes every click on to the one listener the activity set.
     */
    public class AdapterNoti extends RecyclerView.Adapter<AdapterNoti.ViewHolder> implements View.OnClickListener {
        ArrayList<Notificacion> items;
        Activity activity;
        private View.OnClickListener listener;

        public class ViewHolder extends RecyclerView.ViewHolder{

            public LinearLayout layoutEstatus;

            public TextView tvDate;

            public TextView tvDescrip;

            public TextView tvDetalle;

            private View.OnClickListener listener;


            public ViewHolder(View v){
                super(v);
                tvDate = (TextView) v.findViewById(R.id.tvDateNoti);
                tvDescrip = (TextView) v.findViewById(R.id.tvDescripnoti);
                tvDetalle = (TextView) v.findViewById(R.id.tvDetalleNoti);
                layoutEstatus = (LinearLayout)v.findViewById(R.id.layoutEstadoNoti);
            }

        }

        /**
         * Keeps the caller's list reference, not a copy, so changes made by the activity show
         * after notifyDataSetChanged.
         */
        public AdapterNoti(ArrayList<Notificacion> items,Activity activity){
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public AdapterNoti.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_notificacion, viewGroup, false);
            // Every row view reports clicks to this adapter, which passes the view itself on so
            // the activity can look up its position.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before setOnClickListener is called are ignored.
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public void onBindViewHolder(AdapterNoti.ViewHolder viewHolder, final int i) {
            // Date and time are joined with a space; the row index comes from the holder's
            // getPosition instead of the i parameter.
            viewHolder.tvDate.setText(items.get(viewHolder.getPosition()).getFecha() +" "+items.get(viewHolder.getPosition()).getHora());
            viewHolder.tvDescrip.setText(items.get(viewHolder.getPosition()).getDescipcion());
            viewHolder.tvDetalle.setText(items.get(viewHolder.getPosition()).getDetalle());
            // Each of types 1 to 4 gets its own color resource on the status strip; any other type
            // leaves the strip's background unchanged.
            if (items.get(viewHolder.getPosition()).getTipo()==1){
                viewHolder.layoutEstatus.setBackgroundResource(R.color.verde);
            }
            else if (items.get(viewHolder.getPosition()).getTipo()==2){
                viewHolder.layoutEstatus.setBackgroundResource(R.color.amarillo);
            }
            else if (items.get(viewHolder.getPosition()).getTipo()==3){
                viewHolder.layoutEstatus.setBackgroundResource(R.color.morado);
            }
            else if (items.get(viewHolder.getPosition()).getTipo()==4){
                viewHolder.layoutEstatus.setBackgroundResource(R.color.rojo);
            }
        }

    }

    /**
     * Shows a new cancelable dialog with a transparent window and the dialog_progres layout. Back
     * dismisses it without cancelling the request.
     */
    private void initProgress() {
        pdialog = new ProgressDialog(this);
        pdialog.setIndeterminate(false);
        pdialog.setCancelable(true);
        pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pdialog.show();
        // setContentView runs after show(), because showing runs the dialog's own content setup,
        // which would otherwise replace this layout.
        pdialog.setContentView(R.layout.dialog_progres);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the screen a row tap opened, reloads the
        // whole list, so a notification the server deleted on tap no longer appears.
        refreshItems();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's Up button acts like the Back key.
        onBackPressed();
        return false;
    }
}
