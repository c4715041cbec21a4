/*
 * Shows a technician's tickets on a calendar: it loads one month of tickets from a web service,
 * filters them by the chosen day and lists them, and opens a ticket's detail screen when one is
 * tapped. onCreateView reads the stored user identifiers and builds today's dd/MM/yyyy string,
 * then requests the current month. parseTickets fills listAlltickets, and getTickesPorDia copies
 * the matching day into listTickets, which the adapter displays. The fields mes and annio remember
 * which month is loaded, so picking a day in that month only filters locally, while any other
 * month starts a new request. The general survey parsed with the month is attached to unfinished
 * tickets when they are opened.
 */
package mx.syvovo.novatrack.Actividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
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

public class Fragment_agenda extends Fragment {
    /**
     * Calendar the user picks days from; its listener decides between filtering locally and
     * requesting a new month.
     */
    CalendarView calendarw;
    SharedPreferences prefs;
    /**
     * Read from default SharedPreferences in onCreateView and sent as form fields with every month
     * request; missing keys become empty strings.
     */
    String idUser="", grupo_comercial_id,tr_username;
    SharedPreferences.Editor editor;

    /**
     * Two-digit day and month plus four-digit year of the month currently loaded. The calendar
     * listener compares against mes and annio, and clearing mes after a failed request makes the
     * next pick fetch again.
     */
    String dia, mes, annio;
    /**
     * Today's date as dd/MM/yyyy, used as the day to show after the first month loads.
     */
    String fechaHoy = "";
    RecyclerView recycler;
    TextView tvnoTickets;
    RelativeLayout layout;
    /**
     * listAlltickets holds every ticket of the loaded month. listTickets is the day's subset and
     * is the same list object the adapter displays, so it is cleared and refilled in place, never
     * replaced.
     */
    ArrayList<Ticket> listAlltickets, listTickets;
    AdapterAgendaSem adapter;
    /**
     * Progress dialog recreated by initProgress before each month request and dismissed by the
     * request's listeners.
     */
    ProgressDialog p;
    /**
     * Questions of the general survey; cleared and refilled on each successful parse, and shared
     * by every general Encuesta built from it.
     */
    ArrayList<Pregunta> listPreguntas = new ArrayList<Pregunta>();
    /**
     * Questions of the last finished ticket parsed; a fresh list is made for each such ticket so
     * each ticket's survey keeps its own.
     */
    ArrayList<Pregunta> listPreguntasTerm = new ArrayList<Pregunta>();
    /**
     * encGral holds the general survey from the last response that had questions. snack holds the
     * last error message shown.
     */
    Encuesta encGral;ShowSnacky snack;

    public static Fragment_agenda newInstance() {
        Fragment_agenda fragment = new Fragment_agenda();
        return fragment;
    }

