/*
 * Shows a tabbed agenda screen and, through a separate ticket-list path, a calendar-driven list of
 * the worker's tickets. onCreate reads the user's id, username and commercial group from default
 * shared preferences and builds today's date as dd/MM/yyyy. It then sets up the toolbar and a
 * ViewPager whose tabs depend on Menu flags. In the ticket path, initElements builds the lists,
 * the adapter and the calendar listener, and must run before any date is picked, because the other
 * steps use those lists. Picking a date either filters the month already held in listAlltickets,
 * or posts a month request with Volley. parseTickets turns the reply into Ticket objects, and
 * getTickesPorDia copies the chosen day's tickets into listTickets for AdapterAgendaSem. Clicking
 * a row hands the ticket to TicketCompleto through ComunicadorObjetos.
 */
package mx.syvovo.novatrack.Actividades;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import java.util.List;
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

public class Agenda extends AppCompatActivity {

    /**
     * Logged-in worker id from preferences; sent as trabajador_id in the month request, empty
     * string when not stored.
     */
    String idUser = "";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    RecyclerView recycler;
    AdapterAgendaSem adapter;
    /**
     * listAlltickets holds every ticket of the loaded month; listTickets is the subset for the
     * selected day and is the list the adapter displays.
     */
    ArrayList<Ticket> listTickets, listAlltickets;
    /**
     * Static, so its value is shared by every instance of this activity and survives recreation of
     * the activity.
     */
    static int positionanterior;
    /**
     * Static reference to the calendar view; both initElements and the page listener assign it by
     * looking up the same view id.
     */
    static CalendarView calendarw;
    TextView tvnoTickets;
    /**
     * Blank survey built from the top-level "encuesta" of the last month reply; attached on click
     * to tickets that are not FINALIZADO.
     */
    Encuesta encGral;
    ArrayList<Pregunta> listPreguntas = new ArrayList<>();
    /**
     * Reassigned to a new list for each finished ticket parsed, so each ticket's survey keeps its
     * own question list.
     */
    ArrayList<Pregunta> listPreguntasTerm = new ArrayList<>();
    /**
     * Today's date in the same dd/MM/yyyy form that parsed tickets use for their fecha.
     */
    String fechaHoy = "";
    String tr_username;
    ShowSnacky snack;
    RelativeLayout layout;
    /**
     * Progress dialog created by initProgress; both month request callbacks dismiss it, so it must
     * exist before getTicketsMes runs.
     */
    ProgressDialog p;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * dia, mes and annio start as today's zero-padded parts and later track the month whose
     * tickets are loaded, which decides whether a picked date is filtered locally or fetched.
     */
    String grupo_comercial_id,dia,mes,annio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);
        // Records this activity's class name as the active one in a shared static field.
        Constants.ACTIVITY_ACTIVA = "mx.syvovo.novatrack.Actividades.Agenda";
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        idUser = prefs.getString("idUser", "");
        tr_username = prefs.getString("tr_username", "");
        grupo_comercial_id = prefs.getString("grupo_comercial_id", "");
        Menu.tutorial = false;
        Calendar c2 = Calendar.getInstance();
        int d = c2.get(Calendar.DAY_OF_MONTH);
        // Pads to two digits, so day 7 becomes "07" while day 15 stays "15".
        if (d < 10) {
            dia = "0" + d;
        } else {
            dia = "" + d;
        }
        int m = c2.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so a raw value of 2 becomes month 3 and is padded to "03".
        m = m + 1;
        if (m < 10) {
            mes = "0" + m;
        } else {
            mes = "" + m;
        }
        annio = "" + c2.get(Calendar.YEAR);

        // For example, day "05" and month "09" give "05/09/" followed by the four-digit year.
        fechaHoy = dia + "/" + mes + "/" + annio;
        Log.e("HOY ES", fechaHoy);

        // Looks up the layout used as the snackbar anchor before any request can report an error.
        initElements1();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu3));


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be in place before setupWithViewPager, because the tabs take their
        // titles from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    private void initElements1() {
        layout = (RelativeLayout) findViewById(R.id.layoutSnackdetalle);
    }

    /**
     * Treats the toolbar's up arrow like the back button and returns false.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Adds a tickets tab only when Menu.labores is 1 and a delivery tab only when
     * Menu.entregasRecolecciones is 1; if neither flag is 1, the pager has no pages. Each fragment
     * is the one returned by newInstance().
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (Menu.labores==1){
            final Fragment_agenda fragagenda = new Fragment_agenda();
            adapter.addFragment(fragagenda.newInstance(), getResources().getString(R.string.tickets));
        }

        if (Menu.entregasRecolecciones==1){
            final Fragment_agenda2 fragagenda2 = new Fragment_agenda2();
            adapter.addFragment(fragagenda2.newInstance(), getResources().getString(R.string.delivery));
        }

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @TargetApi(Build.VERSION_CODES.M)
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageSelected(int position) {
                // When the selected page differs from positionanterior, pages 0 and 1 both re-look
                // up the calendar by the same id; only when they are equal is positionanterior
                // stored.
                if(positionanterior!=position){

                    if(position==0){
                        //Tab1
                        calendarw=null;
                        calendarw = (CalendarView) findViewById(R.id.calendarViewAgenda);
                    }
                    if(position==1){
                        calendarw=null;
                        calendarw = (CalendarView) findViewById(R.id.calendarViewAgenda);
                    }
                }else{
                    positionanterior=position;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Keeps fragments and titles in two parallel lists, which addFragment grows together so the
     * same index serves getItem and getPageTitle. An index past the end throws
     * IndexOutOfBoundsException.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Sets up the day list, its adapter and the calendar listener. listTickets is handed to the
     * adapter by reference, so later clear and add calls in getTickesPorDia show up after
     * notifyDataSetChanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initElements() {
        tvnoTickets = (TextView) findViewById(R.id.tvNoTickets);
        listAlltickets = new ArrayList<>();
        listTickets = new ArrayList<>();
        recycler = (RecyclerView) findViewById(R.id.recyclerAgenda);
        LinearLayoutManager layManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layManager);
        adapter = new AdapterAgendaSem(listTickets, this);
        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        calendarw = (CalendarView) findViewById(R.id.calendarViewAgenda);
        calendarw.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String diaSelec = "" + dayOfMonth;
                if (dayOfMonth < 10) diaSelec = "0" + dayOfMonth;
                // CalendarView also reports zero-based months, so one is added before padding;
                // picking day 3 of the first month gives "03/01/" plus the year.
                month = month + 1;
                String mesSelec = "" + month;
                if (month < 10) mesSelec = "0" + month;
                String annioSelect = "" + year;
                String diaSeleccionado = diaSelec + "/" + mesSelec + "/" + annioSelect;

                Log.e("DIA SELEC", diaSeleccionado);

                // Same month already loaded: filter locally, otherwise request the month
                if (mesSelec.equals(mes) && annioSelect.equals(annio)) {
                    getTickesPorDia(diaSeleccionado);
                } else {
                    // Storing the new month before the request means that later picks inside the
                    // same month are filtered locally instead of fetched again.
                    dia = diaSelec;
                    mes = mesSelec;
                    annio = annioSelect;
                    // The dialog is shown before the request because both callbacks call
                    // p.dismiss().
                    initProgress();
                    getTicketsMes(mesSelec, annioSelect, diaSeleccionado);
                }
            }
        });

        // The row position from getChildPosition indexes listTickets. FINALIZADO tickets already
        // carry the survey parsed from the reply, and other tickets get the general blank survey
        // encGral. Both go to TicketCompleto through the static ComunicadorObjetos holder.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listTickets.get(recycler.getChildPosition(view)).getEstatus().equals("FINALIZADO")) {
                    ComunicadorObjetos.setObjeto(listTickets.get(recycler.getChildPosition(view)));
                    startActivity(new Intent(Agenda.this, TicketCompleto.class));
                } else {
                    listTickets.get(recycler.getChildPosition(view)).setEncuesta(encGral);
                    ComunicadorObjetos.setObjeto(listTickets.get(recycler.getChildPosition(view)));
                    startActivity(new Intent(Agenda.this, TicketCompleto.class));
                }

            }
        });
    }

    /**
     * Rebuilds listTickets from listAlltickets by exact string match on the dd/MM/yyyy date. When
     * nothing matches, the no-tickets label is shown.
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
        Log.e("Tickets encontrados", listTickets.size() + "");
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the worker, username, group, month and year as form parameters. Volley delivers both
     * callbacks on the main thread; success passes the raw body and the picked date to
     * parseTickets, failure shows the web-service error snackbar.
     */
    private void getTicketsMes(final String mes, final String annio, final String date) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://tickets.example/tickets_mes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p.dismiss();
                        Log.e("RESP TEC MES", response);
                        parseTickets(response, date);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p.dismiss();
                        snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                params.put("mes", mes);
                params.put("annio", annio);
                Log.e("mes", mes);
                Log.e("annio", annio);
                return params;
            }
        };

        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects a JSON object whose "success" reads as "true", with a "ticket" array and a top-level
     * "encuesta". A JSONException anywhere ends parsing early and is only logged, so tickets added
     * before that point stay in listAlltickets.
     */
    private void parseTickets(String response, String dateSel) {

        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("success").equals("true")) {
                JSONArray array = obj.getJSONArray("ticket");
                // listAlltickets is cleared only when the reply holds at least one ticket; with an
                // empty array the earlier entries stay and the day filter below runs over them.
                if (array != null && array.length() > 0) {
                    listAlltickets.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objTick = array.getJSONObject(i);
                        Ticket t = new Ticket();
                        t.setNumTicket(objTick.getString("id"));
                        t.setEstatus(objTick.getString("tic_estatus"));
                        t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));
                        String trabajadores = "";
                        JSONArray arrayTrab = objTick.getJSONArray("trabajadores");
                        if (arrayTrab != null && arrayTrab.length() > 0) {
                            for (int j = 0; j < arrayTrab.length(); j++) {
                                JSONObject trab = arrayTrab.getJSONObject(j);
                                // Worker names are joined one per line, each followed by a
                                // newline, so two workers give "A\nB\n".
                                trabajadores += trab.getString("tr_nombre") + "\n";
                            }
                        }
                        t.setTecnicosAsigandos(trabajadores);
                        String tiempoProgramado = objTick.getString("tic_fecha_hora_programado");
                        // The scheduled value is split at its first space: a value such as
                        // "2020-01-31 10:30:00" yields the date "2020-01-31", reformatted to
                        // "31/01/2020", and the time "10:30:00". Without a space, indexOf returns
                        // -1 and substring throws an exception that the JSONException handler does
                        // not catch.
                        String f = tiempoProgramado.substring(0, tiempoProgramado.indexOf(" "));
                        SimpleDateFormat parseador = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador = new SimpleDateFormat("dd/MM/yyyy");
                        Date date;
                        try {

                            date = parseador.parse(f);
                            f = formateador.format(date);
                            Log.e("F", f);
                            t.setFecha(f);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ") + 1, tiempoProgramado.length()));
                        JSONObject objClient = objTick.getJSONObject("cliente");
                        t.setNombreCliente(objClient.getString("cl_razon_social"));
                        t.setPersonaContacto(objClient.getString("cl_contacto"));
                        t.setTelefonoCliente(objClient.getString("cl_telefono"));
                        t.setDescripcion(objTick.getString("tic_descripcion"));
                        t.setObservaciones(objTick.getString("tic_observaciones"));
                        // Location is optional; when it is null, no address, coordinates or
                        // location contact is set.
                        if (!objTick.isNull("ubicacion")) {
                            JSONObject objUbi = objTick.getJSONObject("ubicacion");
                            t.setDomicilioCliente(objUbi.getString("ub_map"));
                            t.setLatCliente(objUbi.getDouble("ub_latitud"));
                            t.setLongCliente(objUbi.getDouble("ub_longitud"));
                            t.setContactoUbicacion(objUbi.getString("ub_persona_contacto"));
                        }
                        JSONArray arrayServ = objTick.getJSONArray("servicio");
                        Log.e("Servicio", arrayServ.length() + " logitus seerv icio");
                        // Only the first service entry gives the estimated time; an empty
                        // "servicio" array throws JSONException and stops the whole parse.
                        JSONObject trab = arrayServ.getJSONObject(0);
                        t.setTiempoEstimado(trab.getString("ser_tiempo"));

                        // Finished tickets must also carry "encuesta" and "reporte"; if either is
                        // missing, a JSONException is thrown.
                        if (objTick.getString("tic_estatus").equals("FINALIZADO")) {
                            JSONObject enc = objTick.getJSONObject("encuesta");
                            Encuesta e1 = new Encuesta();
                            e1.setIdEncuesta(enc.getString("ticket_id"));
                            e1.setComentarios(enc.getString("encu_comentarios"));
                            e1.setNombreCliente(enc.getString("encu_nombre_cliente"));
                            String url = enc.getString("encu_path_firma");
                            // The stored signature path keeps only the part from "fotos/" onward
                            // and prefixes it with the base URL; a path without "fotos/" makes
                            // substring start at -1 and throw.
                            url = "https://tickets.example/" + url.substring(url.indexOf("fotos/"), url.length());
                            e1.setPath_firma(url);
                            //Recuperando lista de preguntas modificadas
                            JSONArray arrayPreguntas = enc.getJSONArray("preguntas");
                            if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                                listPreguntasTerm = new ArrayList<>();
                                for (int y = 0; y < arrayPreguntas.length(); y++) {
                                    JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                                    Pregunta p = new Pregunta();
                                    p.setId(objPreg.getString("id"));
                                    p.setDescrip(objPreg.getString("enc_tic_pre_descripcion"));
                                    // The answered level comes as a double and is narrowed to
                                    // float for Pregunta.
                                    p.setValor((float) objPreg.getDouble("enc_tic_pre_nivel"));
                                    listPreguntasTerm.add(p);
                                }
                                e1.setPreguntas(listPreguntasTerm);
                            }
                            t.setEncuesta(e1);
                            Log.w("SE GUARDO ENCUESTA", "");
                            JSONArray arrayRep = objTick.getJSONArray("reporte");
                            ReporteTicket rt = new ReporteTicket();
                            // Only the first report entry is read; its photo paths are rebuilt
                            // with the same "fotos/" rewrite as the signature.
                            JSONObject objRep = arrayRep.getJSONObject(0);
                            rt.setDescripcion(objRep.getString("rt_descripcion"));
                            rt.setSolucion(objRep.getString("rt_solucion"));
                            Log.w("descripcion", "reporte " + objRep.getString("rt_descripcion"));
                            JSONArray arrayFotos = objRep.getJSONArray("fotos");
                            ArrayList<String> listFotos = new ArrayList<>();
                            for (int c = 0; c < arrayFotos.length(); c++) {
                                JSONObject objFoto = arrayFotos.getJSONObject(c);
                                String urlFoto = objFoto.getString("fot_path");
                                Log.e("foto_agregada", urlFoto);
                                urlFoto = "https://tickets.example/" + urlFoto.substring(urlFoto.indexOf("fotos/"), urlFoto.length());
                                Log.e("foto_agregada", urlFoto);
                                listFotos.add(urlFoto);
                            }
                            rt.setUrlFotos(listFotos);
                            t.setReporteTicket(rt);
                        }
                        listAlltickets.add(t);
                    }
                }
                // getTickesPorDia rebuilds the day list for the picked date and notifies the
                // adapter again.
                adapter.notifyDataSetChanged();
                getTickesPorDia(dateSel);
                // The general survey is read after the tickets, so a missing "encuesta" still
                // leaves the new tickets loaded but keeps the earlier encGral.
                JSONObject objEncuesta = obj.getJSONObject("encuesta");
                JSONArray arrayPreguntas = objEncuesta.getJSONArray("preguntas");
                if (arrayPreguntas != null && arrayPreguntas.length() > 0) {
                    encGral = new Encuesta();
                    listPreguntas = new ArrayList<>();
                    for (int y = 0; y < arrayPreguntas.length(); y++) {
                        JSONObject objPreg = arrayPreguntas.getJSONObject(y);
                        Pregunta p = new Pregunta();
                        p.setId(objPreg.getString("id"));
                        p.setDescrip(objPreg.getString("encp_descripcion"));
                        // Questions in the blank survey start at level 0 until answered.
                        p.setValor(0);
                        listPreguntas.add(p);
                    }
                    encGral.setPreguntas(listPreguntas);
                }

            } else {
                // A reply whose success is anything other than "true" only shows the error
                // snackbar; the lists keep their earlier contents.
                snack = new ShowSnacky(layout, getResources().getString(R.string.error_ws), 0, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cancelable dialog with a transparent window. The custom layout is set after show()
     * because ProgressDialog fills in its own content when it is first shown, and setting it
     * afterwards replaces that.
     */
    private void initProgress() {
        p = new ProgressDialog(this);
        p.setIndeterminate(false);
        p.setCancelable(true);
        p.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        p.show();
        p.setContentView(R.layout.dialog_progres);
    }

    /**
     * Each inflated row registers the adapter itself as its click listener, and the adapter
     * forwards clicks to the listener set through setOnClickListener; with none set, clicks do
     * nothing.
     */
    public class AdapterAgendaSem extends RecyclerView.Adapter<AdapterAgendaSem.ViewHolder> implements
            View.OnClickListener {
        ArrayList<Ticket> items;
        private View.OnClickListener listener;
        Activity activity;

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
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_hora_calendario, viewGroup, false);

            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onClick(view);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Reads the ticket at the holder's current position and fills hour, ticket number and
            // description.
            viewHolder.tvHora.setText(items.get(viewHolder.getPosition()).getHora());
            viewHolder.tvNumTicket.setText(activity.getResources().getString(R.string.num_ticket) + items.get(viewHolder.getPosition()).getNumTicket());
            viewHolder.tvDescrip.setText(items.get(viewHolder.getPosition()).getDescripcion());
            String Estatus = items.get(viewHolder.getPosition()).getEstatus();
            // RUTA shows grey, PROCESO and PAUSA show yellow, and FINALIZADO shows green; any
            // other status leaves the header background as the row already had it.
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
         * Looks up the row's views once at creation so binding only sets text and colours.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View.OnClickListener listener;
            public TextView tvHora, tvNumTicket, tvDescrip;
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
    }

}
