/*
 * Lets a signed-in worker search service tickets and open one in full detail. onCreate reads the
 * worker's identifiers from the default shared preferences, shows a progress dialog and posts a
 * catalog request. parseCata then fills parallel lists of client and service ids and labels, each
 * led by a blank-id "select" entry, and opens the filter dialog. The dialog's search posts the
 * chosen ticket number, client id, service id and dates, and parseTickets refills listaTickets,
 * the same list the RecyclerView adapter displays, and builds the blank survey template encGral.
 * Tapping a row hands that ticket through ComunicadorObjetos to TicketCompleto, attaching encGral
 * first unless the ticket is finished.
 */
package mx.syvovo.novatrack.Actividades;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Iterator;
import java.util.Map;

import mx.syvovo.novatrack.Objetos.ComunicadorObjetos;
import mx.syvovo.novatrack.Objetos.Constants;
import mx.syvovo.novatrack.Objetos.Encuesta;
import mx.syvovo.novatrack.Objetos.MySocialMediaSingleton;
import mx.syvovo.novatrack.Objetos.Pregunta;
import mx.syvovo.novatrack.Objetos.ReporteTicket;
import mx.syvovo.novatrack.Objetos.ShowSnacky;
import mx.syvovo.novatrack.Objetos.SpinnerAdapter;
import mx.syvovo.novatrack.Objetos.Ticket;
import mx.syvovo.novatrack.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaTickets extends AppCompatActivity {
    /**
     * Container that every ShowSnacky message on this screen is attached to.
     */
    LinearLayout laySnacky;
    /**
     * Filled by parseCata: cataClientes holds the labels shown in the client spinner and
     * cataIdsCli holds the ids at the same indexes, so a spinner position maps straight to an id;
     * index 0 is the "select" entry with id "".
     */
    ArrayList<String> cataClientes = new ArrayList<>();
    ArrayList<String> cataIdsCli = new ArrayList<>();
    /**
     * Same pairing for the service spinner: cataServicios holds labels and cataIdsServ holds ids,
     * aligned by index, with "" at index 0.
     */
    ArrayList<String> cataServicios = new ArrayList<>();
    ArrayList<String> cataIdsServ = new ArrayList<>();
    /**
     * The adapter keeps this very list object, so parseTickets changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    ArrayList<Ticket> listaTickets = new ArrayList<>();
    /**
     * Blank questions of the general survey, read from the top-level "encuesta" of a search
     * response and handed to encGral.
     */
    ArrayList<Pregunta> listPreguntas = new ArrayList<>();

    /**
     * Filter dialog, rebuilt by each showFiltro call and dismissed by the search callbacks and
     * parseTickets.
     */
    Dialog dialogAsk;
    /**
     * Replaced by each initProgress call; the network callbacks dismiss whichever dialog is
     * current.
     */
    ProgressDialog pdialog;
    ShowSnacky snack;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    AdapterConsulta adapter;

    /**
     * These values come from shared preferences in onCreate and default to "" when absent; idUser,
     * tr_username and grupo_comercial_id are posted with both requests.
     */
    String idUser;
    String tr_username;
    String grupo_comercial_id;
    String novarest_grupo_comercial_id;
    String novarest_sucursal_id;
    /**
     * Survey template with every answer at 0. It stays null until a search response carries at
     * least one general question, and is attached to tapped tickets that are not finished.
     */
    Encuesta encGral;

    /**
     * Dates in yyyy-MM-dd form, set by showCalendar and reset to "" whenever the filter opens;
     * these, not the dd/MM/yyyy text on screen, are what the search sends.
     */
    String fecha_in;
    String fecha_fin;

    RecyclerView recycler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_tickets);

        // Records the fully qualified name of this screen as the active activity in shared
        // Constants state.
        Constants.ACTIVITY_ACTIVA="mx.syvovo.novatrack.Actividades.ConsultaTickets";

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.opcMenu4));

        // Identity values saved in the default preferences file are read once here and reused by
        // every request.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor=prefs.edit();
        idUser=prefs.getString("idUser","");
        tr_username=prefs.getString("tr_username","");
        grupo_comercial_id=prefs.getString("grupo_comercial_id","");
        novarest_grupo_comercial_id=prefs.getString("novarest_grupo_comercial_id","");
        novarest_sucursal_id=prefs.getString("novarest_sucursal_id","");

        // Views and the adapter must exist before any response arrives, because the callbacks use
        // laySnacky and adapter.
        initElements();

        // The progress dialog shown here is dismissed by either getCatas callback; the filter
        // dialog opens only after the catalogs parse.
        initProgress();
        getCatas();
    }

    /**
     * Binds the snack container and the ticket list, and connects the adapter's single row
     * listener.
     */
    private void initElements() {
        laySnacky=(LinearLayout)findViewById(R.id.laySnackConsulta);
        recycler=(RecyclerView)findViewById(R.id.recyclerConsulTicks);
        LinearLayoutManager lmanager= new LinearLayoutManager(this);
        recycler.setLayoutManager(lmanager);
        adapter=new AdapterConsulta(listaTickets,this);
        recycler.setAdapter(adapter);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildPosition turns the tapped row view into its index in listaTickets.
                // Unfinished tickets receive the general blank survey, while finished ones keep
                // the answered survey parsed from their own data.
                if(!listaTickets.get(recycler.getChildPosition(v)).getEstatus().equals("FINALIZADO"))
                    listaTickets.get(recycler.getChildPosition(v)).setEncuesta(encGral);
                // The ticket is stored in ComunicadorObjetos just before TicketCompleto starts; no
                // intent extras are added.
                ComunicadorObjetos.setObjeto(listaTickets.get(recycler.getChildPosition(v)));
                startActivity(new Intent(ConsultaTickets.this, TicketCompleto.class));
            }
        });
    }


    /**
     * Builds a new filter dialog each time it is called, both after the catalogs load and from the
     * filter menu item.
     */
    void showFiltro(){
        //*******************************  LAYOUT POPUP  *********************************************
        dialogAsk = new Dialog(this);
        // requestFeature has to come before setContentView, because window features cannot be
        // requested once content is set.
        dialogAsk.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogAsk.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialogAsk.setContentView(R.layout.vista_filtro);
        // Back and outside taps cannot close the dialog, so only the close icon or a search
        // outcome dismisses it.
        dialogAsk.setCancelable(false);
        dialogAsk.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialogAsk.show();
        // Clearing both dates means a search sends no date range unless a date is picked again in
        // this dialog.
        fecha_in="";
        fecha_fin="";
        ImageView imgCerrar=(ImageView)dialogAsk.findViewById(R.id.imgCerrarFiltro);
        final ImageView imgFI=(ImageView)dialogAsk.findViewById(R.id.imgFechaInicialFiltro);
        final ImageView imgFF=(ImageView)dialogAsk.findViewById(R.id.imgFechaFinalFiltro);
        final TextView tvFI=(TextView)dialogAsk.findViewById(R.id.tvFechaInicialFiltro);
        final TextView tvFF=(TextView)dialogAsk.findViewById(R.id.tvFechaFinalFiltro);
        TextView tvBuscar=(TextView)dialogAsk.findViewById(R.id.tvBuscar);
        final Spinner spCliente=(Spinner)dialogAsk.findViewById(R.id.spClienteFiltro);
        final Spinner spTipoServ=(Spinner)dialogAsk.findViewById(R.id.spTipoServiciofiltro);
        final EditText etNumTicket=(EditText)dialogAsk.findViewById(R.id.etNumTicketFiltro);

        imgFI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                // The picker opens on today's date; 1 tells showCalendar to store the result as
                // the start date.
                showCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),tvFI,1);
            }
        });
        imgFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c=Calendar.getInstance();
                // Same as the start picker, but 2 stores the result as the end date.
                showCalendar(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),tvFF,2);
            }
        });

        imgCerrar.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dialogAsk.dismiss();
                 }
             });
        // Spinner positions are turned into ids through the parallel catalog lists, so leaving a
        // spinner on "select" sends "".
        tvBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String numTick=etNumTicket.getText().toString();
                String cliente=cataIdsCli.get(spCliente.getSelectedItemPosition());
                String fi=tvFI.getText().toString();
                String ff=tvFF.getText().toString();
                String tipoServ=cataIdsServ.get(spTipoServ.getSelectedItemPosition());

                // fi and ff are only logged, in dd/MM/yyyy display form; the request uses fecha_in
                // and fecha_fin instead.
                Log.e("DATOS","numTick:"+numTick+" cliente:"+cliente+" fi:"+fi+" ff:"+ff+" tipoServ:"+tipoServ);
                // A new progress dialog is opened for this search and dismissed by either
                // buscarTicket callback.
                initProgress();
                buscarTicket(numTick,cliente,tipoServ,fecha_in,fecha_fin);
            }
        });

        // SpinnerAdapter is built on the catalog lists that parseCata filled, so the spinner
        // entries line up with cataIdsCli and cataIdsServ.
        SpinnerAdapter adapterClientes=new SpinnerAdapter(this,cataClientes);
        spCliente.setAdapter(adapterClientes);
        SpinnerAdapter adapterServicios=new SpinnerAdapter(this,cataServicios);
        spTipoServ.setAdapter(adapterServicios);

    }

    /**
     * mes is zero-based, as Calendar gives it. cualFecha picks which field receives the chosen
     * date: 1 for fecha_in, 2 for fecha_fin.
     */
    public void showCalendar(int año,int mes,int dia, final TextView tvFecha, final int cualFecha){
        DatePickerDialog dpd=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String mes;
                // The month from the picker is zero-based, so it gets 1 added and is then
                // zero-padded to two digits. For example, index 2 becomes 3 and then "03", while
                // index 10 becomes "11" unchanged.
                if((monthOfYear+1+"").length()==2)
                    mes=(monthOfYear+1)+"";
                else
                    mes="0"+(monthOfYear+1);

                String dia;
                // The day is padded the same way, so 5 becomes "05". Day 5 with month index 2
                // shows "05/03/<year>" and stores "<year>-03-05".
                if((dayOfMonth+"").length()==2)
                    dia=dayOfMonth+"";
                else
                    dia="0"+dayOfMonth;

                String fecha=dia+"/"+mes+"/"+year;
                tvFecha.setText(fecha);

                // Any other cualFecha value only updates the text and leaves both stored dates
                // alone.
                if(cualFecha==1)
                    fecha_in=year+"-"+mes+"-"+dia;
                else if(cualFecha==2)
                    fecha_fin=year+"-"+mes+"-"+dia;

            }
        },año,mes,dia);
        dpd.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_buscarticket, menu);
        // Returning true makes the inflated menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens a new filter dialog and is reported as handled; any other item
        // goes to the superclass.
        int id = item.getItemId();
        switch (id){
            case R.id.action_filter:
                showFiltro();
                break;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_filter) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Posts the search as form fields. Volley calls getParams when it builds the body and delivers
     * each callback on the main thread, so the dialogs and views can be touched there directly.
     */
    private void buscarTicket(final String ticket_id, final String cliente_id, final String serv_id, final String fi,final String ff) {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://tickets.example/tickets_busquedaTicketsApp",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP BUSCTICK",response);
                // The progress dialog is closed first, whatever the outcome.
                pdialog.dismiss();
                if(response!=null){
                    parseTickets(response);
                }else{
                    // With no body the filter dialog is closed here; otherwise parseTickets closes
                    // it.
                    dialogAsk.dismiss();
                    snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error both dialogs close and a generic service error is
                // shown, and the current list is left as it was.
                pdialog.dismiss();
                dialogAsk.dismiss();
                snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Unselected criteria are sent as "": the ticket text may be empty, spinners at
                // "select" give "", and the dates stay "" unless picked.
                Map<String, String> params = new HashMap<>();
                params.put("trabajador_id", idUser);
                params.put("tr_username", tr_username);
                params.put("grupo_comercial_id", grupo_comercial_id);
                params.put("ticket_id", ticket_id);
                params.put("cliente_id", cliente_id);
                params.put("servicio_id", serv_id);
                params.put("f_inicial", fi);
                params.put("f_final", ff);

                return params;
            }
        };

        // The request runs on the app's shared request queue, so this method returns before any
        // result is available.
        MySocialMediaSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects an object whose "success" is the string "true", a "ticket" array and an "encuesta"
     * object. Any missing key or wrong type throws JSONException, which the outer catch handles,
     * and tickets added before the failing one stay in the list.
     */
    private void parseTickets(String response){
        dialogAsk.dismiss();
        try {
            JSONObject obj=new JSONObject(response);
            // "success" is read as a string, so any value other than "true" takes the no-results
            // branch, which empties the list.
            if(obj.getString("success").equals("true")){
                JSONArray array=obj.getJSONArray("ticket");

                // The list is cleared and refilled only when at least one ticket comes back.
                if(array!=null&&array.length()>0){
                    listaTickets.clear();
                    for(int i=0; i<array.length(); i++){
                        JSONObject objTick = array.getJSONObject(i);
                        Ticket t=new Ticket();
                        t.setNumTicket(objTick.getString("id"));
                        t.setTable_id(objTick.getString("table_id"));
                        t.setEstatus(objTick.getString("tic_estatus"));
                        t.setIdTecnicoLider(objTick.getString("tecnico_lider_id"));

                        //TRABAJADORES
                        String trabajadores="";
                        // Technician names are joined with a newline after each, so two workers A
                        // and B give "A\nB\n"; an empty array gives "".
                        JSONArray arrayTrab=objTick.getJSONArray("trabajadores");
                        if(arrayTrab!=null&&arrayTrab.length()>0){
                            for(int j=0; j<arrayTrab.length(); j++){
                                JSONObject trab=arrayTrab.getJSONObject(j);

                                trabajadores=trabajadores+trab.getString("tr_nombre")+"\n";
                            }
                        }
                        t.setTecnicosAsigandos(trabajadores);

                        //FECHA HORA
                        String tiempoProgramado=objTick.getString("tic_fecha_hora_programado");
                        // Everything before the first space of the scheduled value is the date,
                        // which is parsed as yyyy-MM-dd and shown as dd/MM/yyyy, so a date part
                        // "YYYY-MM-DD" becomes "DD/MM/YYYY".
                        String f=tiempoProgramado.substring(0,tiempoProgramado.indexOf(" "));
                        SimpleDateFormat parseador= new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat formateador= new SimpleDateFormat("dd/MM/yyyy");
                        Date date;
                        try {
                            date = parseador.parse(f);
                            f=formateador.format(date);
                            Log.e("F",f);
                            t.setFecha(f);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The hour is everything after the first space, kept as received.
                        t.setHora(tiempoProgramado.substring(tiempoProgramado.indexOf(" ")+1,tiempoProgramado.length()));

                        JSONObject objClient=objTick.getJSONObject("cliente");
                        t.setNombreCliente(objClient.getString("cl_razon_social"));
                        t.setPersonaContacto(objClient.getString("cl_contacto"));
                        t.setTelefonoCliente(objClient.getString("cl_telefono"));
                        t.setDescripcion(objTick.getString("tic_descripcion"));
                        t.setObservaciones(objTick.getString("tic_observaciones"));

                        JSONObject objUbi=objTick.getJSONObject("ubicacion");
                        t.setDomicilioCliente(objUbi.getString("ub_map"));
                        // org.json's getDouble also accepts numbers sent as strings and throws
                        // JSONException for non-numeric values.
                        t.setLatCliente(objUbi.getDouble("ub_latitud"));
                        t.setLongCliente(objUbi.getDouble("ub_longitud"));

                        // Only the first service's "ser_tiempo" is used as the estimated time;
                        // with an empty array that field is not set.
                        JSONArray arrayServ=objTick.getJSONArray("servicio");
                        Log.e("Servicio",arrayServ.length()+" logitus seerv icio");
                        if(arrayServ.length()>0){
                            JSONObject trab=arrayServ.getJSONObject(0);
                            t.setTiempoEstimado(trab.getString("ser_tiempo"));
                        }



                        // Only finished tickets carry an answered survey and a report, read here
                        // from their own JSON.
                        if(objTick.getString("tic_estatus").equals("FINALIZADO")){
                            //Obtener Objeto de ENCUESTA
                            JSONObject enc=objTick.getJSONObject("encuesta");
                            Encuesta e=new Encuesta();
                            e.setIdEncuesta(enc.getString("id"));
                            e.setComentarios(enc.getString("encu_comentarios"));
                            e.setNombreCliente(enc.getString("encu_nombre_cliente"));

                            String url = enc.getString("encu_path_firma");
                            // The signature path is cut at "fotos/" and prefixed with the server
                            // base, so ".../x/fotos/f.png" becomes base + "fotos/f.png"; a path
                            // without "fotos/" yields null.
                            url = url.contains("fotos/") ? "https://tickets.example/" + url.substring(url.indexOf("fotos/"), url.length()) : null;

                            e.setPath_firma(url);

                            ArrayList<Pregunta> listPreguntasTerm=new ArrayList<>();
                            Log.e("PREGUNTAS NUEVO",""+listPreguntasTerm.size());
                            JSONArray arrayPreguntas=enc.getJSONArray("preguntas");
                            if(arrayPreguntas!=null && arrayPreguntas.length()>0){
                                Log.e("NUM PREGUNTAS",arrayPreguntas.length()+"");
                                for(int y=0; y<arrayPreguntas.length(); y++){
                                    JSONObject objPreg=arrayPreguntas.getJSONObject(y);
                                    Pregunta p=new Pregunta();
                                    p.setId(objPreg.getString("id"));
                                    p.setDescrip(objPreg.getString("enc_tic_pre_descripcion"));
                                    // The answer level is read as a double and narrowed to a float
                                    // rating.
                                    p.setValor((float) objPreg.getDouble("enc_tic_pre_nivel"));

                                    listPreguntasTerm.add(p);
                                }
                            }
                            Log.e("PREGUNTAS",""+listPreguntasTerm.size());
                            e.setPreguntas(listPreguntasTerm);

                            t.setEncuesta(e);

                            Log.w("SE GUARDO ENCUESTA",t.getNumTicket()+" "+t.getEncuesta().getPreguntas().size());

                            // Only the first report is read; with an empty "reporte" array the
                            // ticket still gets a ReporteTicket, holding an empty photo list.
                            JSONArray arrayRep=objTick.getJSONArray("reporte");
                            ReporteTicket rt=new ReporteTicket();
                            ArrayList<String>listFotos=new ArrayList<>();
                            if(arrayRep.length()>0){
                                JSONObject objRep=arrayRep.getJSONObject(0);
                                rt.setDescripcion(objRep.getString("rt_descripcion"));
                                rt.setSolucion(objRep.getString("rt_solucion"));

                                JSONArray arrayFotos=objRep.getJSONArray("fotos");
                                for(int c=0; c<arrayFotos.length(); c++){
                                    JSONObject objFoto=arrayFotos.getJSONObject(c);
                                    String urlFoto=objFoto.getString("fot_path");
                                    Log.e("foto_agregada",urlFoto);
                                    // Each photo path is rebased at "fotos/" onto the server base
                                    // in the same way as the signature.
                                    urlFoto="https://tickets.example/"+urlFoto.substring(urlFoto.indexOf("fotos/"), urlFoto.length());
                                    Log.e("foto_agregada",urlFoto);
                                    listFotos.add(urlFoto);
                                }
                            }

                            rt.setUrlFotos(listFotos);

                            t.setReporteTicket(rt);
                        }


                        listaTickets.add(t);

                        if(t.getEncuesta()!=null)
                            Log.e("TICKET AGREGADO",t.getNumTicket()+" "+t.getEncuesta().getPreguntas().size());

                        // The adapter is refreshed after each ticket is added, so rows appear
                        // while parsing continues.
                        adapter.notifyDataSetChanged();

                    }
                }

                //Obtener Objeto de ENCUESTA
                listPreguntas.clear();
                // The top-level survey gives the blank questions for tickets not yet finished.
                // encGral is replaced only when this list is non-empty, and each answer starts at
                // 0.
                JSONObject objEncuesta=obj.getJSONObject("encuesta");
                JSONArray arrayPreguntas=objEncuesta.getJSONArray("preguntas");
                if(arrayPreguntas!=null && arrayPreguntas.length()>0){
                    encGral=new Encuesta();
                    for(int y=0; y<arrayPreguntas.length(); y++){
                        JSONObject objPreg=arrayPreguntas.getJSONObject(y);
                        Pregunta p=new Pregunta();
                        p.setId(objPreg.getString("id"));
                        p.setDescrip(objPreg.getString("encp_descripcion"));
                        p.setValor(0);

                        listPreguntas.add(p);
                    }
                    Log.e("PREGUNTAS CUEST",""+listPreguntas.size());
                    encGral.setPreguntas(listPreguntas);
                }

                // The filter closes on success too. parseTickets dismisses it once on entry and
                // again here, and calling dismiss on a dialog that is already closed has no
                // effect.
                dialogAsk.dismiss();
            }else{
                dialogAsk.dismiss();
                listaTickets.clear();
                adapter.notifyDataSetChanged();
                snack=new ShowSnacky(laySnacky, getResources().getString(R.string.no_busqueda), 0, 2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the adapter is refreshed, so any tickets added before the error
            // are shown along with a service error message.
            adapter.notifyDataSetChanged();
            snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
        }
    }


    /**
     * Requests the client and service catalogs for this worker and group; a successful response
     * goes to parseCata, which then opens the filter.
     */
    private void getCatas() {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://tickets.example/tickets_fitrosTicketsApp",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP CATCONSULTA",response);
                pdialog.dismiss();
                if(response!=null)
                    parseCata(response);
                else{
                    snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * "servicios" and "clientes" are objects that map ids to labels. Their keys go into the id
     * lists and their values into the label lists, which are only appended to; getCatas is called
     * only from onCreate, so they are filled once per activity instance.
     */
    private void parseCata(String resp){
        try {
            JSONObject obj=new JSONObject(resp);

            if(obj.getString("success").equals("true")){
                //Obtener Objeto de servicios
                JSONObject servicios=obj.getJSONObject("servicios");
                // The blank id and the "select" label are added first, so spinner position 0 means
                // no service filter.
                cataIdsServ.add("");
                cataServicios.add(getResources().getString(R.string.seleccionar));
                Iterator<String> iter = servicios.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    cataIdsServ.add(key);
                    try {
                        Object value = servicios.get(key);
                        cataServicios.add(value.toString());
                    } catch (JSONException e) {
                        // Something went wrong!
                    }
                }


                //Obtener Objeto de clientes
                JSONObject clientes=obj.getJSONObject("clientes");
                // Same blank leading entry for clients, so position 0 sends an empty cliente_id.
                cataIdsCli.add("");
                cataClientes.add(getResources().getString(R.string.seleccionar));
                Iterator<String> iter2 = clientes.keys();
                while (iter2.hasNext()) {
                    String key = iter2.next();
                    cataIdsCli.add(key);
                    try {
                        Object value = clientes.get(key);
                        cataClientes.add(value.toString());
                    } catch (JSONException e) {
                        // Something went wrong!
                    }
                }

                // The filter opens only once both catalogs are loaded, so its spinners have
                // entries from the start.
                showFiltro();

            }else{
                // A "success" other than "true" shows the service error and does not open the
                // filter.
                snack=new ShowSnacky(laySnacky, getResources().getString(R.string.error_ws), 0, 2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The custom layout is set after show() because ProgressDialog builds its own content when it
     * is first shown, and setting it later replaces that.
     */
    private void initProgress() {
        pdialog=new ProgressDialog(this);
        pdialog.setIndeterminate(false);
        pdialog.setCancelable(true);
        pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pdialog.show();
        pdialog.setContentView(R.layout.dialog_progres);
    }

    /**
     * The action bar's up arrow acts like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }



    /**
     * All rows share one click path: each row view gets this adapter as its listener, and the
     * adapter forwards taps to the listener set by the activity.
     */
    public class AdapterConsulta extends RecyclerView.Adapter<AdapterConsulta.ViewHolder> implements View.OnClickListener {
        private View.OnClickListener listener;
        ArrayList<Ticket> items;
        Activity activity;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private View.OnClickListener listener;
            public TextView tvfecha,tvhora,tvnumTicket,tvservicio,tvEstatus;
            FloatingActionButton floatingEstatus;


            /**
             * Looks up the row's text views and the status button once per inflated row, so
             * binding only sets their values.
             */
            public ViewHolder(View v){
                super(v);
                tvfecha = (TextView)v.findViewById(R.id.tvFecha);
                tvhora = (TextView)v.findViewById(R.id.tvHora);
                tvnumTicket= (TextView)v.findViewById(R.id.tvNumTick);
                tvservicio= (TextView)v.findViewById(R.id.tvServicio);
                floatingEstatus=(FloatingActionButton)v.findViewById(R.id.floatingEstatus);

            }
        }

        public AdapterConsulta(ArrayList<Ticket> items, Activity activity) {
            this.activity=activity;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared listaTickets directly, so notifyDataSetChanged is
            // enough to show changes.
            return items.size();
        }

        @Override
        public AdapterConsulta.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_labor,viewGroup,false);
            // The adapter itself becomes each row's click listener, so rows created before
            // setOnClickListener still forward taps.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Each row shows the date, hour, "#"-prefixed ticket number and description of the
            // ticket at the holder's position.
            viewHolder.tvfecha.setText(items.get(viewHolder.getPosition()).getFecha());
            viewHolder.tvhora.setText(items.get(viewHolder.getPosition()).getHora());
            viewHolder.tvnumTicket.setText("#"+items.get(viewHolder.getPosition()).getNumTicket());
            viewHolder.tvservicio.setText(items.get(viewHolder.getPosition()).getDescripcion());

            String estatus=items.get(viewHolder.getPosition()).getEstatus();

            // Status selects the button tint and icon: RUTA is grey with a truck, FINALIZADO green
            // with a check, PROCESO amber with a refresh icon, and PAUSA amber with a pause icon.
            // Any other status sets neither.
            if(estatus.equals("RUTA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gris_notenable)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_local_shipping_white_36dp);
            }else if(estatus.equals("FINALIZADO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.verde)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_done_white);
            }else if(estatus.equals("PROCESO")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_cached_white_36dp);
            }else if(estatus.equals("PAUSA")){
                viewHolder.floatingEstatus.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.amarillo)));
                viewHolder.floatingEstatus.setImageResource(R.drawable.ic_pause_white_36dp);
            }

        }

        /**
         * Set once by initElements; the tap handler there turns the row view back into a list
         * index.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            this.listener=listener;
        }

        @Override
        public void onClick(View view) {
            // Taps are dropped until a listener has been set.
            if(listener!=null)
                listener.onClick(view);
        }
    }

}