    public Fragment_agenda() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences must be read before the first request, because getParams reads these fields
        // when Volley builds the request body.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        idUser= prefs.getString("idUser","");
        tr_username= prefs.getString("tr_username","");
        grupo_comercial_id= prefs.getString("grupo_comercial_id","");
        View v = inflater.inflate(R.layout.fragment_agenta, container, false);
        Calendar c2 = Calendar.getInstance();
        int d = c2.get(Calendar.DAY_OF_MONTH);
        // Single digits are zero-padded, so day 7 becomes "07" and month index 0 becomes "01". The
        // same dd/MM/yyyy form is produced for ticket dates, so plain string equality can match
        // them.
        dia = (d < 10) ? "0" + d : "" + d;
        int m = c2.get(Calendar.MONTH) + 1;
        mes = (m < 10) ? "0" + m : "" + m;
        annio = "" + c2.get(Calendar.YEAR);
        fechaHoy = dia + "/" + mes + "/" + annio;
        Log.e("HOY ES", fechaHoy);
        // Views and the adapter must exist before the request is sent, because the response fills
        // the list and updates the adapter.
        initElements(v);
        initProgress();
        getTicketsMes(mes, annio, fechaHoy);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initElements(View v) {
        calendarw = (CalendarView) v.findViewById(R.id.calendarViewAgenda);
        tvnoTickets = (TextView) v.findViewById(R.id.tvNoTickets);
        layout = (RelativeLayout) v.findViewById(R.id.laySnackAgenda);

        listAlltickets = new ArrayList<>();
        listTickets = new ArrayList<>();
        recycler = (RecyclerView) v.findViewById(R.id.recyclerAgenda);
        LinearLayoutManager layManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layManager);
        // The adapter keeps a reference to listTickets itself, so later clear and add calls on
        // that list followed by notifyDataSetChanged are enough to redraw.
        adapter = new AdapterAgendaSem(listTickets, getActivity());
        recycler.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        calendarw.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String diaSelec = "",mesSelec="";
                int d = dayOfMonth;
                diaSelec = (d < 10) ? "0" + d : "" + d;
                // CalendarView months are zero-based, so month 2 gives "03".
                int m = month + 1;
                mesSelec = (m < 10) ? "0" + m : "" + m;
                String annioSelect = "" + year;
                String diaSeleccionado = diaSelec + "/" + mesSelec + "/" + annioSelect;

                Log.e("DIA SELEC",diaSeleccionado);

                // Same month and year as the loaded data: the day is filtered from listAlltickets
                // without a network call. For example, with "03"/"2024" loaded, picking the 15th
                // of month index 2 only filters.
                if(mesSelec.equals(mes) && annioSelect.equals(annio)){
                    getTickesPorDia(diaSeleccionado);
                }
                else {
                    // The selected date becomes the loaded month before the request is sent, so
                    // later picks in the same month are filtered locally. The request then shows
                    // the picked day, not today.
                    dia = diaSelec;
                    mes = mesSelec;
                    annio=annioSelect;
                    initProgress();
                    getTicketsMes(mesSelec, annioSelect, diaSeleccionado);
                }

            }
        });

        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildPosition maps the tapped row view back to its index in listTickets.
                // Finished tickets are passed as parsed, with the survey answers read from the
                // response.
                if(listTickets.get(recycler.getChildPosition(v)).getEstatus().equals("FINALIZADO")){
                    ComunicadorObjetos.setObjeto(listTickets.get(recycler.getChildPosition(v)));
                    startActivity(new Intent(getActivity(),TicketCompleto.class));
                }
                else {
                    // Unfinished tickets get the general survey (questions valued 0) to be filled
                    // in on the detail screen. The ticket travels through the static
                    // ComunicadorObjetos holder, not through the Intent.
                    listTickets.get(recycler.getChildPosition(v)).setEncuesta(encGral);
                    ComunicadorObjetos.setObjeto(listTickets.get(recycler.getChildPosition(v)));
                    startActivity(new Intent(getActivity(),TicketCompleto.class));
                }
            }
        });
    }//Fin initElements

    /**
     * Rebuilds listTickets from listAlltickets by exact match on the dd/MM/yyyy string, shows the
     * "no tickets" text when nothing matches, and refreshes the list.
     */
    private void getTickesPorDia(String fecha) {
        listTickets.clear();
        for (int i = 0; i < listAlltickets.size(); i++) {
            if (listAlltickets.get(i).getFecha().equals(fecha)) {
                listTickets.add(listAlltickets.get(i));
            }
        }
        if (listTickets.size() > 0) {
            tvnoTickets.setVisibility(View.GONE);
        } else {
            tvnoTickets.setVisibility(View.VISIBLE);
        }
        Log.e("Tickets encontrados",""+listTickets.size());
        adapter.notifyDataSetChanged();
    }

    ///tickets de un técnico
    private void getTicketsMes(final String ms, final String an, final String date) {
        // POSTs the month and year with the user's identifiers. On success, date is the day shown
        // once parsing completes, either today or the day the user picked.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/tickets_mes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment is detached, and getResources or the
                // views would then fail, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                p.dismiss();
                Log.e("RESP TEC MES", response);
                parseTickets(response, date);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                p.dismiss();
                // The month was not loaded: the next day chosen asks for it again.
                mes = "";
                snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                params.put("mes", ms);
                params.put("annio", an);
                Log.e("mes", ms);
                Log.e("annio", an);

                return params;
            }
        };
        MySocialMediaSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }//Fin getTicketsMes

    /**
     * Parses the month reply into Ticket objects, then shows the tickets of dateSel, then reads
     * the general survey. Any JSONException stops parsing and shows the error message. Tickets
     * already added stay in listAlltickets.
     */
    private void parseTickets(String response, String dateSel) {
        try {
            JSONObject obj = new JSONObject(response);
            // getString also converts a JSON boolean true to "true", so a boolean or string flag
            // both pass.
            if(obj.getString("success").equals("true")) {
                JSONArray array = obj.getJSONArray("ticket");
                if (array != null && array.length() > 0) {
                    // The month list is cleared only when the reply has tickets, right before the
                    // new ones are added.
                    listAlltickets.clear();
                    for (int i = 0; i < array.length(); i++) {
                        //parseamos los datos y llenamos la lista
                        JSONObject objTick = array.getJSONObject(i);
                        Ticket t = new Ticket();
                        t.setNumTicket(objTick.getString("id"));
                        t.setEstatus(objTick.getString("tic_estatus"));

                        t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));
                        JSONArray arrayTrab = objTick.getJSONArray("trabajadores");
                        String trabajadores="";
                        if(arrayTrab!=null && arrayTrab.length()>0){
                            for (int j = 0; j < arrayTrab.length(); j++) {
                                JSONObject trab = arrayTrab.getJSONObject(j);
                                // Names of all assigned workers are joined, each followed by a
                                // newline, into one text field.
                                trabajadores+=trab.getString("tr_nombre")+"\n";
                            }
                        }
                        t.setTecnicosAsigandos(trabajadores);
                        String tiempoProgramado = objTick.getString("tic_fecha_hora_programado");
                        // The scheduled value holds a date and a time separated by the first
                        // space. The part before it, in yyyy-MM-dd form, is reformatted to
                        // dd/MM/yyyy so it can match the calendar strings.
                        String f = tiempoProgramado.substring(0, tiempoProgramado.indexOf(" "));

                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");

                        try {
                            Date date = parseador.parse(f);
                            f = formateador.format(date);
                            Log.e("F", f);
                            // If the date part does not parse, the ticket keeps no date and can
                            // match no selected day.
                            t.setFecha(f);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Everything after the first space becomes the displayed time, for example
                        // "09:30:00" from a value ending " 09:30:00".
                        t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ") + 1, tiempoProgramado.length()));
                        JSONObject objClient = objTick.getJSONObject("cliente");
                        t.setNombreCliente(objClient.getString("cl_razon_social"));
                        t.setPersonaContacto(objClient.getString("cl_contacto"));
                        t.setTelefonoCliente(objClient.getString("cl_telefono"));
                        t.setDescripcion(objTick.getString("tic_descripcion"));
                        t.setObservaciones(objTick.getString("tic_observaciones"));
                        // isNull is true both for a missing key and for JSON null, so tickets
                        // without a location skip these fields.
                        if (!objTick.isNull("ubicacion")) {
                            JSONObject objUbi = objTick.getJSONObject("ubicacion");
                            t.setDomicilioCliente(objUbi.getString("ub_map"));
                            t.setLatCliente(objUbi.getDouble("ub_latitud"));
                            t.setLongCliente(objUbi.getDouble("ub_longitud"));
                            t.setContactoUbicacion(objUbi.getString("ub_persona_contacto"));
                        }
                        //agregar otros datos en caso de que el ticket tenga el estatus de FINALIZADO

                        JSONArray arrayServ = objTick.getJSONArray("servicio");
                        Log.e("Servicio",arrayServ.length()+" logitus seerv icio");
                        // Only the first service entry's time is used as the estimated time.
                        if (arrayServ.length() > 0) {
                            JSONObject trab = arrayServ.getJSONObject(0);
                            t.setTiempoEstimado(trab.getString("ser_tiempo"));
                        }

                        // Only finished tickets carry a filled survey and a report, so only they
                        // are read here; other tickets get the general survey when opened.
                        if (objTick.getString("tic_estatus").equals("FINALIZADO")) {
                            //Si el ticket terminó se guardan los datos de encuesta y de reporte
                            //Encuesta
                            JSONObject enc = objTick.getJSONObject("encuesta");
                            Encuesta e1 = new Encuesta();
                            e1.setIdEncuesta(enc.getString("ticket_id"));
                            e1.setComentarios(enc.getString("encu_comentarios"));
                            e1.setNombreCliente(enc.getString("encu_nombre_cliente"));

                            String url = enc.getString("encu_path_firma");
                            url = url.contains("fotos/") ? "https://tickets.example/" + url.substring(url.indexOf("fotos/"), url.length()) : null;
                            e1.setPath_firma(url);
                            JSONArray arrayPreguntas = enc.getJSONArray("preguntas");
                            if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                                //Si la encuesta tiene datos se guardan sus preguntas
                                listPreguntasTerm = new ArrayList<Pregunta>();
                                for (int y = 0; y < arrayPreguntas.length(); y++) {
                                    JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                                    Pregunta p = new Pregunta();
                                    p.setId(objPreg.getString("id"));
                                    p.setDescrip(objPreg.getString("enc_tic_pre_descripcion"));
                                    // Each answered question keeps its level as a float for
                                    // display.
                                    p.setValor((float) objPreg.getDouble("enc_tic_pre_nivel"));
                                    listPreguntasTerm.add(p);
                                }
                                e1.setPreguntas(listPreguntasTerm);

                            }


                            t.setEncuesta(e1);
                            Log.w("SE GUARDO ENCUESTA", "");
                            //REPORTE
                            JSONArray arrayRep = objTick.getJSONArray("reporte");
                            ReporteTicket rt = new ReporteTicket();
                            ArrayList<String> listFotos = new ArrayList<String>();
                            // Only the first report entry is read. With no entry, the ticket still
                            // gets an empty ReporteTicket with no photos.
                            if (arrayRep.length() > 0) {
                                JSONObject objRep = arrayRep.getJSONObject(0);
                                rt.setDescripcion(objRep.getString("rt_descripcion"));
                                rt.setSolucion(objRep.getString("rt_solucion"));
                                Log.w("descripcion", "reporte " + objRep.getString("rt_descripcion"));
                                JSONArray arrayFotos = objRep.getJSONArray("fotos");
                                for (int c = 0; c < arrayFotos.length(); c++) {
                                    JSONObject objFoto = arrayFotos.getJSONObject(c);
                                    String urlFoto = objFoto.getString("fot_path");
                                    Log.e("foto_agregada", urlFoto);
                                    // Photo paths are rebuilt the same way as the signature:
                                    // service host plus the part starting at "fotos/".
                                    urlFoto = "https://tickets.example/" + urlFoto.substring(urlFoto.indexOf("fotos/"), urlFoto.length());
                                    Log.e("foto_agregada", urlFoto);
                                    listFotos.add(urlFoto);
                                }
                            }
                            rt.setUrlFotos(listFotos);
                            t.setReporteTicket(rt);
                        }
                        listAlltickets.add(t);

                    }//fin for tickets

                }//fin if de array tickets

                adapter.notifyDataSetChanged();
                // Filters the freshly parsed month to the requested day. The list is shown before
                // the general survey is read, so a failure there does not hide the tickets.
                getTickesPorDia(dateSel);
                //////////obtenemos la encuesta general///////
                JSONObject objEncuesta = obj.getJSONObject("encuesta");
                JSONArray arrayPreguntas = objEncuesta.getJSONArray("preguntas");
                // encGral is replaced only when the reply has questions. Otherwise the survey from
                // an earlier reply stays in use.
                if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                    encGral= new Encuesta();
                    listPreguntas.clear();
                    for (int y = 0; y < arrayPreguntas.length(); y++) {
                        JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                        Pregunta p = new Pregunta();
                        p.setId(objPreg.getString("id"));
                        p.setDescrip(objPreg.getString("encp_descripcion"));
                        // General questions start at 0, since they are unanswered until the
                        // technician fills them in.
                        p.setValor(0f);
                        listPreguntas.add(p);
                    }
                    encGral.setPreguntas(listPreguntas);
                }
            }
            else {
                snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
        }
    }///fin parsetickets


    /**
     * Adapter over the day's ticket list. Each row's view forwards its clicks to the single
     * listener set from the fragment.
     */
    public class AdapterAgendaSem extends RecyclerView.Adapter<AdapterAgendaSem.ViewHolder> implements View.OnClickListener {

        Activity activity;
        ArrayList<Ticket> items;

        public AdapterAgendaSem(ArrayList<Ticket> items, Activity activity) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hora_calendario, viewGroup, false);
            // The adapter is the click listener of every row it creates, and onClick passes the
            // tapped view on to the fragment's listener.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        private View.OnClickListener listener;

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // Clicks before a listener is set are ignored.
            if (listener != null)
                listener.onClick(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // The row's data is read through the holder's own position, and the number label is
            // prefixed with the num_ticket string resource.
            viewHolder.tvHora.setText(items.get(viewHolder.getPosition()).getHora());
            viewHolder.tvNumTicket.setText(activity.getResources().getString(R.string.num_ticket) + items.get(viewHolder.getPosition()).getNumTicket());
            viewHolder.tvDescrip.setText(items.get(viewHolder.getPosition()).getDescripcion());
            String Estatus = items.get(viewHolder.getPosition()).getEstatus();
            // Status picks the header colour: RUTA grey, PROCESO and PAUSA the same yellow,
            // FINALIZADO green. Other status values set no background here, but the status text is
            // always written.
            if (Estatus.equals("RUTA")) {
                viewHolder.layEstatus.setBackgroundResource(R.color.gris_notenable);

            } else if (Estatus.equals("PROCESO")) {
                viewHolder.layEstatus.setBackgroundResource(R.color.amarilloTrans);

            } else if (Estatus.equals("PAUSA")) {
                viewHolder.layEstatus.setBackgroundResource(R.color.amarilloTrans);

            } else if (Estatus.equals("FINALIZADO")) {
                viewHolder.layEstatus.setBackgroundResource(R.color.verdeTrans);
            }

            viewHolder.tvEstado.setText(Estatus);
        }

        /**
         * Caches the row's views once per inflated row, so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvHora;
            public TextView tvNumTicket;
            public TextView tvDescrip;
            LinearLayout layEstatus;
            public TextView tvEstado;


            public ViewHolder(View v) {
                super(v);
                tvHora = (TextView) v.findViewById(R.id.tvHoraTicket);
                tvNumTicket = (TextView) v.findViewById(R.id.tvNumTicket);
                tvDescrip = (TextView) v.findViewById(R.id.tvDescripTicket);
                layEstatus = (LinearLayout) v.findViewById(R.id.layoutCabecera);
                tvEstado = (TextView) v.findViewById(R.id.tvEstatusHora);
            }
        }


    }//fin adapter horas

    /**
     * Called before every month request; the request's listeners dismiss the dialog. Being
     * cancelable, it can also be closed by the user while the request continues.
     */
    private void initProgress() {
        p = new ProgressDialog(getActivity());
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        p.show();
        // The custom layout is set after show(), so the dialog's own setup on first showing does
        // not replace it.
        p.setContentView(R.layout.dialog_progres);

    }

}
